/*
 * Drives RuleEngine through a listener that records each aggregates update and each fired action,
 * with the action and its msgIds joined by "|". It checks counting and summing aggregates seeded
 * by prepare, that an unknown name in a rule does not fire, and that a rule fires only once when
 * its condition stays true.
 */
package com.quadavan.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RuleEngineTest {

    private final List<String> aggregates = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();

    /**
     * The second constructor argument is a handler that ignores every message.
     */
    private final RuleEngine engine = new RuleEngine(new BkJsEngine.BkRuleEngineListener() {
        @Override
        public void onAggregatesUpdate(String aggregatesJson) {
            aggregates.add(aggregatesJson);
        }

        @Override
        public void onActionReceived(String actionJson, String aggregatesJson, String msgIds) {
            actions.add(actionJson + "|" + msgIds);
        }
    }, message -> { });

    @Test
    public void aggregatesCountAndSumEventsAndARuleFiresOnce() throws Exception {
        assertFalse(engine.isInitialized());
        // wins starts at 1 and coins at 4; the final totals asserted below come from these seeds.
        // r2 names "unknown", which no aggregate defines.
        engine.prepare("[{\"id\":\"wins\",\"event\":\"match_won\",\"op\":\"count\"},"
                        + "{\"id\":\"coins\",\"event\":\"match_won\",\"op\":\"sum\",\"field\":\"coins\"}]",
                "[{\"id\":\"wins\",\"value\":1}]",
                "[{\"ruleId\":\"r1\",\"condition\":\"wins >= 3 && coins > 10\",\"msgIds\":{\"alert\":\"Well played\"}},"
                        + "{\"ruleId\":\"r2\",\"condition\":\"unknown > 0\"}]",
                "[{\"id\":\"coins\",\"value\":4}]");
        assertTrue(engine.isInitialized());

        // No aggregate is defined on match_lost, so no aggregates update is sent.
        engine.onEvent("match_lost", "{}");
        assertTrue(aggregates.isEmpty());
        // wins becomes 2 and coins 4+5=9, so r1's condition "wins >= 3 && coins > 10" is still
        // false.
        engine.onEvent("match_won", "{\"coins\":5}");
        assertTrue(actions.isEmpty());
        // The first of these makes wins 3 and coins 11, which fires r1. The second makes wins 4
        // and coins 13, which keeps the condition true but must not fire again.
        engine.onEvent("match_won", "{\"coins\":2}");
        engine.onEvent("match_won", "{\"coins\":2}");

        assertEquals(1, actions.size());
        // The pipe is escaped because split takes a regular expression.
        String[] fired = actions.get(0).split("\\|");
        assertEquals("r1", new JSONObject(fired[0]).getString("ruleId"));
        assertEquals("Well played", new JSONObject(fired[1]).getString("alert"));
        // The last update holds the totals: wins 4 in the first entry and coins 13 in the second.
        JSONArray last = new JSONArray(aggregates.get(aggregates.size() - 1));
        assertEquals("{\"id\":\"wins\",\"value\":4}", last.getJSONObject(0).toString());
        assertEquals(13, last.getJSONObject(1).getInt("value"));
    }
}
