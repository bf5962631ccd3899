package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.StreamConnection;

/**
 * Sends one call per gateway connection: handle, operation, payload length and payload. The reply
 * is a success flag and one value; for a failed call that value is the gateway's message.
 */
public final class RpcInvoker
{
	private static boolean debug;

	public static final void setDebug(boolean d) { debug = d; }

	/**
	 * One connection per call, closed in the finally block whether the call succeeds or fails. The
	 * payload must not be null.
	 */
	public static final Object invoke(int handle, int op, byte[] payload) throws Exception
	{
		StreamConnection connection = SocketGateway.open();
		DataOutputStream out = null;
		DataInputStream in = null;
		try
		{
			out = connection.openDataOutputStream();
			out.writeInt(handle);
			out.writeInt(op);
			out.writeInt(payload.length);
			out.write(payload);
			// Without the flush the request could stay buffered while the reply read below blocks.
			out.flush();
			in = connection.openDataInputStream();
			boolean ok = in.readBoolean();
			Object reply = ValueCodec.decode(in);
			if (debug) System.out.println("rpc op=" + op + " ok=" + ok);
			// A failed reply's value must be a String, which becomes the exception message.
			if (!ok) throw new Exception((String) reply);
			return reply;
		}
		finally
		{
			// Close errors are swallowed so that the connection itself is still closed.
			try { if (in != null) in.close(); } catch (Throwable ignored) { }
			try { if (out != null) out.close(); } catch (Throwable ignored) { }
			connection.close();
		}
	}
}
