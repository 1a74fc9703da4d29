// Stand-in for Google Sign-In (stubs/googlesignin): sign-in is not rebuilt here. The sign-in intent opens the
// sign-in screen; its result carries the local account (extras id, given_name, family_name, email).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
