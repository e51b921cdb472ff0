/*
 * Checks IM against files in the gateway folder: an inbox line is read back with its Chinese text
 * intact, and report lines map code 0 to status 14, code 102 to 15 and any other code to 16, each
 * under its message id.
 */
package com.meltano.smcpp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** IM's mapping of report codes to statuses, and its received messages. */
class IMTest {

    @Test
    void chineseTextIsReceivedAsSent() throws Exception {
        TestSupport.reset();
        TestSupport.write("im-inbox.txt", "13900000001\t0\t你好，收到");

        ShortMessage received = (ShortMessage) new IM("sms", "sms", "1").receiveMessages().get(0);

        assertEquals("你好，收到", received.getContent());
    }

    @Test
    void reportCode0Gives14Code102Gives15OthersGive16() throws Exception {
        TestSupport.reset();
        // Report lines are "id<TAB>mobile<TAB>code" and are written in this order, so list index i
        // holds id 70(i+1).
        TestSupport.write("im-reports.txt", "701\t13900000001\t0");
        TestSupport.write("im-reports.txt", "702\t13900000001\t102");
        TestSupport.write("im-reports.txt", "703\t13900000001\t5");

        List<?> reports = new IM("sms", "sms", "1").receiveSendResponseMessages();

        int[] statuses = {14, 15, 16};
        assertEquals(3, reports.size());
        for (int i = 0; i < statuses.length; i++) {
            ShortMessage report = (ShortMessage) reports.get(i);
            assertEquals("70" + (i + 1), report.getMessageId());
            assertEquals(statuses[i], report.getStatus());
        }
    }
}
