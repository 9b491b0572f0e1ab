/*
 * Holds a mail message (sender, receivers, subject, sent date, content and its type, extra
 * properties and attachments) and packs it to and from a zip. Writing goes through storeToFile,
 * which builds message.xml and attachment.xml as DOM documents and writes them with a Transformer,
 * saves the properties as extra.properties, and lets each attachment's store copy its content into
 * the attachment directory. It then hands everything to ZipUtils from a temporary directory that
 * is deleted afterwards. storeToBytes and writeToStream reuse that path through a temporary zip
 * file, and the InputStream constructor rebuilds the fields and attachments from the zip's
 * entries.
 */
package com.cyvonia.message;

import com.cyvonia.message.util.FileUtils;
import com.cyvonia.message.util.MessageUtils;
import com.cyvonia.message.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 量子邮件信息.<br>
 * 
 */
public class MessageInfo {
	private static final String FILE_MESSAGE = "message.xml";
	private static final String FILE_PROPERTIES = "extra.properties";

	private static final String FILE_ATTACHMENT = "attachment.xml";
	private static final String ATTACHMENT_DIR = "attachment";

	private static final String NODE_MESSAGE_ROOT = "Message";
	private static final String NODE_SENDER = "Sender";
	private static final String NODE_RECEIVERS = "Receivers";
	private static final String NODE_SUBJECT = "Subject";
	private static final String NODE_SENT_DATE = "SentDate";
	private static final String NODE_CONTENT = "Content";
	private static final String NODE_CONTENT_TYPE = "ContentType";
	private static final String NODE_VALUE = "Value";

	private static final String NODE_ATTACHMENT_ROOT = "Attachments";
	private static final String NODE_ATTACHMENT = "Attachment";
	
	private String sender;
	private List<String> receivers;
	private String subject;
	private Date sentDate;
	private String content;
	/**
	 * This default applies until setContent or setMimeContent runs; a loaded message replaces it
	 * with whatever ContentType held, or with null if that element is missing.
	 */
	private String contentType = "text/html";
	private Properties properties = new Properties();
	/**
	 * getAttachments returns this list itself, so changes made through it alter what gets stored.
	 */
	private List<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();

	public MessageInfo() {

	}

	public MessageInfo(String filepath) throws IOException {
		this(new File(filepath));
	}

	public MessageInfo(File file) throws IOException {
		this(new FileInputStream(file));
	}

