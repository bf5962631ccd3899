package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.nio.file.Files;

import org.junit.Test;

/** Compose to a new address or to ticked contacts; Save keeps it in the Outbox, Send now sends it. */
public class ComposeTest {
	@Test
	public void composeToNewAddressAndToContacts() throws Exception {
		start();
		register("ann@home.example");
		// Row 3 is New message.
		select(3);
		press("Open");
		type("Email to", "bob@else");
		press("OK");
		await("Form:New Email"); // no '.' after the '@': stays
		type("Email to", "bob@else.example");
		press("OK");
		type("Subject", "saved");
		press("Save");
		// Save only queues the mail, so the Outbox count goes to 1.
		assertTrue(text(), text(await("List:Swoop")).contains("Outbox - 1"));

		compose("ann@home.example", "sent now");
		press("Send now");
		// Send now also sends the saved mail: the Outbox is empty and two items are sent.
		assertTrue(text(), text(await("List:Swoop")).contains("Outbox - 0\nSent items - 2"));

		select(3);
		press("Open");
		await("List:Mail to options");
		// The second option picks recipients from the address book.
		select(1);
		press("OK");
		press("Compose"); // nothing ticked: stays
		assertEquals("List:Address book\nbob@else.example\nann@home.example\n", text());
		select(0, 1);
		press("Compose");
		assertTrue(text(), text().contains("To: bob@else.example;ann@home.example;"));
		type("Subject", "to both");
		press("Send now"); // a Send/Receive: "sent now" comes in, "to both" goes out
		// This Send/Receive brings in only "sent now". "to both" goes out in the same round.
		assertEquals("List:Inbox - Swoop\nann - sent now\n", text(await("List:Inbox")));
		press("Back");
		assertTrue(text(), text(await("List:Swoop")).contains("Sent items - 3"));
		// bob has no account, so the gateway relays the mail and logs the relay on its console.
		assertTrue(new String(Files.readAllBytes(console.toPath())).contains("Relayed from ann@home.example to bob@else.example: to both"));
		press("Send/Receive");
		// The second round fetches ann's copy of "to both", listed above the older mail.
		assertEquals("List:Inbox - Swoop\nann - to both\nann - sent now\n", text(await("List:Inbox")));
	}
}
