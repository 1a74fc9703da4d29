/*
 * Displays the privacy policy layout with its string as the toolbar title; the screen holds no
 * state and makes no requests.
 */
package com.garmelin.sayedaty.sections;

import android.os.Bundle;

import com.garmelin.sayedaty.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        configureToolbar(R.string.privacy_policy);
    }
}
