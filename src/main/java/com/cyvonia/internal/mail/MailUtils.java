/*
 * Builds JavaMail MimeMessages from MessageInfo objects and converts address lists between strings
 * and arrays. createMessage fills in sender, recipients, sent date, subject and a multipart body
 * whose first part is the content and whose later parts are attachments. Attachments given as
 * bytes or streams are first written to files under a temporary directory, and those files and the
 * directory are recorded in the caller's temps list so the caller can delete them after the
 * message has been used.
 */
package com.cyvonia.internal.mail;

import com.cyvonia.mail.MailConstants;
import com.cyvonia.message.AttachmentInfo;
import com.cyvonia.message.EmbeddedAttachmentInfo;
import com.cyvonia.message.MessageException;
import com.cyvonia.message.MessageInfo;
import com.cyvonia.message.util.FileUtils;
import com.cyvonia.message.util.MessageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailUtils {

  /**
   * Always throws, which is why callers follow it with return statements that never run.
   */
  public static void throwMessageException(Exception e) throws MessageException {
    throw new MessageException(e);
  }

  public static Message createMessage(Session session, MessageInfo info, List<String> temps)
      throws MessagingException, IOException, MessageException {
    Message message = new MimeMessage(session);
    initMessage(message, info, temps);
    return message;
  }

  private static void initMessage(Message message, MessageInfo info, List<String> temps)
      throws MessagingException, IOException, MessageException {
    // 发送人地址;
    if (info.getSender() != null) {
      message.setFrom(new InternetAddress(info.getSender()));
    }
    // 接收人地址;
    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(
        MailUtils.getAddressString(info.getReceivers()), false));
    // Semicolons are turned into commas because InternetAddress.parse splits on commas, so
    // "a@x;b@y" becomes "a@x,b@y"; false selects non-strict parsing.
    String ccAddress = info.getProperty(MailConstants.PROPERTY_CC_ADDRESS);
    // 抄送人地址
    if (ccAddress != null) {
      ccAddress = ccAddress.replaceAll(";", ",");
      message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccAddress, false));
    }
    String bccAddress = info.getProperty(MailConstants.PROPERTY_BCC_ADDRESS);
    // 密送人地址
    if (bccAddress != null) {
      bccAddress = bccAddress.replaceAll(";", ",");
      message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bccAddress, false));
    }
    // 设置发送日期，默认当前
    message.setSentDate(new Date());
    // 设置邮件的主题
    message.setSubject(info.getSubject());

    // 为邮件内容创建MimeMultipart对像
    MimeMultipart mmp = new MimeMultipart();

    // 创建邮件的正文
    MimeBodyPart contentBodyPart = new MimeBodyPart();
    // The body part is added first, so attachments always follow the main content.
    contentBodyPart.setContent(info.getContent(), info.getContentType());
    mmp.addBodyPart(contentBodyPart);

    // With no attachments the message gets only the content part, and no temporary directory or
    // file is touched.
    if (info.getAttachments() == null || info.getAttachments().isEmpty()) {
      message.setContent(mmp);
      return;
    }

    // A shared temporary directory; attachment i goes under its own subdirectory named i, so
    // attachment 2 is written under dir/2.
    File dir = MessageUtils.getTempDir();

    for (int i = 0; i < info.getAttachments().size(); i++) {
      MimeBodyPart attachmentBodyPart = new MimeBodyPart();
      AttachmentInfo attachment = info.getAttachments().get(i);
      String filePath = attachment.getFilePath();
      String fileName = attachment.getFileName();
      // Each attachment gets its own temporary directory, so two with one file name keep apart.
      File attachmentDir = new File(dir, String.valueOf(i));

      // 附件内容写入临时文件后再作为文件附加
      if (filePath == null && attachment.getBytes() != null) {
        // Used only when no file path is given; the bytes are written to a file named after the
        // attachment.
        FileUtils.makeDirectory(attachmentDir);
        File file = resolveTempFile(attachmentDir, attachment.getFileName());
        FileOutputStream output = null;
        try {
          output = new FileOutputStream(file);
          FileUtils.copyStream(new ByteArrayInputStream(attachment.getBytes()), output);
        } finally {
          if (output != null) {
            output.close();
          }
        }
        // Recorded so the caller can delete the file after the message has been written.
        temps.add(file.getAbsolutePath());
        filePath = file.getAbsolutePath();
      }

      // Used only if neither a path nor bytes produced a file, so an attachment with both bytes
      // and a stream takes the bytes.
      if (filePath == null && attachment.getInput() != null) {
        FileUtils.makeDirectory(attachmentDir);
        File file = resolveTempFile(attachmentDir, attachment.getFileName());
        FileOutputStream output = null;
        try {
          output = new FileOutputStream(file);
          FileUtils.copyStream(attachment.getInput(), output);
        } finally {
          // The input stream is closed even if copying fails, and the nested finally still closes
          // the output if closing the input throws.
          try {
            attachment.getInput().close();
          } finally {
            if (output != null) {
              output.close();
            }
          }
        }
        temps.add(file.getAbsolutePath());
        filePath = file.getAbsolutePath();
      }

      // An attachment with no path, no bytes and no stream adds no body part at all.
      if (filePath != null) {
        if (fileName == null) {
          // Falls back to the last path component, so "/tmp/a/report.pdf" gives "report.pdf".
          fileName = new File(filePath).getName();
        }

        if (attachment instanceof EmbeddedAttachmentInfo) {
          EmbeddedAttachmentInfo embeddedAttachment = (EmbeddedAttachmentInfo) attachment;

          // 内嵌附件，通过Content-ID引用
          FileDataSource fds = new FileDataSource(filePath);
          DataHandler dh = new DataHandler(fds);
          attachmentBodyPart.setDataHandler(dh);
          // Content-ID values go in angle brackets so the body can refer to this part by its ID.
          attachmentBodyPart.setContentID("<" + embeddedAttachment.getContentId() + ">");
          // encodeText MIME-encodes file names with non-ASCII characters and leaves ASCII names
          // unchanged.
          attachmentBodyPart.setFileName(MimeUtility.encodeText(fileName));
        } else {
          // 从文件中附加
          attachmentBodyPart.attachFile(filePath);
        }
        // 将附件添加到MimeMultipart中
        mmp.addBodyPart(attachmentBodyPart);
      }
    }

    // temps may already be non-empty from earlier messages built into the same list, in which case
    // the directory is recorded again.
    if (!temps.isEmpty()) {
      temps.add(dir.getAbsolutePath());
    }

    // 将MimeMultipart设置到MimeMessage中
    message.setContent(mmp);
  }

  /**
   * Uses canonical paths to reject names that leave dir, such as "../x". The trailing separator
   * stops a sibling from matching as a prefix: a base ".../1" without it would accept ".../10/x".
   */
  private static File resolveTempFile(File dir, String name) throws IOException {
    File file = new File(dir, name);
    String base = dir.getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    if (!file.getCanonicalPath().startsWith(base)) {
      throw new IOException("Invalid attachment file name: " + name);
    }
    return file;
  }

  /**
   * Joins with commas and no spaces, so ["a@x", "b@y"] gives "a@x,b@y" and an empty array gives
   * "".
   */
  public static String getAddressString(String[] addresses) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < addresses.length; i++) {
      if (i > 0) {
        sb.append(",");
      }
      sb.append(addresses[i]);
    }
    return sb.toString();
  }

  public static String[] getAddresses(String addressText) {
    if (addressText == null) {
      return null;
    }
    // Splits on commas or semicolons, trims each piece and drops empty ones, so " a@x ; ,b@y"
    // gives ["a@x", "b@y"].
    String[] addresses = addressText.split(",|;");
    List<String> list = new ArrayList<String>();
    for (int i = 0; i < addresses.length; i++) {
      addresses[i] = addresses[i].trim();
      if (!"".equals(addresses[i])) {
        list.add(addresses[i]);
      }
    }
    return list.toArray(new String[list.size()]);
  }

  /**
   * Returns the bare address for InternetAddress and null for any other Address type.
   */
  public static String getAddress(Address address) {
    if (address instanceof InternetAddress) {
      return ((InternetAddress) address).getAddress();
    }
    return null;
  }
}
