package calrelin.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * In-memory peer of an AtomicLineTextChannel for the tests: it records the
 * lines sent to it and gives out its next scripted answer only once a request
 * line has come in, as a server does. It ends its stream when the script is done.
 */
public class ScriptedPeer {

    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private final Deque<String> answers;

    /**
     * Starts empty, so a read before any request returns -1.
     */
    private ByteArrayInputStream pending = new ByteArrayInputStream(new byte[0]);

    public final InputStream in = new InputStream() {
        @Override
        public int read() {
            return pending.read();
        }

        @Override
        public int available() {
            return pending.available();
        }
    };

    public final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) {
            sent.write(b);
            // An answer is queued only when a request's newline arrives. Once the script is used
            // up, pending stays drained and every read returns -1, which ends the stream.
            if (b == '\n' && !answers.isEmpty()) {
                // Replacing pending discards any unread rest of the previous answer.
                pending = new ByteArrayInputStream((answers.poll() + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    };

    public ScriptedPeer(String... answers) {
        this.answers = new ArrayDeque<String>(Arrays.asList(answers));
    }

    public AtomicLineTextChannel channel() {
        return new AtomicLineTextChannel(in, out);
    }

    public String sent() {
        return new String(sent.toByteArray(), StandardCharsets.UTF_8);
    }
}
