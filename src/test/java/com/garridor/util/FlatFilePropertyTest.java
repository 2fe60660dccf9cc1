/*
 * Reads key=value text files into a property tree and checks the parsing rules. Dotted keys become
 * nested levels that are looked up without regard to case. A hash starts a comment even after a
 * value, and indented lines continue the value before them. A later duplicate key replaces the
 * earlier one, and the last line needs no newline.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlatFilePropertyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IProperty read(String text) throws Exception {
        File file = tmp.newFile();
        FileUtil.createDataFile(file.getPath(), text);
        return new FlatFileProperty(file);
    }

    @Test
    public void readsDottedKeysCommentsAndContinuations() throws Exception {
        IProperty prop = read("# settings\n"
                + "Services.Email.MailServer = mail.local  # the relay\n"
                + "Services.licenseFile=lic.zip\n"
                + "\n"
                + "MultiLine=first\n"
                + "   second\n"
                + "Port=25\n"
                + "Port=26\n"
                + "LastLine=end");
        // The case differs from the file at every level, yet the value is found, and the trailing
        // comment is cut off.
        assertEquals("mail.local", prop.get("services").get("EMAIL").getProperty("mailServer"));
        assertEquals("lic.zip", prop.get("Services").getProperty("LicenseFile"));
        // A continuation line is joined with a newline, and its leading spaces are kept.
        assertEquals("first\n   second", prop.getProperty("MultiLine"));
        assertEquals(26, prop.getIntProperty("Port"));
        assertEquals("end", prop.getProperty("LastLine"));
        assertEquals(1, prop.countOf("Services"));
        // Services is a group with one child level, while Port holds only a value, so it counts 0.
        assertEquals(0, prop.countOf("Port"));
        // A missing key yields a BlankProperty placeholder rather than null, and the default
        // applies to it.
        assertTrue(prop.get("Nothing") instanceof IProperty.BlankProperty);
        assertEquals("x", prop.getProperty("Nothing", "x"));
    }

    @Test
    public void fileStartingWithContinuationKeepsNothing() throws Exception {
        // An indented first line has no key to continue. As shown, nothing in the file is kept,
        // not even the valid line after it.
        IProperty prop = read("  orphan\nKey=value\n");
        assertFalse(prop.existsProperty("Key"));
        assertEquals("", prop.getProperty("Key"));
    }
}
