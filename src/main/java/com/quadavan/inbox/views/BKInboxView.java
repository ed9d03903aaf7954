/*
 * Shows the inbox as an expandable list whose groups are the day keys and whose children are each
 * day's messages. One InboxExpandableAdapter holds all of them, and setData refills it.
 */
package com.quadavan.inbox.views;

import android.content.Context;
import android.widget.ExpandableListView;

import com.quadavan.inbox.InboxExpandableAdapter;
import com.quadavan.inbox.InboxListener;
import com.quadavan.inbox.pojos.InboxMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The inbox list: one group a day, all groups open.
 */
public class BKInboxView extends ExpandableListView {
    private final InboxExpandableAdapter adapter;

    public BKInboxView(Context context, InboxListener listener, ArrayList<String> groupTitles,
                       HashMap<String, ArrayList<InboxMessage>> childrenByGroup) {
        super(context);
        adapter = new InboxExpandableAdapter(listener, groupTitles, childrenByGroup);
        setAdapter(adapter);
    }

    public void clear() {
        // Empties the list by loading no groups, so nothing is left expanded.
        setData(new ArrayList<String>(), new HashMap<String, ArrayList<InboxMessage>>());
    }

    public void setData(ArrayList<String> groupTitles, HashMap<String, ArrayList<InboxMessage>> childrenByGroup) {
        // updateData takes the per-day map before the titles, the reverse of this method's order.
        adapter.updateData(childrenByGroup, groupTitles);
        adapter.refresh();
        // Groups are expanded by index after the refresh; with no titles the loop does nothing.
        for (int i = 0; i < groupTitles.size(); i++) {
            expandGroup(i);
        }
    }
}
