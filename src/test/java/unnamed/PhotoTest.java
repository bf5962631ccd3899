/*
 * Takes a camera snapshot into a photo message and checks that its shown size is over 1000 bytes.
 * It then sends the message to the same address and reads it back as a named image attachment of
 * that same size.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A camera snapshot is saved as a photo and mailed, uploaded in 1000-byte blocks. */
public class PhotoTest {
	@Test
	public void captureSaveAndSendAPhoto() throws Exception {
		camera();
		start();
		register("ann@home.example");
		photoMessage("ann@home.example");
		Matcher size = Pattern.compile("Message Image: photo: .* size=(\\d+)\n\\[image null\\]\n").matcher(text());
		assertTrue(text(), size.find() && Integer.parseInt(size.group(1)) > 1000);
		press("Send now");
		press("List:Swoop\nInbox - 0\nOutbox - 0\nSent items - 1\nNew message\nPhoto message\nMy photos - 1\n", "Send/Receive");
		press("List:Inbox", "Read");
		// The name photo1001.jpg comes from the gateway: its counter starts at 1000, the upload
		// takes id 1001, and a JPEG upload gets the .jpg ending.
		assertTrue(text(), text(await("Form:Swoop\nSubject")).contains("photo1001.jpg " + size.group(1) + " (bytes) [image attachment]"));
		assertTrue(labels(screen()), labels(screen()).startsWith("Show images,"));
	}
}
