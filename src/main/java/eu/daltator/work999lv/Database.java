/*
 * Keeps HTTP POST requests as url and data rows in a SQLite table and delivers them on a
 * background thread. Each sendRequests call opens its own helper and writable connection and walks
 * the rows in id order. It posts each row's data and deletes only the rows whose server replied
 * 200, so any other row is tried again on the next call. MyApplication must have stored its
 * context before sendRequests runs.
 */
package eu.daltator.work999lv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's database: requests stored until a connectivity check sends them.
 */
public class Database extends SQLiteOpenHelper {
    public static final String TAG = "Database";

    private static final String DATABASE_NAME = "work999lv.db";
    static final String TABLE_REQUESTS = "requests";

    Database(Context context) {
        // Schema version 1; raising it would call onUpgrade, which here changes nothing.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids rise with each insert, which gives the query below its oldest-first
        // order.
        db.execSQL("CREATE TABLE " + TABLE_REQUESTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Off the main thread, posts each stored row's data to its url. A row is deleted when the
     * server answers 200; otherwise it stays for the next check.
     */
    public static void sendRequests() {
        new Thread(() -> {
            SQLiteDatabase db = new Database(MyApplication.getAppContext()).getWritableDatabase();
            // Columns are read by index below: 0 is id, 1 is url and 2 is data.
            Cursor cursor = db.query(TABLE_REQUESTS, new String[]{"id", "url", "data"}, null, null, null, null, "id");
            while (cursor.moveToNext()) {
                String url = cursor.getString(1);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(cursor.getString(2).getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the body and blocks until the status line arrives.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    // Only exactly 200 removes the row; 201, 204 or 500 all keep it.
                    if (code == HttpURLConnection.HTTP_OK)
                        db.delete(TABLE_REQUESTS, "id = ?", new String[]{cursor.getString(0)});
                    else
                        Logi.print(TAG, "Request to " + url + " answered " + code);
                } catch (IOException e) {
                    // A malformed url and a network failure both land here, and the row stays
                    // stored.
                    Logi.print(TAG, "Request to " + url + " failed. " + e.getMessage());
                }
            }
            cursor.close();
            db.close();
        }).start();
    }
}
