package calrelin.server.translation;

/**
 * TranslatorAccessException is a custom Exception intended for notifying
 * translator application access errors (such as rate limit exceeded).
 */
public class TranslatorAccessException extends Exception {

    /**
     * This class is distinct from calrelin.server.TranslatorAccessException, despite identical
     * names and serialVersionUID values.
     */
    private static final long serialVersionUID = -7042536832242873856L;

    public TranslatorAccessException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public TranslatorAccessException(String msg) {
        super(msg);
    }

}
