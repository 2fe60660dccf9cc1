/*
 * Tests FastByteArrayOutputStream writing into a fixed buffer supplied by the caller, and the
 * ByteArray it hands back. The tests cover content after a start offset, failure on overflow, and
 * writing a ByteArray to a file with or without a folder.
 */
package com.garridor.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastByteArrayOutputStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void handsOnTheBytesWrittenAfterStartPos() throws Exception {
        byte[] buffer = new byte[7];
        // Starting at 4 in a 7-byte buffer leaves room for exactly 3 bytes, and the ByteArray
        // covers only those, not the first 4.
        FastByteArrayOutputStream out = new FastByteArrayOutputStream(buffer, 4);
        out.write('a');
        out.write("bc".getBytes());
        ByteArray bytes = out.getByteArray();
        assertEquals(3, bytes.length());
        assertEquals("abc", bytes.toStringUTF8());
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        bytes.writeToStream(copy);
        assertEquals("abc", copy.toString());
        assertEquals('a', bytes.getInputStream().read());
        // This is a new stream from getInputStream, unaffected by the read above, so it still has
        // all 3 bytes available.
        assertEquals(3, bytes.getInputStream().available());
    }

    @Test
    public void writesPastTheBufferFail() throws Exception {
        FastByteArrayOutputStream out = new FastByteArrayOutputStream(new byte[2]);
        out.write("xy".getBytes(), 0, 2);
        try {
            // The 2-byte buffer is full, so even one more byte throws IOException; the line after
            // the catch shows the earlier bytes are kept.
            out.write('z');
            fail();
        } catch (IOException ex) { }
        assertEquals("xy", out.getByteArray().toStringUTF8());
        try {
            // A single array write longer than the buffer also throws.
            new FastByteArrayOutputStream(new byte[2]).write("xyz".getBytes());
            fail();
        } catch (IOException ex) { }
    }

    @Test
    public void writesToFileWithAndWithoutFolder() throws Exception {
        // é takes two bytes in UTF-8, so the ByteArray is 6 bytes long, and the file length below
        // must match that count.
        ByteArray bytes = new ByteArray("héllo");
        File nested = new File(tmp.getRoot(), "a/b/dump.txt");
        // Folders a and b do not exist, so writeToFile has to create them.
        bytes.writeToFile(nested.getPath());
        assertEquals("héllo", new String(java.nio.file.Files.readAllBytes(nested.toPath()), "UTF-8"));

        // A bare name with no folder lands in the working directory, so it is made unique and
        // deleted afterwards.
        File plain = new File("dump-" + System.nanoTime() + ".txt");
        try {
            bytes.writeToFile(plain.getName());
            assertEquals(bytes.length(), plain.length());
        } finally {
            plain.delete();
        }
    }
}
