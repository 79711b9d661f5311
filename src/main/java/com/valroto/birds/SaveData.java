/*
 * Holds each gate's best score and stars for four worlds of 18 gates, in tables indexed
 * [world][gate] that getInstance shares as one lazily made object. The constructor marks every
 * gate but the first of each world locked with -1, then overwrites both tables from record 1 when
 * the store has a record. saveWin updates the tables in memory first, then writes them whole back
 * to the same record, so the tables and the store agree after each successful save. The getters
 * return the live tables, so callers see later wins.
 */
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

	private int[][] bestScores = new int[4][18];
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
		// Gate 0 keeps its default 0, so a world's first gate is open with no win; all stars start
		// at 0.
		for (int world = 0; world < bestScores.length; world++) {
			for (int gate = 1; gate < bestScores[world].length; gate++) {
				bestScores[world][gate] = -1;
			}
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0) {
				// Reads 72 pairs of ints, score then stars, world by world: the order saveWin
				// writes. A short record ends in an IOException that leaves the gates read so far
				// and the defaults for the rest.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int world = 0; world < bestScores.length; world++) {
					for (int gate = 0; gate < bestScores[world].length; gate++) {
						bestScores[world][gate] = in.readInt();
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

	public final int[][] getBestScores() {
		return bestScores;
	}

	public final int[][] getBestStars() {
		return bestStars;
	}

	/**
	 * Keeps the better score and stars of a won gate, opens the next gate and saves it all.
	 */
	public final void saveWin(int world, int gate, int score, int stars) {
		// Each best is kept on its own: a best of 3000 with 2 stars, then a win of 2500 with 3
		// stars, stores 3000 and 3.
		bestScores[world][gate] = Math.max(bestScores[world][gate], score);
		bestStars[world][gate] = Math.max(bestStars[world][gate], stars);
		// Only a locked next gate is set to 0, so a next gate already won keeps its score; gate 17
		// has no next gate.
		if (gate + 1 < bestScores[world].length && bestScores[world][gate + 1] == -1) {
			bestScores[world][gate + 1] = 0;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// 72 gates times two ints of four bytes make a 576-byte record.
			for (int w = 0; w < bestScores.length; w++) {
				for (int g = 0; g < bestScores[w].length; g++) {
					out.writeInt(bestScores[w][g]);
					out.writeInt(bestStars[w][g]);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			// The record is replaced once it exists; otherwise it is added as the store's first.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			// A failed save only logs; the tables keep the win for this run, but a restart reads
			// the old record.
			Log.error("SaveData: can't save the progress", e);
		} catch (IOException e) {
			Log.error("SaveData: can't save the progress", e);
		}
	}
}
