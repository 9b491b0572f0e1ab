/*
 * Describes one mail attachment whose content comes from a file path, a byte array or an input
 * stream, depending on the constructor used. store passes the content to FileUtils.writeFile under
 * parentDir, using a name from GUID.newGUID(). It then records that name, and the file name when
 * one is known, as attributes on the caller's XML element, which the reader later uses to find the
 * bytes again.
 */
package com.cyvonia.message;

import com.cyvonia.message.util.FileUtils;
import com.cyvonia.util.type.GUID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * 量子邮件附加信息.<br>
 * 
 */
public class AttachmentInfo {
	static final String ATTR_FILE_NAME = "fileName";
	static final String ATTR_STORE_NAME = "storeName";

	private String filePath;
	private String fileName;
	private byte[] bytes;
	private InputStream input;
	
	public AttachmentInfo(String filePath) {
		this.filePath = filePath;
	}
	
	public AttachmentInfo(String fileName, byte[] bytes) {
		this.fileName = fileName;
		this.bytes = bytes;
	}
	
	public AttachmentInfo(String fileName, InputStream input) {
		this.fileName = fileName;
		this.input = input;
	}


	public String getFilePath() {
		return filePath;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public byte[] getBytes() {
		return bytes;
	}

	public InputStream getInput() throws MessageException, IOException {
		return input;
	}
	
	/**
	 * 存储内容到XML文件
	 * @param descriptionElement 描述元素
	 * @param parentDir 父级目录
	 */
	protected void store(Element descriptionElement, File parentDir) throws IOException, MessageException {
		String storeName = GUID.newGUID();
		InputStream content;
		// Each constructor sets exactly one source, and they are checked in the order path, bytes,
		// stream; getInput is consulted last, so a subclass overriding it can supply the stream.
		if (filePath != null) {
			content = new FileInputStream(filePath);
		} else if (bytes != null) {
			content = new ByteArrayInputStream(bytes);
		} else {
			content = getInput();
		}
		if (content != null) {
			FileUtils.writeFile(new File(parentDir, storeName).getPath(), content);
		}
		// With no explicit name, the path's last component is used, so docs/report.pdf gives
		// report.pdf; the fileName attribute is left off when neither is known.
		String name = (fileName == null && filePath != null) ? new File(filePath).getName() : fileName;
		if (name != null) {
			descriptionElement.setAttribute(ATTR_FILE_NAME, name);
		}
		descriptionElement.setAttribute(ATTR_STORE_NAME, storeName);
	}
	
}
