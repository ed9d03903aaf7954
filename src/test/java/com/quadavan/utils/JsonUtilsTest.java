/*
 * Tests JsonUtils. Event names are checked for valid characters. buildEventData is expected to
 * return an array holding the JSON payload string first and, for location events, the coordinates
 * joined by a comma second. It must refuse unsupported values, empty keys and non-numeric
 * coordinates with BKPayloadException.
 */
package com.quadavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quadavan.BKPayloadException;
import com.quadavan.BKProperties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void eventNamesAreLettersDigitsAndUnderscoresNotStartingWithADigit() {
        assertTrue(JsonUtils.isValidEventName("pageViewNative"));
        assertTrue(JsonUtils.isValidEventName("_level_2"));
        // Covers null, empty, a leading digit, a space and a hyphen. Each bad name is passed as
        // the assertion message so a failure names the case.
        for (String bad : new String[]{null, "", "2level", "level up", "level-up"}) {
            assertFalse(bad, JsonUtils.isValidEventName(bad));
        }
    }

    @Test
    public void payloadCarriesNestedValuesAsJson() throws Exception {
        HashMap<String, Object> data = new HashMap<>();
        data.put("score", 12);
        data.put("tags", Arrays.asList("a", "b"));
        data.put("item", Collections.singletonMap("id", "x"));
        // For a custom event the second slot is null, and the first slot holds the payload as a
        // JSON string.
        Object[] built = JsonUtils.buildEventData(data, BKProperties.BKEventType.BK_EVENT_CUSTOM);

        // The nested List and Map must come out as a JSON array and a JSON object, not as their
        // toString text.
        JSONObject payload = new JSONObject((String) built[0]);
        assertEquals(12, payload.getInt("score"));
        assertEquals("b", payload.getJSONArray("tags").getString(1));
        assertEquals("x", payload.getJSONObject("item").getString("id"));
        assertNull(built[1]);
        // Null data with a null event type still yields the payload "{}".
        assertEquals("{}", JsonUtils.buildEventData(null, null)[0]);
    }

    @Test
    public void payloadWithUnsupportedValueOrEmptyKeyIsRefused() {
        // Three separate maps, each with one bad entry, so the loop requires each fault alone to
        // be refused.
        List<HashMap<String, Object>> bad = Arrays.asList(new HashMap<String, Object>(), new HashMap<String, Object>(),
                new HashMap<String, Object>());
        bad.get(0).put("when", new Object());
        bad.get(1).put("", 1);
        // An unsupported object inside a list must be refused as well as one at the top level.
        bad.get(2).put("list", Arrays.asList(1, new Object()));
        for (HashMap<String, Object> data : bad) {
            try {
                JsonUtils.buildEventData(data, BKProperties.BKEventType.BK_EVENT_CUSTOM);
                fail("accepted " + data);
            } catch (BKPayloadException expected) {
            }
        }
    }

    @Test
    public void locationEventNeedsNumericCoordinates() throws Exception {
        HashMap<String, Object> data = new HashMap<>();
        data.put("latitude", 12.5);
        data.put("longitude", 77.25);
        // Latitude and longitude are joined in that order; 12.5 and 77.25 give "12.5,77.25".
        assertEquals("12.5,77.25", JsonUtils.buildEventData(data, BKProperties.BKEventType.BK_EVENT_LOCATION)[1]);
        // The longitude becomes a string, and the same location event must now be refused.
        data.put("longitude", "east");
        try {
            JsonUtils.buildEventData(data, BKProperties.BKEventType.BK_EVENT_LOCATION);
            fail();
        } catch (BKPayloadException expected) {
        }
    }
}
