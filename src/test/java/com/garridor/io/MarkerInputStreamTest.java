/*
 * Tests that MarkerInputStream reads its source up to a byte marker and then ends. The source is
 * left just past the marker, and bytes that only partly matched are passed on.
 */
package com.garridor.io;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class MarkerInputStreamTest {

	private static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) >= 0) {
			out.write(ch);
		}
		// ISO-8859-1 maps each byte to one char, so bytes above 127 keep their value.
		return out.toString("ISO-8859-1");
	}

	private static MarkerInputStream over(String text, String marker) throws Exception {
		return new MarkerInputStream(new BufferedInputStream(new ByteArrayInputStream(text.getBytes("ISO-8859-1"))),
				marker.getBytes("ISO-8859-1"));
	}

	@Test
	public void readsUpToTheMarker() throws Exception {
		InputStream source = new BufferedInputStream(new ByteArrayInputStream("hello--END--rest".getBytes()));
		MarkerInputStream in = new MarkerInputStream(source, "--END--".getBytes());
		assertEquals("hello", readAll(in));
		assertEquals(-1, in.read());
		// The marker is consumed but nothing after it is, so the source's next byte is 'r'.
		assertEquals('r', source.read());
	}

	@Test
	public void partialMatchesAreReadAgain() throws Exception {
		// The trailing "--EN" is only a partial marker, so it is returned once the input ends.
		assertEquals("a-b--EN", readAll(over("a-b--EN", "--END--")));
		// The first three dashes fail at E, so one dash is returned and matching restarts a byte
		// later, where the full marker is found.
		assertEquals("x-", readAll(over("x---END--y", "--END--")));
		// The bytes above 127 are negative as Java bytes, and they must still match the marker.
		assertEquals("\u00ff", readAll(over("\u00ff\u00fe\u00fd", "\u00fe\u00fd")));
		// the marker began before this stream
		MarkerInputStream in = over("bcz", "xbc");
		// A match length of 1 counts 'x' as already seen, so "bc" completes the marker at once and
		// nothing is returned.
		in.setCurrentMatchLength(1);
		assertEquals("", readAll(in));
	}

	@Test(expected = UnsupportedOperationException.class)
	public void sourceMustSupportMark() throws Exception {
		// PipedInputStream does not support mark, which the constructor requires.
		new MarkerInputStream(new java.io.PipedInputStream(), new byte[] {1});
	}
}
