/*
 * Builds reports about documents stored under the TRJ_MAESTRO folder tree of an Oracle content
 * database, compares them with capture and recognition databases, and sorts scanned files into
 * folders. The methods share no fields; they communicate only through the files they write and
 * read. callCaptureReport writes the batch list that statusCaptureVersusContent reads. duplicate
 * writes the TRJ_MAESTRO.CSV listing that statusCaptureVersusContent and reviewProccesed read, so
 * it must run before them. Each database method opens its own connection with a URL from a system
 * property, or a built-in default when the property is unset.
 */
package com.pelretra.repro.services;

import com.pelretra.wfr.pojo.TrjMaestro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no state between calls, so the methods can be called in any order as long as their input
 * files already exist.
 */
public class RepeatFilesTrjMaestro {
	
	/**
	 * Writes one CSV row per distinct reference with its batch number; rows come out in HashMap
	 * order, not query order.
	 */
	public void reportContent() throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		System.out.println("Starting Trj Maestro Report...");
		Integer counterAll = 0;
		Integer counterDup = 0;		
		Integer counterLote = 0;
		Integer counterLoteDup = 0;
		HashMap<String, String> batches = new HashMap<String, String>(); 
		Connection con=DriverManager.getConnection(
				System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//10.55.193.189:1512/BACMDB"),"system","<password>");
		Statement stmt=con.createStatement();
			String filterDate="";
		// CONNECT BY walks from the folder named TRJ_MAESTRO down through every descendant folder,
		// so documents in nested subfolders are included; filterDate is appended after the last
		// condition, so a non-empty value must begin with its own " and ...".
		ResultSet rs=stmt.executeQuery(" select   docmeta.XTXTREFERENCIA TxtReferencia,\n"
		            + "       docmeta.XTXTNUMLOTE TxtNumLote\n"
		            + " FROM PRD_OCS.DOCMETA \n"
		            + " INNER JOIN PRD_OCS.REVISIONS USING (DID)\n"
		            + " INNER JOIN PRD_OCS.folderfiles USING (ddocname)\n"
		            + " WHERE folderfiles.fparentguid IN (SELECT FFOLDERGUID FROM PRD_OCS.folderfolders START WITH FFOLDERNAME = 'TRJ_MAESTRO' CONNECT BY PRIOR FFOLDERGUID = FPARENTGUID)\n"
		            + " and xidcprofile not in ('TRJ_ESTADOSCUENTA') " + filterDate);
		int i=0;

		while(rs.next()) {
			// A repeated reference overwrites the earlier entry, so if R1 comes back in batch L1
			// and then in L2, only "R1,L2" is written.
			batches.put(rs.getString("TxtReferencia"), rs.getString("TxtNumLote"));
			counterAll++;
			i++;
			if (i%1000==0) System.out.println("TrjMaestro - Dup : Proceso de informacion -"+i);
		}
		rs.close();
        con.close();
        // Generador del CSV del reporte
        FileWriter csvWriterAll = new FileWriter("C:/files/archivos/REPORTE_TRJ_MAESTRO.CSV");
        csvWriterAll.append("Referencia");
        csvWriterAll.append(",");
        csvWriterAll.append("Lote");
        csvWriterAll.append("\n");
        
        for (Map.Entry<String, String> entry : batches.entrySet()) {
        	   String key = entry.getKey();
        	   String val = entry.getValue();
        	   // Fields are written unquoted, so a comma inside a value would shift the columns
        	   // for any reader that splits on commas.
        	   csvWriterAll.append(key);
        	   csvWriterAll.append(",");
        	   csvWriterAll.append(val);   	   
               csvWriterAll.append("\n");
        }
        csvWriterAll.flush();
        csvWriterAll.close();
       
	}
	
