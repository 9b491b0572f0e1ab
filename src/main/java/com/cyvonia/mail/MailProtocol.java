/*
 * Value holder for a protocol's type, name, default port and optional implementing class. Its
 * fillSessionProperties adds nothing; subclasses override it to write their own session keys.
 */
package com.cyvonia.mail;

import java.util.Properties;

public class MailProtocol implements IMailProtocol, MailConstants {

	private int type;

	private String name;

	private int port;

	private Class<?> clazz;

	public MailProtocol(int type, String name, int port) {
		// Leaves the implementing class null.
		this(type, name, port, null);
	}

	public MailProtocol(int type, String name, int port, Class<?> clazz) {
		this.type = type;
		this.name = name;
		this.port = port;
		this.clazz = clazz;
	}

	public void fillSessionProperties(IMailBox mailbox, Properties props) {
		//default does nothing
	}

	public int getDefaultPort() {
		return port;
	}

	public Class<?> getImplementClass() {
		return clazz;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

}
