/*
 * Stand-in for the Firebase Cloud Messaging client, which no registry here serves. The device's
 * push token is a random one, made once and kept for the life of the process.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // Already complete here, with a random id; in Firebase the task completes later with a
        // token fetched from FCM.
        return Tasks.forResult(token);
    }
}