	/**
	 * Loads every document row into memory, groups distinct batch numbers by reference, then
	 * writes a report of references seen in more than one batch and a full per-document listing,
	 * and prints the counts.
	 */
	public void duplicate() throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		System.out.println("Starting Trj Maestro Repeat...");
		Integer counterAll = 0;
		Integer counterDup = 0;		
		Integer counterLote = 0;
		Integer counterLoteDup = 0;
		Connection con=DriverManager.getConnection(
				System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//10.55.193.189:1512/BACMDB"),"system","<password>");
		Statement stmt=con.createStatement();
			String filterDate="";
		ResultSet rs=stmt.executeQuery(" SELECT docmeta.xNumCliente NumCliente,\n"
				+ "       docmeta.XTXTREFERENCIA TxtReferencia,\n"
				+ "       docmeta.xTxtCodProducto TxtCodProducto,\n"
				+ "       TO_CHAR(CAST(docmeta.xFecActualizacio AS DATE), 'DD/MM/YYYY') FecActualizacio,\n"
				+ "       docmeta.xTxtCodDocumento TxtCodDocumento,\n"
				+ "       TO_CHAR(CAST(docmeta.XTXTFECHAPROCESAMIENTO AS DATE), 'DD/MM/YYYY') TxtFechaProcesamiento,\n"
				+ "       TO_CHAR(CAST(docmeta.XTXTFECHAPROCESAMIENTO AS DATE), 'HH12:MI:SS AM') TxtHoraProcesamiento,\n"
				+ "       TO_CHAR(CAST(docmeta.xTxtFechaScan AS DATE), 'DD/MM/YYYY') TxtFechaScan,\n"
				+ "       TO_CHAR(CAST(docmeta.XTXTFECHASCAN AS DATE), 'HH12:MI:SS AM') TxtHoraScan,\n"
				+ "       docmeta.XTXTUSUARIOSCAN TxtUsuarioScan,\n"
				+ "       docmeta.XTXTNUMLOTE TxtNumLote,\n"
				+ "       docmeta.XTXTUSUARIOINDICE TxtUsuarioIndice,\n"
				+ "       ffilename TxtFileName, docmeta.did  \n"
				+ " FROM PRD_OCS.DOCMETA \n"
				+ " INNER JOIN PRD_OCS.REVISIONS revisions on revisions.DID=docmeta.did \n"
				+ " INNER JOIN PRD_OCS.folderfiles folderfiles  on  revisions.ddocname = folderfiles.ddocname \n"
				+ " WHERE folderfiles.fparentguid IN (SELECT FFOLDERGUID FROM PRD_OCS.folderfolders START WITH FFOLDERNAME = 'TRJ_MAESTRO' CONNECT BY PRIOR FFOLDERGUID = FPARENTGUID)\n"
				+ " and xidcprofile not in ('TRJ_ESTADOSCUENTA') "+ filterDate);
		int i=0;

		List<TrjMaestro> activos = new ArrayList<TrjMaestro>();
		while(rs.next()) {
			String referencia = rs.getString("TxtReferencia");
			String cliente = rs.getString("NumCliente");
			String lote = rs.getString("TxtNumLote");
			String fileName = rs.getString("TxtFileName");
			// Under JDBC, getInt returns 0 for a SQL NULL, so a missing did is written as 0.
			Integer did = rs.getInt("did");
			
			TrjMaestro activo = new TrjMaestro();
			activo.setReferencia(referencia);
			activo.setCliente(cliente);
			activo.setLote(lote);
			activo.setDid(did);
			activo.setFilename(fileName);
			activos.add(activo);
			
			counterAll++;
			i++;
			if (i%1000==0) System.out.println("TrjMaestro - Dup : Proceso de informacion -"+i);
		}
		rs.close();
        con.close();
        // Maps each reference to the set of distinct batch numbers it appears in.
        HashMap<String,Set<String>> referencias = new HashMap<String,Set<String>>(); 
        String pattern = "yyyyMMdd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        //chequeo duplicados
        i=0;
        for (TrjMaestro item:activos) {
        	if(referencias.containsKey(item.getReferencia())){
        		Set<String> data = referencias.get(item.getReferencia());        		
        		data.add(item.getLote());
        		referencias.put(item.getReferencia(), data);
        		// Counts every row after the first for a reference, even when the batch repeats:
        		// R1 in L1, L1, L2 gives counterDup 2 and the set {L1, L2}.
        		counterDup++;
        	} else {
        		Set<String> data = new HashSet<String>();
        		data.add(item.getLote());
        		referencias.put(item.getReferencia(), data);
        	}
        }
        FileWriter csvWriter = new FileWriter("C:/files/archivos/TRJ_MAESTRO_DUPLICATE.CSV");
        csvWriter.append("key");
        csvWriter.append(",");
        csvWriter.append("Lote");
        csvWriter.append(",");        
        csvWriter.append("Fecha Scan");
        csvWriter.append("\n");
        for (String key: referencias.keySet()) {
        	// Only references with at least two distinct batches are reported; R1 seen twice, both
        	// in L1, is left out.
        	if(referencias.get(key).size()>1) {
        		csvWriter.append(key);
        		csvWriter.append(",");
        		csvWriter.append("");
        		for (String loteString: referencias.get(key)) {
        			// Each batch is followed by a pipe, so {L1, L2} becomes "L1|L2|" in the second
        			// column, in set order.
        			csvWriter.append(loteString);
            		csvWriter.append("|");
        		}
        		csvWriter.append("\n");
        		counterLoteDup++;
        	}
        	// counterLote ends as the number of distinct references, and counterLoteDup as the
        	// number of those written to the duplicate report.
        	counterLote++;
        }
        csvWriter.flush();
        csvWriter.close();
        // One row per fetched document, in query order; statusCaptureVersusContent reads column 2
        // and reviewProccesed reads columns 1, 2 and 4 of this file.
        FileWriter csvWriterAll = new FileWriter("C:/files/archivos/TRJ_MAESTRO.CSV");
        csvWriterAll.append("Referencia");
        csvWriterAll.append(",");
        csvWriterAll.append("Lote");
        csvWriterAll.append(",");        
        csvWriterAll.append("DID");
        csvWriterAll.append(",");
        csvWriterAll.append("FileName");
        csvWriterAll.append("\n");
        for (TrjMaestro item:activos){        	
        	// Writer.append writes the text "null" for a null value, so a document with no
        	// reference appears as "null" here.
        	csvWriterAll.append(item.getReferencia());
        	csvWriterAll.append(",");
        	csvWriterAll.append(item.getLote());
        	csvWriterAll.append(",");        	
        	csvWriterAll.append(String.valueOf(item.getDid()));
        	csvWriterAll.append(",");
        	csvWriterAll.append(item.getFilename());           
            csvWriterAll.append("\n");
        }
        csvWriterAll.flush();
        csvWriterAll.close();
        System.out.println("--------------------------------------");
        System.out.println("Total de registros: "+counterAll);
        System.out.println("Total de duplicados: "+counterDup);
        System.out.println("Total de lotes: "+counterLote);
        System.out.println("Total de lotes duplicados: "+counterLoteDup);
        System.out.println("--------------------------------------");
	}

