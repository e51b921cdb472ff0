/*
 * Drives a Modem built with module 0 and source number 13800000000 against the gateway folder. A
 * single send and a group send land as outbox lines, a group with no line written counts as a
 * failure, and queued report lines map to statuses. init runs after reset before each test, so
 * every test starts with an empty folder and a freshly connected modem.
 */
package com.meltano.smcpp;

import static com.meltano.smcpp.TestSupport.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Modem's branches: single or group send, and the send report's status. */
class ModemTest {

    private final Modem modem = new Modem(0, "13800000000");

    @BeforeEach
    void reset() {
        TestSupport.reset();
        modem.init();
    }

    private static ShortMessage message(String messageId, String dstMobile) {
        ShortMessage message = new ShortMessage();
        message.setId(1);
        message.setMessageId(messageId);
        message.setDstMobile(dstMobile);
        message.setContent("hi");
        return message;
    }

    @Test
    void oneNumberIsSentAloneUnderItsMessageIdSeveralAsAGroupWithAnIdEach() {
        assertEquals(Constant.SEND_SUCCESS, modem.sendMessage(message("501", "15800000001")));
        assertEquals(Constant.SEND_SUCCESS, modem.sendMessage(message("502;503", "15800000002;15800000003")));

        // Outbox fields are id, destination, source, format and text; the group's ids '502;503'
        // pair with its numbers by position, giving one line each.
        assertEquals(List.of("501\t15800000001\t13800000000\t0\thi", "502\t15800000002\t13800000000\t0\thi",
                "503\t15800000003\t13800000000\t0\thi"), lines("outbox.txt"));
    }

    @Test
    void aGroupOfWhichNoNumberIsSentIsAFailure() {
        // A directory named outbox.txt makes every append fail, so no number in the group gets
        // written.
        new File(TestSupport.GATEWAY, "outbox.txt").mkdirs();

        assertEquals(Constant.SEND_OTHER, modem.sendMessage(message("504;505", "15800000004;15800000005")));
    }

    @Test
    void reportResultGivesTheStatus() throws Exception {
        TestSupport.write("reports.txt", "601\t15800000001\t13800000000\t2026-12-17 10:00:00.0\t1");
        TestSupport.write("reports.txt", "602\t15800000001\t13800000000\t2026-12-17 10:00:00.0\t0");
        TestSupport.write("reports.txt", "603\t15800000001\t13800000000\t2026-12-17 10:00:00.0\t7");

        // Report result 1 gives 14, 0 gives 15 and any other value (here 7) gives 16; each call
        // takes one queued report, so a fourth call finds none.
        int[] statuses = {14, 15, 16};
        for (int i = 0; i < statuses.length; i++) {
            ShortMessage report = (ShortMessage) modem.receiveSendResponseMessages().get(0);
            assertEquals("60" + (i + 1), report.getMessageId());
            assertEquals(2, report.getMessageType());
            assertEquals(statuses[i], report.getStatus());
        }
        assertTrue(modem.receiveSendResponseMessages().isEmpty());
    }
}
