/*
 * Checks the server settings that MailServers bundles for two public providers, and the protocol
 * types and default ports that MailProtocols and MailServer give. Neither test starts a server;
 * both only read configuration.
 */
package com.cyvonia.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class MailServersTest {

	@Test
	public void bundledListHoldsTheDemoServers() {
		// Gmail sends over SMTP on 465 and reads over IMAP on 993, with SSL switched on for both
		// protocols through the server properties.
		IMailServer gmail = MailServers.getInstance().getServer(MailConstants.SERVER_GMAIL);
		assertEquals("smtp.gmail.com", gmail.getTransportHost());
		assertEquals(465, gmail.getTransportPort());
		assertEquals("smtp", gmail.getTransportProtocol());
		assertEquals("imap.gmail.com", gmail.getAccessHost());
		assertEquals(993, gmail.getAccessPort());
		assertEquals("imap", gmail.getAccessProtocol());
		assertTrue(gmail.isNeedAuthentication());
		assertEquals("true", gmail.getServerProperties().getProperty("mail.smtp.ssl.enable"));
		assertEquals("true", gmail.getServerProperties().getProperty("mail.imap.ssl.enable"));

		// This entry reads over POP3 on 995 instead of IMAP, so its SSL property is keyed by
		// "pop3".
		IMailServer server126 = MailServers.getInstance().getServer(MailConstants.SERVER_126);
		assertEquals("smtp.126.com", server126.getTransportHost());
		assertEquals(465, server126.getTransportPort());
		assertEquals("pop.126.com", server126.getAccessHost());
		assertEquals(995, server126.getAccessPort());
		assertEquals("pop3", server126.getAccessProtocol());
		assertTrue(server126.isNeedAuthentication());
		Properties props = server126.getServerProperties();
		assertEquals("true", props.getProperty("mail.smtp.ssl.enable"));
		assertEquals("true", props.getProperty("mail.pop3.ssl.enable"));
	}

	@Test
	public void protocolsGiveTheirTypeAndDefaultPort() {
		MailProtocols protocols = MailProtocols.getInstance();
		// SMTP is the only transport-type protocol checked; POP3 and IMAP are both access types.
		assertEquals(IMailProtocol.TYPE_TRANSPORT, protocols.getProtocol("smtp").getType());
		assertEquals(IMailProtocol.TYPE_ACCESS, protocols.getProtocol("pop3").getType());
		assertEquals(IMailProtocol.TYPE_ACCESS, protocols.getProtocol("imap").getType());

		MailServer server = new MailServer();
		// A fresh MailServer gives 25 and 143, the defaults of SMTP and IMAP. Switching the access
		// protocol to pop3 changes its port to 110.
		assertEquals(25, server.getTransportPort());
		assertEquals(143, server.getAccessPort());
		MailServer pop3 = new MailServer();
		pop3.setAccessProtocol("pop3");
		assertEquals(110, pop3.getAccessPort());
		MailServer unknown = new MailServer();
		unknown.setTransportProtocol("x400");
		unknown.setAccessProtocol("nntp");
		// A protocol that MailProtocols does not know gives -1 as its port instead of throwing.
		assertEquals(-1, unknown.getTransportPort());
		assertEquals(-1, unknown.getAccessPort());
	}

}