	/**
	 * Moves each regular file in the folder into a subfolder named after the first "TDC-" plus
	 * digits found in its file name, for example "A_TDC-123_x.pdf" into "TDC-123"; if the folder
	 * does not exist, listFiles returns null and the length call throws.
	 */
	public void extractReferencesToFileSystem(String archivo) throws Exception {
		System.out.println("Start Moving file TRJ_MAESTRO.");
		File directory = new File("C:/REPROCESO/TRJ_MAESTRO");
		String regex = "TDC-\\d+";
		
		String line = null;		
		File[] files = directory.listFiles();
		System.out.println("Total files: " + files.length);
	      for (File file : files) {
	    	  if(file.isFile()) {
	    		  Pattern pattern = Pattern.compile(regex);
	      	  	  Matcher matcher = pattern.matcher(file.getName());
	      	  	  // find accepts a match anywhere in the name and group returns the first one, so
	      	  	  // "TDC-12_TDC-34.pdf" goes to "TDC-12".
	      	  	  if(matcher.find()) {
	      	  		String value = matcher.group();
	      	  		System.out.println("Extracted value: " + value);
	      	  		File directoryTDC = new File("C:/REPROCESO/TRJ_MAESTRO/" + value);
	      	  		if (!directoryTDC.exists()) {
	      	  			// mkdirs also creates any missing parent folders.
	      	  			directoryTDC.mkdirs();
	      	  		}
	      	  	  	File destinationFile = new File(directoryTDC, file.getName());
	      	  	  	// renameTo reports failure by returning false rather than throwing; the file
	      	  	  	// then stays where it was and the loop continues.
	      	  	  	if (file.renameTo(destinationFile)) {
	      	  	  		System.out.println("File moved successfully!");
	      	  	  	} else {
	      	  	  		System.out.println("Failed to move file!");
	      	  	  	}
	      	  	  		
	      	  	  }else {
	      	  		  System.out.println("No match found.");
	      	  	  }
	    	  }
	      }
	}
	
