package calrelin.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AtomicLineTextChannel class allows line-based communication over an
 * input and an output stream. This class filters the carriage returns and newlines 
 * and buffering of the input and output. By using the communicate
 * method, a single request with a single reponse is performed.
 * 
 */
public class AtomicLineTextChannel {

    private static final Logger log = LoggerFactory.getLogger(AtomicLineTextChannel.class);

    private BufferedReader in;

    private PrintWriter out;

    /**
     * Both CR and LF are removed, since a line reader on the peer would end the line at either
     * one.
     */
    private static final CharMatcher NEWLINE_MATCHER = CharMatcher.anyOf("\r\n");

    public AtomicLineTextChannel(InputStream inStream, OutputStream outStream) {
        in = new BufferedReader(new InputStreamReader(inStream, Charsets.UTF_8));
        out = new PrintWriter(new OutputStreamWriter(outStream, Charsets.UTF_8));
    }

    /**
     * Dumps all extra lines from the stream to the warning log
     * 
     * @param when
     *            Text describing when this is being done for the log message.
     */
    private void cleanProcessBuffer(String when) {
        try {
            // ready() only reports data already available, so this loop does not wait. Lines still
            // in transit are not caught.
            while (in != null && in.ready()) {
                log.warn("Found some dangling output leftover in output stream " + when
                        + ". Dumping it to prevent sentence misalignment:" + in.readLine());
            }
        } catch (IOException e1) {
            log.error("Got IO Exception while checking for dangling output. Trying to continue anyway...", e1);
        }
    }

    /**
     * Sends out the input request to the channel and returns the translation
     * response.
     */
    public String communicate(String input) throws IOException {
        // A newline inside input would split one request into two lines and shift every later
        // response by one.
        if (NEWLINE_MATCHER.countIn(input) > 0) {
            // the input may carry credentials, so it is not logged
            log.warn("Found carriage return or newline in string. Removing.");
            input = NEWLINE_MATCHER.removeFrom(input);
        }

        // Leftover lines are dropped so the next line read answers this request.
        cleanProcessBuffer("before requesting translation");

        log.debug("Send: " + input.length() + " chars");
        out.println(input);
        // The flush is required because this PrintWriter does not flush automatically, so the
        // request would otherwise sit in the buffer.
        out.flush();
        log.debug("Wait for result...");

        // Returns null at end of stream when the peer has closed. Callers must handle that.
        String result = in.readLine();
        log.debug("Got result: " + result);

        cleanProcessBuffer("after receiving translation");

        return result;
    }

}
