package calrelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import calrelin.server.CalrelinSecureServer;

/**
 * Tests CalrelinSecureClient against the stand-in CalrelinSecureServer over SSL.
 */
public class CalrelinSecureClientTest {

    static int port;

    @BeforeClass
    public static void startServer() throws IOException {
        CalrelinSecureServer server = new CalrelinSecureServer(0, "acme", "secret");
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();
        port = server.getPort();
    }

    @Test
    public void wrongPasswordIsRejected() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new CalrelinSecureClient("localhost", port, "acme", "wrong"));
        assertTrue(e.getMessage(), e.getMessage().contains("Invalid authentication credentials"));
    }

    @Test
    public void translatesSegmentsInOrder() throws Exception {
        CalrelinSecureClient client = new CalrelinSecureClient("localhost", port, "acme", "secret");

        assertEquals(Arrays.asList("[es] Hello", "[es] World"),
                client.translate("web", "en-es", Arrays.asList("Hello", "World")));
        assertEquals("[fr] Again", client.translate("web", "en-fr", "Again"));
    }

    @Test
    public void malformedLanguagePairIsRejected() {
        CalrelinSecureClient client = new CalrelinSecureClient("localhost", port, "acme", "secret");

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> client.translate("web", "english", "Hello"));
        assertEquals("CalrelinException: Document header not accepted.", e.getMessage());
    }
}
