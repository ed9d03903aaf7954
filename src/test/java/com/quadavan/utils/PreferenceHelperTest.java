package com.quadavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void valuesPersistAcrossInstancesAndSetsAreCopies() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PreferenceHelper.getInstance(context).getStringSet("PendingBadges").isEmpty());
        assertTrue(PreferenceHelper.getInstance(context).getBoolean("bkExceptionHandler", true));

        PreferenceHelper.getInstance(context).putString("User_Id", "u1");
        PreferenceHelper.getInstance(context).putBoolean("Fetch_Location", true);
        PreferenceHelper.getInstance(context).putStringSet("PendingBadges", Set.of("a_c1"));

        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        assertEquals("u1", helper.getString("User_Id", ""));
        assertTrue(helper.getBoolean("Fetch_Location", false));
        Set<String> badges = helper.getStringSet("PendingBadges");
        badges.add("b_c2");
        assertEquals(Set.of("a_c1"), helper.getStringSet("PendingBadges"));
    }
}
