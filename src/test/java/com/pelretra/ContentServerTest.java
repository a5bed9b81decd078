/*
 * Tests against the content server data. They cover LoadToWCC saving, finding and deleting single
 * documents, BorrarArchivos deleting by id, and DescargaLotesArchivos.main2 downloading or
 * deleting every document of the batches listed in a CSV. Results are checked by reading the
 * DOCMETA, REVISIONS and FILESTORAGE tables or the files written under C:/tmp.
 */
package com.pelretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelretra.repro.wcc.LoadToWCC;
import com.pelretra.wfr.BorrarArchivos;
import com.pelretra.wfr.DescargaLotesArchivos;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.stellent.ridc.IdcClientException;

import org.junit.Test;

/** The jobs sent through the content server. */
public class ContentServerTest extends StandinTest {

    @Test
    public void saveChecksInAFileThatFindThenSees() throws Exception {
        // Metadata keys go in under their content server field names; the scan time is given as
        // text and must come back as a TIMESTAMP in the final query.
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("fFileName", "new.tif");
        metadata.put("dDocTitle", "Nuevo");
        metadata.put("xTxtReferencia", "R1");
        metadata.put("xTxtFechaScan", "2024-01-02 10:11:12");
        LoadToWCC wcc = new LoadToWCC();
        assertFalse(wcc.find("new.tif"));
        String docName = wcc.save("II*".getBytes(), metadata);
        assertTrue(wcc.find("new.tif"));
        // Under an unreachable bacmdb.url, a fresh LoadToWCC throws SQLException, so the lookup
        // goes through JDBC at that property. The finally block restores the URL for the count
        // below and for later tests.
        String url = System.getProperty("bacmdb.url");
        System.setProperty("bacmdb.url", "jdbc:unreachable:BACMDB");
        try {
            assertThrows(SQLException.class, () -> new LoadToWCC().find("new.tif"));
        } finally {
            System.setProperty("bacmdb.url", url);
        }
        // Exactly one row must join the new document's metadata to its stored file by DID, with
        // the given reference, the scan timestamp and the uploaded bytes.
        assertEquals(1, count("SELECT COUNT(1) FROM PRD_OCS.DOCMETA JOIN PRD_OCS.FILESTORAGE USING (DID) WHERE DDOCNAME = '"
                + docName + "' AND XTXTREFERENCIA = 'R1' AND XTXTFECHASCAN = TIMESTAMP '2024-01-02 10:11:12'"
                + " AND BFILEDATA = STRINGTOUTF8('II*')"));
    }

    @Test
    public void deleteAndBorrarArchivosDeleteTheDocument() throws Exception {
        content(1, "G", "a.tif");
        content(2, "G", "b.tif");
        content(3, "G", "c.tif");
        LoadToWCC wcc = new LoadToWCC();
        wcc.delete("1", "D1");
        new BorrarArchivos().borrarArchivos("2");
        assertFalse(wcc.find("a.tif"));
        assertFalse(wcc.find("b.tif"));
        // The server rejects a second delete of the same id and name with IdcClientException.
        assertThrows(IdcClientException.class, () -> wcc.delete("1", "D1"));
        // DIDs 1+2+3 sum to 6; with 1 and 2 removed the sum is 3, so only document 3 keeps its
        // revision and stored file.
        assertEquals(3, count("SELECT SUM(DID) FROM PRD_OCS.REVISIONS"));
        assertEquals(3, count("SELECT SUM(DID) FROM PRD_OCS.FILESTORAGE"));
    }

    /** R1 in batches L1 (documents 1 and 2) and L2 (document 3). */
    private static void batches() throws Exception {
        String scan = "XTXTFECHASCAN=TIMESTAMP '2024-01-02 10:11:12'";
        content(1, "G", "a.tif", "XTXTREFERENCIA='R1'", "XTXTNUMLOTE='L1'", "XTXTUSUARIOSCAN='us'", scan);
        content(2, "G", "b.tif", "XTXTREFERENCIA='R1'", "XTXTNUMLOTE='L1'", "XTXTUSUARIOSCAN='vs'", scan);
        content(3, "G", "c.tif", "XTXTREFERENCIA='R1'", "XTXTNUMLOTE='L2'", "XTXTUSUARIOSCAN='us'", scan);
        // Only R1,L1 is listed, so batch L2 and document 3 must be left alone.
        write("C:/tmp/lotes.csv", "Referencia,Lote", "R1,L1");
    }

    @Test
    public void batchDownloadNamesEachFoundDocumentFromItsMetadata() throws Exception {
        batches();
        DescargaLotesArchivos.main2(new String[] { "lotes.csv", "DESCARGAR" });
        assertEquals("doc1", read("C:/tmp/L1/T1_20240102 101112_20240102 101112_us_L1_us.tif"));
        assertEquals("doc2", read("C:/tmp/L1/T2_20240102 101112_20240102 101112_vs_L1_vs.tif"));
        assertEquals(2, new File("C:/tmp/L1").list().length);
        assertFalse(exists("C:/tmp/L2"));
    }

    @Test
    public void batchDeleteRemovesEachFoundDocument() throws Exception {
        batches();
        DescargaLotesArchivos.main2(new String[] { "lotes.csv", "BORRAR" });
        // A sum of 3 means documents 1 and 2 of L1 were deleted and document 3 of L2 was kept.
        assertEquals(3, count("SELECT SUM(DID) FROM PRD_OCS.DOCMETA"));
    }
}
