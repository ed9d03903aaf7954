/*
 * Shows one summary row per label, pairing labels[i] with colors[i], so colors must be at least as
 * long as labels. A row is built only when no recycled view is given and is never rebound. This
 * works because each position has its own view type, so a recycled view always belongs to the same
 * position.
 */
package com.quadavan.activity.opinionpoll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.opinionpoll.Views.BKOpinionPollSummaryListRow;

public class PollSummaryAdapter extends BaseAdapter {

    private final int[] colors;
    private final String[] labels;

    public PollSummaryAdapter(Context ctx, int[] colors, String[] labels) {
        this.colors = colors;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // The item count comes from labels alone; colors is only indexed by position.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per label, and at least 1 when there are no labels.
        return labels.length == 0 ? 1 : labels.length;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            // Label and colour are passed in only here, so they are fixed for the row's lifetime.
            v = new BKOpinionPollSummaryListRow(parent.getContext(), labels[position], colors[position]);
            holder = new ViewHolder();
            holder.row = (BKOpinionPollSummaryListRow)v;
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }
        return v;
    }

    private static final class ViewHolder {
        BKOpinionPollSummaryListRow row;
    }

}
