package com.cyvonia.message;

/**
 * 消息模块的常量(量子消息模块，量子邮件模块).<br>
 * 
 */
public interface MessageConstants {
	/**
	 * 文本.<br>
	 */
	public static final int CONTENT_TYPE_TEXT = 0x1;

	/**
	 * HTML.<br>
	 */
	public static final int CONTENT_TYPE_HTML = 0x2;

}
