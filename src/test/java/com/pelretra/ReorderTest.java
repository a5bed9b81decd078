/*
 * Checks the REORDEN job, run through App.main, on files left in C:/commit/order/<folder>/. A name
 * holding a batch flag such as DTDD-1 is to be moved under the same name to
 * C:/commit/reprocess/<folder>/<batch>/, and a name without a flag stays where it is. Each test
 * starts from the empty folders and databases that StandinTest.reset leaves. The TRJ_MAESTRO case
 * calls NoMetadataTrjMaestro.reorderBatches directly.
 */
package com.pelretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelretra.repro.services.NoMetadataTrjMaestro;

import org.junit.Test;

/** REORDEN: the files of C:/commit/order/<S>/ moved into a folder per batch. */
public class ReorderTest extends StandinTest {

    @Test
    public void reorderMovesEachStructuresFilesIntoTheirBatchFolder() throws Exception {
        // Each row holds the structure passed to the job, the folder it reads and the batch flag
        // in the file name; in the CTE_TRASACCIONES row the first two differ.
        String[][] structures = { { "TDD_MAESTRO", "TDD_MAESTRO", "DTDD" }, { "TRJ_ACUSES", "TRJ_ACUSES", "AICMTDC" },
            { "CTE_TRASACCIONES", "CTE_TRANSACCIONES", "DTCC" }, { "SAV_TRANSACCIONES", "SAV_TRANSACCIONES", "DTCA" },
            { "PRS_MAESTRO", "PRS_MAESTRO", "DCGC" }, { "CTE_DOC_TRANSACCIONES", "CTE_DOC_TRANSACCIONES", "DTCC" } };
        for (String[] s : structures) {
            // The structure name is the file's content, and write ends it with a line break, so
            // the later read shows which structure's file arrived.
            write("C:/commit/order/" + s[1] + "/x_" + s[2] + "-1_y.tif", s[0]);
            run(s[0], "REORDEN");
        }
        for (String[] s : structures) {
            assertEquals(s[0] + "\n", read("C:/commit/reprocess/" + s[1] + "/" + s[2] + "-1/x_" + s[2] + "-1_y.tif"));
            assertFalse(exists("C:/commit/order/" + s[1] + "/x_" + s[2] + "-1_y.tif"));
        }
    }

    @Test
    public void reorderLeavesANameWithoutBatchFlag() throws Exception {
        write("C:/commit/order/TDD_MAESTRO/noflag.tif", "n");
        write("C:/commit/order/TDD_MAESTRO/x_DTDD-2_y.tif", "x");
        run("TDD_MAESTRO", "REORDEN");
        assertTrue(exists("C:/commit/order/TDD_MAESTRO/noflag.tif"));
        assertTrue(exists("C:/commit/reprocess/TDD_MAESTRO/DTDD-2/x_DTDD-2_y.tif"));

        write("C:/commit/order/PRS_MAESTRO/noflag.tif", "n");
        write("C:/commit/order/PRS_MAESTRO/x_DCGC-3.tif", "z");
        write("C:/commit/order/PRS_MAESTRO/x_DCGC-2_y.tif", "x");
        run("PRS_MAESTRO", "REORDEN");
        assertTrue(exists("C:/commit/order/PRS_MAESTRO/noflag.tif"));
        // With no underscore after the flag, the batch runs to the end of the name, so the folder
        // is DCGC-3.tif.
        assertTrue(exists("C:/commit/reprocess/PRS_MAESTRO/DCGC-3.tif/x_DCGC-3.tif"));
        assertTrue(exists("C:/commit/reprocess/PRS_MAESTRO/DCGC-2/x_DCGC-2_y.tif"));
    }

    @Test
    public void trjMaestroReorder() throws Exception {
        write("C:/commit/order/TRJ_MAESTRO/a_TDC-5_x.tif", "a");
        new NoMetadataTrjMaestro().reorderBatches();
        assertEquals("a\n", read("C:/commit/reprocess/TRJ_MAESTRO/TDC-5/a_TDC-5_x.tif"));
    }
}
