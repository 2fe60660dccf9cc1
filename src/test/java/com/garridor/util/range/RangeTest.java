/*
 * Checks parsing of whole-number and decimal ranges written as min-max, the inclusive membership
 * test, and the rejection of malformed input.
 */
package com.garridor.util.range;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class RangeTest {

    @Test
    public void parsesAndTestsMembership() {
        NumericRange range = NumericRange.parse("5-8");
        assertTrue(range.inRange(5));
        // Both ends are inclusive, and inRange accepts both int and long values.
        assertTrue(range.inRange(8L));
        assertFalse(range.inRange(9));
        assertEquals(Long.valueOf(5), range.min());

        DecimalRange decimal = DecimalRange.parse("1.5-2.5");
        // 2.50 counts as inside a range whose max is 2.5, so the comparison ignores scale, while
        // max returns the bound as it was written.
        assertTrue(decimal.inRange(new BigDecimal("2.50")));
        assertFalse(decimal.inRange(new BigDecimal("1.49")));
        assertEquals(new BigDecimal("2.5"), decimal.max());
        assertTrue(new DecimalRange(2, 2).inRange(new BigDecimal("2.00")));
    }

    @Test
    public void rejectsMalformedRanges() {
        // Each must throw IllegalArgumentException: a missing dash, min above max, a non-numeric
        // decimal, reversed string bounds, or a null value.
        Runnable[] bad = {
            () -> NumericRange.parse("5"),
            () -> NumericRange.parse("8-5"),
            () -> DecimalRange.parse("x"),
            () -> new DecimalRange("3", "2.5"),
            () -> new DecimalRange(1, 2).inRange(null),
        };
        for (Runnable r : bad) {
            try {
                r.run();
                fail();
            } catch (IllegalArgumentException ex) { }
        }
        try {
            // NumberFormatException extends IllegalArgumentException, so this case is caught on
            // its own to pin down the exact type.
            NumericRange.parse("a-b");
            fail();
        } catch (NumberFormatException ex) { }
    }
}
