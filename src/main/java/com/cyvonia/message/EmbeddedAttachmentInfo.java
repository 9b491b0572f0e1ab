/*
 * Adds a content id that HTML bodies reference as cid: followed by the id. The id is either set
 * explicitly or generated on first request and then cached, and store adds it to the attachment's
 * XML element after the base attributes.
 */
package com.cyvonia.message;

import com.cyvonia.util.type.GUID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * 量子邮件内嵌附件信息.<br>
 */
public class EmbeddedAttachmentInfo extends AttachmentInfo {
	static final String ATTR_CONTENT_ID = "contentId";

	private String contentId;
	
	public EmbeddedAttachmentInfo(String filePath) {
		super(filePath);
	}
	
	public EmbeddedAttachmentInfo(String fileName, byte[] bytes) {
		super(fileName, bytes);
	}
	
	public EmbeddedAttachmentInfo(String fileName, InputStream input) {
		super(fileName, input);
	}
	
	public String getContentId() {
		if (contentId == null){
			contentId=generateContentId();
		}
		return contentId;
	}
	
	/**
	 * An explicit file name wins over the path's last component. The id is GUID.newGUID() plus the
	 * text from the last dot on, so photo.jpg gives the GUID followed by .jpg, a name without a
	 * dot gives the GUID alone, and no name at all gives null.
	 */
	private String generateContentId(){
		String fileName=null;
		if (getFilePath()!=null){
			fileName = new File(getFilePath()).getName();
		}
		if (getFileName()!=null){
			fileName=getFileName();
		}
		if (fileName==null){
			return null;
		}
		int index=fileName.lastIndexOf(".");
		String suffix=null;
		if (index!=-1){
			suffix=fileName.substring(index);
		}
		return (suffix!=null)?GUID.newGUID()+suffix:GUID.newGUID();
	}
	
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	
	@Override
	protected void store(Element descriptionElement, File parentDir) throws IOException, MessageException {
		super.store(descriptionElement, parentDir);
		// Because the id is cached, a reference taken earlier with getContentIdReference matches
		// the attribute written here.
		if (getContentId() != null) {
			descriptionElement.setAttribute(ATTR_CONTENT_ID, getContentId());
		}
	}

	public String getContentIdReference() {
		return "cid:" + getContentId();
	}
}