	/**
	 * Reads the capture batch list and the batch column of TRJ_MAESTRO.CSV, counts how many
	 * distinct content batches appear in the capture list, and prints the totals and the
	 * percentage found.
	 */
	public void statusCaptureVersusContent() throws Exception {
		System.out.println("Creating report...");
		Integer countFinding = 0;
		HashMap<String, Integer> captureBatches = new HashMap<String, Integer>();
		BufferedReader bufferedReader;
		FileReader reader;
		File file = new File("C:/files/archivos/CAPTURE_TRJ_MAESTRO.txt");
		reader = new FileReader(file);
		bufferedReader = new BufferedReader(reader);
		String line = null;		
		
		while ((line = bufferedReader.readLine()) != null) {
			// Trimming removes surrounding whitespace, including a stray carriage return, that
			// would otherwise stop a match; duplicate lines collapse into one key.
			captureBatches.put(line.trim(), 0);
		}
		reader.close();
		Set<String> contentBatches= new HashSet<String>();
		File fileContent = new File("C:/files/archivos/TRJ_MAESTRO.CSV");
		FileReader readerContent = new FileReader(fileContent);
		BufferedReader bufferedReaderContent = new BufferedReader(readerContent);
		// Discards the header row written by duplicate.
		bufferedReaderContent.readLine();
		while ((line = bufferedReaderContent.readLine()) != null) {
			String[] split = line.split(",");
			// A line with no comma has no second field and throws ArrayIndexOutOfBoundsException.
			contentBatches.add(split[1]);
		}
		readerContent.close();
		System.out.println("Read all files... comparing");
		// contentBatches is a set, so each batch is counted at most once however many documents
		// share it.
		for (String contentBatch:contentBatches) {
			if(captureBatches.containsKey(contentBatch)) {
				captureBatches.put(contentBatch, captureBatches.get(contentBatch));
				countFinding++;
			}
		}
		
		System.out.println("Finish comparing... creating report : " + captureBatches.size() + " / " + countFinding);
		 System.out.println("--------------------------------------");
	        System.out.println("Total de registros: "+ captureBatches.size());
	        System.out.println("Total de encontrados: "+countFinding);
	        System.out.println("Total de lotes en content: "+contentBatches.size());
	        // Integer division truncates: 7 found out of 9 gives 700/9 = 77; an empty capture list
	        // prints 0 and never divides.
	        System.out.println("Porcentaje : "+(captureBatches.isEmpty() ? 0 : countFinding*100/captureBatches.size()));
	        System.out.println("--------------------------------------");
	}
	
	/**
	 * Writes the distinct released batch names starting with "TDC-" from the capture audit table,
	 * one per line, to the file statusCaptureVersusContent reads.
	 */
	public void callCaptureReport() throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		System.out.println("Starting Trj Maestro Repeat...");
		Integer counterAll = 0;
		Integer counterDup = 0;		
		Integer counterLote = 0;
		Integer counterLoteDup = 0;
		Connection con=DriverManager.getConnection(
				System.getProperty("bacpdb.url", "jdbc:oracle:thin:@//10.55.193.189:1512/BACPDB"),"system","<password>");
		Statement stmt=con.createStatement();
			String filterDate="";
		ResultSet rs=stmt.executeQuery(" select distinct ecbatch from WCC_CAPTURE.ecaudit\n"
				+ " where ecworkspace=22 and ecactiondesc='Batch released' and ecbatch like 'TDC-%'" + filterDate);
		int i=0;
		
		FileWriter fileWrite = new FileWriter("C:/files/archivos/CAPTURE_TRJ_MAESTRO.txt");
		
