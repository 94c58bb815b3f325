/*
 * Reads data from an Intent delivered by Android's NFC dispatch. ReadSerial first checks that the
 * action is tag, tech or NDEF discovery, then formats the tag id bytes as colon-separated
 * uppercase hex. readNdefMessage skips the action check. It decodes the first record of the first
 * NDEF message using the NFC Forum Text record layout, which is one status byte, then a language
 * code, then the text.
 */
package eu.daltator.work999lv;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class NfcHandler {
    private Intent intent;
    public static final String TAG = "NfcHandler";

    NfcHandler(Intent intent) {
        this.intent = intent;
    }

    private boolean thisIsNfcIntent() {
        boolean isDiscovered = false;
        String action = intent.getAction();
        //NFC intents:
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            isDiscovered = true;
        }
        if (!isDiscovered)
            Logi.print(TAG, "Intent is not for NFC");
        return isDiscovered;
    }

    String ReadSerial() {
        if (!thisIsNfcIntent())
            return null;

        byte[] bytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        StringBuilder rtn = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints a byte as its unsigned value, so bytes {0x04, (byte) 0xA1} build
            // "04:A1:".
            rtn.append(String.format("%02X:", b));
        }
        // This removes the trailing colon, giving "04:A1"; an empty id yields "".
        if (rtn.length() > 0) {
            rtn.deleteCharAt(rtn.length() - 1);
        }
        return rtn.toString();
    }

    String readNdefMessage() {
        Parcelable[] ndefTagData = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (ndefTagData != null && ndefTagData.length > 0) {
            // Only the first message is read, and only its first record (below); the rest are
            // ignored.
            NdefMessage ndefMsg = (NdefMessage) ndefTagData[0];
            NdefRecord[] ndefRecords = ndefMsg.getRecords();
            if (ndefRecords != null && ndefRecords.length > 0) {
                NdefRecord ndefRecord = ndefRecords[0];
                String tag = null;

                //decode ndefRecord
                try {
                    byte[] payload = ndefRecord.getPayload();
                    // Bit 7 of the status byte selects UTF-16 when set, UTF-8 otherwise.
                    String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
                    // The low six bits give the language code length in bytes.
                    int languageCodeLength = payload[0] & 0x3F;
                    // For a payload of 0x02 'e' 'n' 'H' 'i', the length is 2, so the text starts
                    // at offset 3 and runs 5 - 2 - 1 = 2 bytes, giving "Hi".
                    tag = new String(payload, languageCodeLength + 1,
                            payload.length - languageCodeLength - 1, textEncoding);
                } catch (UnsupportedEncodingException e) {
                    Logi.print(TAG, "Error reading payload readNdefMessage. " + e.getMessage());
                }
                // This is null when the encoding was rejected.
                return tag;
            } else {
                Logi.print(TAG, "No NDEF records found");
                return null;
            }
        } else {
            Logi.print(TAG, "No NDEF parcelables found");
            return null;
        }
    }
}
