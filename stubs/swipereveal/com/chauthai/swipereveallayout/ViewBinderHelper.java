// Replacement for SwipeRevealLayout (stubs/swipereveal; the library is not served): a row whose first child, the
// content, slides aside when dragged sideways and reveals its second child, the action under it.
package com.chauthai.swipereveallayout;

import java.util.HashSet;
import java.util.Set;

/** Keeps each row's open or closed state under its id, so a recycled row shows the state of the item it now holds. */
public class ViewBinderHelper {
    private final Set<String> openIds = new HashSet<>();

    public void bind(SwipeRevealLayout layout, String id) {
        layout.setOnOpenChanged(null);
        layout.setOpen(openIds.contains(id));
        layout.setOnOpenChanged(open -> {
            if (open) openIds.add(id);
            else openIds.remove(id);
        });
    }
}
