// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid; the real one needs an initialised
// FirebaseApp and Google's servers): the token is a random id made once per process, since there is no
// FCM server to issue one.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public String getToken(String senderId, String scope) throws IOException {
        return token;
    }
}
