/*
 * Installs itself as the default uncaught exception handler and keeps the handler it replaces.
 * Each register call also sends, then deletes, any crash file left by an earlier run. When a
 * thread dies, its stack trace is written to the private file BKCrash, overwriting any unsent one.
 * The previous handler is then called, so the normal crash behaviour still follows.
 */
package com.quadavan.crash;

import android.content.Context;
import android.util.Log;

import com.quadavan.QuadaVan;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.utils.BKUtilLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Captures uncaught exceptions: the stack trace is written to a private file before the previous
 * handler ends the process, and sent as the event "BKCrash" when the SDK is next registered after
 * authentication.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String CRASH_FILE = "BKCrash";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    public static void register(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips installing when a CrashHandler is already the default, so repeated register calls
        // never chain the handler to itself.
        if (!(current instanceof CrashHandler)) {
            // Keeps the application context, because the handler lives as long as the process.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext(), current));
        }
        sendStoredCrash(context);
    }

    private static void sendStoredCrash(Context context) {
        String stackTrace;
        try {
            // openFileInput throws FileNotFoundException when no crash was stored, which means
            // there is nothing to send.
            stackTrace = StreamUtils.readString(context.openFileInput(CRASH_FILE));
        } catch (FileNotFoundException e) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("stackTrace", stackTrace);
        QuadaVan.getBKInstance().createEvent(CRASH_FILE, data, false);
        // The file is deleted after the event is created, so the same crash is not sent twice.
        context.deleteFile(CRASH_FILE);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (OutputStream out = context.openFileOutput(CRASH_FILE, Context.MODE_PRIVATE)) {
            out.write(Log.getStackTraceString(throwable).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            BKUtilLogger.showErrorLog("bk", "Unable to store crash", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
