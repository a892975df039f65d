package com.base.util.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Text is read and written as UTF-8.
 */
public final class FileUtils {

	/**
	 * Makes the folder that holds filePath: everything before the last '/'. A path ending in '/'
	 * names the folder itself. Returns true when the folder exists afterwards.
	 */
	public static boolean makeDirs(String filePath) {
		if (filePath == null) {
			return false;
		}
		int end = filePath.lastIndexOf(File.separatorChar);
		if (end <= 0) {
			return true;
		}
		File folder = new File(filePath.substring(0, end));
		return folder.isDirectory() || folder.mkdirs();
	}

	public static String readFileAsString(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			return readFileAsString(in);
		} finally {
			in.close();
		}
	}

	/** Reads in to its end; the caller closes it. */
	public static String readFileAsString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Writes content to out; the caller closes it. */
	public static void writeStringToFile(OutputStream out, String content) throws IOException {
		out.write(content.getBytes("UTF-8"));
		out.flush();
	}
}
