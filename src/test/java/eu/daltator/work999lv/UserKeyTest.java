/*
 * Checks the key made at app start: it is a UUID in canonical form, saved under key_uuid in the
 * default preferences, and calling setKey again keeps the same value.
 */
package eu.daltator.work999lv;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserKeyTest {

    @Test
    public void startStoresOneUuidThatIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        String key = UserKey.getKey();
        // Round-tripping through UUID.fromString fails for any text not in canonical UUID form.
        assertEquals(key, UUID.fromString(key).toString());
        assertEquals(key, PreferenceManager.getDefaultSharedPreferences(app).getString("key_uuid", ""));
        UserKey.setKey(app);
        assertEquals(key, UserKey.getKey());
    }
}
