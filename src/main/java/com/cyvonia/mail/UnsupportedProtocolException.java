/*
 * A checked exception that carries the protocol name along with the usual message and cause.
 * getProtocol returns null when the exception was built with the no-argument constructor.
 */
package com.cyvonia.mail;

public class UnsupportedProtocolException extends Exception {

	private static final long serialVersionUID = -9206353785150594398L;

	private String protocol;

	public UnsupportedProtocolException() {
		super();
	}

	/**
	 * Leaves the message null and records only the protocol name.
	 */
	public UnsupportedProtocolException(String protocol) {
		super();
		this.protocol = protocol;
	}

	public UnsupportedProtocolException(String protocol, String message) {
		super(message);
		this.protocol = protocol;
	}

	public UnsupportedProtocolException(String protocol, Throwable cause) {
		super(cause);
		this.protocol = protocol;
	}

	public UnsupportedProtocolException(String protocol, String message, Throwable cause) {
		super(message, cause);
		this.protocol = protocol;
	}

	public String getProtocol() {
		return protocol;
	}

}
