/*
 * Builds the library's mail model from a JavaMail Message and then keeps the two in step. The
 * constructor copies the sender, the To, Cc and Bcc recipients, the sent date, the subject, the
 * system flags and the body into the superclass. It also splits a multipart body into text content
 * and attachments. Each overridden setter first updates the superclass and then writes the same
 * value into the wrapped Message, and save then calls saveChanges on it. JavaMail failures are
 * reported as MessageException.
 */
package com.cyvonia.internal.mail;

import com.cyvonia.mail.MailConstants;
import com.cyvonia.mail.MailInfo;
import com.cyvonia.message.AttachmentInfo;
import com.cyvonia.message.MessageException;

import java.io.IOException;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * Javamail中邮件的内部实现
 */
public class InternalMailInfo extends MailInfo {

	/**
	 * The wrapped message is set once by the constructor and is written through by every
	 * overridden setter below.
	 */
	private Message message;

	/**
	 * Both checked exception types raised while reading the message are wrapped in
	 * MessageException, so callers only have to handle that one type.
	 */
	public InternalMailInfo(Message message) throws MessageException {
		try {
			setMessage(message);
		} catch (MessagingException e) {
			throw new MessageException(e);
		} catch (IOException e) {
			throw new MessageException(e);
		}
	}

	/**
	 * This method calls the super setters directly instead of this class's overrides, so reading
	 * the message never writes the same values back into it or rebuilds its recipient lists.
	 */
	private void setMessage(Message message) throws MessagingException,
			MessageException, IOException {
		this.message = message;

		Address[] addrs = message.getFrom();
		if (addrs != null && addrs.length > 0) {
			// Only the first From address becomes the sender, and any further From addresses are
			// dropped.
			super.setSender(MailUtils.getAddress(addrs[0]));
		}

		addrs = message.getRecipients(Message.RecipientType.TO);
		if (addrs != null && addrs.length > 0) {
			for (int i = 0; i < addrs.length; i++) {
				super.addReceiver(MailUtils.getAddress(addrs[i]));
			}
		}

		addrs = message.getRecipients(Message.RecipientType.CC);
		if (addrs != null && addrs.length > 0) {
			for (int i = 0; i < addrs.length; i++) {
				super.addCcAddress(MailUtils.getAddress(addrs[i]));
			}
		}

		addrs = message.getRecipients(Message.RecipientType.BCC);
		if (addrs != null && addrs.length > 0) {
			for (int i = 0; i < addrs.length; i++) {
				super.addBccAddress(MailUtils.getAddress(addrs[i]));
			}
		}

		super.setSentDate(message.getSentDate());
		super.setSubject(message.getSubject());
		// The flags are stored as a decimal string of MailConstants bits, so a message that is
		// SEEN and ANSWERED stores the value of FLAG_SEEN | FLAG_ANSWERED.
		super.setProperty(MailConstants.PROPERTY_FLAG, String.valueOf(getFlags(message.getFlags())));

		Object contentObj = message.getContent();
		// A single-part text body arrives as a String and keeps the message's own content type.
		if (contentObj instanceof String) {
			super.setContent(contentObj.toString(), message.getContentType());
		} else if (contentObj instanceof MimeMultipart) {
			MimeMultipart mmp = (MimeMultipart) contentObj;
			int count = mmp.getCount();
			// An empty multipart sets no content and adds no attachments.
			if (count == 0) {
				return;
			}

			// 除开第一部分为邮件内容，其他的都当成附件来处理
			MimeBodyPart contentPart = (MimeBodyPart) mmp.getBodyPart(0);
			// A body of alternatives, such as text and HTML, is read from its first part as well.
			Object body = contentPart.getContent();
			// The loop handles nesting of any depth, and the content type that is recorded is the
			// one of the innermost part it reaches, not the outer multipart's type.
			while (body instanceof MimeMultipart) {
				contentPart = (MimeBodyPart) ((MimeMultipart) body).getBodyPart(0);
				body = contentPart.getContent();
			}
			super.setContent(body.toString(),
					contentPart.getContentType());
			for (int i = 1; i < count; i++) {
				MimeBodyPart part = (MimeBodyPart) mmp.getBodyPart(i);
				AttachmentInfo attachmentInfo = null;
				// A part with a Content-ID is treated as embedded, so the body can reference it. A
				// part without one becomes a plain attachment.
				String cid = part.getContentID();
				if (cid != null) {
					// the header holds <id>, the body refers to cid:id
					attachmentInfo = new InternalEmbeddedAttachmentInfo(part,
							cid.replaceAll("^<(.*)>$", "$1"));
				} else {
					attachmentInfo = new InternalAttachmentInfo(part);
				}
				// Attachments are added in the order of parts 1 through count-1.
				addAttachment(attachmentInfo);
			}
		}
	}

