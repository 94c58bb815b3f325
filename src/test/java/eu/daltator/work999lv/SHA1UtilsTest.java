/*
 * Checks that SHA1Utils.SHA1 returns the lowercase hex SHA-1 digest of the text abc.
 */
package eu.daltator.work999lv;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SHA1UtilsTest {

    @Test
    public void digestOfKnownText() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1Utils.SHA1("abc"));
    }
}
