package com.quadavan.networking;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadavan.SdkState;
import com.quadavan.apirequests.ApiEndpoints;
import com.quadavan.backend.BackendStandIn;
import com.quadavan.utils.PreferenceHelper;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in (app-1 / owner-1) on a free port with its own data folder and points
 * the SDK's endpoints and stored ids at it.
 */
public class StandInRule extends TemporaryFolder {

    public BackendStandIn backend;

    @Override
    protected void before() throws Throwable {
        super.before();
        SdkState.reset();
        backend = new BackendStandIn("app-1", "owner-1", getRoot());
        // Port 0 picks a free port, so both endpoints are read only after the start.
        backend.start(0);
        ApiEndpoints.apiEndpoint = backend.getApiEndpoint();
        ApiEndpoints.eventsEndpoint = backend.getEventsEndpoint();
        PreferenceHelper preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        preferences.putString("bkApplicationID", "app-1");
        preferences.putString("bkApplicationOwnerID", "owner-1");
    }

    @Override
    protected void after() {
        // The server stops before super.after() deletes the folder it serves from.
        backend.stop();
        super.after();
    }

    /** Writes a file of the stand-in's data folder. */
    public void data(String path, String content) throws Exception {
        // The path is relative to the data folder; for example, "files/a.json" becomes
        // <root>/files/a.json. Missing parent folders are created, and an existing file is
        // overwritten.
        File file = new File(getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        SdkState.await(10000, condition);
    }

    /** The first row of a query on the SDK's database, opened apart from its adapter. */
    public static String[] firstRow(String sql, String... args) {
        // Opens the "QuadaVan" database by its path, read-only. It is closed in the finally block
        // whatever the query does.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("QuadaVan").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            String[] row = new String[cursor.getColumnCount()];
            // The array has one slot per column. When the query returns no rows, moveToFirst fails
            // at once and every slot stays null.
            for (int i = 0; cursor.moveToFirst() && i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            return row;
        } finally {
            db.close();
        }
    }

    /**
     * status starts at Integer.MIN_VALUE as the mark for "no answer yet". execute waits for it to
     * change, so no real status may take that value.
     */
    public static class Result {
        public int requestCode;
        public int status = Integer.MIN_VALUE;
        public Object response;
        public String error;
    }

    public static Result execute(NetworkRequest request) throws InterruptedException {
        final Result result = new Result();
        NetworkClient.execute(request, new ResponseCallback() {
            @Override
            public void onResponse(int requestCode, String url, int status, Object response, String error) {
                result.requestCode = requestCode;
                result.response = response;
                result.error = error;
                // status is written last because the waiting thread watches only status. The other
                // fields are already set once it changes.
                result.status = status;
            }
        });
        // Blocks for up to 10 seconds and then returns the result.
        await(() -> result.status != Integer.MIN_VALUE);
        return result;
    }
}
