package com.quadavan.ruleengine;

import com.squareup.duktape.Duktape;

/**
 * Runs the SDK's scripts in a JavaScript engine of its own and reports to the listener.
 */
public class BkJsEngine {

    /**
     * Told when aggregate values change and when a rule's condition is met.
     */
    public interface BkRuleEngineListener {
        void onAggregatesUpdate(String aggregatesJson);

        /**
         * @param actionJson the rule that fired
         * @param aggregatesJson the aggregate values at that moment
         * @param msgIds the push the rule carries as a JSON object of bundle strings, or
         *               "undefined" when it carries none
         */
        void onActionReceived(String actionJson, String aggregatesJson, String msgIds);
    }

    public interface EngineLogger {
        void log(String message);
    }

    protected final Duktape duktape;
    protected final BkRuleEngineListener listener;
    protected final EngineLogger logger;

    protected BkJsEngine(String script, BkRuleEngineListener listener, EngineLogger logger) {
        this.listener = listener;
        this.logger = logger;
        // Each engine has a context of its own. Functions defined by the constructor's script stay
        // available to every later evaluate.
        duktape = Duktape.create();
        // Unlike evaluate, a failure here is thrown out of the constructor.
        duktape.evaluate(script);
    }

    /**
     * The script's value as text, or null when it has none or fails.
     */
    protected String evaluate(String script) {
        try {
            Object result = duktape.evaluate(script);
            // A script whose value is null gives null, just as a failure does, so callers cannot
            // tell the two apart.
            return result == null ? null : result.toString();
        } catch (RuntimeException e) {
            logger.log("script failed: " + e.getMessage());
            return null;
        }
    }
}
