/*
 * A click handler that each screen subclasses: on a tap it checks the stored login flag, picks the
 * add or remove endpoint from the recipe's current flag, and sends the request through a
 * RestClient. The tapped view is disabled while the request runs, and each of the four callbacks
 * enables it again. Only a status of 1 flips the recipe's flag and reaches favoriteDone; any other
 * status shows the server's message and leaves the flag as it was.
 */
package com.garmelin.sayedaty.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Recipe;
import com.garmelin.sayedaty.models.Result;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;

/**
 * Adds a recipe to the user's favourites, or removes it when it is one already, then calls
 * favoriteDone with 1 (now a favourite) or 0 (removed). A guest is sent to Login.
 */
public abstract class FavoriteClick implements View.OnClickListener {

    private final Activity activity;
    /**
     * The recipe object the caller holds, so its updated flag steers the next tap to the opposite
     * endpoint.
     */
    private final Recipe recipe;

    public FavoriteClick(Activity activity, Recipe recipe) {
        this.activity = activity;
        this.recipe = recipe;
    }

    public abstract void favoriteDone(int isFavorite);

    @Override
    public void onClick(View view) {
        Prefs prefs = Prefs.getInstance(activity);
        if (!prefs.getLogin()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        String recipeID = recipe.getRecipeID();
        // Any non-zero flag counts as a favourite.
        boolean isFavorite = recipe.getIsFavorite() != 0;
        // For example, favourite recipe 12 of user 5 gives
        // removeFromFavorite?userID=5&recipeID=12.
        String endpoint = (isFavorite ? "removeFromFavorite" : "addToFavorite")
                + "?userID=" + prefs.getUserID() + "&recipeID=" + recipeID;
        // Keeps a second tap from sending another request before the answer arrives.
        view.setEnabled(false);
        new RestClient<Result>(activity, activity.getString(R.string.base_url_post), endpoint, Result.class) {
            @Override
            public void onSuccess(Object result) {
                view.setEnabled(true);
                if (((Result) result).getStatus() != 1) {
                    Toast.makeText(activity, ((Result) result).getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // isFavorite was read before the request, so the new flag is its opposite.
                int now = isFavorite ? 0 : 1;
                recipe.setIsFavorite(now);
                favoriteDone(now);
            }

            @Override
            public void onError(String message) {
                view.setEnabled(true);
                Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthentication(String message) {
                // An authentication failure shows no message; only the view is enabled again.
                view.setEnabled(true);
            }

            @Override
            public void internetError() {
                view.setEnabled(true);
                Toast.makeText(activity, R.string.internet_connection, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
