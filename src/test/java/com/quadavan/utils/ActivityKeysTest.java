package com.quadavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadavan.activitymanager.BKActivityTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityKeysTest {

    @Test
    public void typeCodesRoundTripAndUnknownCodesGiveNull() {
        for (BKActivityTypes type : BKActivityTypes.values()) {
            assertEquals(type, BKActivityTypes.parse(type.getValue()));
            assertEquals(type, ActivityKeys.fromKey(String.valueOf(type.getValue())));
        }
        assertNull(BKActivityTypes.parse(99));
        assertNull(ActivityKeys.fromKey("survey"));
        assertNull(ActivityKeys.fromKey(null));
        assertEquals("ACTIVITY_TRIVIA", BKActivityTypes.toString(BKActivityTypes.ACTIVITY_TRIVIA.getValue()));
    }

    @Test
    public void bannersAndFileBackedTypesAreTold() {
        assertEquals("a1_c1", ActivityKeys.buildKey("a1", "c1"));
        assertTrue(ActivityKeys.isBannerType(BKActivityTypes.ACTIVITY_CUSTOM_AD));
        assertFalse(ActivityKeys.isBannerType(BKActivityTypes.ACTIVITY_FULLSCREEN_AD));
        assertTrue(ActivityKeys.requiresStorage(BKActivityTypes.ACTIVITY_TRIVIA.getValue()));
        assertFalse(ActivityKeys.requiresStorage(BKActivityTypes.ACTIVITY_SURVEY.getValue()));
    }

    @Test
    public void externalStorageOnlyWhenAppMemoryIsNotAsked() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ActivityKeys.isExternalStorageEnabled(context));
        assertFalse(ActivityKeys.canUseExternalStorage(context));
        PreferenceHelper.getInstance(context).putBoolean("bkStorageAppMemory", false);
        assertTrue(ActivityKeys.isExternalStorageEnabled(context));
    }
}
