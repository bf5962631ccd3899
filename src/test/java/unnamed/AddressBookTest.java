/*
 * Registers ann, mails her, and adds the sender as a contact from the opened message. It then
 * types five more addresses into the address book; only the three complete ones join the list.
 * Finally it deletes two contacts, composes to the two that remain, and checks that the stored
 * contact bytes decode to those two.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** The address book: add (checked), delete the ticked, compose to the ticked, add a sender. */
public class AddressBookTest {
	@Test
	public void addDeleteComposeAndAddTheSender() throws Exception {
		start();
		register("ann@home.example");
		compose("ann@home.example;x@y.example", "hi");
		press("Send now");
		press("List:Swoop", "Send/Receive");
		press("List:Inbox", "Read");
		press("Form:Swoop\nSubject", "Add contact");
		press("Back");
		press("Back");
		press("Address book");
		for (String address : new String[] { "bob", "bob@example", "bob@home.example", "carol@work.example", "dave@else.example" }) {
			// A rejected address leaves the form open, so Add contact is pressed only once the
			// list is showing again.
			if (describe(screen()).equals("List:Address book")) press("Add contact");
			type("Email", address);
			press("OK");
		}
		assertEquals("List:Address book\nann@home.example\nbob@home.example\ncarol@work.example\ndave@else.example\n", text());
		select(1, 3);
		press("Delete");
		select(0, 1);
		press("Compose");
		assertTrue(text(), text().contains("To: ann@home.example;carol@work.example;"));
		assertEquals("[ann@home.example, carol@work.example]", MessageCodec.decodeList(AppStorage.open().contactBytes).toString());
	}
}
