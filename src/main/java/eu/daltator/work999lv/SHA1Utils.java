/*
 * Computes a SHA-1 digest of a string's ISO-8859-1 bytes and returns it as lowercase hex, 40
 * characters for the 20-byte digest. convertToHex emits two characters per byte.
 */
package eu.daltator.work999lv;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Utils {
    final static String TAG = "SHA1Utils";

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The byte is sign-extended to an int, but the shift and mask still give the high
            // nibble. The do-while runs twice, first for the high nibble and then for the low one,
            // so 0x3F becomes "3f".
            int halfByte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        byte[] textBytes = text.getBytes("iso-8859-1");
        // ISO-8859-1 encodes one byte per char, with unmappable chars becoming '?', so
        // text.length() equals textBytes.length.
        md.update(textBytes, 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }


}
