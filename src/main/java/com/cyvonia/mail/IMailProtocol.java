/*
 * Describes a mail protocol by its type, name and default port, and lets it write session
 * properties for a mailbox.
 */
package com.cyvonia.mail;

import java.util.Properties;

public interface IMailProtocol {

	public static final int TYPE_TRANSPORT = 0x01;
	public static final int TYPE_ACCESS = 0x02;

	public int getType();

	public String getName();

	public int getDefaultPort();

	public Class<?> getImplementClass();

	public void fillSessionProperties(IMailBox mailbox, Properties props);

}
