/*
 * Changes every setting and checks that the form reads them back. It then sees the limits act on
 * sync: one message per Send/Receive, and bodies cut to five characters. Switching Images back
 * leaves Connection on Sockets, whose gateway calls are traced to standard output.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Settings are stored and read back; they limit the next sync and name the Inboxes rows. */
public class SettingsTest {
	@Test
	public void settingsAreKeptAndUsed() throws Exception {
		start();
		register("ann@home.example");
		select("Settings");
		press("Open");
		// The defaults are 5 messages and 500 characters; the storage figures vary, so they are
		// matched only as numbers.
		assertTrue(text(), text().matches("(?s).*Max number of messages 5\nMax message size 500\nSpace used: +\\d+ \nAvailable: +\\d+ \nTotal: +\\d+\n"));
		choose("Mail", 1);
		choose("Display", 1);
		choose("Connection", 1);
		choose("Images", 1);
		type("Max number of messages", "1");
		type("Max message size", "5");
		press("Save");
		await("List:Swoop");
		select("Settings");
		press("Open");
		assertTrue(text(), text().startsWith("Form:Settings - Swoop\nMail Multiple mailboxes\nDisplay Domain\nConnection Sockets\n"
				+ "Images Delete with emails\nMax number of messages 1\nMax message size 5\n"));
		press("Back");
		for (String subject : new String[] { "one", "two" }) {
			compose("ann@home.example", subject);
			type("Message", "123456789");
			press("Save");
		}
		press("List:Swoop", "Send/Receive");
		press("List:Swoop\nInbox - 0\nOutbox - 0", "Send/Receive");
		assertEquals("List:Inbox - Swoop\nann - one\n", text(await("List:Inbox")));
		press("Read");
		// The nine-character body 123456789 arrives as 12345, cut at the max size of 5.
		assertTrue(text(), text(await("Form:Swoop\nSubject")).endsWith("Message >\n12345\n"));
		press("Back");
		press("Send/Receive");
		// The third Send/Receive fetches the remaining message and lists it above the first.
		press("List:Inbox - Swoop\nann - two\nann - one\n", "Back");
		select(0);
		press("Open");
		assertEquals("List:Inboxes - Swoop\nhome - (1)\nOther - 0\n", text());
		press("Back");
		select("Settings");
		press("Open");
		choose("Images", 0); // Connection stays Sockets, which traces the gateway calls
		press("Save");
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// Output is captured around one sync only, and the finally block restores it so later
		// output prints normally.
		System.setOut(new PrintStream(trace, true));
		try {
			press("List:Swoop", "Send/Receive");
			await("List:Swoop");
		} finally {
			System.setOut(out);
		}
		assertTrue(trace.toString(), trace.toString().contains("rpc op="));
	}
}
