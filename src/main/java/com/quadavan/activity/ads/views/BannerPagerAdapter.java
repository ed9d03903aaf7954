/*
 * ViewPager adapter that shows one page per image in the ad response's content. Each page is an
 * ImageView whose bitmap is loaded from the content's base path plus "/" plus the image's file
 * name. The page index is kept in the view's tag, so a tap can report the matching image to the
 * banner click listener.
 */
package com.quadavan.activity.ads.views;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.quadavan.activity.ads.bkadlisteners.BKBannerClickListener;
import com.quadavan.activity.ads.pojos.AdResponse;
import com.quadavan.utils.ImageFileLoader;

public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final AdResponse adContent;
    private final BKBannerClickListener bannerClickListener;

    public BannerPagerAdapter(Context context, AdResponse adContent, BKBannerClickListener listener) {
        this.context = context;
        this.adContent = adContent;
        this.bannerClickListener = listener;
    }

    @Override
    public int getCount() {
        // The page count follows the images list; it has no null check, so the list must be set
        // before the pager asks for a count.
        return adContent.getContent().getImages().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison is
        // enough here.
        return (view == object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across configuration changes.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page count as changed, so notifyDataSetChanged rebuilds all
        // pages instead of reusing them.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        String imagePath = adContent.getContent().getImages().get(position).getFileName();
        // For example, base path "ads/banner" and file name "a.png" load "ads/banner/a.png".
        imageView.setImageBitmap(ImageFileLoader.loadBitmap(context, adContent.getContent().getBasePath() + "/" + imagePath));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView, 0);
        // The position stored here is read back by itemClickListener to find which image was
        // tapped.
        imageView.setTag(position);
        imageView.setOnClickListener(itemClickListener);

        return imageView;
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag set in instantiateItem; this listener is only attached to
            // views created there.
            int position = (int) v.getTag();
            bannerClickListener.onBannerClicked(adContent.getContent().getImages().get(position));
        }
    };

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
