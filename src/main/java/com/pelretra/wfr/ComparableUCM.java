package com.pelretra.wfr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the row keys found in the first sheet of agricolaFile but not in the first sheet of
 * ucmFile.
 */
public class ComparableUCM {


	public static String agricolaFile = "C:/data/Documentos/2021/Cliente Ejemplo/CUENTA_CORRIENTE_AGO_2020.xlsx";

	public static String ucmFile = "C:/data/Documentos/2021/Cliente Ejemplo/CUENTA_CORRIENTE_AGO_2020_UCM.xlsx";

	public static String resultFile = "C:/data/Documentos/2021/Cliente Ejemplo/CUENTA_CORRIENTE_RESULTADO.txt";

	/**
	 * Zero-based column indexes that form each row key. Both arrays must list matching columns in
	 * the same order, or no keys will match.
	 */
	public static Integer[] agricolaColsCompare = { 0 };
	public static Integer[] ucmColsCompare      = { 0 };

	private static Set<String> agricolaKey;
	private static Set<String> ucmKey;
	
	public static void execute() throws Exception {
		Workbook workbookAgricola = null;
		Workbook workbookUcm = null;
		Workbook workbookResultFile = null;
		
		agricolaKey = new HashSet<String>();
		ucmKey = new HashSet<String>();
		
		Long start = System.currentTimeMillis();

		System.out.println("COMPARABLE : Start 0");

		File fileAgricola = new File(agricolaFile);
		File fileUcm = new File(ucmFile);

		FileInputStream fipAgricola = new FileInputStream(fileAgricola);
		FileInputStream fipUcm = new FileInputStream(fileUcm);

		workbookAgricola = new XSSFWorkbook(fipAgricola);
		workbookUcm = new XSSFWorkbook(fipUcm);

		Sheet sheetAgricola = workbookAgricola.getSheetAt(0);
		Sheet sheetUcm = workbookUcm.getSheetAt(0);

		Iterator<Row> iteratorAgricola = sheetAgricola.iterator();
		Iterator<Row> iteratorUcm = sheetUcm.iterator();

		System.out.println("COMPARABLE : Start First Iteration: Size  " + (System.currentTimeMillis() - start));

		StringBuilder sBuilder = new StringBuilder();
		int j = 0;

		while (iteratorAgricola.hasNext()) {
			Row currentRow = iteratorAgricola.next();
			// A key is each listed cell value followed by a space, e.g. string cell "A1" gives "A1
			// ".
			for (int i = 0; i < agricolaColsCompare.length; i++) {
				Cell cell = currentRow.getCell(agricolaColsCompare[i]);
				// Missing cells are skipped, so a row with every listed cell absent adds the empty
				// key.
				if (cell == null) {
					continue;
				}
				CellType type = cell.getCellTypeEnum();
				
				if (type == CellType.STRING) {
					sBuilder.append(cell.getStringCellValue());				
				} else {
					// Every non-string cell is read as a number, so numeric 5 becomes "5.0" and
					// never equals a string "5" from the other file. Boolean or error cells throw
					// here and end the run.
					sBuilder.append(cell.getNumericCellValue());
				}			
				
				sBuilder.append(" ");
			}
			// The set stores each key once, so duplicate rows appear once in the result. Header
			// rows are keyed like any other row.
			agricolaKey.add(sBuilder.toString());			
			j++;
			
			// Only the tenth row is printed as a sample.
			if(j==10) {
				System.out.println("COMPARABLE : Example First Iteration: " + sBuilder.toString()+"  " + (System.currentTimeMillis() - start));
			}
			
			sBuilder.delete(0, sBuilder.length());
		}
		System.out.println("COMPARABLE : End First Iteration: Size " + agricolaKey.size()+ " " + (System.currentTimeMillis() - start));
		
		System.out.println("COMPARABLE : Start Second Iteration "+(System.currentTimeMillis() - start));
		
		sBuilder = new StringBuilder();
		j=0;
		while (iteratorUcm.hasNext()) {
			Row currentRow = iteratorUcm.next();
			for (int i = 0; i < ucmColsCompare.length; i++) {
				Cell cell = currentRow.getCell(ucmColsCompare[i]);
				
				if(cell!=null){
					CellType type = cell.getCellTypeEnum();
					
					if (type == CellType.STRING) {					
						sBuilder.append(cell.getStringCellValue());			
					} else {					
						sBuilder.append(cell.getNumericCellValue());
					}
					sBuilder.append(" ");
				}
			}
			
			ucmKey.add(sBuilder.toString());
						
			j++;
			if(j==10) {
				System.out.println("COMPARABLE : Example First Iteration: " + sBuilder.toString()+"  " + (System.currentTimeMillis() - start));
				
			}
			
			sBuilder.delete(0, sBuilder.length());
		}
		System.out.println("COMPARABLE : End Second Iteration: Size " + ucmKey.size() + " " + (System.currentTimeMillis() - start));

		workbookUcm.close();
		workbookAgricola.close();
		
		// After this, agricolaKey holds only the keys missing from the UCM sheet.
		agricolaKey.removeAll(ucmKey);
		
		File df = new File(resultFile);
		df.delete();
		
		FileWriter r = new FileWriter(resultFile);
		
		// HashSet order, so output lines do not follow sheet order.
		for (String s : agricolaKey) {
			r.write(s+"\n");
		}
		
		r.close();
		
		System.out.println("COMPARABLE : "+agricolaKey.size()+ " " + (System.currentTimeMillis() - start));			
	}
}
