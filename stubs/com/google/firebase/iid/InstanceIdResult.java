// Stand-in for firebase-iid's InstanceIdResult (retired; see FirebaseInstanceId): the token it gave.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
