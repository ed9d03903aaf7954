/*
 * Feeds an expandable list from a list of group titles and a map from each title to its messages.
 * The group position indexes the title list, and that title keys the map for children. Every title
 * must map to a non-empty list: child counts call size on it, and group headers read its first
 * message. Each row is a new view on every call; convertView is not reused.
 */
package com.quadavan.inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.inbox.views.BKInboxChildRow;
import com.quadavan.inbox.views.BKInboxHeaderRow;

import java.util.ArrayList;
import java.util.HashMap;

public class InboxExpandableAdapter extends BaseExpandableListAdapter {

	private final InboxListener listener;
	private HashMap<String, ArrayList<InboxMessage>> childrenByGroup;
	private ArrayList<String> groupTitles;

	public InboxExpandableAdapter(InboxListener listener,
			ArrayList<String> groupTitles,
			HashMap<String, ArrayList<InboxMessage>> childrenByGroup) {
		this.listener = listener;
		this.childrenByGroup = childrenByGroup;
		this.groupTitles = groupTitles;
	}

	/**
	 * Only swaps the references; call refresh afterwards so the list redraws.
	 */
	public void updateData(HashMap<String, ArrayList<InboxMessage>> groupedMessages, ArrayList<String> titles) {
		this.childrenByGroup = groupedMessages;
		this.groupTitles = titles;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenByGroup.get(groupTitles.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, and hasStableIds returns false, so the list does not rely on
		// them across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The row gets the whole title list and map with its two positions, and finds its own
		// message from them.
		return new BKInboxChildRow(parent.getContext(), listener, groupPosition, childPosition,
				groupTitles, childrenByGroup);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenByGroup.get(groupTitles.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String key = groupTitles.get(groupPosition);
		// The header text comes from the group's first message, not from the title key.
		InboxMessage inboxMessage = childrenByGroup.get(key).get(0);
		return new BKInboxHeaderRow(parent.getContext(), inboxMessage.getHeaderTitle());
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
