package com.garmelin.sayedaty.utils;

import android.os.Bundle;
import android.util.Patterns;

import androidx.fragment.app.DialogFragment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks and hashes for the account screens, and the restore rule of the bottom sheets.
 */
public class Methods {

    /** The lower-case hex md5 of the text, as the backend stores passwords. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Closes a sheet that the system re-created after a rotation or a restore: it has lost what its
     * screen gave it, so it does not show. Called from the sheet's onCreate.
     */
    public static void closeIfRecreated(DialogFragment sheet, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            sheet.setShowsDialog(false);
            sheet.dismiss();
        }
    }
}
