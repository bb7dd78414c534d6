package calrelin.api;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import calrelin.server.ExternalServerException;
import calrelin.server.ExternalToolException;
import calrelin.server.TranslatorAccessException;
import calrelin.util.AtomicLineTextChannel;

/**
 * CalrelinSecureClient communicates via a socket connection with a
 * CalrelinSecureServer using SSL to send a translation request.
 */
public class CalrelinSecureClient implements Closeable {

    protected String hostname;

    protected int port;

    protected String companyName;

    protected String password;

    /**
     * Stays null if socket creation fails. close() checks for that, so a failed connect can still
     * clean up.
     */
    protected SSLSocket sslsocket;

    protected AtomicLineTextChannel lineTextChannel;

    protected static final Logger log = LoggerFactory.getLogger(CalrelinSecureClient.class);

    // Delimiters for separating fields in messages 
    protected static final String FIELD_DELIMITER = "_#!_";

    // Version number for the socket protocol; will not connect if not matching
    public static final String VERSION_NUMBER = "v1.1";

    // Document header and footer tags
    public static final String DOCUMENT_HEADER = "<safabadocument>";
    /**
     * The header and footer tags frame every batch of segments on the channel.
     */
    public static final String DOCUMENT_FOOTER = "</safabadocument>";

    /**
     * Constructor for CalrelinSecureClient takes in the SSL server hostname and
     * port, and the company name / password.
     */
    public CalrelinSecureClient(String hostname, int port, String companyName, String password) {
        this.hostname = hostname;
        this.port = port;
        this.companyName = companyName;
        this.password = password;

        // Connecting in the constructor means an instance is either logged in or was never
        // returned.
        connect(hostname, port, companyName, password);
    }

    private void connect(String hostname, int port, String companyName, String password) {
        try {
            // Open the secure socket connection
            SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            sslsocket = (SSLSocket) sslsocketfactory.createSocket(hostname, port);

            // Verify the server's certificate against the hostname
            SSLParameters sslParameters = sslsocket.getSSLParameters();
            // With no identification algorithm, any certificate from a trusted issuer is accepted.
            // "HTTPS" makes the handshake also match the certificate names against hostname.
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            // The parameters are written back because changes to the object read above do not
            // apply on their own.
            sslsocket.setSSLParameters(sslParameters);

            OutputStream outputstream = sslsocket.getOutputStream();
            InputStream inputstream = sslsocket.getInputStream();

            lineTextChannel = new AtomicLineTextChannel(inputstream, outputstream);

            // First check if the version number is OK; otherwise report
            // exception
            String versionResponse = lineTextChannel.communicate(VERSION_NUMBER);
            // The version exchange must come first. Credentials are only sent once the server
            // accepts the protocol.
            if (versionResponse.startsWith("ERROR")) {
                throw new RuntimeException(
                        "CalrelinException: Connection rejected by server due to an invalid protocol version.");
            }

            // Next try logging in; otherwise report exception
            String authenticationMessage = companyName + FIELD_DELIMITER + password + FIELD_DELIMITER;
            // Company name and password travel as one delimited line. Neither is escaped, so the
            // delimiter must not occur in them.
            String authenticationResponse = lineTextChannel.communicate(authenticationMessage);
            if (authenticationResponse.startsWith("ERROR")) {
                throw new RuntimeException("CalrelinException: Invalid authentication credentials.");
            }

        } catch (Exception exception) {
            // Closing on any failure releases the socket. A close error is attached as suppressed,
            // so the original cause stays primary.
            try {
                close();
            } catch (IOException closeException) {
                exception.addSuppressed(closeException);
            }
            // Checked and unchecked failures are wrapped alike, so the constructor only throws
            // RuntimeException.
            throw new RuntimeException(exception);
        }
    }

    /**
     * Closes the connection to the CalrelinSecureServer.
     */
    @Override
    public void close() throws IOException {
        // The null check covers a failure inside createSocket, before any socket exists.
        if (sslsocket != null) {
            sslsocket.close();
        }
    }

    /**
     * Translation Method: translate a List of Strings with the given
     * source->target language pair
     */
    public List<String> translate(String calrelinClient, String langPair, List<String> segments) 
        throws ExternalToolException,
               TranslatorAccessException,
               ExternalServerException,
               InterruptedException,
               IOException {
            
        // Initialize translation
        String docHeader = DOCUMENT_HEADER + FIELD_DELIMITER + calrelinClient + FIELD_DELIMITER
                + companyName + FIELD_DELIMITER + langPair + FIELD_DELIMITER 
                + "true" + FIELD_DELIMITER 
                + "false" + FIELD_DELIMITER;

        
        // This header always sets translation memory to true and testing mode to false.
        String docHeaderResponse = lineTextChannel.communicate(docHeader);        
        if (docHeaderResponse.startsWith("ERROR")) { 
            throw new RuntimeException("CalrelinException: Document header not accepted.");
        }


        // Extract translations for each segment
        List<String> translations = new ArrayList<String>();

        // Send segments to SSL server and extract translations
        for (String segment : segments) {
            // Every segment from this client is sent as billable.
            String message = segment + FIELD_DELIMITER + "true" + FIELD_DELIMITER;
            
            String translation = lineTextChannel.communicate(message);

            if (translation == null) {
                log.error("No Translation from CalrelinSecureServer! Client may be disconnected!");
                throw new RuntimeException("CalrelinException: No Translation from CalrelinSecureServer!");
            } else if (translation.startsWith("ERROR")) {
                // The server's own error line is carried into the exception message.
                throw new RuntimeException("CalrelinException: " + translation);
            }

            translations.add(translation);
        }

        // Signal translation complete
        String docFooter = DOCUMENT_FOOTER + FIELD_DELIMITER;
        // The footer ends the document, so the same connection can take another batch.
        String docFooterResponse = lineTextChannel.communicate(docFooter);
        if (docFooterResponse.startsWith("ERROR")) { 
            throw new RuntimeException("CalrelinException: Document footer not accepted.");
        }

        return translations;
    }

    /**
     * Translation Method: translate a String with the given source->target
     * language pair
     */
    public String translate(String calrelinClient, String langPair, String text) 
        throws ExternalToolException,
               TranslatorAccessException,
               ExternalServerException,
               InterruptedException,
               IOException {

        // translate a single segment; delegate to batch translate
        ArrayList<String> textArray = new ArrayList<String>();
        textArray.add(text);
        // Delegates to the batch method so single texts follow the same header, segment and footer
        // exchange.
        List<String> translations = translate(calrelinClient, langPair, textArray);

        // Get translation from list of translations
        return translations.get(0);
    }
}
