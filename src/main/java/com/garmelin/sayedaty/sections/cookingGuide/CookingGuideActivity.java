/*
 * Shows the cooking guide as a paged, endlessly scrolling list from getAllCookingGuide. It reuses
 * the all_tips layout, TipListAdapter, the ASID_Tips screen key and the Prefs tips pop-up flag
 * from the tips screen. onCreate sets the title, wires views and ads, starts the first fetchTips
 * call and builds a scroll listener. Each non-empty response is appended to tipsList, refresh
 * copies it into mainModels with Ad placeholders, and the adapter renders mainModels. offset
 * counts the pages received, and total holds the server's row count that gates further loading.
 */
package com.garmelin.sayedaty.sections.cookingGuide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.TipListAdapter;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Ad;
import com.garmelin.sayedaty.models.MainModel;
import com.garmelin.sayedaty.models.Tip;
import com.garmelin.sayedaty.models.TipResult;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.BaseActivity;
import com.garmelin.sayedaty.sections.TipDetailsActivity;
import com.garmelin.sayedaty.utils.EndlessScrollListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class CookingGuideActivity extends BaseActivity {


    private RecyclerView allTips;
    /**
     * Page index sent as the offset parameter; it becomes 1 after the first non-empty page of 20.
     */
    private int offset = 0;
    private ProgressBar viewProgress;
    private EndlessScrollListener scrollListener;
    private TipListAdapter tipListAdapter;
    private List<Tip> tipsList =new ArrayList<>();
    /**
     * The adapter's display list; refresh rebuilds it, and no other code appends to it.
     */
    private List<MainModel> mainModels = new ArrayList<>();
    private List<Ad> ads = new ArrayList<>();
    /**
     * This is the same key as the tips screen, so this list gets that screen's Realm ads, header
     * and footer ads and pop-up.
     */
    private final String screenID = "ASID_Tips";
    /**
     * Zero until a page with items arrives, which keeps onLoadMore from fetching before then.
     */
    private int total = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_tips);
        configureToolbar("");
        adPopUp = findViewById(R.id.ad_pop_up);
        ImageView cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPopUp.setVisibility(View.GONE);
            }
        });
        TextView title = findViewById(R.id.tv_title);
        // The shared layout's title is replaced with the cooking guide string.
        title.setText(R.string.cooking_guide);
        allTips = findViewById(R.id.all_tips);
        // realm, adHeader and adFooter are BaseActivity fields, set before showHeader and
        // showFooter are called with the screen key.
        realm = Realm.getDefaultInstance();
        ads = realm.where(Ad.class).equalTo("screenID", screenID).equalTo("position", "center").findAll();
        adHeader = findViewById(R.id.ad_layout_header);
        adFooter = findViewById(R.id.ad_layout_footer);
        viewProgress = findViewById(R.id.view_progress);
        showHeader(screenID);
        showFooter(screenID);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        allTips.setLayoutManager(linearLayoutManager);
        showProgress();
        fetchTips();
        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Both checks must hold: a first page has landed (offset > 0) and the server total
                // exceeds what is held. With total 45 and 40 guides loaded, offset is 2, so a
                // third page is requested.
                if(total > tipsList.size() && offset > 0){
                    fetchTips();
                }
            }
        };
        AdManagerAdView mAdView = new AdManagerAdView(getBaseContext());
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Tablet and phone get different banner size sets; the chosen banner is added to adFooter
        // after showFooter has run.
        if(isTablet()){
            mAdView.setAdSizes(new AdSize(728,90),new AdSize(468 ,60));
        }
        else
            mAdView.setAdSizes(new AdSize(320,50), new AdSize(300,550), AdSize.FLUID);
        mAdView.setAdUnitId("/5910/SayedatyKitchen_APP/ADR/CookingGuide");
        mAdView.loadAd(adRequest);
        adFooter.addView(mAdView);
    }


    @Override
    public void showProgress() {
        viewProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        viewProgress.setVisibility(View.GONE);
    }

    private void fetchTips(){
        // Asks for 20 items per call, and offset counts pages, so the third call sends offset=2.
        new RestClient<TipResult>(getApplicationContext(), getString(R.string.base_url), "getAllCookingGuide?limit=20&offset=" + offset, TipResult.class) {
            @Override
            public void internetError() {
                handleError(getString(R.string.internet_connection));
            }

            @Override
            public void onSuccess(Object result) {
                TipResult tipResult = (TipResult) result;
                hideProgress();
                //PopUp
                if(Prefs.getInstance(getApplicationContext()).getTips()){
                    if(showPopUp(screenID))
                        Prefs.getInstance(getApplicationContext()).setTips(false);
                }

                if(tipResult !=null){
                    List<Tip> tips = tipResult.getTips();
                    if(tips !=null){
                        // If the first response is empty, no adapter is created and no scroll
                        // listener is attached.
                        if(tips.size() > 0){
                            offset ++;
                            if(tipListAdapter != null){
                                tipsList.addAll(tips);
                                refresh();
                                tipListAdapter.refresh(mainModels);
                            }
                            else{
                                // First page: the list is cleared and filled, then the adapter is
                                // built over mainModels and set on the RecyclerView.
                                tipsList.clear();
                                tipsList.addAll(tips);
                                refresh();
                                // The false flag here and the false is_tip extra below mark these
                                // items as cooking guide entries rather than chef tips.
                                tipListAdapter = new TipListAdapter(getApplicationContext(), mainModels, isTablet(), false, new TipListAdapter.OnListItemClicked() {
                                    @Override
                                    public void onItemClicked(MainModel tip) {
                                        Intent intent = new Intent(getApplicationContext(), TipDetailsActivity.class);
                                        // The clicked model is passed to the details screen as a
                                        // Gson JSON string under the tip extra.
                                        intent.putExtra("tip", new Gson().toJson(tip));
                                        intent.putExtra("is_tip", false);
                                        startActivity(intent);
                                    }
                                });
                                allTips.setAdapter(tipListAdapter);
                            }
                            // Refreshed on every non-empty page, so onLoadMore compares against
                            // the latest server count.
                            total = tipResult.getTotalNumberOfRow();
                            allTips.addOnScrollListener(scrollListener);
                        }
                    }
                }
            }

            @Override
            public void onError(String message) {
                handleError(message);
            }

            @Override
            public void onAuthentication(String message) {

            }
        };
    }

    /**
     * Copies tipsList into mainModels and inserts Ad entries. With 20 guides, Ads land at indices
     * 3, 7 and 11, giving 23 entries; the guides sit at 0–2, 4–6, 8–10 and 12–22. Any guides past
     * the first 17 never have an Ad between them.
     */
    private void refresh(){

        mainModels.clear();
        mainModels.addAll(tipsList);
        if(mainModels.size() > 3 && !(mainModels.get(3) instanceof Ad)){
            mainModels.add(3, new Ad());
        }
        // Index 7 is checked after the index 3 insertion has already shifted later guides one
        // place down.
        if(mainModels.size() > 7 && !(mainModels.get(7) instanceof Ad)){
            mainModels.add(7, new Ad());
        }
        if(mainModels.size() > 11 && !(mainModels.get(11) instanceof Ad)){
            mainModels.add(11, new Ad());
        }
    }


}
