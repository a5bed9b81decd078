/*
 * Tests of public calls that only touch files or compute values: BuscarRepetidos.main2 on
 * reprocess CSVs, ComparableUCM.execute on two Excel sheets, and App's GUID printing and
 * encryption round trip.
 */
package com.pelretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelretra.wfr.BuscarRepetidos;
import com.pelretra.wfr.ComparableUCM;

import java.io.FileOutputStream;
import java.util.Base64;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** The public calls that work on files alone. */
public class PublicCallsTest extends StandinTest {

    @Test
    public void repeatedReferencesAreAppendedToTheReprocessList() throws Exception {
        String dir = "C:/Stage/ClienteEjemplo/Reprocesos/DAPA/";
        write(dir + "Total_Lotes.csv", "Referencia,Cliente,Fecha,Lote", "R1,C1,20240101,DAPA-1", "R1,C1,20240101,DAPA-2",
                "R1,C1,20240202,DAPA-3", "R2,C2,20240101,DAPA-4");
        write(dir + "Referencia_Lotes.csv", "Referencia,Cliente,Fecha,Cuenta", "R1,C1,20240101,2", "R2,C2,20240101,1");
        write(dir + "DAPA_Reproceso.csv", "old");
        BuscarRepetidos.main2(new String[0]);
        // Referencia_Lotes gives R1,C1 a count of 2 for its first date, so that date's two batches
        // are appended after the existing line. DAPA-3 has another date, and R2 has a count of 1.
        assertEquals("old\nR1,20240101,DAPA-1\nR1,20240101,DAPA-2\n", read(dir + "DAPA_Reproceso.csv"));
    }

    /**
     * Writes one value per row in column 0 of a new single-sheet workbook. A String becomes a text
     * cell and anything else is cast to Double, so other types throw ClassCastException.
     */
    private static void sheet(String file, Object... cells) throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            for (int i = 0; i < cells.length; i++) {
                Row row = sheet.createRow(i);
                if (cells[i] instanceof String) {
                    row.createCell(0).setCellValue((String) cells[i]);
                } else {
                    row.createCell(0).setCellValue((Double) cells[i]);
                }
            }
            workbook.write(out);
        }
    }

    @Test
    public void comparableListsKeysMissingFromUcm() throws Exception {
        mkdirs("C:/data/Documentos/2021/Cliente Ejemplo");
        sheet(ComparableUCM.agricolaFile, "A", 1.0, "B");
        sheet(ComparableUCM.ucmFile, "A", 2.0);
        ComparableUCM.execute();
        // Lists keys found in the first sheet but not the second, each with a trailing space. The
        // numeric 1.0 prints as 1.0, and A, found in both, is left out.
        assertEquals(set("1.0 ", "B "), lines(ComparableUCM.resultFile));
    }

    @Test
    public void guidIsPrintedInDotNetByteOrder() throws Exception {
        String out = printed(() -> App.generateGUID("00112233-4455-6677-8899-aabbccddeeff"));
        // Expected bytes: the first four reversed, the next two pairs each swapped, and the last
        // eight in their given order.
        byte[] expected = { 0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66, (byte) 0x88, (byte) 0x99, (byte) 0xaa,
            (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff };
        assertEquals(Base64.getEncoder().encodeToString(expected) + "\n", out);
    }

    @Test
    public void blowfishRoundTrip() throws Exception {
        String encrypted = App.encrypt("secreto", "clave123");
        assertNotEquals("secreto", encrypted);
        assertEquals("secreto", App.decrypt(encrypted, "clave123"));
        // method2's printout must contain a line ending with a pipe-separated label.
        assertTrue(printed(App::method2).contains(" | PASSWORD_7\n"));
        try {
            App.decrypt(encrypted, "otraclave");
            // AssertionError is an Error, so the catch below, which takes only Exception, lets it
            // fail the test.
            throw new AssertionError("decrypted with another key");
        } catch (Exception expected) {
            // the cipher refuses the other key's padding
        }
    }
}
