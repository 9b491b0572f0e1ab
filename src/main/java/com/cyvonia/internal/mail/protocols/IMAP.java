/*
 * Describes IMAP as an access protocol with default port 143, and writes the server's access port
 * for a mailbox into the JavaMail session property mail.imap.port.
 */
package com.cyvonia.internal.mail.protocols;

import com.cyvonia.mail.IMailBox;
import com.cyvonia.mail.IMailProtocol;
import com.cyvonia.mail.MailConstants;
import com.cyvonia.mail.MailProtocol;

import java.util.Properties;

public class IMAP extends MailProtocol {

	public IMAP() {
		super(IMailProtocol.TYPE_ACCESS, MailConstants.ACCESS_PROTOCOL_IMAP, 143);
	}

	@Override
	public void fillSessionProperties(IMailBox mailbox, Properties props) {
		props.setProperty("mail.imap.port", String.valueOf(mailbox.getServer().getAccessPort()));
	}

}
