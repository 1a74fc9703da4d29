/*
 * Builds the home screen and reads today's Umm al-Qura month: in Ramadan it shows the Ramadan
 * header art and requests getHomeDataRamadan, and otherwise it shows the spatula and requests
 * GetHomeData. The request is kept in the inherited client field, so BaseFragment's onDestroy can
 * cancel it. onSuccess reverses the recipe list, hands it to a right-to-left pager that opens on
 * its last index, and stores the tip. Clicks on read-more or the tip area open TipDetailsActivity
 * with the tip as JSON, but only after a tip has arrived.
 */
package com.garmelin.sayedaty.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.RecipePagerAdapter;
import com.garmelin.sayedaty.models.HomePageModelResult;
import com.garmelin.sayedaty.models.Recipe;
import com.garmelin.sayedaty.models.Tip;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.TipDetailsActivity;
import com.garmelin.sayedaty.sections.chefTips.ChefTipsActivity;
import com.garmelin.sayedaty.ui.ViewPagerRTL;
import com.garmelin.sayedaty.utils.CircleTransform;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Home screen showing the recipes pager and a chef tip
 */
public class MainPageFragment extends BaseFragment {
    /**
     * This stays null until a successful response, so the two tip click listeners check it before
     * opening details.
     */
    private Tip tip;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_screen, container, false);

        TextView tipTitle = rootView.findViewById(R.id.tip_header);
        ViewPagerRTL recipePager = rootView.findViewById(R.id.recipe_pager);
        LinearLayout tipsLayout = rootView.findViewById(R.id.tip_layout);
        ImageView tipImage = rootView.findViewById(R.id.tip_image);
        TextView name = rootView.findViewById(R.id.tip_title);
        TextView allTips = rootView.findViewById(R.id.all_tips);

        // The loader goes up before the request. onSuccess dismisses it directly, and the error
        // callbacks dismiss it through handleError.
        showProgress();
        TextView label = rootView.findViewById(R.id.label);
        TextView readMore = rootView.findViewById(R.id.read_more);
        UmmalquraCalendar ummalquraCalendar = new UmmalquraCalendar();
        ImageView spatula = rootView.findViewById(R.id.spatula);
        ImageView ramadan = rootView.findViewById(R.id.ramadan);
        ImageView frameLeft = rootView.findViewById(R.id.frame_left);
        ImageView frameRight = rootView.findViewById(R.id.frame_right);
        ImageView imageView = rootView.findViewById(R.id.right_tablet);

        // The right_tablet image is shown only when isTablet is true.
        if (isTablet()) {
            imageView.setVisibility(View.VISIBLE);
        } else imageView.setVisibility(View.GONE);

