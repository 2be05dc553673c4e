/*
 * Sets the activity's first content child to the height of the window's visible area whenever a
 * global layout changes that height. A layout listener, added in onResume and removed in onPause,
 * calls the resize step. onDestroy removes it and drops both views. The object must be built after
 * the activity's layout is set, because the constructor reads the content view's first child only
 * once.
 */
package com.telsaro.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the page clear of the on-screen keyboard while the app is full screen, where
 * adjustResize does nothing: the content child takes the height of the window's visible part.
 */
public class SoftInputAssist {
    private ViewGroup contentContainer;
    private View rootView;
    /**
     * Starts at 0, so the first layout with any visible height always sets the child's height.
     */
    private int usableHeightPrevious = 0;
    private final Rect contentAreaOfWindowBounds = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };

    public SoftInputAssist(Activity activity) {
        contentContainer = activity.findViewById(android.R.id.content);
        rootView = contentContainer.getChildAt(0);
    }

    public void onPause() {
        if (contentContainer != null) {
            contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void onResume() {
        if (contentContainer != null) {
            contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    public void onDestroy() {
        // The listener can only be removed through contentContainer, so removal runs before the
        // fields are nulled.
        onPause();
        contentContainer = null;
        rootView = null;
    }

    private void possiblyResizeChildOfContent() {
        contentContainer.getWindowVisibleDisplayFrame(contentAreaOfWindowBounds);
        int usableHeightNow = contentAreaOfWindowBounds.height();
        // Only a changed height is applied. requestLayout leads to another global layout, and
        // without the check every pass would set the height and ask for a layout again. Example: a
        // 1920 px frame that shrinks to 1120 px when the keyboard opens sets the child to 1120
        // once; the next pass reads 1120 again and stops.
        if (usableHeightNow != usableHeightPrevious) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = usableHeightNow;
            rootView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
