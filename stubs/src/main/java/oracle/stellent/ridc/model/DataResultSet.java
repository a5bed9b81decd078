/*
 * Stand-in for Oracle RIDC's DataResultSet: the rows of a result set.
 */
package oracle.stellent.ridc.model;

import java.util.List;

public class DataResultSet {

    private final List<DataObject> rows;

    public DataResultSet(List<DataObject> rows) {
        this.rows = rows;
    }

    public List<DataObject> getRows() {
        return rows;
    }
}
