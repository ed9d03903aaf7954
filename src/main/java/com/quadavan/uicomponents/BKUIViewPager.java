package com.quadavan.uicomponents;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, so that pages change only from code, and whose
 * pages can slide in vertically.
 */
public class BKUIViewPager extends ViewPager {

    private boolean pagingEnabled;

    public BKUIViewPager(Context context, boolean vertical, boolean pagingEnabled) {
        super(context);
        this.pagingEnabled = pagingEnabled;
        if (vertical) {
            // Position is the page's offset in page widths (0 centred, 1 one page to the right).
            setPageTransformer(true, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // cancel the horizontal slide and slide by the page height instead
                    page.setTranslationX(page.getWidth() * -position);
                    // At position 0.5 the page is pulled back half a width and pushed down half a
                    // height.
                    page.setTranslationY(page.getHeight() * position);
                }
            });
        }
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, super never sees the event, so children get every touch and no swipe
        // starts.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
