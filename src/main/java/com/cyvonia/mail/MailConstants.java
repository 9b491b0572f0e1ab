/*
 * Shared constants: protocol names, the default protocols, the inbox folder name, message flag
 * bits, and the property keys under which MailInfo stores addresses and flags.
 */
package com.cyvonia.mail;

import com.cyvonia.message.MessageConstants;

public interface MailConstants extends MessageConstants {

	/**
	 * Read once from the JVM system property com.cyvonia.mail.debug; it is true only when that
	 * property is "true", ignoring case.
	 */
	public final boolean DEBUG = Boolean.getBoolean("com.cyvonia.mail.debug");
	final boolean ENCODE_SUBJECT_BY_GB2312 = false;

	public static final String TRANSPORT_PROTOCOL_SMTP = "smtp";

	public static final String ACCESS_PROTOCOL_POP3 = "pop3";
	public static final String ACCESS_PROTOCOL_IMAP = "imap";
	final static String DEFAULT_TRANSPORT_PROTOCOL = TRANSPORT_PROTOCOL_SMTP;
	final static String DEFAULT_ACCESS_PROTOCOL = ACCESS_PROTOCOL_IMAP;

	public static final String FOLDER_INBOX = "INBOX";

	/**
	 * Each flag is a distinct power of two, so flags combine with |; for example, SEEN|ANSWERED is
	 * 0x06.
	 */
	public static final int FLAG_RECENT = 0x01;
	public static final int FLAG_SEEN = 0x02;
	public static final int FLAG_ANSWERED = 0x04;
	public static final int FLAG_DELETED = 0x08;
	public static final int FLAG_DRAFT = 0x10;
	public static final int FLAG_FLAGGED = 0x20;

	public static final String PROPERTY_CC_ADDRESS = "cc";
	public static final String PROPERTY_BCC_ADDRESS = "bcc";
	public static final String PROPERTY_FLAG = "flag";

	//common server names
	public static final String SERVER_GMAIL = "gmail";
	public static final String SERVER_126 = "126";

}
