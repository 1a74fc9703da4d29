// Stand-in for the Facebook SDK (stubs/facebook): sign-in is not rebuilt here. Logging in opens the sign-in screen
// by an intent; its result completes the login with the local account it carries (extras id, first_name, last_name,
// email, gender, birthday), and a cancelled result reaches the callback's onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    /** The action of the intent that opens the sign-in screen, and the request code of its result. */
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final String[] FIELDS = {"id", "first_name", "last_name", "email", "gender", "birthday"};
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((Callbacks) callbackManager).callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public static class Callbacks implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || callback == null) return false;
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return true;
            }
            JSONObject account = new JSONObject();
            try {
                for (String field : FIELDS) {
                    if (data.hasExtra(field)) account.put(field, data.getStringExtra(field));
                }
            } catch (JSONException e) {
                callback.onError(new FacebookException(e.getMessage()));
                return true;
            }
            if (!account.has("id")) {
                callback.onError(new FacebookException("The sign-in gave no account"));
                return true;
            }
            AccessToken token = new AccessToken(account);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(account.optString("id"),
                    account.optString("first_name"), account.optString("last_name")));
            callback.onSuccess(new LoginResult(token));
            return true;
        }
    }
}
