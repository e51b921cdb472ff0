/*
 * Submits messages through MessageService, backed by SMSService, and checks the rows that get
 * stored. A plain message gives one pending row with worker, source and meeting fields. A group
 * gives one row with an id for each number, and long text gives one row per part. An empty
 * destination stores nothing, and a failed insert answers -1 with nothing stored.
 */
package com.meltano.smcpp;

import static com.meltano.smcpp.TestSupport.number;
import static com.meltano.smcpp.TestSupport.row;
import static com.meltano.smcpp.TestSupport.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Submitting a message through MessageService, as other systems do. */
class SubmitTest {

    private final MessageService service = new SMSService();

    @BeforeEach
    void reset() {
        TestSupport.reset();
    }

    @Test
    void asciiTextToOneNumberStoresOneRowToSend() {
        // The worker name also fills SRCMOBILE; MESSAGE_TYPE 0 and STATUS 0 leave the row pending
        // for sending.
        assertEquals(0, service.sendMessage("hello", "15800001111", "worker1", "meeting1"));

        Map<String, Object> row = row("SELECT * FROM TD_SEC_SMS_INTERFACE");
        assertEquals("hello", row.get("CONTENT"));
        assertEquals("15800001111", row.get("DSTMOBILE"));
        assertEquals(0, number(row.get("MESSAGE_TYPE")));
        assertEquals(0, number(row.get("STATUS")));
        assertEquals("worker1", row.get("WORKER_NAME"));
        assertEquals("worker1", row.get("SRCMOBILE"));
        assertEquals("meeting1", row.get("MEETINGID"));
        assertTrue(((String) row.get("MESSAGE_ID")).matches("\\d+"), "MESSAGE_ID from the sequence");
    }

    @Test
    void textToTwoNumbersStoresOneRowWithAnIdForEach() {
        service.sendMessage("hello", "15800001111;15800002222", "", "m");

        Map<String, Object> row = row("SELECT * FROM TD_SEC_SMS_INTERFACE");
        assertEquals("15800001111;15800002222", row.get("DSTMOBILE"));
        // Two numbers joined by ';' get two distinct sequence ids, joined the same way in a single
        // row.
        String[] ids = ((String) row.get("MESSAGE_ID")).split(";");
        assertEquals(2, ids.length);
        assertTrue(Integer.parseInt(ids[0]) != Integer.parseInt(ids[1]));
    }

    @Test
    void longTextsAreStoredOneRowPerPart() {
        // 450 ASCII characters are expected as parts of 400 and 50; 71 Chinese characters pass the
        // 70 limit and give two rows, the first holding 70.
        service.sendMessage("a".repeat(450), "15800001111", "w", "m");
        service.sendMessage("短".repeat(71), "15800002222", "w", "m");

        List<Map<String, Object>> ascii = rows("SELECT CONTENT FROM TD_SEC_SMS_INTERFACE WHERE DSTMOBILE = ? ORDER BY ID",
                "15800001111");
        assertEquals("a".repeat(400), ascii.get(0).get("CONTENT"));
        assertEquals("a".repeat(50), ascii.get(1).get("CONTENT"));
        List<Map<String, Object>> chinese = rows(
                "SELECT CONTENT FROM TD_SEC_SMS_INTERFACE WHERE DSTMOBILE = ? ORDER BY ID", "15800002222");
        assertEquals(2, chinese.size());
        assertEquals("短".repeat(70), chinese.get(0).get("CONTENT"));
    }

    @Test
    void aMessageThatCannotBeStoredIsRefused() {
        // A 101-character meeting id is expected to make the insert fail, so the call answers -1
        // and leaves no row.
        assertEquals(-1, service.sendMessage("hello", "15800001111", "w", "m".repeat(101)));
        assertEquals(0, rows("SELECT * FROM TD_SEC_SMS_INTERFACE").size());
    }

    @Test
    void emptyDestinationStoresNothing() {
        // An empty destination still answers 0 but stores no row.
        assertEquals(0, service.sendMessage("hello", "", "w", "m"));
        assertEquals(0, rows("SELECT * FROM TD_SEC_SMS_INTERFACE").size());
    }
}
