/*
 * Opens a mailbox with a user name and password, opens its inbox and prints the message count. It
 * then prints the subject, sender, date, content type and body of the message at index count-1,
 * and saves each of its attachments under a fixed local directory, skipping names that would
 * resolve outside it. UnsupportedProtocolException is caught and printed, and so is a
 * MessageException from closing the box. The nested finally blocks close the folder first and the
 * mailbox last, so the box is still closed when closing the folder throws.
 */
package com.cyvonia.message.demo.mail;

import com.cyvonia.mail.IMailBox;
import com.cyvonia.mail.IMailFolder;
import com.cyvonia.mail.IMailServer;
import com.cyvonia.mail.MailConstants;
import com.cyvonia.mail.MailInfo;
import com.cyvonia.mail.MailServers;
import com.cyvonia.mail.UnsupportedProtocolException;
import com.cyvonia.message.AttachmentInfo;
import com.cyvonia.message.MessageException;
import com.cyvonia.message.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 读取邮件Demo<br>
 */
public class ReadMailDemo {
	
	public static void main(String[] args) throws Exception {
		readMail();
	}
	
	private static void readMail() throws Exception{
		IMailServer server = MailServers.getInstance().getServer(MailConstants.SERVER_126);
		String username = "demo-user@mail.example";
		String password = "<password>";
		IMailBox box = server.getMailBox(username, password);
		IMailFolder inboxFolder=null;
		try {
			box.open(IMailBox.OPEN_FOR_ACCESS);
			inboxFolder=box.getInboxFolder();
			inboxFolder.open();
			int count=inboxFolder.getMessageCount();
			System.out.println(count);
			MailInfo info=inboxFolder.getMessage(count-1);
			System.out.println(info.getSubject());
			System.out.println(info.getSender());
			System.out.println(info.getSentDate());
			System.out.println(info.getContentType());
			System.out.println(info.getContent());
			List<AttachmentInfo> attachments=info.getAttachments();
			System.out.println(attachments.size());
			for(AttachmentInfo attachment:attachments){
				System.out.println(attachment.getFileName());
				String targetPath = "D:/MailAttachment/"+attachment.getFileName();
				if (!isInsideDir(new File("D:/MailAttachment/"), new File(targetPath))) {
					continue;
				}
				FileUtils.writeFile(targetPath, attachment.getInput());
			}

		} catch (UnsupportedProtocolException e) {
			e.printStackTrace();
		} finally{
			try {
				if (inboxFolder!=null){
					inboxFolder.close(true);
				}
			} finally {
				try {
					box.close();
				} catch (MessageException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Both paths are made canonical, which resolves any .. segments, and a trailing separator is
	 * added so that a sibling sharing the prefix fails: base /data/mail becomes /data/mail/, which
	 * is not a prefix of /data/mail2/x.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
}
