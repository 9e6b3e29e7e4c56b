package com.lenovo.cloudPrint.util;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * Permission helpers take a mode of three octal digits in owner, group, others order, e.g. "755".
 */
public class BaseFuction {

	private static final byte PERM_EXEC = 1;
	private static final byte PERM_WRITE = 2;
	private static final byte PERM_READ = 4;

	/**
	 * The bit is granted when the owner digit has it. The ownerOnly flag is true only when neither
	 * group nor others has it. Example "644" with PERM_READ: owner 6 has 4, and group 4 has it
	 * too, so the file becomes readable by everyone.
	 */
	private static boolean setPermissionBit(File file, byte[] bperm, byte which) {
		boolean b1;
		boolean b2;
		boolean b3;

		if ((bperm[0] & which) != 0) {
			b1 = true;
		} else {
			b1 = false;
		}
		if (((bperm[1] | bperm[2]) & which) != 0) {
			b2 = false;
		} else {
			b2 = true;
		}
		switch (which) {
		case PERM_READ:
			b3 = file.setReadable(b1, b2);
			break;
		case PERM_WRITE:
			b3 = file.setWritable(b1, b2);
			break;
		case PERM_EXEC:
			b3 = file.setExecutable(b1, b2);
			break;
		default:
			b3 = file.setReadable(b1, b2);
			break;
		}
		return b3;
	}

	public static boolean chmod(String rwx, String path) {
		boolean isok = false;

		// Only the length is checked; the characters are not validated as octal digits.
		if ((rwx != null) && rwx.length() == "rwx".length()) {
			if ((path != null) && path.length() != 0) {
				File f = new File(path);
				if (f.exists()) {
					isok = chmod(rwx, f);
				}
			}
		}

		return isok;
	}

	/**
	 * Use Java apis and command to change a file's permissions.
	 * 
	 * @param rwx
	 *            : a string of three octal permission digits.
	 * @param file
	 *            : the file to change.
	 * 
	 *            return : true if successful, false otherwise.
	 */
	public static boolean chmod(String rwx, File file) {
		boolean isok = false;

		if ((rwx != null) && rwx.length() == "rwx".length() && (file != null)
				&& file.exists()) {
			// File.setReadable, setWritable and setExecutable exist from API 9. Only a thrown
			// exception falls back to the chmod command; a false result is returned as is.
			if (getAndroidSDKVersion() >= 9) { // android 2.3 or above.
				try {
					return chmodBits(rwx, file);
				} catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
			try {
				isok = chmodcmd(rwx, file.getAbsolutePath());
			} catch (Throwable thr) {
				thr.printStackTrace();
			}
		}

		return isok;

	}

	/**
	 * Use Java apis to change a file's permissions under Android 2.3 or above.
	 * Notice, requires API Level 9+,i.e. android 2.3 or above.
	 * 
	 * @param rwx
	 *            : a string of three octal permission digits.
	 * @param file
	 *            : the file to change.
	 * 
	 *            return : true if successful, false otherwise.
	 */
	private static boolean chmodBits(String rwx, File file) {
		boolean isok = false;
		if ((rwx != null) && rwx.length() == "rwx".length() && file.exists()) {
			byte[] bperm = rwx.getBytes();
			for (int i = 0; i < bperm.length; i++) {
				// ASCII digit to value, e.g. '7' becomes 7.
				bperm[i] -= 0x30; /* int of '0' */
			}

			// Stops at the first failing step. Read is applied before write, and write before
			// exec.
			isok = true;
			if (isok) {
				isok = setPermissionBit(file, bperm, PERM_READ) ? true : false;
			}
			if (isok) {
				isok = setPermissionBit(file, bperm, PERM_WRITE) ? true : false;
			}
			if (isok) {
				isok = setPermissionBit(file, bperm, PERM_EXEC) ? true : false;
			}
		}

		return isok;
	}

	private static boolean chmodcmd(String rwx, String path) throws Exception {
		boolean isok = false;
		ProcessBuilder pb = new ProcessBuilder();
		pb.command("chmod", rwx, path);
		pb.redirectErrorStream(true);
		Process process = pb.start();
		InputStream in = process.getInputStream();
		try {
			try {
				// Only exit status 0 counts as success. An interrupt leaves the result false.
				int status = process.waitFor();
				if (status == 0) {
					isok = true;
				} else {
					isok = false;
				}
			} catch (InterruptedException e) {
			}

			byte[] buf = new byte[1024];
			while (in.available() > 0) {
				in.read(buf);
				Log.d("BaseFunction", "result: " + buf);
			}
		} finally {
			try {
				in.close();
				process.getOutputStream().close();
				process.getErrorStream().close();
			} finally {
				process.destroy();
			}
		}

		Log.d("BaseFuction", "chmod " + rwx + " " + path + " : return " + isok);
		return isok;
	}

	public static int getAndroidSDKVersion() {
		// Used when the SDK string is not numeric.
		int sdkVs = 8; /* android 2.2 */

		try {
			sdkVs = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
		} catch (NumberFormatException nfe) {

		}

		Log.d("BaseFuction", "SDK VER = " + sdkVs);
		return sdkVs;
	}
}