//        0 = محرم
//        1 = صفر
//        2 = ربيع اﻷول
//        3 = ربيع اﻵخر
//        4 = جمادى اﻷول
//        5 = جمادى اﻵخرة
//        6 = رجب
//        7 = شعبان
//        8 = رمضان
//        9 = شوال
//        10 = ذو القعدة
//        11 = ذو الحجة
        if (ummalquraCalendar.get(Calendar.MONTH) == 8) {
            // MONTH is zero-based, so 8 is Ramadan. In that month the frames and Ramadan art
            // replace the spatula, and the tip header uses its Ramadan text.
            tipTitle.setText(getString(R.string.tip_title_ramadan));

            ramadan.setVisibility(View.VISIBLE);
            spatula.setVisibility(View.GONE);
            frameLeft.setVisibility(View.VISIBLE);
            frameRight.setVisibility(View.VISIBLE);

            // The callbacks below cast the result to HomePageModelResult, which is the class
            // passed here.
            client = new RestClient<HomePageModelResult>(getContext(), getString(R.string.base_url), "getHomeDataRamadan", HomePageModelResult.class) {
                @Override
                public void internetError() {
                    handleError(getString(R.string.internet_connection));
                }

                @Override
                public void onSuccess(Object serializedObject) {
                    hideProgress();
                    // Only the Ramadan branch shows the category label; the other branch never
                    // touches it.
                    label.setVisibility(View.VISIBLE);
                    HomePageModelResult homePageModelResult = (HomePageModelResult) serializedObject;
                    List<Recipe> recipes = homePageModelResult.getRecipes();

                    if (recipes != null && recipes.size() > 0) {

                        // This reverses the list in place by swapping each item in the first half
                        // with its mirror. For example, [A,B,C,D,E] goes through swaps 0↔4 and 1↔3
                        // and ends as [E,D,C,B,A]. The middle item C stays put.
                        for (int i = 0; i < recipes.size() / 2; i++) {
                            Collections.swap(recipes, i, recipes.size() - 1 - i);
                        }
                        // The label is set here for the last item because that page is selected at
                        // the start. The page listener is added only after setCurrentItem, so it
                        // never sees that first selection.
                        if (!TextUtils.isEmpty(recipes.get(recipes.size() - 1).getContentType())) {
                            label.setText(recipes.get(recipes.size() - 1).getContentType());
                        } else label.setText("");

                        RecipePagerAdapter adapter = new RecipePagerAdapter(getContext(), recipes);
                        recipePager.setAdapter(adapter);
                        recipePager.setRtlOriented(true);
                        // Opening on the last index shows the server's first recipe first. For
                        // example, after the reversal above, index 4 holds A.
                        recipePager.setCurrentItem(recipes.size() - 1);

                        recipePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                //set header according to it's category
                                Recipe recipe = recipes.get(position);
                                // position indexes the reversed list, which is the same list the
                                // adapter shows, so label and page stay in step.
                                if (!TextUtils.isEmpty(recipe.getContentType())) {
                                    label.setText(recipe.getContentType());
                                } else label.setText("");
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                    // The tip is read even when there are no recipes. With a null tip, the image
                    // and title keep their layout defaults and the tip clicks do nothing.
                    tip = homePageModelResult.getTip();
                    if (tip != null) {
                        // fit() waits for tipImage to be measured, centerCrop fills it, and the
                        // cropped bitmap is then passed through CircleTransform.
                        Picasso.get().load(tip.getImage()).fit().centerCrop().transform(new CircleTransform()).into(tipImage);
                        name.setText(tip.getTitle());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    handleError(errorMessage);
                }

                @Override
                public void onAuthentication(String message) {

                }
            };
        } else {
            frameLeft.setVisibility(View.GONE);
            frameRight.setVisibility(View.GONE);
            spatula.setVisibility(View.VISIBLE);
            ramadan.setVisibility(View.GONE);

            // This branch handles the response like the Ramadan one but leaves the category label
            // alone.
            client = new RestClient<HomePageModelResult>(getContext(), getString(R.string.base_url), "GetHomeData", HomePageModelResult.class) {
                @Override
                public void internetError() {
                    handleError(getString(R.string.internet_connection));
                }

                @Override
                public void onSuccess(Object serializedObject) {
                    hideProgress();
                    HomePageModelResult homePageModelResult = (HomePageModelResult) serializedObject;
                    List<Recipe> recipes = homePageModelResult.getRecipes();

                    if (recipes != null && recipes.size() > 0) {

                        // This uses the same in-place reversal as the Ramadan branch, so the
                        // server's first recipe lands on the last index that is selected next.
                        for (int i = 0; i < recipes.size() / 2; i++) {
                            Collections.swap(recipes, i, recipes.size() - 1 - i);
                        }
                        RecipePagerAdapter adapter = new RecipePagerAdapter(getContext(), recipes);
                        recipePager.setAdapter(adapter);
                        recipePager.setRtlOriented(true);
                        recipePager.setCurrentItem(recipes.size() - 1);
                    }

                    // As in the Ramadan branch, a missing tip leaves the tip views untouched.
                    tip = homePageModelResult.getTip();
                    if (tip != null) {
                        Picasso.get().load(tip.getImage()).fit().centerCrop().transform(new CircleTransform()).into(tipImage);
                        name.setText(tip.getTitle());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    handleError(errorMessage);
                }

                @Override
                public void onAuthentication(String message) {

                }
            };
        }

        allTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ChefTipsActivity.class));
            }
        });

        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tip != null) {
                    Intent intent = new Intent(getContext(), TipDetailsActivity.class);
                    // The tip travels as a Gson JSON string under the key "tip", so the receiving
                    // screen has to parse that key.
                    intent.putExtra("tip", new Gson().toJson(tip));
                    startActivity(intent);
                }
            }
        });
        // A tap on the tip area opens the same details screen as read-more, with the same null
        // check.
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tip != null) {
                    Intent intent = new Intent(getContext(), TipDetailsActivity.class);
                    intent.putExtra("tip", new Gson().toJson(tip));
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This hides the keyboard and dismisses the loader when the configuration changes. A later
        // onSuccess or error just calls hideProgress again on the same dialog.
        hideKeyboard();
        hideProgress();
    }
}
