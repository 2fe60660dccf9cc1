/*
 * Checks reading a settings tree from a classpath resource or a stream: the typed getters, indexed
 * access to repeated elements, and the fallbacks used when a key is missing or its text cannot be
 * converted. The resource xmlproperty.xml must be on the test classpath.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class XMLPropertyTest {

    @Test
    public void readsTreeFromClasspathResource() throws Exception {
        IProperty prop = new XMLProperty("xmlproperty.xml");
        assertEquals("Demo", prop.getProperty("name"));
        assertEquals(8080, prop.getIntProperty("Port"));
        assertEquals(9000000000L, prop.getLongProperty("Big"));
        assertEquals(0.5, prop.getDoubleProperty("Ratio"), 0.0);
        assertTrue(prop.getBooleanProperty("Enabled"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01"), prop.getDateProperty("Start"));
        assertEquals("2", prop.getJavaProperties("Props").getProperty("b"));
        // countOf and get are given the name in different cases, and both are expected to find the
        // same two elements.
        assertEquals(2, prop.countOf("server"));
        assertEquals("one", prop.get("Server").getProperty("Host"));
        // Index 1 is the second element; index 2 is past the end and gives a blank node, as tested
        // below.
        assertEquals("two", prop.get("Server", 1).getProperty("Host"));
    }

    @Test
    public void missingAndUnreadableValuesFallBack() {
        IProperty prop = new XMLProperty("xmlproperty.xml");
        // get on a missing node still returns a blank node rather than null, so a path can be
        // walked without checks.
        IProperty blank = prop.get("Missing").get("Deeper");
        assertTrue(blank instanceof IProperty.BlankProperty);
        assertFalse(prop.exists("Missing"));
        assertTrue(prop.get("Server", 2) instanceof IProperty.BlankProperty);
        // Port holds only text, so reading it as a node gives a blank; Server is a node, so
        // reading it as text gives the empty string.
        assertTrue(prop.get("Port") instanceof IProperty.BlankProperty);
        assertEquals("", prop.getProperty("Server"));
        assertEquals("dflt", prop.getProperty("Missing", "dflt"));
        // When no default is given, an absent or unconvertible value falls back to -1 for int and
        // long, NaN for double, null for a date and an empty Properties object.
        assertEquals(-1, prop.getIntProperty("Missing"));
        assertEquals(7, prop.getIntProperty("Name", 7));
        assertEquals(-1L, prop.getLongProperty("Name"));
        assertTrue(Double.isNaN(prop.getDoubleProperty("Missing")));
        assertTrue(prop.getBooleanProperty("Missing", true));
        // Name is present but not a boolean, and it reads as false even with a default of true, so
        // the default applies only when the key is missing.
        assertFalse(prop.getBooleanProperty("Name", true));
        assertNull(prop.getDateProperty("Missing"));
        assertTrue(prop.getJavaProperties("Missing").isEmpty());
    }

    @Test
    public void streamThatFailsToParseIsInvalid() {
        // isValid reports whether the stream parsed; the truncated XML gives false instead of
        // throwing.
        assertTrue(new XMLProperty(new ByteArrayInputStream("<a><b>1</b></a>".getBytes())).isValid());
        assertFalse(new XMLProperty(new ByteArrayInputStream("<a><b>".getBytes())).isValid());
    }

    /**
     * A classpath resource that cannot be found makes the constructor throw NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void missingResourceThrows() {
        new XMLProperty("no-such-resource.xml");
    }
}
