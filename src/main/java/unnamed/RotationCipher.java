package unnamed;

/**
 * Rotates each byte by a per-position bit shift taken from a fixed table.
 */
public final class RotationCipher
{
	// Per-position rotation amounts (0-7); placeholder key
	private final static byte[] shiftTable = new byte[232];
	
	/**
	 * Works in place: the array passed in is changed and returned. The shift pattern repeats every
	 * 232 bytes.
	 */
	public final byte[] encrypt(byte[] data)
	{
		for (int i = 0; i < data.length; i++)
			data[i] = rotateLeft(data[i], shiftTable[i % shiftTable.length]);
		return data;
	}
	
	public final byte[] decrypt(byte[] data)
	{
		for (int i = 0; i < data.length; i++)
			data[i] = rotateRight(data[i], shiftTable[i % shiftTable.length]);
		return data;
	}
	
	private final static byte rotateLeft(byte b, int shift)
	{
		if (shift == 0) return b;
		// Shifts within 16 bits, then folds the high byte back into the low one; e.g. 0x81 rotated
		// by 1 gives 0x03.
		return (byte)(((b & 0xff) << shift & 0xff) | ((((b & 0xff) << shift) & 0xff00) >> 8 & 0xff));
	}
	
	private final static byte rotateRight(byte b, int shift)
	{
		if (shift == 0) return b;
		// Rotating right by n is the same as rotating left by 8 - n.
		return rotateLeft(b, 8 - shift);
	}
}
