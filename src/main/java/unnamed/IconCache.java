/*
 * Loads the app's icons from /icons/ in the JAR into shared static Image fields. Loading runs
 * once, the first time the class is initialized, so other code can read the fields directly.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconCache
{
	public static Image inbox;
	public static Image sent;
	public static Image download;
	public static Image out;
	public static Image write;
	public static Image mail;
	public static Image mailAdd;
	public static Image info;
	public static Image camera;
	public static Image myPics;
	public static Image infoAlt;
	public static Image clip;
	
	/**
	 * All loads sit in one try block. If any file fails, that load and every later one are
	 * skipped, their fields stay null, and the stack trace is printed. Callers must accept null
	 * icons.
	 */
	public static final void loadIcons()
	{
		try
		{
			download = Image.createImage("/icons/download.png");
			inbox = Image.createImage("/icons/in.png");
			out = Image.createImage("/icons/out.png");
			sent = Image.createImage("/icons/sent.png");
			write = Image.createImage("/icons/write.png");
			// The result is not stored in any field.
			Image.createImage("/icons/config.png");
			mail = Image.createImage("/icons/mail.png");
			mailAdd = Image.createImage("/icons/mail_add.png");
			info = Image.createImage("/icons/info.png");
			// Loads the same file as info, but as a separate Image object.
			infoAlt = Image.createImage("/icons/info.png");
			camera = Image.createImage("/icons/cam.png");
			myPics = Image.createImage("/icons/mypics.png");
			clip = Image.createImage("/icons/clip.png");
			System.out.println("Loaded image cache OK");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Runs on first use of the class. That could be a field read, so the icons are ready without
	 * an explicit loadIcons call.
	 */
	static
	{
		loadIcons();
	}
}
