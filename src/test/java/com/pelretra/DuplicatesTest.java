/*
 * Tests of the duplicate jobs started through run(structure, job, ...). DUPLICADO writes a
 * structure's document rows and its duplicate groups as CSV, EXTRAER_DUPLICADO downloads the
 * documents of grouped batches, and BORRAR_DUPLICADO writes a DELETE_REV batch file. RENAME
 * renames downloaded files from their metadata, and the last test calls
 * RepeatFilesDapActivos.duplicate directly. Each duplicate-file line holds a key and a
 * pipe-terminated batch list.
 */
package com.pelretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelretra.repro.services.RepeatFilesDapActivos;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** DUPLICADO, EXTRAER_DUPLICADO, BORRAR_DUPLICADO and RENAME, and the DAP_ACTIVOS duplicates. */
public class DuplicatesTest extends StandinTest {

    private static final String DIR = "C:/Commit/reprocess/";
    private static final String SCAN = "XTXTFECHASCAN=TIMESTAMP '2024-01-02 10:00:00'";
    /**
     * The ten columns of the SAV and PRS row files; the ninth, DID, is where the extraction and
     * delete jobs find the document, and they skip non-numeric values there.
     */
    private static final String HEADER = "Referencia,Num Cliente,Cod Documento,Lote,Fecha Scan,Fecha Procesamiento,"
            + "Usuario Scan,Usuario Lote,DID,FileName";
    private static final String CTE_HEADER = "IdFormulario,Lote,Fecha Scan,Fecha Procesamiento,Usuario Scan,Usuario Lote,DID,FileName";

    /** The batch sets of the rows of a duplicate file. */
    private static Set<Set<String>> batches(String file) throws Exception {
        Set<Set<String>> batches = new HashSet<>();
        for (String line : lines(DIR + file)) {
            // The header line starts with key, and holds no batches.
            if (!line.startsWith("key,")) {
                // Splits the second column on the pipe: k1,DCA-1|DCA-2| gives {DCA-1, DCA-2},
                // because String.split drops the trailing empty piece. Using sets makes both group
                // order and batch order irrelevant.
                batches.add(new HashSet<>(Arrays.asList(line.split(",")[1].split("\\|"))));
            }
        }
        return batches;
    }

    @Test
    public void savDuplicateKeysOnReferenceClientDocumentAndScan() throws Exception {
        folder("S1", "SAV_MAESTRO", null);
        // S2 is a child folder of S1, so documents filed deeper below SAV_MAESTRO are included
        // too.
        folder("S2", "2024", "S1");
        String[] key = { "XIDCPROFILE='SAV_DOCSOLICITUD'", "XTXTREFERENCIA='R1'", "XNUMCLIENTE='C1'", "XTXTCODDOCUMENTO='SOL14'" };
        // Documents 1 and 2 share the key and the scan time; 3 has another scan day, 4 has no scan
        // at all, and 5 lacks the profile.
        content(1, "S1", "a.tif", key[0], key[1], key[2], key[3], SCAN, "XTXTNUMLOTE='DCA-1'");
        content(2, "S2", "b.tif", key[0], key[1], key[2], key[3], SCAN, "XTXTNUMLOTE='DCA-2'");
        content(3, "S2", "c.tif", key[0], key[1], key[2], key[3], "XTXTFECHASCAN=TIMESTAMP '2024-01-03 10:00:00'",
                "XTXTNUMLOTE='DCA-3'");
        content(4, "S2", "d.tif", key[0], key[1], key[2], key[3], "XTXTNUMLOTE='DCA-4'");
        content(5, "S2", "e.tif", key[1], key[2], key[3], SCAN, "XTXTNUMLOTE='DCA-5'");
        mkdirs(DIR);
        run("SAV_MAESTRO", "DUPLICADO", "0", "0");
        // Header plus four rows, since document 5, without the SAV_DOCSOLICITUD profile, gets no
        // row. The row below shows the layout: scan date as yyyyMMdd, an empty processing date and
        // the text null for both users.
        assertEquals(5, lines(DIR + "SAV_MAESTRO.CSV").size());
        assertTrue(lines(DIR + "SAV_MAESTRO.CSV").contains("R1,C1,SOL14,DCA-1,20240102,,null,null,1,a.tif"));
        assertEquals(Set.of(Set.of("DCA-1", "DCA-2")), batches("SAV_MAESTRO_DUPLICATE.CSV"));
    }

