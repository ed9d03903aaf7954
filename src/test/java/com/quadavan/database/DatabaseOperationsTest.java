/*
 * Drives InboxDbOperations, DatabaseOperations, DbOperations and UserInfoDbOperations against the
 * database handed out by DatabaseProvider. Each operation takes a request id and a DbCallback that
 * later receives rows, a status byte and that id; the tests pass Result recorders, call settle to
 * let queued work finish and callbacks arrive, then assert. setUp clears the provider's static
 * instance and sets the current uid to user1, which most reads filter on. The last test first
 * writes a version 7 layout by hand, so the provider must upgrade it on opening.
 */
package com.quadavan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.quadavan.AppState;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.database.operations.InboxDbOperations;
import com.quadavan.database.operations.UserInfoDbOperations;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.utils.ActivityKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Drives the stores the way the SDK calls them, against the real SQLite schema.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOperationsTest {

    /**
     * Keeps the last callback's arguments; status starts at -1 so a recorder that was never called
     * cannot pass for the status 0 the tests expect on success, and the tests expect null rows
     * when nothing matches.
     */
    static class Result implements DbCallback {
        ArrayList<ContentValues> rows;
        byte status = -1;
        int requestId;

        @Override
        public void onResult(ArrayList<ContentValues> rows, byte status, int requestId) {
            this.rows = rows;
            this.status = status;
            this.requestId = requestId;
        }
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // DatabaseProvider keeps a static instance; clearing it by reflection makes getDatabase
        // build a new one for this test's application instead of reusing one from an earlier test.
        java.lang.reflect.Field instance = DatabaseProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppState.getInstance().appUid = "user1";
    }

    /** Lets queued tasks finish, then delivers their callbacks. */
    private void settle() {
        // The dummy query, with request id -1 and no callback, is queued behind all earlier tasks,
        // and idling the main looper then runs whatever they posted there.
        DatabaseProvider.getDatabase(context).rawQuery("SELECT 1", -1, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<ContentValues> query(String sql, String... args) {
        Result result = new Result();
        // Request id 7 is arbitrary; the helper returns the rows, or null when the query matched
        // nothing.
        DatabaseProvider.getDatabase(context).rawQuery(sql, args, 7, result);
        settle();
        return result.rows;
    }

    /**
     * Builds a message with one activity of type 3 and status 0 carrying the given tags, a date
     * string in seconds, rule r1, journey j1 and the all-users flag set to 1.
     */
    private static InboxMessage message(String id, String title, String... tags) {
        InboxActivity activity = new InboxActivity();
        activity.setActivityId("a-" + id);
        activity.setCampaignId("c1");
        activity.setActType(3);
        activity.setActStatus(0);
        activity.setActivityData("{\"name\":\"Quiz\",\"tag\":[\"t\"]}");
        activity.setTags(new ArrayList<>(Arrays.asList(tags)));
        InboxMessage message = new InboxMessage();
        message.setMessageId(id);
        message.setTitle(title);
        message.setDate("1700000000");
        message.setMsgStatus(1);
        message.setRuleId("r1");
        message.setJourneyId("j1");
        message.setAllUsersFlag(1);
        message.setActivities(new ArrayList<>(Arrays.asList(activity)));
        return message;
    }

    @Test
    public void inboxMessageWithActivityAndTagsIsStoredReadAndDeletedWithItsRows() {
        InboxDbOperations inboxDb = new InboxDbOperations(context);
        Result prepared = new Result();
        // Request id 0 must come back unchanged, together with status 0.
        inboxDb.prepareInbox(0, prepared);
        Result absent = new Result();
        // Read before anything is inserted, so its rows stay null.
        inboxDb.getInboxMessage("m1", "user1", 503, absent);
        Result inserted = new Result();
        inboxDb.insertInboxMessage(message("m1", "Hello", "sports", "quiz"), 501, inserted);
        // Activities and tags are stored in a call separate from the message row, here with no
        // callback.
        inboxDb.insertMessageActivities(message("m1", "Hello", "sports", "quiz"), -1, null);
        settle();
        assertEquals(0, prepared.requestId);
        assertEquals(0, prepared.status);
        assertNull(absent.rows);
        assertEquals(501, inserted.requestId);
        assertEquals(0, inserted.status);

        Result messages = new Result();
        inboxDb.getInboxMessages("user1", 1, messages);
        settle();
        // Two rows come back for one message because its activity has two tags and the read yields
        // one row per tag, sports first, then quiz.
        assertEquals(2, messages.rows.size());
        ContentValues first = messages.rows.get(0);
        assertEquals("m1", first.getAsString("MessageID"));
        assertEquals("a-m1", first.getAsString("ActID"));
        assertEquals("Hello", first.getAsString("Title"));
        assertEquals(Integer.valueOf(1), first.getAsInteger("MsgStatus"));
        assertEquals(Integer.valueOf(3), first.getAsInteger("ActType"));
        assertEquals("r1", first.getAsString("ruleId"));
        assertEquals("j1", first.getAsString("journeyId"));
        assertEquals("sports", first.getAsString("ActTag"));
        assertEquals("quiz", messages.rows.get(1).getAsString("ActTag"));

        // another user's reads see nothing of it
        Result other = new Result();
        // Reads for user2 filter out user1's message, so no rows arrive.
        inboxDb.getMessageIds("user2", other);
        settle();
        assertNull(other.rows);

        inboxDb.deleteInboxMessage("m1", "user1");
        settle();
        // Deleting the message must also remove its activity and tag rows; the count is read back
        // as the string "0".
        assertEquals("0", query("SELECT count(*) AS n FROM Activities").get(0).getAsString("n"));
        assertEquals("0", query("SELECT count(*) AS n FROM ActivityTags").get(0).getAsString("n"));
    }

    @Test
    public void storedMessageIsUpdatedAndListedForItsUser() {
        InboxDbOperations inboxDb = new InboxDbOperations(context);
        inboxDb.insertInboxMessage(message("m2", "Old"), -1, null);
        // The update replaces title Old with New under the same message id.
        inboxDb.updateInboxMessage(message("m2", "New"));
        Result found = new Result();
        inboxDb.getInboxMessage("m2", "user1", 503, found);
        Result ids = new Result();
        inboxDb.getMessageIds("user1", ids);
        settle();
        assertEquals("New", found.rows.get(0).getAsString("Title"));
        assertEquals("m2", ids.rows.get(0).getAsString("MessageID"));
        long insertedDate = found.rows.get(0).getAsLong("InsertedDate");
        // InsertedDate is stored in Unix seconds, so it must be within 60 seconds of now divided
        // by 1000.
        assertEquals(System.currentTimeMillis() / 1000, insertedDate, 60);
    }

    @Test
    public void hostInboxQueryAndPendingBadgeUseTheUsersActivities() {
        InboxDbOperations inboxDb = new InboxDbOperations(context);
        inboxDb.insertInboxMessage(message("m3", "Inbox title", "t"), -1, null);
        inboxDb.insertMessageActivities(message("m3", "Inbox title", "t"), -1, null);
        DatabaseOperations dbOperations = new DatabaseOperations(context);
        // The key is built from activity a-m3 and campaign c1; the row later reads ActStatus 1
        // although message() stored 0.
        dbOperations.applyPendingBadge(ActivityKeys.buildKey("a-m3", "c1"));
        // Replaces ActivityData of a-m3 in c1 for user1; request id 33111, no callback.
        new DbOperations(context).updateActivityData("a-m3", "c1", "{\"name\":\"Tips\"}", "user1", 33111, null);
        Result activities = new Result();
        dbOperations.queryActivities(AppState.getInstance().inboxActivityId, 1212121, activities);
        settle();
        assertEquals(1212121, activities.requestId);
        ContentValues row = activities.rows.get(0);
        // ActName must hold the inbox message title, not the name inside ActivityData.
        assertEquals("Inbox title", row.getAsString("ActName"));
        assertEquals("a-m3", row.getAsString("ActID"));
        assertEquals(Integer.valueOf(1), row.getAsInteger("allUsers"));
        assertEquals(Integer.valueOf(1), row.getAsInteger("ActStatus"));
        assertEquals("c1", row.getAsString("CampaignID"));
        assertEquals("{\"name\":\"Tips\"}", row.getAsString("ActivityData"));

        // Under user2 the same activity must not be returned, even with a null activity id.
        AppState.getInstance().appUid = "user2";
        Result none = new Result();
        dbOperations.queryActivities(null, 1212121, none);
        settle();
        assertNull(none.rows);
    }

    @Test
    public void badgeIsInsertedUpdatedAndListedForTheHost() {
        InboxDbOperations inboxDb = new InboxDbOperations(context);
        ContentValues badge = new ContentValues();
        // The badge row is keyed b1c1 and starts with achievedTime 0.
        badge.put("badgeId", "b1c1");
        badge.put("name", "Gold");
        badge.put("status", 1);
        badge.put("achievedTime", 0L);
        badge.put("campaignName", "Spring");
        Result inserted = new Result();
        inboxDb.insertBadge(badge, 254, inserted);
        Result stored = new Result();
        inboxDb.getBadge("b1c1", 253, stored);
        settle();
        assertEquals(0, inserted.status);
        assertEquals("Gold", stored.rows.get(0).getAsString("name"));

        ContentValues changes = new ContentValues();
        // putIfChanged returns false and adds nothing when the stored value equals the new one; a
        // differing title is added to changes and returns true.
        assertEquals(false, InboxDbOperations.putIfChanged(stored.rows.get(0), "name", "Gold", changes));
        assertEquals(true, InboxDbOperations.putIfChanged(stored.rows.get(0), "title", "Winner", changes));
        // Only the title change is written, through the generic update with a literal where
        // clause.
        inboxDb.update("Badges", "badgeId = 'b1c1'", changes, -1, null);
        Result achieved = new Result();
        // The achieved time 1700 is read back later as the string "1700".
        inboxDb.updateBadgeAchievedTime("b1c1", 1700L, 255, achieved);
        Result badges = new Result();
        // queryTable with request id 11112 must return the Badges rows with the title, time and
        // campaign name set above.
        new DatabaseOperations(context).queryTable(11112, badges);
        settle();
        assertEquals(0, achieved.status);
        assertEquals(11112, badges.requestId);
        assertEquals("Winner", badges.rows.get(0).getAsString("title"));
        assertEquals("1700", badges.rows.get(0).getAsString("achievedTime"));
        assertEquals("Spring", badges.rows.get(0).getAsString("campaignName"));
    }

    @Test
    public void userInfoRowIsStoredAndReadBack() {
        UserInfoDbOperations userDb = new UserInfoDbOperations(context);
        // Two UserInfo fields for user1, both built by userField.
        ArrayList<ContentValues> rows = new ArrayList<>(Arrays.asList(userField("localeCode", "fr_FR"),
                userField("data_opt", "1")));
        Result saved = new Result();
        userDb.insertUserInfo(5, rows, saved);
        Result info = new Result();
        userDb.fetchUserInfo("user1", 55, info);
        Result locale = new Result();
        userDb.fetchLocaleCode("user1", -1, locale);
        Result state = new Result();
        userDb.fetchUserState("user1", 121212312, state);
        Result pending = new Result();
        // Both fields just inserted count as updated values still to be sent.
        userDb.fetchUpdatedValues(2, pending);
        settle();
        assertEquals(0, saved.status);
        assertEquals(2, info.rows.size());
        assertEquals("fr_FR", locale.rows.get(0).getAsString("localeCode"));
        // data_opt was stored as the text "1" and is read back by fetchUserState as integer 1.
        assertEquals(Integer.valueOf(1), state.rows.get(0).getAsInteger("data_opt"));
        assertEquals(2, pending.rows.size());
    }

    @Test
    public void changedUserInfoRowIsReportedSaved() {
        UserInfoDbOperations userDb = new UserInfoDbOperations(context);
        userDb.insertUserInfo(5, new ArrayList<>(Arrays.asList(userField("localeCode", "fr_FR"))), null);
        Result changed = new Result();
        // Storing the same key again with a new value must still report status 0.
        userDb.insertUserInfo(5, new ArrayList<>(Arrays.asList(userField("localeCode", "de_DE"))), changed);
        settle();
        assertEquals(0, changed.status);
    }

    @Test
    public void syncHandsBackTheStoredNewerValue() {
        UserInfoDbOperations userDb = new UserInfoDbOperations(context);
        ContentValues stored = userField("city", "Pune");
        // The stored value has updatedTime 200, newer than the 100 userField gives Delhi, so the
        // sync hands back Pune with time 200.
        stored.put("updatedTime", 200L);
        userDb.insertUserInfo(5, new ArrayList<>(Arrays.asList(stored)), null);
        Result synced = new Result();
        userDb.saveUserFields(new ArrayList<>(Arrays.asList(userField("city", "Delhi"))), -1, synced);
        settle();
        assertEquals("Pune", synced.rows.get(0).getAsString("fieldValue"));
        assertEquals(Long.valueOf(200), synced.rows.get(0).getAsLong("updatedTime"));
    }

    @Test
    public void olderDeleteUserTimeKeepsTheStoredStateAndAnswers() {
        UserInfoDbOperations userDb = new UserInfoDbOperations(context);
        // State 0 at time 2000 is stored first and settled, so the second call meets an existing
        // row.
        userDb.saveDeleteUser(31, "user9", deleteUser(0, 2000L), new Result());
        settle();
        Result older = new Result();
        // State 1 at time 1000 is older; the stored state stays 0, yet the callback still arrives
        // with request id 32.
        userDb.saveDeleteUser(32, "user9", deleteUser(1, 1000L), older);
        settle();
        assertEquals(32, older.requestId);
        assertEquals("0", query("SELECT deleteUserState FROM DeleteUser WHERE deleteUserAppUid = ?", "user9")
                .get(0).getAsString("deleteUserState"));
    }

    @Test
    public void appStatusAndSubEventsAreKept() {
        DbOperations dbOperations = new DbOperations(context);
        dbOperations.insertAppStatus("app", "owner", "true", 1, 0, 2, null);
        // Sub-event level_up maps to 7 in the EventMap table.
        dbOperations.insertSubEvents(new ArrayList<>(Arrays.asList(subEvent("level_up", "7"))));
        Result status = new Result();
        dbOperations.fetchAppStatus(3, status);
        settle();
        assertEquals("owner", status.rows.get(0).getAsString("OwnerId"));
        assertEquals("0", status.rows.get(0).getAsString("AppuidState"));
        assertEquals("7", query("SELECT eventSubType FROM EventMap WHERE eventName = ?", "level_up")
                .get(0).getAsString("eventSubType"));

        Result deleted = new Result();
        // Deleting the app status empties BKPreferences, so the follow-up query returns null rows.
        dbOperations.deleteAppStatus(1, deleted);
        settle();
        assertEquals(1, deleted.requestId);
        assertNull(query("SELECT * FROM BKPreferences"));
    }

    @Test
    public void droppedTableIsReportedToTheCaller() {
        Result dropped = new Result();
        // Dropping the Badges table reports status 0 with request id 5656.
        new UserInfoDbOperations(context).deleteTable("Badges", 5656, dropped);
        settle();
        assertEquals(5656, dropped.requestId);
        assertEquals(0, dropped.status);
    }

    @Test
    public void version7DatabaseIsUpgradedThroughTheV8Script() {
        // Writes a version 7 layout into the file named QuadaVan, including one Badges row, before
        // the provider opens that file.
        android.database.sqlite.SQLiteDatabase v7 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath("QuadaVan"), null);
        for (String sql : new String[]{
                "CREATE TABLE UserInfo(fieldDataType INT, fieldType INT, fieldKey TEXT, fieldValue TEXT, updatedTime TEXT, serverUploadTime TEXT, appuid TEXT)",
                "CREATE TABLE Analytics(SessionID TEXT, EventID TEXT, EventType TEXT, EventSubType TEXT, String TEXT, StartTime TEXT, EndTime TEXT, Location TEXT, State INT)",
                "CREATE TABLE Inbox(MessageID TEXT PRIMARY KEY, MsgStatus TEXT, Title TEXT, Date TEXT, InsertedDate TEXT)",
                "CREATE TABLE Activities(ActSLNo PRIMARY KEY, ActID TEXT, ActType TEXT, ActStatus TEXT, MessageID TEXT, CampaignID TEXT, ActivityData TEXT, ConsiderSkip INT, CurrentSession INT, RepeatCount INT, SkipCount INT, ActName TEXT)",
                "CREATE TABLE Badges(badgeId PRIMARY KEY, badgeDesc TEXT, badgeImage TEXT, name TEXT, title TEXT, badgeImageName TEXT, status INT, tags TEXT)",
                "INSERT INTO Badges(badgeId, name, status) VALUES ('b7c7', 'Old', 1)"}) {
            v7.execSQL(sql);
        }
        // Marking the file version 7 and closing it makes the next open run the upgrade from 7.
        v7.setVersion(7);
        v7.close();

        InboxDbOperations inboxDb = new InboxDbOperations(context);
        inboxDb.insertInboxMessage(message("m8", "After", "t8"), -1, null);
        inboxDb.insertMessageActivities(message("m8", "After", "t8"), -1, null);
        Result messages = new Result();
        inboxDb.getInboxMessages("user1", 1, messages);
        Result achieved = new Result();
        inboxDb.updateBadgeAchievedTime("b7c7", 1700L, 255, achieved);
        Result appStatus = new Result();
        new DbOperations(context).insertAppStatus("app", "owner", "true", 1, 1, 2, appStatus);
        Result deleteStates = new Result();
        new UserInfoDbOperations(context).fetchDeleteStates(12121414, deleteStates);
        settle();
        // ActivityTags, the achievedTime column of Badges and the DeleteUser table are all absent
        // from the version 7 layout, so these results show that the upgrade created them.
        assertEquals("t8", messages.rows.get(0).getAsString("ActTag"));
        assertEquals(0, achieved.status);
        assertEquals(0, appStatus.status);
        assertEquals(0, deleteStates.status);
    }

    /**
     * One UserInfo row for user1: data type 1, field type 0, updatedTime 100 and serverUploadTime
     * 0.
     */
    private static ContentValues userField(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("fieldDataType", 1);
        values.put("fieldType", 0);
        values.put("fieldKey", key);
        values.put("fieldValue", value);
        values.put("updatedTime", 100L);
        values.put("serverUploadTime", 0L);
        values.put("appuid", "user1");
        return values;
    }

    /**
     * One DeleteUser row for user9 with the given state and update time, its sync state set to 1.
     */
    private static ContentValues deleteUser(int state, long seconds) {
        ContentValues values = new ContentValues();
        values.put("deleteUserAppUid", "user9");
        values.put("deleteUserState", state);
        values.put("deleteUserSyncState", 1);
        values.put("deleteUserUpdatedTime", seconds);
        return values;
    }

    /**
     * One EventMap row pairing an event name with its sub-type.
     */
    private static ContentValues subEvent(String name, String subType) {
        ContentValues values = new ContentValues();
        values.put("eventName", name);
        values.put("eventSubType", subType);
        return values;
    }
}
