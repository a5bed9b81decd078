/*
 * Stand-in for Oracle RIDC's DataBinder: the local fields, files and result sets of a request or response.
 * Field names are looked up whatever their case, as the stand-in's tables name them in capitals.
 */
package oracle.stellent.ridc.model;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DataBinder {

    private final Map<String, String> locals = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, TransferFile> files = new HashMap<>();
    private final Map<String, DataResultSet> resultSets = new HashMap<>();

    public void putLocal(String name, String value) {
        locals.put(name, value);
    }

    public String getLocal(String name) {
        return locals.get(name);
    }

    public void addFile(String name, TransferFile file) {
        files.put(name, file);
    }

    public TransferFile getFile(String name) {
        return files.get(name);
    }

    public void addResultSet(String name, DataResultSet resultSet) {
        resultSets.put(name, resultSet);
    }

    public DataResultSet getResultSet(String name) {
        return resultSets.get(name);
    }
}
