/*
 * Builds the list of entries shown on the more tab and sends each tap to a screen. onCreateView
 * fills six BottomTab items, each an icon resource plus a title string, in a fixed order and hands
 * them to MoreListAdapter, which reports a tapped row by its index. The click callback maps that
 * index back to a destination, so the order in which items are added and the index checks must
 * change together. The first three destinations need a signed-in user, read from Prefs at tap
 * time, and open the login screen otherwise.
 */
package com.garmelin.sayedaty.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.MoreListAdapter;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.BottomTab;
import com.garmelin.sayedaty.sections.PrivacyPolicyActivity;
import com.garmelin.sayedaty.sections.addRecipe.AddRecipeActivity;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;
import com.garmelin.sayedaty.sections.chefTips.ChefTipsActivity;
import com.garmelin.sayedaty.sections.cookingGuide.CookingGuideActivity;
import com.garmelin.sayedaty.sections.scheduledRecipes.ScheduleActivity;
import com.garmelin.sayedaty.sections.shoppingList.listing.ShoppingListActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment{

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        RecyclerView rv_list = view.findViewById(R.id.tab_list);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv_list.setLayoutManager(llm);
        // Indexes in this list are the positions the click handler tests: add recipe 0, shopping
        // list 1, schedule 2, tips 3, cooking guide 4, privacy policy 5.
        List<BottomTab> data = new ArrayList<>();
        BottomTab bottomTab = new BottomTab();
        bottomTab.setImage(R.drawable.add_recipe);
        bottomTab.setTitle(getString(R.string.add_recipe));
        data.add(bottomTab);

        // A fresh object is created for each entry; calling the setters again on the previous one
        // would change the item already in the list.
        bottomTab = new BottomTab();
        bottomTab.setImage(R.drawable.shopping_list_black);
        bottomTab.setTitle(getString(R.string.shopping_list));
        data.add(bottomTab);


        bottomTab = new BottomTab();
        bottomTab.setImage(R.drawable.cooking_calendar);
        bottomTab.setTitle(getString(R.string.bottom_schedule));
        data.add(bottomTab);

        bottomTab = new BottomTab();
        bottomTab.setImage(R.drawable.tips);
        bottomTab.setTitle(getString(R.string.tips));
        data.add(bottomTab);


        bottomTab = new BottomTab();
        bottomTab.setImage(R.drawable.tips);
        bottomTab.setTitle(getString(R.string.cooking_guide));
        data.add(bottomTab);

        bottomTab = new BottomTab();
        bottomTab.setImage(R.drawable.ic_privacy_policy);
        bottomTab.setTitle(getString(R.string.privacy_policy));
        data.add(bottomTab);



        // The adapter receives the list and a callback; only the tapped position comes back, not
        // the item, so the checks below depend on the order above.
        rv_list.setAdapter(new MoreListAdapter(data, new MoreListAdapter.OnMoreListItemClicked() {
            @Override
            public void onItemClicked(int position) {
                if (position == 0) {
                    // The login flag is read on every tap rather than once at creation, so signing
                    // in elsewhere takes effect without rebuilding the list.
                    if (Prefs.getInstance(getContext()).getLogin()) {
                        startActivity(new Intent(getContext(), AddRecipeActivity.class));
                    } else {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                } else if (position == 1) {
                    if (Prefs.getInstance(getContext()).getLogin()) {
                        startActivity(new Intent(getActivity(), ShoppingListActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else if (position == 2) {

                    if (Prefs.getInstance(getContext()).getLogin()) {
                        startActivity(new Intent(getActivity(), ScheduleActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }

                } else if (position == 3) {
                    // Tips and the cooking guide open without checking the login flag.
                    startActivity(new Intent(getActivity(), ChefTipsActivity.class));
                } else if (position == 4) {
                    startActivity(new Intent(getActivity(), CookingGuideActivity.class));
                } else {
                    // Index 5, and any index not matched above, opens the privacy policy.
                    startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
                }
            }
        }));
        return view;
    }


}
