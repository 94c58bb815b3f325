/*
 * Sends app messages to the Android info log under the caller's tag.
 */
package eu.daltator.work999lv;

import android.util.Log;

public class Logi {

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }
}
