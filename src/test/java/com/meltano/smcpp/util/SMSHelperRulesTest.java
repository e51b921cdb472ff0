/*
 * Pins the rules SMSHelper applies to text. ASCII means ASCII characters only, and the empty
 * string counts as ASCII. A message is long above 400 ASCII or 70 other characters. splitMessage
 * cuts parts of that limit and keeps any remainder as a last part.
 */
package com.meltano.smcpp.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules that decide a message's format and parts. */
class SMSHelperRulesTest {

    private final SMSHelper helper = new SMSHelper();

    @Test
    void asciiMeansPrintableAsciiOnly() throws Exception {
        assertTrue(helper.isAsciiMsg("Hello, world 123!"));
        assertTrue(helper.isAsciiMsg(""));
        assertFalse(helper.isAsciiMsg("会议 at 9"));
        assertFalse(helper.isAsciiMsg("caf\u00e9"));
    }

    @Test
    void longMeansOver400AsciiOrOver70Other() throws Exception {
        assertFalse(helper.isLongMsg("a".repeat(400)));
        assertTrue(helper.isLongMsg("a".repeat(401)));
        assertFalse(helper.isLongMsg("短".repeat(70)));
        assertTrue(helper.isLongMsg("短".repeat(71)));
    }

    @Test
    void splitCutsPartsOfTheLimitAndKeepsTheRest() {
        // 801 characters give two full parts plus 'c'; exactly 800 give two parts and no empty
        // third part.
        assertArrayEquals(new String[] {"a".repeat(400), "b".repeat(400), "c"},
                helper.splitMessage("a".repeat(400) + "b".repeat(400) + "c", SMSHelper.ASCII_ENCODING));
        assertArrayEquals(new String[] {"a".repeat(400), "b".repeat(400)},
                helper.splitMessage("a".repeat(400) + "b".repeat(400), SMSHelper.ASCII_ENCODING));
        // With GB encoding the limit is 70 characters, so 75 characters split into 70 and 5.
        assertArrayEquals(new String[] {"短".repeat(70), "长".repeat(5)},
                helper.splitMessage("短".repeat(70) + "长".repeat(5), SMSHelper.GB_ENCODING));
    }
}
