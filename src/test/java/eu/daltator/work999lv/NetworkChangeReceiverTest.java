/*
 * Runs the connectivity path end to end in Robolectric against real loopback servers. The first
 * test stores two requests and fakes a connected Wi-Fi network. It sends a Wi-Fi state broadcast,
 * fires the resulting alarm by hand, then checks the logged endpoint, the started notify service,
 * the cancelled alarm and which rows the HTTP server accepted. The second test points the notify
 * preference at a local ServerSocket and follows NotifyService through the key line, message
 * logging, a repeated start and shutdown.
 */
package eu.daltator.work999lv;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.daltator.work999lv.notify.NotifyService;

import static eu.daltator.work999lv.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wifiChangeSchedulesOneCheckThatSendsRequestsAndStartsNotify() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port. The handler records each body and answers 200
        // only for /ok, else 500.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        // Ids 1 and 2 put /ok before /busy, the order checked in the body list at the end.
        db.execSQL("INSERT INTO requests (url, data) VALUES (?, ?), (?, ?)", new Object[]{base + "/ok", "a=1", base + "/busy", "b=2"});
        // A connected Wi-Fi network sends the receiver through both the Wi-Fi logging and the
        // CONNECTED branch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Idling the main looper delivers the queued broadcast, which arms the alarm.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60000, alarm.interval);
        // Sending the alarm's PendingIntent delivers an intent without an action, the branch that
        // checks connectivity.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged(NetworkChangeReceiver.TAG).contains("https://tracking.example/system/app/_inputs.php"));
        // Robolectric only records the start request, so no socket is opened in this test.
        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The tick cancelled the very alarm it came from.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // sendRequests runs on its own thread, so the test waits for the log of the /busy row,
        // which is handled after /ok.
        waitFor(() -> logged(Database.TAG).contains("Request to " + base + "/busy answered 500"));
        server.stop(0);
        // Both bodies arrived, in id order.
        assertEquals("[a=1, b=2]", received.toString());
        // Only the row answered 500 is left.
        assertEquals(base + "/busy", DatabaseUtils.stringForQuery(db, "SELECT group_concat(url) FROM requests", null));
    }

    @Test
    public void notifyServiceSendsTheKeyLogsLinesAndClosesOnStop() throws Exception {
        // Backlog 1 on loopback; the five-second accept timeout keeps a hung connect from stalling
        // the run.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("key_notify_server", "127.0.0.1:" + server.getLocalPort()).commit();
            NotifyService.startSocketConnection();
            ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            Socket client = server.accept();
            client.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            // The first line the service sends is the user key.
            assertEquals(UserKey.getKey(), in.readLine());
            client.getOutputStream().write("new message\n".getBytes("UTF-8"));
            waitFor(() -> logged(NotifyService.TAG).contains("new message"));

            // The reader thread is still alive, so no new connection may appear; a 300 ms accept
            // timeout shows none does.
            service.startCommand(0, 2);
            server.setSoTimeout(300);
            try {
                server.accept();
                fail("a second start opened a second connection");
            } catch (SocketTimeoutException expected) {
            }

            NotifyService.stopSocketConnection();
            assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            // destroy runs onDestroy, which closes the socket, so the client's next read returns
            // null.
            service.destroy();
            assertNull(in.readLine());
        }
    }
}
