/*
 * Backs a swipe-enabled list of notifications, with one row for each NotificationItem. Rows are
 * recycled through a ViewHolder kept in the view's tag. Each bind writes the row position into the
 * layout's tag, so the click listener can report which row was tapped through OnItemClick. Read
 * items get a dimmed background and no unread marker. refresh replaces the list and remove deletes
 * one entry; both then redraw the whole list.
 */
package com.synevia.medicare.scott.mmq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.slibrary.tts.swipe.BaseSwipListAdapter;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.item.NotificationItem;
import com.synevia.medicare.scott.mmq.utils.FontUtils;

import java.util.List;

public class NotificationItemAdapter extends BaseSwipListAdapter {

    private List<NotificationItem> itemList;
    private Context mContext;
    private OnItemClick mOnItemClick;

    public NotificationItemAdapter(Context context, List<NotificationItem> itemList, OnItemClick onItemClick) {
        this.mContext = context;
        this.itemList = itemList;
        this.mOnItemClick = onItemClick;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public NotificationItem getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the id of a row changes when an item above it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The ViewHolder constructor stores itself in the new view's tag, so the getTag read below
        // works for both new and recycled views.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_notification, null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();

        NotificationItem item = getItem(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_content.setText(item.getContent());
        holder.unreadView.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);

        holder.layout.setBackgroundResource(item.isRead() ? R.color.white_45 : R.color.white);
        // Written on every bind so that a recycled row reports its current position when clicked.
        holder.layout.setTag(position);

        return convertView;
    }

    public void refresh(List<NotificationItem> list) {
        // The list is kept by reference, and getCount reads its size, so it must not be null.
        this.itemList = list;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (itemList != null) {
            // Deletes by index; an index outside the list throws IndexOutOfBoundsException.
            itemList.remove(position);
        }
        notifyDataSetChanged();
    }

    public interface OnItemClick {
        void OnClickItem(int position);
    }

    class ViewHolder {

        TextView tv_title;
        TextView tv_content;
        LinearLayout layout;
        View unreadView;

        public ViewHolder(View convertView) {
            tv_title = (TextView) convertView.findViewById(R.id.tv_title_notification);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content_notification);
            layout = (LinearLayout) convertView.findViewById(R.id.notification_main_layout);
            unreadView = convertView.findViewById(R.id.notification_unread_view);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Integer set in getView; the cast unboxes it to the row
                    // position.
                    int position = (int) v.getTag();
                    if (mOnItemClick != null) mOnItemClick.OnClickItem(position);
                }
            });
            convertView.setTag(this);

            FontUtils.OpenSans_Semibold.apply(mContext, tv_title);
            FontUtils.OpenSans_Regular.apply(mContext, tv_content);
        }
    }
}
