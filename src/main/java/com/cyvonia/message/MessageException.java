/*
 * Checked exception for the message module, built either from a text message or around a wrapped
 * cause.
 */
package com.cyvonia.message;

/**
 * 消息模块的异常
 */
public class MessageException extends Exception {

	private static final long serialVersionUID = 4613046253155329386L;

	public MessageException(String message) {
		super(message);
	}

	public MessageException(Throwable cause) {
		super(cause);
	}

}
