/*
 * Batch helper routines that either dedupe and filter comma-separated files under a fixed local
 * folder into text outputs, or pull binary file content out of Oracle databases over JDBC and
 * write each blob to local disk. The file-based methods load a whole input into a HashSet or
 * HashMap keyed by one column before writing, so output order follows hash iteration, not input
 * order. distinctReference and removeReference both check the first column of a chosen file
 * against the lines of COSECHA.txt. Each database method opens its own connection, whose URL can
 * be replaced through a system property, and the class has no fields, so calls share no state.
 */
package com.pelretra.wfr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RetrainUtils {

	/**
	 * Keeps CONTENT.csv lines whose fourth column contains "TDC-" and whose first column is
	 * shorter than 16 characters, writing each distinct "reference,lote" pair once; for example
	 * "ABC123,x,y,TDC-7" yields "ABC123,TDC-7".
	 */
	public void extractFailedBatches () throws Exception {
		
		System.out.println("Failed batches...");
		
		FileReader fileReader = new FileReader("C:/files/archivos/CONTENT.csv");
	    BufferedReader bufferedReader = new BufferedReader(fileReader);
	    // A set is used so that a pair repeated across many lines is written only once; the file
	    // order is whatever the set yields.
	    Set<String> references = new HashSet<String>();
	    String line = "";
	    String reference = "";
	    String lote = "";
	    while ((line = bufferedReader.readLine()) != null) {
	    	// Every line needs at least four comma-separated fields, because String.split drops
	    	// trailing empty fields: "a,b,c," gives three elements, so index 3 throws and the
	    	// method stops before writing anything.
	    	reference = line.split(",")[0];
	    	lote = line.split(",")[3];
	    	
	    	 if (lote != null && lote.contains("TDC-")) {
	    		 if(reference == null) {
	    			 references.add("," + lote);
	    		 }else {
	    			 // References of 16 or more characters are dropped here, the opposite of
	    			 // distinctContent, which keeps only references of exactly 16.
	    			 if(reference.length() < 16) {
	 	    			references.add(reference + "," + lote);	
	 	    		 } 
	    		 }
	    	 }
	    	 
	    }
	    System.out.println("Data: " + references.size());
	    bufferedReader.close();
	    fileReader.close();
	    FileWriter fileWriter = null;
	    // FileWriter truncates any existing output, so each run replaces the previous result.
	    fileWriter = new FileWriter("C:/files/archivos/FAILED_CONTENT.txt");
	    for (String r : references) {	 
	    	fileWriter.write(r);
	    	fileWriter.write("\n");	  
	    }
	    fileWriter.close();
	}
	
	/**
	 * Keys each CONTENT.csv line on its second column and keeps the first qualifying line per key,
	 * writing to a file whose name carries the filter when one is given.
	 */
	public void distinctContent (String filter) throws Exception {
		FileReader fileReader = new FileReader("C:/files/archivos/CONTENT.csv");
	    BufferedReader bufferedReader = new BufferedReader(fileReader);
	    HashMap<String,String> references = new HashMap<String,String>();
	    String line = "";
	    String reference = "";
	    while ((line = bufferedReader.readLine()) != null) {
	    	// Lines need at least two comma-separated fields or the index 1 access throws.
	    	reference = line.split(",")[1];
	    	
	    	 // A key is only reserved once a line is stored, so a line that fails the checks does
	    	 // not block a later line with the same reference from being kept.
	    	 if(!references.containsKey(reference)) {
	    		 if(filter == null) {
	    			 // Without a filter, keep only known document codes with 16-character references
	    			 if((line.contains("CCL01") || line.contains("CCL09") || line.contains("SOL01") || line.contains("DGI18") || line.contains("DOL01") 
		    				|| line.contains("DOL14") || line.contains("DOL35") || line.contains("DOL34") || line.contains("DOL11") || line.contains("DOL08") || 
		    						line.contains("DOL09") || line.contains("DOL10") || line.contains("DDA11") || line.contains("DDA13") || line.contains("DDA12")) && 
		    					reference.length() == 16) {
			    			references.put(reference,line);
			    	}	 
	    		 }else {
	    			 // The filter is a plain substring test against the whole line, so it can
	    			 // match in any column.
	    			 if(line.contains(filter)) {
	    				 references.put(reference,line);
	    			 }
	    		 }			 
		    		
	    	 }	    	 
	    }
	    bufferedReader.close();
	    System.out.println(references.size());
	    FileWriter fileWriter = null;
	    if(filter == null) {
	    	fileWriter = new FileWriter("C:/files/archivos/DISTINCT_CONTENT.txt");
	    }else {
	    	// The filter text becomes part of the output path, so it must be usable inside a file
	    	// name.
	    	fileWriter = new FileWriter("C:/files/archivos/DISTINCT_CONTENT_" + filter + ".txt");
	    }
	    
	    // Only the stored lines are written; the keys serve solely to drop duplicates.
	    for (Map.Entry<String, String> r : references.entrySet()) {	 
	    	  String key = r.getKey();
	    	  String value = r.getValue();
	    	  fileWriter.write(value);
	    	  fileWriter.write("\n");
	    }
	    fileWriter.close();
	}
	
	
	/**
	 * Uses the whole line as the key, so this removes exact duplicate lines of CAPTURE.csv and
	 * optionally keeps only those containing the filter. Unlike distinctContent, the output name
	 * never includes the filter, so filtered and unfiltered runs overwrite the same file.
	 */
	public void distinctCapture (String filter) throws Exception {
		FileReader fileReader = new FileReader("C:/files/archivos/CAPTURE.csv");
	    BufferedReader bufferedReader = new BufferedReader(fileReader);
	    HashMap<String,String> references = new HashMap<String,String>();
	    String line = "";
	    String reference = "";
	    while ((line = bufferedReader.readLine()) != null) {
	    	reference = line;
	    	
	    	 if(!references.containsKey(reference)) {
	    		 if(filter == null) {
	    			 references.put(reference,line);
	    		 }else {
	    			 if(line.contains(filter)) {
	    				 references.put(reference,line);
	    			 }
	    		 }			 
		    		
	    	 }	    	 
	    }
	    bufferedReader.close();
	    System.out.println(references.size());
	    FileWriter fileWriter = null;
	    fileWriter = new FileWriter("C:/files/archivos/DISTINCT_CAPTURE.txt");
	    
	    for (Map.Entry<String, String> r : references.entrySet()) {	 
	    	  String key = r.getKey();
	    	  String value = r.getValue();
	    	  fileWriter.write(value);
	    	  fileWriter.write("\n");
	    }
	    fileWriter.close();
	}
	
	/**
	 * Maps the first column of the given file to the first line seen for it, then walks
	 * COSECHA.txt in order and writes either the matching key or the marker NO ENCONTRADO. The
	 * output therefore has exactly one line per COSECHA line and can be lined up with it row by
	 * row.
	 */
	public void distinctReference (String file) throws Exception {
		FileReader fileReader = new FileReader("C:/files/archivos/" + file);
	    BufferedReader bufferedReader = new BufferedReader(fileReader);
	    HashMap<String,String> references = new HashMap<String,String>();
	    String line = "";
	    String reference = "";
	    while ((line = bufferedReader.readLine()) != null) {
	    	reference = line.split(",")[0];
	    	
	    	 if(!references.containsKey(reference)) {
	    		 references.put(reference,line);		 
		    		
	    	 }	    	 
	    }
	    bufferedReader.close();
	    System.out.println(references.size());
	    
	    FileReader fileReaderCosecha = new FileReader("C:/files/archivos/COSECHA.txt");
	    BufferedReader bufferedReaderCosecha = new BufferedReader(fileReaderCosecha);
	    List<String> referencesCosecha = new ArrayList<String>();
	    line = "";
	    reference = "";
	    // Each COSECHA line is taken whole; a trailing space or extra column makes it differ from
	    // every key and count as not found.
	    while ((line = bufferedReaderCosecha.readLine()) != null) {
	    	referencesCosecha.add(line);
	    }
	    System.out.println(referencesCosecha.size());
	    bufferedReaderCosecha.close();
	    fileReaderCosecha.close();
	    
	    FileWriter fileWriter = null;
	    fileWriter = new FileWriter("C:/files/archivos/DISTINCT_CONTENT_VS_COSECHA.txt");
	    int i = 0;
	    for (String cosecha : referencesCosecha) {
	    	Boolean encontrado = false;
	    	// Every entry is scanned for each COSECHA line, so cost grows with the product of both
	    	// sizes; keys are unique, so at most one entry can match and the break ends the scan.
	    	for (Map.Entry<String, String> r : references.entrySet()) {	 
		    	  String key = r.getKey();
		    	  String value = r.getValue();
		    	  if(cosecha.equals(key)) {
		    		  encontrado = true;
		    		  fileWriter.write(key);
		    		  fileWriter.write("\n");
		    		  // i is the zero-based position in COSECHA.txt, printed with both collection
		    		  // sizes to show progress.
		    		  System.out.println(i  + "/" + references.size() +"/" + referencesCosecha.size() + " " + value);
		    		  break;
		    	  }
		    }
	    	if(!encontrado) {
	    		fileWriter.write("NO ENCONTRADO");
	    		System.out.println(i  + "/" + references.size() +"/" + referencesCosecha.size() + " " + "NO ENCONTRADO");
	    		fileWriter.write("\n");
	    	}
	    	i++;
	    }
	    
	    fileWriter.close();
	}
	
	/**
	 * Writes the COSECHA.txt lines whose exact text is not a first-column value of the given file;
	 * repeated COSECHA lines are each written again. For example, with a file holding "R1,..." and
	 * COSECHA lines R1 and R2, only R2 is written.
	 */
	public void removeReference (String file) throws Exception {
		FileReader fileReader = new FileReader("C:/files/archivos/" + file);
	    BufferedReader bufferedReader = new BufferedReader(fileReader);
	    HashMap<String,String> references = new HashMap<String,String>();
	    String line = "";
	    String reference = "";
	    while ((line = bufferedReader.readLine()) != null) {
	    	reference = line.split(",")[0];
	    	
	    	 if(!references.containsKey(reference)) {
	    		 references.put(reference,line);		 
		    		
	    	 }	    	 
	    }
	    bufferedReader.close();
	    System.out.println(references.size());
	    
	    FileReader fileReaderCosecha = new FileReader("C:/files/archivos/COSECHA.txt");
	    BufferedReader bufferedReaderCosecha = new BufferedReader(fileReaderCosecha);
	    List<String> referencesCosecha = new ArrayList<String>();
	    line = "";
	    reference = "";
	    while ((line = bufferedReaderCosecha.readLine()) != null) {
	    	referencesCosecha.add(line);
	    }
	    System.out.println(referencesCosecha.size());
	    bufferedReaderCosecha.close();
	    fileReaderCosecha.close();
	    
	    FileWriter fileWriter = null;
	    fileWriter = new FileWriter("C:/files/archivos/REMOVE_CONTENT_VS_COSECHA.txt");
	    int i = 0;
	    for (String r : referencesCosecha) {
	    	if(!references.containsKey(r)) {
	    		fileWriter.write(r);
	    		fileWriter.write("\n");
	    	}

	    }
	    
	    fileWriter.close();
	}
	
	
	/**
	 * Fetches documents in state 250 of the given project from the RECOGNITION schema and writes
	 * up to size of them under C:/files, named after the document with ".wdc" replaced by ".tif".
	 * The project id is placed into the SQL text; a null Integer turns into the text null, and the
	 * comparison = null matches no rows.
	 */
	public void extractFailedClassification (int size,Integer structure) throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");  
		Connection con=DriverManager.getConnection(System.getProperty("bacrecdb.url", "jdbc:oracle:thin:@//10.55.193.189:1512/BACRECDB"),"system","<password>");  
		Statement stmt=con.createStatement();  
		ResultSet rs=stmt.executeQuery("select replace(d.name,'.wdc','.tif') as name,f.value from RECOGNITION.document d " + 
				" inner join RECOGNITION.batchfolder bf on bf.id = d.batchfolderid " + 
				" inner join RECOGNITION.batch b on b.id = bf.batchid " + 
				" inner join RECOGNITION.documentfile df on df.documentid = d.id" + 
				" inner join RECOGNITION.file_ f on f.id = df.fileid" + 
				" where b.creationprojectid = " + structure + " and d.state in (250)  ");
		
		// rs.next() runs before the count test, so once the limit is hit one extra row is fetched
		// but not written; with size 3, rows one to three are saved and the fourth is read and
		// skipped.
		for(int i = 0;rs.next() && i < size; i++) {
			 String name = rs.getString(1);
			 System.out.println("Archivo : " + name);
			 // FileOutputStream does not create folders, so C:/files must exist; rows with the
			 // same name overwrite each other and the last wins.
			 File image = new File("C:/files/" + name);
			 FileOutputStream fos = new FileOutputStream(image);
			 // Writing the whole buffer after each read is correct only because its length is one,
			 // so any positive return means exactly one new byte; read returns -1 at end of
			 // stream, which ends the loop.
			 byte [] buffer = new byte[1];
			 InputStream is = rs.getBinaryStream(2);
	         while (is.read(buffer) > 0) {
	             fos.write(buffer);
	         }
	         fos.close();
	         is.close();
		}
		
		rs.close();
		stmt.close();
		con.close();
	}
	
	/**
	 * For each line of the given file, looks up the primaryFile rendition whose folder file name
	 * equals that line and saves it in C:/REPROCESO as "R-" plus the name. Several matching rows
	 * all write to the same path, leaving the last one.
	 */
	public void extractImagesByFilename (String filename) throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");  
		Connection con=DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//10.55.193.189:1512/BACMDB"),"system","<password>");
		
		String folder = "C:/REPROCESO/";

				
		File fileContent = new File("C:/files/archivos/" + filename);
		FileReader readerContent= new FileReader(fileContent);
		BufferedReader bufferedReaderContent = new BufferedReader(readerContent);
		
		String file = "";
		while ((file = bufferedReaderContent.readLine()) != null) {
			// The statement is prepared and closed once per input line; binding the name as a
			// parameter keeps it out of the SQL text.
			PreparedStatement stmt=con.prepareStatement("select bfiledata from PRD_OCS.filestorage\n" + 
					" where drenditionid='primaryFile' and did in(select did from PRD_OCS.folderfiles\n" + 
					" inner join PRD_OCS.REVISIONS using (ddocname)\n" + 
					" where ffilename=?)");  
			stmt.setString(1, file);
			System.out.println("Descargando imagen : " + file);
			ResultSet rs=stmt.executeQuery();
			 while(rs.next()) {
				 File image = new File(folder + "R-" + file);
				 FileOutputStream fos = new FileOutputStream(image);
				 byte [] buffer = new byte[1];
				 InputStream is = rs.getBinaryStream(1);
		         while (is.read(buffer) > 0) {
		             fos.write(buffer);
		         }
		         fos.close();
		         is.close();
			}
			rs.close();
			stmt.close();
		}
		
		con.close();
		bufferedReaderContent.close();
		
	}
	
	/**
	 * Same flow as extractImagesByFilename, but each input line is matched against the reference
	 * metadata, restricted to document code DOL11, and saved as the reference plus ".tif".
	 */
	public void extractByReference (String filename) throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");  
		Connection con=DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//10.55.193.189:1512/BACMDB"),"system","<password>");
		
		String folder = "C:/REPROCESO/";

				
		File fileContent = new File("C:/files/archivos/" + filename);
		FileReader readerContent= new FileReader(fileContent);
		BufferedReader bufferedReaderContent = new BufferedReader(readerContent);
		
		String reference = "";
		while ((reference = bufferedReaderContent.readLine()) != null) {
			PreparedStatement stmt=con.prepareStatement("select bfiledata from PRD_OCS.filestorage\n" + 
					" where drenditionid='primaryFile' and did in (\n" + 
					" select did FROM PRD_OCS.DOCMETA where docmeta.XTXTREFERENCIA = ? " + 
					" and docmeta.xTxtCodDocumento  = 'DOL11')");  
			stmt.setString(1, reference);
			System.out.println("Descargando imagen : " + reference);
			ResultSet rs=stmt.executeQuery();
			 while(rs.next()) {
				 // Several documents with one reference share this path, so only the last row's
				 // content remains.
				 File image = new File(folder + reference + ".tif");
				 FileOutputStream fos = new FileOutputStream(image);
				 byte [] buffer = new byte[1];
				 InputStream is = rs.getBinaryStream(1);
		         while (is.read(buffer) > 0) {
		             fos.write(buffer);
		         }
		         fos.close();
		         is.close();
			}
			rs.close();
			stmt.close();
		}
		
		con.close();
		bufferedReaderContent.close();
		
	}
	
	
	/**
	 * Selects documents anywhere in the folder tree under the folder named by structure, since
	 * CONNECT BY walks from that folder down through its descendants, filtered by document code
	 * and batch-number prefix. Files are named by document id plus ".tif" and written under
	 * C:/files.
	 */
	public void extractExampleProcessedImages (int size,String structure,String codStucture,String codDoc) throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");  
		Connection con=DriverManager.getConnection(System.getProperty("bacmdb.url", "jdbc:oracle:thin:@//10.55.193.189:1512/BACMDB"),"system","<password>");  
		PreparedStatement stmt=con.prepareStatement("select did||'.tif',bfiledata from PRD_OCS.filestorage\n" +
				"where did in(\n" +
				"SELECT \n" +
				"       docmeta.did\n" +
				"FROM PRD_OCS.DOCMETA \n" +
				"INNER JOIN PRD_OCS.REVISIONS revisions on revisions.DID=docmeta.did \n" +
				"INNER JOIN PRD_OCS.folderfiles folderfiles  on  revisions.ddocname = folderfiles.ddocname \n" +
				"WHERE folderfiles.fparentguid IN (SELECT FFOLDERGUID FROM PRD_OCS.folderfolders START WITH FFOLDERNAME IN(?) CONNECT BY PRIOR FFOLDERGUID = FPARENTGUID)\n" +
				"and docmeta.xTxtCodDocumento=? AND docmeta.XTXTNUMLOTE LIKE ? and rownum < ?\n" +
				") and drenditionid = 'primaryFile'");  
		stmt.setString(1, structure);
		stmt.setString(2, codDoc);
		// Builds a LIKE prefix: "ABC" becomes "ABC-%"; a % or _ inside codStucture also acts as a
		// wildcard.
		stmt.setString(3, codStucture + "-%");
		// The inner rownum < ? lets through at most size - 1 document ids, so size 10 yields at
		// most 9 documents, and the loop below caps rows at size as well.
		stmt.setInt(4, size);
		ResultSet rs=stmt.executeQuery();
		
		for(int i = 0;rs.next() && i < size; i++) {
			 String name = rs.getString(1);
			 System.out.println("Archivo : " + name);
			 File image = new File("C:/files/" + name);
			 FileOutputStream fos = new FileOutputStream(image);
			 byte [] buffer = new byte[1];
			 InputStream is = rs.getBinaryStream(2);
	         while (is.read(buffer) > 0) {
	             fos.write(buffer);
	         }
	         fos.close();
	         is.close();
		}
		
		rs.close();
		stmt.close();
		con.close();
	}
	
	/**
	 * Same flow as extractFailedClassification, selecting documents in state 550 instead of 250.
	 */
	public void extractFailedExtract (int size,Integer structure) throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");  
		Connection con=DriverManager.getConnection(System.getProperty("bacrecdb.url", "jdbc:oracle:thin:@//10.55.193.189:1512/BACRECDB"),"system","<password>");  
		Statement stmt=con.createStatement();  
		ResultSet rs=stmt.executeQuery("select replace(d.name,'.wdc','.tif') as name,f.value from RECOGNITION.document d " + 
				" inner join RECOGNITION.batchfolder bf on bf.id = d.batchfolderid " + 
				" inner join RECOGNITION.batch b on b.id = bf.batchid " + 
				" inner join RECOGNITION.documentfile df on df.documentid = d.id" + 
				" inner join RECOGNITION.file_ f on f.id = df.fileid" + 
				" where b.creationprojectid = " + structure + " and d.state in (550) ");
		
		// As above, the limit check follows rs.next(), so one row past the limit is fetched and
		// discarded.
		for(int i = 0;rs.next() && i < size; i++) {
			 String name = rs.getString(1);
			 System.out.println("Archivo : " + name);
			 File image = new File("C:/files/" + name);
			 FileOutputStream fos = new FileOutputStream(image);
			 byte [] buffer = new byte[1];
			 InputStream is = rs.getBinaryStream(2);
	         while (is.read(buffer) > 0) {
	             fos.write(buffer);
	         }
	         fos.close();
	         is.close();
		}
		
		rs.close();
		stmt.close();
		con.close();
	}
	
}
