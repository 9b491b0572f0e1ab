/*
 * Holds the connection settings for one mail account and opens a JavaMail session with a Transport
 * for sending and a Store for reading. Setters configure the server, the credentials, the from
 * address and extra session properties. open builds the session from these settings and connects
 * whichever sides the mode asks for, and close disconnects and forgets both sides. sendMail needs
 * the transport and the folder lookups need the store, so open must come first. Otherwise each of
 * those methods throws a RuntimeException.
 */
package com.cyvonia.internal.mail;

import com.cyvonia.mail.IMailBox;
import com.cyvonia.mail.IMailFolder;
import com.cyvonia.mail.IMailProtocol;
import com.cyvonia.mail.IMailServer;
import com.cyvonia.mail.MailConstants;
import com.cyvonia.mail.MailProtocols;
import com.cyvonia.mail.UnsupportedProtocolException;
import com.cyvonia.message.MessageException;
import com.cyvonia.message.MessageInfo;
import com.cyvonia.message.util.MessageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

/**
 * 已开启的mail邮箱对象
 */
public class MailBox implements MailConstants, IMailBox {

	/**
	 * This must be set before open, because open and getProperties dereference it without checking
	 * for null.
	 */
	private IMailServer server;

	/**
	 * These entries are applied last in getProperties, so they override the server and protocol
	 * defaults.
	 */
	private Properties sessionProperties;

	private String username;

	private String password;

	/**
	 * When set, this takes precedence over the username as the value of mail.from.
	 */
	private String fromAddress;

	/**
	 * The authenticator is created lazily and reused across opens, and it is used only when the
	 * server requires authentication.
	 */
	private MailAuthenticator authenticator;

	/**
	 * The session is replaced on each open and cleared by close, and the transport and store are
	 * both obtained from it.
	 */
	private javax.mail.Session session;

	private javax.mail.Transport transport;

	private javax.mail.Store store;

	public MailBox() {

	}

	/**
	 * This only stores the credentials, so the server must still be set before open.
	 */
	public MailBox(String username, String password) {
		this.setUsername(username);
		this.setPassword(password);
	}

	@Override
    public IMailServer getServer() {
		return server;
	}

	@Override
    public void setServer(IMailServer server) {
		this.server = server;
	}

	@Override
    public Properties getSessionProperties() {
		return sessionProperties;
	}

	@Override
    public void setSessionProperties(Properties sessionProperties) {
		this.sessionProperties = sessionProperties;
	}

	@Override
    public String getUsername() {
		return username;
	}

	@Override
    public void setUsername(String username) {
		this.username = username;
	}

	@Override
    public String getPassword() {
		return password;
	}

	@Override
    public void setPassword(String password) {
		this.password = password;
	}

	@Override
    public String getFromAddress() {
		return fromAddress;
	}

	@Override
    public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * Opens both the transport and the store.
	 */
	@Override
    public void open() throws UnsupportedProtocolException, MessageException {
		// 同时以发送和读取方式打开
		open(OPEN_FOR_TRANSPORT_AND_ACCESS);
	}

