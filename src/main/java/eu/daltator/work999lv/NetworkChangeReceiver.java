/*
 * Reacts to network broadcasts. A Wi-Fi state change arms a one-minute repeating RTC_WAKEUP alarm
 * that targets this same receiver with an intent carrying no action. That alarm broadcast, like
 * any broadcast other than the Wi-Fi state change, takes the connectivity branch. There, a
 * connected active network triggers postWifiConnection when it is Wi-Fi, then
 * Database.sendRequests and NotifyService.startSocketConnection. The alarm is cancelled
 * afterwards. The static alarmIsSet flag stops repeated Wi-Fi changes from re-arming the alarm
 * while one is pending.
 */
package eu.daltator.work999lv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import eu.daltator.work999lv.notify.NotifyService;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    public static final String TAG = "NetworkChangeReceiver";

    private static final String InformWifiURL = "https://tracking.example/system/app/_inputs.php";
    /**
     * Static, so it resets to false when the process restarts.
     */
    private static boolean alarmIsSet;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The alarm's intent has no action, so the null check sends it to the else branch.
        if (intent.getAction() != null && intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            if (!alarmIsSet) {
                setAlarm(context);
            }
        } else {
            // The connectivity service is taken from the application context rather than the
            // context passed in.
            ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    Logi.print(TAG, activeNetwork.toString());
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        Logi.print(TAG, activeNetwork.toString());
                        postWifiConnection();
                    }

                    // Connected networks of any type trigger the request sending and the socket
                    // start, not only Wi-Fi.
                    if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                        Database.sendRequests();
                        NotifyService.startSocketConnection();
                    } else
                        NotifyService.stopSocketConnection();
                }
            }
            // The alarm is cancelled after every non-Wi-Fi-state broadcast, whether or not a
            // network is up.
            cancelAlarm(context);
        }
        // This releases the wake lock only for an intent started through startWakefulService; for
        // other intents it just returns false.
        completeWakefulIntent(intent);
    }

    public void setAlarm(Context context) {
        alarmIsSet = true;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, NetworkChangeReceiver.class);
        // cancelAlarm builds an equal intent with the same request code 0, so its getBroadcast
        // matches this PendingIntent and AlarmManager.cancel can remove it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // The first trigger is the current time, and the interval is 1000 * 60 = 60000 ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60, pi); // every minute
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, NetworkChangeReceiver.class);
        context.stopService(intent);

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

        alarmIsSet = false;
    }

    /**
     * Only logs the URL; the messaging service also calls it for "wifi" messages.
     */
    public static void postWifiConnection() {
        Logi.print(TAG, InformWifiURL);
    }
}
