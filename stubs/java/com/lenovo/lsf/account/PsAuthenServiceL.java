package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import standin.StandIns;

/**
 * Stand-in for the account SDK's public sign-in service (a sign-in service, not rebuilt).
 * showAccountPage signs in the account named by the stand-in setting standin.account; until
 * then getStatus is 1 and getUserName/getStData answer null. A ticket is derived from the
 * account and the realm, so the servers that check it can compute the same.
 */
public class PsAuthenServiceL {
    private static final String FILE = "standin.account";
    private static final String KEY = "user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void showAccountPage(Context context, String realm) {
        String account = StandIns.account();
        if (account != null) {
            prefs(context).edit().putString(KEY, account).commit();
        }
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(KEY, null);
    }

    /** 2 when an account is signed in, 1 otherwise. */
    public static int getStatus(Context context) {
        return getUserName(context) == null ? 1 : 2;
    }

    public static String getStData(Context context, String realm, boolean renew) {
        String user = getUserName(context);
        return user == null ? null : ticket(user, realm);
    }

    /** "ST-" and the SHA-256 of "user@realm" in hex. */
    public static String ticket(String user, String realm) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((user + "@" + realm).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder("ST-");
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
