/*
 * Shows a grid of video thumbnails, one for each VideoItem in the list passed in, and opens the
 * video's detail screen when a thumbnail is tapped. The list is held by reference, and a null list
 * counts as empty.
 */
package com.synevia.medicare.scott.mmq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.VideoDetailActivity;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter of image video in page detail agent
 */

public class MyGridAdapter extends RecyclerView.Adapter {

    List<VideoItem> mVideoItemList;
    private Context mContext;

    public MyGridAdapter(Context c, List<VideoItem> list) {
        mContext = c;
        mVideoItemList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_agent_detail_image, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For a null list or a position out of range, the holder is left as it is.
        if (mVideoItemList == null || position < 0 || position >= mVideoItemList.size())
            return;

        ((ViewHolder) holder).bind(mVideoItemList.get(position));
    }

    @Override
    public int getItemCount() {
        return mVideoItemList != null ? mVideoItemList.size() : 0;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgVideo;

        public ViewHolder(View itemView) {
            super(itemView);
            imgVideo = (ImageView) itemView.findViewById(R.id.img_agent_detail_thumb_small);
        }

        public void bind(final VideoItem data) {
            if (data == null || data.getPicturesList() == null) return;

            // The thumbnail comes from the fourth entry, index 3, of the item's picture list.
            final VideoItem.Picture pic = data.getPicturesList().get(3);
            if (pic == null || imgVideo == null) return;

            // A fixed query suffix is added to the link. The later resizeDimen call sets the final
            // target size to the thumbnail dimens, and centerInside scales the image to fit within
            // them.
            Picasso.with(mContext).load(pic.getLink() + "?s" + "r.dw=350")
                    .resize(pic.getWidth(), pic.getHeight())
                    .resizeDimen(R.dimen.store_item_thumbnail_width, R.dimen.store_item_thumbnail_height)
                    .centerInside().into(imgVideo);

            // The listener captures this row's item, so it is set again on every bind to match the
            // current data.
            imgVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoDetailActivity.startDetailVideo(mContext, data, true);
                }
            });
        }
    }
}
