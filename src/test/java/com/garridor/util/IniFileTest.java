/*
 * Exercises an INI file reader and writer. Square-bracket sections hold key=value items and may
 * contain brace sub-sections. Items before any section are reported as errors, and section names
 * are listed in natural numeric order. The tests read and query, remove items and sections, save
 * and reload, and run the StripSections entry point, which keeps a bak copy and rewrites the file
 * without the named sections.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String TEXT = "stray=1\n"
            + "# comment\n"
            + "[net]\n"
            + "host = example\n"
            + "port=80\n"
            + "{proxy}\n"
            + "user=bob\n"
            + "[app10]\n"
            + "a01=x\n"
            + "a1=y\n"
            + "[app9]\n"
            + "name=demo\n";

    private File write(String text) throws Exception {
        File file = tmp.newFile("settings.ini");
        FileUtil.createDataFile(file.getPath(), text);
        return file;
    }

    // True while this process holds the file open (Linux lists open files under /proc/self/fd).
    static boolean isOpen(File file) throws Exception {
        // Each entry is a link to a file the process has open, so canonicalising it gives that
        // file's path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) return true;
        }
        return false;
    }

    @Test
    public void readsQueriesChangesAndSaves() throws Exception {
        File file = write(TEXT);
        IniFile ini = new IniFile(file.getPath());
        // The constructor has read the whole file and no longer holds it open.
        assertFalse(isOpen(file));
        assertEquals("example", ini.get("net", "host"));
        assertEquals("bob", ini.get("net", "proxy", "user"));
        // There are three sections. Section net has one sub-section and two items (host and port),
        // and proxy holds one item.
        assertEquals(3, ini.count());
        assertEquals(1, ini.count("net"));
        assertEquals(2, ini.countItems("net"));
        assertEquals(1, ini.count("net", "proxy"));
        assertEquals(2, ini.countItems("app10"));
        // app9 sorts before app10 because the numbers are compared as numbers, not as text.
        assertEquals(Arrays.asList("app9", "app10", "net"), ini.getSectionNames());
        // The item placed before any section appears in getErrors, under a key that prints as 1.
        assertEquals("1 stray", ini.getErrors().keySet().iterator().next() + " stray");

        assertTrue(ini.remove("net", "port"));
        // A second removal of the same item finds nothing and returns false.
        assertFalse(ini.remove("net", "port"));
        assertTrue(ini.remove("net", "proxy", "user"));
        ini.save(file.getPath());
        IniFile saved = new IniFile(file.getPath());
        // Saved text lists sections in natural order and writes items with no spaces around the
        // equals sign. The emptied proxy sub-section is still written as a header.
        assertEquals("[app9]\nname=demo\n[app10]\na01=x\na1=y\n[net]\nhost=example\n{proxy}\n", saved.toString());

        // a key that sorts after a sub-section is saved before it, so it stays in its section
        FileUtil.createDataFile(file.getPath(), "[net]\ntimeout=5\n{eth0}\nip=1\n");
        new IniFile(file.getPath()).save(file.getPath());
        assertEquals("[net]\ntimeout=5\n{eth0}\nip=1\n", new IniFile(file.getPath()).toString());
    }

    @Test
    public void missingItemsReadAsNullOrEmpty() throws Exception {
        IniFile ini = new IniFile(write(TEXT).getPath());
        assertNull(ini.get("nosuch", "host"));
        // A missing key in an existing section reads as an empty string, while a missing section
        // reads as null.
        assertEquals("", ini.get("net", "nosuch"));
        // Naming something that is not a sub-section, or giving no key under one, gives null.
        assertNull(ini.get("net", "proxy"));
        assertNull(ini.get("net", "host", "user"));
        assertEquals(0, ini.count("nosuch"));
        // The repeated name and the unknown one add nothing, so the return counts only the one
        // section actually removed.
        assertEquals(1, ini.removeSections("app9", "app9", "nosuch"));
        assertFalse(ini.exsists("app9"));
    }

    @Test
    public void stripSectionsKeepsBackupOfOriginal() throws Exception {
        File file = write(TEXT);
        // Returns how many sections were dropped, and the original text survives in settings.bak.
        assertEquals(2, IniFile.StripSections.main(file.getPath(), "app9", "app10"));
        assertEquals(Arrays.asList("net"), new IniFile(file.getPath()).getSectionNames());
        assertEquals(TEXT, FileUtil.loadFile(new File(tmp.getRoot(), "settings.bak").getPath()));
        // With no section names given, the entry point returns -1.
        assertEquals(-1, IniFile.StripSections.main(file.getPath()));
    }
}
