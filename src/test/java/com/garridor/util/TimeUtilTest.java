/*
 * Checks time helpers. It covers elapsed-time text from millisecond pairs, a test that dates and
 * calendars lie close in time to the first argument, the current time shifted to GMT by the
 * default zone's offset, and a sleep that accepts a negative value.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilTest {

    @Test
    public void elapsedTimesAndSameInstant() {
        // 2234 - 1000 = 1234 milliseconds, shown as 1.234 seconds.
        assertEquals("1.234 seconds", TimeUtil.elapsedTime(1000, 2234));
        // 90061000 milliseconds is one day, one hour, one minute and one second. For 5040, the
        // units above seconds are left out.
        assertEquals("1 days 1 hours 1 minutes 1.000 seconds", TimeUtil.longElapsedTime(0, 90061000));
        assertEquals("5.040 seconds", TimeUtil.longElapsedTime(0, 5040));
        assertTrue(TimeUtil.elapsedTime(System.currentTimeMillis()).endsWith(" seconds"));

        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(now.getTime() + 900));
        // Offsets of 900 and 500 milliseconds from the first date pass, while 1500 fails.
        assertTrue(TimeUtil.sameTime(now, cal, new Date(now.getTime() - 500)));
        assertFalse(TimeUtil.sameTime(now, new Date(now.getTime() + 1500)));
        try {
            // A single argument is rejected, because there is nothing to compare.
            TimeUtil.sameTime(now);
            fail();
        } catch (IllegalArgumentException ex) { }
        try {
            TimeUtil.sameTime(now, "later");
            fail();
        } catch (IllegalArgumentException ex) {
            // The message names the bad argument by its index counting from 0, so the String in
            // second place is param 1.
            assertTrue(ex.getMessage().contains("param 1"));
        }
    }

    @Test
    public void gmtNowAndSleep() {
        long before = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(before);
        // getCurrentGMT subtracts the default zone's offset from now, and 5 seconds are allowed
        // for timing.
        assertTrue(Math.abs(TimeUtil.getCurrentGMT().getTime() - (before - offset)) < 5000);
        TimeUtil.sleep(50);
        assertTrue(System.currentTimeMillis() - before >= 50);
        // A negative duration returns without throwing.
        TimeUtil.sleep(-1);
    }
}
