/*
 * Handles incoming Firebase Cloud Messaging messages, branching on the data payload's "Link"
 * value. For "server", it logs the title and otherwise does nothing. For "wifi", it calls
 * NetworkChangeReceiver.postWifiConnection. Any other value becomes a system notification whose
 * tap opens WebActivity with that value as the link. A notification payload is only logged.
 */
package eu.daltator.work999lv;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    /**
     * Each notification gets the next id, also its PendingIntent's request code, so a new one never
     * replaces an earlier one or takes its link. The counter restarts at 0 with the process.
     */
    private static int messageId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logi.print(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logi.print(TAG, "Message data payload: " + remoteMessage.getData());
            // The "Link" entry picks the action, and every other entry is read only inside a case.
            switch (remoteMessage.getData().get("Link")) {
                case "server":
                    Logi.print(TAG, "Server request for: " + remoteMessage.getData().get("Title"));
                    // No case does any work: a "token" title leaves the switch, and other titles
                    // fall through it after the log line.
                    switch (remoteMessage.getData().get("Title")) {
                        case "token":
                            break;
                    }
                    break;
                case "wifi":
                    Logi.print(TAG, "send wifi");

                    NetworkChangeReceiver.postWifiConnection();
                    break;
                default:
                    sendNotification(remoteMessage.getData().get("Title"), remoteMessage.getData().get("Body"), remoteMessage.getData().get("Link"));

            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logi.print(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    private void sendNotification(String messageTitle, String messageBody, String link) {
        Intent intent = new Intent(this, WebActivity.class);
        // An empty link leaves out the key_link extra, so WebActivity gets no link at all.
        if (!link.equals(""))
            intent.putExtra("key_link", link);

        // If WebActivity is already in the task, the activities above it are cleared and that
        // instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent be sent only once, and FLAG_UPDATE_CURRENT makes a
        // matching existing PendingIntent take this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, messageId /* Request code */,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bigIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // The vibrate pattern alternates off and on times in milliseconds, giving three 100 ms
        // pulses. setAutoCancel removes the notification when it is tapped, and the colour is an
        // ARGB value.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_999_small)
                        .setLargeIcon(bigIcon)
                        .setColor(0xFF123456)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{100, 100, 100, 100, 100, 100})
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The post-increment posts with the current id, then advances it, so the first
        // notification uses 0 and the next uses 1.
        notificationManager.notify(messageId++, notificationBuilder.build());

    }
}
