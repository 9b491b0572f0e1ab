/*
 * Wraps a JavaMail Folder as an IMailFolder by passing each operation to the wrapped folder and
 * rethrowing MessagingException as MessageException through MailUtils. Callers use 0-based message
 * indices, which are shifted by one to JavaMail's 1-based message numbers. Messages leave wrapped
 * in InternalMailInfo and come back unwrapped, so MailInfo and IMailFolder arguments must be
 * objects this package produced. Deleting marks messages with DELETED and then expunges, and
 * returns wrappers built before the removal. Child, parent and listed folders are wrapped with the
 * same MailBox, whose Session also builds appended messages.
 */
package com.cyvonia.internal.mail;

import com.cyvonia.mail.IMailBox;
import com.cyvonia.mail.IMailFolder;
import com.cyvonia.mail.MailConstants;
import com.cyvonia.mail.MailInfo;
import com.cyvonia.message.MessageException;
import com.cyvonia.message.MessageInfo;
import com.cyvonia.message.util.MessageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.FlagTerm;
import javax.mail.search.SearchTerm;

/**
 * @see IMailFolder
 */
public class MailFolder implements IMailFolder, MailConstants {

  /**
   * Owning mailbox: it supplies the Session for appended messages, is returned by getMailBox and
   * is passed on to every folder wrapper made here.
   */
  private MailBox box;

  /**
   * JavaMail folder that every operation delegates to; copyMessages and renameTo also read it from
   * the other MailFolder.
   */
  private Folder folder;

  public MailFolder(MailBox box, Folder folder) {
    this.box = box;
    this.folder = folder;
  }

  @Override
  public void appendMessages(MessageInfo[] messages) throws MessageException {
    // Collects the temporary files and directories that MailUtils writes for byte or stream
    // attachments across all the messages being built.
    List<String> temps = new ArrayList<String>();
    try {
      Message[] mailMessages = new Message[messages.length];
      for (int i = 0; i < messages.length; i++) {
        mailMessages[i] = MailUtils.createMessage(box.getSession(), messages[i], temps);
      }
      // JavaMail reads attachment files when the messages are written, so the temporary files must
      // still exist here.
      this.folder.appendMessages(mailMessages);
    } catch (MessagingException e) {
      throw new MessageException(e);
    } catch (IOException e) {
      throw new MessageException(e);
    } finally {
      // Runs whether building or appending succeeded or failed, so temporary files are removed in
      // every case.
      MessageUtils.deleteFiles(temps);
    }
  }

