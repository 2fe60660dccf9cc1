package com.garridor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;

public class FileUtil {

	/**
	 * Creates the directory for this path and any parent directories that don't exist
	 *
	 */
	public static void guaranteePath(File dir) {
		String fullPath = dir.getAbsolutePath();
		new File(fullPath).mkdirs();
	}

	/**
	 * Recursively deletes a directory and all it's children.  Use with
	 * caution.
	 * @param f
	 * @return true if all directories return true on delete.
	 */
	public static boolean deleteDir(File f){
    	// Deletion stops at the first child that fails, and everything after it is left in place.
    	// Any runtime exception is rethrown as IllegalArgumentException.
    	try	{
    		if (f.isDirectory()){
    			for (File c : f.listFiles()) {
    				if (!deleteDir(c))
    					return false;
    			}
    		}
    		return f.delete();
    	}catch(Exception e) { throw new IllegalArgumentException(e); }
    }

	/**
	 * Cuts at the last slash or backslash after index 0. For example, "a/b/c.txt" becomes "a/b".
	 * The final check then drops one more separator left by a doubled one, so "a//c" becomes "a".
	 */
	public static String dirOnly(String path) {
		for(int idxEnd = path.length() - 1; idxEnd > 0; --idxEnd){
			if(path.charAt(idxEnd) == '/' || path.charAt(idxEnd) == '\\'){
				path = path.substring(0, idxEnd);
				break;
			}
		}

		return (path.endsWith("\\") || path.endsWith("/")) ? path.substring(0, path.length() - 1) : path;
	}

	public static String fileNameOnly(String path){
		return new File(path).getName();
	}

	public static boolean copyFile(String srcFileName, String dstFileName){
		return copyFile(new File(srcFileName), new File(dstFileName));
	}

	public static boolean copyFile(File srcFile, File dstFile){
		FileInputStream src = null;
		try {
			src = new FileInputStream(srcFile);
			return copyFile(src, new FileOutputStream(dstFile));
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			if(src != null) try { src.close(); } catch(IOException ignore) { }
		}

		return false;
	}

	public static boolean copyFile(InputStream src, OutputStream dst){
		try{
			byte[] buf = new byte[4096];
			int len;

			// Copies in 4 KB chunks until read returns end of stream.
			while((len = src.read(buf)) > 0){
				dst.write(buf, 0, len);
			}

			// Done with I/O streams
			src.close();
			dst.close();

			return true;
		} catch(IOException e){
			e.printStackTrace();
			// A failed read or write leaves the streams open, so they are closed here.
			try { src.close(); } catch(IOException ignore) { }
			try { dst.close(); } catch(IOException ignore) { }
		}

		return false;
	}

	public static boolean createDataFile(String name, String data){
		try{
			PrintWriter pr = new PrintWriter(name);
			pr.write(data);
			pr.close();
			return true;
		} catch(java.io.FileNotFoundException e){
			e.printStackTrace();
		}

		return false;
	}

	public static String loadFile(String fileName) {
		FileInputStream is = null;
		try{
			File f = new File(fileName);
			// The buffer is sized from the file length at call time. The bytes are decoded with
			// the platform default charset.
			byte[] data = new byte[(int)f.length()];
			is = new FileInputStream(f);
			is.read(data);
			return new String(data);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if(is != null) try { is.close(); } catch(IOException ignore) { ignore.printStackTrace(); return null; }
		}
	}

	public static String renameToBackup(String filename){
		try{
			File f = new File(filename);
			String name = f.getCanonicalPath();

			int idxDot = name.lastIndexOf(".");

			// Only a dot in the file's own name starts its extension, not one in a folder name.
			if(idxDot > name.lastIndexOf(File.separatorChar)){
				name = name.substring(0, idxDot);
			}

			String end = ".bak";
			// Tries name.bak, then name.bk1, name.bk2 and so on through name.bk999, stopping at
			// the first successful rename onto a name not yet taken. The extension is stripped
			// from the canonical path first, so "/d/app.ini" tries "/d/app.bak".
			for(int i = 1; (new File(name + end).exists() || !f.renameTo(new File(name + end))) && i < 1000; end = ".bk"+(i++));

			// Null when no rename succeeded, e.g. the file is missing or every name is taken.
			return f.exists() || !new File(name + end).exists() ? null : name + end;
		}catch(Exception e){ e.printStackTrace(); }

		return null;
	}

	/**
	 * Get a list of file names ordered by their number ie. File_11 File_3 File_8 becomes
	 * File_3 File_8 File_11
	 * @param dir
	 */
	public static String[] getOrderedFileNames(File dir){
		// Numeric runs compare by value, so "File_3" comes before "File_11".
		String[] list = dir.list();
		Arrays.sort(list, new CompareUtil.AlphaNumericStringComparator());

		return list;
	}

}
