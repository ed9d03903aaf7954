package com.quadavan.ruleengine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts events into aggregates and fires the live rules whose condition holds.
 * <ul>
 * <li>aggregates: [{"id":"a1","event":"level_done","op":"count"|"sum","field":"score"}]: op sum
 * adds the event data's field, count adds 1;</li>
 * <li>aggValues (the server's) and aggMap (kept on the device): [{"id":"a1","value":3}], the
 * device's values win;</li>
 * <li>rules: [{"ruleId":"r1","condition":"a1 >= 3","msgIds":{...push bundle...}}]: the
 * condition is JavaScript over the aggregate ids; a rule fires once.</li>
 * </ul>
 */
public class RuleEngine extends BkJsEngine {

    /**
     * bkPrepare applies the server values and then the device values, so the device values win. A
     * condition naming an unknown id, or throwing, counts as false. Fired rules are removed from
     * the list, so each fires once per prepare. bkOnEvent returns null when no aggregate counts
     * the event.
     */
    private static final String SCRIPT =
            "var bk = {aggs: [], values: {}, rules: []};\n"
            + "function bkValues(list) { (list || []).forEach(function (v) { bk.values[v.id] = v.value; }); }\n"
            + "function bkPrepare(aggs, aggValues, rules, aggMap) {\n"
            + "  bk.aggs = aggs; bk.rules = rules; bk.values = {}; bkValues(aggValues); bkValues(aggMap);\n"
            + "}\n"
            + "function bkHolds(rule) {\n"
            + "  try { return !!new Function('agg', 'with (agg) { return (' + rule.condition + '); }')(bk.values); }\n"
            + "  catch (e) { return false; }\n"
            + "}\n"
            + "function bkOnEvent(name, data) {\n"
            + "  var changed = false;\n"
            + "  bk.aggs.forEach(function (a) {\n"
            + "    if (a.event !== name) return;\n"
            + "    var v = bk.values[a.id] || 0;\n"
            + "    bk.values[a.id] = a.op === 'sum' ? v + (Number(data[a.field]) || 0) : v + 1;\n"
            + "    changed = true;\n"
            + "  });\n"
            + "  if (!changed) return null;\n"
            + "  var fired = bk.rules.filter(bkHolds);\n"
            + "  bk.rules = bk.rules.filter(function (r) { return fired.indexOf(r) < 0; });\n"
            + "  var values = Object.keys(bk.values).map(function (k) { return {id: k, value: bk.values[k]}; });\n"
            + "  return JSON.stringify({aggregates: values, actions: fired.map(function (r) {\n"
            + "    return {action: JSON.stringify(r), msgIds: r.msgIds ? JSON.stringify(r.msgIds) : 'undefined'}; })});\n"
            + "}\n";

    /**
     * This is false until a prepare succeeds, and it reflects only the latest prepare call.
     */
    private boolean initialized;

    public RuleEngine(BkRuleEngineListener listener, EngineLogger logger) {
        super(SCRIPT, listener, logger);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Loads the definitions; each argument is a JSON array, aggMap may be null.
     */
    public void prepare(String aggregates, String aggValues, String rules, String aggMap) {
        // The arguments are pasted in as script text, so each must be a JSON array literal. The
        // trailing "true" gives a non-null value when bkPrepare completes without throwing.
        initialized = evaluate("bkPrepare(" + aggregates + "," + aggValues + "," + rules + ","
                + (aggMap == null ? "[]" : aggMap) + "); true") != null;
        logger.log("rule engine prepared: " + initialized);
    }

    /**
     * Counts the event (a custom event by its name, others by their type); reports the new
     * aggregate values and every rule that fires.
     */
    public void onEvent(String eventName, String dataJson) {
        // The name is quoted, but dataJson is pasted raw and must be an object, since sum reads
        // its fields. E.g. a count at 2 with "a1 >= 3" reaches 3 on the next event and fires once.
        String result = evaluate("bkOnEvent(" + JSONObject.quote(eventName) + "," + dataJson + ")");
        if (result == null) {
            // Null covers both a failed script and an event no aggregate counts, so nothing is
            // reported.
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            String aggregates = json.getJSONArray("aggregates").toString();
            listener.onAggregatesUpdate(aggregates);
            JSONArray actions = json.getJSONArray("actions");
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                // Every rule fired by one event gets the same aggregates snapshot.
                listener.onActionReceived(action.getString("action"), aggregates, action.getString("msgIds"));
            }
        } catch (JSONException e) {
            logger.log("rule engine result unreadable: " + e.getMessage());
        }
    }
}