	/**
	 * Reverse of MailFolder.getFlags(int): the message's system flags as MailConstants bits.
	 */
	private static int getFlags(Flags flags) {
		// User flags and any other flags without a MailConstants counterpart are not mapped, and
		// an empty Flags gives 0.
		int flag = 0;
		if (flags.contains(Flags.Flag.RECENT)) {
			flag |= MailConstants.FLAG_RECENT;
		}
		if (flags.contains(Flags.Flag.SEEN)) {
			flag |= MailConstants.FLAG_SEEN;
		}
		if (flags.contains(Flags.Flag.ANSWERED)) {
			flag |= MailConstants.FLAG_ANSWERED;
		}
		if (flags.contains(Flags.Flag.DELETED)) {
			flag |= MailConstants.FLAG_DELETED;
		}
		if (flags.contains(Flags.Flag.DRAFT)) {
			flag |= MailConstants.FLAG_DRAFT;
		}
		if (flags.contains(Flags.Flag.FLAGGED)) {
			flag |= MailConstants.FLAG_FLAGGED;
		}
		return flag;
	}

	/**
	 * This returns the live message, and changes made directly on it are not reflected in the
	 * fields this object keeps.
	 */
	public Message getMessage() {
		return message;
	}

	/**
	 * saveChanges makes JavaMail update the headers to match the current content, so call it after
	 * the setters and before the message is stored or sent.
	 */
	public void save() throws MessageException {
		try {
			message.saveChanges();
		} catch (MessagingException e) {
			throw new MessageException(e);
		}
	}

	public void setBccAddresses(String[] addresses)
			throws MessageException {
		super.setBccAddresses(addresses);
		try {
			// Parsing with strict set to false accepts the comma-separated list that
			// getAddressString builds, and a null array throws inside getAddressString before this
			// call.
			message.setRecipients(Message.RecipientType.BCC, InternetAddress
					.parse(getAddressString(addresses), false));
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

	public void setCcAddresses(String[] addresses) throws MessageException {
		super.setCcAddresses(addresses);
		try {
			message.setRecipients(Message.RecipientType.CC, InternetAddress
					.parse(getAddressString(addresses), false));
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

	public void addReceiver(String receiver) throws MessageException {
		super.addReceiver(receiver);
		try {
			// The whole To list is rebuilt from getReceivers() after the superclass change, so the
			// message matches the model instead of only gaining the one address.
			message.setRecipients(Message.RecipientType.TO, InternetAddress
					.parse(getAddressString(getReceivers()), false));
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

	public void removeReceiver(String receiver) throws MessageException {
		super.removeReceiver(receiver);
		try {
			// Rebuilding the whole list is how a removal reaches the message, since the removed
			// address is simply absent from getReceivers().
			message.setRecipients(Message.RecipientType.TO, InternetAddress
					.parse(getAddressString(getReceivers()), false));
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

	public void setContent(String content, String mimeType)
			throws MessageException {
		super.setContent(content, mimeType);
		try {
			// This replaces the message's content completely, so the parts of an earlier multipart
			// body, including its attachments, are not kept.
			message.setContent(content, mimeType);
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

	public void setReceiver(String receiver) throws MessageException {
		super.setReceiver(receiver);
		try {
			// The single receiver string is parsed as it is given, so it may itself hold several
			// comma-separated addresses.
			message.setRecipients(Message.RecipientType.TO, InternetAddress
					.parse(receiver, false));
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

	public void setReceivers(String[] receivers) throws MessageException {
		super.setReceivers(receivers);
		try {
			message.setRecipients(Message.RecipientType.TO, InternetAddress
					.parse(getAddressString(receivers), false));
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

	/**
	 * The addresses are joined with a comma and a space, so {"a@x", "b@y"} gives "a@x, b@y".
	 */
	private String getAddressString(String[] addresses) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < addresses.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(addresses[i]);
		}
		return sb.toString();
	}

	public void setSender(String sender) throws MessageException {
		super.setSender(sender);
		try {
			// new InternetAddress parses strictly and throws AddressException, which is a
			// MessagingException, on a malformed sender, while a null sender clears the From
			// header.
			if (sender != null) {
				message.setFrom(new InternetAddress(sender));
			} else {
				message.setFrom(null);
			}
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

	public void setSentDate(Date sentDate) throws MessageException {
		super.setSentDate(sentDate);
		try {
			message.setSentDate(sentDate);
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

	public void setSubject(String subject) throws MessageException {
		super.setSubject(subject);
		try {
			message.setSubject(subject);
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
		}
	}

}
