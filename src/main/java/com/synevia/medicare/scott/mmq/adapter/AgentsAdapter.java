/*
 * Holds an in-memory list of AgentItem for a RecyclerView and leaves view creation and binding to
 * subclasses, which read rows through getItem. Each mutator changes the list and then calls
 * notifyDataSetChanged, so the whole list is redrawn rather than animated row by row.
 */
package com.synevia.medicare.scott.mmq.adapter;

import android.support.v7.widget.RecyclerView;

import com.synevia.medicare.scott.mmq.item.AgentItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AgentsAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private ArrayList<AgentItem> mItems = new ArrayList<AgentItem>();

    public AgentsAdapter() {
        // Stable ids let RecyclerView keep track of rows across full refreshes; the ids come from
        // getItemId below.
        setHasStableIds(true);
    }

    public void clearResults() {
        if (mItems == null) return;

        int size = getItemCount();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mItems.clear();
                notifyDataSetChanged();
            }
        }
    }

    public void addAll(List<AgentItem> list) {
        if (list != null) {
            mItems.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void remove(AgentItem object) {
        mItems.remove(object);
        notifyDataSetChanged();
    }

    public AgentItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so row identity depends on how AgentItem defines
        // hashCode.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
