/*
 * Serializes lists of Msg objects, and lists of strings, to a flat byte format and reads them
 * back. Each list is an int count followed by its items, and each message is eight length-prefixed
 * strings in a fixed order, with the numeric id sent as decimal text. Each writer has a reader
 * that works in the mirror order, so changing one side means changing the other.
 */
package unnamed;

import com.nc.mail.Msg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class MessageCodec {
	public static final byte[] encodeMatrix(Vector[] lists) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		// The outer int count lets decodeMatrix size its array before it reads any list.
		out.writeInt(lists.length);
		int index = 0;
		while (index < lists.length) {
			MessageCodec.writeMessageList(lists[index], out);
			++index;
		}

		out.close();
		return buffer.toByteArray();
	}

	public static final byte[] encodeList(Vector list) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		MessageCodec.writeStringList(list, out);
		out.close();
		return buffer.toByteArray();
	}

	private static void writeStringList(Vector list, DataOutputStream out)
			throws Exception {
		int count = list.size();
		out.writeInt(count);
		int index = 0;
		while (index < count) {
			MessageCodec.writeString(((String) list.elementAt(index)), out);
			++index;
		}

	}

	private static void writeMessageList(Vector list, DataOutputStream out)
			throws Exception {
		int count = list.size();
		out.writeInt(count);
		int index = 0;
		while (index < count) {
			MessageCodec.writeMessage(((Msg) list.elementAt(index)), out);
			++index;
		}

	}

	private static void writeMessage(Msg msg, DataOutputStream out)
			throws Exception {
		MessageCodec.writeString(msg.getMessageId(), out);
		MessageCodec.writeString(msg.getBody(), out);
		MessageCodec.writeString(msg.getFrom(), out);
		MessageCodec.writeString(msg.getRecipients(), out);
		MessageCodec.writeString(msg.getSubject(), out);
		MessageCodec.writeString(msg.getDate(), out);
		// Turning the id into text, for example 42 into "42", means the id never has zero length,
		// so readMessage never gets null back for it.
		MessageCodec.writeString("" + msg.getId(), out);
		MessageCodec.writeString(msg.getAttachments(), out);
	}

	// A null string is written as length 0.
	private static void writeString(String value, DataOutputStream out)
			throws Exception {
		if (value == null) {
			out.writeInt(0);
		} else {
			// getBytes here and new String in readString both use the platform default charset, so
			// the writer and the reader must use the same charset for non-ASCII text.
			byte[] bytes = value.getBytes();
			out.writeInt(bytes.length);
			out.write(bytes);
		}

	}

	public static final Vector[] decodeMatrix(byte[] bytes) throws Exception {
		ByteArrayInputStream input = new ByteArrayInputStream(bytes);
		DataInputStream in = new DataInputStream(input);
		// A matrix count of 0 gives a zero-length array, and no lists are read.
		Vector[] lists = new Vector[in.readInt()];
		int index = 0;
		while (index < lists.length) {
			lists[index] = MessageCodec.readMessageList(in);
			++index;
		}

		return lists;
	}

	public static final Vector decodeList(byte[] bytes) throws Exception {
		ByteArrayInputStream input = new ByteArrayInputStream(bytes);
		return MessageCodec
				.readStringList(new DataInputStream(input));
	}

	private static Vector readStringList(DataInputStream in) throws Exception {
		Vector list = new Vector();
		// Reads exactly count strings, matching the prefix written by writeStringList; a count of
		// zero gives an empty Vector.
		int count = in.readInt();
		int index = 0;
		while (index < count) {
			list.addElement(MessageCodec.readString(in));
			++index;
		}

		return list;
	}

	private static Vector readMessageList(DataInputStream in) throws Exception {
		Vector list = new Vector();
		int count = in.readInt();
		int index = 0;
		while (index < count) {
			list.addElement(MessageCodec.readMessage(in));
			++index;
		}

		return list;
	}

	private static Msg readMessage(DataInputStream in) throws Exception {
		Msg msg = new Msg();
		msg.setMessageId(MessageCodec.readString(in));
		msg.setBody(MessageCodec.readString(in));
		msg.setFrom(MessageCodec.readString(in));
		msg.setRecipients(MessageCodec.readString(in));
		msg.setSubject(MessageCodec.readString(in));
		msg.setDate(MessageCodec.readString(in));
		// Parses the decimal text that writeMessage produced; a value that is not a number throws
		// NumberFormatException.
		msg.setId(Integer.parseInt(MessageCodec.readString(in)));
		msg.setAttachments(MessageCodec.readString(in));
		return msg;
	}

	// Length 0 reads back as null.
	private static String readString(DataInputStream in) throws Exception {
		int length = in.readInt();
		// Because writeString also writes an empty string as length 0, a "" that is written out
		// comes back as null, not as an empty string.
		if (length == 0) {
			return null;
		} else {
			byte[] bytes = new byte[length];
			in.readFully(bytes);
			return new String(bytes);
		}
	}
}
