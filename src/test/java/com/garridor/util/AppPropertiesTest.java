/*
 * Tests AppProperties.INSTANCE against a properties file on the class path. The typed getters read
 * numbers, dates, booleans, colors and fonts, and return their defaults when a key is missing or
 * its text does not parse. A missing file gives empty properties, and a folder name without a
 * slash is rejected.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class AppPropertiesTest {

    @Test
    public void readsTypedValuesFromClasspathFile() throws Exception {
        AppProperties props = AppProperties.INSTANCE;
        assertEquals(Integer.valueOf(42), props.getInteger("count"));
        // The value is beyond the int range, so it needs the long getter.
        assertEquals(Long.valueOf(9000000000L), props.getLong("big"));
        assertEquals(Double.valueOf(2.5), props.getDouble("ratio"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01"), props.getDate("day"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-01 10:20:30"), props.getTimestamp("stamp"));
        assertTrue(props.getBoolean("flag"));
        assertEquals(new Color(255, 128, 0), props.getColor("color", Color.BLACK));
        assertEquals(new Color(255, 128, 0), props.getColor("spacedcolor", Color.BLACK));
        // The name and size differ from the defaults passed, so they come from the file.
        Font font = props.getFont("label", "Dialog", 10, Font.BOLD);
        assertEquals("Serif", font.getName());
        assertEquals(14, font.getSize());
        assertEquals(Font.BOLD, font.getStyle());
    }

    @Test
    public void missingOrUnparsableValuesGiveDefaults() {
        AppProperties props = AppProperties.INSTANCE;
        // Unparsable text with no default given returns null, not a number.
        assertNull(props.getInteger("word"));
        assertEquals(Integer.valueOf(5), props.getInteger("missing", 5));
        assertEquals(Long.valueOf(6), props.getLong("word", 6L));
        assertNull(props.getDouble("missing"));
        assertNull(props.getDate("word"));
        assertTrue(props.getBoolean("missing", true));
        // Text that is present but not boolean gives false, not the default true.
        assertFalse(props.getBoolean("word", true));
        assertEquals(Color.BLACK, props.getColor("badcolor", Color.BLACK));
        assertEquals(Color.BLACK, props.getColor("word", Color.BLACK));
        assertEquals("d", props.getString("missing", "d"));
        // A missing resource gives empty properties rather than an exception.
        assertEquals(0, new AppProperties("none.txt").size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void pathWithoutSlashIsRejected() {
        // The folder argument has no slash, which the two-argument constructor refuses.
        new AppProperties("resources", "properties.txt");
    }
}
