/*
 * Shows one inbox message's title as a tappable row that drops a popup list of the message's
 * activities below itself. The row finds its message from the same day keys and per-day lists the
 * inbox adapter holds, and passes both positions to InboxPopupAdapter. That adapter builds the
 * rows and reports taps back through onPopupRowClicked, which opens the chosen activity and tells
 * the listener to close.
 */
package com.quadavan.inbox.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavan.inbox.DisplayHelper;
import com.quadavan.inbox.InboxListener;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.InboxPopupAdapter;
import com.quadavan.inbox.PopupRowListener;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.utils.ActivityKeys;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One inbox message, by its title. A tap lists the message's activities in a popup; choosing one
 * opens it and closes the inbox.
 */
public class BKInboxChildRow extends TextView implements PopupRowListener {
    private final InboxListener listener;
    private final InboxMessage message;
    private final PopupWindow popup;

    public BKInboxChildRow(Context context, InboxListener listener, int groupPosition, int childPosition,
                           ArrayList<String> groupTitles, HashMap<String, ArrayList<InboxMessage>> childrenByGroup) {
        super(context);
        this.listener = listener;
        // groupTitles.get(groupPosition) must be a key of childrenByGroup, and childPosition a
        // valid index in that key's list, or the lookup throws.
        this.message = childrenByGroup.get(groupTitles.get(groupPosition)).get(childPosition);
        DisplayHelper helper = new DisplayHelper(context);
        int margin = helper.getMarginSize();
        setPadding(margin * 2, margin, margin, margin);
        setTextColor(Color.BLACK);
        setTextSize(helper.getTitleSize());
        setText(message.getTitle());

        ListView list = new ListView(context);
        list.setAdapter(new InboxPopupAdapter(this, groupPosition, childPosition, groupTitles, childrenByGroup));
        // The popup is focusable, fills the width and is as tall as its rows.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.showAsDropDown(BKInboxChildRow.this);
            }
        });
    }

    @Override
    public void onPopupRowClicked(int position) {
        popup.dismiss();
        // position indexes getItems, which keeps the activities' order; each item is an
        // InboxActivity, so the cast to InboxMessage holds.
        InboxMessage activity = (InboxMessage) message.getItems().get(position);
        InboxManager.create(getContext()).openActivity(ActivityKeys.buildKey(activity.getActivityId(), activity.getCampaignId()));
        listener.onClose();
    }
}
