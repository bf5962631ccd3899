/*
 * Keeps a shared list of photo headers in memory and reads or rewrites the single record that
 * holds every photo. loadPhotos appends headers to that list. findPhoto rescans the record for one
 * id and returns that photo with its bytes. savePhotos builds a whole new record from a given
 * list, fetching the old bytes through findPhoto for entries without data, before it replaces the
 * store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Stores every photo in record 1 of one record store: a char count, then per photo id, UTF name,
 * JPEG flag, int length and the bytes.
 */
public final class PhotoStore {
	private static Vector photos;
	private static String storeName;

	static {
		PhotoStore.storeName = "photoXv4.store";
		PhotoStore.photos = new Vector();
	}

	public static final Vector getPhotos() {
		return PhotoStore.photos;
	}

	// Reads the headers of all stored photos into the list; image bytes are skipped.
	public static final void loadPhotos() throws Exception {
		RecordStore store = RecordStore.openRecordStore(PhotoStore.storeName, true);
		// An empty store means nothing has been saved yet, so the list is left unchanged.
		if (store.getNumRecords() == 0) {
			store.closeRecordStore();
			return;
		} else {
			byte[] record = store.getRecord(1);
			ByteArrayInputStream input = new ByteArrayInputStream(record);
			DataInputStream in = new DataInputStream(input);
			// The count is an unsigned 16-bit char, which matches the writeChar in savePhotos.
			int count = in.readChar();
			int index = 0;
			while (index < count) {
				PhotoRecord photo = new PhotoRecord();
				// Entries are appended without clearing the list first.
				PhotoStore.photos.addElement(photo);
				photo.recordId = in.readInt();
				photo.name = in.readUTF();
				photo.jpeg = in.readBoolean();
				byte[] bytes = new byte[in.readInt()];
				photo.size = bytes.length;
				// The bytes are read only to move past them to the next header; they are not kept.
				in.readFully(bytes);
				++index;
			}

			in.close();
		}

		store.closeRecordStore();
	}

	public static final PhotoRecord findPhoto(int recordId) throws Exception {
		RecordStore store = RecordStore.openRecordStore(PhotoStore.storeName, true);
		if (store.getNumRecords() == 0) {
			store.closeRecordStore();
			return null;
		} else {
			byte[] record = store.getRecord(1);
			ByteArrayInputStream input = new ByteArrayInputStream(record);
			DataInputStream in = new DataInputStream(input);
			int count = in.readChar();
			int index = 0;
			while (index < count) {
				PhotoRecord photo = new PhotoRecord();
				photo.recordId = in.readInt();
				photo.name = in.readUTF();
				photo.jpeg = in.readBoolean();
				byte[] bytes = new byte[in.readInt()];
				photo.size = bytes.length;
				in.readFully(bytes);
				// When several entries share an id, the first one wins.
				if (photo.recordId == recordId) {
					in.close();
					photo.data = bytes;
					store.closeRecordStore();
					return photo;
				}

				++index;
			}

			in.close();
		}

		store.closeRecordStore();
		return null;
	}

	// Photos without loaded data take their bytes from the current store.
	public static final void savePhotos(Vector list) throws Exception {
		RecordStore store = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		int count = list.size();
		out.writeChar(count);
		int index = 0;
		while (index < count) {
			PhotoRecord photo = ((PhotoRecord) list.elementAt(index));
			out.writeInt(photo.recordId);
			out.writeUTF(photo.name);
			out.writeBoolean(photo.jpeg);
			// This length prefix comes from size, so size must equal the number of bytes written
			// below, or later reads lose their place.
			out.writeInt(photo.size);
			byte[] bytes = photo.data;
			if (bytes == null) {
				// Every missing byte array is fetched while the old store still exists; the delete
				// below runs only after the whole buffer is built.
				PhotoRecord stored = PhotoStore.findPhoto(photo.recordId);
				if (stored != null) {
					bytes = stored.data;
				} else {
					throw new Exception("Unable to save " + photo.name + "[" + photo.recordId + "]");
				}
			}

			out.write(bytes);
			++index;
		}

		out.close();
		try {
			byte[] data = buffer.toByteArray();
			// Deleting and recreating the store puts the new data in the first record of a fresh
			// store, which is record 1, where the readers look.
			RecordStore.deleteRecordStore(PhotoStore.storeName);
			store = RecordStore.openRecordStore(PhotoStore.storeName, true);
			store.addRecord(data, 0, data.length);
		} catch (Throwable e) {
			throw new Exception("Error writing data to device: " + e.getMessage());
		} finally {
			if (store != null) {
				store.closeRecordStore();
			}

		}

	}
}
