/*
 * Feeds text to a streaming CSV line parser and checks how each line splits into tokens. Double
 * quotes group text and escape themselves, single quotes stay literal, a blank line still yields
 * one token, and readLine returns null at end of input.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class CSVParserTest {

    private static CSVParser parser(String text) {
        return new CSVParser(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    public void splitsLinesAtFirstSeparatorFound() throws Exception {
        CSVParser parser = parser("name, \"Smith, John\",'x'\n1;2,3\n");
        // The space after the comma is dropped, and the single quotes around x are kept as part of
        // the token.
        assertEquals(Arrays.asList("name", "Smith, John", "'x'"), parser.readLine());
        // The comma is used as the separator although a semicolon comes first, so 1;2 stays whole.
        assertEquals(Arrays.asList("1;2", "3"), parser.readLine());
        assertNull(parser.readLine());
    }

    @Test
    public void quotesEscapeSpacesAndEmptyTokens() throws Exception {
        CSVParser parser = parser("\"a \"\"b\"\"\";c 'd';\n\n");
        // Doubled quotes inside quotes give one quote, and the trailing semicolon gives an empty
        // last token.
        assertEquals(Arrays.asList("a \"b\"", "c 'd'", ""), parser.readLine());
        assertEquals(Arrays.asList(""), parser.readLine());
        assertNull(parser.readLine());
        assertEquals(Arrays.asList("7", "", "z"), parser("7,\"\",z").readLine());
    }
}
