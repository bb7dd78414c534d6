package calrelin.server;

/**
 * ExternalToolException is a custom Exception intended for notifying
 * of tool external to the CalrelinSecureServer raising exceptions, such
 * as the web service for a translator.
 */
public class ExternalToolException extends Exception {

    /**
     * The same fixed id is used in other exception classes. Serialization also records the class
     * name, so they do not clash.
     */
    private static final long serialVersionUID = -7042536832242873856L;

    public ExternalToolException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ExternalToolException(String msg) {
        super(msg);
    }

}
