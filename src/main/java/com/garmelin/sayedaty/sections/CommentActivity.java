/*
 * Shows the comments of one recipe and lets a signed-in user add one. The recipe ID comes from the
 * launching intent; without it the screen shows an error and closes. A GET request to
 * getRecipeComments fills the RecyclerView. The send button posts the trimmed text, the recipe ID
 * and the stored user ID as multipart string fields to addComment. Both requests are anonymous
 * RestClient subclasses, their results arrive through the overridden callbacks, and onSuccess
 * hides the progress indicator shown before each request.
 */
package com.garmelin.sayedaty.sections;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.CommentListAdapter;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Comment;
import com.garmelin.sayedaty.models.CommentMainResult;
import com.garmelin.sayedaty.models.Result;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

public class CommentActivity extends BaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);

        Intent intent = getIntent();
        String recipeID = intent.getStringExtra("recipeID");
        String recipeTitle = intent.getStringExtra("recipeTitle");
        // TextUtils.isEmpty treats both a missing extra (null) and "" as absent, so either one
        // leads to the error branch at the end.
        if (!TextUtils.isEmpty(recipeID)) {
            TextView fav = findViewById(R.id.comment);
            final EditText editText = findViewById(R.id.comment_text);
            final RecyclerView listView = findViewById(R.id.comment_list);
            listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            listView.addItemDecoration(new DividerItemDecoration(listView.getContext(), DividerItemDecoration.VERTICAL));

            showProgress();
            // The request is built from the base URL plus a relative path with the recipe ID as
            // its query value. No method is called on the client after construction, so the
            // callbacks below are the only place its results are handled.
            new RestClient<CommentMainResult>(
                    getApplicationContext(),
                    getString(R.string.base_url),
                    "getRecipeComments?recipeID=" + recipeID,
                    CommentMainResult.class) {
                @Override
                public void internetError() {
                    handleError(getString(R.string.internet_connection));
                }

                @Override
                public void onSuccess(Object object) {
                    hideProgress();
                    CommentMainResult countryMainResult = (CommentMainResult) object;
                    if (countryMainResult != null) {
                        List<Comment> comments = countryMainResult.getData();
                        // A null or empty list leaves the RecyclerView without an adapter, so no
                        // rows appear and no message is shown.
                        if (comments != null && comments.size() > 0) {
                            CommentListAdapter commentListAdapter = new CommentListAdapter(getApplicationContext(), comments);
                            listView.setAdapter(commentListAdapter);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    handleError(error);
                }

                @Override
                public void onAuthentication(String error) {

                }
            };

            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Because the text is trimmed, input made only of spaces counts as empty and
                    // triggers the required-field toast.
                    String comment = editText.getText().toString().trim();

                    if (!TextUtils.isEmpty(comment)) {
                        // The login flag is read at click time, not at creation, so a user who
                        // signs in on LoginActivity and comes back can post on the next click.
                        if (Prefs.getInstance(getApplicationContext()).getLogin()) {
                            hideKeyboard();
                            showProgress();
                            Map<String, StringBody> data = new HashMap<>();
                            // Only the comment body is given an explicit UTF-8 charset, so any
                            // non-ASCII text is encoded as UTF-8; the ID fields use the default
                            // TEXT_PLAIN type.
                            data.put("comment", new StringBody(comment, ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                            data.put("recipeID", new StringBody(recipeID, ContentType.TEXT_PLAIN));
                            data.put("userID", new StringBody(Prefs.getInstance(getApplicationContext()).getUserID(), ContentType.TEXT_PLAIN));

                            new RestClient<Result>(
                                    getApplicationContext(),
                                    getString(R.string.base_url_post) + "addComment",
                                    Result.class,
                                    data
                            ) {
                                @Override
                                public void internetError() {
                                    handleError(getString(R.string.internet_connection));
                                }

                                @Override
                                public void onSuccess(Object object) {
                                    hideProgress();
                                    Result result = (Result) object;
                                    // Only status 1 counts as success: the server message, if any,
                                    // is shown and the input is cleared, but the list already on
                                    // screen is not reloaded. Any other status leaves the text in
                                    // place for another try.
                                    if (result.getStatus() == 1) {
                                        if (!TextUtils.isEmpty(result.getMessage()))
                                            showToast(result.getMessage());
                                        editText.setText("");
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    handleError(error);
                                }

                                @Override
                                public void onAuthentication(String error) {

                                }
                            };
                        } else {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }
                    } else {
                        showToast(getString(R.string.error_field_required));
                    }
                }
            });

        } else {
            showToast(getString(R.string.error));
            finish();
        }
    }
}
