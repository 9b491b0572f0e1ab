/*
 * Declares the folder operations of a mailbox: opening and closing, listing and creating
 * subfolders, and reading, searching, copying, flagging and deleting messages, which are returned
 * as MailInfo objects. Methods that reach the store declare MessageException. Name, full name,
 * mode, open state and owning mailbox are read without it. Searches take JavaMail SearchTerm
 * objects directly.
 */
package com.cyvonia.mail;

import com.cyvonia.message.MessageException;
import com.cyvonia.message.MessageInfo;

import javax.mail.search.SearchTerm;

/**
 * 邮箱文件夹接口
 */
public interface IMailFolder {

	/**
	 * HOLDS_ values are bits, so HOLDS_ALL is 0x03, meaning the folder holds both messages and
	 * subfolders.
	 */
	public static final int HOLDS_MESSAGES = 0x01;
	public static final int HOLDS_FOLDERS = 0x02;
	public static final int HOLDS_ALL = HOLDS_MESSAGES | HOLDS_FOLDERS;
	/**
	 * The mode values reuse the numbers 0x01 and 0x02 of the HOLDS_ bits, so a bare value does not
	 * show which set it came from; keep the two sets apart.
	 */
	public static final int READ_ONLY = 0x01;
	public static final int READ_WRITE = 0x02;

	public void appendMessages(MessageInfo[] mails) throws MessageException;

	public void close(boolean expunge) throws MessageException;

	/**
	 * Copying takes MailInfo while appending takes MessageInfo, so any MessageInfo can be appended
	 * but only MailInfo objects can be copied.
	 */
	public void copyMessages(MailInfo[] mails, IMailFolder destination) throws MessageException;

	public boolean create() throws MessageException;

	public boolean create(int type) throws MessageException;

	public IMailFolder create(String name) throws MessageException;

	public boolean delete(boolean recurse) throws MessageException;

	public MailInfo deleteMail(int index) throws MessageException;

	public MailInfo deleteMail(MailInfo mail) throws MessageException;

	public MailInfo[] deleteMails(int start, int end) throws MessageException;

	public MailInfo[] deleteMails(int[] indices) throws MessageException;

	public MailInfo[] deleteMails(MailInfo[] mails) throws MessageException;

	public boolean exists() throws MessageException;

	public MailInfo[] expunge() throws MessageException;

	public int getDeletedMessageCount() throws MessageException;

	public IMailFolder getFolder(String name) throws MessageException;

	public String getFullName();

	public IMailBox getMailBox();

	public MailInfo getMessage(int index) throws MessageException;

	public int getMessageCount() throws MessageException;

	public MailInfo[] getMessages() throws MessageException;

	public MailInfo[] getMessages(int start, int end) throws MessageException;

	public MailInfo[] getMessages(int[] indices) throws MessageException;

	public int getMode();

	public String getName();

	public int getNewMessageCount() throws MessageException;

	public IMailFolder getParent() throws MessageException;

	public char getSeparator() throws MessageException;

	public boolean hasNewMessages() throws MessageException;

	public boolean isOpen();

	public IMailFolder[] list() throws MessageException;

	public IMailFolder[] list(String pattern) throws MessageException;

	public void open() throws MessageException;

	public void open(int mode) throws MessageException;

	public boolean renameTo(IMailFolder to) throws MessageException;

	public MailInfo[] search(SearchTerm term) throws MessageException;

	public MailInfo[] search(SearchTerm term, MailInfo[] mails) throws MessageException;

	/**
	 * flags is an int bit set, so one call can set or clear several flags at once, depending on
	 * set.
	 */
	public void setFlags(int start, int end, int flags, boolean set) throws MessageException;

	public void setFlags(int[] indices, int flags, boolean set) throws MessageException;

	public void setFlags(MailInfo[] mails, int flags, boolean set) throws MessageException;

}
