/*
 * Stand-in for Oracle RIDC's DataObject: a row of fields, looked up by name whatever its case.
 */
package oracle.stellent.ridc.model;

import java.util.TreeMap;

public class DataObject extends TreeMap<String, String> {

    public DataObject() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
