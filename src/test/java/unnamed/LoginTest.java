package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Log in from a new phone with the address and the PIN of an account registered on another. */
public class LoginTest {
	@Test
	public void loginWithEmailAndPinFetchesTheMail() throws Exception {
		// Registers in another VM and mails itself, so the login here has mail to fetch.
		onOtherPhone(LoginTest.class, "registerAndMailMyself");
		start();
		press("SplashCanvas", "Login");
		type("Email address", "ann@work.example");
		// A wrong PIN first, to check the refusal.
		type("Enter PIN", wrongPin("ann@work.example"));
		synchronized (gateway) { // the gateway answers no one meanwhile, so the login waits on it
			press("OK");
			press("Back"); // on the progress form: the login goes on with the typed address
		}
		assertTrue(text(), text(await("Alert:Swoop!")).contains("wrong PIN"));
		press("OK");
		press("Form:Swoop", "Back"); // the progress form the alert went back to
		press("Form:Pop3 settings", "Back");
		press("SplashCanvas", "Login");
		// The address field still holds the typed address, so only the PIN is entered again.
		type("Enter PIN", pin("ann@work.example"));
		press("OK");
		assertTrue(text(), text(await("List:Inbox")).contains("ann - from the old phone"));
		// The account registered first on this gateway has the id "1".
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
