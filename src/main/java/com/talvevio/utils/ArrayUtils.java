package com.talvevio.utils;

/** Looks up a code in a table of {code, name} rows. */
public class ArrayUtils {

	/** The name of the row whose first column is id, "" when there is none. */
	public static String id2name(String id, String[][] table) {
		for (String[] row : table) {
			if (row[0].equals(id)) {
				return row[1];
			}
		}
		return "";
	}

	/** The name of the row whose first column is id, 0 when there is none. */
	public static int id2name(int id, int[][] table) {
		for (int[] row : table) {
			if (row[0] == id) {
				return row[1];
			}
		}
		return 0;
	}
}
