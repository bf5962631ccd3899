package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * Fields are serialized in a fixed order that toBytes and readFrom must both follow.
 */
public class AppDescriptor {
	public int revision;
	public String title;
	public String vendor;
	public String jarUrl;
	public String jadUrl;
	public String permissions;
	public String configuration;
	public String profile;

	/**
	 * Revision goes first as an Integer, then the seven strings in field order.
	 */
	public final byte[] toBytes() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(ValueCodec.encode(new Integer(this.revision)));
		stream.write(ValueCodec.encode(this.title));
		stream.write(ValueCodec.encode(this.vendor));
		stream.write(ValueCodec.encode(this.jarUrl));
		stream.write(ValueCodec.encode(this.jadUrl));
		stream.write(ValueCodec.encode(this.permissions));
		stream.write(ValueCodec.encode(this.configuration));
		stream.write(ValueCodec.encode(this.profile));
		return stream.toByteArray();
	}

	/**
	 * Reads in the same order toBytes writes; a type mismatch throws ClassCastException.
	 */
	public final void readFrom(DataInputStream stream) throws Exception {
		this.revision = ((Integer) ValueCodec.decode(stream)).intValue();
		this.title = ((String) ValueCodec.decode(stream));
		this.vendor = ((String) ValueCodec.decode(stream));
		this.jarUrl = ((String) ValueCodec.decode(stream));
		this.jadUrl = ((String) ValueCodec.decode(stream));
		this.permissions = ((String) ValueCodec.decode(stream));
		this.configuration = ((String) ValueCodec.decode(stream));
		this.profile = ((String) ValueCodec.decode(stream));
	}
}
