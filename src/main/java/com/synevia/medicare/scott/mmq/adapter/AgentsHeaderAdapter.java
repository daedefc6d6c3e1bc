/*
 * Binds agent rows from the inherited list into item_agent views and supplies a sticky header
 * through the header library's adapter interface. Each row shows a name, the agency, a city and
 * state line, and an avatar loaded with Picasso. The header shows the public headerTitle field.
 * Because getHeaderId returns the same id for every position, all rows share one header, and
 * headerTitle must be set before the header is bound for it to appear.
 */
package com.synevia.medicare.scott.mmq.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.slibrary.tts.StickyRecyclerHeadersAdapter;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.item.AgentItem;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.squareup.picasso.Picasso;

public class AgentsHeaderAdapter
        extends AgentsAdapter<AgentsHeaderAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Read each time the header is bound, so a new value shows only after the header is bound
     * again.
     */
    public String headerTitle;
    private Activity mActivity;

    public AgentsHeaderAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_agent, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AgentItem item = getItem(position);
        if (item == null) return;

        // First and last name are used only when both are present; otherwise the single agent_name
        // field is shown. For example, first Ann and last Lee display as Ann Lee.
        if (item.getFirst() != null && item.getLast() != null) {
            holder.txtAgentName.setText(item.getFirst() + " " + item.getLast());
        } else {
            holder.txtAgentName.setText(item.getAgent_name());
        }
        holder.txtAgencyName.setText(item.getAgency_name());

        // Setting an empty string clears any text a recycled view still holds from an earlier row.
        if (item.getCity() != null && item.getState() != null) {
            holder.txtCityAndState.setText(item.getCity() + ", " + item.getState());
        } else {
            holder.txtCityAndState.setText("");
        }

        // A fixed query suffix is appended to the avatar URL, and the image is scaled to fit
        // inside the thumbnail dimensions.
        Picasso.with(mActivity).load(item.getAvatar() + "?s" + "r.dw=350")
                .resizeDimen(R.dimen.store_item_thumbnail_width, R.dimen.store_item_thumbnail_height)
                .centerInside().into(holder.avatar);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_agent_header, parent, false);

        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView textView = (TextView) viewHolder.itemView;
        textView.setText(headerTitle);
        FontUtils.OpenSans_Semibold.apply(mActivity, textView);
    }

    @Override
    public long getHeaderId(int position) {
        // Returning one id for every position gives one shared header for the whole list.
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtAgentName, txtAgencyName, txtCityAndState;
        private ImageView avatar;

        /**
         * Views are looked up and fonts applied once per holder, so binding only has to set text
         * and images.
         */
        private ViewHolder(View itemView) {
            super(itemView);

            txtAgentName = (TextView) itemView.findViewById(R.id.txt_name);
            txtAgencyName = (TextView) itemView.findViewById(R.id.txt_agency_name);
            txtCityAndState = (TextView) itemView.findViewById(R.id.txt_city_and_state);
            avatar = (ImageView) itemView.findViewById(R.id.img_agent_avatar);

            FontUtils.OpenSans_Semibold.apply(mActivity, txtAgentName);
            FontUtils.OpenSans_Light.apply(mActivity, txtAgencyName);
            FontUtils.OpenSans_Light.apply(mActivity, txtCityAndState);
        }
    }
}