    @Test
    public void prsDuplicateKeysOnReferenceClientAndDocument() throws Exception {
        folder("P", "PRS_MAESTRO", null);
        String[] key = { "XIDCPROFILE='PRS_DOCGARANTIAS'", "XTXTREFERENCIA='R1'", "XTXTCODDOCUMENTO='SOL01'" };
        content(1, "P", "a.tif", key[0], key[1], key[2], "XNUMCLIENTE='C1'", SCAN, "XTXTNUMLOTE='DCGC-1'");
        // Documents 1 and 2 group despite different scan times, so the PRS key leaves the scan
        // out. Documents 3 and 4 also share a key but form no group, and their one difference is
        // that 4 has no scan timestamp.
        content(2, "P", "b.tif", key[0], key[1], key[2], "XNUMCLIENTE='C1'", "XTXTFECHASCAN=SYSDATE", "XTXTNUMLOTE='DCGC-2'");
        content(3, "P", "c.tif", key[0], key[1], key[2], "XNUMCLIENTE='C2'", SCAN, "XTXTNUMLOTE='DCGC-3'");
        content(4, "P", "d.tif", key[0], key[1], key[2], "XNUMCLIENTE='C2'", "XTXTNUMLOTE='DCGC-4'");
        mkdirs(DIR);
        run("PRS_MAESTRO", "DUPLICADO", "0", "0");
        assertEquals(5, lines(DIR + "PRS_MAESTRO.CSV").size());
        assertEquals(Set.of(Set.of("DCGC-1", "DCGC-2")), batches("PRS_MAESTRO_DUPLICATE.CSV"));
    }

    @Test
    public void cteDocDuplicateKeysOnIdFormulario() throws Exception {
        folder("C", "CTE_DOCTRANSACCIONES", null);
        String profile = "XIDCPROFILE='CTE_DOCTRANSACCIONES'";
        content(1, "C", "a.tif", profile, "XTXTIDFORMULARIO='F1'", SCAN, "XTXTNUMLOTE='DTCC-1'");
        // F1 appears twice with different scans and groups by form identifier alone; F2 stays
        // single.
        content(2, "C", "b.tif", profile, "XTXTIDFORMULARIO='F1'", "XTXTFECHASCAN=SYSDATE", "XTXTNUMLOTE='DTCC-2'");
        content(3, "C", "c.tif", profile, "XTXTIDFORMULARIO='F2'", SCAN, "XTXTNUMLOTE='DTCC-3'");
        mkdirs(DIR);
        run("CTE_DOC_TRANSACCIONES", "DUPLICADO", "0", "0");
        assertTrue(lines(DIR + "CTE_DOC_TRANSACCIONES.CSV").contains("F1,DTCC-1,20240102,,null,null,1,a.tif"));
        assertEquals(Set.of(Set.of("DTCC-1", "DTCC-2")), batches("CTE_DOC_TRANSACCIONES_DUPLICATE.CSV"));
    }

    @Test
    public void duplicateDateFilterKeepsDocumentsUpdatedBetweenTheDays() throws Exception {
        folder("S", "SAV_MAESTRO", null);
        String profile = "XIDCPROFILE='SAV_DOCSOLICITUD'";
        // These were updated 5, 20 and 1 days ago; the arguments 2 and 10 keep only document 1,
        // the one between those day counts.
        content(1, "S", "a.tif", profile, "XTXTNUMLOTE='DCA-1'", "XFECACTUALIZACIO=SYSDATE-5");
        content(2, "S", "b.tif", profile, "XTXTNUMLOTE='DCA-2'", "XFECACTUALIZACIO=SYSDATE-20");
        content(3, "S", "c.tif", profile, "XTXTNUMLOTE='DCA-3'", "XFECACTUALIZACIO=SYSDATE-1");
        mkdirs(DIR);
        run("SAV_MAESTRO", "DUPLICADO", "2", "10");
        assertEquals(2, lines(DIR + "SAV_MAESTRO.CSV").size());
        assertTrue(read(DIR + "SAV_MAESTRO.CSV").contains(",1,a.tif"));
    }

