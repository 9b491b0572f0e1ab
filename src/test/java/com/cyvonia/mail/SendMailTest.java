/*
 * Sends mail through the GreenMail SMTP server that the rule starts on loopback. The tests then
 * check the MIME structure GreenMail received and that sending leaves no temporary files. They
 * also check that a box not opened for transport cannot send, that a box without a login can send
 * when the server needs no authentication, and that SendMailDemo sends its picture. For the demo,
 * its bundled server entry is swapped for the local one and restored afterwards.
 */
package com.cyvonia.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyvonia.internal.mail.MailBox;
import com.cyvonia.message.AttachmentInfo;
import com.cyvonia.message.EmbeddedAttachmentInfo;
import com.cyvonia.message.MessageConstants;
import com.cyvonia.message.MessageInfo;
import com.cyvonia.message.demo.mail.SendMailDemo;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendMailTest {

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(LocalMailServer.SETUP);

	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void sendsMailWithAttachmentsAndLeavesNoTempFile() throws Exception {
		// The box below logs in with this address and password, so GreenMail must know the user.
		greenMail.setUser("sender@mail.example", "sender@mail.example", "secret");
		MailInfo mail = new MailInfo();
		mail.setSender("sender@mail.example");
		mail.setReceiver("to@mail.example");
		mail.addCcAddress("cc@mail.example");
		mail.setSubject("Quarterly report");
		EmbeddedAttachmentInfo logo = new EmbeddedAttachmentInfo("logo.png", new byte[] { 1, 2, 3 });
		mail.setMimeContent("<p>See <img src=\"" + logo.getContentIdReference() + "\"></p>",
				MessageConstants.CONTENT_TYPE_HTML, "utf-8");
		// Two attachments share a file name, one given as bytes and one as a stream. Both must
		// still go out as separate parts, in order.
		mail.addAttachment(new AttachmentInfo("report.txt", "figures".getBytes(StandardCharsets.UTF_8)));
		mail.addAttachment(new AttachmentInfo("report.txt", new ByteArrayInputStream("totals".getBytes(StandardCharsets.UTF_8))));
		mail.addAttachment(logo);

		// java.io.tmpdir is JVM-wide, so it is pointed at the test's folder only for the send and
		// restored in finally.
		String tmpdir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", temp.getRoot().getPath());
		IMailBox box = LocalMailServer.create("local", "imap").getMailBox("sender@mail.example", "secret");
		try {
			box.open(IMailBox.OPEN_FOR_TRANSPORT);
			box.sendMail(mail);
			box.close();
		} finally {
			System.setProperty("java.io.tmpdir", tmpdir);
		}
		// The "com.cyvonia.message" folder under the temporary root must exist yet be empty once
		// the box is closed.
		assertEquals(0, new File(temp.getRoot(), "com.cyvonia.message").list().length);

		MimeMessage[] received = greenMail.getReceivedMessages();
		// GreenMail keeps one copy for each recipient, and To plus Cc make two.
		assertEquals(2, received.length);
		MimeMessage message = received[0];
		assertEquals("to@mail.example", message.getHeader("To", ","));
		assertEquals("cc@mail.example", message.getHeader("Cc", ","));
		assertEquals("Quarterly report", message.getSubject());
		MimeMultipart parts = (MimeMultipart) message.getContent();
		// Four parts: the HTML body, the two reports and the embedded logo, in the order added.
		assertEquals(4, parts.getCount());
		String body = (String) parts.getBodyPart(0).getContent();
		assertTrue(body.startsWith("<p>See "));
		MimeBodyPart report = (MimeBodyPart) parts.getBodyPart(1);
		assertEquals("report.txt", report.getFileName());
		assertEquals("figures", GreenMailUtil.getBody(report));
		MimeBodyPart sameName = (MimeBodyPart) parts.getBodyPart(2);
		assertEquals("report.txt", sameName.getFileName());
		assertEquals("totals", GreenMailUtil.getBody(sameName));
		MimeBodyPart embedded = (MimeBodyPart) parts.getBodyPart(3);
		// The Content-ID header wraps the id in angle brackets, while the body refers to it with a
		// "cid:" prefix.
		assertEquals("<" + logo.getContentId() + ">", embedded.getContentID());
		assertTrue(body.contains("cid:" + logo.getContentId()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, embedded.getInputStream().readAllBytes());
	}

	@Test
	public void sendingNeedsABoxOpenedForTransport() {
		IMailBox box = LocalMailServer.create("local", "imap").getMailBox("sender@mail.example", "secret");
		// The box was never opened, so sending fails with a RuntimeException.
		assertThrows(RuntimeException.class, () -> box.sendMail(new MessageInfo()));
	}

	@Test
	public void boxWithoutLoginSendsWhereTheServerNeedsNone() throws Exception {
		MailServer server = LocalMailServer.create("local", "imap");
		// With authentication off, a MailBox built directly with no login can open for transport
		// and send.
		server.setNeedAuthentication(false);
		MailBox box = new MailBox();
		box.setServer(server);
		box.open(IMailBox.OPEN_FOR_TRANSPORT);
		MessageInfo mail = new MessageInfo();
		mail.setSender("sender@mail.example");
		mail.setReceiver("to@mail.example");
		mail.setContent("no login", "text/plain");
		box.sendMail(mail);
		box.close();
		// One recipient gives one received copy.
		assertEquals(1, greenMail.getReceivedMessages().length);
	}

	@Test
	public void sendMailDemoSendsItsPicture() throws Exception {
		greenMail.setUser("demo-sender@mail.example", "demo-sender@mail.example", LocalMailServer.PASSWORD);
		// the demo's D:/welcome.jpg, relative to the tests' working directory under target/
		File picture = new File("D:/welcome.jpg");
		// The parent folder must exist before the file can be written.
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), new byte[] { 9, 8, 7 });
		MailServers servers = MailServers.getInstance();
		IMailServer gmail = servers.getServer(MailConstants.SERVER_GMAIL);
		// The demo looks up the Gmail entry by name, so a local server is put under that name and
		// the bundled entry restored afterwards.
		servers.addServer(LocalMailServer.create(MailConstants.SERVER_GMAIL, "imap"));
		try {
			SendMailDemo.main(new String[0]);
		} finally {
			servers.addServer(gmail);
		}

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("demo-user@mail.example", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("示例邮件主题", received[0].getSubject());
		MimeMultipart parts = (MimeMultipart) received[0].getContent();
		MimeBodyPart embedded = (MimeBodyPart) parts.getBodyPart(1);
		String cid = embedded.getContentID();
		// getContentID gives "<id>". Stripping the brackets leaves the id that the body's "cid:"
		// reference uses.
		assertTrue(((String) parts.getBodyPart(0).getContent()).contains("cid:" + cid.substring(1, cid.length() - 1)));
		assertArrayEquals(new byte[] { 9, 8, 7 }, embedded.getInputStream().readAllBytes());
	}

}
