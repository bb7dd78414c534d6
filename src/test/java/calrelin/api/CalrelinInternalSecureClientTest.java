/*
 * Checks the exact lines CalrelinInternalSecureClient writes for a document and how it reports
 * answers it refuses. Each client is built against the server on CalrelinSecureClientTest.port, so
 * that server must be up before clientWith runs. Its lineTextChannel is then swapped for a
 * ScriptedPeer, which records every line sent and answers each request line with its next scripted
 * string.
 */
package calrelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import calrelin.util.ScriptedPeer;

/**
 * Tests the lines that CalrelinInternalSecureClient sends and the answers it
 * refuses, with a scripted peer put in place of the server after connecting.
 */
public class CalrelinInternalSecureClientTest {

    /**
     * Reuses the other test class's startup so that clientWith has a server to reach; each call
     * starts a further server thread and overwrites the shared port.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        CalrelinSecureClientTest.startServer();
    }

    private static CalrelinInternalSecureClient clientWith(ScriptedPeer peer) {
        CalrelinInternalSecureClient client = new CalrelinInternalSecureClient("localhost",
                CalrelinSecureClientTest.port, "acme", "secret");
        // Only requests made after this swap reach the peer, so the peer's script starts with the
        // document header.
        client.lineTextChannel = peer.channel();
        return client;
    }

    @Test
    public void testingModeSegmentsAreNotBillable() throws Exception {
        // The four answers match the four request lines: header, two segments and footer, in that
        // order.
        ScriptedPeer peer = new ScriptedPeer("OK", "[es] Hello", "[es] World", "OK");

        assertEquals(Arrays.asList("[es] Hello", "[es] World"), clientWith(peer)
                .translate("qa", "en-es", Arrays.asList("Hello", "World"), false, true));
        // Every field in the expected text, the last one included, is followed by the delimiter,
        // and the header's two flags appear in the order they were passed.
        assertEquals("<safabadocument>_#!_qa_#!_acme_#!_en-es_#!_false_#!_true_#!_\n"
                + "Hello_#!_false_#!_\nWorld_#!_false_#!_\n</safabadocument>_#!_\n", peer.sent());
    }

    @Test
    public void refusedSegmentIsNamed() {
        // The header gets OK and the segment line gets an ERROR line, so the failure comes at the
        // segment and its message quotes the segment's text.
        CalrelinInternalSecureClient client = clientWith(new ScriptedPeer("OK", "ERROR: refused"));

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> client.translate("qa", "en-es", "Hello", true, false));
        assertEquals("CalrelinException: Translation segment not accepted: \"Hello\".", e.getMessage());
    }

    @Test
    public void peerEndingMidDocumentFails() {
        // Only the header is answered; after that the peer's reads return -1, so the client finds
        // no line for the segment.
        CalrelinInternalSecureClient client = clientWith(new ScriptedPeer("OK"));

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> client.translate("qa", "en-es", Arrays.asList("Hello"), true, false));
        assertEquals("CalrelinException: No Translation from CalrelinSecureServer!", e.getMessage());
    }
}
