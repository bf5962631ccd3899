/*
 * Carries one message's numeric id and seven text fields, and converts them to and from bytes
 * through ValueCodec, one encoded value after another. toBytes and readFrom must list the fields
 * in the same order because the bytes hold no field names.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public class AppDescriptor {
	public int id;
	public String attachments;
	public String body;
	public String from;
	public String messageId;
	public String subject;
	public String recipients;
	public String date;

	/**
	 * The id goes first as an Integer, then the seven strings in field order.
	 */
	public final byte[] toBytes() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(ValueCodec.encode(new Integer(this.id)));
		stream.write(ValueCodec.encode(this.attachments));
		stream.write(ValueCodec.encode(this.body));
		stream.write(ValueCodec.encode(this.from));
		stream.write(ValueCodec.encode(this.messageId));
		stream.write(ValueCodec.encode(this.subject));
		stream.write(ValueCodec.encode(this.recipients));
		stream.write(ValueCodec.encode(this.date));
		return stream.toByteArray();
	}

	public final void readFrom(DataInputStream stream) throws Exception {
		// Expects the first value to be a non-null Integer, as toBytes writes it; a value of any
		// other type fails the cast.
		this.id = ((Integer) ValueCodec.decode(stream)).intValue();
		this.attachments = ((String) ValueCodec.decode(stream));
		this.body = ((String) ValueCodec.decode(stream));
		this.from = ((String) ValueCodec.decode(stream));
		this.messageId = ((String) ValueCodec.decode(stream));
		this.subject = ((String) ValueCodec.decode(stream));
		this.recipients = ((String) ValueCodec.decode(stream));
		this.date = ((String) ValueCodec.decode(stream));
	}
}