		while(rs.next()) {
			// A null batch value would be written as the text "null".
			fileWrite.append(rs.getString(1));
			fileWrite.append("\n");
		}
		rs.close();
		stmt.close();
        con.close();
        fileWrite.flush();
        fileWrite.close();
	}
	
	/**
	 * Prints the number of recognition batches in each state for one creation project, as "count
	 * state" lines.
	 */
	public void statusRecognition() throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		System.out.println("Starting Trj Maestro Repeat...");
		Integer counterAll = 0;
		Integer counterDup = 0;		
		Integer counterLote = 0;
		Integer counterLoteDup = 0;
		Connection con=DriverManager.getConnection(
				System.getProperty("bacrecdb.url", "jdbc:oracle:thin:@//10.55.193.189:1512/bacrecdb"),"system","<password>");
		Statement stmt=con.createStatement();
			String filterDate="";
		ResultSet rs=stmt.executeQuery("select count(1),b.state from recognition.batch b \n"
				+ " where b.creationprojectid=9\n" + " group by b.state" + filterDate);
		
		System.out.println("----------------RECOGNITION ------------");
		while(rs.next()) {
			System.out.println(rs.getString(1) + " " + rs.getString(2));
		}
		System.out.println("--------------------------------------");
		rs.close();
		stmt.close();
        con.close();
	}
	
	/**
	 * Checks each document in TRJ_MAESTRO.CSV whose file name contains "_TDC-" against a sales
	 * table. References with no match are sorted by length into a "null" group (12 characters or
	 * fewer) or a "not found" group, and batches, references and file names for each group are
	 * written to six text files.
	 */
	public void reviewProccesed() throws Exception {
		File fileContent = new File("C:/files/archivos/TRJ_MAESTRO.CSV");
		FileReader readerContent = new FileReader(fileContent);
		BufferedReader bufferedReaderContent = new BufferedReader(readerContent);
		String line="";
		Set<String> batchesNulls= new HashSet<String>();
		Set<String> referencesNulls= new HashSet<String>();
		Set<String> batches= new HashSet<String>();
		Set<String> references= new HashSet<String>();
		Set<String> filenamesNulls= new HashSet<String>();
		Set<String> filenamesReferencia= new HashSet<String>();
		Class.forName("oracle.jdbc.driver.OracleDriver");
		Connection con=DriverManager.getConnection(
				System.getProperty("basig.url", "jdbc:oracle:thin:@//203.0.113.10:1524/BASIG"),"<username>","<password>");
		while((line = bufferedReaderContent.readLine())!= null) {
			// split drops trailing empty strings, so a row such as "R1,L1,5," has only three
			// fields and split[3] throws.
			String[] split = line.split(",");
			String referencia = split[0];
			String lote = split[1];	
			String filename=split[3];
			// The header row is not skipped beforehand; it drops out here because "FileName" does
			// not contain "_TDC-".
			if (lote==null || !filename.contains("_TDC-")|| referencia==null) continue;
			
			// One statement per row, with the reference bound as a parameter rather than
			// concatenated into the SQL.
			PreparedStatement stmt=con.prepareStatement("SELECT REFERENCIA FROM BAODITRG.FCT_VENTAS_SOLICITUDES WHERE  REFERENCIA = ? and codproducto = 'TDC' ");
			stmt.setString(1, referencia);
			ResultSet rs=stmt.executeQuery();
			if (!rs.next()) {
				// The text "null" that duplicate writes for a missing reference has length 4, so
				// it lands in the null group; a 13-character reference with no match goes to the
				// not-found group.
				if (referencia==null || referencia.length()<=12) {
					System.out.println("Lote con null en referencia : " + line);
					batchesNulls.add(lote);
					referencesNulls.add(referencia);
					filenamesNulls.add(filename);
				} else {
					System.out.println("Lote sin referencia valida : " + line);
					batches.add(lote);
					references.add(referencia);
					filenamesReferencia.add(filename);
				}
			}			
			// Closing each row's result set and statement keeps open cursors from piling up over a
			// long file.
			rs.close();
			stmt.close();
		}
		readerContent.close();
		con.close();
		// Each set is written one value per line in unspecified order, and each run overwrites the
		// file.
		FileWriter fileWrite = new FileWriter("C:/files/archivos/REPROCESS_BATCH_NULL_TRJ_MAESTRO.txt");
		for (String batch:batchesNulls) {
			fileWrite.append(batch);
			fileWrite.append("\n");
		}
		fileWrite.flush();
        fileWrite.close();
        
        fileWrite = new FileWriter("C:/files/archivos/REPROCESS_REFERENCE_NULL_TRJ_MAESTRO.txt");
		for (String reference:referencesNulls) {
			fileWrite.append(reference);
			fileWrite.append("\n");
		}
		fileWrite.flush();
        fileWrite.close();
        
        fileWrite = new FileWriter("C:/files/archivos/REPROCESS_BATCH_NOTFOUND_TRJ_MAESTRO.txt");
		for (String batch:batches) {
			fileWrite.append(batch);
			fileWrite.append("\n");
		}
		fileWrite.flush();
        fileWrite.close();
        
        fileWrite = new FileWriter("C:/files/archivos/REPROCESS_REFERENCE_NOTFOUND_TRJ_MAESTRO.txt");
		for (String reference:references) {
			fileWrite.append(reference);
			fileWrite.append("\n");
		}
		fileWrite.flush();
        fileWrite.close();
        
        fileWrite = new FileWriter("C:/files/archivos/REPROCESS_FILENAME_NULL_TRJ_MAESTRO.txt");
		for (String filename:filenamesNulls) {
			fileWrite.append(filename);
			fileWrite.append("\n");
		}
		fileWrite.flush();
        fileWrite.close();
        
        fileWrite = new FileWriter("C:/files/archivos/REPROCESS_FILENAME_NOTFOUND_TRJ_MAESTRO.txt");
		for (String filename:filenamesReferencia) {
			fileWrite.append(filename);
			fileWrite.append("\n");
		}
		fileWrite.flush();
        fileWrite.close();
	}
}