	/**
	 * mode is a bit set: OPEN_FOR_TRANSPORT opens a Transport and OPEN_FOR_ACCESS a Store; other
	 * bits are ignored. Each opened side is connected with this box's username and password.
	 */
	@Override
    public void open(int mode) throws UnsupportedProtocolException,
			MessageException {
		// 获取Authenticator
		MailAuthenticator authenticator = null;
		// When the server needs no authentication, the session is created with a null
		// authenticator.
		if (this.getServer().isNeedAuthentication()) {
			authenticator = this.getAuthenticator();
			authenticator.initAuthenticator(this.getUsername(), this
					.getPassword());
		}

		// 获取Session
		session = javax.mail.Session.getInstance(this.getProperties(),
				authenticator);

		// 缓存当前的classLoader,以便在打开邮箱之后,恢复之
		ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();

		// The transport side is handled first, so a failure while setting it up means the store
		// side is never reached.
		if ((mode & OPEN_FOR_TRANSPORT) != 0) {
			try {
				// 获取Transport
				String protocolName = this.getServer().getTransportProtocol();
				IMailProtocol protocol = MailProtocols.getInstance().getProtocol(
						protocolName);
				// The transport protocol must be registered and report TYPE_TRANSPORT; the access
				// protocol below must report TYPE_ACCESS.
				if (protocol == null
						|| protocol.getType() != IMailProtocol.TYPE_TRANSPORT) {
					throw new UnsupportedProtocolException(this.getServer()
							.getTransportProtocol());
				}

				// 设置新的classLoader,便于寻找协议对应的Provider
				if (protocol.getClass() != null) {
					ClassLoader newLoader = protocol.getClass()
							.getClassLoader();
					Thread.currentThread().setContextClassLoader(newLoader);
				}

				// 从Session中获取transport
				if (this.getSession() != null
						&& this.getSession().getTransport() != null) {
					// getTransport() with no argument picks the protocol named by
					// mail.transport.protocol, which getProperties sets.
					this.setTransport(this.getSession().getTransport());
				}
				else {
					throw new MessageException("\u4eceSession\u4e2d\u83b7\u53d6Transport\u4e3a\u7a7a");
				}
			} catch (NoSuchProviderException e) {
				throw new UnsupportedProtocolException(this.getServer()
						.getTransportProtocol(), e);
			} finally {
				// 恢复旧的classLoader
				Thread.currentThread().setContextClassLoader(oldLoader);

				// 连接transport
				if (this.getTransport() != null && this.getServer() != null) {
					// This runs in the finally block, after the class loader is restored, and it
					// connects to the server's transport host using this box's credentials.
					try {
						this.getTransport().connect(
								this.getServer().getTransportHost(),
								this.getUsername(), this.getPassword());
					} catch (MessagingException e) {
						MailUtils.throwMessageException(e);
					}
				}
			}
		}

		if ((mode & OPEN_FOR_ACCESS) != 0) {
			try {
				// 获取Store
				String protocolName = this.getServer().getAccessProtocol();
				IMailProtocol protocol = MailProtocols.getInstance().getProtocol(
						protocolName);
				if (protocol == null
						|| protocol.getType() != IMailProtocol.TYPE_ACCESS) {
					throw new UnsupportedProtocolException(this.getServer()
							.getAccessProtocol());
				}

				// 设置新的classLoader,便于寻找协议对应的Provider
				if (protocol.getClass() != null) {
					ClassLoader newLoader = protocol.getClass()
							.getClassLoader();
					Thread.currentThread().setContextClassLoader(newLoader);
				}

				// 从Session中获取store
				if (this.getSession() != null
						&& this.getSession().getStore() != null) {
					// getStore() with no argument uses the mail.store.protocol value set in
					// getProperties.
					this.setStore(this.getSession().getStore());
				}
				else {
					throw new MessageException("\u4eceSession\u4e2d\u83b7\u53d6Store\u4e3a\u7a7a");
				}
			} catch (NoSuchProviderException e) {
				throw new UnsupportedProtocolException(this.getServer()
						.getAccessProtocol(), e);
			} finally {
				// 恢复旧的classLoader
				Thread.currentThread().setContextClassLoader(oldLoader);

				// 连接store
				if (this.getStore() != null && this.getServer() != null) {
					try {
						// The store connects to the access host, which is configured separately
						// from the transport host.
						this.getStore().connect(this.getServer().getAccessHost(),
								this.getUsername(), this.getPassword());
					} catch (MessagingException e) {
						MailUtils.throwMessageException(e);
					}
				}
			}
		}
	}

	/**
	 * Later puts win, in this order: the base entries, the server properties, each protocol's
	 * fillSessionProperties, and finally sessionProperties. For example, a mail.from entry in
	 * sessionProperties replaces the one derived from fromAddress or the username.
	 */
	private Properties getProperties() {
		Properties props = new Properties();

		props.put("mail.debug", String.valueOf(DEBUG));

		props.put("mail.transport.protocol", getServer()
				.getTransportProtocol());
		props.put("mail.store.protocol", getServer().getAccessProtocol());
		// A box made without a login has no username, and Properties takes no null value.
		if (this.getUsername() != null) {
			props.put("mail.user", this.getUsername());
		}
		if (this.getFromAddress() != null) {
			props.put("mail.from", this.getFromAddress());
		} else if (this.getUsername() != null) {
			props.put("mail.from", this.getUsername());
		}

		Properties serverProps = this.getServer().getServerProperties();
		if (serverProps != null)
			props.putAll(serverProps);

		// A protocol that is not registered with MailProtocols contributes nothing here, and open
		// later rejects it with UnsupportedProtocolException.
		IMailProtocol transportProtocol = MailProtocols.getInstance()
				.getProtocol(getServer().getTransportProtocol());
		if (transportProtocol != null) {
			transportProtocol.fillSessionProperties(this, props);
		}
		IMailProtocol accessProtocol = MailProtocols.getInstance().getProtocol(
				getServer().getAccessProtocol());
		if (accessProtocol != null) {
			accessProtocol.fillSessionProperties(this, props);
		}

		if (this.getSessionProperties() != null)
			props.putAll(this.getSessionProperties());

		return props;
	}

