/*
 * Stores byte-array values under byte-array keys in a MIDP record store through a two-level sorted
 * index. Record 1 holds the index of buckets, each tagged with its size. Each bucket record lists
 * sorted keys with the id and marker of their value record. open must run before put or get, which
 * find a bucket by a nearest-key search, keep one bucket loaded, and rewrite bucket and index
 * records as entries change. Values longer than maxValueSize are split into a head record plus
 * chunk records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreCache {
	/**
	 * In-memory copy of the index stored in record 1, kept in key order with one entry per bucket.
	 */
	private Vector entries;
	/**
	 * The only bucket held in memory; currentEntry is the index entry it came from, compared by
	 * reference to decide whether a reload is needed.
	 */
	private Vector currentBucket;
	private CacheEntry currentEntry;
	private RecordStore store;
	private String storeName;
	private KeyComparator keyComparator;
	/**
	 * Longest value stored inline in one record; longer values are chunked.
	 */
	private int maxValueSize;
	
	// Index entry (bucket) or value entry; tag holds the record marker or the bucket size
	private class CacheEntry {
		public byte[] key;
		/**
		 * Id of the bucket record for index entries, or of the value record for bucket entries.
		 */
		public int recordId;
		public short tag = 0;
	}
	
	private final class KeyComparator {
		/**
		 * Decodes both keys as UTF-8 and compares the strings by char value; if the encoding is
		 * unsupported, every pair compares equal.
		 */
		public final int compare(byte[] first, byte[] second) {
			try {
				return (new String(first, "utf-8")).compareTo(new String(second, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				return 0;
			}
		}
	}
	
	/**
	 * Parses a marker-3 head record (marker, key length, key, chunk count, chunk ids) and deletes
	 * each listed chunk; any error stops deletion silently.
	 */
	private void deleteChunks(int chunkIndexRecordId) {
		try {
			byte[] data = store.getRecord(chunkIndexRecordId);
			DataInputStream rs_is = new DataInputStream(new ByteArrayInputStream(data));
			rs_is.readByte();
			short keyLength = rs_is.readShort();
			byte[] key = new byte[keyLength];
			rs_is.read(key, 0, keyLength);
			short chunkCount = rs_is.readShort();
			for (int i = 0; i < chunkCount; i++) {
				int chunkRecordId = rs_is.readInt();
				store.deleteRecord(chunkRecordId);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * With exact false this returns the nearest probed entry, so the result is null only for an
	 * empty vector.
	 */
	private CacheEntry findEntry(Vector entries, byte[] key, boolean exact) {
		int index;
		if ((index = searchIndex(entries, key, exact)) != -1) {
			return (CacheEntry) entries.elementAt(index);
		}
		return null;
	}

	/**
	 * Goes after the probed entry if its key is larger, otherwise before it, which keeps the
	 * vector sorted; an empty vector just gets an append.
	 */
	private void insertEntry(Vector entries, CacheEntry newEntry) {
		int index;
		if ((index = searchIndex(entries, newEntry.key, false)) == -1) {
			entries.addElement(newEntry);
			return;
		}
		CacheEntry entry = (CacheEntry) entries.elementAt(index);
		if (keyComparator.compare(newEntry.key, entry.key) > 0) {
			entries.insertElementAt(newEntry, index + 1);
			return;
		}
		entries.insertElementAt(newEntry, index);
	}
	
	// Binary search; when not exact, returns the last probed index
	private int searchIndex(Vector entries, byte[] key, boolean noneIfDifferent) {
	    // The loop stops once middle would repeat. Example with keys b, f, m and key g: probes f,
	    // m, f, then stops on index 1 (f, the floor). A key below all keys ends on index 0; an
	    // empty vector gives -1.
	    int min = 0;
	    int max = entries.size();
	    int middle = -1;
	    while (max > min && middle != min + (max - min) / 2) {
	        middle = min + (max - min) / 2;
	        CacheEntry middleEntry = (CacheEntry) entries.elementAt(middle);
	        int comparisonResult;
	        if ((comparisonResult = keyComparator.compare(middleEntry.key, key)) == 0) {
	            return middle;
	        }
	        if (comparisonResult < 0) {
	            min = middle;
	        } else {
	            max = middle;
	        }
	    }
	    return noneIfDifferent ? -1 : middle;
	}
	
	/**
	 * Skips the marker byte, then reads key length, key, record id and tag until the data runs
	 * out; a failed read returns the entries read so far. Serves both record 1 and bucket records.
	 */
	private Vector loadBucket(int bucketRecordId) throws Exception {
		Vector entries = new Vector();
		try {
			byte[] data = store.getRecord(bucketRecordId);
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			dataInputStream.readByte();
			
			while (dataInputStream.available() > 0) {
				CacheEntry cacheEntry = new CacheEntry();
				cacheEntry.key = new byte[dataInputStream.readShort()];
				dataInputStream.readFully(cacheEntry.key);
				cacheEntry.recordId = dataInputStream.readInt();
				cacheEntry.tag = dataInputStream.readShort();
				entries.addElement(cacheEntry);
			}
		} catch (Exception exception) {
			return entries;
		}
		return entries;
	}
	
	/**
	 * Writes the layout loadBucket reads; recordId -1 adds a record and returns its new id.
	 */
	private int writeBucket(int recordId, Vector entries) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(buffer);
		Enumeration entryEnumeration = entries.elements();
		while (entryEnumeration.hasMoreElements()) {
			CacheEntry entry = (CacheEntry) entryEnumeration.nextElement();
			dataOutputStream.writeShort(entry.key.length);
			dataOutputStream.write(entry.key);
			dataOutputStream.writeInt(entry.recordId);
			dataOutputStream.writeShort(entry.tag);
		}
		byte[] data = buffer.toByteArray();
		// Record 1 holds the bucket index
		if (recordId == 1) {
			writeRecord(1, null, data, 0, data.length, (byte)0, null);
			return recordId;
		}
		return writeRecord(recordId, null, data, 0, data.length, (byte)1, null);
	}
	
	/**
	 * Record layout is a marker byte, an optional key length, key bytes, then value bytes.
	 * Markers: 0 index, 1 bucket, 2 inline value, 3 chunked head, 4 chunk. A reuseRecordId of zero
	 * or more overwrites that record, a negative one adds a record; the result is the id, or -1 on
	 * failure.
	 */
	private int writeRecord(
			int reuseRecordId, 
			byte[] keyData, 
			byte[] valueData, 
			int valueOffset, 
			int valueLength, 
			byte marker,
			CacheEntry entry) {
		int keyValueDataOffset;
		// A key length prefix is written whenever there is a key, even an empty one. For chunk
		// records (marker 4), the two zero key bytes are written without a prefix, giving the 3-byte
		// header that readValue skips.
		short keyDataLength = (short)(keyData != null ? keyData.length : -1);
		byte[] dataToWrite = null;
		// For an oversized marker-2 value, dataToWrite stays null until the chunking block below
		// sets it.
		if (marker == 1
				|| marker == 0
				|| marker == 3
				|| marker == 4
				|| marker == 2 && valueData.length <= maxValueSize) {
			dataToWrite = valueData;
		}
		if (marker == 4) {
			keyDataLength = -1;
		}
		if (reuseRecordId > 0) {
			// The old chunks go first because the rewritten head lists only the new chunk ids.
			if (marker == 2 && entry != null && entry.tag == 3) {
				deleteChunks(reuseRecordId);
			}
		}
		// Oversized values: the rest goes into chunk records, this record lists their ids
		if (marker == 2 && valueData.length > maxValueSize) {
			// Example with a 150000-byte value: chunks start at offsets 64535 (64535 bytes) and
			// 129070 (20930 bytes), and the head keeps a count of 2, both ids and the first 64535
			// bytes.
			Vector chunkRecordIdVector = new Vector();
			keyValueDataOffset = maxValueSize;
			while (keyValueDataOffset < valueData.length) {
				int chunkRecordId = writeRecord(-1, new byte[]{0, 0}, valueData, keyValueDataOffset, Math.min(maxValueSize, valueData.length - keyValueDataOffset), (byte)4, null);
				chunkRecordIdVector.addElement(new Integer(chunkRecordId));
				keyValueDataOffset += maxValueSize;
			}
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(buffer);
				dataOutputStream.writeShort(chunkRecordIdVector.size());
				Enumeration chunkRecordIdEnumeration = chunkRecordIdVector.elements();
				while (chunkRecordIdEnumeration.hasMoreElements()) {
					dataOutputStream.writeInt((Integer) chunkRecordIdEnumeration.nextElement());
				}
				dataOutputStream.write(valueData, 0, maxValueSize);
				dataToWrite = buffer.toByteArray();
				// Marker 3 tells readValue to reassemble the value from the chunks.
				marker = 3;
				valueLength = dataToWrite.length;
			} catch (Exception exception) {}
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(buffer);
			dataOutputStream.write(marker);
			if (keyDataLength >= 0) {
				dataOutputStream.writeShort(keyDataLength);
			}
			if (keyData != null) {
				dataOutputStream.write(keyData);
			}
			dataOutputStream.write(dataToWrite, valueOffset, valueLength);
			byte[] output = buffer.toByteArray();
			int recordId;
			if (reuseRecordId >= 0) {
				store.setRecord(recordId = reuseRecordId, output, 0, output.length);
			} else {
				recordId = store.addRecord(output, 0, output.length);
			}
			// Copying the final marker lets put see a switch between inline and chunked storage.
			if (entry != null) {
				entry.tag = marker;
			}
			return recordId;
		} catch (Exception exception) {
			return -1;
		}
	}
	/**
	 * Returns the body of a marker-2 record, or the head bytes of a marker-3 record followed by
	 * each chunk's data minus its 3-byte header. Other markers or errors give null. The marker
	 * read is copied into entry.tag.
	 */
	private byte[] readValue(CacheEntry entry) {
		try {
			byte[] data = store.getRecord(entry.recordId);
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			byte marker = dataInputStream.readByte();
			entry.tag = marker;
			switch (marker) {
				case 2: {
					byte[] keyData = new byte[dataInputStream.readShort()];
					dataInputStream.read(keyData, 0, keyData.length);
					byte[] valueData = new byte[dataInputStream.available()];
					dataInputStream.read(valueData);
					return valueData;
				}
				case 3: {
					byte[] keyData = new byte[dataInputStream.readShort()];
					dataInputStream.read(keyData, 0, keyData.length);
					short chunkCount = dataInputStream.readShort();
					int[] chunkRecordIds = new int[chunkCount];
					for (int chunkRecordIndex = 0; chunkRecordIndex < chunkCount; chunkRecordIndex++) {
						chunkRecordIds[chunkRecordIndex] = dataInputStream.readInt();
					}
					byte[] headData = new byte[dataInputStream.available()];
					dataInputStream.read(headData);
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					DataOutputStream dataOutputStream = new DataOutputStream(buffer);
					dataOutputStream.write(headData);
					// Chunk records start with the marker and two padding bytes
					for (int chunkIndex = 0; chunkIndex < chunkCount; ++chunkIndex) {
						byte[] chunkData = store.getRecord(chunkRecordIds[chunkIndex]);
						dataOutputStream.write(chunkData, 3, chunkData.length - 3);
					}
					byte[] valueData = buffer.toByteArray();
					return valueData;
				}
			}
			return null;
		} catch (Exception exception) {
			return null;
		}
	}
	
	/**
	 * The store stays closed here; open must be called before put or get.
	 */
	public RecordStoreCache(String cacheKey) {
		entries = new Vector();
		currentBucket = null;
		currentEntry = null;
		maxValueSize = 64535;
		storeName = cacheKey;
		keyComparator = new KeyComparator();
	}
	
	public final synchronized void put(byte[] key, byte[] value) {
		try {
			CacheEntry entry;
			// A null result means the index is empty, so the first bucket and its index entry are
			// created and record 1 is rewritten.
			if ((entry = findEntry(entries, key, false)) == null) {
				currentBucket = new Vector();
				CacheEntry newEntry = new CacheEntry();
				newEntry.recordId = writeRecord(-1, key, value, 0, value.length, (byte) 2, newEntry);
				newEntry.key = key;
				currentBucket.addElement(newEntry);
				currentEntry = new CacheEntry();
				currentEntry.key = key;
				currentEntry.recordId = writeBucket(-1, currentBucket);
				currentEntry.tag = (short) currentBucket.size();
				entries.addElement(currentEntry);
				writeBucket(1, entries);
				return;
			}
			// Loads the bucket only when the search picked a bucket other than the cached one.
			if (entry != currentEntry) {
				currentBucket = loadBucket(entry.recordId);
				currentEntry = entry;
				currentEntry.tag = (short) currentBucket.size();
			}
			// An existing key is overwritten in place; the bucket is rewritten only if the stored
			// marker changed between 2 and 3.
			if ((entry = findEntry(currentBucket, key, true)) != null) {
				short oldTag = entry.tag;
				writeRecord(entry.recordId, key, value, 0, value.length, (byte) 2, entry);
				if (entry.tag != oldTag) {
					writeBucket(currentEntry.recordId, currentBucket);
				}
			} else {
				CacheEntry newEntry = new CacheEntry();
				newEntry.recordId = writeRecord(-1, key, value, 0, value.length, (byte) 2, newEntry);
				newEntry.key = key;
				insertEntry(currentBucket, newEntry);
				// Buckets hold up to 50 entries before splitting.
				if (currentBucket.size() <= 50) {
					writeBucket(currentEntry.recordId, currentBucket);
					currentEntry.tag = (short) currentBucket.size();
					// The bucket key only drops when the new key sorts before every bucket key,
					// since the search then yields index 0.
					if (keyComparator.compare(newEntry.key, currentEntry.key) < 0) {
						currentEntry.key = newEntry.key;
						writeBucket(1, entries);
					}
				} else {
					// Split a full bucket in half
					Vector newBucket = new Vector();
					// Example with 51 entries: the first loop copies indexes 25 to 50 (26
					// entries), and the second removes 26 from the end, leaving 25. Both loops
					// stop at contentNumEntries, which is fixed before removal.
					int contentNumEntries = currentBucket.size();
					int index1;
					for (index1 = currentBucket.size() / 2; index1 < contentNumEntries; ++index1) {
						newBucket.addElement(currentBucket.elementAt(index1));
					}
					for (index1 = currentBucket.size() / 2; index1 < contentNumEntries; ++index1) {
						currentBucket.removeElementAt(currentBucket.size() - 1);
					}
					writeBucket(currentEntry.recordId, currentBucket);
					currentEntry.tag = (short) currentBucket.size();
					CacheEntry newBucketEntry = new CacheEntry();
					newBucketEntry.recordId = writeBucket(-1, newBucket);
					// The new bucket is indexed under its smallest key, which sorts after every
					// key left behind.
					newBucketEntry.key = ((CacheEntry) newBucket.elementAt(0)).key;
					newBucketEntry.tag = (short) newBucket.size();
					insertEntry(entries, newBucketEntry);
					writeBucket(1, entries);
				}
			}
		} catch (Exception exception) {}
	}
	
	/**
	 * Returns null when the key is absent, the index is empty, or any step fails.
	 */
	public final synchronized byte[] get(byte[] key) {
		try {
			CacheEntry entry;
			if ((entry = findEntry(entries, key, false)) != currentEntry) {
				currentBucket = loadBucket(entry.recordId);
				currentEntry = entry;
				currentEntry.tag = (short) currentBucket.size();
			}
			if (currentBucket == null) {
				return null;
			}
			if ((entry = findEntry(currentBucket, key, true)) != null) {
				return readValue(entry);
				
			}
			return null;
		} catch (Exception exception) {
			return null;
		}
	}
	
	/**
	 * Returns false when closing throws, including when the store was never opened.
	 */
	public final boolean close() {
		try {
			store.closeRecordStore();
			return true;
		} catch (Exception rse) {
			return false;
		}
	}
	
	public final boolean open() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// An empty store gets an index record holding only marker 0; as the first record added
			// it receives id 1. Otherwise the index is loaded from record 1.
			if (store.getNumRecords() == 0) {
				writeRecord(-1, null, new byte[0], 0, 0, (byte)0, null);
			} else {
				entries = loadBucket(1);
			}
			return true;
		} catch (Exception rse) {
			return false;
		}
	}
	
}
