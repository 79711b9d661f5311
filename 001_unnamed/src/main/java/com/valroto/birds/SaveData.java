package com.valroto.birds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Log;

/**
 * Progress of the four worlds' 18 gates, kept in record 1 of a RecordStore: each gate's best score
 * (-1 while locked) and best stars.
 */
public final class SaveData {

	private static final String STORE_NAME = "birds_progress";
	private static SaveData instance = null;

	private int[][] unlocked = new int[4][18];
	private int[][] bestStars = new int[4][18];

	public static SaveData getInstance() {
		if (instance == null) {
			instance = new SaveData();
		}
		return instance;
	}

	/**
	 * Reads the store; with no record yet only the first gate of each world is open.
	 */
	SaveData() {
		for (int world = 0; world < unlocked.length; world++) {
			for (int gate = 1; gate < unlocked[world].length; gate++) {
				unlocked[world][gate] = -1;
			}
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int world = 0; world < unlocked.length; world++) {
					for (int gate = 0; gate < unlocked[world].length; gate++) {
						unlocked[world][gate] = in.readInt();
						bestStars[world][gate] = in.readInt();
					}
				}
				in.close();
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			Log.error("SaveData: can't read the progress", e);
		} catch (IOException e) {
			Log.error("SaveData: can't read the progress", e);
		}
	}

	public final int[][] getUnlocked() {
		return unlocked;
	}

	public final int[][] getBestStars() {
		return bestStars;
	}

	/**
	 * Keeps the better score and stars of a won gate, opens the next gate and saves it all.
	 */
	public final void saveWin(int world, int gate, int score, int stars) {
		unlocked[world][gate] = Math.max(unlocked[world][gate], score);
		bestStars[world][gate] = Math.max(bestStars[world][gate], stars);
		if (gate + 1 < unlocked[world].length && unlocked[world][gate + 1] == -1) {
			unlocked[world][gate + 1] = 0;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int w = 0; w < unlocked.length; w++) {
				for (int g = 0; g < unlocked[w].length; g++) {
					out.writeInt(unlocked[w][g]);
					out.writeInt(bestStars[w][g]);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			Log.error("SaveData: can't save the progress", e);
		} catch (IOException e) {
			Log.error("SaveData: can't save the progress", e);
		}
	}
}
