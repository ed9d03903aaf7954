/*
 * Tests ActivityParser.parse on JSON envelopes holding an activityType string and a data object. A
 * badge file from the stub backend data parses as a badge controller whose in-app message is that
 * same badge object, while an unknown type, a missing data object or text that is not JSON each
 * yield null.
 */
package com.quadavan.activitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ActivityParserTest {

    /**
     * Builds the envelope the parser reads; the type goes in as its decimal string, so 99 becomes
     * "99".
     */
    private static String wrap(int type, JSONObject data) throws Exception {
        return new JSONObject().put("activityType", String.valueOf(type)).put("data", data).toString();
    }

    @Test
    public void badgeIsShownAsItsInAppMessageAndKeepsTheFileActivityId() throws Exception {
        // The stub badge file is extended with a campaignId and an empty inboxVariables; the
        // activity id badge1 checked below comes from the file's own contents.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data/files/badge1/badges.txt")),
                StandardCharsets.UTF_8)).put("campaignId", "c-badge").put("inboxVariables", "");
        ActivityController badge = ActivityParser.parse(wrap(BKActivityTypes.ACTIVITY_BADGES.getValue(), data));
        assertEquals(BKActivityTypes.ACTIVITY_BADGES, badge.getActivityType());
        assertEquals("badge1", badge.getActivityId());
        assertSame(badge.getBadge(), badge.getInAppMessage());
    }

    @Test
    public void unknownTypeOrBrokenJsonGivesNothing() throws Exception {
        assertNull(ActivityParser.parse(wrap(99, new JSONObject().put("id", "x"))));
        // A known type with no data key must also give null.
        assertNull(ActivityParser.parse("{\"activityType\":\"5\"}"));
        assertNull(ActivityParser.parse("not json"));
    }
}
