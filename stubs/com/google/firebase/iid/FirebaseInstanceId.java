// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid; the real one needs an initialised
// FirebaseApp and Google's servers): the token is a random id made once per process, since there is no
// FCM server to issue one, until deleteInstanceId makes a new one.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Drops the token; the next one is new (see FirebaseMessagingService.refreshToken). */
    public void deleteInstanceId() throws IOException {
        token = UUID.randomUUID().toString();
    }

    public String getToken() {
        return token;
    }

    public String getToken(String senderId, String scope) throws IOException {
        return token;
    }
}
