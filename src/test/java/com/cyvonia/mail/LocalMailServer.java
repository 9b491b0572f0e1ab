package com.cyvonia.mail;

import com.icegreen.greenmail.util.ServerSetup;

/**
 * The loopback ports of the GreenMail server that the tests start, and a MailServer pointed at
 * them without SSL.
 */
final class LocalMailServer {

	static final ServerSetup[] SETUP = { new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
			new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
			new ServerSetup(3110, "127.0.0.1", ServerSetup.PROTOCOL_POP3) };

	/** The password that the demos hold. */
	static final String PASSWORD = "<password>";

	static MailServer create(String name, String accessProtocol) {
		MailServer server = new MailServer();
		server.setName(name);
		server.setTransportHost("127.0.0.1");
		server.setTransportPort(3025);
		server.setAccessHost("127.0.0.1");
		server.setAccessProtocol(accessProtocol);
		server.setAccessPort(MailConstants.ACCESS_PROTOCOL_POP3.equals(accessProtocol) ? 3110 : 3143);
		return server;
	}

	private LocalMailServer() {
	}

}
