/*
 * The default IMailServer: a settings bean for the transport and access sides of one server. Ports
 * start at -1, meaning unset, and are filled lazily from the default port of the protocol that
 * MailProtocols registers under that side's protocol name. A new server uses the default transport
 * and access protocols from MailConstants and requires authentication until told otherwise.
 * getMailBox links each new mailbox back to this server.
 */
package com.cyvonia.mail;

import com.cyvonia.internal.mail.MailBox;

import java.util.Properties;

/**
 * 邮箱服务器实现类
 */
public class MailServer implements IMailServer, MailConstants {

	private String name;

	private String transportHost;

	private String accessHost;

	private int transportPort;

	private int accessPort;

	private String transportProtocol;

	private String accessProtocol;

	private boolean needAuthentication;

	private Properties serverProperties;

	public MailServer() {
		// -1 marks an unset port; the port getters replace it with the protocol's default on first
		// read.
		this.transportPort = -1;
		this.accessPort = -1;
		this.transportProtocol = DEFAULT_TRANSPORT_PROTOCOL;
		this.accessProtocol = DEFAULT_ACCESS_PROTOCOL;
		this.needAuthentication = true;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#getTransportHost()
	 */
	public String getTransportHost() {
		return transportHost;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#setTransportHost(java.lang.String)
	 */
	public void setTransportHost(String transportHost) {
		this.transportHost = transportHost;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#getAccessHost()
	 */
	public String getAccessHost() {
		return accessHost;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#setAccessHost(java.lang.String)
	 */
	public void setAccessHost(String accessHost) {
		this.accessHost = accessHost;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#getTransportPort()
	 */
	public int getTransportPort() {
		// Only -1 triggers the lookup, and the default found is stored, so later reads skip the
		// lookup. For example, transportProtocol "smtp" gives 25 from the registry. If the
		// protocol name is null or not registered, -1 is returned unchanged.
		if (this.transportPort == -1 && this.getTransportProtocol() != null) {
			IMailProtocol p = MailProtocols.getInstance().getProtocol(this.getTransportProtocol());
			if (p != null) {
				this.transportPort = p.getDefaultPort();
			}
		}
		return transportPort;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#setTransportPort(int)
	 */
	public void setTransportPort(int transportPort) {
		// Setting -1 brings back the lazy default lookup on the next read.
		this.transportPort = transportPort;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#getAccessPort()
	 */
	public int getAccessPort() {
		// The access side follows the same lazy rule: the default "imap" resolves to 143, and
		// "pop3" resolves to 110.
		if (this.accessPort == -1 && this.getAccessProtocol() != null) {
			IMailProtocol p = MailProtocols.getInstance().getProtocol(this.getAccessProtocol());
			if (p != null) {
				this.accessPort = p.getDefaultPort();
			}
		}
		return accessPort;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#setAccessPort(int)
	 */
	public void setAccessPort(int accessPort) {
		this.accessPort = accessPort;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#getTransportProtocol()
	 */
	public String getTransportProtocol() {
		return transportProtocol;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#setTransportProtocol(java.lang.String)
	 */
	public void setTransportProtocol(String transportProtocol) {
		// Changing the protocol does not reset a port that was already resolved from the old
		// protocol's default.
		this.transportProtocol = transportProtocol;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#getAccessProtocol()
	 */
	public String getAccessProtocol() {
		return accessProtocol;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#setAccessProtocol(java.lang.String)
	 */
	public void setAccessProtocol(String accessProtocol) {
		this.accessProtocol = accessProtocol;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#isNeedAuthentication()
	 */
	public boolean isNeedAuthentication() {
		return needAuthentication;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#setNeedAuthentication(boolean)
	 */
	public void setNeedAuthentication(boolean needAuthentication) {
		this.needAuthentication = needAuthentication;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#getServerProperties()
	 */
	public Properties getServerProperties() {
		return serverProperties;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#setServerProperties(java.util.Properties)
	 */
	public void setServerProperties(Properties serverProperties) {
		this.serverProperties = serverProperties;
	}

	/**
	 * @see com.cyvonia.mail.IMailServer#getMailBox(java.lang.String, java.lang.String)
	 */
	public IMailBox getMailBox(String username, String password) {
		// Binds the new mailbox to this server, which the protocol classes reach through
		// mailbox.getServer() when they fill session properties.
		IMailBox mailbox = new MailBox(username, password);
		mailbox.setServer(this);
		return mailbox;
	}

}
