package com.quadavan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadavan.R;
import com.quadavan.utils.BKUtilLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * SQLite open helper that creates and upgrades the SDK database.
 */
public class BKDatabaseHelper extends SQLiteOpenHelper implements SchemaDefinitions {
    /**
     * Reference of the context the helper was created with.
     */
    private final WeakReference<Context> contextRef;
    /**
     * String array of the create table statements.
     */
    private final String[] schemaStatements;

    /**
     * Constructor of BKDatabaseHelper which keeps the create table statements to run when the database is created.
     *
     * @param context          Current Android Application Context.
     * @param databaseName     Name of the database.
     * @param databaseVersion  Version of the database.
     * @param schemaStatements Create statements of all the tables.
     */
    public BKDatabaseHelper(Context context, String databaseName, int databaseVersion,
                     String[] schemaStatements) {
        // A null cursor factory makes queries return the platform's default cursors.
        super(context, databaseName, null, databaseVersion);
        this.schemaStatements = schemaStatements;
        // The context is held weakly so the helper does not keep it alive. The v7 to v8 upgrade
        // step reads resources through it.
        contextRef = new WeakReference<>(context);
    }

    /**
     * Runs every create table statement when the database is created.
     *
     * @param database Reference of SQLite Database .
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Statements run in array order, so a referenced table such as Inbox must appear before
        // the tables whose foreign keys point at it.
        for (String schemaStatement : schemaStatements) {
            database.execSQL(schemaStatement);
        }
    }

    /**
     * Enables foreign key enforcement each time the database is opened.
     *
     * @param db Reference of SQLite Database.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA FOREIGN_KEYS=ON;");
    }

    /**
     * Migrates the database step by step from the old version up to the new version.
     *
     * @param db         Reference of SQLite Database.
     * @param oldVersion Previous version of SQLite Database.
     * @param newVersion Current version of SQLite Database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step raises oldVersion by one, so an old install runs every later step in order.
        // For example, going from 3 to 11 runs the steps for 3, 4 and onward.
        if (oldVersion == 1 && oldVersion < newVersion) {
            //drop Unecessary columns
            db.execSQL("ALTER TABLE UserInfo drop column SessionID,UserInfoResponse");

            //add new columns
            db.execSQL("ALTER TABLE UserInfo ADD fieldDataType  INT  DEFAULT 0;");
            db.execSQL("ALTER TABLE UserInfo ADD fieldType  INT  DEFAULT 0;");
            db.execSQL("ALTER TABLE UserInfo ADD fieldKey  TEXT ;");
            db.execSQL("ALTER TABLE UserInfo ADD fieldValue  TEXT ;");
            db.execSQL("ALTER TABLE UserInfo ADD updatedTime  TEXT ;");
            db.execSQL("ALTER TABLE UserInfo ADD serverUploadTime  TEXT ;");
            oldVersion++;
        }
        if (oldVersion == 2 && oldVersion < newVersion) {
            // The stored appuid becomes the default value of the new column, so existing UserInfo
            // rows take on that value.
            String appuid = readAppuid(db);
            // escape quotes so the value stays inside the SQL string literal
            db.execSQL(
                    "ALTER TABLE UserInfo ADD COLUMN appuid  TEXT  DEFAULT '" + (appuid == null ? "" : appuid.replace("'", "''")) + "';");
            oldVersion++;
        }
        if (oldVersion == 3 && oldVersion < newVersion) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Badges(badgeId PRIMARY KEY , badgeDesc TEXT , badgeImage TEXT , name TEXT , title TEXT , badgeImageName TEXT , status INT )");
            oldVersion++;
        }
        if (oldVersion == 4 && oldVersion < newVersion) {
            db.execSQL("ALTER TABLE Analytics ADD State  INT  DEFAULT 0;");
            oldVersion++;
        }
        if (oldVersion == 5 && oldVersion < newVersion) {
            db.execSQL("ALTER TABLE Activities ADD ConsiderSkip  INT  DEFAULT 0;");
            db.execSQL("ALTER TABLE Activities ADD CurrentSession  INT  DEFAULT 0;");
            db.execSQL("ALTER TABLE Activities ADD RepeatCount  INT  DEFAULT 0;");
            db.execSQL("ALTER TABLE Activities ADD SkipCount  INT  DEFAULT 0;");
            db.execSQL("ALTER TABLE Activities ADD ActName  TEXT ;");
            oldVersion++;
        }
        if (oldVersion == 6 && oldVersion < newVersion) {
            db.execSQL("ALTER TABLE Badges ADD tags  TEXT ;");
            oldVersion++;
        }
        if (oldVersion == 7 && oldVersion < newVersion) {
            // The Context is held weakly, so get() can return null here if it has been released.
            InputStream inputStream =
                    contextRef.get().getResources().openRawResource(R.raw.bk_db_upgrede_v8);

            synchronized (this) {
                boolean scriptExecuted = runSqlScript(db, inputStream);
                if (!scriptExecuted) {
                    BKUtilLogger.showErrorLog("bk_test",
                            "BK DB v7 to v8 migration failed. :-(");
                }

                // The version advances whether or not the script succeeded, so later steps still
                // run.
                oldVersion++;
            }
        }
        if (oldVersion == 8 && oldVersion < newVersion) {
            db.execSQL("ALTER TABLE Analytics ADD EventName  TEXT  DEFAULT NULL;");

            db.execSQL("CREATE TABLE IF NOT EXISTS EventMap(eventName TEXT , eventSubType TEXT )");

            // %1$S is the upper-case conversion, so the table names appear capitalised. SQLite
            // matches table names without regard to case.
            db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;", "adimages"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;", "adimpressions"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;", "adinfo"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;", "adtags"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;", "adunit"));
            oldVersion++;
        }
        //Adding journeyId and triviaId columns
        if (oldVersion == 9 && oldVersion < newVersion) {
            db.execSQL("ALTER TABLE Activities ADD journeyId  TEXT  DEFAULT NULL;");
            db.execSQL("ALTER TABLE Activities ADD triviaId  TEXT  DEFAULT NULL;");
            //Rebuild the RulesEngine table
            rebuildRuleEngineTable(db);
            oldVersion++;
        }
        // This step does not raise oldVersion, so it has to stay the last step.
        if (oldVersion == 10 && oldVersion < newVersion) {
            db.execSQL("ALTER TABLE BKPreferences ADD UserIdState  INT  DEFAULT 1;");
            db.execSQL("ALTER TABLE BKPreferences ADD AppuidState  INT  DEFAULT 1;");
            db.execSQL("CREATE TABLE IF NOT EXISTS DeleteUser(deleteUserUpdatedTime INTEGER , deleteUserAppUid TEXT  PRIMARY KEY , deleteUserMetadata TEXT , deleteUserSyncState INT , deleteUserState INT )");
        }
    }

    /**
     * Copies the BKRuleEngine table into a fresh table and replaces the old one, in one transaction.
     *
     * @param db Database to update
     */
    private void rebuildRuleEngineTable(SQLiteDatabase db) {
        // Each statement sits on its own line because the lines are executed one at a time below.
        String script =
                "CREATE TABLE BKRuleEngine_backup(aggDef TEXT, aggMap TEXT, aggValues TEXT, " +
                        "rules TEXT, userId TEXT);\n" + "INSERT INTO BKRuleEngine_backup " +
                        "SELECT" +
                        " aggDef, aggMap, aggValues, rules, userId FROM BKRuleEngine;\n" +
                        "DROP TABLE BKRuleEngine;\n" +
                        "ALTER TABLE BKRuleEngine_backup RENAME TO BKRuleEngine;\n";
        final BufferedReader buffer = new BufferedReader(new StringReader(script));
        // The copy, drop and rename succeed or fail together. If any line throws, the transaction
        // ends without being marked successful and rolls back.
        db.beginTransaction();
        try {
            String line;
            while ((line = buffer.readLine()) != null) {
                db.execSQL(line);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
    }

    /**
     * Reads the stored appuid from the UserInfo table.
     *
     * @param db Database to read from
     *
     * @return the last appuid found, or an empty string if none
     */
    private String readAppuid(SQLiteDatabase db) {
        // This stays empty when no appuid row exists, so the caller never receives null from here.
        String appuid = "";
        Cursor cursor = db.rawQuery("select fieldValue from UserInfo where fieldKey='appuid'",
                null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                ArrayList<ContentValues> resultset = cursorToContentValues(cursor);
                if (resultset != null) {
                    // When several rows match, the last one read wins.
                    for (ContentValues values : resultset) {
                        appuid = values.getAsString("fieldValue");
                        BKUtilLogger.showDebugLog("bk_test",
                                "appuid in BKDBManager:" + appuid);
                    }
                }
            }
            cursor.close();
        }
        return appuid;
    }

    /**
     * method to convert cursor to a list of content values
     */
    protected ArrayList<ContentValues> cursorToContentValues(Cursor cursor) {
        // This stays null when the cursor has no rows, so callers must check for null.
        ArrayList<ContentValues> contentValueList = null;
        int rowCount = cursor.getCount();
        if (rowCount > 0) {
            contentValueList = new ArrayList<ContentValues>();
            cursor.moveToFirst();
            if (cursor.isFirst()) {
                do {
                    // extract no of columns in a particular row
                    int columnCount = cursor.getColumnCount();
                    ContentValues value = new ContentValues();
                    for (int i = 0; i < columnCount; i++) {
                        if (cursor.getColumnName(i) != null) {
                            if (cursor.getString(i) != null) {
                                value.put(cursor.getColumnName(i), cursor.getString(i));
                            } else {
                                // SQL NULL values are stored as empty strings, so a null and an
                                // empty value cannot be told apart afterwards.
                                value.put(cursor.getColumnName(i), "");
                            }
                        }
                    }
                    contentValueList.add(value);
                } while (cursor.moveToNext());
            }
        }
        return contentValueList;
    }

    /**
     * Executes a SQL script line by line, skipping empty lines and lines starting with a comment marker.
     *
     * @param db          Reference of SQLite Database.
     * @param inputStream Stream of the SQL script; closed when done.
     *
     * @return true if successful or false.
     */
    private static boolean runSqlScript(SQLiteDatabase db, InputStream inputStream) {

        // Only whole lines beginning with this marker are skipped. A block comment that spans
        // several lines, or a comment after a statement, is still sent to execSQL.
        final String COMMENT_LINE_MARKER = "/*";

        boolean isSuccessful = true;

        BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;

            while ((line = buffer.readLine()) != null) {
                line = line.trim();

                // Lines are trimmed first, so indented comments and lines holding only whitespace
                // are skipped too.
                if (line.startsWith(COMMENT_LINE_MARKER) || line.isEmpty()) {
                    continue;
                }
                // Each line must hold exactly one complete statement. An SQL error here throws
                // rather than making the method return false.
                db.execSQL(line);
            }
        } catch (IOException ioEx) {
            // Only a read failure gives false. Statements that ran before the failure stay
            // applied.
            isSuccessful = false;

            ioEx.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isSuccessful;
    }

    /**
     * Synchronized method to get the Readable Database.
     *
     * @return SQLite DB Instance which is Readable in mode.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * Synchronized method to get the Writable Database.
     *
     * @return SQLite DB Instance which is writable in mode.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }
}
