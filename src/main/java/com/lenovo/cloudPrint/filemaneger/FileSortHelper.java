package com.lenovo.cloudPrint.filemaneger;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders a folder's entries by file type (extension), then by name, looking only at the last
 * part of a path, so a folder's names and its paths come out in the same order.
 */
public class FileSortHelper {

	private static String name(String path) {
		return path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ENGLISH);
	}

	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public Comparator<String> getComparator() {
		return new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				String nameA = name(a);
				String nameB = name(b);
				int byType = extension(nameA).compareTo(extension(nameB));
				return byType != 0 ? byType : nameA.compareTo(nameB);
			}
		};
	}
}
