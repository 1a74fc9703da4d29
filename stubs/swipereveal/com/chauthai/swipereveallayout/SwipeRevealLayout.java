// Replacement for SwipeRevealLayout (stubs/swipereveal; the library is not served): a row whose first child, the
// content, slides aside when dragged sideways and reveals its second child, the action under it.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    interface OnOpenChanged {
        void onOpenChanged(boolean open);
    }

    private final int touchSlop;
    private float downX;
    private float startTranslation;
    private boolean dragging;
    private boolean open;
    private OnOpenChanged onOpenChanged;

    /**
     * The stub passes attrs only to FrameLayout and reads none of the library's own XML
     * attributes, such as its drag edge; the side the action sits on comes from the layout
     * direction alone.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    /** The content is drawn last, over the action it hides. */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return childCount - 1 - drawingPosition;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View action = secondary();
        if (action == null) return;
        int width = right - left;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int actionLeft = rtl ? 0 : width - action.getMeasuredWidth();
        action.layout(actionLeft, 0, actionLeft + action.getMeasuredWidth(), action.getMeasuredHeight());
        main().setTranslationX(open ? openTranslation() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startTranslation = main().getTranslationX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = main().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float target = startTranslation + event.getX() - downX;
                float limit = openTranslation();
                main().setTranslationX(limit < 0 ? Math.max(limit, Math.min(0, target)) : Math.min(limit, Math.max(0, target)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setOpen(Math.abs(main().getTranslationX()) > Math.abs(openTranslation()) / 2);
                return true;
            default:
                return false;
        }
    }

    boolean isOpen() {
        return open;
    }

    /**
     * This stub moves the content to its end position at once, unlike the library, which slides it
     * there with an animation when asked to.
     */
    void setOpen(boolean open) {
        boolean changed = this.open != open;
        this.open = open;
        if (getChildCount() > 0) main().setTranslationX(open ? openTranslation() : 0);
        if (changed && onOpenChanged != null) onOpenChanged.onOpenChanged(open);
    }

    void setOnOpenChanged(OnOpenChanged onOpenChanged) {
        this.onOpenChanged = onOpenChanged;
    }

    private float openTranslation() {
        View action = secondary();
        int width = action == null ? 0 : action.getWidth();
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? width : -width;
    }

    private View main() {
        return getChildAt(0);
    }

    private View secondary() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }
}
