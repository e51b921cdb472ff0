/*
 * Runs SMCPP end to end from its main, with one shared program and table and the test order fixed
 * by @Order. A send appears as an outbox line and sets the row's status and done time, and a
 * queued report raises the row to delivered. A group send writes one line per number, and an inbox
 * line becomes a received row. A blocked outbox drives retries to status 99, and restarting a
 * DaemonThread resets rows. Each test finds its row by a destination number of its own.
 */
package com.meltano.smcpp;

import static com.meltano.smcpp.TestSupport.await;
import static com.meltano.smcpp.TestSupport.lines;
import static com.meltano.smcpp.TestSupport.number;
import static com.meltano.smcpp.TestSupport.row;
import static com.meltano.smcpp.TestSupport.rows;
import static com.meltano.smcpp.TestSupport.SELECT;
import static com.meltano.smcpp.TestSupport.status;
import static com.meltano.smcpp.TestSupport.submit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** SMCPP as started by its main, with the SMCPPAPI stand-in's gateway folder. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SmcppTest {

    @BeforeAll
    static void start() {
        TestSupport.reset();
        SMCPP.main(new String[0]);
    }

    @AfterAll
    static void stop() {
        TestSupport.stopProgram();
    }

    @Test
    @Order(1)
    void sendWritesTheMessageUnderItsMessageIdAndMarksTheRowSent() {
        String id = submit("to one", "15811110001");

        // A single send carries the row's MESSAGE_ID, source 13800000000 and format 0 for ASCII
        // text.
        await("the outbox line", () -> lines("outbox.txt").contains(id + "\t15811110001\t13800000000\t0\tto one"));
        // The check is >= 13 because the queued report may already have moved the row on to 14.
        await("the row sent", () -> status("15811110001") >= 13);
        Map<String, Object> row = row(SELECT, "15811110001");
        assertEquals("13800000000", row.get("SRCMOBILE"));
        assertNotNull(row.get("DONETIME"));
    }

    @Test
    @Order(2)
    void sendReportMarksTheRowDelivered() {
        submit("report me", "15811110004");

        await("status 14", () -> status("15811110004") == 14);
    }

    @Test
    @Order(3)
    void groupSendWritesALineForEachNumberWithItsOwnId() {
        // Unlike IM, each number is written under its own id, taken in order from the ';'-joined
        // MESSAGE_ID.
        String[] ids = submit("to two", "15811110002;15811110003").split(";");

        await("the row sent", () -> status("15811110002;15811110003") == 13);
        assertTrue(lines("outbox.txt").contains(ids[0] + "\t15811110002\t13800000000\t0\tto two"));
        assertTrue(lines("outbox.txt").contains(ids[1] + "\t15811110003\t13800000000\t0\tto two"));
    }

    @Test
    @Order(4)
    void inboxLineBecomesAReceivedRow() throws Exception {
        // The sender carries the two-digit prefix 86; the stored DSTMOBILE is expected without it,
        // MESSAGE_ID is expected to be a generated number, and the line is expected to be taken
        // out of inbox.txt.
        TestSupport.write("inbox.txt", "8613900001111\thello back");

        await("the received row", () -> rows(SELECT, "13900001111").size() == 1);
        Map<String, Object> row = row(SELECT, "13900001111");
        assertEquals("hello back", row.get("CONTENT"));
        assertEquals(1, number(row.get("MESSAGE_TYPE")));
        assertEquals(7, number(row.get("STATUS")));
        assertEquals("13800000000", row.get("SRCMOBILE"));
        assertTrue(((String) row.get("MESSAGE_ID")).matches("\\d+"));
        assertTrue(lines("inbox.txt").isEmpty());
    }

    @Test
    @Order(5)
    void failedSendIsRetriedUntilRetryMaxThenGetsStatus99() {
        File outbox = new File(TestSupport.GATEWAY, "outbox.txt");
        outbox.delete();
        outbox.mkdir();
        try {
            submit("no line", "15811110005");

            // The first wait catches the row back at status 0 with RETRY 1 after one failure;
            // further failures are expected to raise RETRY to 3 and then leave the row at 99.
            await("the first retry", () -> rows(SELECT + " AND STATUS = 0 AND RETRY = 1", "15811110005").size() == 1);
            await("status 99", () -> status("15811110005") == 99);
            assertEquals(3, number(row(SELECT, "15811110005").get("RETRY")));
        } finally {
            outbox.delete();
        }
    }

    @Test
    @Order(6)
    void exitStopsTheThreadsAndARestartResetsRowsAt11And99() {
        // The running program is ended first, so the DaemonThread started below is the only thread
        // working on the table.
        TestSupport.stopProgram();

        // The row set to 11 here and the row left at 99 by the retry test are both expected back
        // at 0 once a fresh DaemonThread runs.
        rows("UPDATE TD_SEC_SMS_INTERFACE SET STATUS = 11 WHERE DSTMOBILE = ?", "15811110001");
        new DaemonThread(new Queue()).start();
        await("status 0", () -> status("15811110001") == 0 && status("15811110005") == 0);
    }
}
