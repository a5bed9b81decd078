/*
 * Tests of jobs that read the recognition, capture and sales databases filled with sql, or content
 * server documents made with content and folder. The jobs write files under C:/files or
 * C:/REPROCESO. Each test asserts which records a job picks and how it names the output; most runs
 * pass PRS_MAESTRO as the structure argument.
 */
package com.pelretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelretra.repro.db.DatabaseWCC;
import com.pelretra.repro.services.RepeatFilesTrjMaestro;

import org.junit.Test;

/** The jobs that read the recognition, capture, sales and content databases. */
public class RecognitionAndContentTest extends StandinTest {

    /** Documents a (project 7, state 250), b (project 4, state 250) and c (project 7, state 550). */
    private static void recognition() throws Exception {
        // The rows chain document to folder to batch: a.wdc sits in folder 10, folder 10 in batch
        // 1, and batch 1 carries the 7 from the javadoc. Each document reaches its bytes through
        // DOCUMENTFILE and FILE_.
        sql("bacrecdb.url", "INSERT INTO RECOGNITION.BATCH VALUES (1, 7, 100), (2, 4, 100)",
                "INSERT INTO RECOGNITION.BATCHFOLDER VALUES (10, 1), (20, 2)",
                "INSERT INTO RECOGNITION.DOCUMENT VALUES (1, 'a.wdc', 10, 250), (2, 'b.wdc', 20, 250), (3, 'c.wdc', 10, 550)",
                "INSERT INTO RECOGNITION.DOCUMENTFILE VALUES (1, 1), (2, 2), (3, 3)",
                "INSERT INTO RECOGNITION.FILE_ VALUES (1, STRINGTOUTF8('A')), (2, STRINGTOUTF8('B')), (3, STRINGTOUTF8('C'))");
        mkdirs("C:/files");
    }

    @Test
    public void classifyExtractsStateTwoHundredFiftyOfTheStructuresProject() throws Exception {
        recognition();
        run("PRS_MAESTRO", "CLASIFICAR");
        // Only document a, with project 7 and state 250, is written, with its .wdc name turned
        // into .tif and the stored bytes as content.
        assertEquals("A", read("C:/files/a.tif"));
        assertFalse(exists("C:/files/b.tif"));
        assertFalse(exists("C:/files/c.tif"));
    }

    @Test
    public void errorExtractTakesStateFiveHundredFifty() throws Exception {
        recognition();
        run("PRS_MAESTRO", "ERROR_EXTRAER");
        // State 550 selects c alone.
        assertEquals("C", read("C:/files/c.tif"));
        assertFalse(exists("C:/files/a.tif"));
    }

    @Test
    public void pendingRecognitionCountsBatchesPerState() throws Exception {
        sql("bacrecdb.url", "INSERT INTO RECOGNITION.BATCH VALUES (1, 9, 100), (2, 9, 100), (3, 9, 200), (4, 7, 200)");
        String out = run("PRS_MAESTRO", "PENDIENTE_RECOGNITION");
        // Batch 4, whose second column is 7 rather than 9, is not counted. The rest give two
        // batches at 100 and one at 200, printed in either order.
        assertTrue(out.contains("2 100\n1 200\n") || out.contains("1 200\n2 100\n"));
    }

    @Test
    public void captureReportListsReleasedTdcBatchesOfWorkspace22() throws Exception {
        sql("bacpdb.url", "INSERT INTO WCC_CAPTURE.ECAUDIT VALUES ('TDC-1', 22, 'Batch released'),"
                + " ('TDC-1', 22, 'Batch released'), ('TDC-2', 21, 'Batch released'), ('DCA-3', 22, 'Batch released'),"
                + " ('TDC-4', 22, 'Batch created')");
        mkdirs("C:/files/archivos");
        run("PRS_MAESTRO", "EXTRAER_CAPTURE");
        // Only TDC-1 meets every condition (a TDC batch, workspace 22 and the released message),
        // and it is listed once. The file is named for TRJ_MAESTRO even though the argument is
        // PRS_MAESTRO.
        assertEquals("TDC-1\n", read("C:/files/archivos/CAPTURE_TRJ_MAESTRO.txt"));
    }

    @Test
    public void downloadImagesByFileName() throws Exception {
        content(1, "G", "a.tif");
        write("C:/files/archivos/list.txt", "a.tif", "missing.tif");
        mkdirs("C:/REPROCESO");
        run("DESCARGAR_IMAGENES", "list.txt");
        assertEquals("doc1", read("C:/REPROCESO/R-a.tif"));
        // A name with no document writes nothing; a found one is saved with an R- prefix.
        assertFalse(exists("C:/REPROCESO/R-missing.tif"));
    }

