/*
 * Describes POP3 as an access protocol with default port 110, and writes the server's access port
 * for a mailbox into the JavaMail session property mail.pop3.port.
 */
package com.cyvonia.internal.mail.protocols;

import com.cyvonia.mail.IMailBox;
import com.cyvonia.mail.IMailProtocol;
import com.cyvonia.mail.MailConstants;
import com.cyvonia.mail.MailProtocol;

import java.util.Properties;

public class POP3 extends MailProtocol {

	public POP3() {
		super(IMailProtocol.TYPE_ACCESS, MailConstants.ACCESS_PROTOCOL_POP3, 110);
	}

	@Override
	public void fillSessionProperties(IMailBox mailbox, Properties props) {
		props.setProperty("mail.pop3.port", String.valueOf(mailbox.getServer().getAccessPort()));
	}

}
