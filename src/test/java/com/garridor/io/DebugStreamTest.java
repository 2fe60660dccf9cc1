/*
 * Tests that DebugOutputStream and DebugWriter pass every write through to the wrapped stream or
 * writer and also copy it into a debug file. They also test that the pass-through keeps working
 * when the debug file path cannot be used. The tests find the debug file by its name's start and
 * end, not by its exact name.
 */
package com.garridor.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DebugStreamTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Exactly one matching file must exist, so the test fails if the debug file was not written or
	 * was written twice.
	 */
	private String onlyDebugFile(File dir, String prefix, String suffix) throws Exception {
		File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(suffix));
		assertEquals(1, files.length);
		return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
	}

	@Test
	public void streamCopiesEverythingWrittenIntoDebugFile() throws Exception {
		// The logs/out folders do not exist yet, so the stream must create them for the file check
		// below to pass.
		File dir = new File(tmp.getRoot(), "logs/out");
		ByteArrayOutputStream real = new ByteArrayOutputStream();
		DebugOutputStream out = new DebugOutputStream(new File(dir, "trace.xml").getPath(), real);
		out.write('<');
		out.write("a/>".getBytes());
		out.close();
		assertEquals("<a/>", real.toString());
		// Both the single-byte write and the array write must appear in the debug copy.
		assertEquals("<a/>", onlyDebugFile(dir, "trace", ".xml"));
	}

	@Test
	public void writerCopiesEverythingWrittenIntoDebugFile() throws Exception {
		StringWriter real = new StringWriter();
		DebugWriter out = new DebugWriter(new File(tmp.getRoot(), "session").getPath(), real);
		out.write("hello ");
		out.write("world".toCharArray());
		out.flush();
		// The wrapped writer has the text after flush; the debug file is read only after close.
		assertEquals("hello world", real.toString());
		out.close();
		// The name "session" has no extension, so any file starting with it matches.
		assertEquals("hello world", onlyDebugFile(tmp.getRoot(), "session", ""));
	}

	@Test
	public void unwritableDebugFileOrShortNameStillPassesWritesOn() throws Exception {
		// The first path sits under a regular file, so no debug file can be created there; only
		// the wrapped output is checked for all three paths.
		File notADir = tmp.newFile("plain");
		File[] debugFiles = {new File(notADir, "trace.log"), new File(tmp.getRoot(), "io.log"), new File(tmp.getRoot(), "ab")};
		for (File debugFile : debugFiles) {
			ByteArrayOutputStream real = new ByteArrayOutputStream();
			DebugOutputStream out = new DebugOutputStream(debugFile.getPath(), real);
			out.write("data".getBytes());
			out.close();
			assertEquals("data", real.toString());
			StringWriter realWriter = new StringWriter();
			DebugWriter writer = new DebugWriter(debugFile.getPath(), realWriter);
			writer.write("text");
			writer.close();
			assertEquals("text", realWriter.toString());
		}
	}
}
