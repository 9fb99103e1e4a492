package com.lordalix.cremica.utilities;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail over SMTP with JavaMail. The server comes from the JVM's system
 * properties (mail.smtp.host, mail.smtp.port); the sender from mail.from.
 */
public class svMailer {

	String mTo;
	String mSubject;
	String mBody;

	public svMailer(String pTo, String pSubject, String pBody) {
		mTo = pTo;
		mSubject = pSubject;
		mBody = pBody;
	}

	/**
	 * Returns true once the server has accepted the mail; a failure throws MessagingException.
	 */
	public boolean send() throws MessagingException {
		Session lSession = Session.getInstance(System.getProperties());

		MimeMessage lMessage = new MimeMessage(lSession);
		lMessage.setFrom(new InternetAddress(System.getProperty("mail.from", "noreply@localhost")));
		lMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mTo));
		lMessage.setSubject(mSubject);
		lMessage.setText(mBody);
		lMessage.setSentDate(new Date());

		Transport.send(lMessage);
		return true;
	}
}
