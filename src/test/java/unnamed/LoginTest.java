package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Job 4: log in from a new phone with the address and the PIN of an account registered on another. */
public class LoginTest {
	@Test
	public void loginWithEmailAndPinFetchesTheMail() throws Exception {
		onOtherPhone(LoginTest.class, "registerAndMailMyself");
		start();
		press("SplashCanvas", "Login");
		type("Email address", "ann@work.example");
		type("Enter PIN", wrongPin("ann@work.example"));
		press("OK");
		assertTrue(text(), text(await("Alert:Swoop!")).contains("wrong PIN"));
		press("OK");
		type("Enter PIN", pin("ann@work.example"));
		press("OK");
		assertTrue(text(), text(await("List:Inbox")).contains("ann - from the old phone"));
		assertEquals("1", AppStorage.open().uidText);
	}

	public static void registerAndMailMyself() throws Exception {
		start();
		register("ann@work.example");
		select(3);
		press("Open");
		type("Email to", "ann@work.example");
		press("OK");
		type("Subject", "from the old phone");
		press("Send now");
		assertTrue(text(), text(await("List:Swoop")).contains("Sent items - 1"));
	}
}
