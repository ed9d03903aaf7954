/*
 * This abstract base holds the initialisation steps, each a protected method a subclass calls.
 * They check and store the two application ids and flags, clear the previous initialisation's
 * presenting activities, and pick the logger and endpoints. The last step reads the stored app
 * status asynchronously and passes the outcome to applyAuthResult, which the subclass implements.
 * The shared context field is set by initContext, so the steps that read it need initContext to
 * have run first.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.apirequests.ApiEndpoints;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * The initialisation steps behind QuadaVan: the SDK's context, the options and the start of
 * authentication from the app status stored by the last one.
 */
public abstract class QuadaVanBase {

    protected Context context;
    protected ActivityPresenter activityPresenter;

    /**
     * Returns false and logs an error when initContext has not been called yet.
     */
    protected boolean validateContext() {
        if (context == null) {
            BKUtilLogger.showErrorLog("bk", "BK not yet initialized");
            return false;
        }
        return true;
    }

    protected void initContext(Context context) {
        // Only the application context is kept, so no activity stays referenced after
        // initialisation.
        this.context = context.getApplicationContext();
    }

    /**
     * Both application ids must be given.
     */
    protected boolean validateOptions(Bundle options) {
        // TextUtils.isEmpty treats null and "" alike, so a missing key or an empty string for
        // either id fails the check. The options bundle itself must not be null.
        return !TextUtils.isEmpty(options.getString("bkApplicationID"))
                && !TextUtils.isEmpty(options.getString("bkApplicationOwnerID"));
    }

    protected void storeOptions(Bundle options, Context context) {
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        preferences.putString("bkApplicationID", options.getString("bkApplicationID"));
        preferences.putString("bkApplicationOwnerID", options.getString("bkApplicationOwnerID"));
        // When the options leave these flags out, location fetching defaults to false and the
        // exception handler to true.
        preferences.putBoolean("bkFetchLocation", options.getBoolean("bkFetchLocation", false));
        preferences.putBoolean("bkExceptionHandler", options.getBoolean("bkExceptionHandler", true));
    }

    /**
     * Forgets the activities of the previous initialisation.
     */
    protected void resetState() {
        AppState.getInstance().presentingActivities.clear();
        activityPresenter = null;
    }

    /**
     * The logger, and the endpoints: the options' "api"/"events", else the ones the server gave
     * last.
     */
    protected void applyConfiguration(Bundle options) {
        BKUtilLogger.setDebugEnabled(options.getBoolean("bkDebugLogger", false));
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        // Precedence runs from the options to the stored value to the current static value. For
        // example, with no "api" option and a stored "endPointApis" of "X", the endpoint becomes
        // "X".
        ApiEndpoints.apiEndpoint = options.getString("api", preferences.getString("endPointApis", ApiEndpoints.apiEndpoint));
        ApiEndpoints.eventsEndpoint = options.getString("events", preferences.getString("endPointEvents", ApiEndpoints.eventsEndpoint));
    }

    /**
     * Reads the app status stored by the last authentication and hands it to applyAuthResult.
     */
    protected void startAuthentication(final Bundle options, final BKAuthCallback callback) {
        // The flag is read before the asynchronous query, so applyAuthResult receives the value
        // from when authentication started.
        final boolean isAssumedAuth = AppState.getInstance().authenticated;
        new DbOperations(context).fetchAppStatus(-1, new DbCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> rows, byte status, int requestId) {
                boolean hasResponse = rows != null && !rows.isEmpty();
                // Only the first row counts. Boolean.parseBoolean gives true only for "true" in
                // any letter case, so a null, "1" or missing AppStatus counts as false.
                boolean result = hasResponse && Boolean.parseBoolean(rows.get(0).getAsString("AppStatus"));
                applyAuthResult(hasResponse, isAssumedAuth, result, options, callback);
            }
        });
    }

    /**
     * hasResponse tells "no stored status" apart from "stored as false", since result is false in
     * both cases.
     */
    protected abstract void applyAuthResult(boolean hasResponse, boolean isAssumedAuth, boolean result,
                                            Bundle options, BKAuthCallback callback);
}
