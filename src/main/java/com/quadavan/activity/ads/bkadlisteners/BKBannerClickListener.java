/*
 * Callback told which ad image the user tapped on a banner.
 */
package com.quadavan.activity.ads.bkadlisteners;

import com.quadavan.activity.ads.pojos.AdImage;

public interface BKBannerClickListener {

    void onBannerClicked(AdImage adImage);
}
