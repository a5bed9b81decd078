/*
 * Writes a delete script for the documents whose batch appears in a chosen slice of a duplicates
 * CSV. createDeleteImages first reads the main document CSV into a map from batch id to that
 * batch's documents. It then collects batch ids from duplicate rows startIndex (inclusive) to
 * endIndex (exclusive) and gathers every document of those batches. Finally it writes one
 * DELETE_REV block per document with a numeric dID. Everything except the fixed file paths and the
 * batch column is local to one call.
 */
package com.pelretra.repro.services;

import com.pelretra.repro.pojo.CteDocTransaccionesEntity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeleteFilesCteDocTransacciones {

	
	private String allDataFiles;
	private String duplicateDataFiles;
	private String deleteFile;
	/**
	 * Zero-based column of the batch id; the six columns after it are scan date, processing date,
	 * scan user, batch user, dID and file name, in that order.
	 */
	private Integer indexBatch;

	
	
	public DeleteFilesCteDocTransacciones() {
		
		this.allDataFiles = "C:/Commit/reprocess/CTE_DOC_TRANSACCIONES.CSV";
		this.duplicateDataFiles = "C:/Commit/reprocess/CTE_DOC_TRANSACCIONES_DUPLICATE.CSV";
		this.deleteFile = "C:/Commit/reprocess/CTE_DOC_TRANSACCIONES_DELETE.TXT";
		this.indexBatch = 1;
	}
	
	
	
	/**
	 * Any main CSV row with fewer than indexBatch+7 fields raises ArrayIndexOutOfBoundsException
	 * and ends the run; String.split drops trailing empty fields, so a row with an empty file name
	 * counts as short.
	 */
	public void createDeleteImages(Integer startIndex,Integer endIndex) throws Exception {
		String row = null;
		BufferedReader csvAllReader = new BufferedReader(new FileReader(allDataFiles));
		HashMap<String, List<CteDocTransaccionesEntity>>  allData = new HashMap<>();
		Set<String>  allBatchValues = new HashSet<>();
		List<CteDocTransaccionesEntity> filterData = new ArrayList<>();
		System.out.println("Inicando proceso de extraccion...");
		int counter = 0;
		int filesCount = 0;
		while ((row = csvAllReader.readLine()) != null) {
		        String[]   data = row.split(",");
		        CteDocTransaccionesEntity  dap = new CteDocTransaccionesEntity();
		        dap.setLote(data[indexBatch]);
		        dap.setFechaScan(data[indexBatch+1]);
		        dap.setFechaProcesamiento(data[indexBatch+2]);
		        dap.setUsuarioScan(data[indexBatch+3]);
		        dap.setUsuarioLote(data[indexBatch+4]);
		        dap.setDid(data[indexBatch+5]);
		        dap.setFileName(data[indexBatch+6]);
		        if(!allData.containsKey(data[indexBatch])) {
		        	List<CteDocTransaccionesEntity>   dapActivoEntities = new ArrayList<>();
		        	dapActivoEntities.add(dap);
		        	allData.put(data[indexBatch], dapActivoEntities);
		        }else {
		        	List<CteDocTransaccionesEntity>  dapActivoEntities = allData.get(data[indexBatch]);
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

		
		
		BufferedReader csvDuplReader = new BufferedReader(new FileReader(duplicateDataFiles));
		counter = 0;
		while ((row = csvDuplReader.readLine()) != null) {
			 String[] data = row.split(",");
			 // Rows are counted from zero, so startIndex 0 and endIndex 500 select the first 500
			 // lines; the counter still advances for rows outside the range or with fewer than two
			 // fields.
			 if(counter >= startIndex && counter < endIndex) {
				 if(data.length >= 2) {
					 // The second field can list several batches joined by "|", e.g. "L1|L7" adds
					 // L1 and L7; the set keeps each batch id once.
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
		// Selected batch ids with no rows in the main CSV add nothing.
		for (String  l : allBatchValues) {
			if(allData.containsKey(l)) {
				List<CteDocTransaccionesEntity>   dapActivoEntities = allData.get(l);
				for(CteDocTransaccionesEntity d : dapActivoEntities) {
					filterData.add(d);
				}
			}
		}
	    
		System.out.println(" Total de BATCHES : "+allData.size());
		System.out.println(" Total de Documentos : "+filesCount);
		System.out.println(" Total de BATCHES que estan duplicados : "+allBatchValues.size());
		System.out.println(" Total de documentos a extraer : "+filterData.size());
		
		  
		FileWriter csvWriter = new FileWriter(deleteFile);
		for(int i=0 ; i<filterData.size(); i++) {
			try {
				// A document whose dID is empty or is not an integer within int range gets no
				// delete block.
				Integer.valueOf(filterData.get(i).getDid());
			}catch(Exception e) {
				continue;
			}
			
			// Each document becomes three lines, e.g. dID 4521 gives IdcService=DELETE_REV, then
			// dID=4521, then <<EOD>>.
			csvWriter.append("IdcService=DELETE_REV");
            csvWriter.append("\n");
            csvWriter.append("dID=");
            csvWriter.append(filterData.get(i).getDid());
            csvWriter.append("\n");
            csvWriter.append("<<EOD>>");
            csvWriter.append("\n");
		}
		csvWriter.flush();
		csvWriter.close();
	    
	}
	
}
