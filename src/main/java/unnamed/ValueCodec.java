/*
 * Converts single values to and from a tagged binary form. encode writes a one-byte tag for the
 * value's runtime type followed by its data, and decode reads the tag and rebuilds an object of
 * the matching type. The two methods must agree on the tag numbers and on the order of fields.
 * Vector elements go through the same methods recursively, so a Vector can hold any supported
 * value, including another Vector.
 */
package unnamed;

import com.nc.mail.Msg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * One value on the wire: a type tag, then its data. Strings and arrays are length-prefixed, a
 * Vector holds its count and then each element as a value of its own, and a Msg is its toBytes.
 */
public final class ValueCodec
{
	/**
	 * These numbers are what goes on the wire, so changing one makes decode misread bytes written
	 * with the other number.
	 */
	private static final int NULL = 0;
	private static final int INTEGER = 1;
	private static final int LONG = 2;
	private static final int BOOLEAN = 3;
	private static final int STRING = 4;
	private static final int BYTES = 5;
	private static final int LONGS = 6;
	private static final int VECTOR = 7;
	private static final int MESSAGE = 8;

	public static final byte[] encode(Object value) throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		if (value == null)
		{
			out.writeByte(NULL);
		}
		else if (value instanceof Integer)
		{
			out.writeByte(INTEGER);
			out.writeInt(((Integer) value).intValue());
		}
		else if (value instanceof Long)
		{
			out.writeByte(LONG);
			out.writeLong(((Long) value).longValue());
		}
		else if (value instanceof Boolean)
		{
			out.writeByte(BOOLEAN);
			out.writeBoolean(((Boolean) value).booleanValue());
		}
		else if (value instanceof String)
		{
			out.writeByte(STRING);
			// The prefix is the UTF-8 byte count, not the character count: "é" gives a length of
			// 2.
			byte[] bytes = ((String) value).getBytes("UTF-8");
			out.writeInt(bytes.length);
			out.write(bytes);
		}
		else if (value instanceof byte[])
		{
			out.writeByte(BYTES);
			out.writeInt(((byte[]) value).length);
			out.write((byte[]) value);
		}
		else if (value instanceof long[])
		{
			long[] values = (long[]) value;
			out.writeByte(LONGS);
			out.writeInt(values.length);
			for (int i = 0; i < values.length; i++) out.writeLong(values[i]);
		}
		else if (value instanceof Vector)
		{
			Vector list = (Vector) value;
			out.writeByte(VECTOR);
			out.writeInt(list.size());
			// Each element carries its own tag. For example, a Vector of "a" and 7 becomes tag 7,
			// count 2, then tag 4, length 1 and 'a', then tag 1 and the int 7.
			for (int i = 0; i < list.size(); i++) out.write(encode(list.elementAt(i)));
		}
		else if (value instanceof Msg)
		{
			out.writeByte(MESSAGE);
			// No length is written here, so decoding depends on Msg.readFrom consuming exactly the
			// bytes that toBytes produced.
			out.write(((Msg) value).toBytes());
		}
		else
		{
			throw new Exception("Cannot encode " + value.getClass().getName());
		}
		out.close();
		return buffer.toByteArray();
	}

	public static final Object decode(DataInputStream in) throws Exception
	{
		// readByte is signed, and any tag outside 0 to 8 falls out of the switch to the exception
		// below.
		int type = in.readByte();
		switch (type)
		{
		case NULL:
			return null;
		case INTEGER:
			return new Integer(in.readInt());
		case LONG:
			return new Long(in.readLong());
		case BOOLEAN:
			return new Boolean(in.readBoolean());
		case STRING:
		case BYTES:
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			// STRING and BYTES share the read and differ only in the result. The cast keeps the
			// conditional's type as Object.
			return type == STRING ? (Object) new String(bytes, "UTF-8") : bytes;
		case LONGS:
			long[] values = new long[in.readInt()];
			for (int i = 0; i < values.length; i++) values[i] = in.readLong();
			return values;
		case VECTOR:
			Vector list = new Vector();
			// The count is read once, at the start of the loop; a count of zero or less gives an
			// empty Vector.
			for (int count = in.readInt(); count > 0; count--) list.addElement(decode(in));
			return list;
		case MESSAGE:
			Msg msg = new Msg();
			msg.readFrom(in);
			return msg;
		}
		throw new Exception("Unknown value type " + type);
	}
}
