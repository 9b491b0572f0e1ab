/*
 * Wraps a MIME body part as an embedded attachment, with its file name, its content id and content
 * that is read from the part on each getInput call.
 */
package com.cyvonia.internal.mail;

import com.cyvonia.message.EmbeddedAttachmentInfo;
import com.cyvonia.message.MessageException;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
 * 邮件中嵌入附件信息的内部实现
 */
public class InternalEmbeddedAttachmentInfo extends EmbeddedAttachmentInfo {

	private MimeBodyPart part;

	public InternalEmbeddedAttachmentInfo(MimeBodyPart part, String contentId) throws MessagingException {
		super(part.getFileName(), (InputStream)null);
		// The content id is stored exactly as given, and InternalMailInfo passes it with the
		// surrounding angle brackets already removed.
		setContentId(contentId);
		this.part = part;
	}

	@Override
    public InputStream getInput() throws MessageException, IOException {
		try {
			return part.getInputStream();
		} catch (MessagingException e) {
			MailUtils.throwMessageException(e);
			return null;
		}
	}

}
