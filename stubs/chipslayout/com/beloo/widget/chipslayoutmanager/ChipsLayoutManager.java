// Replacement for ChipsLayoutManager (stubs/chipslayout; the library is not served): chips laid out in rows that
// wrap, handed on to Flexbox's FlexboxLayoutManager.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

public class ChipsLayoutManager extends FlexboxLayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int STRATEGY_DEFAULT = 1;

    public interface IChildGravityResolver {
        int getItemGravity(int position);
    }

    private boolean scrollingEnabled = true;

    private ChipsLayoutManager(Context context) {
        super(context, FlexDirection.ROW, FlexWrap.WRAP);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && super.canScrollVertically();
    }

    public static class Builder {
        private final ChipsLayoutManager manager;

        Builder(Context context) {
            manager = new ChipsLayoutManager(context);
        }

        /**
         * Ignored in this stub, unlike the library, which applies this gravity to children within
         * each row.
         */
        public Builder setChildGravity(int gravity) {
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            manager.scrollingEnabled = enabled;
            return this;
        }

        /** Rows start at the side the first item's gravity names. */
        public Builder setGravityResolver(IChildGravityResolver resolver) {
            // Only position 0 is read, once, and it sets every row's justification, whereas the
            // library resolves gravity per item.
            int gravity = resolver.getItemGravity(0);
            manager.setJustifyContent(gravity == Gravity.END || gravity == Gravity.RIGHT
                    ? JustifyContent.FLEX_END : JustifyContent.FLEX_START);
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setRowStrategy(int strategy) {
            return this;
        }

        public ChipsLayoutManager build() {
            return manager;
        }
    }
}
