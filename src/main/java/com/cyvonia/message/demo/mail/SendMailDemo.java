/*
 * Builds an HTML message whose body shows one image added as an embedded attachment. It then sends
 * the message through a mailbox opened for transport and closes the box in a finally block,
 * printing any MessageException raised while closing.
 */
package com.cyvonia.message.demo.mail;

import com.cyvonia.mail.IMailBox;
import com.cyvonia.mail.IMailServer;
import com.cyvonia.mail.MailConstants;
import com.cyvonia.mail.MailServers;
import com.cyvonia.mail.UnsupportedProtocolException;
import com.cyvonia.message.EmbeddedAttachmentInfo;
import com.cyvonia.message.MessageConstants;
import com.cyvonia.message.MessageException;
import com.cyvonia.message.MessageInfo;

/**
 * 发送邮件Demo<br>
 */
public class SendMailDemo {
	
	public static void main(String[] args) throws Exception {
		sendMail(createMessage());
	}
	
	private static MessageInfo createMessage()  throws Exception{
		//创建邮件，并指定内容和收件人
		MessageInfo info = new MessageInfo();
		info.setReceiver("demo-user@mail.example");
		info.setSubject("示例邮件主题");
		EmbeddedAttachmentInfo embeddedAttachmentInfo = new EmbeddedAttachmentInfo("D:/welcome.jpg");
		// getContentIdReference generates and caches the content id here, before the attachment is
		// added, so the id stored with the attachment matches the cid: reference in the HTML.
		String content="<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3c.org/TR/1999/REC-html401-19991224/loose.dtd\">\r\n"
					  +"<HTML xmlns=\"http://www.w3.org/1999/xhtml\">\r\n"
					  +"<HEAD>\r\n"
					  +"<TITLE>标题</TITLE>\r\n"
					  +"<META content=\"text/html; charset=utf-8\" http-equiv=Content-Type>\r\n"
					  +"</HEAD>\r\n"
					  +"<BODY>\r\n"
					  +"<H1>你好！</H1>\r\n"
					  +"<img id=\"图片001\" src=\""+embeddedAttachmentInfo.getContentIdReference()+"\">\r\n"
					  +"</BODY>\r\n"
					  +"</HTML>\r\n";
		// This sets the content type to text/html; charset="utf-8", matching the meta tag inside
		// the body.
		info.setMimeContent(content, MessageConstants.CONTENT_TYPE_HTML, "utf-8");
		info.addAttachment(embeddedAttachmentInfo);
		return info;
		
	}
	
	private static void sendMail(MessageInfo info) throws Exception {
		IMailServer server = MailServers.getInstance().getServer(MailConstants.SERVER_GMAIL);
		String username = "demo-sender@mail.example";
		String password = "<password>";
		IMailBox box = server.getMailBox(username, password);
		try {
			box.open(IMailBox.OPEN_FOR_TRANSPORT);
			box.sendMail(info);
		} catch (UnsupportedProtocolException e) {
			// Only an unsupported protocol is reported here; any other failure propagates out of
			// main.
			e.printStackTrace();
		} finally {
			try {
				box.close();
			} catch (MessageException e) {
				e.printStackTrace();
			}
		}
	}

}
