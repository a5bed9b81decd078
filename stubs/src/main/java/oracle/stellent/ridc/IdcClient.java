/*
 * Stand-in for Oracle RIDC's IdcClient and the WebCenter Content server behind it: it does, on the
 * PRD_OCS tables of the store that its URL names (the database stand-in), the services that the
 * program sends: GET_SEARCH_RESULTS, GET_FILE, DELETE_DOC and CHECKIN_UNIVERSAL. Any other fails.
 */
package oracle.stellent.ridc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.ServiceResponse;

public class IdcClient {

    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*<matches>\\s*`([^`]*)`");

    private final String url;

    IdcClient(String url) {
        this.url = url;
    }

    public DataFactory getDataFactory() {
        return new DataFactory();
    }

    public DataBinder createBinder() {
        return new DataBinder();
    }

    public ServiceResponse sendRequest(IdcContext context, DataBinder binder) throws IdcClientException {
        String service = binder.getLocal("IdcService");
        try (Connection con = DriverManager.getConnection(url, context.user, context.password)) {
            if ("GET_SEARCH_RESULTS".equals(service)) {
                return new ServiceResponse(search(con, binder), null);
            }
            if ("GET_FILE".equals(service)) {
                PreparedStatement stmt = con.prepareStatement(
                        "SELECT BFILEDATA FROM PRD_OCS.FILESTORAGE WHERE DID = ? AND DRENDITIONID = 'primaryFile'");
                // Only dID selects the file, whereas a real server's GET_FILE also takes dDocName;
                // a request without dID fails to parse here and is reported as GET_FILE failed.
                stmt.setInt(1, Integer.parseInt(binder.getLocal("dID")));
                ResultSet rs = stmt.executeQuery();
                if (!rs.next()) {
                    throw new IdcClientException("No file for dID " + binder.getLocal("dID"), null);
                }
                return new ServiceResponse(new DataBinder(), new ByteArrayInputStream(rs.getBytes(1)));
            }
            if ("DELETE_DOC".equals(service)) {
                return new ServiceResponse(delete(con, binder.getLocal("dID")), null);
            }
            if ("CHECKIN_UNIVERSAL".equals(service)) {
                return new ServiceResponse(checkin(con, binder), null);
            }
        } catch (SQLException | IOException | RuntimeException e) {
            throw new IdcClientException(service + " failed: " + e.getMessage(), e);
        }
        throw new IdcClientException("Unknown service: " + service, null);
    }

    /** QueryText of "field <matches> `value`" parts joined by <AND>; rows give the revision and its DOCMETA. */
    private DataBinder search(Connection con, DataBinder request) throws SQLException, IdcClientException {
        StringBuilder sql = new StringBuilder("SELECT m.*, r.DDOCNAME, r.DDOCTITLE FROM PRD_OCS.REVISIONS r"
                + " JOIN PRD_OCS.DOCMETA m ON m.DID = r.DID WHERE 1 = 1");
        List<String> values = new ArrayList<>();
        // Only terms of the form field <matches> `value` joined by <AND> are understood, each as
        // exact equality; any other operator or conjunction, or an empty QueryText, ends in
        // Unsupported query.
        for (String part : request.getLocal("QueryText").split("<AND>")) {
            Matcher term = TERM.matcher(part.trim());
            if (!term.matches()) {
                throw new IdcClientException("Unsupported query: " + part, null);
            }
            sql.append(" AND m.").append(term.group(1)).append(" = ?");
            values.add(term.group(2));
        }
        PreparedStatement stmt = con.prepareStatement(sql.append(" ORDER BY m.DID").toString());
        for (int i = 0; i < values.size(); i++) {
            stmt.setString(i + 1, values.get(i));
        }
        if (request.getLocal("ResultCount") != null) {
            stmt.setMaxRows(Integer.parseInt(request.getLocal("ResultCount")));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
        ResultSet rs = stmt.executeQuery();
        ResultSetMetaData meta = rs.getMetaData();
        List<DataObject> rows = new ArrayList<>();
        while (rs.next()) {
            DataObject row = new DataObject();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Object value = rs.getObject(i);
                row.put(meta.getColumnLabel(i), value instanceof Timestamp ? format.format(value)
                        : value == null ? null : String.valueOf(value));
            }
            rows.add(row);
        }
        DataBinder response = new DataBinder();
        response.addResultSet("SearchResults", new DataResultSet(rows));
        return response;
    }

    /** Deletes the content item of that dID, all its revisions. */
    private DataBinder delete(Connection con, String did) throws SQLException, IdcClientException {
        PreparedStatement stmt = con.prepareStatement("SELECT DDOCNAME FROM PRD_OCS.REVISIONS WHERE DID = ?");
        stmt.setInt(1, Integer.parseInt(did));
        ResultSet rs = stmt.executeQuery();
        if (!rs.next()) {
            throw new IdcClientException("Content item with dID " + did + " does not exist", null);
        }
        String docName = rs.getString(1);
        String revisions = "(SELECT DID FROM PRD_OCS.REVISIONS WHERE DDOCNAME = ?)";
        update(con, "DELETE FROM PRD_OCS.FILESTORAGE WHERE DID IN " + revisions, docName);
        update(con, "DELETE FROM PRD_OCS.DOCMETA WHERE DID IN " + revisions, docName);
        update(con, "DELETE FROM PRD_OCS.FOLDERFILES WHERE DDOCNAME = ?", docName);
        update(con, "DELETE FROM PRD_OCS.REVISIONS WHERE DDOCNAME = ?", docName);
        DataBinder response = new DataBinder();
        response.putLocal("dID", did);
        response.putLocal("dDocName", docName);
        return response;
    }

    /** A new content item from the binder's fields and its primaryFile. */
    private DataBinder checkin(Connection con, DataBinder request) throws SQLException, IOException {
        ResultSet rs = con.createStatement().executeQuery("SELECT COALESCE(MAX(DID), 0) + 1 FROM PRD_OCS.REVISIONS");
        rs.next();
        int did = rs.getInt(1);
        // A missing dDocName is made from the new dID, as DOC000008 for dID 8. No required field
        // such as dDocTitle, dDocType or dSecurityGroup is checked, whereas the real
        // CHECKIN_UNIVERSAL refuses a check-in without them.
        String docName = request.getLocal("dDocName") != null ? request.getLocal("dDocName") : String.format("DOC%06d", did);
        TransferFile file = request.getFile("primaryFile");

        update(con, "INSERT INTO PRD_OCS.REVISIONS (DID, DDOCNAME, DDOCTITLE) VALUES (?, ?, ?)", did, docName,
                request.getLocal("dDocTitle"));
        ResultSetMetaData meta = con.createStatement().executeQuery("SELECT * FROM PRD_OCS.DOCMETA WHERE 1 = 0").getMetaData();
        Object[] values = new Object[meta.getColumnCount()];
        StringBuilder marks = new StringBuilder("?");
        for (int i = 0; i < values.length; i++) {
            String column = meta.getColumnName(i + 1);
            values[i] = column.equals("DID") ? did : column.equals("DDOCNAME") ? docName : request.getLocal(column);
            marks.append(i > 0 ? ", ?" : "");
        }
        update(con, "INSERT INTO PRD_OCS.DOCMETA VALUES (" + marks + ")", values);
        update(con, "INSERT INTO PRD_OCS.FILESTORAGE (DID, DRENDITIONID, BFILEDATA) VALUES (?, 'primaryFile', ?)", did,
                file.getInputStream().readAllBytes());
        update(con, "INSERT INTO PRD_OCS.FOLDERFILES (DDOCNAME, FFILENAME, FPARENTGUID) VALUES (?, ?, ?)", docName,
                file.getFileName(), request.getLocal("fParentGUID"));

        DataBinder response = new DataBinder();
        response.putLocal("dID", String.valueOf(did));
        response.putLocal("dDocName", docName);
        return response;
    }

    private static void update(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement stmt = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        stmt.executeUpdate();
        stmt.close();
    }
}
