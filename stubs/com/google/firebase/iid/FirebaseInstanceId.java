// Stand-in for firebase-iid's FirebaseInstanceId, retired from Firebase: firebase-iid 21.1.0 is served
// but takes over firebase-messaging 24's token and fails against its play-services-basement. The
// instance ID's token is the FCM registration token, so it hands on to FirebaseMessaging.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return FirebaseMessaging.getInstance().getToken()
                .onSuccessTask(token -> Tasks.forResult((InstanceIdResult) () -> token));
    }
}
