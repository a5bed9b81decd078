/*
 * Reads document names and stored file contents from an Oracle content database over JDBC and
 * writes the contents to local files. getDocName, loadFileName and the two-argument downloadFile
 * each open their own connection with try-with-resources, bind the numeric did as their one
 * parameter and keep the last row returned. The map-based downloadFile fetches many documents in
 * one query built from an IN list and routes each row to the path mapped to its did.
 * DownloadDataCallable calls that overload with a fresh instance per batch.
 */
package com.pelretra.repro.db;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class DatabaseWCC {
    
    /**
     * Set only by the map-based downloadFile, which opens it and closes it in its finally block;
     * the other methods use local connections instead.
     */
    private Connection connection = null;

    /**
     * Returns the ddocname of revision did, or null when no row matches; with several rows the
     * last one wins. A non-numeric did throws NumberFormatException before the query runs.
     */
    public String getDocName(String did) throws Exception {
        String docName = null;
        Class.forName("oracle.jdbc.driver.OracleDriver");
        // The bacmdb.url system property overrides the built-in JDBC URL; try-with-resources
        // closes the connection even when the query throws.
        try (Connection con = DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//203.0.113.10:1512/BACMDB"),
                "system",
                "<db-password>")) {
            PreparedStatement pstmt = con.prepareStatement("select ddocname from PRD_OCS.REVISIONS  where did = ?");
            pstmt.setInt(1, Integer.valueOf(did));
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                docName = rs.getString(1);
            }
            rs.close();
            pstmt.close();
        }
        return docName;
    }

    /**
     * Writes the primaryFile rendition of did to path, replacing any existing file; if no row
     * matches, no file is created.
     */
    public void downloadFile(String did, String path) throws Exception {
        Class.forName("oracle.jdbc.driver.OracleDriver");
        try (Connection con = DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//203.0.113.10:1512/BACMDB"),
                "system",
                "<db-password>")) {
            PreparedStatement pstmt = con.prepareStatement("select bfiledata from prd_ocs.filestorage  where did =? and DRENDITIONID = 'primaryFile'");
            pstmt.setInt(1, Integer.valueOf(did));
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                File image = new File(path);
                // Copies the blob one byte per read until read reports end of stream; both streams
                // close before the next row is read.
                try (FileOutputStream fos = new FileOutputStream(image); InputStream is = rs.getBinaryStream(1)) {
                    byte[] buffer = new byte[1];
                    while (is.read(buffer) > 0) {
                        fos.write(buffer);
                    }
                }
            }
            rs.close();
            pstmt.close();
        }
    }

    /**
     * Returns the folderfiles name reached through REVISIONS by ddocname, the last one if several
     * match, or an empty string when none do.
     */
    public String loadFileName(String did) throws Exception {
        String fileName = "";
        Class.forName("oracle.jdbc.driver.OracleDriver");
        try (Connection con = DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//203.0.113.10:1512/BACMDB"),
                "system",
                "<db-password>")) {
            PreparedStatement pstmt = con.prepareStatement("SELECT folderfiles.ffilename \n"
                    + "                 FROM PRD_OCS.DOCMETA  docmeta \n"
                    + "                 INNER JOIN PRD_OCS.REVISIONS revisions on revisions.DID=docmeta.did \n"
                    + "                 INNER JOIN PRD_OCS.folderfiles folderfiles  on  revisions.ddocname = folderfiles.ddocname \n"
                    + "                where docmeta.did =? ");
            pstmt.setInt(1, Integer.valueOf(did));
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                fileName = rs.getString(1);
            }
            rs.close();
            pstmt.close();
        }
        return fileName;
    }
    
    /**
     * data maps each did, as a decimal string, to its output path; counter only labels the log
     * lines. The map must be non-empty, and its keys must equal String.valueOf of the stored did,
     * e.g. "42" not "042", for a row to find its path.
     */
    public void downloadFile(HashMap<String, String> data,Integer counter) throws Exception {

        Class.forName("oracle.jdbc.driver.OracleDriver");
        connection = DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//203.0.113.10:1512/BACMDB"),
                "system",
                "<db-password>");
        try {
            System.out.println(counter + " - Start SQL Download files...");
            StringBuilder str = new StringBuilder();
            str.append(" select did, bfiledata from prd_ocs.filestorage ");
            str.append(" where DRENDITIONID = 'primaryFile' and did in(");
            // Appends one placeholder per key, e.g. three keys give "in(?,?,?," and the delete
            // below drops the trailing comma.
            for(String key :data.keySet()){
                str.append("?");
                str.append(",");
            }
            str.delete(str.length()-1, str.length());
            str.append(") ");
            
            // Logs only the last 20 characters of the SQL, which show the tail of the placeholder
            // list.
            System.out.println(counter + " - SQL: "+str.toString().substring(str.length()-20, str.length()));
            PreparedStatement pstmt = connection.prepareStatement(str.toString());
            // bind each did to its placeholder in the IN list
            int param = 1;
            // Iterates the same unchanged keySet, so the number of bound values matches the
            // placeholders built above.
            for(String key :data.keySet()){
                pstmt.setInt(param++, Integer.valueOf(key));
            }
            ResultSet rs = pstmt.executeQuery();
            int i=0;
            while (rs.next() ) {
                // Rows may arrive in any order; each is routed by its did back to the path stored
                // for it in data.
                File image = new File(data.get(String.valueOf(rs.getInt(1))));
                try (FileOutputStream fos = new FileOutputStream(image); InputStream is = rs.getBinaryStream(2)) {
                    byte[] buffer = new byte[1];
                    while (is.read(buffer) > 0) {
                        fos.write(buffer);
                    }
                }
                i++;
            }
            
            rs.close();
            pstmt.close();
        } finally {
            connection.close();
        }
    }
    

}
