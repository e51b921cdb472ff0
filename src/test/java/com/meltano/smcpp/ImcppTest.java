/*
 * Runs IMCPP end to end: main starts the program once before all the tests and stopProgram ends
 * its threads afterwards. Each test submits a row through SMSService, then polls the table and the
 * gateway folder until the program's threads have acted on it. The tests share one running program
 * and one table, so @Order fixes their sequence, and each test uses its own destination number to
 * find its row.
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

/** IMCPP as started by its main, with the com.jasson.im.api stand-in's gateway folder. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImcppTest {

    @BeforeAll
    static void start() {
        TestSupport.reset();
        IMCPP.main(new String[0]);
    }

    @AfterAll
    static void stop() {
        TestSupport.stopProgram();
    }

    @Test
    @Order(1)
    void sendWritesTheMessageUnderItsMessageIdAndMarksTheRowSent() {
        // The IM outbox line is "messageId<TAB>mobile<TAB>text" and has no source or format
        // fields.
        String id = submit("to one", "13911110001");

        await("the outbox line", () -> lines("im-outbox.txt").contains(id + "\t13911110001\tto one"));
        // The check is >= 13 because a report may already have moved the row on to 14 by the time
        // it is polled.
        await("the row sent", () -> status("13911110001") >= 13);
        assertNotNull(row(SELECT, "13911110001").get("DONETIME"));
    }

    @Test
    @Order(2)
    void reportCode0MarksTheRowDelivered() {
        submit("report me", "13911110004");

        await("status 14", () -> status("13911110004") == 14);
    }

    @Test
    @Order(3)
    void groupSendGoesOutInOneCallWithBothNumbers() {
        // A group row's MESSAGE_ID holds one id per number, joined by ';'; IM writes both numbers'
        // lines under the first of these ids.
        String id = submit("to two", "13911110002;13911110003").split(";")[0];

        await("the row sent", () -> status("13911110002;13911110003") == 13);
        assertTrue(lines("im-outbox.txt").contains(id + "\t13911110002\tto two"));
        assertTrue(lines("im-outbox.txt").contains(id + "\t13911110003\tto two"));
    }

    @Test
    @Order(4)
    void inboxLineBecomesAReceivedRow() throws Exception {
        // The inbox line's fields are sender, an id that becomes MESSAGE_ID, and the text; the row
        // is expected with MESSAGE_TYPE 1 and STATUS 7.
        TestSupport.write("im-inbox.txt", "13922220000\t4242\treply");

        await("the received row", () -> rows(SELECT, "13922220000").size() == 1);
        Map<String, Object> row = row(SELECT, "13922220000");
        assertEquals("reply", row.get("CONTENT"));
        assertEquals("4242", row.get("MESSAGE_ID"));
        assertEquals(1, number(row.get("MESSAGE_TYPE")));
        assertEquals(7, number(row.get("STATUS")));
    }

    @Test
    @Order(5)
    void failedSendIsRetriedUntilRetryMaxThenGetsStatus99() {
        // A directory in place of the outbox file makes every append fail, so each send attempt
        // fails; the finally removes the empty directory so later writes can succeed.
        File outbox = new File(TestSupport.GATEWAY, "im-outbox.txt");
        outbox.delete();
        outbox.mkdir();
        try {
            submit("no line", "13911110005");

            await("status 99", () -> status("13911110005") == 99);
            assertEquals(3, number(row(SELECT, "13911110005").get("RETRY")));
        } finally {
            outbox.delete();
        }
    }
}
