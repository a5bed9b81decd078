/*
 * Fetches, into per-batch folders under C:/commit/reprocess/PRS_MAESTRO, the documents of batches
 * named in a range of duplicate rows. extractImages groups the main CSV by batch id and takes
 * batch ids from duplicate rows startIndex (inclusive) to endIndex (exclusive). It creates the
 * folders, skips documents whose file already exists, and queues the rest in maps of up to 100
 * dID-to-path entries. A 30-thread pool runs a DownloadDataCallable for each map.
 */
package com.pelretra.repro.services;

import com.pelretra.repro.db.DownloadDataCallable;
import com.pelretra.repro.pojo.PrsMaestroEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExtractFilesPrsMaestro {

	
	private String allDataFile;
	private String duplicateDataFile;
	private String structure;
	/**
	 * Zero-based column of the batch id; scan date, processing date, scan user, batch user, dID
	 * and file name follow in the next six columns.
	 */
	private Integer indexBatch;

	
	
	public ExtractFilesPrsMaestro() {
		
		this.allDataFile = "C:/Commit/reprocess/PRS_MAESTRO.CSV";
		this.duplicateDataFile = "C:/Commit/reprocess/PRS_MAESTRO_DUPLICATE.CSV";
		this.structure = "PRS_MAESTRO";
		// The batch id is in the fourth column, so each main CSV row must have at least ten
		// fields.
		this.indexBatch = 3;
	}
	
	
	
	/**
	 * A short main CSV row throws ArrayIndexOutOfBoundsException and aborts; String.split drops
	 * trailing empty fields, so an empty file name counts as a missing column.
	 */
	public void extractImages(Integer startIndex,Integer endIndex) throws Exception {
		String row = null;
		BufferedReader csvAllReader = new BufferedReader(new FileReader(allDataFile));
		HashMap<String, HashSet<PrsMaestroEntity>>  allData = new HashMap<>();
		HashSet<String>  allBatchValues = new HashSet<>();
		// Documents collapse in this HashSet only when the entity's equals and hashCode consider
		// them equal.
		HashSet<PrsMaestroEntity> filterData = new HashSet<>();
		System.out.println("Inicando proceso de extraccion...");
		int counter = 0;
		int filesCount = 0;
		while ((row = csvAllReader.readLine()) != null) {
		        String[]   data = row.split(",");
		        PrsMaestroEntity  dap = new PrsMaestroEntity();
		        dap.setLote(data[indexBatch]);
		        dap.setFechaScan(data[indexBatch+1]);
		        dap.setFechaProcesamiento(data[indexBatch+2]);
		        dap.setUsuarioScan(data[indexBatch+3]);
		        dap.setUsuarioLote(data[indexBatch+4]);
		        dap.setDid(data[indexBatch+5]);
		        dap.setFileName(data[indexBatch+6]);
		        if(!allData.containsKey(data[indexBatch])) {
		        	HashSet<PrsMaestroEntity>   dapActivoEntities = new HashSet<>();
		        	dapActivoEntities.add(dap);
		        	allData.put(data[indexBatch], dapActivoEntities);
		        }else {
		        	HashSet<PrsMaestroEntity>  dapActivoEntities = allData.get(data[indexBatch]);
		        	dapActivoEntities.add(dap);
				    allData.put(data[indexBatch], dapActivoEntities) ;    	
				   
				    
		        }
		        filesCount++;
		        counter++;
		        if((counter % 1000 == 0)){
		        	System.out.println("Cargando "+(counter)+" del excel principal de documentos.");
		        }
		       
		    }
			csvAllReader.close();

		
		
		BufferedReader csvDuplReader = new BufferedReader(new FileReader(duplicateDataFile));
		counter = 0;
		while ((row = csvDuplReader.readLine()) != null) {
		         String[] data = row.split(",");
		         if(counter >= startIndex && counter < endIndex) {
		        	 if(data.length >= 2) {
		        		 // Several batch ids in one row are separated by "|", e.g. "B3|B9" adds
		        		 // both.
		        		 String[] lotes = data[1].split("\\|");
		        		 for(int i=0; i<lotes.length; i++) {
		        			 allBatchValues.add(lotes[i]);
		        		 }
		        	 }
		         }
		         counter++;
		         if((counter % 1000 == 0)){
		        	 System.out.println("Cargando "+(counter)+" del excel de duplicados.");
		         }
		     }
		    csvDuplReader.close();
		

		    System.out.println("Filtrando los documentos con los lotes duplicados, por favor espere...");
		    for (String  l : allBatchValues) {
			   if(allData.containsKey(l)) {
					HashSet<PrsMaestroEntity>   dapActivoEntities = allData.get(l);
					for(PrsMaestroEntity d : dapActivoEntities) {
						filterData.add(d);
					}
			   }
		   }
	    
		System.out.println(" Total de BATCHES : "+allData.size());
		System.out.println(" Total de Documentos : "+filesCount);
		System.out.println(" Total de BATCHES que estan duplicados : "+allBatchValues.size());
		System.out.println(" Total de documentos a extraer : "+filterData.size());
		
		
		 
	    String  basepath = "C:/commit/reprocess/";
	    Path   path = Paths.get(basepath+"/"+this.structure);
	    Files.createDirectories(path);
	    System.out.println("Creando las carpetas...");
	    // Every selected batch gets a folder, even one without documents in the main CSV.
	    for(String l:  allBatchValues ) {
	    	 path = Paths.get(basepath+"/"+this.structure+"/"+l);
	    	 File  dir = new File(basepath+"/"+this.structure+"/"+l);
			 if(!dir.isDirectory()) {
				 Files.createDirectories(path);
			 }
	    }
	    
	    System.out.println("Inicando la descarga de la información... ");
	    counter = 0;
	    Long   startDate = System.currentTimeMillis();
	    ExecutorService executorService = Executors.newFixedThreadPool(30);
	    HashMap<String, String>  datas = new HashMap<>();
	    Integer  allCounter = 0;
	    Integer  processCounter = 0;
	    for(PrsMaestroEntity   pre : filterData) {
	    	// Counts every document reached, including skipped ones; each task receives the count
	    	// at the moment it is built.
	    	allCounter++;
	    	try {
	    		// A document whose dID is empty, non-numeric or outside int range is skipped.
	    		Integer.valueOf(pre.getDid());
	    	}catch(Exception e) {
	    		continue;
	    	}
			
	    	// Batch B3 with file x.pdf maps to C:/commit/reprocess/PRS_MAESTRO/B3/x.pdf.
	    	String fileNameDir = basepath+""+this.structure+"/"+pre.getLote()+"/"+pre.getFileName();

	    	
	    	File f = new File(fileNameDir);
	    	// A file already on disk counts as processed, so an interrupted run can be repeated
	    	// for the same range.
	    	if(f.exists()) {
	    		processCounter++;
	    		continue;
	    	}
			
	    	   try {
		        		// Downloads are submitted in batches of 100 documents
		        		if(counter == 100) {
		        			// At 100 entries the map is sent to a task and a new map starts with
		        			// the current document; for 230 documents this sends 100 and 100 here
		        			// and the last 30 after the loop. Equal dIDs overwrite each other, so
		        			// a map may hold fewer than 100 entries.
		        			executorService.execute(new DownloadDataCallable(allCounter, filterData.size(),startDate,datas));
		        			// The submitted map is still referenced by its task, so later entries
		        			// go into a new map.
		        			datas = new HashMap<>();
		        			datas.put(pre.getDid(), fileNameDir);
		        			// Starts at 1 since the current document is already in the new map.
		        			counter = 1;
		        		}else {
		        			datas.put(pre.getDid(), fileNameDir);
		        			counter++;
		        		}
	                  
	             }catch(Exception e) {
	                 e.printStackTrace();
	             }

	    }
	    // Submits any remaining entries that did not fill a group of 100.
	    if(!datas.isEmpty()) {
	    	executorService.execute(new DownloadDataCallable(allCounter, filterData.size(),startDate,datas));
	    }
	    
	    // No new tasks are accepted after this, but the call returns at once, so the totals print
	    // before queued downloads finish.
	    executorService.shutdown();
	    System.out.println(" Total de Archivos ya procesados : "+processCounter);
	    System.out.println(" Total de Archivos  : "+allCounter);
	    System.out.println(" Total de Archivos en arreglo : "+filterData.size());
	}
	
}
