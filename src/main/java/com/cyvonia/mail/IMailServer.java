/*
 * Holds a mail server's settings for two separate sides, transport for sending and access for
 * reading. Each side has its own host, port and protocol name, and the server also carries an
 * authentication switch and extra properties. getMailBox builds a mailbox tied to this server for
 * the given credentials.
 */
package com.cyvonia.mail;

import java.util.Properties;

public interface IMailServer {

	public String getName();

	public String getTransportHost();

	public String getAccessHost();

	public int getTransportPort();

	public int getAccessPort();

	public String getTransportProtocol();

	public String getAccessProtocol();

	public boolean isNeedAuthentication();

	public Properties getServerProperties();

	public void setName(String name);

	public void setTransportHost(String host);

	public void setAccessHost(String host);

	public void setTransportPort(int port);

	public void setAccessPort(int port);

	public void setTransportProtocol(String protocol);

	public void setAccessProtocol(String protocol);

	public void setNeedAuthentication(boolean needed);

	public void setServerProperties(Properties props);

	public IMailBox getMailBox(String username, String password);

}
