/*
 * Lists the item labels of one inbox message in a popup. The constructor finds the message by
 * group title and child position and copies each item's label in order. getView turns each label
 * into a BKPopupRow with its position and the callback. The count is fixed at construction, so
 * later changes to the message's items are not shown.
 */
package com.quadavan.inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.inbox.pojos.InboxItem;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.inbox.views.BKPopupRow;

import java.util.ArrayList;
import java.util.HashMap;

public class InboxPopupAdapter extends BaseAdapter {

	private int count = 0;
	private ArrayList<String> items = null;
	private PopupRowListener callback = null;

	public InboxPopupAdapter(PopupRowListener callback, int groupPosition,
			int childPosition, ArrayList<String> groupTitles,
			HashMap<String, ArrayList<InboxMessage>> childrenByGroup) {
		this.callback = callback;
		ArrayList<InboxMessage> children = childrenByGroup.get(groupTitles.get(groupPosition));
		// Same length as the label list filled below, so getView's index stays in range.
		count = children.get(childPosition).getItems().size();
		items = new ArrayList<String>();
		ArrayList<InboxItem> inboxMessageItems = children.get(childPosition).getItems();
		for (int m = 0; m < inboxMessageItems.size(); m++) {
			items.add(inboxMessageItems.get(m).getLabel());
		}

	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The item is its own position, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new BKPopupRow(parent.getContext(), items.get(position), position, callback);
	}

}
