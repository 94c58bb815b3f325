/*
 * Drives MyFirebaseMessagingService with data messages and checks what Robolectric's notification
 * manager and log capture record. Each push builds a bundle with Link, Title and Body keys. tap
 * pulls the intent saved in a notification's content PendingIntent, and loadedUrl launches it to
 * see which page WebActivity opens. The tests fix the handling of normal links, an empty link and
 * the two special values wifi and server.
 */
package eu.daltator.work999lv;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static eu.daltator.work999lv.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * JUnit makes a new instance per test method, so each test gets a fresh service.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    private final ShadowNotificationManager notifications =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    private void push(String link, String title) {
        Bundle data = new Bundle();
        data.putString("Link", link);
        data.putString("Title", title);
        data.putString("Body", "Read on");
        // The message is built straight from the bundle, so no messaging backend is involved.
        service.onMessageReceived(new RemoteMessage(data));
    }

    private Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void linkPushesPostNotificationsThatOpenTheLink() {
        push("https://tracking.example/news", "News");
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("News", shadowOf(notification).getContentTitle());
        assertEquals("Read on", shadowOf(notification).getContentText());
        assertEquals(WebActivity.class.getName(), tap(notification).getComponent().getClassName());
        // Opening the tap intent shows the pushed link reaches WebActivity as the page to load.
        assertEquals("https://tracking.example/news", loadedUrl(tap(notification)));

        push("https://tracking.example/more", "News");
        // A second push adds a notification rather than replacing the first.
        assertEquals(2, notifications.size());
        assertEquals("https://tracking.example/more", loadedUrl(tap(notifications.getAllNotifications().get(1))));
    }

    @Test
    public void emptyLinkOpensTheHomePage() {
        // An empty Link still posts a notification, and tapping it opens the home page.
        push("", "News");
        assertEquals("https://tracking.example/system/app/", loadedUrl(tap(notifications.getAllNotifications().get(0))));
    }

    @Test
    public void wifiAndServerPushesAreLoggedNotNotified() {
        push("wifi", null);
        push("server", "token");
        // The wifi push appears as the endpoint logged under the receiver's tag.
        assertTrue(logged(NetworkChangeReceiver.TAG).contains("https://tracking.example/system/app/_inputs.php"));
        // The server push logs its Title after a fixed prefix under the messaging service's tag.
        assertTrue(logged("MyFirebaseMessagingService").contains("Server request for: token"));
        assertEquals(0, notifications.size());
    }
}
