/*
 * Builds an advanced recipe search screen with three on/off filters (video, step-by-step, members'
 * recipes) and three multi-select lists (categories, chefs, cuisines) read from the default Realm.
 * Each list puts its first four rows in a visible container and the rest in a second container,
 * which a "show more" text expands and collapses. Tapping a row adds or removes its id in that
 * list's map and shows or hides a tick. The search button reads all six pieces of state, builds a
 * relative query string from them, and starts FilterResultActivity with it.
 */
package com.garmelin.sayedaty.sections;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.models.Chef;
import com.garmelin.sayedaty.models.Cusine;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;

/**
 * Holds all selection state in instance fields that the click listeners change. The state is read
 * only when the search button is tapped, so nothing is sent until then.
 */
public class AdvancedSearch extends BaseActivity {
    /**
     * Each of the three maps works as a set: the key and the value are both the selected id, and
     * membership is tested with get(id) != null. Because these are HashMaps, the ids come out in
     * hash order rather than in tap order when the query is built.
     */
    private final HashMap<String, String> categoriesSelected = new HashMap<>();
    private final HashMap<String, String> cuisineSelected = new HashMap<>();
    private final HashMap<String, String> chefsSelected = new HashMap<>();
    /**
     * The flags are kept as the strings "0" and "1" so they can be concatenated straight into the
     * query string. All three start at "0", meaning the filter is off.
     */
    private String hasVideo = "0";
    private String hasStepbyStep = "0";
    private String isMembersRecipe = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, or every lookup below returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_search);
        LinearLayout categories = findViewById(R.id.categories_shown);
        TextView show_more_categories = findViewById(R.id.show_more_categories);
        LinearLayout categories_more = findViewById(R.id.categories_more);
        LinearLayout cuisine = findViewById(R.id.cuisine_shown);
        TextView show_more_cuisine = findViewById(R.id.show_more_cuisine);
        TextView video_recipes = findViewById(R.id.video_recipes);
        TextView step_recipes = findViewById(R.id.step_recipes);
        TextView member_recipes = findViewById(R.id.member_recipes);
        ImageView tick_videos = findViewById(R.id.tick_videos);
        ImageView tick_members = findViewById(R.id.tick_members);
        ImageView tick_steps = findViewById(R.id.tick_steps);
        TextView advanced_search = findViewById(R.id.advanced_search);

        // Each tap flips hasVideo between "0" and "1" and shows or hides the matching tick. The
        // flag and the tick stay in step only because this listener is the one place that changes
        // both.
        video_recipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasVideo.equals("0")) {
                    hasVideo = "1";
                    tick_videos.setVisibility(View.VISIBLE);
                } else {
                    hasVideo = "0";
                    tick_videos.setVisibility(View.GONE);
                }
            }
        });
        // Same toggle as the video filter, driving hasStepbyStep and tick_steps.
        step_recipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStepbyStep.equals("0")) {
                    hasStepbyStep = "1";
                    tick_steps.setVisibility(View.VISIBLE);
                } else {
                    hasStepbyStep = "0";
                    tick_steps.setVisibility(View.GONE);
                }
            }
        });
        // Same toggle again, driving isMembersRecipe and tick_members.
        member_recipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMembersRecipe.equals("0")) {
                    isMembersRecipe = "1";
                    tick_members.setVisibility(View.VISIBLE);
                } else {
                    isMembersRecipe = "0";
                    tick_members.setVisibility(View.GONE);
                }
            }
        });

        // The cuisine items past the fourth are added here, and the cuisine "show more" toggle
        // expands and collapses it.
        LinearLayout cuisine_more = findViewById(R.id.cuisine_more);
        LinearLayout chefs = findViewById(R.id.chefs_shown);
        TextView show_more_chefs = findViewById(R.id.show_more_chefs);
        LinearLayout chefs_more = findViewById(R.id.chefs_more);

        // Assigns the realm field that the activity inherits, then queries every stored Category.
        // The lists built below follow the order of these query results.
        realm = Realm.getDefaultInstance();
        final List<Category> cats = realm.where(Category.class).findAll();

        // A null or empty result skips all row inflation. The show-more listener further down is
        // still attached, so its toggle works on an empty container.
        if (cats != null && cats.size() > 0) {
            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The typeface is loaded once per list and shared by every row in that list.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "GESSTwoMedium Medium.otf");
            int itemNum;
            // itemNum caps the visible rows at four. With 10 categories, itemNum is 4: rows 0 to 3
            // go into categories and rows 4 to 9 into categories_more. With 3 categories, itemNum
            // is 3 and the second loop runs zero times.
            if (cats.size() > 4) {
                itemNum = 4;
            } else {
                itemNum = cats.size();
            }
            for (int i = 0; i < itemNum; i++) {
                final Category category = cats.get(i);
                // Passing a null parent means the item root's own layout params are not applied.
                // addView then gives the row the container's default params.
                final View itemView = vi.inflate(R.layout.advanced_search_item, null);
                final ImageView tick = itemView.findViewById(R.id.tick);
                TextView name = itemView.findViewById(R.id.name);
                name.setTypeface(typeface);
                // If the title is empty, the row keeps whatever text the item layout defines.
                if (!TextUtils.isEmpty(category.getTitle())) {
                    name.setText(category.getTitle());
                }
                // The listener captures this row's category and tick, so each row toggles only its
                // own id in categoriesSelected.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (categoriesSelected.get(category.getId()) != null) {
                            categoriesSelected.remove(category.getId());
                            // INVISIBLE keeps the tick's space in the row. The three flag ticks
                            // above use GONE instead.
                            tick.setVisibility(View.INVISIBLE);
                        } else {
                            categoriesSelected.put(category.getId(), category.getId());
                            tick.setVisibility(View.VISIBLE);
                        }
                    }
                });
                categories.addView(itemView);
            }

            // Starts where the visible loop stopped, so every category lands in exactly one of the
            // two containers.
            for (int i = itemNum; i < cats.size(); i++) {
                final Category category = cats.get(i);
                final View itemView = vi.inflate(R.layout.advanced_search_item, null);
                final ImageView tick = itemView.findViewById(R.id.tick);
                TextView name = itemView.findViewById(R.id.name);
                if (!TextUtils.isEmpty(category.getTitle())) {
                    name.setText(category.getTitle());
                }
                name.setTypeface(typeface);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (categoriesSelected.get(category.getId()) != null) {
                            categoriesSelected.remove(category.getId());
                            tick.setVisibility(View.INVISIBLE);
                        } else {
                            categoriesSelected.put(category.getId(), category.getId());
                            tick.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // These overflow rows are added whether or not the container is showing. The
                // show-more toggle only changes the container's visibility.
                categories_more.addView(itemView);

            }
        }
        // Only View.GONE counts as collapsed, and the label switches between the show_less and
        // show_more strings. If categories_more starts in any state other than GONE, the first tap
        // hides it and sets the label to show_more.
        show_more_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categories_more.getVisibility() == View.GONE) {
                    categories_more.setVisibility(View.VISIBLE);
                    show_more_categories.setText(getString(R.string.show_less));
                } else {
                    categories_more.setVisibility(View.GONE);
                    show_more_categories.setText(getString(R.string.show_more));
                }
            }
        });


        // Chefs repeat the category pattern. They use chefsSelected, the chefs container for the
        // first four rows, and chefs_more for the rest.
        final List<Chef> chefList = realm.where(Chef.class).findAll();

        if (chefList != null && chefList.size() > 0) {
            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "GESSTwoMedium Medium.otf");
            int itemNum;
            if (chefList.size() > 4) {
                itemNum = 4;
            } else {
                itemNum = chefList.size();
            }
            for (int i = 0; i < itemNum; i++) {
                final Chef chef = chefList.get(i);
                final View itemView = vi.inflate(R.layout.advanced_search_item, null);
                final ImageView tick = itemView.findViewById(R.id.tick);
                TextView name = itemView.findViewById(R.id.name);
                name.setTypeface(typeface);

                if (!TextUtils.isEmpty(chef.getTitle())) {
                    name.setText(chef.getTitle());
                }
                // The toggle logic matches the category rows, keyed by chef id.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chefsSelected.get(chef.getId()) != null) {
                            chefsSelected.remove(chef.getId());
                            tick.setVisibility(View.INVISIBLE);
                        } else {
                            chefsSelected.put(chef.getId(), chef.getId());
                            tick.setVisibility(View.VISIBLE);
                        }
                    }
                });
                chefs.addView(itemView);

            }

            // Chef rows from index itemNum to the end go into chefs_more.
            for (int i = itemNum; i < chefList.size(); i++) {
                final Chef chef = chefList.get(i);
                final View itemView = vi.inflate(R.layout.advanced_search_item, null);
                final ImageView tick = itemView.findViewById(R.id.tick);
                TextView name = itemView.findViewById(R.id.name);

                if (!TextUtils.isEmpty(chef.getTitle())) {
                    name.setText(chef.getTitle());
                }
                name.setTypeface(typeface);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chefsSelected.get(chef.getId()) != null) {
                            chefsSelected.remove(chef.getId());
                            tick.setVisibility(View.INVISIBLE);
                        } else {
                            chefsSelected.put(chef.getId(), chef.getId());
                            tick.setVisibility(View.VISIBLE);
                        }
                    }
                });
                chefs_more.addView(itemView);

            }
        }

        // Same GONE check and label swap as the category toggle, applied to chefs_more.
        show_more_chefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chefs_more.getVisibility() == View.GONE) {
                    chefs_more.setVisibility(View.VISIBLE);
                    show_more_chefs.setText(getString(R.string.show_less));
                } else {
                    chefs_more.setVisibility(View.GONE);
                    show_more_chefs.setText(getString(R.string.show_more));
                }
            }
        });


        // Cuisines follow the same pattern, with ids collected in cuisineSelected.
        final List<Cusine> cuisines = realm.where(Cusine.class).findAll();

        if (cuisines != null && cuisines.size() > 0) {
            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "GESSTwoMedium Medium.otf");
            int itemNum;
            // Same split again: four visible rows, and the rest go in the cuisine_more container.
            if (cuisines.size() > 4) {
                itemNum = 4;
            } else {
                itemNum = cuisines.size();
            }
            for (int i = 0; i < itemNum; i++) {
                final Cusine cusine = cuisines.get(i);
                final View itemView = vi.inflate(R.layout.advanced_search_item, null);
                final ImageView tick = itemView.findViewById(R.id.tick);
                TextView name = itemView.findViewById(R.id.name);
                name.setTypeface(typeface);

                if (!TextUtils.isEmpty(cusine.getTitle())) {
                    name.setText(cusine.getTitle());
                }
                // The toggle logic matches the other lists, keyed by cusine id.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cuisineSelected.get(cusine.getId()) != null) {
                            cuisineSelected.remove(cusine.getId());
                            tick.setVisibility(View.INVISIBLE);
                        } else {
                            cuisineSelected.put(cusine.getId(), cusine.getId());
                            tick.setVisibility(View.VISIBLE);
                        }
                    }
                });
                cuisine.addView(itemView);

            }

            for (int i = itemNum; i < cuisines.size(); i++) {
                final Cusine cusine = cuisines.get(i);
                final View itemView = vi.inflate(R.layout.advanced_search_item, null);
                final ImageView tick = itemView.findViewById(R.id.tick);
                TextView name = itemView.findViewById(R.id.name);

                if (!TextUtils.isEmpty(cusine.getTitle())) {
                    name.setText(cusine.getTitle());
                }
                name.setTypeface(typeface);
                // Overflow cuisine rows share the same selection map as the visible ones, so the
                // same id is tracked whichever container its row sits in.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cuisineSelected.get(cusine.getId()) != null) {
                            cuisineSelected.remove(cusine.getId());
                            tick.setVisibility(View.INVISIBLE);
                        } else {
                            cuisineSelected.put(cusine.getId(), cusine.getId());
                            tick.setVisibility(View.VISIBLE);
                        }
                    }
                });
                cuisine_more.addView(itemView);

            }
        }

        // Same GONE check and label swap, applied to cuisine_more.
        show_more_cuisine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cuisine_more.getVisibility() == View.GONE) {
                    cuisine_more.setVisibility(View.VISIBLE);
                    show_more_cuisine.setText(getString(R.string.show_less));
                } else {
                    cuisine_more.setVisibility(View.GONE);
                    show_more_cuisine.setText(getString(R.string.show_more));
                }
            }
        });

        // The query is built fresh on every tap from the current flags and maps, so repeated taps
        // reflect any changes made in between.
        advanced_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FilterResultActivity.class);
                // The three flags are always present. For example, with only video switched on the
                // base is "filterRecipes?hasVideo=1&hasStepbyStep=0&isMembersRecipe=0".
                String url = "filterRecipes?hasVideo=" + hasVideo + "&hasStepbyStep=" + hasStepbyStep + "&isMembersRecipe=" + isMembersRecipe;
                // Each id is appended followed by a comma, then the substring drops the last
                // character. For categories 3 and 7 this gives "&category=3,7" or "&category=7,3",
                // depending on HashMap order.
                if (categoriesSelected.keySet().size() > 0) {
                    url = url.concat("&category=");
                    for (String cat_id : categoriesSelected.keySet()) {
                        url = url.concat(cat_id + ",");
                    }
                    // Cutting one character is only correct because size > 0 guarantees at least
                    // one trailing comma was added. An empty map adds no parameter at all.
                    url = url.substring(0, url.length() - 1);
                }
                // The cuisine parameter always comes after category and before chef in the string,
                // whatever order the lists appear in on screen.
                if (cuisineSelected.keySet().size() > 0) {
                    url = url.concat("&cuisine=");
                    for (String cuisine_id : cuisineSelected.keySet()) {
                        url = url.concat(cuisine_id + ",");
                    }
                    url = url.substring(0, url.length() - 1);

                }
                // Chef ids use the same comma-join and trim as the other two lists.
                if (chefsSelected.keySet().size() > 0) {
                    url = url.concat("&chef=");
                    for (String chef_id : chefsSelected.keySet()) {
                        url = url.concat(chef_id + ",");
                    }
                    url = url.substring(0, url.length() - 1);

                }
                // The string goes out under the extra key "url", so the receiving activity has to
                // read that same key.
                intent.putExtra("url", url);
                startActivity(intent);

            }
        });
    }
}
