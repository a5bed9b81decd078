/*
 * Exports document metadata for the CTE_DOCTRANSACCIONES folder tree to two CSV files and reports
 * form ids that appear under more than one batch. duplicate reads every matching row into
 * CteDocTransacciones objects and closes the connection. It then groups batch numbers by form id
 * and writes the duplicate report, followed by the full listing. The optional day range narrows
 * rows by update date before any grouping.
 */
package com.pelretra.repro.services;

import com.pelretra.wfr.pojo.CteDocTransacciones;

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

public class RepeatFilesCteDocTransacciones {

  /**
   * Full listing with one line per metadata row, written after the duplicate report.
   */
  private String allDataFile = "C:/Commit/reprocess/CTE_DOC_TRANSACCIONES.CSV";
  /**
   * Report of form ids linked to more than one distinct batch.
   */
  private String duplicateDataFile = "C:/Commit/reprocess/CTE_DOC_TRANSACCIONES_DUPLICATE.CSV";

  /**
   * Both arguments count days back from today, and the range applies only when endDate is above
   * zero.
   */
  public void duplicate(Integer startDate, Integer endDate) throws Exception {
    Class.forName("oracle.jdbc.driver.OracleDriver");

    System.out.println("Starting Cte Doc transacciones Repeat...");
    Connection con;
    con = DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//203.0.113.10:1512/BACMDB"), "system", "DB_PASSWORD");
    Statement stmt = con.createStatement();
    String filterDate = "";
    // startDate 0 and endDate 30 select rows updated in the last 30 days; the clause begins with
    // "and" because it is appended after the last WHERE condition.
    if (endDate > 0)
      filterDate =
          "and docmeta.xFecActualizacio between sysdate-" + endDate + " and sysdate-" + startDate;
    // The CONNECT BY subquery collects the CTE_DOCTRANSACCIONES folder and every folder beneath
    // it, so files anywhere in that tree are read; only batches starting with "DTCC-" are kept.
    ResultSet rs = stmt.executeQuery(
        " SELECT  docmeta.XTXTREFERENCIA TxtReferencia,\n" + "docmeta.XTXTIDFORMULARIO TxtIdFormulario, \n"
            + "       TO_CHAR(CAST(docmeta.xFecActualizacio AS DATE), 'DD/MM/YYYY') FecActualizacio, \n"
            + "       docmeta.XTXTFECHAPROCESAMIENTO TxtFechaProcesamiento, \n"
            + "       TO_CHAR(CAST(docmeta.XTXTFECHAPROCESAMIENTO AS DATE), 'HH12:MI:SS AM') TxtHoraProcesamiento, \n"
            + "       docmeta.XTXTFECHASCAN TxtFechaScan, \n"
            + "       TO_CHAR(CAST(docmeta.XTXTFECHASCAN AS DATE), 'HH12:MI:SS AM') TxtHoraScan, \n"
            + "       docmeta.XTXTUSUARIOSCAN TxtUsuarioScan, \n"
            + "       docmeta.XTXTNUMLOTE TxtNumLote, \n"
            + "       docmeta.XTXTUSUARIOINDICE TxtUsuarioIndice , docmeta.did, folderfiles.ffilename TxtFileName \n"
            + " FROM PRD_OCS.DOCMETA  docmeta \n"
            + " INNER JOIN PRD_OCS.REVISIONS revisions on revisions.DID=docmeta.did \n"
            + " INNER JOIN PRD_OCS.folderfiles folderfiles  on  revisions.ddocname = folderfiles.ddocname \n"
            + " WHERE folderfiles.fparentguid IN (SELECT FFOLDERGUID \n"
            + " FROM PRD_OCS.folderfolders START WITH FFOLDERNAME = \n"
            + " 'CTE_DOCTRANSACCIONES' CONNECT BY PRIOR FFOLDERGUID = FPARENTGUID) \n"
            + " AND docmeta.XIDCPROFILE IN ('CTE_DOCTRANSACCIONES')\n"
            + " AND docmeta.XTXTNUMLOTE LIKE 'DTCC-%'  " + filterDate);
    int i = 0;
    List<CteDocTransacciones> activos = new ArrayList<CteDocTransacciones>();
    while (rs.next()) {
      String idFormulario = rs.getString("TxtIdFormulario");
      String lote = rs.getString("TxtNumLote");
      String usuarioScan = rs.getString("TxtUsuarioScan");
      String usuarioIndice = rs.getString("TxtUsuarioIndice");
      String fileName = rs.getString("TxtFileName");

      Date fechaScan = null;
      try {
        // A null scan date makes getTime throw, and the row is kept with a null date, which later
        // excludes it from grouping but not from the full listing.
        fechaScan = new Date(rs.getDate("TxtFechaScan").getTime());
      } catch (Exception ex) {
      }
      Date fechaProcesamiento = null;
      try {
        fechaProcesamiento = new Date(rs.getDate("TxtFechaProcesamiento").getTime());
      } catch (Exception ex) {
      }

      Integer did = rs.getInt("did");

      CteDocTransacciones activo = new CteDocTransacciones();
      activo.setIdFormulario(idFormulario);
      activo.setLote(lote);
      activo.setFechaScan(fechaScan);
      activo.setFechaProcesamiento(fechaProcesamiento);
      activo.setDid(did);
      activo.setUsuarioScan(usuarioScan);
      activo.setUsuarioLote(usuarioIndice);
      activo.setFilename(fileName);
      activos.add(activo);
      i++;
      // Prints a progress line every 1000 rows.
      if (i % 1000 == 0)
        System.out.println("CteDocTransacciones - Dup : Proceso de informacion -" + i);
    }

    rs.close();
    // All the data needed later is already in memory, so the connection is released before the
    // files are written.
    con.close();
    HashMap<String, Set<String>> referencias = new HashMap<String, Set<String>>();
    String pattern = "yyyyMMdd";
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
    i = 0;
    for (CteDocTransacciones a : activos) {
      // Rows without a scan date are left out of the grouping.
      if (a.getFechaScan() != null) {
        if (referencias.containsKey(a.getIdFormulario())) {
          Set<String> data = referencias.get(a.getIdFormulario());
          // The set is changed in place, so the put stores the same object again; a repeated batch
          // collapses, so the set grows only for a new batch.
          data.add(a.getLote());
          referencias.put(a.getIdFormulario(), data);
          // Prints on every repeat of a form id, even when the batch is the same and the set size
          // stays at 1.
          System.out.println("REF - " + a.getIdFormulario() + " : " + data.size());
        } else {
          Set<String> data = new HashSet<String>();
          data.add(a.getLote());
          referencias.put(a.getIdFormulario(), data);
        }
      }
    }

    FileWriter csvWriter = new FileWriter(duplicateDataFile);
    csvWriter.append("key");
    csvWriter.append(",");
    csvWriter.append("Lote");
    csvWriter.append(",");
    csvWriter.append("Fecha Scan");
    csvWriter.append("\n");

    for (String key : referencias.keySet()) {
      // Only form ids with at least two distinct batches are written.
      if (referencias.get(key).size() > 1) {

        csvWriter.append(key);
        csvWriter.append(",");
        csvWriter.append("");
        // Batches follow in HashSet order, each followed by a pipe, so a form id with two batches
        // gives "F1,DTCC-1|DTCC-2|".
        for (String lote : referencias.get(key)) {
          csvWriter.append(lote);
          csvWriter.append("|");
        }
        csvWriter.append("\n");
      }
    }
    csvWriter.flush();
    csvWriter.close();

    FileWriter csvWriterAll = new FileWriter(allDataFile);
    csvWriterAll.append("IdFormulario");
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

    for (CteDocTransacciones a : activos) {
      csvWriterAll.append(a.getIdFormulario());
      csvWriterAll.append(",");
      csvWriterAll.append(a.getLote());
      csvWriterAll.append(",");
      // A missing scan date gives an empty field, so the later columns stay aligned.
      if (a.getFechaScan() != null)
        csvWriterAll.append(simpleDateFormat.format(a.getFechaScan()));
      else
        csvWriterAll.append("");
      csvWriterAll.append(",");
      // A null processing date makes format throw, and catching it leaves the field empty.
      try {
        csvWriterAll.append(simpleDateFormat.format(a.getFechaProcesamiento()));
      } catch (Exception e) {
      }
      csvWriterAll.append(",");
      // Writer.append writes the text "null" for a null value.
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