    @Test
    public void reprocessReferenceDownloadsItsDol11() throws Exception {
        content(1, "G", "a.tif", "XTXTREFERENCIA='R1'", "XTXTCODDOCUMENTO='DOL11'");
        content(2, "G", "b.tif", "XTXTREFERENCIA='R2'", "XTXTCODDOCUMENTO='SOL01'");
        write("C:/files/archivos/refs.txt", "R1", "R2");
        mkdirs("C:/REPROCESO");
        run("PRS_MAESTRO", "REPROCESO_REFERENCIA", "refs.txt");
        assertEquals("doc1", read("C:/REPROCESO/R1.tif"));
        // R1's DOL11 document is saved under the reference's name; R2 has only SOL01 and gets no
        // file.
        assertFalse(exists("C:/REPROCESO/R2.tif"));
    }

    @Test
    public void deleteImagesKnownToContent() throws Exception {
        content(1, "G", "a.tif");
        write("C:/imgs/a.tif", "a");
        write("C:/imgs/b.tif", "b");
        run("BORRAR_IMAGENES", "C:/imgs", "5");
        assertFalse(exists("C:/imgs/a.tif"));
        // a.tif, which exists as a content document, is deleted from the folder; b.tif, unknown
        // there, stays.
        assertTrue(exists("C:/imgs/b.tif"));
    }

    @Test
    public void exampleImagesOfDocumentCodeInDcaBatchesUnderSavMaestro() throws Exception {
        folder("G1", "SAV_MAESTRO", null);
        folder("G2", "2024", "G1");
        folder("G9", "OTHER", null);
        content(1, "G2", "a.tif", "XTXTCODDOCUMENTO='SOL14'", "XTXTNUMLOTE='DCA-1'");
        content(2, "G2", "b.tif", "XTXTCODDOCUMENTO='SOL12'", "XTXTNUMLOTE='DCA-1'");
        content(3, "G1", "c.tif", "XTXTCODDOCUMENTO='SOL14'", "XTXTNUMLOTE='DCGC-1'");
        content(4, "G9", "d.tif", "XTXTCODDOCUMENTO='SOL14'", "XTXTNUMLOTE='DCA-2'");
        mkdirs("C:/files");
        run("SAV_MAESTRO", "SOL14");
        assertEquals("doc1", read("C:/files/1.tif"));
        // Only document 1 qualifies, and it is saved under its DID: 2 has SOL12, 3 has a DCGC
        // batch, and 4 lies in the OTHER tree.
        assertEquals(1, new java.io.File("C:/files").list().length);
    }

    /** TRJ_MAESTRO documents: R1 in TDC-1 and TDC-2, R2 in TDC-1; one of another profile and one out of the tree. */
    private static void trjMaestro() throws Exception {
        folder("T1", "TRJ_MAESTRO", null);
        folder("T2", "2024", "T1");
        folder("X", "OTHER", null);
        String profile = "XIDCPROFILE='TRJ_SOLICITUD'";
        content(1, "T1", "a_TDC-1_.tif", profile, "XTXTREFERENCIA='R1'", "XTXTNUMLOTE='TDC-1'", "XNUMCLIENTE='C1'");
        content(2, "T2", "b_TDC-2_.tif", profile, "XTXTREFERENCIA='R1'", "XTXTNUMLOTE='TDC-2'", "XNUMCLIENTE='C2'");
        content(3, "T2", "c_TDC-1_.tif", profile, "XTXTREFERENCIA='R2'", "XTXTNUMLOTE='TDC-1'");
        // Another profile, so this one is excluded from the TRJ_MAESTRO jobs below.
        content(4, "T2", "d.tif", "XIDCPROFILE='TRJ_ESTADOSCUENTA'", "XTXTREFERENCIA='R2'", "XTXTNUMLOTE='TDC-9'");
        content(5, "X", "e.tif", profile, "XTXTREFERENCIA='R2'", "XTXTNUMLOTE='TDC-8'");
        mkdirs("C:/files/archivos");
    }

