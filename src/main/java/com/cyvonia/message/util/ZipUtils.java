package com.cyvonia.message.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtils {

	/**
	 * Each file becomes an entry under its own name; a directory goes in under its name with the
	 * files beneath it, e.g. "attachment/a.jpg".
	 */
	public static void zip(File[] files, File target) throws IOException {
		ZipOutputStream output = new ZipOutputStream(new FileOutputStream(target));
		try {
			for (int i = 0; i < files.length; i++) {
				addEntry(output, files[i], files[i].getName());
			}
		} finally {
			output.close();
		}
	}

	private static void addEntry(ZipOutputStream output, File file, String name) throws IOException {
		if (file.isDirectory()) {
			output.putNextEntry(new ZipEntry(name + "/"));
			output.closeEntry();
			File[] children = file.listFiles();
			for (int i = 0; i < children.length; i++) {
				addEntry(output, children[i], name + "/" + children[i].getName());
			}
			return;
		}
		output.putNextEntry(new ZipEntry(name));
		FileInputStream input = new FileInputStream(file);
		try {
			FileUtils.copyStream(input, output);
		} finally {
			input.close();
		}
		output.closeEntry();
	}

}
