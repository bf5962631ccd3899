/*
 * A first run registers ann, adds a work mailbox, sends herself two messages and deletes one. It
 * also adds a contact, changes settings, takes and views a photo, deletes the work mailbox and
 * exits. The test then checks that the next start brings all of this back and returns to the main
 * list after a pause.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** What a start left (folders, contacts, settings, login, mailboxes, photos) is there on the next. */
public class RestartTest {
	@Test
	public void theNextStartHasItAll() throws Exception {
		startAgainAfter(RestartTest.class, "useThePhoneAndExit");
		// A stored login leaves the splash screen with OK in place of Register and Login.
		assertEquals("Exit,OK,", labels(await("SplashCanvas")));
		// The Settings row is dropped before comparing. Inbox - (1) shows that the kept message is
		// still unread, and My photos keeps its photo after the message was deleted.
		assertEquals("List:Swoop\nInbox - (1)\nOutbox - 0\nSent items - 3\nNew message\nPhoto message\nMy photos - 1\n", text(await("List:Swoop")).replaceAll("Settings.*\n", ""));
		press("Open");
		// With the work mailbox deleted, the second row reads Other again.
		assertEquals("List:Inboxes - Swoop\nhome - (1)\nOther - 0\n", text());
		press("Open");
		assertEquals("List:home - Swoop\nann - kept\n", text());
		press("Back");
		press("Back");
		press("Address book");
		assertEquals("List:Address book\nann@home.example\nbob@work.example\n", text());
		press("Back");
		select("Settings");
		press("Open");
		assertTrue(text(), text().contains("Display Domain\nConnection HTTP\nImages Delete with emails\nMax number of messages 7\n"));
		// Pausing and then starting again through the emulator's MIDlet access must land on the
		// main list, not on the splash screen.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		await("List:Swoop");
	}

	public static void useThePhoneAndExit() throws Exception {
		start();
		register("ann@home.example");
		press("Add account");
		type("Email address", "ann.w@work.example");
		type("User name", "ann");
		type("Password", "secret");
		type("Pop3 server", "pop.work.example");
		press("OK");
		compose("ann@home.example", "kept");
		press("Send now");
		compose("ann@home.example", "dropped");
		press("Send now");
		press("List:Inbox", "Send/Receive");
		press("List:Inbox - Swoop\nann - dropped\nann - kept\n", "Delete");
		press("Back");
		press("Address book");
		press("Add contact");
		type("Email", "bob@work.example");
		press("OK");
		press("List:Address book", "Back");
		select("Settings");
		press("Open");
		choose("Display", 1);
		choose("Images", 1);
		type("Max number of messages", "7");
		press("Save");
		press("List:Swoop", "Open");
		press("List:Inboxes - Swoop\nhome - (1)\nwork - 0\n", "Back");
		photoMessage("ann@home.example");
		press("Send now");
		press("List:Swoop", "Send/Receive");
		await("List:Inboxes");
		select(0);
		press("Open");
		select("photo:");
		press("Read");
		press("Form:Swoop\nSubject", "Show images");
		press("Form:Swoop\nSubject", "Delete");
		press("List:home", "Back");
		select(1);
		press("Delete account");
		press("Form:Delete", "Yes");
		press("List:Inboxes - Swoop\nhome - (1)\nOther - 0\n", "Back");
		assertTrue(text(), text(await("List:Swoop")).contains("My photos - 1"));
		press("Exit");
	}
}
