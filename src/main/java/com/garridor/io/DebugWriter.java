/*
 * Tees characters rather than bytes: each chunk written to the wrapped writer also goes to a temp
 * file beside the debug path, and debug failures are logged or ignored.
 */
package com.garridor.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DebugWriter extends Writer {

	public DebugWriter(String debugFile, Writer writer) {
		realWriter = writer;
		File file = new File(debugFile);
		File parentDir = file.getParentFile();
		String baseName = file.getName();

		if(parentDir != null) {
			parentDir.mkdirs();
		}

		try {
			file = File.createTempFile(getPrefix(baseName), getSuffix(baseName), parentDir);
			// FileWriter encodes the debug copy with the platform default charset.
			debugWriter = new BufferedWriter(new FileWriter(file));
		} catch (IOException | IllegalArgumentException ex) {
			// createTempFile rejects a prefix shorter than three characters, e.g. "io.log".
			log.warn("Unable to allocate debug writer, no debug written for this stream.");
		}
	}

	private String getPrefix(String name) {
		int index = name.lastIndexOf('.');
		// "trace.xml" splits into "trace" and ".xml"; a name with no dot, or only a leading one,
		// keeps the whole name as prefix.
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
	public void write(char[] cbuf, int off, int len) throws IOException {
		// Writer's write(int) and write(String) forms route through this method, so overriding it
		// alone tees them too; the real writer goes first so its errors still reach the caller.
		realWriter.write(cbuf, off, len);
		try {
			if(debugWriter != null) debugWriter.write(cbuf, off, len);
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
			// ignore debug write failures; the wrapped writer is only flushed here
		}
	}


	Writer debugWriter;
	Writer realWriter;

	Log log = LogFactory.getLog(getClass());
}
