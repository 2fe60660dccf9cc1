/*
 * Checks text helpers. They cover a one-line CSV splitter, id list parsing, turning camel case
 * into words, quote removal, emptiness checks, currency and placeholder builders, and date
 * formatting and parsing.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void csvLineKeepsQuoteCharactersInsideTokens() {
        // The apostrophe inside O'Brien is kept, not treated as a quote.
        assertEquals(Arrays.asList("O'Brien", "Smith"), TextUtil.csvToList("O'Brien,Smith"));
        assertEquals(Arrays.asList("a,b", "it's"), TextUtil.csvToList("\"a,b\",it's"));
        // Here the semicolon wins as the separator. The comma stays inside b,c, and the trailing
        // semicolon gives an empty last token.
        assertEquals(Arrays.asList("a", "b,c", ""), TextUtil.csvToList("a;b,c;"));
        // Only the first line is split; the text after the newline is ignored.
        assertEquals(Arrays.asList("x", "y"), TextUtil.csvToList("x,y\nz"));
        // A single-quoted token may hold double quotes and commas. An empty pair of double quotes
        // gives an empty token, and a doubled quote inside double quotes gives one quote.
        assertEquals(Arrays.asList("say \"hi\", ok", "", "a\"b"), TextUtil.csvToList("'say \"hi\", ok',\"\",\"a\"\"b\""));
        assertEquals(Collections.emptyList(), TextUtil.csvToList("  "));
        assertArrayEquals(new String[] {"1", "2"}, TextUtil.tokenizeLine("1,2"));
        // Entries that are not numbers are skipped, and spaces around numbers are trimmed. null
        // gives an empty list.
        assertEquals(Arrays.asList(1, 3), TextUtil.parseIdList("1,x,3"));
        assertEquals(Arrays.asList(1, 2, 3), TextUtil.parseIdList("1, 2, 3"));
        assertEquals(Collections.emptyList(), TextUtil.parseIdList(null));
    }

    @Test
    public void wordsQuotesEmptinessAndTrims() {
        // A capital starts a new word and is lowercased, unless true is passed, which keeps its
        // case.
        assertEquals("purchase price", TextUtil.toWords("purchasePrice"));
        assertEquals("purchase Price", TextUtil.toWords("purchasePrice", true));
        // An underscore also starts a new word and stays in the text.
        assertEquals("my _var", TextUtil.toWords("my_var"));
        assertEquals("purchase.price", TextUtil.toPropertyName("purchasePrice"));
        assertEquals("abc", TextUtil.removeQuotes(" 'abc' "));
        // Mismatched quotes are left alone. A single quote with nothing to pair is returned with
        // its spaces untouched.
        assertEquals("'abc\"", TextUtil.removeQuotes("'abc\""));
        assertEquals(" ' ", TextUtil.removeQuotes(" ' "));
        // A blank string counts as empty, and with no arguments at all the check is true.
        assertTrue(TextUtil.isAnyEmpty("a", " "));
        assertTrue(TextUtil.isAnyEmpty());
        assertFalse(TextUtil.isAnyNonEmpty(null, " "));
        // Passing false keeps a space-only string from counting as empty.
        assertFalse(TextUtil.isEmpty(" ", false));
        assertEquals("", TextUtil.safeStr(null));
        assertEquals("a b", TextUtil.removeWhitespaces("  a   b  "));
        // null is written as the text null.
        assertEquals("a,null", TextUtil.toCsv("a", null));
    }

    @Test
    public void currencyPlaceholdersAndDates() throws Exception {
        // The amount is rounded to cents and given grouping separators. The false argument leaves
        // out the dollar sign.
        assertEquals("$1,234,567.89", TextUtil.formatCurrency(1234567.891));
        assertEquals("-1,234.00", TextUtil.formatCurrency(-1234, false));
        assertEquals("?,?,?", TextUtil.getPlaceHolders(3));
        // A count of zero is rejected.
        try {
            TextUtil.getPlaceHolders(0);
            fail();
        } catch (IllegalArgumentException ex) { }
        try {
            TextUtil.getPlaceHolders(2, ",");
            fail();
        } catch (IllegalArgumentException ex) { }

        java.util.Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-01 10:20:30");
        assertEquals("2024-03-01", TextUtil.formatDate(date));
        assertEquals("2024-03-01 10:20:30", TextUtil.formatDateTime(date));
        assertEquals("10:20", TextUtil.formatTime(date));
        // A null date formats as an empty string.
        assertEquals("", TextUtil.formatDate(null));
        assertEquals(date, TextUtil.parseTimestamp("2024-03-01T10:20:30-0500"));
        // Unparseable text and empty input give null rather than an exception.
        assertNull(TextUtil.parseDate("March"));
        assertNull(TextUtil.parseTimestamp(""));
        assertEquals(Long.valueOf(5), TextUtil.parseLong("5"));
        assertNull(TextUtil.parseInteger(null));
    }
}
