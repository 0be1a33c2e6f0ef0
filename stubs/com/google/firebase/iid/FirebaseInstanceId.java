// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID SDK, not served
// here): hands out one token for this install, made once and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        String id = UUID.randomUUID().toString().replace("-", "");
        token = id.substring(0, 11) + ":" + UUID.randomUUID().toString().replace("-", "") + id;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** This install's token; the same value every time within the process. */
    public String getToken() {
        return token;
    }
}
