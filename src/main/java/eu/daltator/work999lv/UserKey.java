/*
 * Keeps a per-install random UUID. setKey reads it from the default SharedPreferences under
 * "key_uuid", creates and stores a new one on first run, and caches it in a static field. getKey
 * returns that cached value, so setKey must run first in each process, otherwise getKey returns
 * "".
 */
package eu.daltator.work999lv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class UserKey {
    private static final String UUID_KEY = "key_uuid";
    private static String userKey;
    private static final String TAG = "Notify UserKey";

    public static void setKey(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        userKey = prefs.getString(UUID_KEY, "");
        // The "" default means no key has been stored yet.
        if (userKey.equals("")) {
            userKey = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(UUID_KEY, userKey);
            // apply writes asynchronously, but userKey already holds the new value for this
            // process.
            editor.apply();
        }
        Logi.print(TAG, "User Key set: " + userKey);
        Logi.print(TAG, "Firebase key: " + MyFirebaseInstanceIDService.getToken());
    }

    public static String getKey() {
        String key = userKey;
        // userKey stays null until setKey has run in this process.
        if (key == null) {
            key = "";
            Logi.print(TAG, "User Key not set");
        }
        return key;
    }

}
