/*
 * Reads a wrapped stream until a byte sequence appears, returning -1 from there on; mark and reset
 * on the wrapped stream undo partial matches.
 */
package com.garridor.io;

import java.io.IOException;
import java.io.InputStream;

public class MarkerInputStream extends InputStream
{
	/**
	 * Wrap the supplied stream so that it ends where the marker bytes are found.
	 */
	public MarkerInputStream(InputStream source, byte marker[]) {
		if(!source.markSupported()) {
			throw new UnsupportedOperationException("Mark not supported");
		}
		realStream = source;
		this.marker = new byte[marker.length];
		System.arraycopy(marker, 0, this.marker, 0, marker.length);
	}

	/**
	 * Sets how many marker bytes count as already matched.
	 */
	public void setCurrentMatchLength(int length) {
		markerPos = length;
	}

	@Override
	public int read() throws IOException {
		if (atEnd) return -1;
		int currentByte = realStream.read();
		realStream.mark(marker.length + 1);
		int nextByte = currentByte;
		// With marker "--" and input "a-b", reading '-' matches once, then 'b' fails, so reset
		// rewinds to after '-' and '-' is returned; a source -1 never equals a masked marker byte.
		while ((marker[markerPos] & 0xFF) == nextByte) {
			markerPos++;
			if (markerPos == marker.length) {
				//found end of marker
				atEnd = true;
				return -1;
			}
			nextByte = realStream.read();
		}
		if (markerPos > 0) {
			markerPos = 0;
			realStream.reset();
		}
		return currentByte;
	}

	@Override
	public void close() throws IOException {
		super.close();
		realStream.close();
	}


	private InputStream realStream = null;
	private byte[] marker = null;
	private boolean atEnd = false;
	private int markerPos;
}
