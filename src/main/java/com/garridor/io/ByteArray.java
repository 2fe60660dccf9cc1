/*
 * Wraps a slice of a byte array, given by start offset and length, and hands it out as UTF-8 text,
 * an input stream, or bytes written to a stream or file. The array is kept, not copied, so later
 * changes to it show through.
 */
package com.garridor.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ByteArray {
	/**
	 * startPos stays 0, so the slice is the first length bytes.
	 */
	public ByteArray(byte data[], int length) {
		this.data = data;
		this.length = length;
	}


	public ByteArray(byte data[], int startPos, int length){
		this.data = data;
		this.length = length;
		this.startPos = startPos;
	}

	public ByteArray(String strData) {
		try {
			data = strData.getBytes("UTF-8");
			length = data.length;
		} catch (UnsupportedEncodingException ex) {
			// Ignore this exception as all VM will support UTF-8
		}
	}

	public int length() {
		return length;
	}

	public String toStringUTF8() {
		try {
			// Only the slice is decoded, e.g. startPos 4 and length 3 decode data[4] to data[6].
			return new String(data, startPos, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			//All vms are required to support UTF-8
			throw new InternalError();
		}
	}

	public void writeToStream(OutputStream os) throws IOException {
		os.write(data, startPos, length);
	}


	public InputStream getInputStream() {
		return new ByteArrayInputStream(data, startPos, length);
	}

	public void writeToFile(String path) {
		try {
			File xmlFile = new File(path);
			// A path with no parent makes getParentFile return null, and then no folder is made.
			if(xmlFile.getParentFile() != null) xmlFile.getParentFile().mkdirs();
			// Any failure opening, writing or closing is caught below and only logged, so callers
			// get no sign the file is missing; finally closes the stream even when the write
			// throws.
			OutputStream os = new BufferedOutputStream(new FileOutputStream(xmlFile));
			try {
				writeToStream(os);
			} finally {
				os.close();
			}
		} catch(Exception ex) {
			log.warn("Unable to write debugging XML to disk", ex);
		}
	}

	private byte data[];
	private int startPos = 0;
	private int length;

	private Log log = LogFactory.getLog(getClass());
}
