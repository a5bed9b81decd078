/*
 * Stand-in for Oracle RIDC's IdcClientException: a request that the content server stand-in refuses or fails.
 */
package oracle.stellent.ridc;

public class IdcClientException extends Exception {

    public IdcClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
