/*
 * Saves four mails and sends a photo message, then fetches all five. It deletes m1 singly, and m2
 * and m3 with Delete multiple. After a change to the Images setting, deleting the opened photo
 * mail leaves only m4 and drops My photos to 1. Empty then clears Sent items, which must stay
 * empty after Send/Receive, and then clears the Inbox.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Delete, Delete multiple, Delete on an open message, Empty; photos go with their mail when set so. */
public class DeleteTest {
	@Test
	public void deletedMailStaysDeletedAndTakesItsPhotos() throws Exception {
		camera();
		start();
		register("ann@home.example");
		for (String subject : new String[] { "m1", "m2", "m3", "m4" }) {
			compose("ann@home.example", subject);
			press("Save");
			await("List:Swoop");
		}
		photoMessage("ann@home.example");
		press("Send now");
		// Send now sends the saved mails too: four saved plus the photo message makes five.
		press("List:Swoop\nInbox - 0\nOutbox - 0\nSent items - 5", "Send/Receive");
		await("List:Inbox");
		select("photo:");
		press("Read");
		press("Form:Swoop\nSubject", "Show images");
		press("Form:Swoop\nSubject", "Back");

		select("m1");
		press("Delete");
		press("List:Inbox - Swoop", "Delete multiple");
		select("m2");
		select("m3");
		press("List:Inbox - delete", "Delete");
		// Five, less m1, m2 and m3.
		assertEquals(2, ((javax.microedition.lcdui.List) await("List:Inbox - Swoop")).size());
		press("Back");
		select("Settings");
		press("Open");
		// Second entry of the Images choice, under which the deleted mail below takes its photo
		// with it.
		choose("Images", 1);
		press("Save");
		press("List:Swoop\nInbox - (1)\n", "Open");
		select("photo:");
		press("Read");
		press("Form:Swoop\nSubject", "Delete");
		assertTrue(text(), text(await("List:Inbox")).matches("List:Inbox - Swoop\nann - m4\n"));
		press("Back");
		assertTrue(text(), text(await("List:Swoop")).contains("My photos - 1"));

		select(2);
		press("Open");
		press("Empty");
		// Row 2 was Sent items. A Send/Receive after Empty must leave it at 0.
		press("List:Swoop\nInbox - (1)\nOutbox - 0\nSent items - 0", "Send/Receive");
		await("List:Swoop\nInbox - (1)\n");
		select(0);
		press("Open");
		press("Empty");
		await("List:Swoop\nInbox - 0\n");
	}
}
