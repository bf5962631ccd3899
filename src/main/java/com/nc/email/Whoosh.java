/*
 * Hands the MIDlet lifecycle to a MailApp controller built in the constructor, so the platform's
 * start, pause and destroy calls all reach that one object.
 */
package com.nc.email;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MailApp;

public class Whoosh extends MIDlet {
	/**
	 * Created once per MIDlet instance and kept for its lifetime, so every lifecycle callback goes
	 * to the same controller.
	 */
	private MailApp controller;
	
	public Whoosh() {
		controller = new MailApp(this);
	}
	
	public final void startApp() throws MIDletStateChangeException {
		controller.start();
	}
	
	public final void pauseApp() {
		controller.pause();
	}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// The unconditional flag is passed through unchanged.
		controller.shutdown(unconditional);
	}
}
