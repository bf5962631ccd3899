package unnamed;

/**
 * Utility class for obtaining RemoteStub instances pointing to the server side, 
 * ready to make RPC invocations.
 */
public final class ServerConnector
{
	private static String port = "8205";
	private static String host = "192.168.0.4";

	/**
	 * Creates a connection to the default server configured via 'host' and 'port' 
	 * static fields in this class.
	 */	
	public static final RemoteStub connect()
	{
		// The connection is opened before the stub is built, and the stub is given no host or port
		// of its own.
		SocketGateway.connect(host, port);
		return new RemoteStub();
	}

	/**
	 * Creates a connection to the given server.
	 */	
	public static final RemoteStub connect(String host, int port)
	{
		// The port goes on as a string, the same form as the default field.
		SocketGateway.connect(host, ""+port);
		return new RemoteStub();
	}
	
	/**
	 * Debug output is switched in RpcInvoker, for all calls, not per stub.
	 */
	public static final void setDebug(boolean d) { RpcInvoker.setDebug(d); }

	private ServerConnector()
	{
	}
}
