/*
 * Covers string helpers. These include message formatting that tolerates apostrophes, HTML and
 * JavaScript escaping, digit filtering, duration text, truncation that can ignore markup tags,
 * padding, null-aware comparison, word wrapping, and a hex dump to standard output.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void escapesFormatsAndFilters() {
        assertEquals("it''s", StringUtil.escapeMessageFormat("it's"));
        // A lone apostrophe stays literal and a doubled one becomes one. The placeholder is still
        // filled even when it sits between quotes.
        assertEquals("can't go, it's 'go'", StringUtil.format("can't {0}, it''s '{0}'", "go"));
        assertEquals("Press 'y' to confirm now", StringUtil.format("Press 'y' to confirm {0}", "now"));
        // Dollar signs and backslashes in the pattern come through unchanged.
        assertEquals("'$' or '\\' x", StringUtil.format("'$' or '\\' {0}", "x"));
        // Angle brackets and ampersands become entities, while the double quote is left as it is.
        assertEquals("&lt;a href=&amp;&gt;\"", StringUtil.filter("<a href=&>\""));
        // Newline, carriage return, backslash and both quote kinds each gain a leading backslash.
        assertEquals("a\\nb\\r\\\\\\'\\\"", StringUtil.escapeJavascript("a\nb\r\\'\""));
        assertEquals("x", StringUtil.longMessage("x").toString());
        assertEquals("0123", StringUtil.digitsOnly("(01) 2-3"));
        assertNull(StringUtil.digitsOnly(null));
    }

    @Test
    public void formatsDurations() {
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds. Hours do not wrap at 24, so 90000
        // seconds is 25 hours and 3600000 seconds is 1000 hours.
        assertEquals("01:02:05", StringUtil.formatDuration(3725));
        assertEquals("25:00:00", StringUtil.formatDuration(90000));
        assertEquals("1000:00:00", StringUtil.formatDuration(3600000));
        // 90061 is 86400 + 3600 + 60 + 1, giving one of each unit in singular form, with and
        // before the last part.
        assertEquals("1 day, 1 hour, 1 minute and 1 second", StringUtil.formatDurationLong(90061));
        // Zero hours and minutes are left out, so only days and seconds are listed.
        assertEquals("2 days and 5 seconds", StringUtil.formatDurationLong(2 * 86400 + 5));
        assertEquals("1 hour, 1 minute", StringUtil.formatDurationLong(3660));
        // A duration of zero reads as 0 minutes.
        assertEquals("0 minutes", StringUtil.formatDurationLong(0));
    }

    @Test
    public void truncatesWithAndWithoutMarkup() {
        // Too-long text is cut to the limit minus 3 and given three dots, so 10 gives seven
        // letters. With a limit of 2 the text is simply cut, without dots.
        assertEquals("abcdefg...", StringUtil.ensureMaxLength("abcdefghijkl", 10));
        assertEquals("abcdefghij", StringUtil.ensureMaxLength("abcdefghij", 10));
        assertEquals("ab", StringUtil.ensureMaxLength("abcdef", 2));
        // Tags do not count toward the limit, and the closing tag is kept after the dots. In the
        // next case, text after the cut, including what follows the tag, is dropped.
        assertEquals("<b>abcdefg...</b>", StringUtil.ensureMaxLengthExcludeMarkup("<b>abcdefghijkl</b>", 10));
        assertEquals("<b>abcdefg...</b>", StringUtil.ensureMaxLengthExcludeMarkup("<b>abcdefghijk</b> more", 10));
        // The visible text is exactly 10 characters, so it is returned unchanged.
        assertEquals("<i>short</i> text", StringUtil.ensureMaxLengthExcludeMarkup("<i>short</i> text", 10));
        assertEquals(2, StringUtil.getLengthExcludeMarkup("a<b>c"));
        assertEquals("ac", StringUtil.stripMarkup("a<b>c"));
        // An unclosed tag drops everything from the angle bracket on.
        assertEquals("a", StringUtil.stripMarkup("a<b"));
    }

    @Test
    public void padsComparesAndWraps() {
        assertEquals("  ab", StringUtil.padLeft("ab", 4));
        // null is padded as the text null.
        assertEquals("null  ", StringUtil.padRight(null, 6));
        assertTrue(StringUtil.equalsWithNullCheck(null, null));
        assertFalse(StringUtil.equalsWithNullCheck("a", null));
        String[] sorted = {null, "b", "a"};
        // Nulls sort after every string.
        Arrays.sort(sorted, StringUtil::compareWithNullCheck);
        assertArrayEquals(new String[] {"a", "b", null}, sorted);
        // Wrapping breaks at spaces within width 5. A longer word is split at 5, and a newline
        // forces a break.
        assertArrayEquals(new String[] {"aaa", "bbb", "ccc"}, StringUtil.wordWrap("aaa bbb ccc", 5));
        assertArrayEquals(new String[] {"abcde", "fg"}, StringUtil.wordWrap("abcdefg", 5));
        assertArrayEquals(new String[] {"a", "b c"}, StringUtil.wordWrap("a\nb c", 5));
    }

    @Test
    public void hexDumpPrintsSixteenBytesARow() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // ISO-8859-1 turns the yen sign into the single byte a5.
            StringUtil.prettyHexDump("ABCDEFGHIJKLMNOP\n\u00a5Z".getBytes("ISO-8859-1"));
        } finally {
            System.setOut(old);
        }
        String[] rows = out.toString().split(System.lineSeparator());
        assertEquals(2, rows.length);
        assertEquals("41 42 43 44 45 46 47 48 49 4a 4b 4c 4d 4e 4f 50 ABCDEFGHIJKLMNOP", rows[0]);
        // A row holds 16 hex slots of three characters, 48 in all, followed by 16 text columns.
        // The short row pads its 13 empty slots with 39 spaces and its text with 13 spaces. Bytes
        // 0a and a5 show as dots.
        assertEquals("0a a5 5a " + " ".repeat(39) + "..Z" + " ".repeat(13), rows[1]);
    }
}
