/*
 * Runs CalrelinSecureClient over SSL against a CalrelinSecureServer with company acme and password
 * secret. The server is started once, on a free port, in a daemon thread, and both ends use the
 * JVM's default SSL factories. The tests cover login, translation order, a refused document
 * header, host-name checking and a connection rejected at the version line. The static port is
 * shared with CalrelinInternalSecureClientTest, which calls startServer itself.
 */
package calrelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import calrelin.server.CalrelinSecureServer;

/**
 * Tests CalrelinSecureClient against the stand-in CalrelinSecureServer over SSL.
 */
public class CalrelinSecureClientTest {

    /**
     * Set by startServer and 0 until then, so every test that reads it relies on startServer
     * having run first.
     */
    static int port;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port. The constructor binds the socket, so getPort
        // gives the real port even before the thread starts accepting.
        CalrelinSecureServer server = new CalrelinSecureServer(0, "acme", "secret");
        Thread thread = new Thread(server);
        // The accept loop ends only when its socket closes, so a daemon thread keeps it from
        // holding the JVM open after the tests.
        thread.setDaemon(true);
        thread.start();
        port = server.getPort();
    }

    @Test
    public void wrongPasswordIsRejected() {
        // The constructor logs in by itself, so bad credentials fail before any translate call.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new CalrelinSecureClient("localhost", port, "acme", "wrong"));
        assertTrue(e.getMessage(), e.getMessage().contains("Invalid authentication credentials"));
    }

    @Test
    public void translatesSegmentsInOrder() throws Exception {
        CalrelinSecureClient client = new CalrelinSecureClient("localhost", port, "acme", "secret");

        // Two segments in one call come back in the order they were sent; the same client then
        // sends a second document with another language pair.
        assertEquals(Arrays.asList("[es] Hello", "[es] World"),
                client.translate("web", "en-es", Arrays.asList("Hello", "World")));
        assertEquals("[fr] Again", client.translate("web", "en-fr", "Again"));
    }

    @Test
    public void malformedLanguagePairIsRejected() {
        CalrelinSecureClient client = new CalrelinSecureClient("localhost", port, "acme", "secret");

        // The value english has no hyphen, so the server refuses the document header, and the
        // client reports that as a header failure.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> client.translate("web", "english", "Hello"));
        assertEquals("CalrelinException: Document header not accepted.", e.getMessage());
    }

    @Test
    public void serverNotNamedInItsCertificateIsRefused() {
        // Connecting by the numeric loopback address instead of the name localhost is meant to
        // make host-name verification fail, and the client keeps the SSLException as the cause.
        String address = InetAddress.getLoopbackAddress().getHostAddress();

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new CalrelinSecureClient(address, port, "acme", "secret"));
        assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SSLException);
    }

    @Test
    public void rejectedConnectionIsClosed() throws Exception {
        // A plain SSL server socket, bound to loopback with a backlog of one, plays the server by
        // hand.
        try (ServerSocket rejecting = SSLServerSocketFactory.getDefault().createServerSocket(0, 1,
                InetAddress.getLoopbackAddress())) {
            // The constructor blocks during the handshake and the version exchange, so it runs on
            // another thread while this one answers.
            CompletableFuture<Void> connecting = CompletableFuture.runAsync(
                    () -> new CalrelinSecureClient("localhost", rejecting.getLocalPort(), "acme", "secret"));
            try (Socket connection = rejecting.accept()) {
                // The five-second read timeout makes a client that never writes or never closes
                // fail the test instead of hanging it.
                connection.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                // The first line the client sends is its version number.
                assertEquals(CalrelinSecureClient.VERSION_NUMBER, in.readLine());
                // An ERROR answer to the version line rejects the connection.
                connection.getOutputStream().write("ERROR\n".getBytes(StandardCharsets.UTF_8));
                connection.getOutputStream().flush();

                // Null means the client closed its side after the rejection instead of sending
                // more; a timeout here would throw instead.
                assertNull(in.readLine());
            }
            // The constructor's exception comes out of join wrapped in a CompletionException.
            assertThrows(CompletionException.class, connecting::join);
        }
    }
}
