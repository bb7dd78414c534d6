package calrelin.server.ondemand;

/**
 * ExternalServerException is a custom Exception intended for notifying of
 * server-side errors.
 */
public class ExternalServerException extends Exception {

    /**
     * This class shares its simple name with calrelin.server.ExternalServerException. Catch
     * clauses must import the intended package.
     */
    private static final long serialVersionUID = 1L;

    public ExternalServerException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ExternalServerException(String msg) {
        super(msg);
    }

}
