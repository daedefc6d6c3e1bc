/*
 * Lists videos in a RecyclerView, one row per VideoItem, with a Picasso-loaded thumbnail, a
 * description capped at MAX_LINES lines, a formatted duration and a helpful count. The list given
 * to the constructor is held by reference, so clearResults empties the caller's list. Changes made
 * to that list elsewhere appear only after a notify call.
 */
package com.synevia.medicare.scott.mmq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class QuestionVideoListAdapter extends RecyclerView.Adapter {

    private static final int MAX_LINES = 4;

    /**
     * The empty initial list is replaced by the constructor argument, which may be null;
     * getItemCount and onBindViewHolder both treat null as an empty list.
     */
    private List<VideoItem> mDataSet = new ArrayList<VideoItem>();
    private LayoutInflater mInflater;
    private Context mContext;

    public QuestionVideoListAdapter(Context context, List<VideoItem> dataSet) {
        this.mDataSet = dataSet;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View parentView = mInflater.inflate(R.layout.item_question_list_video, parent, false);
        return new ViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Positions outside the list are skipped, and the recycled row keeps its old content.
        if (mDataSet != null && position >= 0 && position < mDataSet.size()) {
            holder.bind(mDataSet.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    public void clearResults() {
        if (mDataSet == null) {
            return;
        }

        int size = this.getItemCount();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // The list is emptied before notifyDataSetChanged, so getItemCount reports 0 when
                // the RecyclerView asks again.
                mDataSet.clear();
                this.notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDescription;
        private TextView txtDuration;
        private TextView txtHelpful;
        private ImageView imgVideo;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDescription = (TextView) itemView.findViewById(R.id.txt_description);
            txtDuration = (TextView) itemView.findViewById(R.id.txt_text_duration);
            txtHelpful = (TextView) itemView.findViewById(R.id.txt_text_helpful);
            imgVideo = (ImageView) itemView.findViewById(R.id.img_video);

            FontUtils.OpenSans_Semibold.apply(mContext, txtDescription);
            FontUtils.Myriad_Pro_Semibold.apply(mContext, txtHelpful);
            FontUtils.OpenSans_Regular.apply(mContext, txtDuration);
        }

        public void bind(VideoItem item) {
            // Takes the second picture, so each item's picture list needs at least two entries or
            // get throws IndexOutOfBoundsException. A null second entry skips the load, and the
            // recycled image view keeps its old thumbnail.
            VideoItem.Picture picture = item.getPicturesList().get(1);
            if (picture != null) {
                // The query parameter is appended to the link as written. Picasso resizes the
                // image to the thumbnail dimension resources and scales it to fit inside them.
                Picasso.with(mContext)
                        .load(picture.getLink() + "?sr.dw=350")
                        .resizeDimen(R.dimen.store_item_thumbnail_width, R.dimen.store_item_thumbnail_height)
                        .centerInside()
                        .into(imgVideo);
            }

            String videoDescription = item.getDescription();
            txtDescription.setText(videoDescription);
            txtDescription.setMaxLines(MAX_LINES);

            // The duration and helpful values are parsed from strings, so a non-numeric value
            // throws NumberFormatException during binding.
            long videoDuration = Long.valueOf(item.getDuration());
            txtDuration.setText(Utils.convertTimeFromDuration(mContext, videoDuration));

            // The parsed helpful count is placed into the string resource's format pattern.
            String helpful = String.format(mContext.getString(R.string.question_video_list_helpful),
                    Integer.valueOf(item.getHelpful()));
            txtHelpful.setText(helpful);
        }
    }
}
