/*
 * Full-screen layout that shows one bitmap stretched to fill it and reports a tap on that image to
 * the listener given at construction.
 */
package com.quadavan.activity.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavan.R;
import com.quadavan.activity.ads.bkadlisteners.BKInterstitialAdListener;

public class BKInterstitialAdView extends RelativeLayout implements View.OnClickListener {
    private final BKInterstitialAdListener listener;

    public BKInterstitialAdView(Context context, Bitmap bitmap, BKInterstitialAdListener listener) {
        super(context);
        this.listener = listener;
        addView(createImageView(bitmap));
    }

    /**
     * Called once from the constructor, so the bitmap is fixed for the life of the view; the view
     * also registers itself as the image's click listener.
     */
    public View createImageView(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(this);
        imageView.setId(R.id.FULL_SCREEN_IMAGE_ID);
        // The image fills the layout, stretched by FIT_XY.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(params);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // Only the image has this view as its click listener; the id check keeps other clicks from
        // reaching the listener, which must not be null.
        if (v.getId() == R.id.FULL_SCREEN_IMAGE_ID) {
            listener.onAdClicked();
        }
    }
}
