package com.cyvonia.internal.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers the session's password request with the login that MailBox.open hands in.
 */
public class MailAuthenticator extends Authenticator {

	private String username;

	private String password;

	public void initAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password);
	}

}
