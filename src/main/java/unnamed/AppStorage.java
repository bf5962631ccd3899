/*
 * Keeps the account id, PIN, folder bytes, contact bytes and settings in one record store. open
 * loads each record into the public fields, and the save methods each write one record back. open
 * must come first. It creates the store, and on a new store it adds four empty records, so that
 * setRecord on ids 1 to 4 can work later. Each save replaces the whole record it owns, and close
 * ends use of the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The app's data in one record store: record 1 the account id and PIN as UTF strings, 2 the
 * encoded folders, 3 the encoded contacts, 4 the settings as a count and then key/value UTF pairs.
 */
public final class AppStorage
{
	private static final String storeName = "mailXv4.store";
	private static final int CREDENTIALS = 1;
	private static final int FOLDERS = 2;
	private static final int CONTACTS = 3;
	private static final int SETTINGS = 4;

	public String uidText;
	public String pinText;
	public byte[] folderBytes;
	public byte[] contactBytes;
	/**
	 * Starts empty, so when the settings record holds nothing the table has no entries rather than
	 * being null.
	 */
	public Hashtable settingsTable = new Hashtable();
	private RecordStore store;

	public static final AppStorage open() throws Exception
	{
		AppStorage storage = new AppStorage();
		storage.store = RecordStore.openRecordStore(storeName, true);
		// A new store gets its four records, empty, so that each keeps its id.
		if (storage.store.getNumRecords() == 0)
		{
			for (int i = CREDENTIALS; i <= SETTINGS; i++) storage.store.addRecord(new byte[0], 0, 0);
			return storage;
		}
		// read gives null for an empty record, so uidText and pinText stay null until
		// setCredentials has run.
		DataInputStream in = storage.read(CREDENTIALS);
		if (in != null)
		{
			storage.uidText = in.readUTF();
			storage.pinText = in.readUTF();
		}
		// Kept raw for callers to decode. Under MIDP, getRecord returns null for a record with no
		// data, so these fields can be null.
		storage.folderBytes = storage.store.getRecord(FOLDERS);
		storage.contactBytes = storage.store.getRecord(CONTACTS);
		in = storage.read(SETTINGS);
		// The count comes first and an empty record counts as 0. For example, two settings are
		// stored as the int 2 followed by four UTF strings, key then value for each.
		for (int count = in == null ? 0 : in.readInt(); count > 0; count--)
		{
			storage.settingsTable.put(in.readUTF(), in.readUTF());
		}
		return storage;
	}

	/**
	 * Returns null rather than an empty stream, so callers can tell a record that was never
	 * written from one with content.
	 */
	private DataInputStream read(int recordId) throws Exception
	{
		byte[] record = store.getRecord(recordId);
		if (record == null || record.length == 0) return null;
		return new DataInputStream(new ByteArrayInputStream(record));
	}

	/**
	 * Writes uid before pin, the order in which open reads them back.
	 */
	public final void setCredentials(String uid, String pin) throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeUTF(uid);
		out.writeUTF(pin);
		out.close();
		write(CREDENTIALS, buffer.toByteArray());
	}

	public final void saveMatrix(byte[] bytes) throws Exception { write(FOLDERS, bytes); }

	public final void saveList(byte[] bytes) throws Exception { write(CONTACTS, bytes); }

	/**
	 * Enumeration order does not matter, because open puts each pair back by its key. Every key
	 * and value must be a String, or the casts fail.
	 */
	public final void saveSettings(Hashtable settings) throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeInt(settings.size());
		for (Enumeration keys = settings.keys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			out.writeUTF(key);
			out.writeUTF((String) settings.get(key));
		}
		out.close();
		write(SETTINGS, buffer.toByteArray());
	}

	private void write(int recordId, byte[] bytes) throws Exception
	{
		// Replaces the record's whole content, and needs the id to exist already.
		store.setRecord(recordId, bytes, 0, bytes.length);
	}

	// 0 when the store cannot tell; the app counts that as enough room.
	public final int freeSpace()
	{
		try { return store.getSizeAvailable(); }
		catch (Exception e) { return 0; }
	}

	/**
	 * Returns the size of the store in bytes, or 0 if the store cannot report it.
	 */
	public final int usedSpace()
	{
		try { return store.getSize(); }
		catch (Exception e) { return 0; }
	}

	public final void close()
	{
		try { store.closeRecordStore(); }
		catch (Exception e) { e.printStackTrace(); }
	}
}
