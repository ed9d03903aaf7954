/*
 * Checks how NetworkClient reports results through StandInRule.execute. An HTTP error gives its
 * code and no response, a refused connection gives -1 with an error text, and an image reply gives
 * status 0 with a Bitmap.
 */
package com.quadavan.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.quadavan.apirequests.ApiRequestBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void failuresReportTheHttpCodeOrMinusOne() throws Exception {
        // The push inbox request for the unknown id "none" is answered 404, and the response
        // object stays null.
        StandInRule.Result notFound = StandInRule.execute(new ApiRequestBuilder(context).buildPushInboxRequest("none"));
        assertEquals(404, notFound.status);
        assertNull(notFound.response);

        standIn.backend.stop();
        StandInRule.Result refused = StandInRule.execute(new ApiRequestBuilder(context).buildUserInfoRequest());
        assertEquals(-1, refused.status);
        assertNotNull(refused.error);
    }

    @Test
    public void imageRepliesArriveAsBitmaps() throws Exception {
        File png = new File(standIn.getRoot(), "files/badge.png");
        png.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/close_button.png").toPath(), png.toPath());
        // Swaps "api/" for the file path, so an endpoint ending in ".../api/" becomes
        // ".../files/badge.png".
        String url = standIn.backend.getApiEndpoint().replace("api/", "files/badge.png");

        StandInRule.Result result = StandInRule.execute(new ApiRequestBuilder(context).buildImageRequest(url));

        // A successful image request reports status 0 here, not 200.
        assertEquals(0, result.status);
        assertTrue(result.response instanceof Bitmap);
    }
}
