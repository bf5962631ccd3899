/*
 * Parses one attachment entry such as "photo.jpg:20480" into its name and byte size.
 */
package unnamed;

public final class Attachment
{
	public String name;
	public int size;
	
	/**
	 * Splits at the first colon. For "a:b.jpg:10", the name is "a" and
	 * Integer.parseInt("b.jpg:10") throws NumberFormatException. With no colon, indexOf gives -1
	 * and substring throws.
	 */
	public Attachment(String desc) 
	{
		int at = desc.indexOf(":"); 
		name = desc.substring(0, at);
		size = Integer.parseInt(desc.substring(at + 1));
	}
	
	public final boolean isJpeg()
	{
		// The check is case-sensitive and only matches ".jpg", so "x.JPG" or "x.jpeg" return
		// false.
		return name.endsWith(".jpg");
	}
}
