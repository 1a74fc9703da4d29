/*
 * Base for the app's screens: it opens a Realm instance in onCreate, and in onDestroy closes it
 * and cancels any REST client stored in client. It also provides shared helpers for the toolbar,
 * the progress view, toasts, error messages, the keyboard and saving a logged-in user. The ad
 * helpers query Realm for a screen's ads and act only after a subclass has assigned the matching
 * container view. Subclasses call showProgress before a request and hideProgress or handleError
 * when it ends, and onPause hides the progress view as well.
 */
package com.garmelin.sayedaty.sections;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Ad;
import com.garmelin.sayedaty.models.User;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.ui.CustomLoader;

import io.realm.Realm;

import java.util.List;
import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Cancelled in onDestroy whenever a subclass has stored its request here.
     */
    public RestClient client;
    public Realm realm;
    public RelativeLayout adHeader, adFooter, adPopUp;
    Toolbar mToolbar;
    private CustomLoader progressDialog;
    private Toast toast;
    /**
     * Handler on the thread that creates the activity; it defers toolbar title changes.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    /**
     * Looks up the toolbar only once and installs it as the action bar; it returns null when the
     * layout has no view with the id toolbar.
     */
    public Toolbar getToolbar() {
        if (mToolbar == null) {
            mToolbar = findViewById(R.id.toolbar);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
        }
        return mToolbar;
    }

    /**
     * Requires a layout that contains a toolbar, because mToolbar is used right after the lookup.
     */
    protected void setToolbarAsUp(int iconRes, View.OnClickListener onClickListener) {
        getToolbar();
        mToolbar.setNavigationIcon(iconRes);
        mToolbar.setNavigationContentDescription("");
        mToolbar.setNavigationOnClickListener(onClickListener);
    }

    protected void configureToolbar(final int title) {

        setToolbarAsUp(R.drawable.ic_black_navigation_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final Toolbar toolbar = getToolbar();
        // Posting applies the title and its color after the current work on the handler's thread
        // finishes, rather than inside this call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle(getString(title));
                toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        });

    }

    /**
     * Same as the int overload, except that the title text is passed directly.
     */
    protected void configureToolbar(final String title) {

        setToolbarAsUp(R.drawable.ic_black_navigation_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final Toolbar toolbar = getToolbar();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle(title);
                toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        });

    }

    /**
     * Runs its check only when adPopUp is set. Every ad for the screen must have a non-null
     * position or requireNonNull throws, and the method returns false on every path.
     */
    public boolean showPopUp(String screenID) {
        if (adPopUp != null) {
            List<Ad> ads = realm.where(Ad.class).equalTo("screenID", screenID).findAll();
            if (ads != null) {
                if (ads.size() > 0) {
                    for (Ad ad : ads) {
                        Objects.requireNonNull(ad.getPosition());
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgress();

    }

    public void showHeader(final String screenID) {
        if (adHeader != null) {
            List<Ad> ads = realm.where(Ad.class).equalTo("screenID", screenID).findAll();
            if (ads != null) {
                if (ads.size() > 0) {
                    for (Ad ad : ads) {
                        String position = ad.getPosition();
                        // A switch on a String throws NullPointerException when an ad has no
                        // position.
                        switch (position) {

                            case "header":
                                break;
                        }

                    }
                }
            }
        }
    }

    public void showFooter(final String screenID) {
        if (adFooter != null) {
            List<Ad> ads = realm.where(Ad.class).equalTo("screenID", screenID).findAll();
            if (ads != null) {
                if (ads.size() > 0) {
                    for (Ad ad : ads) {
                        String position = ad.getPosition();
                        switch (position) {

                            case "footer":
                                break;
                        }

                    }
                }
            }
        }

    }

    /**
     * In layouts without view_progress, both this method and hideProgress do nothing.
     */
    public void showProgress() {
        View view = findViewById(R.id.view_progress);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }


    public void hideProgress() {
        View view = findViewById(R.id.view_progress);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void handleError(String error) {
        hideProgress();

        // Keeps the connection message unchanged and replaces any other non-null text with the
        // generic error string; a null error is passed through, and showToast ignores it.
        if (error != null && !error.equals(getString(R.string.internet_connection))) {
            error = getString(R.string.error);
        }
        showToast(error);
    }

    public void saveUserAndRedirectToHome(User user) {
        // Upserts the user inside a transaction, then stores its ID and the login flag that
        // AllRecipeSteps reads when it adds userID to filter queries.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        Prefs.getInstance(getApplicationContext()).setUserID(user.getUserID());
        Prefs.getInstance(getApplicationContext()).setLogin(true);
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // Finishes this activity and those below it in the task, so going back from the home
        // screen does not return to these screens.
        finishAffinity();
        startActivity(intent);
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance only if it is still open, so a Realm that was already closed is not
        // closed a second time.
        if (realm != null && !realm.isClosed())
            realm.close();
        if (client != null)
            client.cancel();
    }

    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // A single Toast is kept and its text replaced, so rapid messages reuse it instead of
            // stacking.
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    public void hideKeyboard() {
        // Does nothing when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


}
