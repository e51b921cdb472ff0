/*
 * Calls SMSHelper's storage methods directly on a freshly emptied table: inserting rows and
 * getting back their generated ids, picking a row to send, looking up a meeting id by message id,
 * removing rows, updating status and retry, and queuing and fetching error messages. reset clears
 * both the message table and the error table before each test, so ids and row counts start from a
 * known state.
 */
package com.meltano.smcpp;

import static com.meltano.smcpp.TestSupport.number;
import static com.meltano.smcpp.TestSupport.row;
import static com.meltano.smcpp.TestSupport.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltano.smcpp.util.SMSHelper;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** SMSHelper's calls over the message table besides those the threads use. */
class MessageStoreTest {

    private final SMSHelper helper = new SMSHelper();

    @BeforeEach
    void reset() {
        TestSupport.reset();
    }

    /**
     * Builds an unsaved message; its id stays 0 until the id that addOneMsg returns is set on it.
     */
    private static ShortMessage message(String messageId, int status) {
        ShortMessage message = new ShortMessage();
        message.setMessageId(messageId);
        message.setContent("text " + messageId);
        message.setStatus(status);
        message.setDstMobile("15800000001");
        message.setRegisterId("worker");
        return message;
    }

    @Test
    void storeReadAndRemoveMessages() {
        int first = helper.addOneMsg(message("901", 0));
        int second = helper.addOneMsg(message("902", 0));
        // MEETINGID is set with plain SQL because message() does not fill it.
        rows("UPDATE TD_SEC_SMS_INTERFACE SET MEETINGID = ? WHERE ID = ?", "meeting9", second);

        assertEquals("901", row("SELECT MESSAGE_ID FROM TD_SEC_SMS_INTERFACE WHERE ID = ?", first).get("MESSAGE_ID"));
        assertTrue(second != first);
        // getOneMsg may pick either row, so the test only requires that it returns one of the two
        // ids.
        assertTrue(List.of(first, second).contains(helper.getOneMsg().getId()));
        assertEquals("meeting9", helper.getMeetingIDbyMessageID("902"));
        // An unknown message id yields an empty string, not null.
        assertEquals("", helper.getMeetingIDbyMessageID("999"));

        ShortMessage stored = message("901", 0);
        stored.setId(first);
        // Removal is keyed on the row id copied in here; afterwards exactly the second row is
        // left.
        helper.removeMessage(stored);
        assertEquals(second, number(row("SELECT ID FROM TD_SEC_SMS_INTERFACE").get("ID")));

        helper.clearDB();
        assertTrue(rows("SELECT * FROM TD_SEC_SMS_INTERFACE").isEmpty());
    }

    @Test
    void updateWithARetryCountStoresStatusAndCount() {
        ShortMessage message = message("921", 5);
        message.setId(helper.addOneMsg(message));

        // The stored STATUS takes 5 from the object, while RETRY takes the count passed in, 2.
        helper.updateMessage(message, 2);

        Map<String, Object> row = row("SELECT STATUS, RETRY FROM TD_SEC_SMS_INTERFACE WHERE ID = ?", message.getId());
        assertEquals(5, number(row.get("STATUS")));
        assertEquals(2, number(row.get("RETRY")));
    }

    @Test
    void errorMessagesThatMayBeRetried() {
        // Three candidates: status 1 with retry 0, status 0, and status 3 with RETRY forced to 3
        // below; the test expects only the first back from fetchErrorMessages.
        int[] ids = {helper.addOneMsg(message("911", 1)), helper.addOneMsg(message("912", 0)),
                helper.addOneMsg(message("913", 3))};
        rows("UPDATE TD_SEC_SMS_INTERFACE SET RETRY = 3 WHERE MESSAGE_ID = ?", "913");
        for (int id : ids) {
            // Only the id is set here, yet the fetched error message carries content, number and
            // worker, so those fields come from the stored row.
            ShortMessage message = new ShortMessage();
            message.setId(id);
            helper.addErrorMessage(message);
        }

        List<?> errors = helper.fetchErrorMessages();

        assertEquals(1, errors.size());
        ShortMessage error = (ShortMessage) errors.get(0);
        assertEquals(ids[0], error.getId());
        assertEquals("911", error.getMessageId());
        assertEquals("text 911", error.getContent());
        assertEquals(1, error.getStatus());
        assertEquals("15800000001", error.getDstMobile());
        assertEquals("worker", error.getRegisterId());
        assertEquals(0, error.getRetry());
    }
}
