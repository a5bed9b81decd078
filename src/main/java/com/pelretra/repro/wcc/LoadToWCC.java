/*
 * Connects to two back ends. It runs a plain JDBC count query against an Oracle database to see
 * whether a file name is already recorded in the folderfiles table of the configured schema. It
 * also uses the RIDC client to check a file in to a content server or to send a delete request.
 * Each method builds its own connection or client from the instance fields, so the methods share
 * only that configuration and can be called in any order.
 */
package com.pelretra.repro.wcc;

import java.io.ByteArrayInputStream;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.naming.NamingException;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;
import oracle.stellent.ridc.protocol.ServiceResponse;

public class LoadToWCC {
    
    /**
     * Endpoint for the RIDC client; the system property wcc.url overrides the built-in default
     * when it is set.
     */
    private String url=System.getProperty("wcc.url", "http://10.55.193.174:16211/cs/idcplg");
    private String user="weblogic";
    private String password="CHANGE_ME";
    /**
     * JDBC URL used only by find; the system property bacmdb.url overrides the default.
     */
    private String urldb=System.getProperty("bacmdb.url", "jdbc:oracle:thin:@10.55.193.187:1512/BACMDB");
    private String userdb="system";
    private String pwddb="CHANGE_ME";
    /**
     * Schema name joined in front of the table in find's query, which gives "PRD_OCS.folderfiles".
     */
    private String prefix ="PRD_OCS";
    
    
    /**
     * Returns true only when count(1) over rows whose FFILENAME equals the argument is above zero.
     * Two matching rows give a count of 2 and true, and no rows give 0 and false. A missing driver
     * class is rethrown as SQLException, so callers handle one exception type.
     */
    public Boolean find(String filename) throws SQLException, NamingException{
        
        Connection con = null;
        Boolean isValid = false;
        
        System.out.println("Filename  = "+ filename);

        // The file name is bound as parameter 1 rather than joined into the text, so quotes in it
        // cannot alter the SQL; only the schema prefix is concatenated.
        String sqlFile = " select count(1) from "+prefix+".folderfiles  where FFILENAME = ? ";
        
       
            
            try{    
                // Loads the Oracle driver class so DriverManager can resolve the thin URL below.
                Class.forName("oracle.jdbc.driver.OracleDriver"); 

                con = DriverManager.getConnection(urldb,userdb,pwddb); 
                
                PreparedStatement stmt = con.prepareStatement(sqlFile);
                
                stmt.setString(1, filename);
                
                ResultSet rs = stmt.executeQuery();                

                // count(1) with no GROUP BY yields exactly one row, so this loop body runs once.
                while(rs.next()){

                    if(rs.getInt(1) > 0){
                      isValid = true;
                    } 

                }
                rs.close();
                stmt.close();
                con.close();
            }catch (ClassNotFoundException e){
                throw new SQLException(e);
            }finally{
                // Runs even when the query throws, so the connection is released on error paths
                // too.
                if (con != null) {
                    con.close();
                }
            }
      
     return isValid;
    }    
    
    /**
     * Checks fileByte in as a new document through CHECKIN_UNIVERSAL and returns the dDocName from
     * the server's response binder. metadata must contain fFileName, which names the uploaded
     * file; every entry is also sent as a local field.
     */
    public String save(byte[] fileByte, HashMap<String,String> metadata) throws Exception{
        
        String respuesta= null;
        ByteArrayInputStream fileStream = null;
        ServiceResponse serviceResponse = null;
        String fileId = null;
        String contenType = null;
        try{

            IdcClientManager manager = new IdcClientManager();
            IdcClient idcClient = manager.createClient(url);
            IdcContext userContext = new IdcContext(user, password); 
            HdaBinderSerializer binderSerializer = new HdaBinderSerializer("UTF-8", idcClient.getDataFactory());
            
            fileStream =    new ByteArrayInputStream(fileByte);
            
            // guessContentTypeFromStream marks, reads a few leading bytes and resets, which
            // ByteArrayInputStream supports, so the same stream still uploads from byte zero.
            contenType = URLConnection.guessContentTypeFromStream(fileStream);

            DataBinder dataBinder = idcClient.createBinder();
            dataBinder.putLocal("IdcService", "CHECKIN_UNIVERSAL");
            dataBinder.putLocal("dDocType", "Document");
            dataBinder.putLocal("dRevLabel", "1");
            dataBinder.putLocal("isFinished", "1");
            dataBinder.putLocal("UserDateFormat", "iso8601");
            dataBinder.putLocal("UserTimeZone", "America/El_Salvador");
            dataBinder.putLocal("UserDateFormat", "yyyy-MM-dd HH:mm:ss");
            dataBinder.putLocal("dWebExtension", "tif");
            
            dataBinder.putLocal("isFinished", "true");
            // The upload length is the whole byte array, fileByte.length.
            dataBinder.addFile("primaryFile", new TransferFile(fileStream , metadata.get("fFileName") , fileByte.length));
       

            // Metadata is applied after the fixed fields, so a metadata key such as dDocType
            // replaces the fixed value set above.
            for (String key : metadata.keySet()) {
                dataBinder.putLocal(key, metadata.get(key));
            }
            
            // Both names refer to one response, so the finally block can close it if reading the
            // result throws after the request was sent.
            ServiceResponse response = serviceResponse = idcClient.sendRequest(userContext, dataBinder);
            DataBinder responseBinder = response.getResponseAsBinder();

            String fieldValue    = response.getResponseAsBinder().getLocal("dDocName");
            
            respuesta= fieldValue;
            response.close();            
        }finally{
            if (serviceResponse != null) {
                serviceResponse.close();
            }

            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }                
        }

        return respuesta;
    }

    /**
     * Sends DELETE_DOC for the given revision id and content name; nothing is returned, and any
     * client or server error propagates to the caller as an exception.
     */
    public void delete(String did, String docName) throws Exception{
        
        String respuesta= null;
        ByteArrayInputStream fileStream = null;
        ServiceResponse serviceResponse = null;
        String fileId = null;
        String contenType = null;
        try{

            IdcClientManager manager = new IdcClientManager();
            IdcClient idcClient = manager.createClient(url);
            IdcContext userContext = new IdcContext(user, password); 
           
            DataBinder dataBinder = idcClient.createBinder();
            dataBinder.putLocal("IdcService", "DELETE_DOC");
            dataBinder.putLocal("dID", did);
            dataBinder.putLocal("dDocName",  docName);   
            
            ServiceResponse response = serviceResponse = idcClient.sendRequest(userContext, dataBinder);
            DataBinder responseBinder = response.getResponseAsBinder();

            String fieldValue    = response.getResponseAsBinder().getLocal("dDocName");
            
            respuesta= fieldValue;
            response.close();             
            
        }finally{
            if (serviceResponse != null) {
                serviceResponse.close();
            }

            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }                
        }

    }
    
    
    
}
