/*
 * Batch driver that reads a reprocess CSV of reference and lot number from C:/tmp. For each row it
 * finds matching documents through DescargarArchivos.buscarArchivo. Depending on args[1], it then
 * downloads each document into a per-lot folder or deletes it with BorrarArchivos. args[0] is the
 * CSV file name; an args[1] other than DESCARGAR or BORRAR only reads the file.
 */
package com.pelretra.wfr;

import com.pelretra.wfr.pojo.DatosCSV;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class DescargaLotesArchivos {
	
	public static void main2(String[] args) {
		
		String pathReproceso;	
		
		try {	
			pathReproceso = "C:/tmp/" + args[0];
											
			List<DatosCSV> lst = new ArrayList<DatosCSV>();
			
			BufferedReader br = new BufferedReader(new FileReader(pathReproceso));
			System.out.println("Iniciando con la lectura del archivo a reprocesar");
			// Skips the header line before reading data rows.
			String line = br.readLine();
			line = br.readLine();

			while (line != null) {
				String[] attributes = line.split(",");
				DatosCSV doc = new DatosCSV();
				doc.setReferencia(attributes[0]);
				doc.setNumLote(attributes[1]);
				lst.add(doc);
				line = br.readLine();

			}
			br.close();
			System.out.println("Lista completa" + lst.size());
			
			if(args[1].equals("DESCARGAR")) {
				
				for (DatosCSV dat : lst) {					
					
					// A new wrapper is built for each row, and each constructor resolves the
					// environment settings again.
					DescargarArchivos decarga = new DescargarArchivos();
					String referencia = dat.getReferencia();
					String lote = dat.getNumLote();
					String path = decarga.crearFolder(lote);					
					
					List<Documento> lstDoc = decarga.buscarArchivo(referencia, lote);
					
					for (Documento doc : lstDoc) {					
						
						// Joins title, scan date and time, confirmation date and time, user, lot
						// and modifying user with underscores. buscarArchivo copies the scan
						// values into the confirmation fields, so the scan date and time appear
						// twice.
						String nombreDoc = doc.getTitulo() + "_" + doc.getFechaScan() + " " + doc.getHoraScan() + "_" + doc.getFechaConfirma() + " "+ doc.getHoraConfirma()+ "_" +  doc.getUsuario() + "_" + doc.getNombreLote() + "_" +  doc.getUsuarioModifica()  + ".tif";
						decarga.descargaArchivos(doc.getId(), nombreDoc, path);
						
					}
				}
				
			} else if(args[1].equals("BORRAR")) {
				for (DatosCSV dat : lst) {					
			
					BorrarArchivos borrar = new BorrarArchivos();
					DescargarArchivos descargar = new DescargarArchivos();
					String referencia = dat.getReferencia();
					String lote = dat.getNumLote();
				
					List<Documento> lstDoc = descargar.buscarArchivo(referencia, lote);
					
					for (Documento doc : lstDoc) {							
						// Deletes by dID only, using the same reference-and-lot search that the
						// download branch uses.
						borrar.borrarArchivos(doc.getId());
					
					}
				}
			} 		
			System.out.println("Fin de la ejecucion");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
}
