package calrelin.server.translation;

/**
 * ExternalToolException is a custom Exception intended for notifying
 * of tool external to the translation process raising exceptions.
 */
public class ExternalToolException extends Exception {

    /**
     * This class is distinct from calrelin.server.ExternalToolException. A catch for one does not
     * catch the other.
     */
    private static final long serialVersionUID = -7042536832242873856L;

    public ExternalToolException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ExternalToolException(String msg) {
        super(msg);
    }

}
