package com.cyvonia.mail;

import com.cyvonia.message.MessageException;
import com.cyvonia.message.MessageInfo;

import java.util.Properties;

/**
 * 邮箱接口
 */
public interface IMailBox {

	/**
	 * Bit flags for open(int), so they can be combined. OPEN_FOR_TRANSPORT_AND_ACCESS is 0x01 |
	 * 0x02 = 0x03.
	 */
	public static final int OPEN_FOR_TRANSPORT = 0x01;
	public static final int OPEN_FOR_ACCESS = 0x02;
	public static final int OPEN_FOR_TRANSPORT_AND_ACCESS = OPEN_FOR_TRANSPORT | OPEN_FOR_ACCESS;

	/**
	 * 获取邮箱相关的邮箱服务器对象
	 * @return 邮箱服务器对象
	 */
	public IMailServer getServer();

	public void setServer(IMailServer server);

	public Properties getSessionProperties();

	public void setSessionProperties(Properties props);

	public String getUsername();

	public void setUsername(String username);

	public String getPassword();

	public void setPassword(String password);

	public String getFromAddress();

	public void setFromAddress(String address);

	/**
	 * 打开邮箱会话
	 * @throws UnsupportedProtocolException
	 * @throws MessageException
	 */
	public void open() throws UnsupportedProtocolException, MessageException;

	/**
	 * 打开邮箱会话
	 * @param flags 用法参照{@link #OPEN_FOR_TRANSPORT}等
	 * @throws UnsupportedProtocolException
	 * @throws MessageException
	 */
	public void open(int flags) throws UnsupportedProtocolException, MessageException;

	/**
	 * 关闭邮箱会话
	 * @throws MessageException
	 */
	public void close() throws MessageException;

	/**
	 * 发送邮件
	 * @param mail 邮件对象
	 * @throws MessageException
	 */
	public void sendMail(MessageInfo mail) throws MessageException;

    /**
     * 获取邮箱的默认文件夹
     * 
     * @return 邮箱的默认文件夹
     * @throws MessageException
     */
    public IMailFolder getDefaultFolder() throws MessageException;

    /**
     * 获取邮箱的接收箱
     * 
     * @return 邮箱的接收箱
     * @throws MessageException
     */
    public IMailFolder getInboxFolder() throws MessageException;
    
    /**
     * 根据名称获取邮箱下的文件夹
     * 
     * @param name 文件夹名称
     * @return 名称对应的文件夹
     * @throws MessageException
     */
    public IMailFolder getFolder(String name) throws MessageException;
    
}
