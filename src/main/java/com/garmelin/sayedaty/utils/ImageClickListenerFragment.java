package com.garmelin.sayedaty.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * A tap that picks an image: it starts the picker when the storage permission is granted, and
 * otherwise asks the fragment's user for it (request code 3, answered in the fragment's
 * onRequestPermissionsResult).
 */
public abstract class ImageClickListenerFragment implements View.OnClickListener {

    public static final int REQUEST_CODE = 3;
    private final Fragment fragment;

    public ImageClickListenerFragment(Fragment fragment, View layout) {
        this.fragment = fragment;
    }

    public abstract void startIntent();

    @Override
    public void onClick(View view) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            startIntent();
        } else {
            fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }
}
