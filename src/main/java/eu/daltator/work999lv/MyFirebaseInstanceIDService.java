/*
 * Wraps the Firebase instance ID token lookup in one static call.
 */
package eu.daltator.work999lv;

import com.google.firebase.iid.FirebaseInstanceId;

public class MyFirebaseInstanceIDService {

    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