  @Override
  public void close(boolean expunge) throws MessageException {
    try {
      this.folder.close(expunge);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
  }

  /**
   * Only InternalMailInfo carries the underlying JavaMail Message that getMessages(MailInfo[])
   * unwraps.
   */
  private void checkMessage(MailInfo mail) throws MessageException {
    if (mail == null) {
      throw new NullPointerException();
    }
    if (!(mail instanceof InternalMailInfo)) {
      throw new MessageException("请使用通过getMessage方法获得的邮件消息对象来进行此操作");
    }
  }

  private void checkMessages(MailInfo[] mails) throws MessageException {
    if (mails == null) {
      throw new NullPointerException();
    }
    checkMessage(mails[0]);
  }

  /**
   * The cast to MailFolder in copyMessages and renameTo depends on this check passing first.
   */
  private void checkFolder(IMailFolder folder) throws MessageException {
    if (!(folder instanceof MailFolder)) {
      throw new MessageException("请使用通过IMailBox获得的邮件目录对象来进行此操作");
    }
  }

  /**
   * Relies on checkMessages having been called first; it unwraps each InternalMailInfo into the
   * Message it holds.
   */
  private Message[] getMessages(MailInfo[] mails) {
    Message[] messages = new Message[mails.length];
    for (int i = 0; i < mails.length; i++) {
      InternalMailInfo mail = (InternalMailInfo) mails[i];
      messages[i] = mail.getMessage();
    }
    return messages;
  }

  @Override
  public void copyMessages(MailInfo[] mails, IMailFolder destFolder) throws MessageException {
    this.checkMessages(mails);
    this.checkFolder(destFolder);
    Message[] messages = this.getMessages(mails);
    try {
      // Reaches into the destination wrapper for its JavaMail folder, which JavaMail needs as the
      // copy target.
      this.folder.copyMessages(messages, ((MailFolder) destFolder).folder);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
  }

  @Override
  public boolean create() throws MessageException {
    try {
      // The folder is created able to hold both messages and subfolders.
      return this.folder.create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      // Never reached, because throwMessageException always throws; Java still requires a return
      // value on this path.
      return false;
    }
  }

  @Override
  public boolean create(int type) throws MessageException {
    try {
      // Maps the interface's HOLDS_* bits to JavaMail's: a type with both bits becomes
      // Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS, and a type with neither passes 0.
      int folderType = 0;
      if ((HOLDS_MESSAGES & type) != 0) {
        folderType |= Folder.HOLDS_MESSAGES;
      }
      if ((HOLDS_FOLDERS & type) != 0) {
        folderType |= Folder.HOLDS_FOLDERS;
      }
      return this.folder.create(folderType);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return false;
    }
  }

  @Override
  public IMailFolder create(String name) throws MessageException {
    // Returns the child handle whether it already existed or was just made; a false result from
    // create() is not checked.
    IMailFolder folder = this.getFolder(name);
    if (!folder.exists()) {
      folder.create();
    }
    return folder;
  }

  public IMailFolder create(String name, int type) throws MessageException {
    IMailFolder folder = this.getFolder(name);
    if (!folder.exists()) {
      folder.create(type);
    }
    return folder;
  }

  @Override
  public boolean delete(boolean recurse) throws MessageException {
    try {
      return this.folder.delete(recurse);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return false;
    }
  }

  @Override
  public MailInfo deleteMail(int index) throws MessageException {
    // Returns element 0 of the array that deleteMails(int[]) gets back from expunge.
    return this.deleteMails(new int[] { index })[0];
  }

  @Override
  public MailInfo deleteMail(MailInfo mail) throws MessageException {
    return this.deleteMails(new MailInfo[] { mail })[0];
  }

  @Override
  public MailInfo[] deleteMails(int start, int end) throws MessageException {
    // FLAG_DELETED maps to DELETED in getFlags. Expunge then removes every message carrying that
    // flag and returns them.
    this.setFlags(start, end, FLAG_DELETED, true);
    return this.expunge();
  }

  @Override
  public MailInfo[] deleteMails(int[] indices) throws MessageException {
    this.setFlags(indices, FLAG_DELETED, true);
    return this.expunge();
  }

  @Override
  public MailInfo[] deleteMails(MailInfo[] mails) throws MessageException {
    this.setFlags(mails, FLAG_DELETED, true);
    return this.expunge();
  }

  @Override
  public boolean exists() throws MessageException {
    try {
      return this.folder.exists();
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return false;
    }
  }

  /**
   * Each JavaMail Message is wrapped one-to-one, keeping its order, so later calls can unwrap it
   * again.
   */
  private MailInfo[] createMails(Message[] messages) throws MessageException {
    MailInfo[] mails = new MailInfo[messages.length];
    for (int i = 0; i < messages.length; i++) {
      mails[i] = new InternalMailInfo(messages[i]);
    }
    return mails;
  }

  @Override
  public MailInfo[] expunge() throws MessageException {
    MailInfo[] mails = null;
    try {
      // An expunged message can no longer be read, so the deleted mails are wrapped beforehand.
      Message[] messages = this.folder.search(new FlagTerm(new Flags(Flags.Flag.DELETED), true));
      mails = this.createMails(messages);
      this.folder.expunge();
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
    return mails;
  }

  @Override
  public int getDeletedMessageCount() throws MessageException {
    try {
      return this.folder.getDeletedMessageCount();
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      // Never reached, because throwMessageException always throws; the -1 only satisfies Java's
      // return rule.
      return -1;
    }
  }

  @Override
  public IMailFolder getFolder(String name) throws MessageException {
    try {
      // Wraps a named child folder with the same mailbox; the folder need not exist yet, as
      // create(String) relies on.
      return this.createMailFolder(this.folder.getFolder(name));
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return null;
    }
  }

  @Override
  public String getFullName() {
    return this.folder.getFullName();
  }

  @Override
  public IMailBox getMailBox() {
    return this.box;
  }

  @Override
  public MailInfo getMessage(int index) throws MessageException {
    MailInfo mail = null;
    try {
      // Shifts the 0-based index to JavaMail's 1-based message number, so index 0 reads message 1.
      Message message = this.folder.getMessage(index + 1);
      mail = new InternalMailInfo(message);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
    return mail;
  }

  @Override
  public int getMessageCount() throws MessageException {
    try {
      return this.folder.getMessageCount();
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return -1;
    }
  }

  @Override
  public MailInfo[] getMessages() throws MessageException {
    MailInfo[] mails = null;
    try {
      Message[] messages = this.folder.getMessages();
      mails = this.createMails(messages);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
    return mails;
  }

  @Override
  public MailInfo[] getMessages(int start, int end) throws MessageException {
    MailInfo[] mails = null;
    try {
      // Both ends are shifted and JavaMail treats both as inclusive, so getMessages(0, 2) reads
      // messages 1 to 3 and returns three wrappers.
      Message[] messages = this.folder.getMessages(start + 1, end + 1);
      mails = this.createMails(messages);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
    return mails;
  }

  @Override
  public MailInfo[] getMessages(int[] indices) throws MessageException {
    MailInfo[] mails = null;
    try {
      Message[] messages = this.folder.getMessages(this.getFixedIndices(indices));
      mails = this.createMails(messages);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
    return mails;
  }

  /**
   * Adds one to each index without changing order, so [0, 4] becomes [1, 5].
   */
  private int[] getFixedIndices(int[] indices) {
    int[] fixedIndices = new int[indices.length];
    for (int i = 0; i < indices.length; i++) {
      fixedIndices[i] = indices[i] + 1;
    }
    return fixedIndices;
  }

  @Override
  public int getMode() {
    // Maps JavaMail modes to this interface's codes, and anything else to 0.
    int mode = this.folder.getMode();
    return (mode == Folder.READ_ONLY) ? READ_ONLY
        : (mode == Folder.READ_WRITE) ? READ_WRITE : 0;
  }

  @Override
  public String getName() {
    return this.folder.getName();
  }

  @Override
  public int getNewMessageCount() throws MessageException {
    try {
      return this.folder.getNewMessageCount();
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return -1;
    }
  }

  @Override
  public IMailFolder getParent() throws MessageException {
    try {
      return this.createMailFolder(this.folder.getParent());
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return null;
    }
  }

  @Override
  public char getSeparator() throws MessageException {
    try {
      return this.folder.getSeparator();
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      // Never reached, because throwMessageException always throws; the value only satisfies
      // Java's return rule.
      return '/';
    }
  }

  @Override
  public boolean hasNewMessages() throws MessageException {
    try {
      return this.folder.hasNewMessages();
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return false;
    }
  }

  @Override
  public boolean isOpen() {
    return this.folder.isOpen();
  }

  @Override
  public IMailFolder[] list() throws MessageException {
    try {
      return this.createMailFolders(this.folder.list());
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return null;
    }
  }

  @Override
  public IMailFolder[] list(String pattern) throws MessageException {
    try {
      return this.createMailFolders(this.folder.list(pattern));
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
      return null;
    }
  }

  @Override
  public void open() throws MessageException {
    // With no mode given, the folder is opened for reading and writing.
    this.open(READ_WRITE);
  }

  @Override
  public void open(int mode) throws MessageException {
    try {
      // Reverse of getMode.
      int openMode = (mode == READ_ONLY) ? Folder.READ_ONLY
          : (mode == READ_WRITE) ? Folder.READ_WRITE : 0;
      this.folder.open(openMode);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
  }

  @Override
  public boolean renameTo(IMailFolder dest) throws MessageException {
    this.checkFolder(dest);
    boolean result = false;
    try {
      // Like copyMessages, this takes the target's JavaMail folder; result stays false only when
      // an exception is thrown, and that exception always propagates.
      result = this.folder.renameTo(((MailFolder) dest).folder);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
    return result;
  }

  @Override
  public MailInfo[] search(SearchTerm term) throws MessageException {
    MailInfo[] mails = null;
    try {
      Message[] messages = this.folder.search(term);
      mails = this.createMails(messages);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
    return mails;
  }

  @Override
  public MailInfo[] search(SearchTerm term, MailInfo[] mails) throws MessageException {
    this.checkMessages(mails);
    MailInfo[] results = null;
    try {
      Message[] msgs = this.getMessages(mails);
      // Searches only among the given messages, not the whole folder, and wraps the matches
      // afresh.
      Message[] messages = this.folder.search(term, msgs);
      results = this.createMails(messages);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
    return results;
  }

  @Override
  public void setFlags(int start, int end, int flag, boolean value) throws MessageException {
    try {
      Flags flags = getFlags(flag);
      // Start and end are 0-based and inclusive and are shifted as in getMessages(int, int).
      this.folder.setFlags(start + 1, end + 1, flags, value);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
  }

  @Override
  public void setFlags(int[] indices, int flag, boolean value) throws MessageException {
    try {
      Flags flags = getFlags(flag);
      this.folder.setFlags(this.getFixedIndices(indices), flags, value);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
  }

  @Override
  public void setFlags(MailInfo[] mails, int flag, boolean value) throws MessageException {
    this.checkMessages(mails);
    Message[] messages = this.getMessages(mails);
    try {
      Flags flags = getFlags(flag);
      // Flags are set on the unwrapped Message objects directly, without converting indices.
      this.folder.setFlags(messages, flags, value);
    } catch (MessagingException e) {
      MailUtils.throwMessageException(e);
    }
  }

  /**
   * Turns the interface's flag bitmask into a JavaMail Flags set, one system flag per bit;
   * FLAG_SEEN | FLAG_FLAGGED gives SEEN and FLAGGED, and 0 gives an empty set.
   */
  private Flags getFlags(int flag) {
    Flags flags = new Flags();
    if ((flag & FLAG_RECENT) != 0) {
      flags.add(Flags.Flag.RECENT);
    }
    if ((flag & FLAG_SEEN) != 0) {
      flags.add(Flags.Flag.SEEN);
    }
    if ((flag & FLAG_ANSWERED) != 0) {
      flags.add(Flags.Flag.ANSWERED);
    }
    if ((flag & FLAG_DELETED) != 0) {
      flags.add(Flags.Flag.DELETED);
    }
    if ((flag & FLAG_DRAFT) != 0) {
      flags.add(Flags.Flag.DRAFT);
    }
    if ((flag & FLAG_FLAGGED) != 0) {
      flags.add(Flags.Flag.FLAGGED);
    }
    return flags;
  }

  /**
   * Each call makes a new wrapper around the given folder, sharing this folder's mailbox.
   */
  private IMailFolder createMailFolder(Folder folder) {
    return new MailFolder(this.box, folder);
  }

  private IMailFolder[] createMailFolders(Folder[] folders) {
    IMailFolder[] mailFolders = new IMailFolder[folders.length];
    for (int i = 0; i < folders.length; i++) {
      mailFolders[i] = this.createMailFolder(folders[i]);
    }
    return mailFolders;
  }
}
