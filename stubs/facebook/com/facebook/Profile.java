// Stand-in for the Facebook SDK (stubs/facebook): sign-in is not rebuilt here. Logging in opens the sign-in screen
// by an intent; its result completes the login with the local account it carries (extras id, first_name, last_name,
// email, gender, birthday), and a cancelled result reaches the callback's onCancel.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;
    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** The local account's picture: a placeholder the backend replacement on this machine serves. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("http://127.0.0.1:8765/images/profile-" + id + "-" + width + "x" + height + ".png");
    }
}
