/*
 * Plain stand-in for Firebase's FirebaseInstanceId: real push tokens come from Google's servers,
 * which this machine can't reach, so this install issues its own token, made once at random and
 * then kept.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here; Firebase's getToken() can return null until a token has been fetched.
     */
    public String getToken() {
        return token;
    }
}
