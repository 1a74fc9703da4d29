// Stand-in for Google Sign-In (stubs/googlesignin): sign-in is not rebuilt here. The sign-in intent opens the
// sign-in screen; its result carries the local account (extras id, given_name, family_name, email).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The action of the intent that opens the sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stub.SIGN_IN";

    public Task<Void> signOut() {
        return new Task<>(null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
