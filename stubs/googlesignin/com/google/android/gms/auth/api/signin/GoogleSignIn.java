// Stand-in for Google Sign-In (stubs/googlesignin): sign-in is not rebuilt here. The sign-in intent opens the
// sign-in screen; its result carries the local account (extras id, given_name, family_name, email).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account the sign-in screen returned, or null when it returned none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) return new Task<>(null);
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("given_name"),
                data.getStringExtra("family_name"), data.getStringExtra("email")));
    }
}
