/*
 * Each page view is its own key object, and it stays in the array after it is removed from the
 * pager.
 */
package com.quadavan.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages a fixed array of views. A null entry shows as an empty page.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final View[] pages;

    public ViewPagerAdapter(View[] pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so a page is matched to its view by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pages[position] == null) {
            // The placeholder is stored in the array, so the same empty view comes back when the
            // position is shown again.
            pages[position] = new View(container.getContext());
        }
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; instantiateItem adds it back from the array.
        container.removeView((View) object);
    }
}
