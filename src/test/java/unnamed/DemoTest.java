package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** In demo mode the main menu's rows and the cases behind them agree, with or without a camera. */
public class DemoTest {
	@Test
	public void demoMenuRowsOpenWhatTheySay() throws Exception {
		start("demo: yes");
		register("ann@home.example");
		assertTrue(text(), text().matches("List:Swoop\nInbox - 0\nOutbox - 0\nSent items - 0\nNew message\nImages - 0\nSettings - .*\n"));
		// Without a camera, row 4 is Images. With no photos it opens nothing and the main menu
		// stays.
		select(4);
		press("Open");
		assertTrue(text(), text().startsWith("List:Swoop\n")); // no photos yet
		select(5);
		press("Open");
		await("Form:Settings");
		// With a camera there are two more rows, so the same checks use other row numbers.
		onOtherPhone(DemoTest.class, "withACamera", "-Dsupports.video.capture=true");
	}

	public static void withACamera() throws Exception {
		start("demo: yes");
		register("bob@home.example");
		assertTrue(text(), text().matches("List:Swoop\nInbox - 0\nOutbox - 0\nSent items - 0\nNew message\nPhoto message\nMy photos - 0\nSettings - .*\n"));
		select(4);
		press("Open");
		// Row 4 is now Photo message, which opens the camera.
		press("CameraCanvas", "Back");
		await("List:Swoop");
		select(6);
		press("Open");
		await("Form:Settings");
	}
}
