/*
 * Describes SMTP as the transport protocol with default port 25. For a mailbox, it fills the
 * JavaMail session with the server's transport host and transport port, and with whether SMTP
 * authentication is on.
 */
package com.cyvonia.internal.mail.protocols;

import com.cyvonia.mail.IMailBox;
import com.cyvonia.mail.IMailProtocol;
import com.cyvonia.mail.MailConstants;
import com.cyvonia.mail.MailProtocol;

import java.util.Properties;

public class SMTP extends MailProtocol {

	public SMTP() {
		super(IMailProtocol.TYPE_TRANSPORT, MailConstants.TRANSPORT_PROTOCOL_SMTP, 25);
	}

	@Override
	public void fillSessionProperties(IMailBox mailbox, Properties props) {
		props.setProperty("mail.smtp.host", mailbox.getServer().getTransportHost());
		props.setProperty("mail.smtp.port", String.valueOf(mailbox.getServer().getTransportPort()));
		// The boolean is stored as the text "true" or "false".
		props.setProperty("mail.smtp.auth", String.valueOf(mailbox.getServer().isNeedAuthentication()));
	}

}
