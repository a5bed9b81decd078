/*
 * Exports metadata of DAP_ACTIVOS documents and reports references that share a client and scan
 * day across several batches. duplicate loads every matching row as a DapActivo and closes the
 * connection. It groups batch numbers under a key of reference, client and scan date, then prints
 * the batches of repeated keys. Finally it writes a duplicate CSV and a full CSV, both at fixed
 * paths.
 */
package com.pelretra.repro.services;

import com.pelretra.wfr.pojo.DapActivo;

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

public class RepeatFilesDapActivos {

  public void duplicate() throws Exception {
    Class.forName("oracle.jdbc.driver.OracleDriver");
    Connection con;
    con = DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//203.0.113.10:1512/BACMDB"), "system", "DB_PASSWORD");
    Statement stmt = con.createStatement();
    ResultSet rs = stmt.executeQuery(
        "SELECT docmeta.xTxtReferencia TxtReferencia,           docmeta.xNumCliente NumCliente,          docmeta.xTxtCodProducto TxtCodProducto,          docmeta.xTxtCodDocumento TxtCodDocumento,          docmeta.xFecApertura FecApertura,          docmeta.xTxtPersona TxtPersona,          docmeta.xFecActualizacio,          docmeta.XTXTFECHAPROCESAMIENTO TxtFechaProcesamiento,          docmeta.xTxtFechaScan TxtFechaScan,          docmeta.XTXTUSUARIOSCAN TxtUsuarioScan,          docmeta.XTXTNUMLOTE TxtNumLote,          docmeta.XTXTUSUARIOINDICE TxtUsuarioIndice  ,          docmeta.did  FROM PRD_OCS.DOCMETA  docmeta  INNER JOIN PRD_OCS.REVISIONS revisions on revisions.DID=docmeta.did  INNER JOIN PRD_OCS.folderfiles folderfiles  on  revisions.ddocname = folderfiles.ddocname  WHERE folderfiles.fparentguid IN (SELECT FFOLDERGUID  FROM PRD_OCS.folderfolders START WITH FFOLDERNAME =   'DAP_ACTIVOS' CONNECT BY PRIOR FFOLDERGUID = FPARENTGUID)  AND docmeta.XIDCPROFILE IN ('DAP_DEPOPLAZO_SOLICITUD',   'DAP_DEPLAZ_FORMALIZACION', 'DAP_DEPOPLAZO_FINANCIEROS', 'DAP_DEPOPLAZO_SEGUIMIENTO')  AND docmeta.XTXTNUMLOTE LIKE 'DAPA-%' ");
    int i = 0;
    List<DapActivo> activos = new ArrayList<DapActivo>();
    while (rs.next()) {
      String referencia = rs.getString("TxtReferencia");
      String cliente = rs.getString("NumCliente");
      String lote = rs.getString("TxtNumLote");
      String usuarioScan = rs.getString("TxtUsuarioScan");
      String usuarioIndice = rs.getString("TxtUsuarioIndice");
      // Unlike the processing date, this read is not guarded, so a row with no scan date throws
      // NullPointerException out of duplicate before any file is written.
      Date fechaScan = new Date(rs.getDate("TxtFechaScan").getTime());
      Date fechaProcesamiento = null;
      try {
        fechaProcesamiento = new Date(rs.getDate("TxtFechaProcesamiento").getTime());
      } catch (Exception ex) {
      }
      Integer did = rs.getInt("did");

      DapActivo activo = new DapActivo();
      activo.setReferencia(referencia);
      activo.setCliente(cliente);
      activo.setLote(lote);
      activo.setFechaScan(fechaScan);
      activo.setFechaProcesamiento(fechaProcesamiento);
      activo.setDid(did);
      activo.setUsuarioScan(usuarioScan);
      activo.setUsuarioLote(usuarioIndice);
      activos.add(activo);
      i++;
      if (i % 1000 == 0)
        System.out.println("TR - Proceso de informacion -" + i);
    }

    rs.close();
    con.close();
    HashMap<String, Set<String>> referencias = new HashMap<String, Set<String>>();
    String pattern = "yyyyMMdd";
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
    String fecha;
    i = 0;
    for (DapActivo a : activos) {
      // The scan date is formatted as eight digits in yyyyMMdd order, so equal keys mean the same
      // reference, client and calendar day.
      fecha = simpleDateFormat.format(a.getFechaScan());
      // The key is a plain concatenation: reference "0123456789", client "C77" and the 8-digit
      // date give a 21-character key, and null parts become "null".
      if (referencias.containsKey(a.getReferencia() + a.getCliente() + fecha)) {
        Set<String> data = referencias.get(a.getReferencia() + a.getCliente() + fecha);
        data.add(a.getLote());
        // The set is changed in place, so a repeated batch collapses and the set grows only for a
        // new batch.
        referencias.put(a.getReferencia() + a.getCliente() + fecha, data);
      } else {
        Set<String> data = new HashSet<String>();
        data.add(a.getLote());
        referencias.put(a.getReferencia() + a.getCliente() + fecha, data);
      }
    }
    System.out.println("--------------------------------------------");
    System.out.println("Listado de Referencias duplicadas ");
    System.out.println("--------------------------------------------");
    for (String key : referencias.keySet()) {
      // A key is printed only when it has two or more distinct batches.
      if (referencias.get(key).size() > 1) {
        for (String lote : referencias.get(key)) {
          // Batches print with no separator or newline between them.
          System.out.print(lote);
        }
      }
    }

    FileWriter csvWriter = new FileWriter("C:/Commit/reprocess/DAP_ACTIVOS_DUPLICATE.CSV");
    csvWriter.append("Referencia");
    csvWriter.append(",");
    csvWriter.append("Num Cliente");
    csvWriter.append(",");
    csvWriter.append("Lote");
    csvWriter.append(",");
    csvWriter.append("Fecha Scan");
    csvWriter.append("\n");

    for (String key : referencias.keySet()) {
      if (referencias.get(key).size() > 1) {
        // The split takes the first 10 characters as the reference and the last 8 as the date; for
        // the 21-character key above, characters 10 to 12 give client "C77".
        csvWriter.append(key.substring(0, 10));
        csvWriter.append(",");
        csvWriter.append(key.substring(10, key.length() - 8));
        csvWriter.append(",");
        // Each batch is followed by a pipe, so the batch field ends with "|" before the date
        // column.
        for (String lote : referencias.get(key)) {
          csvWriter.append(lote);
          csvWriter.append("|");
        }
        csvWriter.append(",");
        csvWriter.append(key.substring(key.length() - 8));
        csvWriter.append("\n");
      }
    }
    csvWriter.flush();
    csvWriter.close();

    FileWriter csvWriterAll = new FileWriter("C:/Commit/reprocess/DAP_ACTIVOS.CSV");
    csvWriterAll.append("Referencia");
    csvWriterAll.append(",");
    csvWriterAll.append("Num Cliente");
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
    csvWriterAll.append("\n");

    for (DapActivo a : activos) {
      csvWriterAll.append(a.getReferencia());
      csvWriterAll.append(",");
      csvWriterAll.append(a.getCliente());
      csvWriterAll.append(",");
      csvWriterAll.append(a.getLote());
      csvWriterAll.append(",");
      // The scan date is always set here, because a row without one stopped the method during
      // loading.
      csvWriterAll.append(simpleDateFormat.format(a.getFechaScan()));
      csvWriterAll.append(",");
      // A null processing date makes format throw, and catching it leaves the field empty.
      try {
        csvWriterAll.append(simpleDateFormat.format(a.getFechaProcesamiento()));
      } catch (Exception e) {
      }
      csvWriterAll.append(",");
      // Writer.append writes null user values as the text "null".
      csvWriterAll.append(a.getUsuarioScan());
      csvWriterAll.append(",");
      csvWriterAll.append(a.getUsuarioLote());
      csvWriterAll.append(",");
      csvWriterAll.append(String.valueOf(a.getDid()));
      csvWriterAll.append("\n");
    }
    csvWriterAll.flush();
    csvWriterAll.close();
  }
}
