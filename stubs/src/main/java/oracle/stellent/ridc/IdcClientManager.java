/*
 * Stand-in for Oracle RIDC's IdcClientManager: hands out clients of the content server stand-in.
 */
package oracle.stellent.ridc;

public class IdcClientManager {

    /** The url is the JDBC URL of the stand-in's store (its PRD_OCS tables). */
    public IdcClient createClient(String url) throws IdcClientException {
        return new IdcClient(url);
    }
}
