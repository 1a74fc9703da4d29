package com.garmelin.sayedaty.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can run right to left: mirrored as a whole, with each page mirrored back, so
 * the first page is on the right and the next one comes from the left.
 */
public class ViewPagerRTL extends ViewPager {

    private boolean rtlOriented;

    public ViewPagerRTL(Context context) {
        super(context);
    }

    public ViewPagerRTL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRtlOriented(boolean rtlOriented) {
        this.rtlOriented = rtlOriented;
        float rotation = rtlOriented ? 180f : 0f;
        setRotationY(rotation);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setRotationY(rotation);
        // Mirrored, the last page stands on the right, where a right-to-left reader starts.
        if (rtlOriented && getAdapter() != null) setCurrentItem(getAdapter().getCount() - 1, false);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        child.setRotationY(rtlOriented ? 180f : 0f);
        super.addView(child, index, params);
    }
}
