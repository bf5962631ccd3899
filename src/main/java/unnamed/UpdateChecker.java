/*
 * Downloads the application descriptor from the server and compares its version with the installed
 * one. The connection is kept in a static field so that closeConnection can close it from
 * elsewhere.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UpdateChecker {
	private static HttpConnection connection;
	private static String jadUrl;

	public static final void closeConnection() {
		try {
			if (UpdateChecker.connection != null) {
				UpdateChecker.connection.close();
			}
		} catch (Throwable e) {
		}
	}

	// Returns true when the server's descriptor announces a version other than the installed one.
	public static final boolean checkUpdate(MailApp app) {
		DataInputStream stream = null;
		try {
			String versionKey = "MIDlet-Version";
			String currentVersion = app.readAppProperty(versionKey);
			String jarUrl = app.readAppProperty("MIDlet-Jar-URL");
			if (jarUrl == null) {
				// When the jar URL property is missing, a fixed download URL is used.
				jarUrl = "http://downloads.example/dl/client.jar";
			}

			// The descriptor URL is the jar URL with its last letter replaced by "d".
			UpdateChecker.jadUrl = jarUrl.substring(0, jarUrl.length() - 1) + "d";
			if (!UpdateChecker.jadUrl.startsWith("http:")) {
				UpdateChecker.jadUrl = "http://downloads.example/dl/client.jad";
			}

			System.out.println("jadUrl=" + UpdateChecker.jadUrl);
			// Cleared before opening, so a failed open leaves nothing for finally or
			// closeConnection to close.
			UpdateChecker.connection = null;
			UpdateChecker.connection = (HttpConnection) Connector
					.open(UpdateChecker.jadUrl + "?Profile=MIDP-2");
			// Any status other than OK counts as no update.
			if (UpdateChecker.connection.getResponseCode() != HttpConnection.HTTP_OK) {
				return false;
			}

			stream = UpdateChecker.connection.openDataInputStream();
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] chunk = new byte[512];
			int read;
			while ((read = stream.read(chunk)) != -1) {
				received.write(chunk, 0, read);
			}
			byte[] content = received.toByteArray();
			String descriptor = new String(content);
			// The value starts one character after the key, skipping the colon, and runs to the
			// next newline before being trimmed: "MIDlet-Version: 1.2\r\n" yields "1.2".
			int keyIndex = descriptor.indexOf(versionKey);
			int lineEnd;
			// A missing key, no newline after the key, or an equal version each return false; a
			// null installed version throws, and the catch turns that into false.
			if ((keyIndex == -1)
					|| ((lineEnd = descriptor.indexOf("\n", keyIndex)) == -1)
					|| currentVersion
							.equals(descriptor.substring(
									(keyIndex + versionKey.length()) + 1, lineEnd).trim())) {
				return false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Throwable e) {
			}

			try {
				if (UpdateChecker.connection != null) {
					UpdateChecker.connection.close();
				}
			} catch (Throwable e) {
			}

			// Reset so that closeConnection has nothing to close once the check ends.
			UpdateChecker.connection = null;
		}
		return true;
	}

	public static final String getJadUrl() {
		return UpdateChecker.jadUrl;
	}
}
