package com.pelretra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.Before;

/** Runs the program's jobs from the working folder against the stand-in databases of the tests. */
public abstract class StandinTest {

    interface Job {
        void run() throws Exception;
    }

    @Before
    public void reset() throws Exception {
        Path drive = Paths.get("C:");
        if (Files.exists(drive)) {
            // Files.walk lists a folder before its contents, so the reverse order deletes children
            // first; File.delete leaves a non-empty folder in place, and its false result is
            // ignored.
            try (Stream<Path> paths = Files.walk(drive)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        for (String db : new String[] { "bacmdb.url", "bacrecdb.url", "bacpdb.url", "basig.url" }) {
            // DROP ALL OBJECTS is H2's command; the tables come back when StandinDriver next
            // connects.
            sql(db, "DROP ALL OBJECTS");
        }
    }

    static void sql(String db, String... statements) throws SQLException {
        try (Connection con = DriverManager.getConnection(System.getProperty(db)); Statement stmt = con.createStatement()) {
            for (String statement : statements) {
                stmt.execute(statement);
            }
        }
    }

    /**
     * Reads the first column of the first row of a query on bacmdb; a query that gives no row
     * makes getInt throw.
     */
    static int count(String query) throws SQLException {
        try (Connection con = DriverManager.getConnection(System.getProperty("bacmdb.url"));
                ResultSet rs = con.createStatement().executeQuery(query)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** A folder of the content server. */
    static void folder(String guid, String name, String parent) throws SQLException {
        // A null parent is written as SQL NULL; the values follow the table's column order
        // FFOLDERGUID, FFOLDERNAME, FPARENTGUID.
        sql("bacmdb.url", "INSERT INTO PRD_OCS.FOLDERFOLDERS VALUES ('" + guid + "', '" + name + "', "
                + (parent == null ? "NULL" : "'" + parent + "'") + ")");
    }

    /** A content document D<did> in that folder, its primaryFile holding "doc<did>", its DOCMETA the fields COLUMN=sql value. */
    static void content(int did, String folder, String fileName, String... fields) throws SQLException {
        StringBuilder columns = new StringBuilder("DID, DDOCNAME");
        StringBuilder values = new StringBuilder(did + ", 'D" + did + "'");
        for (String field : fields) {
            // Each field splits at its first '=' and its right side is SQL text, so content(7,
            // "g1", "a.tif", "XTXTNUMLOTE='L1'") inserts into DOCMETA (DID, DDOCNAME, XTXTNUMLOTE)
            // the VALUES (7, 'D7', 'L1'); a field with no '=' throws.
            columns.append(", ").append(field, 0, field.indexOf('='));
            values.append(", ").append(field.substring(field.indexOf('=') + 1));
        }
        sql("bacmdb.url", "INSERT INTO PRD_OCS.REVISIONS VALUES (" + did + ", 'D" + did + "', 'T" + did + "')",
                "INSERT INTO PRD_OCS.FOLDERFILES VALUES ('D" + did + "', '" + fileName + "', '" + folder + "')",
                "INSERT INTO PRD_OCS.FILESTORAGE VALUES (" + did + ", 'primaryFile', STRINGTOUTF8('doc" + did + "'))",
                "INSERT INTO PRD_OCS.DOCMETA (" + columns + ") VALUES (" + values + ")");
    }

    static String run(String... args) throws Exception {
        return printed(() -> App.main(args));
    }

    /**
     * Synchronized because System.out is shared by the whole JVM; the finally block restores it
     * even when the job throws, but the captured text is echoed to the real output only when the
     * job returns.
     */
    static synchronized String printed(Job job) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        out.print(bytes);
        return bytes.toString();
    }

    static void write(String path, String... lines) throws Exception {
        Files.createDirectories(Paths.get(path).getParent());
        Files.write(Paths.get(path), Arrays.asList(lines));
    }

    static void mkdirs(String... paths) throws Exception {
        for (String path : paths) {
            Files.createDirectories(Paths.get(path));
        }
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    static Set<String> lines(String path) throws Exception {
        return new HashSet<>(Files.readAllLines(Paths.get(path)));
    }

    static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    static boolean exists(String path) {
        return new File(path).exists();
    }

    /** The file's content, once a download that runs on after the job has written it. */
    static String await(String path) throws Exception {
        // Polls for up to 200 × 50 ms, ten seconds, then waits 100 ms more so the writer can
        // finish; a file that never appears makes read throw.
        for (int i = 0; i < 200 && !exists(path); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        return read(path);
    }
}
