/*
 * Holds one photo's header fields and, when loaded, its image bytes.
 */
package unnamed;

public final class PhotoRecord {
	public String name;
	public int recordId;
	public boolean jpeg;
	public int size;
	public byte[] data;
}
