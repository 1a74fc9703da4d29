/*
 * Holds helpers that every screen fragment shares: a single loader dialog, one reused Toast,
 * mapping of error messages, hiding the keyboard, and a tablet check. Subclasses assign realm and
 * client themselves, and onDestroy closes the realm and cancels the client when they are set.
 * Every UI helper first checks that the fragment is attached, so a late network callback that
 * reaches it after detach does nothing.
 */
package com.garmelin.sayedaty.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Ad;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.ui.CustomLoader;

import io.realm.Realm;

import java.util.List;

/**
 * BaseFragment that all fragments must extend
 */
public abstract class BaseFragment extends Fragment {

    public Realm realm;
    public RestClient client;
    private CustomLoader progressDialog;
    private Toast toast;
    public RelativeLayout adHeader, adFooter, adPopUp;

    /**
     * A new dialog is created only when none is showing, so repeated calls do not stack loaders.
     */
    public void showProgress() {
        try {
            if (isAdded() && (progressDialog == null
                    || !progressDialog.isShowing())) {
                if (getActivity() != null) {
                    progressDialog = new CustomLoader(getActivity());
                    // getWindow can return null, and the transparent background leaves only the
                    // loader's own content visible.
                    if (progressDialog.getWindow() != null) {
                        progressDialog.getWindow().
                                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    // Back and outside taps cannot close the loader, so a matching hideProgress
                    // call is needed on every result path.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showHeader(String screenId) {
        if (adHeader != null) {
            List<Ad> ads = realm.where(Ad.class).equalTo("screenID", screenId).findAll();
            if (ads != null && ads.size() > 0) {
                for (Ad ad : ads) {
                    switch (ad.getPosition()) {
                        case "header":


                            break;
                    }
                }
            }
        }
    }

    public void showFooter(String screenId) {
        if (adFooter != null) {
            List<Ad> ads = realm.where(Ad.class).equalTo("screenID", screenId).findAll();
            if (ads != null && ads.size() > 0) {
                for (Ad ad : ads) {
                    switch (ad.getPosition()) {
                        case "footer":


                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The realm is closed only when a subclass assigned it and it is still open, so a second
        // close never happens.
        if (realm != null && !realm.isClosed())
            realm.close();
        // As in BaseActivity: a late answer must not reach the closed realm or a detached fragment.
        if (client != null)
            client.cancel();
    }

    public void hideProgress() {
        try {
            // This dismisses the dialog most recently created by showProgress; when none was ever
            // shown, it does nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * This also dismisses the loader, so error callbacks need no separate hideProgress call. For
     * example, a message "timeout" becomes the generic error text, while null passes through
     * unchanged and showToast then ignores it because it is empty.
     */
    public void handleError(String errorMessage) {
        try {
            if (getActivity() != null && isAdded()) {
                hideProgress();
                // only the connection message is shown as is, any other message becomes the generic error
                if (errorMessage != null && !errorMessage.equals(getString(R.string.internet_connection)))
                    errorMessage = getString(R.string.error);
                showToast(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String msg) {
        try {
            if (getActivity() != null && isAdded()) {
                if (!TextUtils.isEmpty(msg)) {
                    // One Toast is reused, so a new message replaces the text on screen instead of
                    // queuing behind the previous one.
                    if (toast == null) {
                        if (getActivity() != null) {
                            toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        toast.setText(msg);
                        toast.show();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard() {
        if (getActivity() != null && isAdded()) {
            // With no focused view there is no window token to use, so nothing is hidden.
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                        getWindowToken(), 0);
            }
        }
    }

    public boolean isTablet() {
        if (getContext() != null) {
            // The answer comes from the boolean resource isTablet. It is false whenever the
            // fragment has no context.
            return getResources().getBoolean(R.bool.isTablet);
        } else return false;
    }
}
