package com.nc.mail;

import unnamed.AppDescriptor;

public class Msg extends AppDescriptor {
	public final int getId() { return revision; }
	public final void setId(int id) { this.revision = id; }
	
	public final String getSubject() { return title; }
	public final void setSubject(String subject) { this.title = subject; }
	
	public final String getBody() { return vendor; }
	public final void setBody(String body) { this.vendor = body; }

	public final String getFrom() { return jarUrl; }
	public final void setFrom(String from) { this.jarUrl = from; }

	public final String getTo() { return jadUrl; }
	public final void setTo(String to) { this.jadUrl = to; }
	
	public final String getDate() { return permissions; }
	public final void setDate(String date) { this.permissions = date; }
	
	public final String getCc() { return configuration; }
	public final void setCc(String cc) { this.configuration = cc; }
	
	public final String getBcc() { return profile; }
	public final void setBcc(String bcc) { this.profile = bcc; }
}