    @Test
    public void extractDownloadsTheDuplicatedBatchesOfTheRows() throws Exception {
        content(1, "G", "a.tif");
        content(2, "G", "b.tif");
        content(3, "G", "c.tif");
        for (String structure : new String[] { "SAV_MAESTRO", "PRS_MAESTRO" }) {
            write(DIR + structure + ".CSV", HEADER, "R1,C1,SOL14,DCA-1,20240102,,u,i,1,a.tif",
                    "R1,C1,SOL14,DCA-2,20240102,,u,i,2,b.tif", "R1,C1,SOL14,DCA-2,20240102,,u,i,3,c.tif");
            // k1 lists DCA-1 and DCA-2, and k2 lists DCA-3.
            write(DIR + structure + "_DUPLICATE.CSV", "key,Lote,Fecha Scan", "k1,DCA-1|DCA-2|", "k2,DCA-3|");
            // The assertions fit the last two arguments as a half-open range of data lines counted
            // from 1: 1 and 2 take only k1, so DCA-3 of k2 is never extracted. The delete test
            // agrees: there, 2 and 3 take only the second line.
            run(structure, "EXTRAER_DUPLICADO", "1", "2");
            String batch = "C:/commit/reprocess/" + structure + "/";
            assertEquals("doc1", await(batch + "DCA-1/a.tif"));
            assertEquals("doc2", await(batch + "DCA-2/b.tif"));
            assertEquals("doc3", await(batch + "DCA-2/c.tif"));
            assertFalse(exists(batch + "DCA-3"));
        }
        write(DIR + "CTE_DOC_TRANSACCIONES.CSV", CTE_HEADER, "F1,DTCC-1,20240102,,u,i,1,a.tif");
        write(DIR + "CTE_DOC_TRANSACCIONES_DUPLICATE.CSV", "key,Lote,Fecha Scan", "F1,DTCC-1|DTCC-2|");
        run("CTE_DOC_TRANSACCIONES", "EXTRAER_DUPLICADO", "1", "2");
        assertEquals("doc1", await("C:/commit/reprocess/CTE_DOC_TRANSACCIONES/DTCC-1/a.tif"));
    }

    @Test
    public void extractSkipsNonNumericDidsAndFilesAlreadyDownloaded() throws Exception {
        content(4, "G", "d.tif");
        content(5, "G", "f.tif");
        // A row with DID x cannot name a document, so e.tif must not appear.
        write(DIR + "SAV_MAESTRO.CSV", HEADER, "R1,C1,SOL14,DCA-3,20240102,,u,i,4,d.tif",
                "R1,C1,SOL14,DCA-3,20240102,,u,i,x,e.tif", "R1,C1,SOL14,DCA-4,20240102,,u,i,5,f.tif");
        write(DIR + "SAV_MAESTRO_DUPLICATE.CSV", "key,Lote,Fecha Scan", "k2,DCA-3|DCA-4|");
        // d.tif already exists with other text, and the job keeps that file rather than
        // downloading document 4 over it.
        write("C:/commit/reprocess/SAV_MAESTRO/DCA-3/d.tif", "old");
        run("SAV_MAESTRO", "EXTRAER_DUPLICADO", "1", "2");
        assertEquals("doc5", await("C:/commit/reprocess/SAV_MAESTRO/DCA-4/f.tif"));
        assertEquals("old\n", read("C:/commit/reprocess/SAV_MAESTRO/DCA-3/d.tif"));
        assertFalse(exists("C:/commit/reprocess/SAV_MAESTRO/DCA-3/e.tif"));
    }

    @Test
    public void deleteWritesADeleteRevisionBatchPerStructure() throws Exception {
        write(DIR + "PRS_MAESTRO.CSV", HEADER, "R1,C1,SOL01,DCGC-1,20240102,,u,i,1,a.tif",
                "R1,C1,SOL01,DCGC-2,20240102,,u,i,x,b.tif", "R2,C1,SOL01,DCGC-3,20240102,,u,i,3,c.tif");
        // The first data line, k0, holds DCGC-3, and the second, k1, holds DCGC-1 and DCGC-2.
        write(DIR + "PRS_MAESTRO_DUPLICATE.CSV", "key,Lote,Fecha Scan", "k0,DCGC-3|", "k1,DCGC-1|DCGC-2|");
        write(DIR + "CTE_DOC_TRANSACCIONES.CSV", CTE_HEADER, "F1,DTCC-1,20240102,,u,i,7,a.tif");
        write(DIR + "CTE_DOC_TRANSACCIONES_DUPLICATE.CSV", "key,Lote,Fecha Scan", "F1,DTCC-1|DTCC-2|");
        run("CTE_DOC_TRANSACCIONES", "BORRAR_DUPLICADO", "1", "2");
        // One block per document: the service name, the dID and an <<EOD>> terminator, each on its
        // own line.
        assertEquals("IdcService=DELETE_REV\ndID=7\n<<EOD>>\n", read(DIR + "CTE_DOC_TRANSACCIONES_DELETE.TXT"));
        assertFalse(exists(DIR + "PRS_MAESTRO_DELETE.TXT"));
        run("PRS_MAESTRO", "BORRAR_DUPLICADO", "2", "3");
        // The range 2 to 3 takes k1: DCGC-1 gives dID=1, DCGC-2 is skipped for its DID x, and
        // DCGC-3 of k0 lies outside the range.
        assertEquals("IdcService=DELETE_REV\ndID=1\n<<EOD>>\n", read(DIR + "PRS_MAESTRO_DELETE.TXT"));
    }

