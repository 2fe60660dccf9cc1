/*
 * Tests the Argument checks. Valid calls return quietly. Each failure throws
 * IllegalArgumentException, and its message gives the argument's position and value.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import com.garridor.util.range.DecimalRange;
import com.garridor.util.range.NumericRange;

import org.junit.Test;

public class ArgumentTest {

    /**
     * Returns the exception's message, or null when the check passes.
     */
    private static String rejected(Runnable check) {
        try {
            check.run();
        } catch (IllegalArgumentException ex) {
            return ex.getMessage();
        }
        return null;
    }

    @Test
    public void checksNullEmptySignRangeAndType() {
        Argument.vNotNull("a", 1);
        // A blank " " passes, so only zero-length strings are refused.
        Argument.vNotEmpty("a", " ");
        // Zero passes both the positive and the negative check.
        Argument.vPositive(0, 5);
        Argument.vNegative(0, -5);
        Argument.vBetween(1, 3, 1, 3);
        Argument.vInRange(Argument.ByteRange, -128, 127);
        Argument.vTypeCheck("s", CharSequence.class);

        assertEquals("Argument Expected", rejected(() -> Argument.vNotNull((Object[]) null)));
        // Null and empty messages count arguments from 1, as in "arg #2".
        assertEquals("Null not allowed at arg #2", rejected(() -> Argument.vNotNull("a", null)));
        assertEquals("Empty string not allowed at arg #1", rejected(() -> Argument.vNotEmpty("")));
        // Sign and range messages give a zero-based index, so -1, the second value, is reported as
        // @(1).
        assertEquals("Expected positive value @(1):-1", rejected(() -> Argument.vPositive(1, -1)));
        assertEquals("Expected negative value @(0):1", rejected(() -> Argument.vNegative(1)));
        // The first two arguments are the bounds and the rest are the values checked.
        assertEquals("Value @(0):4 not within [1-3]", rejected(() -> Argument.vBetween(1L, 3L, 4)));
        assertNotNull(rejected(() -> Argument.vInRange(Argument.PositiveByteRange, -1)));
        // 1L << 31 is 2147483648, one more than Integer.MAX_VALUE, so it fails the int range.
        assertNotNull(rejected(() -> Argument.vInRange(Argument.IntRange, 1L << 31)));
        assertNull(rejected(() -> Argument.vInRange(Argument.PositiveIntRange, Integer.MAX_VALUE)));
        assertEquals("Integer is not an instance of String", rejected(() -> Argument.vTypeCheck(1, String.class)));
    }

    @Test
    public void rangeBoundsOfEachNumberType() {
        assertNull(rejected(() -> Argument.vInRange(new NumericRange(5, 8), 5, 8)));
        assertNotNull(rejected(() -> Argument.vInRange(new NumericRange(5, 8), 9)));
        // a decimal range drops its fraction
        assertNull(rejected(() -> Argument.vInRange(new DecimalRange("1.5", "2.9"), 1, 2)));
        assertNotNull(rejected(() -> Argument.vInRange(new DecimalRange("1.5", "2.9"), 3)));
    }
}
