package com.quadavan.push;

import android.os.Build;
import android.os.Bundle;

import com.quadavan.QuadaVan;

/**
 * Reads the small icon and its colour that the app puts into the push bundle. Integer.MIN_VALUE
 * means the app set none.
 */
public class PushSettings {
    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    public static final PushSettings settings = new PushSettings();

    public int getColor(Bundle bundle) {
        return bundle.getInt(QuadaVan.BK_LOLLIPOP_NOTIFICATION_ICON_BG_COLOR, Integer.MIN_VALUE);
    }

    public int getSmallIcon(Bundle bundle) {
        // The key follows the running SDK level, so on Lollipop and later the below-Lollipop icon
        // is never read.
        String key = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? QuadaVan.BK_LOLLIPOP_NOTIFICATION_ICON : QuadaVan.BK_BELOW_LOLLIPOP_NOTIFICATION_ICON;
        return bundle.getInt(key, Integer.MIN_VALUE);
    }
}
