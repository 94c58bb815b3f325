/*
 * Runs WebActivity under Robolectric with the launcher intent, then prints every captured log line
 * and the URL the WebView loaded, so the app's start can be followed on the console.
 */
package eu.daltator.work999lv;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the launcher does: mvn test -Dtest=Start [-Dlink=URL] */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WebActivity.class);
        // Without the link property no extra is set, so WebActivity falls back to its home URL.
        if (System.getProperty("link") != null)
            intent.putExtra("key_link", System.getProperty("link"));
        String url = AppHelper.loadedUrl(intent);
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            System.out.println(item.tag + ": " + item.msg);
        System.out.println("WebView loaded: " + url);
    }
}
