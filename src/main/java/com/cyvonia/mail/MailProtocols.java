/*
 * A lazily created single registry of mail protocols keyed by name, preloaded with SMTP, POP3 and
 * IMAP. MailServer looks up protocols here to find their default ports.
 */
package com.cyvonia.mail;

import com.cyvonia.internal.mail.protocols.IMAP;
import com.cyvonia.internal.mail.protocols.POP3;
import com.cyvonia.internal.mail.protocols.SMTP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮箱协议列表
 */
public class MailProtocols {

	private static MailProtocols instance;

	public static MailProtocols getInstance() {
		if (instance == null) {
			instance = new MailProtocols();
		}
		return instance;
	}

	private Map<String, IMailProtocol> protocols;

	private MailProtocols() {
		this.protocols = new HashMap<String, IMailProtocol>();
		//add default protocols
		this.addProtocol(new SMTP());
		this.addProtocol(new POP3());
		this.addProtocol(new IMAP());
	}

	public void addProtocol(IMailProtocol protocol) {
		// A protocol whose name is already registered replaces the earlier one.
		this.protocols.put(protocol.getName(), protocol);
	}

	public IMailProtocol removeProtocol(String name) {
		return this.protocols.remove(name);
	}

	public IMailProtocol getProtocol(String name) {
		return this.protocols.get(name);
	}

	public List<IMailProtocol> getProtocols() {
		// Returns a copy, so changing the list does not change the registry. The order follows the
		// HashMap and is not fixed.
		return new ArrayList<IMailProtocol>(protocols.values());
	}

}
