/*
 * Receives Firebase instance-ID token refreshes: onTokenRefresh fetches the new token from
 * FirebaseInstanceId.getInstance() and holds it only in a local variable within that method.
 */
package com.welvario.welvario;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    }

    public void sendRegistrationToServer(String token) throws InterruptedException {

    }
}
