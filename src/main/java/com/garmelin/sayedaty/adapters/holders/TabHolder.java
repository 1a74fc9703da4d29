/*
 * Caches the views of a tabbed section in a RecyclerView row: the tab strip, a parent container, a
 * WebView and a step-by-step container. The constructor finds each one once by id, and binding
 * code reads or replaces them through the accessors.
 */
package com.garmelin.sayedaty.adapters.holders;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.google.android.material.tabs.TabLayout;

public class TabHolder extends RecyclerView.ViewHolder {
    private TabLayout tabLayout;
    private LinearLayout parent, stepByStep;
    private WebView webView;

    public TabHolder(View view) {
        super(view);
        tabLayout = view.findViewById(R.id.tabs);
        parent = view.findViewById(R.id.parent);
        // A WebView and a separate LinearLayout are both cached, so binding code can fill
        // whichever one a tab uses.
        webView = view.findViewById(R.id.web_view);
        stepByStep = view.findViewById(R.id.step_by_step);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public LinearLayout getParent() {
        return parent;
    }

    public void setParent(LinearLayout parent) {
        this.parent = parent;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Replaces only the cached reference; the WebView that is in the layout stays as it is.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public LinearLayout getStepByStep() {
        return stepByStep;
    }

    public void setStepByStep(LinearLayout stepByStep) {
        this.stepByStep = stepByStep;
    }
}
