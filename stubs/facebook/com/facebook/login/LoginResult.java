// Stand-in for the Facebook SDK (stubs/facebook): sign-in is not rebuilt here. Logging in opens the sign-in screen
// by an intent; its result completes the login with the local account it carries (extras id, first_name, last_name,
// email, gender, birthday), and a cancelled result reaches the callback's onCancel.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
