/*
 * Reads PRS_MAESTRO document metadata from an Oracle database into memory, then writes two CSV
 * reports. The single method runs in a fixed order: it opens a JDBC connection, runs one query,
 * copies every row into a PrsMaestro object, closes the connection, and from then on works only on
 * that in-memory list. From the list it builds a map from a referencia-cliente-codDocumento key to
 * the set of distinct lotes seen for it. Keys found in more than one lote go to
 * PRS_MAESTRO_DUPLICATE.CSV, and every loaded row goes to PRS_MAESTRO.CSV.
 */
package com.pelretra.repro.services;

import com.pelretra.wfr.pojo.PrsMaestro;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RepeatFilesPrsMaestro {

    /**
     * Both arguments are day offsets back from the database's current time, endDate being the
     * older bound. Any driver, query or file error is thrown to the caller, and endDate must not
     * be null because it is unboxed in the comparison below.
     */
    public void duplicate(Integer startDate, Integer endDate) throws Exception {

        // Loads the Oracle JDBC driver class by name so that DriverManager can find it when the
        // connection is requested.
        Class.forName("oracle.jdbc.driver.OracleDriver");

        System.out.println("Starting PRS Maestro Repeat...");


        // Only the URL can be overridden, through the bacmdb.url system property; without it the
        // built-in default is used.
        Connection con = DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//203.0.113.10:1512/BACMDB"), "system", "<password>");

        Statement stmt = con.createStatement();

        String filterDate = "";
        // With endDate 0 or less, no date filter is applied. With startDate 0 and endDate 7 the
        // clause becomes between sysdate-7 and sysdate-0, keeping documents updated in the last
        // seven days.
        if (endDate > 0) {
            filterDate = "and docmeta.xFecActualizacio between sysdate-" + endDate + " and sysdate-" + startDate;
        }


        // Keeps rows whose file sits in the PRS_MAESTRO folder or any folder below it, found by
        // walking the folder tree with CONNECT BY. Rows are also limited to five PRS profiles and
        // to lotes starting with DCGC-, and the optional date clause is appended as raw text at
        // the end.
        ResultSet rs = stmt.executeQuery(" SELECT  docmeta.XTXTREFERENCIA TxtReferencia,\n" +
                "       docmeta.xNumCliente NumCliente,\n" +
                "       docmeta.xTxtCodProducto TxtCodProducto,\n" +
                "       docmeta.xFecActualizacio FecActualizacio,\n" +
                "       docmeta.xTxtCodDocumento TxtCodDocumento,       \n" +
                "       docmeta.XTXTFECHAPROCESAMIENTO   TxtFechaProcesamiento,\n" +
                "       docmeta.xTxtFechaScan TxtFechaScan,\n" +
                "       docmeta.XTXTUSUARIOSCAN TxtUsuarioScan,\n" +
                "       docmeta.XTXTNUMLOTE TxtNumLote,\n" +
                "       docmeta.XTXTUSUARIOINDICE TxtUsuarioIndice,\n" +
                " docmeta.did, folderfiles.ffilename TxtFileName \n" +
                " FROM PRD_OCS.DOCMETA  docmeta \n" +
                " INNER JOIN PRD_OCS.REVISIONS revisions on revisions.DID=docmeta.did \n" +
                " INNER JOIN PRD_OCS.folderfiles folderfiles  on  revisions.ddocname = folderfiles.ddocname \n" +
                " WHERE folderfiles.fparentguid IN (SELECT FFOLDERGUID \n" +
                " FROM PRD_OCS.folderfolders START WITH FFOLDERNAME = \n" +
                " 'PRS_MAESTRO' CONNECT BY PRIOR FFOLDERGUID = FPARENTGUID) \n" +
                " AND docmeta.XIDCPROFILE IN ('PRS_DOCSOLICITUD', 'PRS_DOCAPROBACION', 'PRS_DOCFORMALIZACION', 'PRS_DOCFINANCIEROS', 'PRS_DOCGARANTIAS')\n" +
                " AND docmeta.XTXTNUMLOTE LIKE 'DCGC-%'  " + filterDate);


        int i = 0;
        List<PrsMaestro> activos = new ArrayList<PrsMaestro>();
        while (rs.next()) {
            String referencia = rs.getString("TxtReferencia");
            String cliente = rs.getString("NumCliente");
            String codDocumento = rs.getString("TxtCodDocumento");
            String lote = rs.getString("TxtNumLote");
            String usuarioScan = rs.getString("TxtUsuarioScan");
            String usuarioIndice = rs.getString("TxtUsuarioIndice");
            String fileName = rs.getString("TxtFileName");


            Date fechaScan = null;
            // For a SQL NULL, getDate returns null and getTime throws; the catch leaves fechaScan
            // null, which later keeps the row out of grouping.
            try {
                fechaScan = new Date(rs.getDate("TxtFechaScan").getTime());
            } catch (Exception ex) {
            }

            Date fechaProcesamiento = null;
            try {
                fechaProcesamiento = new Date(rs.getDate("TxtFechaProcesamiento").getTime());
            } catch (Exception ex) {
            }

            // getInt returns 0 when did is SQL NULL, so such rows carry a did of 0.
            Integer did = rs.getInt("did");

            PrsMaestro activo = new PrsMaestro();
            activo.setReferencia(referencia);
            activo.setCliente(cliente);
            activo.setLote(lote);
            activo.setCodDocumento(codDocumento);
            activo.setFechaScan(fechaScan);
            activo.setFechaProcesamiento(fechaProcesamiento);
            activo.setDid(did);
            activo.setUsuarioScan(usuarioScan);
            activo.setUsuarioLote(usuarioIndice);
            activo.setFilename(fileName);

            activos.add(activo);
            i++;

            if (i % 1000 == 0) {
                System.out.println("PrsMaestro - Dup : Proceso de informacion -" + i);
            }
        }
        // The result set and connection can be closed here because every row is already held in
        // activos.
        rs.close();
        con.close();

        HashMap<String, Set<String>> referencias = new HashMap<>();

        String pattern = "yyyyMMdd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

        i = 0;
        // Group the lotes of each referencia-cliente-documento key
        for (PrsMaestro a : activos) {

            // Rows without a scan date never reach the map, so they can't appear in the duplicate
            // report, though they still appear in the full one.
            if (a.getFechaScan() != null) {
                // The set ignores repeats of the same lote, so its size counts distinct lotes per
                // key. For example, key R1-C1-D1 seen in lotes DCGC-1, DCGC-1 and DCGC-2 logs
                // sizes 1 and then 2.
                if (referencias.containsKey(a.getReferencia() + "-" + a.getCliente() + "-" + a.getCodDocumento())) {
                    Set<String> data = referencias.get(a.getReferencia() + "-" + a.getCliente() + "-" + a.getCodDocumento());
                    data.add(a.getLote());
                    referencias.put(a.getReferencia() + "-" + a.getCliente() + "-" + a.getCodDocumento(), data);
                    System.out.println("REF - " + a.getReferencia() + "-" + a.getCliente() + "-" + a.getCodDocumento() + " : " + data.size());
                } else {

                    Set<String> data = new HashSet<String>();
                    data.add(a.getLote());
                    referencias.put(a.getReferencia() + "-" + a.getCliente() + "-" + a.getCodDocumento(), data);
                }
            }
        }

        // FileWriter with a plain path truncates an existing file, so each run replaces the
        // previous report.
        FileWriter csvWriter = new FileWriter("C:/Commit/reprocess/PRS_MAESTRO_DUPLICATE.CSV");

        // Add titles to the CSV file
        csvWriter.append("key");
        csvWriter.append(",");

        csvWriter.append("Lote");
        csvWriter.append(",");

        csvWriter.append("Fecha Scan");
        csvWriter.append("\n");

        for (String key : referencias.keySet()) {

            // Only keys found in two or more distinct lotes are written.
            if (referencias.get(key).size() > 1) {

                // Adding the rows to the already created CSV file
                csvWriter.append(key);
                csvWriter.append(",");
                csvWriter.append("");

                // Each lote is followed by a pipe, giving lines such as R1-C1-D1,DCGC-1|DCGC-2|.
                // The order of keys and lotes follows HashMap and HashSet iteration and is not
                // fixed.
                for (String lote : referencias.get(key)) {
                    csvWriter.append(lote);
                    csvWriter.append("|");
                }
                csvWriter.append("\n");
            }
        }

        csvWriter.flush();
        csvWriter.close();

        // Lists every row read, including those without a scan date, in the order the query
        // returned them.
        FileWriter csvWriterAll = new FileWriter("C:/Commit/reprocess/PRS_MAESTRO.CSV");

        // Add titles to the CSV file
        csvWriterAll.append("Referencia");
        csvWriterAll.append(",");

        csvWriterAll.append("Num Cliente");
        csvWriterAll.append(",");

        csvWriterAll.append("Cod Documento");
        csvWriterAll.append(",");

        csvWriterAll.append("Lote");
        csvWriterAll.append(",");

        csvWriterAll.append("Fecha Scan");
        csvWriterAll.append(",");

        csvWriterAll.append("Fecha Procesamiento");
        csvWriterAll.append(",");

        csvWriterAll.append("Usuario Scan");
        csvWriterAll.append(",");

        csvWriterAll.append("Usuario Lote");
        csvWriterAll.append(",");

        csvWriterAll.append("DID");
        csvWriterAll.append(",");

        csvWriterAll.append("FileName");
        csvWriterAll.append("\n");

        for (PrsMaestro a : activos) {

            // Adding the rows to the already created CSV file
            csvWriterAll.append(a.getReferencia());
            csvWriterAll.append(",");

            csvWriterAll.append(a.getCliente());
            csvWriterAll.append(",");

            csvWriterAll.append(a.getCodDocumento());
            csvWriterAll.append(",");

            csvWriterAll.append(a.getLote());
            csvWriterAll.append(",");

            // Scan dates print as eight digits, year, month and day, in the JVM's default time
            // zone.
            if (a.getFechaScan() != null) {
                csvWriterAll.append(simpleDateFormat.format(a.getFechaScan()));
            } else csvWriterAll.append("");

            csvWriterAll.append(",");

            try {
                // format throws on a null processing date; the catch leaves the field empty, and
                // the comma after it keeps the columns aligned.
                csvWriterAll.append(simpleDateFormat.format(a.getFechaProcesamiento()));
            } catch (Exception ex) {
            }
            csvWriterAll.append(",");

            // Writer.append writes the text null for a null value, so missing user or file names
            // appear as the word null, not as blanks.
            csvWriterAll.append(a.getUsuarioScan());
            csvWriterAll.append(",");

            csvWriterAll.append(a.getUsuarioLote());
            csvWriterAll.append(",");

            csvWriterAll.append(String.valueOf(a.getDid()));
            csvWriterAll.append(",");

            csvWriterAll.append(a.getFilename());
            csvWriterAll.append("\n");
        }

        csvWriterAll.flush();
        csvWriterAll.close();


    }
}
