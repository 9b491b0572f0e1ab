/*
 * Reads mail from a GreenMail server that the rule starts on loopback ports for each test. Mail is
 * put straight into the user's INBOX, or appended through the code under test. The tests open a
 * box for access over IMAP or POP3, open a folder, then read, search, flag, copy and delete. The
 * order is always open box, open folder, use it, close folder, close box. A last test runs
 * ReadMailDemo against a local POP3 server that temporarily stands in for a bundled entry in the
 * shared MailServers list.
 */
package com.cyvonia.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyvonia.message.AttachmentInfo;
import com.cyvonia.message.EmbeddedAttachmentInfo;
import com.cyvonia.message.MessageConstants;
import com.cyvonia.message.MessageException;
import com.cyvonia.message.MessageInfo;
import com.cyvonia.message.demo.mail.ReadMailDemo;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SubjectTerm;

import org.junit.Rule;
import org.junit.Test;

public class ReadMailTest {

	/**
	 * The address also serves as the login name, both in GreenMail and in openBox.
	 */
	private static final String USER = "demo-user@mail.example";

	/**
	 * The rule starts fresh servers for each test, so every test begins with an empty INBOX.
	 */
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(LocalMailServer.SETUP);

	/** Puts a mail with a cc and a text attachment into the user's INBOX. */
	private void deliver(GreenMailUser user, String subject, String attachmentName) throws Exception {
		// The session is only needed to build the message; user.deliver stores it in the INBOX
		// without going through SMTP.
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(new InternetAddress("friend@mail.example"));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(user.getEmail()));
		message.setRecipient(Message.RecipientType.CC, new InternetAddress("cc@mail.example"));
		message.setSubject(subject);
		message.setSentDate(new Date());
		// The first part is the body text; the second has a file name, so it is read back as an
		// attachment, not as content.
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setText("Body of " + subject, "utf-8");
		parts.addBodyPart(body);
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setText("attached to " + subject, "utf-8");
		attachment.setFileName(attachmentName);
		parts.addBodyPart(attachment);
		message.setContent(parts);
		user.deliver(message);
	}

	private GreenMailUser user() {
		// The password is the one LocalMailServer holds, which openBox and the demos log in with.
		return greenMail.setUser(USER, USER, LocalMailServer.PASSWORD);
	}

	private IMailBox openBox(String accessProtocol) throws Exception {
		// The access port follows the protocol: 3110 for POP3 and 3143 otherwise, as
		// LocalMailServer.create chooses it.
		IMailBox box = LocalMailServer.create("local", accessProtocol).getMailBox(USER, LocalMailServer.PASSWORD);
		box.open(IMailBox.OPEN_FOR_ACCESS);
		return box;
	}

	private IMailFolder openInbox(IMailBox box) throws Exception {
		IMailFolder inbox = box.getInboxFolder();
		// The folder must be open before messages can be counted or read.
		inbox.open();
		return inbox;
	}

	private static String text(AttachmentInfo attachment) throws Exception {
		// The bytes are decoded as UTF-8 because deliver wrote the attachment text in that
		// charset.
		return new String(attachment.getInput().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void readsMailsOverImap() throws Exception {
		GreenMailUser user = user();
		deliver(user, "first", "one.txt");
		deliver(user, "second", "two.txt");
		IMailBox box = openBox(MailConstants.ACCESS_PROTOCOL_IMAP);
		IMailFolder inbox = openInbox(box);
		assertEquals(2, inbox.getMessageCount());
		// Indexes are zero-based: 0 is "first", the earliest delivery.
		MailInfo mail = inbox.getMessage(0);
		assertEquals("friend@mail.example", mail.getSender());
		assertArrayEquals(new String[] { USER }, mail.getReceivers());
		assertArrayEquals(new String[] { "cc@mail.example" }, mail.getCcAddresses());
		assertEquals("first", mail.getSubject());
		assertNotNull(mail.getSentDate());
		// The content is only the body part's text; the attachment is listed separately.
		assertEquals("Body of first", mail.getContent());
		assertTrue(mail.getContentType().toLowerCase().startsWith("text/plain"));
		assertEquals(1, mail.getAttachments().size());
		assertEquals("one.txt", mail.getAttachments().get(0).getFileName());
		assertEquals("attached to first", text(mail.getAttachments().get(0)));
		// The range includes both ends, so 0 to 1 gives two mails.
		assertEquals(2, inbox.getMessages(0, 1).length);
		assertEquals("second", inbox.getMessages(new int[] { 1 })[0].getSubject());

		MessageInfo pictured = new MessageInfo();
		pictured.setReceiver(USER);
		pictured.setSubject("pictured");
		EmbeddedAttachmentInfo logo = new EmbeddedAttachmentInfo("logo.png", new byte[] { 1, 2 });
		pictured.setMimeContent("<img src=\"" + logo.getContentIdReference() + "\">",
				MessageConstants.CONTENT_TYPE_HTML, "utf-8");
		pictured.addAttachment(logo);
		// The appended mail becomes the third message, index 2, in the open INBOX.
		inbox.appendMessages(new MessageInfo[] { pictured });
		MailInfo read = inbox.getMessage(2);
		// Read back, the picture is typed as embedded again, and the HTML still points at the
		// content id it came back with.
		EmbeddedAttachmentInfo readLogo = (EmbeddedAttachmentInfo) read.getAttachments().get(0);
		assertTrue(read.getContent().contains(readLogo.getContentIdReference()));
		inbox.close(false);
		box.close();
	}

	@Test
	public void readsMailOverPop3() throws Exception {
		GreenMailUser user = user();
		deliver(user, "popped", "pop.txt");
		// a body of text and HTML alternatives, read from its first alternative
		MimeBodyPart plain = new MimeBodyPart();
		plain.setText("plain body", "utf-8");
		MimeBodyPart html = new MimeBodyPart();
		html.setText("<p>html body</p>", "utf-8", "html");
		MimeBodyPart body = new MimeBodyPart();
		// The alternatives are nested one level down inside the outer multipart, beside the
		// attachment.
		body.setContent(new MimeMultipart("alternative", plain, html));
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setText("attached", "utf-8");
		attachment.setFileName("alternatives.txt");
		MimeMessage alternatives = new MimeMessage(Session.getInstance(new Properties()));
		alternatives.setContent(new MimeMultipart(body, attachment));
		user.deliver(alternatives);
		IMailBox box = openBox(MailConstants.ACCESS_PROTOCOL_POP3);
		IMailFolder inbox = openInbox(box);
		MailInfo mail = inbox.getMessage(0);
		assertEquals("popped", mail.getSubject());
		assertEquals("Body of popped", mail.getContent());
		assertEquals("pop.txt", mail.getAttachments().get(0).getFileName());
		assertEquals("attached to popped", text(mail.getAttachments().get(0)));
		// Over POP3 the second delivery is index 1 as well.
		MailInfo read = inbox.getMessage(1);
		assertEquals("plain body", read.getContent());
		assertEquals("alternatives.txt", read.getAttachments().get(0).getFileName());
		inbox.close(false);
		box.close();
	}

	@Test
	public void managesFolders() throws Exception {
		user();
		IMailBox box = openBox(MailConstants.ACCESS_PROTOCOL_IMAP);
		// Creating "Work" under the root returns the new folder, which then exists on the server.
		IMailFolder root = box.getDefaultFolder();
		IMailFolder work = root.create("Work");
		assertTrue(work.exists());
		IMailFolder projects = box.getFolder("Projects");
		// The folder has to be created to hold folders before "Alpha" can be created beneath it.
		assertTrue(projects.create(IMailFolder.HOLDS_FOLDERS));
		// The separator comes from the server, so the expected full name is built with it instead
		// of a fixed character.
		char separator = work.getSeparator();
		IMailFolder child = projects.create("Alpha");
		assertEquals("Projects" + separator + "Alpha", child.getFullName());
		assertEquals("Projects", child.getParent().getName());
		assertEquals(1, projects.list().length);
		// The pattern "Wor*" matches "Work" alone among the root's children.
		assertEquals(1, root.list("Wor*").length);
		IMailFolder done = box.getFolder("Done");
		// Renaming moves "Work" to "Done", after which the old name no longer exists.
		assertTrue(work.renameTo(done));
		assertTrue(done.exists());
		assertFalse(box.getFolder("Work").exists());
		assertTrue(done.delete(true));
		assertFalse(done.exists());
		box.close();
	}

	@Test
	public void appendsCopiesFlagsDeletesAndSearches() throws Exception {
		GreenMailUser user = user();
		deliver(user, "alpha", "a.txt");
		deliver(user, "beta", "b.txt");
		IMailBox box = openBox(MailConstants.ACCESS_PROTOCOL_IMAP);
		IMailFolder inbox = openInbox(box);

		// Drafts is appended to while still closed; it is opened only later to count and read.
		IMailFolder drafts = box.getDefaultFolder().create("Drafts");
		MessageInfo draft = new MessageInfo();
		draft.setReceiver(USER);
		draft.setSubject("draft");
		draft.setContent("unfinished", "text/plain");
		drafts.appendMessages(new MessageInfo[] { draft });
		// Message 1 ("beta") is copied after the draft, so Drafts holds the draft at 0 and beta at
		// 1.
		inbox.copyMessages(inbox.getMessages(1, 1), drafts);
		drafts.open();
		assertEquals(2, drafts.getMessageCount());
		assertEquals("draft", drafts.getMessage(0).getSubject());
		assertEquals("beta", drafts.getMessage(1).getSubject());

		assertFalse(inbox.getMessage(0).hasFlag(MailConstants.FLAG_FLAGGED));
		// The range 0 to 0 flags only "alpha", and a fresh read shows the flag.
		inbox.setFlags(0, 0, MailConstants.FLAG_FLAGGED, true);
		assertTrue(inbox.getMessage(0).hasFlag(MailConstants.FLAG_FLAGGED));

		MailInfo[] found = inbox.search(new SubjectTerm("beta"));
		assertEquals(1, found.length);
		assertEquals("beta", found[0].getSubject());
		// Limiting the search to message 0 ("alpha") finds no "beta".
		assertEquals(0, inbox.search(new SubjectTerm("beta"), inbox.getMessages(0, 0)).length);

		// deleteMail gives back the removed mail, and the count drops at once, moving "beta" to
		// index 0.
		MailInfo deleted = inbox.deleteMail(0);
		assertEquals("alpha", deleted.getSubject());
		assertEquals(1, inbox.getMessageCount());
		assertEquals("beta", inbox.getMessage(0).getSubject());
		inbox.close(false);
		drafts.close(false);
		box.close();
	}

	@Test
	public void openRefusesAWrongPasswordAndAnUnknownProtocol() throws Exception {
		user();
		MailServer server = LocalMailServer.create("local", MailConstants.ACCESS_PROTOCOL_IMAP);
		// A wrong password makes open fail with MessageException.
		assertThrows(MessageException.class, () -> server.getMailBox(USER, "wrong").open(IMailBox.OPEN_FOR_ACCESS));
		server.setAccessProtocol("nntp");
		// An access protocol that is not known fails with its own exception, which carries the
		// protocol name.
		UnsupportedProtocolException e = assertThrows(UnsupportedProtocolException.class,
				() -> server.getMailBox(USER, LocalMailServer.PASSWORD).open(IMailBox.OPEN_FOR_ACCESS));
		assertEquals("nntp", e.getProtocol());
	}

	@Test
	public void readMailDemoWritesTheAttachment() throws Exception {
		deliver(user(), "for the demo", "demo.txt");
		MailServers servers = MailServers.getInstance();
		IMailServer server126 = servers.getServer(MailConstants.SERVER_126);
		// addServer under an existing name swaps in the local POP3 server for the demo's lookup.
		// The finally block puts the bundled entry back, because the list is a shared singleton.
		servers.addServer(LocalMailServer.create(MailConstants.SERVER_126, MailConstants.ACCESS_PROTOCOL_POP3));
		try {
			ReadMailDemo.main(new String[0]);
		} finally {
			servers.addServer(server126);
		}
		// the demo's D:/MailAttachment/, relative to the tests' working directory under target/
		File written = new File("D:/MailAttachment/demo.txt");
		// The demo saves the attachment under its own file name.
		assertEquals("attached to for the demo", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
	}

}
