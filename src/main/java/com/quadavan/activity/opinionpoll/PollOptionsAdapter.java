/*
 * Supplies one BKOpinionOptionsListRow per poll option and marks the row at selectedIndex as
 * checked, with -1 meaning none. Each position gets its own view type, so the list only recycles a
 * row back into the position that created it. setSelectedIndex changes the checked row and
 * triggers a redraw of the list.
 */
package com.quadavan.activity.opinionpoll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.opinionpoll.Views.BKOpinionOptionsListRow;
import com.quadavan.activity.opinionpoll.pojos.OpinionOption;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;

public class PollOptionsAdapter extends BaseAdapter {

    private final OpinionPoll poll;
    private int optionCount = 0;
    private int selectedIndex = -1;

    public PollOptionsAdapter(Context ctx, OpinionPoll poll, int selectedIndex) {
        this.poll = poll;
        // The option count is read once here, so later changes to the poll's option list do not
        // change getCount.
        optionCount = this.poll.getOptions().size();
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return optionCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the OpinionOption.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per position, and at least 1 for an empty poll: 4 options give 4 types.
        return optionCount == 0 ? 1 : optionCount;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        OpinionOption option = poll.getOptions().get(position);
        if (v == null) {
            // isLast is fixed when the row is built, and it stays correct because a recycled row
            // always returns to the same position.
            final boolean isLast = (position == optionCount - 1);
            v = new BKOpinionOptionsListRow(parent.getContext(), poll, isLast, this, option);
            holder = new ViewHolder();
            holder.row = (BKOpinionOptionsListRow)v;
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        // Recycled rows are rebound to the current option each time, and their checked state is
        // refreshed.
        holder.row.setIndex(position);
        holder.row.setOption(option);
        updateSelection(v, position);
        return v;
    }

    private void updateSelection(View v, int position) {
        if (selectedIndex == position) {
            ((BKOpinionOptionsListRow)v).setChecked(true);
        } else {
            ((BKOpinionOptionsListRow)v).setChecked(false);
        }
    }

    /**
     * Pass -1 to clear the selection; notifyDataSetChanged redraws the rows so only the new index
     * shows as checked.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    private static final class ViewHolder {
        BKOpinionOptionsListRow row;
    }

}
