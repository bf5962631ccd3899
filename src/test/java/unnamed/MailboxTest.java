/*
 * Adds a second mailbox, first under an address refused as the primary, then under a work address.
 * It mails that address and the primary written in capitals, and fetches both. Inboxes then lists
 * each mailbox with its count plus an Other row. The test reads and deletes the message under
 * Other, then deletes the work mailbox.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Several mailboxes: add one on the gateway, see its mail under it in Inboxes, delete it. */
public class MailboxTest {
	@Test
	public void addListAndDeleteAMailbox() throws Exception {
		start();
		register("ann@home.example");
		press("Add account");
		type("Email address", "Ann@Home.example");
		type("User name", "ann");
		type("Password", "secret");
		type("Pop3 server", "pop.work.example");
		press("OK");
		// The address differs from the primary only in letter case and is still refused.
		assertTrue(text(), text(await("Alert:Error")).contains("cannot be the same as your primary"));
		press("OK");
		type("Email address", "ann.w@work.example");
		press("OK");
		await("List:Swoop");
		compose("ann.w@work.example", "to work");
		press("Send now");
		compose("ANN@home.example", "shouting");
		press("Send now");
		press("List:Inbox", "Send/Receive");
		press("List:Inbox - Swoop\nann - shouting", "Back");
		press("List:Swoop", "Open");
		assertEquals("List:Inboxes - Swoop\nann - 0\nann.w - (1)\nOther - (1)\n", text());
		select(1);
		press("Open");
		assertEquals("List:ann.w - Swoop\nann - to work\n", text());
		press("Back");
		select(2);
		press("Open");
		press("Read");
		press("Form:Swoop\nSubject", "Delete");
		// The Other row opens as a list titled Misc, empty once its message is deleted.
		assertEquals("List:Misc - Swoop\n", text(await("List:")));
		press("Back");
		press("Delete account"); // the primary address: refused
		select(1);
		// Row 1 is ann.w. Confirming removes its row, while Other keeps its count.
		press("List:Inboxes", "Delete account");
		press("Form:Delete", "Yes");
		assertEquals("List:Inboxes - Swoop\nann - 0\nOther - (1)\n", text(await("List:Inboxes")));
	}
}
