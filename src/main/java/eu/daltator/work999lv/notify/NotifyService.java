/*
 * Runs an Android service that keeps one background thread holding a plain TCP socket to a notify
 * server. Static helpers start and stop the service through the app context. onStartCommand spawns
 * the reader thread only when none is alive; the thread sends the user key as one UTF-8 line, then
 * logs each received line until the stream ends or fails. onDestroy closes the socket the thread
 * published, which ends the blocking read and lets the thread exit.
 */
package eu.daltator.work999lv.notify;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import eu.daltator.work999lv.Logi;
import eu.daltator.work999lv.MyApplication;
import eu.daltator.work999lv.UserKey;

/**
 * One socket connection to the notify server: it sends the user key, then logs each line.
 */
public class NotifyService extends Service {
    public static final String TAG = "NotifyService";

    private static final String NOTIFY_SERVER_KEY = "key_notify_server";
    /**
     * Default in host:port form, used when the preference is absent; connect splits it at the last
     * colon.
     */
    private static final String NOTIFY_SERVER = "tracking.example:8080";
    /**
     * Touched only from onStartCommand, on the main thread.
     */
    private Thread connection;
    /**
     * Volatile because connect assigns it on the reader thread and onDestroy reads it on the main
     * thread.
     */
    private volatile Socket socket;

    public static void startSocketConnection() {
        Context context = MyApplication.getAppContext();
        context.startService(new Intent(context, NotifyService.class));
    }

    public static void stopSocketConnection() {
        Context context = MyApplication.getAppContext();
        context.stopService(new Intent(context, NotifyService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while connected opens no second connection.
        if (connection == null || !connection.isAlive()) {
            connection = new Thread(this::connect);
            connection.start();
        }
        // START_STICKY asks the system to recreate the service if it kills the process.
        return START_STICKY;
    }

    private void connect() {
        String server = PreferenceManager.getDefaultSharedPreferences(this).getString(NOTIFY_SERVER_KEY, NOTIFY_SERVER);
        int colon = server.lastIndexOf(':');
        // try-with-resources closes the socket however the read loop ends.
        try (Socket s = new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)))) {
            socket = s;
            s.getOutputStream().write((UserKey.getKey() + "\n").getBytes("UTF-8"));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            // readLine blocks; null means the server closed its side.
            while ((line = in.readLine()) != null)
                Logi.print(TAG, line);
        } catch (IOException e) {
            // A close from onDestroy shows up here as a SocketException, which is an IOException.
            Logi.print(TAG, "Socket connection to " + server + " closed. " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // A local copy makes the null check and close act on the same socket.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logi.print(TAG, e.getMessage());
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
