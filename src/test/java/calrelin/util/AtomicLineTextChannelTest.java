package calrelin.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests the request/answer job of AtomicLineTextChannel that both clients rest on.
 */
public class AtomicLineTextChannelTest {

    @Test
    public void eachRequestGetsItsOwnAnswerLine() throws Exception {
        ScriptedPeer peer = new ScriptedPeer("OK", "first\ndangling", "second");
        AtomicLineTextChannel channel = peer.channel();

        assertEquals("OK", channel.communicate("v1.1"));
        assertEquals("first", channel.communicate("one\r\nline"));
        assertEquals("second", channel.communicate("next"));
        assertEquals("v1.1\noneline\nnext\n", peer.sent());
    }
}
