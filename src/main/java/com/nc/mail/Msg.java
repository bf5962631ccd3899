/*
 * Typed accessors for one mail message's id, Message-ID, sender, recipients, subject, date, body
 * and attachment list; the values are held in the fields that the AppDescriptor superclass
 * provides.
 */
package com.nc.mail;

import unnamed.AppDescriptor;

/**
 * Declares no fields of its own, so every accessor reads or writes a field inherited from
 * AppDescriptor.
 */
public class Msg extends AppDescriptor {
	public final int getId() { return id; }
	public final void setId(int id) { this.id = id; }
	
	/**
	 * The attachment list is kept as a single string; Attachment parses entries of the form
	 * "name:size".
	 */
	public final String getAttachments() { return attachments; }
	public final void setAttachments(String attachments) { this.attachments = attachments; }
	
	public final String getBody() { return body; }
	public final void setBody(String body) { this.body = body; }

	public final String getFrom() { return from; }
	public final void setFrom(String from) { this.from = from; }

	public final String getMessageId() { return messageId; }
	public final void setMessageId(String messageId) { this.messageId = messageId; }
	
	public final String getSubject() { return subject; }
	public final void setSubject(String subject) { this.subject = subject; }
	
	/**
	 * Recipients are held as one string.
	 */
	public final String getRecipients() { return recipients; }
	public final void setRecipients(String recipients) { this.recipients = recipients; }
	
	public final String getDate() { return date; }
	public final void setDate(String date) { this.date = date; }
}
