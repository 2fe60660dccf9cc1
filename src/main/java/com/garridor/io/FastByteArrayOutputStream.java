package com.garridor.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a caller-supplied fixed array and never grows it. Running past the end is reported
 * as an IOException.
 */
public class FastByteArrayOutputStream extends OutputStream {
	/**
	 * The specified buffer is used.  This assumes that the buffer is the exact size of the
	 * data stored.  So no resizing will be performed.
	 */
	public FastByteArrayOutputStream(byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * The specified buffer is for the exact output only, and should not be used that the length
	 * of the buffer needs to be obtained.  The startPos is the specified offset into the buffer.
	 * This constructor is useful when prefixing data to the OutputStream construct.
	 * @param buffer to fill with output
	 */
	public FastByteArrayOutputStream(byte[] buffer, int startPos) {
		this.buffer = buffer;
		this.startPos = startPos;
		// Writing begins at startPos, e.g. startPos 4 in a 10-byte buffer leaves room for 6 bytes.
		pos = startPos;
	}

	@Override
	public void write(int b) throws IOException {
		try {
			// pos moves only once the byte is stored, so an overflow leaves it unchanged.
			buffer[pos] = (byte)b;
			pos++;
		} catch(ArrayIndexOutOfBoundsException ex) {
			throw new IOException("Internal buffer size (" + buffer.length + ") exceeded");
		}
	}

	@Override
	public void write(byte[] src) throws IOException {
		try {
			// System.arraycopy checks bounds before copying, so on overflow nothing is copied and
			// pos stays unchanged.
			System.arraycopy(src, 0, buffer, pos, src.length);
			pos += src.length;
		} catch(ArrayIndexOutOfBoundsException ex) {
			throw new IOException("Internal buffer size (" + buffer.length + ") exceeded");
		}
	}

	@Override
	public void write(byte[] src, int off, int len) throws IOException {
		try {
			System.arraycopy(src, off, buffer, pos, len);
			pos += len;
		} catch(ArrayIndexOutOfBoundsException ex) {
			throw new IOException("Internal buffer size (" + buffer.length + ") exceeded");
		}
	}


	public ByteArray getByteArray() {
		// pos is the absolute index of the next free byte, so the length counts from startPos.
		return new ByteArray(buffer, startPos, pos - startPos);
	}

	private byte buffer[];
	private int pos = 0;
	private int startPos = 0;
}
