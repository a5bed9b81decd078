/*
 * Tests of jobs that read and write text files under DIR only, started through run with a job name
 * and its arguments. Each test asserts the exact lines a job writes.
 */
package com.pelretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The jobs that work on the files of C:/files/archivos/ alone. */
public class FileJobsTest extends StandinTest {

    private static final String DIR = "C:/files/archivos/";

    @Test
    public void cosechaAgainstDistinctReferences() throws Exception {
        write(DIR + "refs.csv", "R1,a", "R1,b", "R2,c");
        write(DIR + "COSECHA.txt", "R2", "R3", "R1");
        run("LIMPIAR_DUPLICADOS", "refs.csv");
        // Each COSECHA line is handled in turn: R2 and R1 occur in refs.csv and are echoed, while
        // R3 does not and becomes NO ENCONTRADO, so the output keeps COSECHA's order.
        assertEquals("R2\nNO ENCONTRADO\nR1\n", read(DIR + "DISTINCT_CONTENT_VS_COSECHA.txt"));
    }

    @Test
    public void removeCosechaKeepsUnknownReferences() throws Exception {
        write(DIR + "refs.csv", "R1,a");
        write(DIR + "COSECHA.txt", "R1", "R2", "R3");
        // The printed output ends with 1 and 3, the line counts of refs.csv and COSECHA.txt here;
        // the file keeps the COSECHA references that are missing from refs.csv.
        assertTrue(run("REMOVER_COSECHA", "refs.csv").endsWith("\n1\n3\n"));
        assertEquals("R2\nR3\n", read(DIR + "REMOVE_CONTENT_VS_COSECHA.txt"));
    }

    @Test
    public void distinctContentOfFilter() throws Exception {
        write(DIR + "CONTENT.csv", "a,REF1,SOL01,TDC-1", "b,REF1,SOL01,TDC-2", "c,REF2,DOL11,TDC-3");
        run("DISTINTO_CONTENT", "SOL01");
        // Rows a and b share REF1 and SOL01 but only a is written; the DOL11 row c is filtered
        // out.
        assertEquals("a,REF1,SOL01,TDC-1\n", read(DIR + "DISTINCT_CONTENT_SOL01.txt"));
    }

    @Test
    public void distinctCaptureOfFilter() throws Exception {
        write(DIR + "CAPTURE.csv", "TDC-1 x", "TDC-1 x", "DCA-2 y");
        run("DISTINTO_CAPTURE", "TDC-");
        // The repeated TDC-1 line is written once, and the DCA- line fails the prefix.
        assertEquals("TDC-1 x\n", read(DIR + "DISTINCT_CAPTURE.txt"));
    }

    @Test
    public void reportWithoutFilterKeepsKnownCodesOfSixteenCharacters() throws Exception {
        write(DIR + "CONTENT.csv", "a,1234567890123456,SOL01,TDC-1", "b,SHORT,SOL01,TDC-2",
                "c,6543210987654321,XXX99,AICMTDC-3");
        write(DIR + "CAPTURE.csv", "TDC-1", "TDC-1", "DCA-2");
        run("PRS_MAESTRO", "REPORTE");
        // Without a filter only row a passes: b's reference is not sixteen characters long, and c
        // carries XXX99 and AICMTDC-3.
        assertEquals("a,1234567890123456,SOL01,TDC-1\n", read(DIR + "DISTINCT_CONTENT.txt"));
        for (String filter : new String[] { "SOL01", "DOL11", "TDC-", "AICMTDC-" }) {
            assertTrue(exists(DIR + "DISTINCT_CONTENT_" + filter + ".txt"));
        }
        assertEquals(set("TDC-1", "DCA-2"), lines(DIR + "DISTINCT_CAPTURE.txt"));
    }

    @Test
    public void failedBatchesAreTdcWithShortReference() throws Exception {
        write(DIR + "CONTENT.csv", "REF1,x,y,TDC-1", "REF1234567890123,x,y,TDC-2", "REF2,x,y,DCA-3");
        run("PRS_MAESTRO", "EXTRAER_FALLIDOS");
        // REF1 has four characters and a TDC batch. REF1234567890123 has sixteen characters, and
        // DCA-3 is not a TDC batch, so only the first row is written, as reference and batch.
        assertEquals("REF1,TDC-1\n", read(DIR + "FAILED_CONTENT.txt"));
    }

    @Test
    public void reprocessMovesFilesIntoTheirTdcFolder() throws Exception {
        write("C:/REPROCESO/TRJ_MAESTRO/x_TDC-12_a.tif", "a");
        write("C:/REPROCESO/TRJ_MAESTRO/none.tif", "n");
        run("PRS_MAESTRO", "REPROCESO");
        // The TDC-12 tag in the file name picks the subfolder. The file is moved there, while a
        // file without a tag stays where it is.
        assertEquals("a\n", read("C:/REPROCESO/TRJ_MAESTRO/TDC-12/x_TDC-12_a.tif"));
        assertFalse(exists("C:/REPROCESO/TRJ_MAESTRO/x_TDC-12_a.tif"));
        assertTrue(exists("C:/REPROCESO/TRJ_MAESTRO/none.tif"));
    }
}
