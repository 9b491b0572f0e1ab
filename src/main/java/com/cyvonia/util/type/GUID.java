/*
 * Hands out random UUIDs as strings in their standard 36-character hyphenated form.
 */
package com.cyvonia.util.type;

import java.util.UUID;

/**
 * 全局唯一标识
 */
public class GUID {

	public static String newGUID() {
		return UUID.randomUUID().toString();
	}

}