	/**
	 * Reads what storeToFile writes: the zip's entries are held in memory, then message.xml,
	 * extra.properties and attachment.xml fill this message, each attachment with its bytes from
	 * the attachment/ entries. The input is closed.
	 */
	public MessageInfo(InputStream input) throws IOException {
		// All entries are buffered before parsing, so message.xml, attachment.xml and the
		// attachment data can be looked up by name whatever their order in the zip.
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		ZipInputStream zip = new ZipInputStream(input);
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				FileUtils.copyStream(zip, output);
				entries.put(entry.getName(), output.toByteArray());
			}
		} finally {
			zip.close();
		}
		// Parsing and DOM errors are wrapped in an IOException with the original as cause, while
		// IOExceptions pass through unchanged.
		try {
			readMessage(parseXml(entries.get(FILE_MESSAGE)));
			readAttachments(parseXml(entries.get(FILE_ATTACHMENT)), entries);
			properties.load(new ByteArrayInputStream(entries.get(FILE_PROPERTIES)));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public MessageInfo(byte[] bytes) throws IOException {
		this(new ByteArrayInputStream(bytes));
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) throws MessageException {
		this.sender = sender;
	}

	/**
	 * Returns a fresh array copy, or null if no receiver was ever set or added.
	 */
	public String[] getReceivers() {
		if (receivers == null) {
			return null;
		}
		return receivers.toArray(new String[receivers.size()]);
	}

	public void setReceiver(String receiver) throws MessageException {
		setReceivers(new String[] { receiver });
	}

	public void setReceivers(String[] receivers) throws MessageException {
		// copy into a modifiable list so addReceiver/removeReceiver keep working
		this.receivers = new ArrayList<String>(Arrays.asList(receivers));
	}

	public void addReceiver(String receiver) throws MessageException {
		if (receivers == null) {
			receivers = new ArrayList<String>();
		}
		receivers.add(receiver);
	}

	public void removeReceiver(String receiver) throws MessageException {
		// Removing from an unset list leaves an empty one, so getReceivers then returns an empty
		// array and writeMessage omits the Receivers element.
		if (receivers == null) {
			receivers = new ArrayList<String>();
		} else {
			receivers.remove(receiver);
		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) throws MessageException {
		this.subject = subject;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) throws MessageException {
		this.sentDate = sentDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content, String contentType) throws MessageException {
		this.content = content;
		this.contentType = contentType;
	}

	public void setMimeContent(String content, int mimeType, String charset) throws MessageException {
		String mimeTypeString = null;
		// Only the two MessageConstants codes are mapped, and any other code falls back to
		// text/plain; CONTENT_TYPE_HTML with charset utf-8 yields text/html; charset="utf-8".
		switch (mimeType) {
		case MessageConstants.CONTENT_TYPE_TEXT:
			mimeTypeString = "text/plain";
			break;
		case MessageConstants.CONTENT_TYPE_HTML:
			mimeTypeString = "text/html";
			break;
		default:
			mimeTypeString = "text/plain";
			break;
		}
		if (charset != null) {
			mimeTypeString += "; charset=\"" + charset + "\"";
		}
		setContent(content, mimeTypeString);
	}

	public String getContentType() {
		return contentType;
	}

	public Properties getProperties() {
		// The returned object holds this message's entries as defaults: getProperty on it finds
		// them, but its own table starts empty, so size and keys show none, and puts into it never
		// reach this message.
		return new Properties(properties);
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public void setProperty(String key, String value) throws MessageException {
		properties.put(key, value);
	}

	public List<AttachmentInfo> getAttachments() {
		return attachments;
	}

	public void addAttachment(AttachmentInfo attachment) throws MessageException {
		attachments.add(attachment);
	}

	public void removeAttachment(AttachmentInfo attachment) throws MessageException {
		attachments.remove(attachment);
	}


	public byte[] storeToBytes() throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		writeToStream(output);
		return output.toByteArray();
	}

	public void storeToFile(String filepath) throws IOException {
		storeToFile(new File(filepath));
	}

	/**
	 * The parts are built in a temporary directory that the finally block deletes even when a step
	 * fails. Failures while building the XML parts are rethrown as an IOException carrying only
	 * the message text.
	 */
	public void storeToFile(File file) throws IOException {
		File dir = MessageUtils.getTempDir();
		try {
			FileUtils.makeDirectory(dir);
			File messageFile = new File(dir, FILE_MESSAGE);
			try{
				writeMessage(messageFile);
			}catch(Exception e){
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
			File propertiesFile = new File(dir, FILE_PROPERTIES);
			FileOutputStream propertiesOutput = new FileOutputStream(propertiesFile);
			try {
				properties.store(propertiesOutput, null);
			} finally {
				propertiesOutput.close();
			}
			File attachmentFile = new File(dir, FILE_ATTACHMENT);
			File attachmentDir = new File(dir, ATTACHMENT_DIR);
			try{
				// The attachment directory has to exist before writeAttachments runs, because each
				// attachment's store writes its content there.
				FileUtils.makeDirectory(attachmentDir);
				writeAttachments(attachmentFile,attachmentDir);
			}catch(Exception e){
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
			
			ZipUtils.zip(new File[]{messageFile, propertiesFile, attachmentFile,attachmentDir }, file);
		} finally {
			FileUtils.deleteFile(dir);
		}
	}

	public void writeToStream(OutputStream output) throws IOException {
		// storeToFile only produces a file, so the zip is first written as message.zip in a
		// temporary directory, then copied to the output, and the directory is deleted afterwards.
		File dir = MessageUtils.getTempDir();
		try {
			FileUtils.makeDirectory(dir);
			File result = new File(dir, "message.zip");
			storeToFile(result);
			FileInputStream input = new FileInputStream(result);
			try {
				FileUtils.copyStream(input, output);
			} finally {
				input.close();
			}
		} finally {
			FileUtils.deleteFile(dir);
		}
	}
	
	private void writeMessage(File file) throws Exception{
		// 创建XML文档对象
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();
		
		Element root = doc.createElement(NODE_MESSAGE_ROOT);
		doc.appendChild(root);
		
		// createElement skips null values, so the reader finds no element and gets null back for
		// that field.
		createElement(doc,root,NODE_SENDER,getSender());
		
		String[] receivers = getReceivers();
		// Each receiver becomes one Value child of Receivers; a null or empty array writes
		// nothing.
		createElement(doc,root,NODE_RECEIVERS,receivers);
		
		createElement(doc,root,NODE_SUBJECT,getSubject());
		
		// sentDate must be set before storing; it is written as milliseconds since the epoch, so
		// new Date(0) becomes 0, and readMessage parses it back into a Date.
		createElement(doc,root,NODE_SENT_DATE,String.valueOf(getSentDate().getTime()));
		
		// Content goes into a CDATA section, so HTML markup is stored without escaping.
		createCDATAElement(doc,root,NODE_CONTENT,getContent());
		
		createElement(doc,root,NODE_CONTENT_TYPE,getContentType());
		
		storeXmlToFile(file, doc);
		
	}
	
	private void createElement(Document doc, Element parent, String tagName, String textContent) {
		if (textContent == null){
			return;
		}
		Element child=doc.createElement(tagName);
		child.setTextContent(textContent);
		parent.appendChild(child);
	}
	private void createElement(Document doc, Element parent, String tagName, String[] contents) {
		if (contents == null || contents.length==0){
			return;
		}
		Element child=doc.createElement(tagName);
		for(int i=0;i<contents.length;i++){
			Element elem=doc.createElement(NODE_VALUE);
			elem.setTextContent(contents[i]);
			child.appendChild(elem);
		}
		
		parent.appendChild(child);
	}
	
	private void createCDATAElement(Document doc, Element parent, String tagName, String textContent) {
		if (textContent == null){
			return;
		}
		Element child=doc.createElement(tagName);
		CDATASection cdata= doc.createCDATASection(textContent);
		child.appendChild(cdata);
		parent.appendChild(child);
	}
	
	private void storeXmlToFile(File file, Document doc) throws Exception {
		TransformerFactory tfFactory = TransformerFactory.newInstance();
	    Transformer tf = tfFactory.newTransformer();
	    DOMSource source = new DOMSource(doc);
		StreamResult sResult = new StreamResult(file);
		// Both XML files are written as indented UTF-8.
		tf.setOutputProperty(OutputKeys.VERSION, "1.0");
		tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
		tf.setOutputProperty(OutputKeys.INDENT, "yes");
		tf.transform(source,sResult);
	}
	
	private static Element parseXml(byte[] data) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Returns the root element of the parsed bytes: Message for message.xml and Attachments
		// for attachment.xml.
		return db.parse(new ByteArrayInputStream(data)).getDocumentElement();
	}

	/**
	 * The text of the first element of that name, or null where writeMessage left it out.
	 */
	private static String getElementText(Element parent, String tagName) {
		NodeList list = parent.getElementsByTagName(tagName);
		if (list.getLength() == 0) {
			return null;
		}
		return list.item(0).getTextContent();
	}

	/**
	 * Fields are read from the elements that writeMessage produced; a missing Receivers element
	 * leaves receivers null.
	 */
	private void readMessage(Element root) {
		sender = getElementText(root, NODE_SENDER);
		NodeList receiverList = root.getElementsByTagName(NODE_RECEIVERS);
		if (receiverList.getLength() > 0) {
			receivers = new ArrayList<String>();
			// Value elements are collected in document order, so addresses come back in the order
			// they were written.
			NodeList values = ((Element) receiverList.item(0)).getElementsByTagName(NODE_VALUE);
			for (int i = 0; i < values.getLength(); i++) {
				receivers.add(values.item(i).getTextContent());
			}
		}
		subject = getElementText(root, NODE_SUBJECT);
		String time = getElementText(root, NODE_SENT_DATE);
		if (time != null) {
			sentDate = new Date(Long.parseLong(time));
		}
		content = getElementText(root, NODE_CONTENT);
		contentType = getElementText(root, NODE_CONTENT_TYPE);
	}

	/**
	 * An Attachment element with a content id is loaded as an EmbeddedAttachmentInfo.
	 */
	private void readAttachments(Element root, Map<String, byte[]> entries) {
		NodeList list = root.getElementsByTagName(NODE_ATTACHMENT);
		for (int i = 0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			// fileName stays null when store wrote no name. The content is looked up under
			// attachment/ followed by the stored name, and a missing entry gives null data.
			String fileName = element.hasAttribute(AttachmentInfo.ATTR_FILE_NAME)
					? element.getAttribute(AttachmentInfo.ATTR_FILE_NAME) : null;
			byte[] data = entries.get(ATTACHMENT_DIR + "/" + element.getAttribute(AttachmentInfo.ATTR_STORE_NAME));
			if (element.hasAttribute(EmbeddedAttachmentInfo.ATTR_CONTENT_ID)) {
				EmbeddedAttachmentInfo embedded = new EmbeddedAttachmentInfo(fileName, data);
				embedded.setContentId(element.getAttribute(EmbeddedAttachmentInfo.ATTR_CONTENT_ID));
				attachments.add(embedded);
			} else {
				attachments.add(new AttachmentInfo(fileName, data));
			}
		}
	}

	private void writeAttachments(File file,File dir) throws Exception{
			// 创建XML文档对象
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			
			Element root = doc.createElement(NODE_ATTACHMENT_ROOT);
			doc.appendChild(root);
			
			// Each element is filled by the attachment's store before it is appended; the content
			// is written into dir under the name that store records on the element.
			for(AttachmentInfo attachment:getAttachments()){
				Element attachmentElement=doc.createElement(NODE_ATTACHMENT);
				attachment.store(attachmentElement,dir);
				root.appendChild(attachmentElement);
			}
			
			storeXmlToFile(file,doc);
		}
	
}
