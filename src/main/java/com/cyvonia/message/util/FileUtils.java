package com.cyvonia.message.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具
 */
public class FileUtils {

	public static void makeDirectory(File dir) {
		dir.mkdirs();
	}

	public static boolean existsDirectory(File dir) {
		return dir.isDirectory();
	}

	/**
	 * Copies to the end of the input. Neither stream is closed.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
	}

	/**
	 * Removes a file, or a directory with all it holds.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteFile(children[i]);
			}
		}
		file.delete();
	}

	public static void delete(String path) {
		deleteFile(new File(path));
	}

	/**
	 * Writes the stream to the file, making its directory first, and closes both.
	 */
	public static void writeFile(String path, InputStream input) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			makeDirectory(file.getParentFile());
		}
		FileOutputStream output = new FileOutputStream(file);
		try {
			copyStream(input, output);
		} finally {
			try {
				input.close();
			} finally {
				output.close();
			}
		}
	}

}
