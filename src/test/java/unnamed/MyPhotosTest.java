/*
 * A first VM takes two photos and exits, leaving its record stores in files, and this phone starts
 * again on them. Rename must show the chosen photo's stored image, both straight after the start
 * and after another photo was opened. The renamed photo opens under its new name and is mailed
 * with that name as subject. Deleting the other photo removes it from the store and leaves the
 * renamed one.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

/** My photos: rename (straight after a start, too), open, email and delete, kept in the photo store. */
public class MyPhotosTest {
	@Test
	public void renameOpenEmailAndDeletePhotos() throws Exception {
		startAgainAfter(MyPhotosTest.class, "takeTwoPhotos");
		// No registration here, because the record stores left by the first VM already hold the
		// account.
		press("SplashCanvas", "OK");
		select("My photos - 2");
		press("List:Swoop", "Open");
		// Row 1 of the list is taken to be the second photo in the store.
		PhotoRecord first = (PhotoRecord) PhotoStore.getPhotos().elementAt(0), second = (PhotoRecord) PhotoStore.getPhotos().elementAt(1);
		select(1);
		press("Rename");
		assertShows(second);
		type("Photo name", "beach");
		press("OK");
		select(0);
		// Opening another photo first checks that Rename still shows row 1's image, not the one
		// opened last.
		press("List:My Photos", "Open");
		press("Form:My Photos", "Back");
		select(1);
		press("Rename");
		assertShows(second);
		press("Back");
		select(1);
		press("Open");
		assertEquals("Form:My Photos\nbeach [image beach]\n", text());
		press("Email to");
		type("Email to", "ann@home.example");
		press("OK");
		assertTrue(text(), text().contains("Subject beach\n"));
		press("Send now");
		await("List:Swoop\nInbox - 0\nOutbox - 0\nSent items - 1\nNew message\nPhoto message\nMy photos - 2\n");
		select("My photos");
		press("Open");
		select(0);
		press("Delete");
		assertEquals("List:My Photos\nbeach\n", text());
		// The photo at row 0 is gone from the store, and the other keeps its new name.
		assertNull(PhotoStore.findPhoto(first.recordId));
		assertEquals("beach", PhotoStore.findPhoto(second.recordId).name);
	}

	static void assertShows(PhotoRecord photo) throws Exception {
		Image shown = ((ImageItem) ((Form) await("Form:Rename photo")).get(1)).getImage();
		byte[] bytes = PhotoStore.findPhoto(photo.recordId).data;
		// Both images are decoded to pixels, because two Image objects cannot be compared
		// directly.
		assertArrayEquals(pixels(Image.createImage(bytes, 0, bytes.length)), pixels(shown));
	}

	static int[] pixels(Image image) {
		// One ARGB int per pixel with the scanline equal to the width, so a 2x3 image fills six
		// entries row by row.
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	/**
	 * Runs in the first VM, where Exit ends the MIDlet and leaves the file record stores for the
	 * restart.
	 */
	public static void takeTwoPhotos() throws Exception {
		start();
		register("ann@home.example");
		for (int i = 0; i < 2; i++) {
			photoMessage("ann@home.example");
			press("Back");
			await("List:Swoop");
		}
		press("Exit");
	}
}
