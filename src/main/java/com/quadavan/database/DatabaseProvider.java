package com.quadavan.database;

import android.content.Context;
import android.os.Looper;

import com.quadavan.utils.BKUtilLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Database Provider which gives the singleton instance of the database adapter.
 */
public abstract class DatabaseProvider implements SchemaDefinitions {


    /**
     * Instance of {@link DatabaseAdapter}
     *
     */
    private static DatabaseAdapter instance;

    /**
     * Synchronized, so concurrent first calls build one adapter.
     */
    public static synchronized DatabaseAdapter getDatabase(final Context context)
    {
        if (instance == null)
        {
            /*
               check if the initialization is triggered from main thread, if true then directly create DatabaseAdapter instance
             */
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // The database name and version 11 must match the last upgrade step in
                // BKDatabaseHelper.
                instance =
                        new DatabaseAdapter(context, "QuadaVan", 11, TABLE_CREATE_SQL);
            } else {
                    /*
                otherwise create the DatabaseAdapter instance on a separate looper thread and wait up to 500ms for it
                 */
                final Lock lock = new ReentrantLock();
                // The waiter below is released by signalAll and re-checks the instance after each
                // wait. A signal sent before it starts waiting is lost, and that wait then lasts
                // the full 500 ms.
                final Condition condition = lock.newCondition();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This gives the initializer thread its own Looper. Looper.loop below
                        // keeps the thread alive afterwards.
                        Looper.prepare();
                        BKUtilLogger.showInfoLog("bk_test", "startTime before init::" + System.currentTimeMillis());
                        instance =
                                new DatabaseAdapter(context, "QuadaVan", 11, TABLE_CREATE_SQL);

                        BKUtilLogger.showInfoLog("bk_test", "startTime after init::" + System.currentTimeMillis());
                        // The signal comes from another thread, so it cannot fire before the
                        // adapter has been assigned.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                lock.lock();
                                try {
                                    condition.signalAll();
                                    BKUtilLogger.showInfoLog("bk_test", "startTime after signal::" + System.currentTimeMillis());
                                } finally {
                                    lock.unlock();
                                }
                            }
                        }, "testing..").start();
                        // This call blocks for good, so the initializer thread never ends.
                        Looper.loop();
                    }
                }, "BKAdapter Initializer").start();
                // This check narrows the gap in which the adapter is built before the wait starts.
                if (instance == null) {
                    try {
                        lock.lock();
                        // Each wait is capped at 500 ms and its result is ignored. The instance is
                        // checked again after it, until it is set.
                        while (instance == null) condition.await(500, TimeUnit.MILLISECONDS);
                        BKUtilLogger.showInfoLog("bk_test", "still bkAdapter not initialized::" + System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        lock.unlock();
                        BKUtilLogger.showInfoLog("bk_test", "endTime::" + System.currentTimeMillis());
                    }
                    // Only an interrupted wait returns null to the caller, though the background
                    // thread may still assign the instance later.
                    if (instance == null) {
                        BKUtilLogger.showErrorLog("bk_test", "unable to initalize adapter in non-ui thread");
                    }
                }

            }

        }
        return instance;
    }
}
