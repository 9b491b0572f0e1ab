package com.cyvonia.message.util;

import java.io.File;
import java.util.List;

public class MessageUtils {

	public static File getTempDir() {
		String sysTemp = System.getProperty("java.io.tmpdir");
		StringBuilder dirname = new StringBuilder(String.valueOf(sysTemp));
		dirname.append(File.separator);
		dirname.append("com.cyvonia.message");
		File dir = new File(dirname.toString(), String.valueOf(System.currentTimeMillis()));
		// If the timestamp-named directory is in use, names 0 upward are tried and the first
		// free one is returned.
		if (FileUtils.existsDirectory(dir)) {
			for (int i = 0; i < Integer.MAX_VALUE; i++) {
				dir = new File(dirname.toString(), String.valueOf(i));
				if (!FileUtils.existsDirectory(dir)) {
					return dir;
				}
			}
		}
		// If none is free, this is the last name tried.
		return dir;
	}

	public static void deleteFiles(List<String> files) {
		for (int i = 0; i < files.size(); i++) {
			FileUtils.delete(files.get(i));
		}
	}
}
