// Stand-in for the push service's client (a push service is not rebuilt): the token is one that
// this stand-in generates, and no server is asked.
package com.google.firebase.messaging;

import async.AsyncResult;
import async.AsyncResultImpl;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public AsyncResult getToken() {
        final AsyncResultImpl task = new AsyncResultImpl();
        // This stub completes at once; Firebase fetches the token from its servers.
        task.complete(token);
        return task;
    }
}
