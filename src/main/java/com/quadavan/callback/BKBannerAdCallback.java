package com.quadavan.callback;

import android.view.View;

/**
 * Receives the banner view to place, or the error code when no banner can be shown.
 */
public interface BKBannerAdCallback {

    /**
     * Called when the banner view is ready to place, along with its tag.
     */
    void getBannerView(View bannerView, String tag);

    void onErrorOccurred(int errorCode);
}
