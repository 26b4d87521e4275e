// Stand-in for the Firebase class com.google.firebase.iid.InstanceIdResult:
// only the members the app uses.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
