/*
 * Stand-in for the phone's camera, a device MicroEmulator does not have (its Manager gives no
 * player for any locator). Put ahead of MicroEmulator on the class path, this Manager gives a
 * capture player for "capture://video" and refuses other locators. Only the member the MIDlet calls.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager
{
	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		// Null gives MediaException, unlike JSR-135, which throws IllegalArgumentException.
		if (!"capture://video".equals(locator)) throw new MediaException("No player for " + locator);
		return new CapturePlayer();
	}
}
