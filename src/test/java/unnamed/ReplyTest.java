/*
 * Bob, on another phone, mails ann and carol, who is at an outside domain. Ann forwards it back to
 * bob, then replies, replies to all and writes a new message to carol. Carol's mail shows only as
 * relay lines on the gateway console, so the test reads that file. Bob then logs in with his PIN
 * and reads his three Inbox messages to check their subjects, recipients and quoted original.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.nio.file.Files;

import org.junit.Test;

/** Reply, reply to all and forward reach their recipients, quoting or keeping the original. */
public class ReplyTest {
	@Test
	public void replyReplyToAllAndForward() throws Exception {
		start();
		register("ann@home.example");
		// Bob's phone runs in between, so the gateway already holds his mail when ann syncs.
		onOtherPhone(ReplyTest.class, "bobWrites");
		press("Send/Receive");
		await("List:Inbox");
		press("Read");
		press("Form:Swoop\nSubject", "Forward"); // first, as a new start's first message
		type("Email to", "bob@work.example");
		press("OK");
		press("List:Swoop", "Send/Receive");
		press("List:Swoop\nInbox - 1\nOutbox - 0\nSent items - 1", "Open");
		press("Read");
		press("Reply");
		// The reply box opens with bob's address filled in and no quoted text.
		assertEquals("TextBox:To: bob@work.example\n\n", text());
		press("Back"); // no reply after all: a new message to a typed address is no reply
		press("List:Inbox", "Back");
		compose("carol@else.example", "new");
		press("Save");
		press("List:Swoop\nInbox - 1\nOutbox - 1", "Open");
		press("Read");
		press("Reply");
		type(null, "fine");
		press("Save");
		press("List:Swoop", "Open");
		press("Read");
		press("Reply to all");
		type(null, "fine by all");
		press("Send now");
		await("List:Swoop\nInbox - 1\nOutbox - 0\nSent items - 4");
		// The gateway prints one relay line for each outside address, so carol's reply-to-all copy
		// and the new message each appear here.
		String relayed = new String(Files.readAllBytes(console.toPath()));
		assertTrue(relayed, relayed.contains("Relayed from ann@home.example to carol@else.example: re: meeting")
				&& relayed.contains("Relayed from ann@home.example to carol@else.example: new"));
		select(2);
		press("Open");
		press("Delete"); // the reply to all: its original stays in the Inbox
		press("List:Sent items - Swoop", "Back");
		await("List:Swoop\nInbox - 1\nOutbox - 0\nSent items - 3");
		onOtherPhone(ReplyTest.class, "bobReadsTheAnswers");
	}

	public static void bobWrites() throws Exception {
		start();
		register("bob@work.example");
		compose("ann@home.example;carol@else.example", "meeting");
		type("Message", "at noon");
		press("Send now");
		await("List:Swoop\nInbox - 0\nOutbox - 0\nSent items - 1");
	}

	public static void bobReadsTheAnswers() throws Exception {
		start();
		press("SplashCanvas", "Login");
		type("Email address", "bob@work.example");
		type("Enter PIN", pin("bob@work.example"));
		press("OK");
		String all = "";
		for (int row = 0; row < 3; row++) {
			await("List:Inbox");
			select(row);
			press("Read");
			all += text(await("Form:Swoop\nSubject"));
			press("Back");
		}
		assertTrue(all, all.contains("Subject: fwd: meeting\nFrom: ann@home.example\nTo: bob@work.example\nSent: "));
		assertTrue(all, all.contains("Subject: re: meeting\nFrom: ann@home.example\nTo: bob@work.example\nSent: ") && all.contains("\nfine\n\n-- bob@work.example wrote --\nat noon\n"));
		// The reply to all lists the original sender first, then the original recipients.
		assertTrue(all, all.contains("To: bob@work.example;ann@home.example;carol@else.example\n"));
		assertTrue(all, all.contains("fine by all\n\n-- bob@work.example wrote --\nat noon\n"));
	}
}
