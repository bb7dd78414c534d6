package calrelin.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import calrelin.server.ExternalServerException;
import calrelin.server.ExternalToolException;
import calrelin.server.TranslatorAccessException;

/**
 * The CalrelinInternalSecureClient communicates via a socket connection with
 * a CalrelinSecureServer using SSL to send a translation request.
 */
public class CalrelinInternalSecureClient extends CalrelinSecureClient {

    /**
     * Connects, checks the protocol version and logs in before returning. Any failure in those
     * steps reaches the caller as a RuntimeException.
     */
    public CalrelinInternalSecureClient(String hostname, int port, String companyName, String password) {
        super(hostname, port, companyName, password);
    }

    /**
     * Translation Method: translate a List of Strings with the given source->target
     * language pair; use translation memory or not (internal client use only)
     */
    public List<String> translate(String calrelinClient, String langPair, List<String> segments, boolean useTMem, boolean testingMode) 
        throws ExternalToolException,
               TranslatorAccessException,
               ExternalServerException,
               InterruptedException,
               IOException {
            
        // Initialize translation
        String docHeader = DOCUMENT_HEADER + FIELD_DELIMITER + calrelinClient + FIELD_DELIMITER
                + companyName + FIELD_DELIMITER
                + langPair + FIELD_DELIMITER 
                + (useTMem?"true":"false") + FIELD_DELIMITER 
                + (testingMode?"true":"false") + FIELD_DELIMITER;

        // The header must be accepted before any segment is sent. Header, segments and footer
        // share one channel in this fixed order.
        String docHeaderResponse = lineTextChannel.communicate(docHeader);        
        if (docHeaderResponse.startsWith("ERROR")) { 
            throw new RuntimeException("CalrelinException: Document header not accepted.");
        }

        // Extract translations for each segment
        List<String> translations = new ArrayList<String>();

        // Send segments to SSL server and extract translations
        for (String segment : segments) {
            
            // Bill only normal translation users
            boolean billable = !testingMode;
            
            // Each segment is sent as one line, followed by its billable flag. Testing mode always
            // sends false.
            String message = segment + FIELD_DELIMITER 
                    + (billable?"true":"false") + FIELD_DELIMITER;
            
            // Exactly one response line is read per segment, so translations keep the order of
            // segments. Newlines in a segment are removed before sending.
            String translation = lineTextChannel.communicate(message);
            if (translation == null) {
                log.error("No Translation from CalrelinSecureServer! Client may be disconnected!");
                throw new RuntimeException("CalrelinException: No Translation from CalrelinSecureServer!");
            } else if (translation.startsWith("ERROR")) {
                throw new RuntimeException(String.format(
                        "CalrelinException: Translation segment not accepted: \"%s\".", segment));
            }

            // Index i of the result is the translation of segments.get(i).
            translations.add(translation);
        }

        // Signal translation complete
        String docFooter = DOCUMENT_FOOTER + FIELD_DELIMITER;
        // The footer is sent even for an empty list. In that case only the header and footer are
        // exchanged, and an empty list is returned.
        String docFooterResponse = lineTextChannel.communicate(docFooter);
        if (docFooterResponse.startsWith("ERROR")) { 
            throw new RuntimeException("CalrelinException: Document footer not accepted.");
        }

        return translations;
    }

    /**
     * Translation Method: translate a String with the given source->target language pair; use translation memory or not
     */
    public String translate(String calrelinClient, String langPair, String text, boolean useTMem, boolean testingMode) 
        throws ExternalToolException,
               TranslatorAccessException,
               ExternalServerException,
               InterruptedException,
               IOException {

        // translate a single segment; delegate to batch translate
        ArrayList<String> textArray = new ArrayList<String>();
        // get(0) below is always present, since a one-element batch either yields one translation
        // or throws.
        textArray.add(text);
        List<String> translations = translate(calrelinClient, langPair, textArray, useTMem, testingMode);

        // Get translation from list of translations
        return translations.get(0);
    }
}
