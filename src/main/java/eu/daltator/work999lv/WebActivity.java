/*
 * Builds its layout in code, with a WebView as the sole content view. It then hands the same
 * launching intent to NfcHandler to read tag data.
 */
package eu.daltator.work999lv;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A WebView on the "key_link" extra, else HomeURL. It logs the serial and text of an NFC tag.
 */
public class WebActivity extends Activity {
    public static final String TAG = "WebActivity";

    private static final String HomeURL = "https://tracking.example/system/app/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String link = getIntent().getStringExtra("key_link");
        // Only a missing extra falls back to HomeURL; an empty string is passed to loadUrl as it
        // is.
        webView.loadUrl(link != null ? link : HomeURL);

        NfcHandler nfcHandler = new NfcHandler(getIntent());
        // A null result logs nothing, so a plain launch adds no lines under this tag.
        String serial = nfcHandler.ReadSerial();
        if (serial != null)
            Logi.print(TAG, "NFC serial: " + serial);
        String text = nfcHandler.readNdefMessage();
        if (text != null)
            Logi.print(TAG, "NFC text: " + text);
    }
}