    @Test
    public void renameGivesFilesOfTheirBatchANameFromTheirMetadata() throws Exception {
        content(1, "G", "a.tif", "XTXTNUMLOTE='DCA-1'", "XTXTUSUARIOSCAN='us'", "XTXTUSUARIOINDICE='ui'",
                "XTXTFECHASCAN=TIMESTAMP '2024-01-02 10:11:12'");
        // Document 2's batch, DCA-9, differs from the DCA-2 folder holding b.tif, so that file
        // keeps its name.
        content(2, "G", "b.tif", "XTXTNUMLOTE='DCA-9'");
        String dir = "C:/commit/reprocess/SAV_MAESTRO/";
        write(dir + "DCA-1/a.tif", "a");
        // This name already has the _DCA-1_ batch form; the listing below filters it out so that
        // only a.tif's new name is checked.
        write(dir + "DCA-1/x_DCA-1_.tif", "x");
        write(dir + "DCA-2/b.tif", "b");
        run("SAV_MAESTRO", "RENAME");
        String[] renamed = new File(dir + "DCA-1").list((folder, name) -> !name.equals("x_DCA-1_.tif"));
        assertEquals(1, renamed.length);
        // The expected name has fixed parts, then three four-digit groups, then the scan day
        // written month first with six time digits, then another eight-digit date and six-digit
        // time, and finally the scan user, the batch and the index user.
        assertTrue(renamed[0], renamed[0].matches(
                "000_97b033300_\\d{4}_\\d{4}_\\d{4}_e76875136e4a_01022024 \\d{6}_\\d{8} \\d{6}_us_DCA-1_ui\\.tif"));
        assertEquals("a\n", read(dir + "DCA-1/" + renamed[0]));
        assertTrue(exists(dir + "DCA-2/b.tif"));
    }

    @Test
    public void dapActivosDuplicateKeysOnReferenceClientAndScanDay() throws Exception {
        folder("D", "DAP_ACTIVOS", null);
        String[] key = { "XIDCPROFILE='DAP_DEPOPLAZO_SOLICITUD'", "XTXTREFERENCIA='0123456789'", "XNUMCLIENTE='C1'" };
        // Same reference and client throughout: 1 and 2 are scanned on one day at different hours,
        // and 3 on the next day.
        content(1, "D", "a.tif", key[0], key[1], key[2], "XTXTNUMLOTE='DAPA-1'", "XTXTFECHASCAN=TIMESTAMP '2024-01-02 08:00:00'");
        content(2, "D", "b.tif", key[0], key[1], key[2], "XTXTNUMLOTE='DAPA-2'", "XTXTFECHASCAN=TIMESTAMP '2024-01-02 17:00:00'");
        content(3, "D", "c.tif", key[0], key[1], key[2], "XTXTNUMLOTE='DAPA-3'", "XTXTFECHASCAN=TIMESTAMP '2024-01-03 08:00:00'");
        mkdirs(DIR);
        new RepeatFilesDapActivos().duplicate();
        assertEquals(4, lines(DIR + "DAP_ACTIVOS.CSV").size());
        Set<String> duplicates = lines(DIR + "DAP_ACTIVOS_DUPLICATE.CSV");
        // The grouped batches may come in either order; the last column is the shared scan day as
        // yyyyMMdd.
        assertTrue(duplicates.contains("0123456789,C1,DAPA-1|DAPA-2|,20240102")
                || duplicates.contains("0123456789,C1,DAPA-2|DAPA-1|,20240102"));
        // Two lines in all, so document 3, alone on its day, adds no group.
        assertEquals(2, duplicates.size());
    }
}
