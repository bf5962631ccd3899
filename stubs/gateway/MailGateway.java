/*
 * Stand-in for the mail gateway, the MIDlet's server, which cannot be had: a small server on a
 * loopback port that answers RemoteStub's calls in RpcInvoker's protocol (ValueCodec values) and
 * keeps its accounts, mailboxes and mail in memory. What it mails to a user (the PIN) and mail for
 * addresses outside the gateway are printed on its console, the stand-in for the user's desktop mail.
 *
 * Run: java -cp target/classes gateway.MailGateway [port]   (default: gatewayPort in Whoosh.jad)
 */
package gateway;

import com.nc.mail.Msg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import unnamed.ValueCodec;

public final class MailGateway implements Runnable {
	private static final int HANDLE = -240018591;

	private static final class Account {
		long id;
		long pin;
		Vector mailboxes = new Vector(); // addresses, primary first
		Vector waiting = new Vector(); // mail not yet handed to the phone, oldest first
		int maxLength = 500;
	}

	private static final class Upload {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean jpeg;
	}

	private static final class Mail {
		String id, from, recipients, subject, body, sent;
		Vector names = new Vector(), files = new Vector(); // attachments
	}

	private final ServerSocket server;
	private final PrintStream console;
	private final Random random = new Random();
	private final Vector accounts = new Vector();
	private final Hashtable servers = new Hashtable(); // domain -> POP3 server
	private final Hashtable mail = new Hashtable(); // id -> Mail
	private final Hashtable uploads = new Hashtable(); // id -> Upload
	private int nextId = 1000;

	public MailGateway(ServerSocket server, PrintStream console) {
		this.server = server;
		this.console = console;
	}

