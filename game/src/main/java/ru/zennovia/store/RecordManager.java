/*
 * Wraps one RMS record store with a sorted enumeration, so callers can append records, read them
 * all in sort order, or read or replace whichever record sorts first. The order comes from
 * compare, which reads a number from the end of each record. Most stores use five digit bytes
 * there; the store named "Check" uses four bytes of minutes and seconds.
 */
package ru.zennovia.store;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordManager implements RecordComparator {
	private RecordStore store;

	private RecordEnumeration enumerator;

	public RecordManager(String name) throws RecordStoreException {
		store = RecordStore.openRecordStore(name, true);
		// The enumeration is sorted by compare below and is not kept live, so every use calls
		// rebuild first, then reset, since rebuild alone leaves the read position where it was.
		enumerator = store.enumerateRecords(null, this, false);
	}

	public void close() throws RecordStoreException {
		try {
			store.closeRecordStore();
		} catch (RecordStoreNotOpenException exc) {
		}
	}

	public byte[][] readRecords() throws RecordStoreException {
		enumerator.rebuild();
		enumerator.reset();
		// An empty store yields null, not a zero-length array.
		if (enumerator.numRecords() == 0)
			return null;

		byte[][] result = new byte[enumerator.numRecords()][];
		for (int i = 0; i < enumerator.numRecords(); i++) {
			result[i] = enumerator.nextRecord();
		}
		return result;
	}

	public RecordStore openStore() {
		return store;
	}

	public void writeRecord(byte[] record) throws RecordStoreException {
		store.addRecord(record, 0, record.length);
	}

	public int compare(byte[] rec1, byte[] rec2) {
		// "Check" records are in ascending order of time, all others in descending order
		long id1 = 0;
		long id2 = 0;
		try {

			// If an exception is thrown, such as a record shorter than its field, the ids keep
			// whatever was set before it and the final comparison uses those.
			if (!(store.getName()).equals("Check")) {
				byte[] swap = new byte[5];

				System.arraycopy(rec1, rec1.length - 5, swap, 0, 5);
				id1 = decodeDecimal(swap);

				System.arraycopy(rec2, rec2.length - 5, swap, 0, 5);
				id2 = decodeDecimal(swap);

				// The larger number returns PRECEDES, so the highest value comes first.
				if (id1 < id2)
					return RecordComparator.FOLLOWS;
				else if (id1 == id2)
					return RecordComparator.EQUIVALENT;
				else
					return RecordComparator.PRECEDES;
			} else {
				byte[] swap = new byte[4];
				System.arraycopy(rec1, rec1.length - 4, swap, 0, 4);
				id1 = parseShortTime(swap);

				System.arraycopy(rec2, rec2.length - 4, swap, 0, 4);
				id2 = parseShortTime(swap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (id1 > id2)
			return RecordComparator.FOLLOWS;
		else if (id1 == id2)
			return RecordComparator.EQUIVALENT;
		else
			return RecordComparator.PRECEDES;
	}

	/**
	 * For "Check" this is the smallest time. It returns -1 on an empty store and 0 if the read
	 * throws.
	 */
	public long readRecord() {
		long first = 0;
		try {

			byte[][] recs = readRecords();
			byte[] swap = new byte[4];
			if (recs == null)
				return -1;

			System.arraycopy(recs[0], recs[0].length - 4, swap, 0, 4);
			first = parseShortTime(swap);
		} catch (Exception e) {
			System.out.println("Nein");
		}
		return first;
	}

	/**
	 * Returns the five-digit value of the first record, which is the highest for stores other than
	 * "Check", -1 when empty and 0 on failure.
	 */
	public long readBestScore() {
		long first = 0;
		try {

			byte[][] recs = readRecords();
			byte[] swap = new byte[5];
			if (recs == null)
				return -1;

			System.arraycopy(recs[0], recs[0].length - 5, swap, 0, 5);
			first = decodeDecimal(swap);
		} catch (Exception e) {
			System.out.println("Nein");
		}
		return first;
	}

	public long parseShortTime(byte[] time) {
		// Each byte is a digit plus 15; bytes 16,17,18,19 give (1*10+2)*60000 + (3*10+4)*1000 =
		// 754000 milliseconds.
		return ((time[0] - 15) * 10 + (time[1] - 15)) * 60000
				+ ((time[2] - 15) * 10 + (time[3] - 15)) * 1000;
	}

	/**
	 * Byte j is weighted by 10 to the power (length-1-j), so bytes 0,0,1,2,3 give 123.
	 */
	public long decodeDecimal(byte[] dec) {
		long num = 0;
		long factor = 1;
		for (int j = 0; j < dec.length; j++) {
			factor = 1;
			for (int i = 1; i < dec.length - j; i++) {
				factor *= 10;
			}
			num += dec[j] * factor;
		}
		return num;
	}

	public int getRecordCount() {
		try {
			return store.getNumRecords();
		} catch (Exception e) {
			// -1 separates a store error from an empty store's 0.
			return -1;
		}
	}

	public void replaceRecord(byte[] data) {
		enumerator.rebuild();
		enumerator.reset();
		try {
			// Deletes the record that sorts first, then appends data; an empty store only gets the
			// append.
			if (store.getNumRecords() != 0)
				store.deleteRecord(enumerator.nextRecordId());
			store.addRecord(data, 0, data.length);
		} catch (Exception e) {
		}
	}

	/**
	 * After rebuild and reset this returns the record that sorts first each time, or null when
	 * there is none.
	 */
	public byte[] loadBytes() {
		byte[] rec;
		enumerator.rebuild();
		enumerator.reset();
		try {
			rec = enumerator.nextRecord();
		} catch (Exception e) {
			rec = null;
		}
		return rec;

	}
}
