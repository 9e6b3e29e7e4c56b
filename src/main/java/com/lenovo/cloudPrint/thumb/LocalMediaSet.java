/*
 * Lists the picture files directly inside one folder, keeping those whose names pass the image
 * check in Utils, and counts them.
 */
package com.lenovo.cloudPrint.thumb;

import android.content.Context;

import com.lenovo.cloudPrint.util.Utils;

import java.io.File;

/** The pictures of one folder. */
public class LocalMediaSet {

	static File[] pictures(String path) {
		File[] files = new File(path).listFiles();
		// listFiles gives null when the path is no readable folder, so the answer is an empty
		// list.
		if (files == null) {
			return new File[0];
		}
		int n = 0;
		for (File file : files) {
			if (file.isFile() && Utils.checkImageFile(file.getName())) {
				// Matches are packed to the front of the same array; n never passes the loop's
				// position, so unread entries stay intact.
				files[n++] = file;
			}
		}
		File[] pictures = new File[n];
		System.arraycopy(files, 0, pictures, 0, n);
		return pictures;
	}

	public static int getMediaItemCount(Context context, String path) {
		return pictures(path).length;
	}
}
