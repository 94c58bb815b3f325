/*
 * Shared Robolectric helpers: read captured log messages by tag, run WebActivity through its whole
 * start-up to learn the URL it loaded, and poll for results from background threads.
 */
package eu.daltator.work999lv;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

class AppHelper {

    static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Launches WebActivity and returns the URL that its WebView loaded. */
    static String loadedUrl(Intent intent) {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // WebActivity's only content child is its WebView, so index 0 is always that view.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    /** Waits at most five seconds for what another thread does. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 tries of 10 ms make the five-second limit; the assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }
}
