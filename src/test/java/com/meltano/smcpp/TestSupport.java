/*
 * Gives the tests direct access to the program's H2 database and to the gateway folder. rows and
 * rowsIn run one statement per fresh connection and return the result rows as label-to-value maps,
 * and row requires exactly one of them. submit, status and number build on these to find a message
 * by its destination number. await polls a condition, while reset, write, lines and stopProgram
 * prepare and inspect the folder and end the program's threads.
 */
package com.meltano.smcpp;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The program's database (as poolman.xml names it) and the stand-in gateway folder, for the tests. */
class TestSupport {

    /**
     * AUTO_SERVER=TRUE lets the tests and the running program open the same file database at once;
     * INIT runs schema.sql on connect.
     */
    static final String URL = "jdbc:h2:./data/smcpp;MODE=Oracle;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
    static final File GATEWAY = new File("gateway");

    static List<Map<String, Object>> rows(String sql, Object... params) {
        return rowsIn(URL, sql, params);
    }

    static List<Map<String, Object>> rowsIn(String url, String sql, Object... params) {
        // Each call opens its own connection and keeps nothing between calls; every database here
        // logs in as sa with an empty password.
        try (Connection con = DriverManager.getConnection(url, "sa", "");
                PreparedStatement stmt = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            // execute answers false for updates, which leaves the list empty.
            if (stmt.execute()) {
                ResultSet rs = stmt.getResultSet();
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                        // Column labels are the keys, so the alias in 'COUNT(*) N' becomes key N;
                        // H2 reports unquoted names in upper case.
                        row.put(rs.getMetaData().getColumnLabel(c), rs.getObject(c));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            // SQL failures become AssertionError, so tests fail without having to declare
            // SQLException.
            throw new AssertionError(e);
        }
    }

    /** the one row the query finds */
    static Map<String, Object> row(String sql, Object... params) {
        List<Map<String, Object>> rows = rows(sql, params);
        if (rows.size() != 1) {
            fail("expected one row, found " + rows);
        }
        return rows.get(0);
    }

    static final String SELECT = "SELECT * FROM TD_SEC_SMS_INTERFACE WHERE DSTMOBILE = ?";

    /** submits a message through SMSService; its MESSAGE_ID */
    static String submit(String content, String dstMobile) {
        new SMSService().sendMessage(content, dstMobile, "", "m");
        // Assumes the destination number occurs in only one row; with two such rows, row() fails.
        return (String) row(SELECT, dstMobile).get("MESSAGE_ID");
    }

    static int status(String dstMobile) {
        return number(row(SELECT, dstMobile).get("STATUS"));
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    /**
     * Polls every 200 ms for up to 90 s; a condition that turns true after 1 s is checked about
     * six times.
     */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<String> lines(String file) {
        try {
            File f = new File(GATEWAY, file);
            // A missing file, or a directory at that path as the failure tests create, reads as no
            // lines.
            return f.isFile() ? Files.readAllLines(f.toPath()) : Collections.emptyList();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void write(String file, String line) throws IOException {
        GATEWAY.mkdirs();
        // Appends one line and creates the file if needed; the bytes use the platform default
        // charset.
        Files.write(new File(GATEWAY, file).toPath(), (line + "\n").getBytes(), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }

    /** an empty gateway folder and message table */
    static void reset() {
        deleteAll(GATEWAY);
        rows("DELETE FROM TD_SEC_SMS_INTERFACE");
        rows("DELETE FROM TD_SEC_SMS_ERROR");
    }

    /**
     * Deletes depth first because File.delete fails on a non-empty directory; a missing path is
     * ignored.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** stops the program as README says, and waits for its fetch, send and receive threads to end */
    static void stopProgram() {
        // Setting EXIT to 1 is the stop signal; the wait ends once no FetchThread, SendThread or
        // ReceiveThread is alive.
        rows("UPDATE TD_SMS_EXIT SET EXIT = 1");
        await("the threads to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> t.isAlive() && (t instanceof FetchThread || t instanceof SendThread || t instanceof ReceiveThread)));
    }
}
