/*
 * Loads the inbox from stub backend data holding one message whose activity t1 is a type 4 quiz
 * tagged home, plus a trivia file. The test waits for the listener to receive the message, checks
 * the activity's type, campaign and tag in the Activities and ActivityTags tables, and waits until
 * the file is unpacked into the inbox folder "quiz".
 */
package com.quadavan.apirequests;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quadavan.AppState;
import com.quadavan.inbox.InboxListener;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.networking.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InboxResponseParserTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void inboxReplyIsStoredAsActivitiesWithTheirFiles() throws Exception {
        // The message id m1 appears only in this path; t1 in the JSON is the activity id checked
        // in the database below.
        standIn.data("activities/m1.json", "{\"id\":\"t1\",\"campaignId\":\"c1\",\"activityType\":4,"
                + "\"name\":\"Quiz\",\"title\":\"Cricket quiz\",\"tag\":[\"home\"],\"filename\":\"quiz-2\"}");
        standIn.data("files/quiz/trivia.txt", "{\"grades\":{}}");
        AppState.getInstance().appUid = "u1";
        final ArrayList<InboxMessage> loaded = new ArrayList<>();

        InboxManager.create(context).loadInbox(context, new InboxListener() {
            @Override
            public void onInboxLoaded(boolean noData, ArrayList<InboxMessage> messages, ArrayList<String> groupTitles,
                                      HashMap<String, ArrayList<InboxMessage>> childrenByGroup) {
                loaded.addAll(messages);
            }

            @Override
            public void onError(String message) {
            }
        }, true, value -> value);
        // Polls until onInboxLoaded has delivered at least one message.
        StandInRule.await(() -> !loaded.isEmpty());

        assertEquals("m1", loaded.get(0).getMessageId());
        assertEquals("Cricket quiz", loaded.get(0).getTitle());
        // ActivityTags links to Activities through ActSLNo, giving one row per tag of activity t1.
        String[] row = StandInRule.firstRow("SELECT ActType, CampaignID, ActTag FROM Activities"
                + " JOIN ActivityTags USING (ActSLNo) WHERE Activities.ActID = ?", "t1");
        // The three columns joined with spaces: ActType 4, CampaignID c1 and tag home.
        assertEquals("4 c1 home", String.join(" ", row));

        File dir = new File(InboxManager.getInboxFilePath(context, "quiz"));
        // Waits until trivia.txt exists and the lock file beside the folder is gone, so the
        // download has finished before the test ends.
        StandInRule.await(() -> new File(dir, "trivia.txt").isFile() && !new File(dir + ".zip.lock").exists());
    }
}
