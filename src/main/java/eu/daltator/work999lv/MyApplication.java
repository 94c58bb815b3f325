/*
 * Holds the application context statically for callers without one. It is null until onCreate
 * runs, which also sets the user key at process start.
 */
package eu.daltator.work999lv;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        UserKey.setKey(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
