/*
 * Wraps a MIME body part as an ordinary attachment: the name comes from the part's file name, and
 * the content is read from the part each time getInput is called instead of from a stream held by
 * the superclass.
 */
package com.cyvonia.internal.mail;

import com.cyvonia.message.AttachmentInfo;
import com.cyvonia.message.MessageException;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
 * 邮件中附件信息的内部实现
 */
public class InternalAttachmentInfo extends AttachmentInfo {

	private MimeBodyPart part;

	public InternalAttachmentInfo(MimeBodyPart part) throws MessagingException {
		// A null stream is passed because getInput is overridden to read from the part, and the
		// part must be non-null because getFileName is called on it first.
		super(part.getFileName(), (InputStream)null);
		this.part = part;
	}

	@Override
    public InputStream getInput() throws MessageException, IOException {
		try {
			return part.getInputStream();
		} catch (MessagingException e) {
			// MailUtils turns the MessagingException into a MessageException, and the null return
			// is reached only if that call comes back normally.
			MailUtils.throwMessageException(e);
			return null;
		}
	}

}
