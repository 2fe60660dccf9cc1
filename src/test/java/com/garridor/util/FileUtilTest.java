/*
 * Works through file helpers in a temporary folder. It creates nested directories, writes, copies
 * and loads text, renames a file to a backup name, deletes a directory tree, splits paths, and
 * lists names in numeric order. Failures show in return values: once the files are gone, load
 * gives null and copy gives false.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesLoadsBacksUpAndDeletes() throws Exception {
        File dir = new File(tmp.getRoot(), "a/b");
        FileUtil.guaranteePath(dir);
        String src = new File(dir, "data.txt").getPath();
        assertTrue(FileUtil.createDataFile(src, "hello"));
        String dst = new File(dir, "copy.txt").getPath();
        assertTrue(FileUtil.copyFile(src, dst));
        assertEquals("hello", FileUtil.loadFile(dst));

        // The backup name replaces the extension with bak and is returned as a canonical path.
        // Because data.bak now exists, the next backup becomes data.bk1.
        assertEquals(new File(dir, "data.bak").getCanonicalPath(), FileUtil.renameToBackup(src));
        FileUtil.createDataFile(src, "again");
        assertEquals(new File(dir, "data.bk1").getCanonicalPath(), FileUtil.renameToBackup(src));
        assertEquals("hello", FileUtil.loadFile(new File(dir, "data.bak").getPath()));
        File dotted = new File(tmp.newFolder("my.d"), "settings");
        assertTrue(FileUtil.createDataFile(dotted.getPath(), "x"));
        // The dot in the folder name my.d is not treated as an extension, so bak is appended to
        // the plain name settings.
        assertEquals(new File(tmp.getRoot(), "my.d/settings.bak").getCanonicalPath(), FileUtil.renameToBackup(dotted.getPath()));

        assertTrue(FileUtil.deleteDir(new File(tmp.getRoot(), "a")));
        assertFalse(new File(tmp.getRoot(), "a").exists());
        assertNull(FileUtil.loadFile(dst));
        assertFalse(FileUtil.copyFile(src, dst));
    }

    @Test
    public void pathsAndNumericallyOrderedNames() throws Exception {
        assertEquals("a/b", FileUtil.dirOnly("a/b/c.txt"));
        // With a doubled slash, the directory part is still a, without a trailing separator.
        assertEquals("a", FileUtil.dirOnly("a//c"));
        assertEquals("c.txt", FileUtil.fileNameOnly("a/b/c.txt"));
        for (String name : new String[] {"File_11", "File_3", "File_8", "File_03"}) {
            tmp.newFile(name);
        }
        // Names sort by their numbers, so 8 comes before 11. File_03 and File_3 have equal values
        // and come out in that order.
        assertArrayEquals(new String[] {"File_03", "File_3", "File_8", "File_11"},
                FileUtil.getOrderedFileNames(tmp.getRoot()));
    }
}
