/*
 * Copies every byte written to a wrapped output stream into a debug file as well. The file is a
 * temp file made in the debug path's folder and named from its base name. If it cannot be created,
 * or a debug write fails, the wrapped stream keeps working without the copy.
 */
package com.garridor.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DebugOutputStream extends OutputStream {

	public DebugOutputStream(String debugFile, OutputStream stream) {
		realWriter = stream;
		File file = new File(debugFile);
		File parentDir = file.getParentFile();
		String baseName = file.getName();

		if(parentDir != null) {
			parentDir.mkdirs();
		}

		try {
			// createTempFile puts generated characters between prefix and suffix, so "trace.xml"
			// becomes "trace", then those characters, then ".xml", and runs do not overwrite each
			// other; a null parentDir means the default temp folder.
			file = File.createTempFile(getPrefix(baseName), getSuffix(baseName), parentDir);
			debugWriter = new BufferedOutputStream(new FileOutputStream(file));
		} catch (IOException | IllegalArgumentException ex) {
			// createTempFile rejects a prefix shorter than three characters, e.g. "io.log".
			log.warn("Unable to allocate debug writer, no debug written for this stream.");
		}
	}

	private String getPrefix(String name) {
		int index = name.lastIndexOf('.');
		// index > 0 keeps a leading dot: ".log" gives prefix ".log" and an empty suffix.
		if(index > 0) {
			return name.substring(0, index);
		} else {
			return name;
		}
	}

	private String getSuffix(String name) {
		int index = name.lastIndexOf('.');
		if(index > 0) {
			return name.substring(index);
		} else {
			return "";
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The real write comes first, so its exception reaches the caller before the debug copy
		// gets the bytes.
		realWriter.write(b, off, len);
		try {
			if(debugWriter != null) debugWriter.write(b, off, len);
		} catch (IOException ex) {
			// ignore debug write failures
		}
	}

	@Override
	public void write(int b) throws IOException {
		realWriter.write(b);
		try {
			if(debugWriter != null) debugWriter.write(b);
		} catch (IOException ex) {
			// ignore debug write failures
		}
	}

	@Override
	public void flush() throws IOException {
		realWriter.flush();
		try {
			if(debugWriter != null) debugWriter.flush();
		} catch (IOException ex) {
			// ignore debug write failures
		}
	}

	@Override
	public void close() throws IOException {
		realWriter.flush();
		try {
			if(debugWriter != null) debugWriter.close();
		} catch (IOException ex) {
			// ignore debug write failures; the wrapped stream is only flushed here
		}
	}


	OutputStream debugWriter;
	OutputStream realWriter;

	Log log = LogFactory.getLog(getClass());
}
