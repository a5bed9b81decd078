/*
 * Stand-in for Oracle RIDC's IdcContext: the user that a request is sent as.
 */
package oracle.stellent.ridc;

public class IdcContext {

    final String user;
    final String password;

    public IdcContext(String user, String password) {
        this.user = user;
        this.password = password;
    }
}
