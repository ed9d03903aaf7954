// Stand-in for Square's Duktape JavaScript engine, which no registry here serves: it hands each
// script on to Mozilla Rhino in interpreted mode.
package com.squareup.duktape;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.io.Closeable;

public final class Duktape implements Closeable {
    private final Scriptable scope;

    private Duktape() {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static Duktape create() {
        return new Duktape();
    }

    /** Runs the script and returns its value as a String, Double, Boolean or null. */
    public synchronized Object evaluate(String script) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Object result = cx.evaluateString(scope, script, "?", 1, null);
            if (result == null || result instanceof Undefined) {
                return null;
            }
            if (result instanceof Boolean || result instanceof String) {
                return result;
            }
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
            return Context.toString(result);
        } finally {
            Context.exit();
        }
    }

    @Override
    public void close() {
    }
}
