/*
 * Ann saves a note to herself, sends it on one Send/Receive and receives it on the next. Bob, on
 * another phone, saves two messages to ann and sends both, and ann's next sync lists them above
 * her note, newest first.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Send/Receive sends the Outbox and brings new mail into the Inbox, newest first, once. */
public class SyncTest {
	@Test
	public void mailFromAnotherAccountArrivesOnceNewestFirst() throws Exception {
		start();
		register("ann@home.example");
		compose("ann@home.example", "note to self");
		press("Save");
		assertTrue(text(), text(await("List:Swoop")).contains("Outbox - 1"));
		press("Send/Receive");
		assertTrue(text(), text(await("List:Swoop")).contains("Outbox - 0\nSent items - 1"));
		press("Send/Receive");
		press("List:Inbox", "Back");

		onOtherPhone(SyncTest.class, "bobWritesToAnn");
		press("List:Swoop", "Send/Receive");
		assertEquals("List:Inbox - Swoop\nbob - and again\nbob - hello ann\nann - note to self\n", text(await("List:Inbox")));
		press("Send/Receive");
		await("List:Swoop");
		// A sync with nothing new keeps all three messages unread.
		assertTrue(text(), text().contains("Inbox - (3)"));
	}

	public static void bobWritesToAnn() throws Exception {
		start();
		register("bob@work.example");
		for (String subject : new String[] { "hello ann", "and again" }) {
			// The mixed-case address still reaches ann, because the gateway lowercases recipients.
			compose("Ann@Home.example", subject);
			press("Save");
		}
		press("List:Swoop", "Send/Receive");
		assertTrue(text(), text(await("List:Swoop")).contains("Outbox - 0\nSent items - 2"));
	}
}
