package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gateway.MailGateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Drives the real Whoosh MIDlet under MicroEmulator, headless, as a user does with the keys, against
 * the gateway stand-in started in this JVM.
 */
public final class Phone {
	/**
	 * Null in a VM that was handed gateway.port. That VM uses its parent's gateway.
	 */
	static MailGateway gateway;
	/** The gateway's console: what it mails to users. */
	public static File console;
	/** What MicroEmulator said, among it what the MIDlet handed to the platform (platformRequest). */
	public static final Vector<String> requests = new Vector<String>();
	public static MIDlet midlet;

	/** Starts the gateway (unless -Dgateway.port names one) and the MIDlet, with extra descriptor lines. */
	public static void start(String... properties) throws Exception {
		startGateway();
		// Points the descriptor at the running gateway's port.
		String jad = new String(Files.readAllBytes(new File("Whoosh.jad").toPath())).replaceAll("gatewayPort: \\d+", "gatewayPort: " + port());
		// Each "key: value" replaces any line with that key and is then appended. For example,
		// "demo: yes" drops an existing "demo:" line.
		for (String property : properties) jad = jad.replaceAll("(?m)^" + property.substring(0, property.indexOf(':') + 1) + ".*\n", "") + property + "\n";
		File file = File.createTempFile("Whoosh", ".jad");
		file.deleteOnExit();
		Files.write(file.toPath(), jad.getBytes());
		Message.addListener((level, title, text, e) -> requests.add(text));
		// Record stores stay in memory unless phone.rms says "file". That keeps them for a later
		// VM.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", System.getProperty("phone.rms", "memory"),
				"--propertiesjad", file.getPath(), "com.nc.email.Whoosh" });
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the gateway stand-in in this VM, unless a phone in another VM was handed one. */
	public static void startGateway() throws Exception {
		// One gateway per VM. A child VM uses its parent's.
		if (gateway != null || System.getProperty("gateway.port") != null) return;
		console = File.createTempFile("gateway", ".txt");
		console.deleteOnExit();
		// Port 0 takes any free port on loopback only. The console autoflushes, so pin() sees each
		// line at once.
		gateway = new MailGateway(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()), new PrintStream(new FileOutputStream(console), true));
		new Thread(gateway).start();
	}

	private static String port() {
		return gateway != null ? "" + gateway.getPort() : System.getProperty("gateway.port");
	}

	/** Runs a static method of a test class in a new VM: another phone, or a start before this one. */
	public static void onOtherPhone(Class<?> test, String method, String... options) throws Exception {
		startGateway();
		// The child VM gets the same class path, taking Surefire's when it is set.
		java.util.List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "-Dmicroedition.profiles=MIDP-2.0",
				"-Djava.awt.headless=true", "-Dgateway.port=" + port(), "-Dgateway.console=" + console));
		command.addAll(Arrays.asList(options));
		// Phone.main runs test.method in the child.
		command.addAll(Arrays.asList(Phone.class.getName(), test.getName(), method));
		File log = File.createTempFile("phone", ".log");
		log.deleteOnExit();
		// Output goes to a file, so the child never blocks on a full pipe while this VM waits.
		int exit = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
		System.out.print(new String(Files.readAllBytes(log.toPath()))); // through the test's own output
		// The child exits with 1 on any failure, which fails the test here.
		assertEquals(method + " on the other phone", 0, exit);
	}

	/** Runs a static method of a test class on this phone, with a camera, in a VM of its own; then starts the phone again on the record stores it left. */
	public static void startAgainAfter(Class<?> test, String method) throws Exception {
		String home = Files.createTempDirectory("phone").toString();
		// A fresh home directory holds the child's file record stores.
		onOtherPhone(test, method, "-Duser.home=" + home, "-Dphone.rms=file", "-Dsupports.video.capture=true", "-Dvideo.snapshot.encodings=encoding=jpeg");
		// Set here too, so this VM's start opens the same stores.
		System.setProperty("user.home", home);
		System.setProperty("phone.rms", "file");
		camera();
		start();
	}

	public static void main(String[] args) {
		try {
			// The parent's console file, from which pin() reads.
			console = new File(System.getProperty("gateway.console"));
			Class.forName(args[0]).getMethod(args[1]).invoke(null);
			// System.exit ends the VM whatever threads the emulator left running.
			System.exit(0);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/** Tells the MIDlet, as the phone does, that it has a camera that takes JPEG snapshots. */
	public static void camera() {
		// Must be set before start, which reads them.
		System.setProperty("supports.video.capture", "true");
		System.setProperty("video.snapshot.encodings", "encoding=jpeg");
	}

	/** Registers a new account and activates it with the mailed PIN, up to the main menu. */
	public static void register(String email) throws Exception {
		press("SplashCanvas", "Register");
		press("Form:License", "Yes");
		await("Form:Set-up");
		type("Email address", email);
		type("POP3 password", "secret");
		press("OK");
		// The Pop3 settings form appears only when the server is asked for. Otherwise registration
		// goes straight on.
		if (describe(await("Form:Pop3 settings|Alert:Registered|Form:Activate")).startsWith("Form:Pop3")) {
			type("Pop3 server", "pop." + email.substring(email.indexOf('@') + 1));
			press("Connect");
		}
		activate(pin(email));
		await("List:Swoop");
	}

	/**
	 * On the PIN form, which comes with the "Registered" alert. MicroEmulator shows an alert at once
	 * but queues other screens, so either may end on top: the alert is dismissed whenever it shows.
	 */
	public static void activate(String pin) throws Exception {
		// Stops once the PIN form has been seen 5 times in a row, 50 ms apart, with no alert in
		// between.
		for (int stable = 0; stable < 5; Thread.sleep(50)) {
			Displayable d = await("Alert:Registered|Form:Activate");
			if (d instanceof Alert) {
				press(d, "OK"); // the alert's, even if the form has come over it meanwhile
				stable = 0;
			} else {
				stable++;
			}
		}
		type("Enter PIN", pin);
		press("OK");
	}

	/** Main menu -> New message -> New email address -> compose form, with a subject. */
	public static void compose(String to, String subject) {
		await("List:Swoop");
		select(3);
		press("Open");
		if (describe(screen()).equals("List:Mail to options")) press("OK");
		type("Email to", to);
		press("OK");
		type("Subject", subject);
	}

	/** Main menu -> Photo message -> Capture -> Save -> OK -> New email address -> compose form with the photo. */
	public static void photoMessage(String to) {
		select("Photo message");
		press("Open");
		await("CameraCanvas");
		try { Thread.sleep(500); } catch (InterruptedException e) { } // the viewfinder starts in a thread of its own
		press("Capture");
		press("Form:New Photo", "Save");
		press("Form:Save photo", "OK");
		if (describe(screen()).equals("List:Mail to options")) press("OK");
		type("Email to", to);
		press("OK");
		await("Form:Compose message");
	}

	/** The PIN the gateway mailed to this address, as the user reads it on their desktop, once it is there. */
	public static String pin(String email) throws Exception {
		// The console is reread every 50 ms for up to 15 s.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			Matcher m = Pattern.compile("Mail to " + email + ": your PIN is (\\d+)").matcher(new String(Files.readAllBytes(console.toPath())));
			if (m.find()) return m.group(1);
		}
		throw new AssertionError("no PIN mailed to " + email);
	}

	/** What the MIDlet handed to the platform with this in it; MicroEmulator reports it from a thread of its own. */
	public static String requested(String part) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Iterates a copy, because the listener adds from another thread.
			for (String request : requests.toArray(new String[0])) if (request.contains(part)) return request;
		}
		throw new AssertionError("nothing with " + part + " handed to the platform: " + requests);
	}

	/** A PIN that is not the mailed one. */
	public static String wrongPin(String email) throws Exception {
		// Any four digits that differ from the mailed PIN.
		return pin(email).equals("1111") ? "2222" : "1111";
	}

	public static Displayable screen() {
		settle();
		return Display.getDisplay(midlet).getCurrent();
	}

	// Lets the display's queued screen changes happen.
	private static void settle() {
		// A destroyed MIDlet has no display to wait on.
		if (MIDletBridge.getMIDletContext(midlet) == null) return; // destroyed
		final boolean[] done = new boolean[1];
		// callSerially runs after the queued screen changes. Waiting for it lets them finish, for
		// up to 5 s.
		Display.getDisplay(midlet).callSerially(() -> { synchronized (done) { done[0] = true; done.notify(); } });
		synchronized (done) {
			// The flag covers the case where the runnable ran before the wait began.
			try { if (!done[0]) done.wait(5000); } catch (InterruptedException e) { }
		}
	}

	/** "List:Swoop", "Form:Settings - Swoop", "Alert:Registered", "SplashCanvas:null" */
	public static String describe(Displayable d) {
		return d == null ? "nothing" : d.getClass().getSimpleName() + ":" + d.getTitle();
	}

	/** Waits until the screen is the one named, by the start of text(); "a|b" takes either. */
	public static Displayable await(String name) {
		long end = System.currentTimeMillis() + 15000;
		Displayable d = screen();
		// Each alternative is quoted literally, and (?s) lets ".*" cross lines. For example,
		// "Alert:Registered|Form:Activate" becomes (\QAlert:Registered\E|\QForm:Activate\E).*
		while (!text(d).matches("(?s)(\\Q" + name.replace("|", "\\E|\\Q") + "\\E).*")) {
			// Fails after 15 s, showing what was on the screen.
			if (System.currentTimeMillis() > end) fail("expected " + name + ", showing " + describe(d) + " " + text(d));
			try { Thread.sleep(50); } catch (InterruptedException e) { }
			d = screen();
		}
		return d;
	}

	@SuppressWarnings("unchecked")
	public static Vector<Command> commands(Displayable d) {
		// Not public API, so it is reached by reflection.
		return (Vector<Command>) call(d, "getCommands");
	}

	public static String labels(Displayable d) {
		String labels = "";
		for (Command c : commands(d)) labels += c.getLabel() + ",";
		return labels;
	}

	/** Fires the current screen's command of that label through its own listener. */
	public static void press(String label) {
		press(screen(), label);
	}

	static void press(Displayable d, String label) {
		for (Command c : commands(d)) {
			if (c.getLabel().equals(label)) {
				((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
				// Lets the next screen() see the result.
				settle();
				return;
			}
		}
		fail("no " + label + " on " + describe(d) + ": " + labels(d));
	}

	/** Waits for that screen and fires the command there. */
	public static void press(String screen, String label) {
		press(await(screen), label);
	}

	private static Object call(Displayable d, String name) {
		try {
			// The method must be declared on Displayable itself, not on a subclass.
			Method m = Displayable.class.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Types into the text field of that label on the current form, or into the current text box. */
	public static void type(String label, String text) {
		Displayable d = screen();
		// A text box has a single text and no labels.
		if (d instanceof TextBox) {
			((TextBox) d).setString(text);
			return;
		}
		Item item = item(label);
		if (item instanceof TextField) ((TextField) item).setString(text);
		else fail(label + " is no text field");
	}

	/** Picks an entry of the choice group of that label. */
	public static void choose(String label, int index) {
		((ChoiceGroup) item(label)).setSelectedIndex(index, true);
	}

	public static Item item(String label) {
		Form form = (Form) screen();
		for (int i = 0; i < form.size(); i++) {
			// Takes the first item with that label.
			if (label.equals(form.get(i).getLabel())) return form.get(i);
		}
		fail("no " + label + " on " + describe(form) + ": " + text(form));
		return null;
	}

	/** Selects list rows: one for an implicit list, the ticked ones for a multiple list. */
	public static void select(int... rows) {
		// A multiple list gets each row ticked. Rows already ticked stay ticked.
		for (int row : rows) ((List) screen()).setSelectedIndex(row, true);
	}

	/** Selects the first list row that holds the text. */
	public static void select(String row) {
		List list = (List) screen();
		for (int i = 0; i < list.size(); i++) {
			// Takes the first row containing the text, so the text must be distinct enough.
			if (list.getString(i).contains(row)) {
				list.setSelectedIndex(i, true);
				return;
			}
		}
		fail("no row " + row + " on " + text(list));
	}

	/** Everything the current screen shows in words. */
	public static String text() {
		return text(screen());
	}

	public static String text(Displayable d) {
		String text = describe(d) + "\n";
		if (d instanceof List) {
			for (int i = 0; i < ((List) d).size(); i++) text += ((List) d).getString(i) + "\n";
		} else if (d instanceof Form) {
			Form form = (Form) d;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				// The label, if any, is followed by a space and then the item's content.
				text += item.getLabel() == null ? "" : item.getLabel() + " ";
				if (item instanceof StringItem) text += ((StringItem) item).getText();
				if (item instanceof TextField) text += ((TextField) item).getString();
				if (item instanceof ImageItem) text += "[image " + ((ImageItem) item).getAltText() + "]";
				if (item instanceof ChoiceGroup) text += ((ChoiceGroup) item).getString(((ChoiceGroup) item).getSelectedIndex());
				text += "\n";
			}
		} else if (d instanceof Alert) {
			text += ((Alert) d).getString() + "\n";
		} else if (d instanceof TextBox) {
			text += ((TextBox) d).getString() + "\n";
		}
		return text;
	}
}
