package com.quadavan.journeys;

import com.squareup.duktape.Duktape;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers which journey step is due for an activity type and tag. The steps live in the
 * engine's script as bkJourneySteps: [{"type":"i","status":"active","activityId":"...",
 * "activityType":n,"tag":""}]; no step is due while it is empty.
 */
public class JourneyEngine {

    private final Duktape duktape;

    public JourneyEngine(Duktape duktape) {
        this.duktape = duktape;
        // === means a step's activityType must be a number to match. Steps match whatever their
        // status, and the first in array order wins.
        duktape.evaluate("var bkJourneySteps = [];\n"
                + "function bkExecutionDetails(type, tag) {\n"
                + "  var due = bkJourneySteps.filter(function (s) {\n"
                + "    return s.activityType === type && (s.tag || '') === tag; });\n"
                + "  return due.length ? JSON.stringify(due[0]) : null;\n"
                + "}");
    }

    /**
     * The due step, or null when there is none.
     */
    public ExecutionDetails getExecutionDetails(int activityType, String tag) {
        // JSONObject.quote makes tag a string literal that cannot break the call; a null tag
        // quotes as "", which matches untagged steps.
        Object result = duktape.evaluate("bkExecutionDetails(" + activityType + "," + JSONObject.quote(tag) + ")");
        if (result == null) {
            return null;
        }
        try {
            return new ExecutionDetails(new JSONObject(result.toString()));
        } catch (JSONException e) {
            return null;
        }
    }

    public static class ExecutionDetails {
        private final JSONObject step;

        ExecutionDetails(JSONObject step) {
            this.step = step;
        }

        public String getType() {
            return step.optString("type");
        }

        public String getStatus() {
            return step.optString("status");
        }

        public String getActivityId() {
            return step.optString("activityId");
        }
    }
}
