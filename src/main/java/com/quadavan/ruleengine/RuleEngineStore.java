/*
 * Keeps the rule engine's state in one BKRuleEngine row per user id, through the shared
 * DatabaseAdapter. Most methods key the row by AppState's current appUid; the two action methods
 * take the appUid from the caller. saveRules replaces the row, saveAggregates later fills its
 * aggMap, and getRules and getAggregateMap read it back. When a rule fires, fetchActivityForAction
 * looks up its activity by ruleId, and updateActionState rewrites the stored rules array without
 * it. Results reach the caller's DbCallback together with its requestId.
 */
package com.quadavan.ruleengine;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.AppState;
import com.quadavan.database.DatabaseAdapter;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rule engine's row of the current appuid (table BKRuleEngine: aggDef, aggValues, rules from
 * the server, aggMap counted on the device) and the activities its rules release.
 */
public class RuleEngineStore {

    private final DatabaseAdapter database;

    public RuleEngineStore(Context context) {
        database = DatabaseProvider.getDatabase(context);
    }

    /**
     * Replaces the definitions; the device's counts start again from the server's values.
     */
    public void saveRules(String aggregates, String aggValues, String rules, int requestId, DbCallback callback) {
        String appUid = AppState.getInstance().appUid;
        // Deleting first keeps at most one row per appUid and drops the old aggMap. The delete
        // uses requestId -1 and no callback, so only the insert reports back.
        database.delete("BKRuleEngine", "userId = ?", new String[]{appUid}, -1, null);
        ContentValues values = new ContentValues();
        values.put("aggDef", aggregates);
        values.put("aggValues", aggValues);
        values.put("rules", rules);
        values.put("userId", appUid);
        // The new row has no aggMap, so getAggregateMap finds nothing for it until saveAggregates
        // has run.
        database.insert("BKRuleEngine", values, requestId, callback);
    }

    public void getRules(int requestId, DbCallback callback) {
        database.rawQuery("SELECT * FROM BKRuleEngine WHERE userId = ?", new String[]{AppState.getInstance().appUid},
                requestId, callback);
    }

    /**
     * Rows with a non-null aggMap only.
     */
    public void getAggregateMap(int requestId, DbCallback callback) {
        database.rawQuery("SELECT aggMap FROM BKRuleEngine WHERE userId = ? AND aggMap IS NOT NULL",
                new String[]{AppState.getInstance().appUid}, requestId, callback);
    }

    public void saveAggregates(String aggregatesJson, int requestId, DbCallback callback) {
        ContentValues values = new ContentValues();
        values.put("aggMap", aggregatesJson);
        // Only an existing row is changed, so before saveRules has inserted one for this appUid
        // the counts are not stored.
        database.update("BKRuleEngine", "userId = ?", new String[]{AppState.getInstance().appUid}, values,
                requestId, callback);
    }

    /**
     * The activity (ActID, CampaignID) of the fired rule's ruleId.
     */
    public void fetchActivityForAction(String actionJson, String appUid, int requestId, DbCallback callback) {
        // The ruleId is read from the action JSON. Unreadable JSON gives "", which matches only
        // activities whose ruleId is empty.
        database.rawQuery("SELECT ActID, CampaignID FROM Activities WHERE ruleId = ? AND appuid = ?",
                new String[]{ruleId(actionJson), appUid}, requestId, callback);
    }

    /**
     * Drops the fired rule from the stored rules, so it does not fire again after a restart.
     */
    public void updateActionState(String actionJson, final String appUid) {
        final String ruleId = ruleId(actionJson);
        // The rules are read, filtered and written back inside this callback. Only the first row
        // returned is used.
        database.rawQuery("SELECT rules FROM BKRuleEngine WHERE userId = ?", new String[]{appUid}, -1, new DbCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> rows, byte status, int requestId) {
                if (rows == null || rows.isEmpty()) {
                    return;
                }
                try {
                    JSONArray rules = new JSONArray(rows.get(0).getAsString("rules"));
                    JSONArray kept = new JSONArray();
                    for (int i = 0; i < rules.length(); i++) {
                        // Rules are compared by ruleId, and a rule without one reads as "". For
                        // example, stored [r1, r2] with r1 fired keeps [r2].
                        if (!ruleId.equals(rules.getJSONObject(i).optString("ruleId"))) {
                            kept.put(rules.get(i));
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put("rules", kept.toString());
                    // Nothing is told of the outcome of this write, since it passes requestId -1
                    // and no callback.
                    database.update("BKRuleEngine", "userId = ?", new String[]{appUid}, values, -1, null);
                } catch (JSONException e) {
                    // Stored rules that cannot be parsed leave the row as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gives "" when the text is not a JSON object or has no ruleId.
     */
    private static String ruleId(String actionJson) {
        try {
            return new JSONObject(actionJson).optString("ruleId");
        } catch (JSONException e) {
            return "";
        }
    }
}
