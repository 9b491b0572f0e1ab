/*
 * Adds mail data to MessageInfo: CC and BCC recipients and flag bits, each kept as one text
 * property under a MailConstants key. The add methods append to the stored text with a comma. The
 * set and remove methods go through MailUtils to convert between an address array and that text.
 * Flags are stored as a decimal number, which hasFlag tests bitwise.
 */
package com.cyvonia.mail;

import com.cyvonia.internal.mail.MailUtils;
import com.cyvonia.message.MessageException;
import com.cyvonia.message.MessageInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MailInfo extends MessageInfo {

	public MailInfo() {
		super();
	}

	public MailInfo(String filepath) throws IOException {
		super(filepath);
	}

	public MailInfo(File f) throws IOException {
		super(f);
	}

	public MailInfo(InputStream is) throws IOException {
		super(is);
	}

	public MailInfo(byte[] data) throws IOException {
		super(data);
	}

	/**
	 * 获取抄送人
	 * @return
	 */
	public String[] getCcAddresses() {
		String value = this.getProperty(MailConstants.PROPERTY_CC_ADDRESS);
		return MailUtils.getAddresses(value);
	}

	/**
	 * 获取抄送人
	 * @return
	 */
	public String getCcAddressesString() {
		String value = this.getProperty(MailConstants.PROPERTY_CC_ADDRESS);
		// Turns semicolons into commas, so "a@x;b@y" comes back as "a@x,b@y". Returns null when no
		// CC is stored.
		if (value != null)
			return value.replaceAll(";", ",");
		return null;
	}

	/**
	 * 设置抄送人
	 * @param cc
	 * @throws MessageException
	 */
	public void setCcAddresses(String[] cc) throws MessageException {
		this.setProperty(MailConstants.PROPERTY_CC_ADDRESS, MailUtils.getAddressString(cc));
	}

	/**
	 * 添加抄送人
	 * @param address
	 * @throws MessageException
	 */
	public void addCcAddress(String address) throws MessageException {
		String value = this.getProperty(MailConstants.PROPERTY_CC_ADDRESS);
		// With no CC stored yet, the address becomes the whole value. Otherwise it is joined with
		// a comma, so adding b@y to a@x gives "a@x,b@y". Duplicates are not checked.
		if (value != null) {
			this.setProperty(MailConstants.PROPERTY_CC_ADDRESS, value + "," + address);
		} else {
			this.setProperty(MailConstants.PROPERTY_CC_ADDRESS, address);
		}
	}

	/**
	 * 移除抄送人
	 * @param address
	 * @throws MessageException
	 */
	public void removeCcAddress(String address) throws MessageException {
		// Rebuilds the list without every entry equal to address and writes it back. A null list
		// leaves everything unchanged. Matching is exact and case-sensitive, and address must not
		// be null because equals is called on it.
		String[] list = this.getCcAddresses();
		if (list == null)
			return;
		List<String> templist = new ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			if (address.equals(list[i]))
				continue;
			templist.add(list[i]);
		}
		this.setCcAddresses(templist.toArray(new String[templist.size()]));
	}

	/**
	 * 获取密抄人
	 * @return
	 */
	public String[] getBccAddresses() {
		String value = this.getProperty(MailConstants.PROPERTY_BCC_ADDRESS);
		return MailUtils.getAddresses(value);
	}

	/**
	 * 获取密抄人
	 * @return
	 */
	public String getBccAddressesString() {
		String value = this.getProperty(MailConstants.PROPERTY_BCC_ADDRESS);
		if (value != null)
			return value.replaceAll(";", ",");
		return null;
	}

	/**
	 * 设置密抄人
	 * @param bcc
	 * @throws MessageException
	 */
	public void setBccAddresses(String[] bcc) throws MessageException {
		this.setProperty(MailConstants.PROPERTY_BCC_ADDRESS, MailUtils.getAddressString(bcc));
	}

	/**
	 * 添加密抄人
	 * @param address
	 * @throws MessageException
	 */
	public void addBccAddress(String address) throws MessageException {
		String value = this.getProperty(MailConstants.PROPERTY_BCC_ADDRESS);
		// Follows the same joining rule as addCcAddress, applied to the BCC key.
		if (value != null) {
			this.setProperty(MailConstants.PROPERTY_BCC_ADDRESS, value + "," + address);
		} else {
			this.setProperty(MailConstants.PROPERTY_BCC_ADDRESS, address);
		}
	}

	/**
	 * 移除密抄人
	 * @param address
	 * @throws MessageException
	 */
	public void removeBccAddress(String address) throws MessageException {
		String[] list = this.getBccAddresses();
		if (list == null)
			return;
		List<String> templist = new ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			if (address.equals(list[i]))
				continue;
			templist.add(list[i]);
		}
		this.setBccAddresses(templist.toArray(new String[templist.size()]));
	}

	/**
	 * 获取邮件属性
	 * @return
	 */
	public int getFlags() {
		String value = this.getProperty(MailConstants.PROPERTY_FLAG);
		// Missing or non-numeric text yields 0, meaning no flags. For example, "10" gives
		// FLAG_SEEN|FLAG_DELETED (0x02|0x08).
		int flags = 0;
		try {
			if (value != null) {
				flags = Integer.parseInt(value);
			}
		} catch (Exception ignored) {
			flags = 0;
		}
		return flags;
	}

	/**
	 * 是否有某个属性
	 * @param flag
	 * @return
	 */
	public boolean hasFlag(int flag) {
		// Returns true if any bit of flag is set, so a combined mask does not require all its
		// bits: with flags 2, hasFlag(FLAG_SEEN|FLAG_DELETED) is true.
		if ((this.getFlags() & flag) != 0)
			return true;
		return false;
	}

	/**
	 * 保存邮件
	 * @throws MessageException
	 * 
	 */
	public void save() throws MessageException {

		// Always throws the unchecked UnsupportedOperationException. Its message tells callers to
		// use a MailInfo obtained from an IMailFolder instead.
		throw new UnsupportedOperationException("自己创建的MailInfo对象不支持本方法，请使用通过IMailFolder得到的MailInfo对象来调用");

	}

}
