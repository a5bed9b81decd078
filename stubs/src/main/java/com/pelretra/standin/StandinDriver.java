/*
 * Stand-in for the Oracle databases (BACMDB, BACRECDB, BACPDB, BASIG): a JDBC driver for URLs
 * jdbc:standin:<path> that hands on to an H2 file database at <path>, relative to the working folder,
 * in Oracle mode and with credentials of its own. On connect it creates, where missing, the tables
 * that the program's SQL names, and it rewrites Oracle's START WITH ... CONNECT BY PRIOR subqueries
 * into recursive queries that H2 runs.
 */
package com.pelretra.standin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandinDriver implements Driver {

    private static final String PREFIX = "jdbc:standin:";

    private static final Pattern CONNECT_BY = Pattern.compile(
            "SELECT\\s+(\\w+)\\s+FROM\\s+([\\w.]+)\\s+START\\s+WITH\\s+(.+?)\\s+CONNECT\\s+BY\\s+PRIOR\\s+(\\w+)\\s*=\\s*(\\w+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final String[] SCHEMA = {
        "CREATE SCHEMA IF NOT EXISTS PRD_OCS",
        "CREATE TABLE IF NOT EXISTS PRD_OCS.DOCMETA (DID INT, DDOCNAME VARCHAR(100), XIDCPROFILE VARCHAR(100),"
                + " XTXTREFERENCIA VARCHAR(100), XNUMCLIENTE VARCHAR(100), XTXTCODPRODUCTO VARCHAR(100),"
                + " XTXTCODDOCUMENTO VARCHAR(100), XTXTNUMLOTE VARCHAR(100), XTXTUSUARIOSCAN VARCHAR(100),"
                + " XTXTUSUARIOINDICE VARCHAR(100), XTXTIDFORMULARIO VARCHAR(100), XTXTPERSONA VARCHAR(100),"
                + " XFECACTUALIZACIO TIMESTAMP, XTXTFECHAPROCESAMIENTO TIMESTAMP, XTXTFECHASCAN TIMESTAMP,"
                + " XFECAPERTURA TIMESTAMP)",
        "CREATE TABLE IF NOT EXISTS PRD_OCS.REVISIONS (DID INT, DDOCNAME VARCHAR(100), DDOCTITLE VARCHAR(255))",
        "CREATE TABLE IF NOT EXISTS PRD_OCS.FOLDERFILES (DDOCNAME VARCHAR(100), FFILENAME VARCHAR(255),"
                + " FPARENTGUID VARCHAR(100))",
        "CREATE TABLE IF NOT EXISTS PRD_OCS.FOLDERFOLDERS (FFOLDERGUID VARCHAR(100), FFOLDERNAME VARCHAR(255),"
                + " FPARENTGUID VARCHAR(100))",
        "CREATE TABLE IF NOT EXISTS PRD_OCS.FILESTORAGE (DID INT, DRENDITIONID VARCHAR(100), BFILEDATA BLOB)",
        "CREATE SCHEMA IF NOT EXISTS RECOGNITION",
        "CREATE TABLE IF NOT EXISTS RECOGNITION.DOCUMENT (ID INT, NAME VARCHAR(255), BATCHFOLDERID INT, STATE INT)",
        "CREATE TABLE IF NOT EXISTS RECOGNITION.BATCHFOLDER (ID INT, BATCHID INT)",
        "CREATE TABLE IF NOT EXISTS RECOGNITION.BATCH (ID INT, CREATIONPROJECTID INT, STATE INT)",
        "CREATE TABLE IF NOT EXISTS RECOGNITION.DOCUMENTFILE (DOCUMENTID INT, FILEID INT)",
        "CREATE TABLE IF NOT EXISTS RECOGNITION.FILE_ (ID INT, VALUE BLOB)",
        "CREATE SCHEMA IF NOT EXISTS WCC_CAPTURE",
        "CREATE TABLE IF NOT EXISTS WCC_CAPTURE.ECAUDIT (ECBATCH VARCHAR(100), ECWORKSPACE INT,"
                + " ECACTIONDESC VARCHAR(255))",
        "CREATE SCHEMA IF NOT EXISTS BAODITRG",
        "CREATE TABLE IF NOT EXISTS BAODITRG.FCT_VENTAS_SOLICITUDES (REFERENCIA VARCHAR(100),"
                + " CODPRODUCTO VARCHAR(100))"
    };

    static {
        try {
            DriverManager.registerDriver(new StandinDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String path = new File(url.substring(PREFIX.length())).getAbsolutePath();
        // The user and password in info are ignored and H2 is always opened as sa with an empty
        // password, unlike an Oracle driver, which checks the credentials it is given.
        Connection con = DriverManager.getConnection("jdbc:h2:" + path + ";MODE=Oracle;NON_KEYWORDS=VALUE", "sa", "");
        try (Statement stmt = con.createStatement()) {
            for (String ddl : SCHEMA) {
                stmt.execute(ddl);
            }
        }
        return (Connection) rewriting(con, Connection.class);
    }

    /** Oracle's hierarchical subquery as the recursive query that H2 runs. */
    static String rewrite(String sql) {
        // Only the form SELECT col FROM table START WITH cond CONNECT BY PRIOR a = b is rewritten,
        // unlike Oracle, which also accepts CONNECT BY before START WITH. The recursive query
        // keeps only columns a and b, so col must be one of them.
        return CONNECT_BY.matcher(sql).replaceAll(m -> Matcher.quoteReplacement(
                "WITH RECURSIVE h(" + m.group(4) + ", " + m.group(5) + ") AS (SELECT " + m.group(4) + ", " + m.group(5)
                + " FROM " + m.group(2) + " WHERE " + m.group(3) + " UNION ALL SELECT c." + m.group(4) + ", c."
                + m.group(5) + " FROM " + m.group(2) + " c JOIN h ON c." + m.group(5) + " = h." + m.group(4)
                + ") SELECT " + m.group(1) + " FROM h"));
    }

    private static Object rewriting(Object target, Class<?> type) {
        return Proxy.newProxyInstance(StandinDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            String name = method.getName();
            if ((name.startsWith("prepare") || name.startsWith("execute")) && args != null && args[0] instanceof String) {
                args[0] = rewrite((String) args[0]);
            }
            try {
                Object result = method.invoke(target, args);
                return method.getReturnType() == Statement.class ? rewriting(result, Statement.class) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
