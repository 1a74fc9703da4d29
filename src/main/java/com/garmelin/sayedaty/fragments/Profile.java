/*
 * Shows and edits the signed-in user's profile from the local Realm copy, and logs the user out.
 * onCreateView looks up the stored User by the ID in Prefs; only when one is found are the fields
 * filled, the country spinner built and saving wired. Saving needs every field filled, sends them
 * as multipart parts, plus an optional resized image, to the updateUserProfile endpoint, and on
 * status 1 writes the returned User back into Realm. The image comes from the picker flow: image
 * tap, optional permission request, startImageIntent, then onActivityResult, which sets the path
 * read at save time.
 */
package com.garmelin.sayedaty.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.User;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;
import com.garmelin.sayedaty.utils.CircleTransform;
import com.garmelin.sayedaty.utils.CompressImage;
import com.garmelin.sayedaty.utils.ExifUtils;
import com.garmelin.sayedaty.utils.GetFullPath;
import com.garmelin.sayedaty.utils.ImageClickListenerFragment;
import com.garmelin.sayedaty.utils.Methods;
import com.garmelin.sayedaty.utils.PermissionUtil;
import com.garmelin.sayedaty.utils.ShowCalendar;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class Profile extends BaseFragment {

    /**
     * Request code for the picker; onActivityResult acts only on results that carry it.
     */
    private final int PICK_IMAGE = 1;
    /**
     * File system path of the picked image, set in onActivityResult; while it is empty, saving
     * sends no image part.
     */
    private String path;
    private AlertDialog.Builder builder;
    /**
     * Kept in a field so the No button and onDestroy can dismiss the logout dialog.
     */
    private AlertDialog alertDialog;
    private ImageView profileImage;
    private LinearLayout mainLayout;
    /**
     * Country name chosen in the spinner, null while the prompt entry is selected; saving refuses
     * to send while it is empty.
     */
    private String countrySelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile, container, false);
        // The realm field comes from BaseFragment; this one instance serves the user lookup, the
        // logout wipe and the write-back after saving.
        realm = Realm.getDefaultInstance();
        profileImage = view.findViewById(R.id.profile_image);
        TextView saveBtn = view.findViewById(R.id.save);
        mainLayout = view.findViewById(R.id.main_layout);

        ImageView logOutImage = view.findViewById(R.id.logout);
        logOutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder = new AlertDialog.Builder(getActivity());
                alertDialog = builder
                        .setTitle(getString(R.string.logout))
                        .setMessage(getString(R.string.logout_message))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Logout clears the stored preferences, then deletes every Realm
                                // object inside one transaction, since Realm writes must run
                                // within a transaction.
                                Prefs.getInstance(getContext()).clear();
                                realm.beginTransaction();
                                realm.deleteAll();
                                realm.commitTransaction();
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                // finishAffinity closes this activity and those below it in the
                                // task, so pressing back on the login screen does not return to
                                // signed-in screens.
                                getActivity().finishAffinity();
                                startActivity(intent);
                                // The Facebook session is ended only if one exists, so users who
                                // signed in another way skip this step.
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();

                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                alertDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        // Only the first match is used; with no match the form stays unfilled and only an error
        // toast is shown, although the image tap is still wired below.
        RealmResults<User> users = realm.where(User.class).equalTo("userID", Prefs.getInstance(getContext()).getUserID()).findAll();
        if (users != null && users.size() > 0) {
            User user = users.get(0);
            Spinner countriesSpinner = view.findViewById(R.id.country);
            // Country names are the display names of every available locale in the device's
            // current language; empty names, repeats and names containing Israel are left out.
            Locale[] locales = Locale.getAvailableLocales();
            final ArrayList<String> countries = new ArrayList<String>();
            for (Locale locale : locales) {
                String country = locale.getDisplayCountry();
                if (!TextUtils.isEmpty(country) && (!countries.contains(country)) && (!country.contains("Israel"))) {
                    countries.add(country);
                }
            }
            // Sorting must come first because binarySearch needs an ascending list.
            Collections.sort(countries);
            // Searched before the prompt is inserted at 0, hence the +1 in setSelection: a country
            // found at index 7 is selected at 8, and a null country gives -1 + 1 = 0, the prompt.
            int position = user.getCountry() == null ? -1 : Collections.binarySearch(countries, user.getCountry());
            countries.add(0, getString(R.string.prompt_country));
            String[] items = new String[countries.size()];
            countries.toArray(items); // fill the array
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_profile, items);
            countriesSpinner.setAdapter(adapter);
            countriesSpinner.setSelection(position + 1);
            countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Child 0 is the view showing the current choice; it may not exist yet, hence
                    // the null check, and is recoloured and set left to right on each selection.
                    TextView tvName = (TextView) adapterView.getChildAt(0);
                    if (tvName != null) {
                        tvName.setTextColor(Color.BLACK);
                        tvName.setTextDirection(View.TEXT_DIRECTION_LTR);
                    }
                    // Index 0 is the prompt entry, which picks no country; any other i maps
                    // straight into the list that includes the prompt.
                    countrySelected = i == 0 ? null : countries.get(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            EditText phone_number = view.findViewById(R.id.phone_number);
            EditText user_name = view.findViewById(R.id.user_name);
            EditText user_last_name = view.findViewById(R.id.user_last_name);
            TextView user_birthday = view.findViewById(R.id.user_birthday);
            EditText user_email = view.findViewById(R.id.user_email);

            // Each field is set only when the stored value is non-empty, leaving the view's own
            // text otherwise.
            if (!TextUtils.isEmpty(user.getLastName()))
                user_last_name.setText(user.getLastName());
            if (!TextUtils.isEmpty(user.getFirstName()))
                user_name.setText(user.getFirstName());
            if (!TextUtils.isEmpty(user.getBirthday()))
                user_birthday.setText(user.getBirthday());
            if (!TextUtils.isEmpty(user.getEmail()))
                user_email.setText(user.getEmail());
            if (!TextUtils.isEmpty(user.getImage()))
                Picasso.get().load(user.getImage()).transform(new CircleTransform()).fit().centerCrop().into(profileImage);
            if (!TextUtils.isEmpty(user.getPhone()))
                phone_number.setText(user.getPhone());

            user_birthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The calendar needs a live activity, so taps after the fragment is detached
                    // do nothing.
                    if(getActivity() != null && isAdded()) {
                        final TextView birthday = user_birthday;
                        // The chosen date reaches the field through updateLabel, which writes the
                        // label straight into the birthday view.
                        new ShowCalendar(getActivity()) {
                            @Override
                            public void updateLabel(String label) {
                                birthday.setText(label);
                            }
                        };
                    }
                }
            });

            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phone = phone_number.getText().toString().trim();
                    String lastName = user_last_name.getText().toString().trim();
                    String firstName = user_name.getText().toString().trim();
                    // The birthday is sent exactly as the label text shown in the view.
                    String birthday = user_birthday.getText().toString().trim();

                    String email = user_email.getText().toString().trim();
                    // All six values must be non-empty, and then the email must pass
                    // Methods.isValidEmail; each failure shows its own toast and nothing is sent.
                    if (!TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(birthday)
                            && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countrySelected)) {
                        if (Methods.isValidEmail(email)) {

                            // The keyboard is hidden and progress shown before the request;
                            // onSuccess hides the progress again.
                            hideKeyboard();
                            showProgress();
                            // Every text part is plain text encoded as UTF-8, keyed by the field
                            // names sent to the endpoint.
                            Map<String, ContentBody> parts = new HashMap<>();
                            parts.put("userID", new StringBody(Prefs.getInstance(getContext()).getUserID(), ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                            parts.put("firstname", new StringBody(firstName, ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                            parts.put("lastname", new StringBody(lastName, ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                            parts.put("phone", new StringBody(phone, ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                            parts.put("birthday", new StringBody(birthday, ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                            parts.put("country", new StringBody(countrySelected, ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                            parts.put("email", new StringBody(email, ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                            // Gender is not editable here; the stored value is sent back
                            // unchanged, or "" when the account has none.
                            parts.put("gender", new StringBody(user.getGender() == null ? "" : user.getGender(), ContentType.TEXT_PLAIN.withCharset("UTF-8")));

                            // The image is included only after a pick while this fragment is
                            // alive; path is never filled from the stored user.
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);

                                Bitmap bitmap = CompressImage.decodeSampledBitmap(file, 400, 400);
                                bitmap = ExifUtils.rotateBitmap(path, bitmap);
                                // The uploaded bytes are rebuilt from the decoded and rotated
                                // bitmap, so the picked file itself is never sent.
                                byte[] bitmapData = CompressImage.getBytesFromBitmap(bitmap);
                                // A fixed file name in the public DCIM folder is used, so each
                                // save overwrites the previous upload file.
                                File sourceFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/upload.png");
                                try {
                                    if (!sourceFile.exists()) {
                                        sourceFile.createNewFile();
                                    }
                                    FileOutputStream fos = new FileOutputStream(sourceFile);
                                    fos.write(bitmapData);
                                    // On an IOException the image part is left out and the profile
                                    // fields are still sent.
                                    FileBody fileToUpload = new FileBody(sourceFile);
                                    parts.put("image", fileToUpload);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The request targets base_url_post plus updateUserProfile and carries
                            // the parts map; its outcome comes back through the callbacks below.
                            new RestClient<User>(getContext(), getString(R.string.base_url_post) + "updateUserProfile", User.class, parts) {
                                @Override
                                public void internetError() {
                                    // Connection failures and server errors both go to
                                    // handleError, each with its own message.
                                    handleError(getString(R.string.internet_connection));
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    hideProgress();
                                    User user = (User) result;
                                    // A status of 1 means the update was accepted: the message is
                                    // shown if present and the returned User replaces the stored
                                    // one with the same primary key. Any other status only shows
                                    // the message and leaves Realm unchanged.
                                    if (user != null) {
                                        if (user.getStatus() == 1) {
                                            if (!TextUtils.isEmpty(user.getMessage()))
                                                showToast(user.getMessage());
                                            realm.beginTransaction();
                                            realm.copyToRealmOrUpdate(user);
                                            realm.commitTransaction();
                                        } else {
                                            if (!TextUtils.isEmpty(user.getMessage()))
                                                showToast(user.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    handleError(message);
                                }
                                // Authentication callbacks have no effect on this screen.
                                @Override
                                public void onAuthentication(String message) {
                                }
                            };

                        } else {
                            showToast(getString(R.string.error_invalid_email));
                        }
                    } else {
                        showToast(getString(R.string.error_field_required));
                    }
                }
            });

        } else {
            showToast(getString(R.string.error));
        }
        // The image tap goes through ImageClickListenerFragment, given this fragment and the main
        // layout; its startIntent hook opens the picker.
        profileImage.setOnClickListener(new ImageClickListenerFragment(this, mainLayout) {
            @Override
            public void startIntent() {
                startImageIntent();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-open logout dialog from outliving the fragment.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data is used; a cancel leaves path and the shown image as
        // they were.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                // The content URI is turned into a file path for the save step; an empty result
                // leaves the preview unchanged but still replaces path, and any exception is
                // printed and ignored.
                path = GetFullPath.getPath(getContext(), uri);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // Preview only; nothing is uploaded until the save button is tapped.
                    Picasso.get().load(file).fit().centerCrop().transform(new CircleTransform()).into(profileImage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void startImageIntent() {
        // The chooser offers ACTION_GET_CONTENT for any image, with a gallery ACTION_PICK added as
        // an extra initial option; either one returns through onActivityResult with PICK_IMAGE.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Intent intentGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentGallery.setType("image/*");

        Intent chooser = Intent.createChooser(intent, "Select Image");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentGallery});

        startActivityForResult(chooser, PICK_IMAGE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The image tap's request is handled here: the picker opens only when every permission was
        // granted, otherwise a snackbar is shown. Other codes go to the superclass.
        if (requestCode == ImageClickListenerFragment.REQUEST_CODE) {
            new PermissionUtil(grantResults) {
                @Override
                public void permission(boolean isAllGranted) {
                    if (isAllGranted) {
                        startImageIntent();
                    } else {
                        showSnackBar(mainLayout, R.string.permission_images_not_granted, Snackbar.LENGTH_SHORT, 0, 0, null);
                    }
                }
            };
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * With actionResId 0 a plain snackbar is shown; otherwise a Yes action requests the given
     * permissions again with the given code. The only call in this class passes 0.
     */
    private void showSnackBar(View parent, int resId, int length, int actionResId, final int requestCode, final String[] permissions) {
        if (actionResId == 0) {
            Snackbar.make(parent, resId, length).show();
        } else {
            Snackbar.make(parent, resId, length)
                    .setAction(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
                        }
                    })
                    .show();
        }
    }
}
