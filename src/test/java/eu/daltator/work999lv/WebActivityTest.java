/*
 * Feeds WebActivity NFC and launcher intents and checks what is logged under its tag and
 * NfcHandler's tag.
 */
package eu.daltator.work999lv;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static eu.daltator.work999lv.AppHelper.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void tagLogsItsSerialAndText() {
        // A text record with language code en-US; its text is what the activity should log.
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en-US", "Gate 7"));
        loadedUrl(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .setClass(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xA1, 0x5F})
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message}));
        // The three ID bytes appear as uppercase hex pairs joined by colons, and the serial line
        // comes before the text line.
        assertEquals(Arrays.asList("NFC serial: 04:A1:5F", "NFC text: Gate 7"), logged(WebActivity.TAG));
    }

    @Test
    public void launcherReadsNoSerial() {
        loadedUrl(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WebActivity.class));
        assertEquals(Collections.emptyList(), logged(WebActivity.TAG));
        // A launcher intent logs nothing under WebActivity's tag, while NfcHandler notes that it
        // is not an NFC intent.
        assertTrue(logged(NfcHandler.TAG).contains("Intent is not for NFC"));
    }
}
