/*
 * Mails a message holding URL-like strings to one's own address and reads it. Going back shows it
 * is no longer counted as unread, and reopening it shows it at once. The links list keeps only the
 * lowercase http URLs, trimmed at the end, and opening one requests that URL.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Read downloads the body once, shows the message, and lists the links in it. */
public class ReadTest {
	@Test
	public void readDownloadsOnceAndListsLinks() throws Exception {
		start();
		register("ann@home.example");
		compose("ann@home.example", "links");
		// The uppercase scheme, the dot after b and the slash after ~c are the edge cases that the
		// links list checks: the first is left out and the other two are trimmed.
		type("Message", "See http://www.example.com/a/b. and HTTP://no.example, then http://x.example:80/~c/");
		press("Send now");
		press("List:Swoop", "Send/Receive");
		await("List:Inbox");
		select(0);
		press("Read");
		String shown = text(await("Form:Swoop\nSubject"));
		assertTrue(shown, shown.startsWith("Form:Swoop\nSubject: links\nFrom: ann@home.example\nTo: ann@home.example\nSent: "
				+ new java.text.SimpleDateFormat("dd-MM-yy").format(new java.util.Date())));
		assertTrue(shown, shown.contains("\nSee http://www.example.com/a/b."));
		press("Back");
		press("Back");
		assertTrue(text(), text(await("List:Swoop")).contains("Inbox - 1\n")); // read: no longer "(1)"
		select(0);
		press("Open");
		press("Read");
		assertTrue(text(), text().contains("Subject: links")); // from the saved copy, at once
		press("Open links");
		assertEquals("List:Links\nhttp://www.example.com/a/b\nhttp://x.example:80/~c\n", text());
		select(1);
		press("Open");
		requested("URL: http://x.example:80/~c");
	}
}
