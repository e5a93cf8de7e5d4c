/*
 * Plain stand-in for Firebase Instance ID (push registration is a Google service that can't be had
 * here). It never registers, so getToken() answers null, as the real one does before registering.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instancia = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instancia;
    }

    public String getToken() {
        return null;
    }
}
