/*
 * Walks registration from the splash screen through the set-up form's rejected inputs and the POP3
 * settings for an unknown domain. It then activates with a wrong PIN first and opens the stored
 * app data to check the PIN and settings. A second phone confirms that, once a domain has a POP3
 * server, set-up skips that step. Last, a saved draft and its contact are decoded from the stored
 * bytes.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.nc.mail.Msg;

/** Register, activate with the PIN; and what persist writes comes back from the store. */
public class RegisterTest {
	@Test
	public void registerThenActivateWithTheMailedPin() throws Exception {
		start();
		press("SplashCanvas", "Register");
		press("Form:License", "Yes");
		await("Form:Set-up");
		type("Email address", "ann.lee.example");
		type("POP3 password", "secret");
		press("OK");
		await("Form:Set-up"); // no '@': stays
		type("Email address", "ann.lee@home.example");
		type("POP3 password", "");
		press("OK");
		await("Form:Set-up"); // empty password: stays
		type("POP3 password", "secret");
		press("OK");
		await("Form:Pop3 settings"); // a domain the gateway does not know
		assertTrue(text(), text().contains("Display name ann lee"));
		type("Pop3 server", "localhost");
		press("Connect");
		await("Form:Pop3 settings"); // server without '.': stays
		type("Pop3 server", "pop.home.example");
		press("Connect");
		// A wrong PIN brings the PIN form back empty, and pressing OK on it then fails number
		// parsing, as the alert text shows.
		activate(wrongPin("ann.lee@home.example"));
		await("Form:Activate");
		assertEquals("", ((TextField) item("Enter PIN")).getString()); // the PIN form again
		press("OK");
		assertTrue(text(), text(await("Alert:Swoop!")).contains("For input string"));
		press("OK");
		await("Form:Activate");
		type("Enter PIN", pin("ann.lee@home.example"));
		press("OK");
		await("List:Swoop");

		AppStorage stored = AppStorage.open();
		assertEquals(pin("ann.lee@home.example"), stored.pinText);
		assertEquals("1", stored.settingsTable.get("auth"));
		assertEquals("ann.lee@home.example", stored.settingsTable.get("email"));
		assertEquals("ann.lee@home.example", stored.settingsTable.get("acc.0"));
		// Runs after ann's registration has given home.example a POP3 server in the gateway, so
		// bob on the same domain gets no server form.
		onOtherPhone(RegisterTest.class, "knownDomainGoesStraightOn");

		// what persist writes: folders and contacts come back through MessageCodec
		select(3);
		press("Open");
		type("Email to", "bob@home.example");
		press("OK");
		type("Subject", "hi");
		press("Save");
		await("List:Swoop");
		stored = AppStorage.open();
		Vector[] folders = MessageCodec.decodeMatrix(stored.folderBytes);
		assertEquals("hi", ((Msg) folders[1].elementAt(0)).getSubject());
		assertEquals("[bob@home.example]", MessageCodec.decodeList(stored.contactBytes).toString());
	}

	public static void knownDomainGoesStraightOn() throws Exception {
		start();
		press("SplashCanvas", "Register");
		press("Form:License", "Yes");
		await("Form:Set-up");
		type("Email address", "bob@home.example");
		type("POP3 password", "secret");
		press("OK");
		await("Alert:Registered|Form:Activate");
	}
}