	private MailAuthenticator getAuthenticator() {
		if (authenticator == null) {
			authenticator = new MailAuthenticator();
		}
		return authenticator;
	}

	@Override
    public void close() throws MessageException {
		// A failure to close the transport is thrown once the store is closed too.
		MessagingException failure = null;
		if (this.getTransport() != null) {
			try {
				this.getTransport().close();
			} catch (MessagingException e) {
				failure = e;
			}
			// The field is cleared even when closing fails, so sendMail no longer treats the box
			// as open for sending.
			this.setTransport(null);
		}
		if (this.getStore() != null) {
			try {
				this.getStore().close();
			} catch (MessagingException e) {
				MailUtils.throwMessageException(e);
			}
			this.setStore(null);
		}
		// The session is dropped as well, and the next open creates a new one.
		this.session = null;
		if (failure != null) {
			MailUtils.throwMessageException(failure);
		}
	}

	@Override
    public void sendMail(MessageInfo mail) throws MessageException {
		if (this.getTransport() == null) {
			throw new RuntimeException("\u6ca1\u6709\u6253\u5f00\u90ae\u7bb1\uff0c\u6216\u8005\u662f\u90ae\u7bb1\u4e0d\u662f\u4ee5\u53ef\u53d1\u9001\u90ae\u4ef6\u7684\u65b9\u5f0f\u6253\u5f00");
		}

		// createMessage may add file paths to this list, and the finally block deletes all of them
		// whether or not sending succeeds.
		List<String> temps = new ArrayList<String>();

		try {
			Message message = MailUtils.createMessage(
					this.getSession(), mail, temps);

			// The message is sent to every To, Cc and Bcc recipient of the built message, as
			// getAllRecipients returns them.
			this.getTransport().sendMessage(message,
					message.getAllRecipients());
		} catch (MessagingException e) {
			throw new MessageException(e);
		} catch (IOException e) {
			throw new MessageException(e);
		} finally {
			MessageUtils.deleteFiles(temps);
		}
	}

	@Override
    public IMailFolder getDefaultFolder() throws MessageException {
		// This guards against a call before the store has been opened or after close has run.
		if (this.getStore() == null) {
			throw new RuntimeException("\u6ca1\u6709\u6253\u5f00\u90ae\u7bb1\uff0c\u6216\u8005\u662f\u90ae\u7bb1\u4e0d\u662f\u4ee5\u53ef\u8bfb\u53d6\u90ae\u4ef6\u7684\u65b9\u5f0f\u6253\u5f00");
		}
		try {
			Folder folder = this.getStore().getDefaultFolder();
			if (folder == null) {
				return null;
			}
			// Each call wraps the JavaMail folder in a new MailFolder that is tied to this box.
			return new MailFolder(this, folder);
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
		return null;
	}

	@Override
    public IMailFolder getInboxFolder() throws MessageException {
		// The store resolves the inbox name the same way it resolves any other folder name.
		return this.getFolder(FOLDER_INBOX);
	}

	@Override
    public IMailFolder getFolder(String name) throws MessageException {
		if (this.getStore() == null) {
			throw new RuntimeException("\u6ca1\u6709\u6253\u5f00\u90ae\u7bb1\uff0c\u6216\u8005\u662f\u90ae\u7bb1\u4e0d\u662f\u4ee5\u53ef\u8bfb\u53d6\u90ae\u4ef6\u7684\u65b9\u5f0f\u6253\u5f00");
		}
		try {
			// JavaMail's Store.getFolder returns a handle even for a folder that does not exist,
			// so a non-null result does not prove that the folder exists.
			Folder folder = this.getStore().getFolder(name);
			if (folder == null) {
				return null;
			}
			return new MailFolder(this, folder);
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
		return null;
	}

	public Transport getTransport() {
		return transport;
	}

	public Store getStore() {
		return store;
	}

	public void setTransport(Transport transport) {
		this.transport = transport;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public Session getSession() {
		return session;
	}

}
