/*
 * Exercises MailInfo without any server. The tests cover editing the cc and bcc lists, building
 * the content type, reading flags from the flag property, writing edits back into a wrapped
 * MimeMessage, and a store-to-bytes round trip. Each test builds its own mail, so the tests share
 * no state.
 */
package com.cyvonia.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyvonia.internal.mail.InternalMailInfo;
import com.cyvonia.message.AttachmentInfo;
import com.cyvonia.message.EmbeddedAttachmentInfo;
import com.cyvonia.message.MessageConstants;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class MailInfoTest {

	@Test
	public void ccAndBccAreAddedRemovedAndJoined() throws Exception {
		MailInfo mail = new MailInfo();
		// A new mail has no cc list at all, so the getter gives null rather than an empty array.
		assertNull(mail.getCcAddresses());
		mail.addCcAddress("a@x");
		mail.addCcAddress("b@y");
		mail.addCcAddress("a@x");
		// "a@x" was added twice, yet after one removal only "b@y" is expected.
		mail.removeCcAddress("a@x");
		assertArrayEquals(new String[] { "b@y" }, mail.getCcAddresses());

		// Setting the bcc property directly with a "; " separator is enough for the getter to
		// split it into two addresses; the string form joins them again with ", ".
		mail.setProperty(MailConstants.PROPERTY_BCC_ADDRESS, "c@x; d@y");
		assertArrayEquals(new String[] { "c@x", "d@y" }, mail.getBccAddresses());
		assertEquals("c@x, d@y", mail.getBccAddressesString());
		mail.addBccAddress("e@z");
		mail.removeBccAddress("d@y");
		assertArrayEquals(new String[] { "c@x", "e@z" }, mail.getBccAddresses());
	}

	@Test
	public void mimeContentGivesTheContentType() throws Exception {
		MailInfo mail = new MailInfo();
		mail.setMimeContent("<b>hi</b>", MessageConstants.CONTENT_TYPE_HTML, "utf-8");
		// With a charset the type carries it as a quoted parameter, while a null charset gives a
		// bare "text/plain".
		assertEquals("text/html; charset=\"utf-8\"", mail.getContentType());
		mail.setMimeContent("hi", MessageConstants.CONTENT_TYPE_TEXT, null);
		assertEquals("text/plain", mail.getContentType());
		// The code 0x40 also yields "text/plain", the same result as the plain-text constant.
		mail.setMimeContent("hi", 0x40, null);
		assertEquals("text/plain", mail.getContentType());
	}

	@Test
	public void flagsAreReadFromTheFlagProperty() throws Exception {
		MailInfo mail = new MailInfo();
		// Flags are held as the decimal string of an OR of the flag bits.
		mail.setProperty(MailConstants.PROPERTY_FLAG, String.valueOf(MailConstants.FLAG_SEEN | MailConstants.FLAG_FLAGGED));
		assertTrue(mail.hasFlag(MailConstants.FLAG_SEEN));
		// hasFlag is true when any one of the given bits is set: FLAGGED is set here, though
		// DELETED alone is not (next line).
		assertTrue(mail.hasFlag(MailConstants.FLAG_DELETED | MailConstants.FLAG_FLAGGED));
		assertFalse(mail.hasFlag(MailConstants.FLAG_DELETED));
		// A flag property that is not a number reads as no flags (0) instead of throwing.
		mail.setProperty(MailConstants.PROPERTY_FLAG, "seen");
		assertEquals(0, mail.getFlags());
		// A MailInfo that does not wrap a message refuses save.
		assertThrows(UnsupportedOperationException.class, mail::save);
	}

	@Test
	public void mailWrappedFromAMessageWritesEditsIntoIt() throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setText("draft");
		message.saveChanges();
		// InternalMailInfo wraps an existing message, and save writes the edited receivers and
		// subject into it. The receivers become one "To" header joined with ", " that parses back
		// to two recipients.
		InternalMailInfo mail = new InternalMailInfo(message);
		mail.setReceivers(new String[] { "a@x", "b@y" });
		mail.setSubject("edited");
		mail.save();
		assertEquals("a@x, b@y", message.getHeader("To", ","));
		assertEquals("edited", message.getSubject());
		assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);
	}

	@Test
	public void storedMessageLoadsBack() throws Exception {
		MailInfo mail = new MailInfo();
		mail.setSender("from@x");
		mail.setReceivers(new String[] { "a@x", "b@y" });
		mail.setSubject("主题");
		// The loaded date is compared with what the original mail's getter returns, not with the
		// raw millisecond value set here.
		mail.setSentDate(new Date(1700000000123L));
		EmbeddedAttachmentInfo logo = new EmbeddedAttachmentInfo("logo.png", new byte[] { 1, 2 });
		// The HTML refers to the embedded picture through its content id reference, so the round
		// trip must keep both the reference and the id.
		mail.setMimeContent("<p>\n<img src=\"" + logo.getContentIdReference() + "\"></p>",
				MessageConstants.CONTENT_TYPE_HTML, "utf-8");
		mail.addCcAddress("c@z");
		mail.addAttachment(new AttachmentInfo("notes.txt", new byte[] { 3, 4, 5 }));
		mail.addAttachment(logo);

		MailInfo loaded = new MailInfo(mail.storeToBytes());
		assertEquals("from@x", loaded.getSender());
		assertArrayEquals(new String[] { "a@x", "b@y" }, loaded.getReceivers());
		assertEquals("主题", loaded.getSubject());
		assertEquals(mail.getSentDate(), loaded.getSentDate());
		assertEquals(mail.getContent(), loaded.getContent());
		assertEquals(mail.getContentType(), loaded.getContentType());
		assertArrayEquals(new String[] { "c@z" }, loaded.getCcAddresses());
		// Attachments come back in the order they were added. Only the second comes back as an
		// EmbeddedAttachmentInfo, and it keeps its content id and bytes.
		assertEquals(2, loaded.getAttachments().size());
		AttachmentInfo notes = loaded.getAttachments().get(0);
		assertFalse(notes instanceof EmbeddedAttachmentInfo);
		assertEquals("notes.txt", notes.getFileName());
		assertArrayEquals(new byte[] { 3, 4, 5 }, notes.getBytes());
		EmbeddedAttachmentInfo embedded = (EmbeddedAttachmentInfo) loaded.getAttachments().get(1);
		assertEquals("logo.png", embedded.getFileName());
		assertEquals(logo.getContentId(), embedded.getContentId());
		assertArrayEquals(new byte[] { 1, 2 }, embedded.getBytes());

		MailInfo unaddressed = new MailInfo();
		unaddressed.setSentDate(new Date(0));
		// A mail stored without receivers loads back with null receivers, not an empty array.
		assertNull(new MailInfo(unaddressed.storeToBytes()).getReceivers());
	}

}
