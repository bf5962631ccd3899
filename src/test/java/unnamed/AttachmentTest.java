/*
 * Sends a JPEG photo from this phone, and has a second phone in its own VM send a PNG photo, both
 * to ann. Show images on the JPEG keeps it, so two photos must then be stored, with equal bytes.
 * Reopening the message shows the image without the command. Open docs on the PNG hands a gateway
 * attachment URL to the platform.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** JPEGs come down in 1000-byte windows, are shown and kept; other files open through the platform. */
public class AttachmentTest {
	@Test
	public void showImagesAndOpenDocs() throws Exception {
		camera();
		start();
		register("ann@home.example");
		photoMessage("ann@home.example");
		type("Subject", "jpeg");
		press("Send now");
		// This phone gets video capture but not the JPEG snapshot encoding that camera() sets; its
		// mail is the one with subject png.
		onOtherPhone(AttachmentTest.class, "pngPhoneSendsAPhoto", "-Dsupports.video.capture=true");
		press("List:Swoop\nInbox - 0\nOutbox - 0\nSent items - 1", "Send/Receive");
		await("List:Inbox");
		select("jpeg");
		press("Read");
		press("Form:Swoop\nSubject: jpeg", "Show images");
		assertTrue(text(), text(await("Form:Swoop\nSubject: jpeg")).contains("\n[image null]\n"));
		// The one taken here plus the one kept from the inbox.
		assertEquals(2, PhotoStore.getPhotos().size());
		byte[] received = PhotoStore.findPhoto(((PhotoRecord) PhotoStore.getPhotos().elementAt(0)).recordId).data;
		byte[] taken = PhotoStore.findPhoto(((PhotoRecord) PhotoStore.getPhotos().elementAt(1)).recordId).data;
		// At over 1000 bytes, the photo must have come down in more than one window.
		assertTrue("several windows", taken.length > 1000);
		assertArrayEquals(taken, received);
		press("Back");
		select("jpeg");
		press("Read");
		assertTrue(text(), text().contains("\n[image null]\n")); // from My photos
		assertFalse(labels(screen()), labels(screen()).contains("Show images"));

		press("Back");
		select("png");
		press("Read");
		press("Form:Swoop\nSubject: png", "Open docs");
		assertTrue(text(), text().matches("List:Attachments\nphoto\\d+\\.png \\(\\d+ bytes\\)\n"));
		press("Open");
		String url = requested("GetAttachment");
		assertTrue(url, url.matches(".*URL: http://www.mailgateway.example/MyAccount/GetAttachment\\?id=\\d+,1,photo\\d+\\.png"));
	}

	/**
	 * Waiting for Sent items - 1 keeps this VM running until the send has finished.
	 */
	public static void pngPhoneSendsAPhoto() throws Exception {
		start();
		register("bob@work.example");
		photoMessage("ann@home.example");
		type("Subject", "png");
		press("Send now");
		await("List:Swoop\nInbox - 0\nOutbox - 0\nSent items - 1");
	}
}