    @Test
    public void duplicateContentKeysOnReferenceAlone() throws Exception {
        trjMaestro();
        run("PRS_MAESTRO", "DUPLICADO_CONTENT");
        // Documents 4 and 5 get no row. R1 groups TDC-1 and TDC-2 even though their clients
        // differ, so the key is the reference alone.
        assertEquals(set("Referencia,Lote,DID,FileName", "R1,TDC-1,1,a_TDC-1_.tif", "R1,TDC-2,2,b_TDC-2_.tif",
                "R2,TDC-1,3,c_TDC-1_.tif"), lines("C:/files/archivos/TRJ_MAESTRO.CSV"));
        String duplicates = read("C:/files/archivos/TRJ_MAESTRO_DUPLICATE.CSV");
        assertTrue(duplicates.equals("key,Lote,Fecha Scan\nR1,TDC-1|TDC-2|\n") || duplicates.equals("key,Lote,Fecha Scan\nR1,TDC-2|TDC-1|\n"));
    }

    @Test
    public void reportContentGivesReferenceAndBatch() throws Exception {
        trjMaestro();
        run("PRS_MAESTRO", "REPORTE_CONTENT");
        java.util.Set<String> report = lines("C:/files/archivos/REPORTE_TRJ_MAESTRO.CSV");
        assertEquals(3, report.size());
        assertTrue(report.contains("R2,TDC-1"));
        // R1 gets a line with one of its two batches; which one is not fixed.
        assertTrue(report.contains("R1,TDC-1") || report.contains("R1,TDC-2"));
    }

    @Test
    public void invalidQueryListsReferencesThatAreNoTdcSale() throws Exception {
        sql("basig.url", "INSERT INTO BAODITRG.FCT_VENTAS_SOLICITUDES VALUES ('R9999999999999', 'TDC'),"
                + " ('R8888888888888', 'PRS')");
        write("C:/files/archivos/TRJ_MAESTRO.CSV", "Referencia,Lote,DID,FileName", "R9999999999999,TDC-1,1,a_TDC-1_.tif",
                "R8888888888888,TDC-2,2,b_TDC-2_.tif", "null,TDC-3,3,c_TDC-3_.tif", "R7,TDC-4,4,d.tif");
        run("PRS_MAESTRO", "REPROCESO_CONSULTA_INVALIDA");
        String dir = "C:/files/archivos/REPROCESS_";
        // Only the PRS sale lands in the NOTFOUND files and only the null reference in the NULL
        // files; R7 appears in none of the six files.
        assertEquals("TDC-2\n", read(dir + "BATCH_NOTFOUND_TRJ_MAESTRO.txt"));
        assertEquals("R8888888888888\n", read(dir + "REFERENCE_NOTFOUND_TRJ_MAESTRO.txt"));
        assertEquals("b_TDC-2_.tif\n", read(dir + "FILENAME_NOTFOUND_TRJ_MAESTRO.txt"));
        assertEquals("TDC-3\n", read(dir + "BATCH_NULL_TRJ_MAESTRO.txt"));
        assertEquals("null\n", read(dir + "REFERENCE_NULL_TRJ_MAESTRO.txt"));
        assertEquals("c_TDC-3_.tif\n", read(dir + "FILENAME_NULL_TRJ_MAESTRO.txt"));
    }

    @Test
    public void captureVersusContentFigures() throws Exception {
        write("C:/files/archivos/CAPTURE_TRJ_MAESTRO.txt", "TDC-1", "TDC-2");
        write("C:/files/archivos/TRJ_MAESTRO.CSV", "Referencia,Lote,DID,FileName", "R1,TDC-1,1,a.tif", "R2,TDC-3,2,b.tif");
        String out = printed(() -> new RepeatFilesTrjMaestro().statusCaptureVersusContent());
        // TDC-1 is the only capture batch also in content, so 1 of 2 capture batches gives 50;
        // content holds 2 batches.
        assertTrue(out.contains("Total de encontrados: 1\n"));
        assertTrue(out.contains("Porcentaje : 50\n"));
        assertTrue(out.contains("Total de lotes en content: 2\n"));
    }

    @Test
    public void databaseWccGivesNameFileNameAndFile() throws Exception {
        content(5, "G", "e.tif");
        DatabaseWCC database = new DatabaseWCC();
        // The DID goes in as a string; document 5's name is D5 and its file name is e.tif.
        assertEquals("D5", database.getDocName("5"));
        assertEquals("e.tif", database.loadFileName("5"));
        mkdirs("C:");
        // downloadFile writes the stored bytes to the given path.
        database.downloadFile("5", "C:/e.tif");
        assertEquals("doc5", read("C:/e.tif"));
    }
}