	public static void main(String[] args) throws Exception {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			Properties jad = new Properties(); // "key: value" lines read as properties
			jad.load(new FileInputStream("Whoosh.jad"));
			port = Integer.parseInt(jad.getProperty("gatewayPort").trim());
		}
		MailGateway gateway = new MailGateway(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), System.out);
		System.out.println("Mail gateway on 127.0.0.1:" + port);
		gateway.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				int handle = in.readInt();
				int op = in.readInt();
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				boolean ok = true;
				Object reply;
				try {
					if (handle != HANDLE) throw new Exception("Unknown service");
					synchronized (this) {
						reply = call(op, new DataInputStream(new ByteArrayInputStream(payload)));
					}
				} catch (Exception e) {
					ok = false;
					reply = e.getMessage() == null ? e.toString() : e.getMessage();
				}
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeBoolean(ok);
				out.write(ValueCodec.encode(reply));
				out.flush();
			} catch (Exception e) {
				if (!server.isClosed()) e.printStackTrace(console);
			}
		}
	}

	private Object call(int op, DataInputStream in) throws Exception {
		switch (op) {
		case 17: // ping
			return null;
		case 14: // lookupServer(email, device info)
			return servers.get(domainOf(string(in)));
		case 18: // register(email, user, password, server, display name)
			return register(string(in), string(in), string(in), string(in));
		case 16: { // getAccountId(email, pin)
			String email = string(in).toLowerCase();
			String pin = string(in);
			Account account = owner(email);
			if (account == null || !owner(account).equals(email) || !pin.equals("" + account.pin))
				throw new Exception("Unknown email address or wrong PIN");
			return new Long(account.id);
		}
		case 15: { // login(account id, pin)
			Account account = account(in);
			if (account.pin != ((Long) ValueCodec.decode(in)).longValue()) throw new Exception("Wrong PIN");
			return null;
		}
		case 8: // listAccounts(account id)
			return new Vector(account(in).mailboxes);
		case 0: { // addAccount(account id, email, user, password, server)
			Account account = account(in);
			String email = string(in).toLowerCase();
			if (owner(email) != null) throw new Exception(email + " is already registered");
			string(in);
			string(in);
			servers.put(domainOf(email), string(in));
			account.mailboxes.addElement(email);
			return null;
		}
		case 3: { // deleteAccount(account id, email)
			Account account = account(in);
			String email = string(in).toLowerCase();
			if (account.mailboxes.indexOf(email) <= 0) throw new Exception("No mailbox " + email + " to delete");
			account.mailboxes.removeElement(email);
			return null;
		}
		case 11: { // fetchMessages(account id, max messages, max length)
			Account account = account(in);
			int max = integer(in);
			account.maxLength = integer(in);
			Vector headers = new Vector();
			while (headers.size() < max && account.waiting.size() > 0) {
				Mail m = (Mail) account.waiting.elementAt(0);
				account.waiting.removeElementAt(0);
				headers.addElement(header(m));
			}
			return headers;
		}
		case 10: { // getBody(account id, message id)
			Account account = account(in);
			String body = mail(string(in)).body;
			return body.length() > account.maxLength ? body.substring(0, account.maxLength) : body;
		}
		case 4: // markRead(account id, message id)
			account(in);
			mail(string(in));
			return null;
		case 20: // send(account id, recipients, subject, body)
			send(account(in), string(in), string(in), string(in), -1);
			return null;
		case 21: { // reply(account id, recipients, subject, body, original id)
			Account account = account(in);
			String recipients = string(in), subject = string(in), body = string(in);
			mail(string(in)); // the original must be known
			send(account, recipients, subject, body, -1);
			return null;
		}
		case 19: // sendWithUpload(account id, recipients, subject, body, upload id)
			send(account(in), string(in), string(in), string(in), integer(in));
			return null;
		case 22: { // startUpload(account id, bytes, is jpeg): starts an upload
			account(in);
			Integer id = new Integer(++nextId);
			Upload upload = new Upload();
			upload.bytes.write((byte[]) ValueCodec.decode(in));
			upload.jpeg = ((Boolean) ValueCodec.decode(in)).booleanValue();
			uploads.put(id, upload);
			return id;
		}
		case 23: // appendUpload(upload id, bytes)
			upload(integer(in)).bytes.write((byte[]) ValueCodec.decode(in));
			return null;
		case 9: { // fetchAttachment(message id, name, from, to): bytes from..to, end exclusive
			Mail m = mail(string(in));
			int index = m.names.indexOf(string(in));
			if (index == -1) throw new Exception("No such attachment");
			byte[] file = (byte[]) m.files.elementAt(index);
			int from = Math.min(integer(in), file.length);
			int to = Math.max(from, Math.min(integer(in), file.length));
			byte[] part = new byte[to - from];
			System.arraycopy(file, from, part, 0, part.length);
			return part;
		}
		case 2: // markImagesTaken(message id): the phone took the images
			mail(string(in));
			return null;
		}
		throw new Exception("Unknown operation " + op);
	}

	private long[] register(String email, String user, String password, String server) throws Exception {
		email = email.toLowerCase();
		if (email.indexOf('@') == -1) throw new Exception("Invalid email address");
		if (owner(email) != null) throw new Exception(email + " is already registered");
		Account account = new Account();
		account.id = accounts.size() + 1;
		account.pin = 1000 + random.nextInt(9000);
		account.mailboxes.addElement(email);
		accounts.addElement(account);
		servers.put(domainOf(email), server);
		console.println("Mail to " + email + ": your PIN is " + account.pin);
		return new long[] { account.id, account.pin };
	}

	/**
	 * "!from!recipients" sends from that mailbox of the account; recipients are ';'-separated.
	 */
	private void send(Account sender, String recipients, String subject, String body, int upload) throws Exception {
		Mail m = new Mail();
		m.from = owner(sender);
		if (recipients.startsWith("!")) {
			int end = recipients.indexOf('!', 1);
			String from = recipients.substring(1, end).toLowerCase();
			if (sender.mailboxes.indexOf(from) == -1) throw new Exception("Not your mailbox: " + from);
			m.from = from;
			recipients = recipients.substring(end + 1);
		}
		if (upload != -1) {
			Upload file = upload(upload);
			m.names.addElement("photo" + upload + (file.jpeg ? ".jpg" : ".png"));
			m.files.addElement(file.bytes.toByteArray());
			uploads.remove(new Integer(upload));
		}
		m.id = "" + ++nextId;
		m.recipients = recipients;
		m.subject = subject;
		m.body = body == null ? "" : body;
		m.sent = new SimpleDateFormat("dd-MM-yy HH:mm").format(new Date());
		mail.put(m.id, m);
		Vector delivered = new Vector();
		String[] to = recipients.split(";");
		for (int i = 0; i < to.length; i++) {
			String address = to[i].trim().toLowerCase();
			if (address.length() == 0) continue;
			Account account = owner(address);
			if (account == null) {
				console.println("Relayed from " + m.from + " to " + address + ": " + subject);
			} else if (delivered.indexOf(account) == -1) {
				delivered.addElement(account);
				account.waiting.addElement(m);
			}
		}
	}

	private Msg header(Mail m) {
		Msg msg = new Msg();
		msg.setMessageId(m.id);
		msg.setFrom(m.from);
		msg.setRecipients(m.recipients);
		msg.setSubject(m.subject);
		msg.setDate(m.sent);
		String attachments = null;
		for (int i = 0; i < m.names.size(); i++) {
			attachments = (attachments == null ? "" : attachments) + m.names.elementAt(i) + ":" + ((byte[]) m.files.elementAt(i)).length + ";";
		}
		msg.setAttachments(attachments);
		return msg;
	}

	// The account that has this address as its primary address or as one of its mailboxes.
	private Account owner(String email) {
		for (int i = 0; i < accounts.size(); i++) {
			Account account = (Account) accounts.elementAt(i);
			if (account.mailboxes.indexOf(email.toLowerCase()) != -1) return account;
		}
		return null;
	}

	private String owner(Account account) {
		return (String) account.mailboxes.elementAt(0);
	}

	private Account account(DataInputStream in) throws Exception {
		long id = ((Long) ValueCodec.decode(in)).longValue();
		for (int i = 0; i < accounts.size(); i++) {
			Account account = (Account) accounts.elementAt(i);
			if (account.id == id) return account;
		}
		throw new Exception("Unknown account " + id);
	}

	private Mail mail(String id) throws Exception {
		Mail m = (Mail) mail.get(id);
		if (m == null) throw new Exception("Unknown message " + id);
		return m;
	}

	private Upload upload(int id) throws Exception {
		Upload upload = (Upload) uploads.get(new Integer(id));
		if (upload == null) throw new Exception("Unknown upload " + id);
		return upload;
	}

	private static String string(DataInputStream in) throws Exception {
		return (String) ValueCodec.decode(in);
	}

	private static int integer(DataInputStream in) throws Exception {
		return ((Integer) ValueCodec.decode(in)).intValue();
	}

	private static String domainOf(String email) {
		return email.substring(email.indexOf('@') + 1).toLowerCase();
	}
}
