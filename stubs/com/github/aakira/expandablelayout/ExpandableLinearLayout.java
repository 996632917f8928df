package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the expandable-layout library's view: a LinearLayout that shows and hides its
 * children. As with the library's animation, the expanded state is updated once the change has
 * been laid out, so right after toggle() isExpanded() still tells the state before it.
 */
public class ExpandableLinearLayout extends LinearLayout {

    private boolean expanded = true;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        if (expanded)
            collapse();
        else
            expand();
    }

    public void expand() {
        setState(VISIBLE, true);
    }

    public void collapse() {
        setState(GONE, false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Changes visibility at once with no animation, unlike the library, which animates the size
     * change.
     */
    private void setState(int visibility, final boolean expand) {
        setVisibility(visibility);
        post(() -> expanded = expand);
    }
}
