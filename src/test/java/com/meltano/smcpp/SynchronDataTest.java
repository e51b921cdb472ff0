/*
 * Runs SMSHelper.synchronData between two H2 databases: the program's table and an in-memory
 * gateway database built from im-gateway.sql. Before each test both sides are emptied and the
 * helper is pointed at them through its two data-source setters. The tests check the three flows
 * of one run. Pending rows go out to api_mt_1 and get DBFLAG 1, replies in api_mo_1 come back as
 * received rows and are deleted, and reports in api_rpt_1 set statuses and are deleted.
 */
package com.meltano.smcpp;

import static com.meltano.smcpp.TestSupport.number;
import static com.meltano.smcpp.TestSupport.row;
import static com.meltano.smcpp.TestSupport.rows;
import static com.meltano.smcpp.TestSupport.rowsIn;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltano.smcpp.util.SMSHelper;

import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** SMSHelper.synchronData between the program's database and the IM gateway's (apiCode 1). */
class SynchronDataTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and INIT runs the
     * script on connect; basedir must be set as a system property for the script path to resolve.
     */
    private static final String GATEWAY_URL = "jdbc:h2:mem:imgateway;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '"
            + System.getProperty("basedir") + "/stubs/im-gateway.sql'";
    private static final String INSERT = "INSERT INTO TD_SEC_SMS_INTERFACE (MESSAGE_ID, CONTENT, STATUS, MESSAGE_TYPE,"
            + " SRCMOBILE, DSTMOBILE, DBFLAG) VALUES (?, ?, ?, ?, ?, ?, ?)";

    private final SMSHelper helper = new SMSHelper();

    @BeforeEach
    void reset() {
        TestSupport.reset();
        rowsIn(GATEWAY_URL, "DELETE FROM api_mt_1");
        rowsIn(GATEWAY_URL, "DELETE FROM api_mo_1");
        rowsIn(GATEWAY_URL, "DELETE FROM api_rpt_1");
        helper.setOracledataSource(dataSource(TestSupport.URL));
        helper.setMysqldataSource(dataSource(GATEWAY_URL));
    }

    /**
     * Every data source logs in as sa, the same login that rowsIn uses.
     */
    private static JdbcDataSource dataSource(String url) {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(url);
        dataSource.setUser("sa");
        return dataSource;
    }

    /**
     * DBFLAG 1 marks a row as already passed to the gateway.
     */
    private static int dbflag(String messageId) {
        return number(row("SELECT DBFLAG FROM TD_SEC_SMS_INTERFACE WHERE MESSAGE_ID = ?", messageId).get("DBFLAG"));
    }

    @Test
    void pendingMessagesGoToTheGatewayAndRepliesComeBack() {
        // Only this row is expected to go out: source 1, status 0 and DBFLAG 0. The others differ
        // in source, destination, status or flag.
        rows(INSERT, "601;611", "to two", 0, 0, "1", "13900000001;13500000002", 0);
        rows(INSERT, "602", "other apiCode", 0, 0, "2", "13900000001", 0);
        rows(INSERT, "603", "not IM", 0, 0, "1", "15800000001", 0);
        rows(INSERT, "604", "sent already", 13, 0, "1", "13900000001", 0);
        rows(INSERT, "605", "synchronised already", 0, 0, "1", "13900000001", 1);
        rowsIn(GATEWAY_URL, "INSERT INTO api_mo_1 (SM_ID, MOBILE, CONTENT) VALUES (?, ?, ?)", 650, "13700000001", "re");

        helper.synchronData();

        List<Map<String, Object>> sent = rowsIn(GATEWAY_URL, "SELECT * FROM api_mt_1");
        assertEquals(1, sent.size());
        // SM_ID takes the first id before ';', and the group's numbers are joined with commas into
        // one gateway row.
        assertEquals(601L, ((Number) sent.get(0).get("SM_ID")).longValue());
        assertEquals("13900000001,13500000002", sent.get(0).get("MOBILES"));
        assertEquals("to two", sent.get(0).get("CONTENT"));
        assertEquals(1, dbflag("601;611"));
        assertEquals(0, dbflag("602"));
        assertEquals(0, dbflag("603"));
        assertEquals(0, dbflag("604"));

        Map<String, Object> reply = row("SELECT * FROM TD_SEC_SMS_INTERFACE WHERE MESSAGE_TYPE = 1");
        assertEquals("650", reply.get("MESSAGE_ID"));
        assertEquals("13700000001", reply.get("DSTMOBILE"));
        assertEquals("re", reply.get("CONTENT"));
        assertTrue(rowsIn(GATEWAY_URL, "SELECT * FROM api_mo_1").isEmpty());
    }

    @Test
    void reportCode0DeliversOtherCodesLetTheMessageGoAgain() {
        // Both rows are sent and flagged. Code 0 is expected to give status 14, while code 9 is
        // expected to reset DBFLAG to 0 so the row goes again, with its status left at 13.
        rows(INSERT, "701", "a", 13, 0, "1", "13900000001", 1);
        rows(INSERT, "702", "b", 13, 0, "1", "13900000001", 1);
        rowsIn(GATEWAY_URL, "INSERT INTO api_rpt_1 (SM_ID, RPT_CODE, RPT_DESC) VALUES (?, ?, ?)", 701, 0, "ok");
        rowsIn(GATEWAY_URL, "INSERT INTO api_rpt_1 (SM_ID, RPT_CODE, RPT_DESC) VALUES (?, ?, ?)", 702, 9, "failed");

        helper.synchronData();

        assertEquals(14, number(row("SELECT STATUS FROM TD_SEC_SMS_INTERFACE WHERE MESSAGE_ID = ?", "701").get("STATUS")));
        assertEquals(1, dbflag("701"));
        assertEquals(13, number(row("SELECT STATUS FROM TD_SEC_SMS_INTERFACE WHERE MESSAGE_ID = ?", "702").get("STATUS")));
        assertEquals(0, dbflag("702"));
        assertTrue(rowsIn(GATEWAY_URL, "SELECT * FROM api_rpt_1").isEmpty());
    }

    @Test
    void aGatewayThatRefusesTheLoginEndsTheSyncWithTheConnectionsClosed() {
        // A separate empty database serves the program side, so its session count shows whether
        // synchronData left a connection open.
        String program = "jdbc:h2:mem:program;DB_CLOSE_DELAY=-1";
        helper.setOracledataSource(dataSource(program));
        JdbcDataSource gateway = dataSource(GATEWAY_URL);
        // The login as an unknown user fails on the gateway side; synchronData is expected not to
        // throw and to leave only the test's own session open.
        gateway.setUser("nobody");
        helper.setMysqldataSource(gateway);

        assertDoesNotThrow(helper::synchronData);
        assertEquals(1L, rowsIn(program, "SELECT COUNT(*) N FROM INFORMATION_SCHEMA.SESSIONS").get(0).get("N"));
    }

    @Test
    void longTextGoesAsOneGatewayRowPerPart() {
        // 410 ASCII characters split at 400 into two gateway rows, both under SM_ID 801; ORDER BY
        // CONTENT puts the 'a' part first.
        rows(INSERT, "801", "a".repeat(400) + "b".repeat(10), 0, 0, "1", "13900000001", 0);

        helper.synchronData();

        List<Map<String, Object>> sent = rowsIn(GATEWAY_URL, "SELECT * FROM api_mt_1 ORDER BY CONTENT");
        assertEquals(2, sent.size());
        assertEquals("a".repeat(400), sent.get(0).get("CONTENT"));
        assertEquals("b".repeat(10), sent.get(1).get("CONTENT"));
        assertEquals(801L, ((Number) sent.get(1).get("SM_ID")).longValue());
    }
}
