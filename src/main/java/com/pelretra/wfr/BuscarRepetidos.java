/*
 * Reads two CSV exports: a full list of lots with reference, client, date and lot number, and a
 * per-reference count list. It keeps the references whose count exceeds one. It then appends to an
 * output CSV each lot row whose reference and date match a kept row. The paths are fixed, and all
 * output is gathered in one StringBuilder and written in a single call at the end.
 */
package com.pelretra.wfr;

import com.pelretra.wfr.pojo.DatosCSV;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class BuscarRepetidos {

	public static void main2(String[] args) {

		String pathCompleto = "C:/Stage/ClienteEjemplo/Reprocesos/DAPA/Total_Lotes.csv";
		String pathCuenta = "C:/Stage/ClienteEjemplo/Reprocesos/DAPA/Referencia_Lotes.csv";
		String pathDAPA = "C:/Stage/ClienteEjemplo/Reprocesos/DAPA/DAPA_Reproceso.csv";
		try {

			List<DatosCSV> lstDoc = new ArrayList<DatosCSV>();

			BufferedReader br = new BufferedReader(new FileReader(pathCompleto));
			System.out.println("Iniciando con la lectura del archivo total");
			// The first line is a header; the second readLine moves to the first data row.
			String line = br.readLine();
			line = br.readLine();

			while (line != null) {
				// Plain comma split with no quote handling. Each row needs at least four fields,
				// otherwise the index error ends the whole run through the catch below.
				String[] attributes = line.split(",");
				DatosCSV doc = new DatosCSV();
				doc.setReferencia(attributes[0]);
				doc.setCliente(attributes[1]);
				doc.setFecha(attributes[2]);
				doc.setNumLote(attributes[3]);
				lstDoc.add(doc);
				line = br.readLine();
			}
			br.close();
			System.out.println("Lista completa" + lstDoc.size());
			
			List<DatosCSV> lstCuenta = new ArrayList<DatosCSV>();
			
			BufferedReader brCta = new BufferedReader(new FileReader(pathCuenta));
			System.out.println("Iniciando con la lectura del archivo de referencias");
			String lineCta = brCta.readLine();
			lineCta = brCta.readLine();

			while (lineCta != null) {
				String[] attributes = lineCta.split(",");
				// Keeps only references counted more than once: a count of 3 is kept and 1 is
				// skipped. A non-numeric count throws NumberFormatException and stops the run.
				if(Integer.parseInt(attributes[3])>1) {
					DatosCSV doc = new DatosCSV();
					doc.setReferencia(attributes[0]);
					doc.setCliente(attributes[1]);
					doc.setFecha(attributes[2]);
					doc.setCuenta(Integer.parseInt(attributes[3]));					
					lstCuenta.add(doc);

				}		
				lineCta = brCta.readLine();
			}
			brCta.close();
			System.out.println("Lista filtrada" + lstCuenta.size());
			
			// Opened in append mode, so repeated runs add rows to the existing file instead of
			// replacing it.
			final FileWriter fw = new FileWriter(pathDAPA, true);
			final BufferedWriter bw = new BufferedWriter(fw);
			final StringBuilder builder = new StringBuilder();

			// Compares every full row with every filtered row, so a full row that matches two
			// filtered rows with the same reference and date is written twice.
			for (DatosCSV datCompleta : lstDoc) {				
				for (DatosCSV datCta : lstCuenta) {
					if(datCompleta.getReferencia().equals(datCta.getReferencia()) && datCompleta.getFecha().equals(datCta.getFecha()))
							builder.append(datCompleta.getReferencia()+","+datCompleta.getFecha()+","+datCompleta.getNumLote()+"\n");						
				}
				
			}
			
			bw.write(builder.toString());
			bw.close();
			
			System.out.println("Fin de la ejecucion");
		} catch (Exception e) {

			e.printStackTrace();

		}

	}

}
