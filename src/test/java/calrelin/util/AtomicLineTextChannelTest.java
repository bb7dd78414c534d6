package calrelin.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests that AtomicLineTextChannel sends each request as one clean line and reads one answer line for it.
 */
public class AtomicLineTextChannelTest {

    @Test
    public void eachRequestGetsItsOwnAnswerLine() throws Exception {
        ScriptedPeer peer = new ScriptedPeer("OK", "first\ndangling", "second");
        AtomicLineTextChannel channel = peer.channel();

        assertEquals("OK", channel.communicate("v1.1"));
        // Line breaks inside a request are dropped, so it goes out as one line, and only the first
        // answer line is returned.
        assertEquals("first", channel.communicate("one\r\nline"));
        assertEquals("second", channel.communicate("next"));
        assertEquals("v1.1\noneline\nnext\n", peer.sent());
    }
}
