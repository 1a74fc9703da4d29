// Stand-in for Google Sign-In (stubs/googlesignin): sign-in is not rebuilt here. The sign-in intent opens the
// sign-in screen; its result carries the local account (extras id, given_name, family_name, email).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
