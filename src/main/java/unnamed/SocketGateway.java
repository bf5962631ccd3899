package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Where the gateway is. Nothing is opened until a call is made.
 */
public final class SocketGateway
{
	private static String address;

	/**
	 * Only records the address. It must run before the first call, because open() uses it.
	 */
	public static final void connect(String host, String port)
	{
		address = "socket://" + host + ":" + port;
	}

	static final StreamConnection open() throws IOException
	{
		// Every call gets a fresh socket.
		return (StreamConnection) Connector.open(address);
	}
}
