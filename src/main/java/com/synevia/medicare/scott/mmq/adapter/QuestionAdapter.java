/*
 * Drives a RecyclerView that, as getItemCount and getItemViewType stand, shows two rows: a banner
 * header at position 0 and a dashboard footer at position 1. Tapping the header opens a fixed web
 * page through an intent, and the footer's buttons pass their taps to listener interfaces
 * registered through the setters. The footer sets its visibility from the QuestionsFragment given
 * to setFragment at the moment its holder is built. setFragment and the listener setters therefore
 * need to run before the list is first laid out. onCreateViewHolder and onBindViewHolder also
 * handle CATEGORY and VIDEO types, which share one category layout and are filled from the
 * category and video lists.
 */
package com.synevia.medicare.scott.mmq.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.QuestionsFragment;
import com.synevia.medicare.scott.mmq.item.QuestionCategoryItem;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.synevia.medicare.scott.mmq.utils.FontUtils;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "QuestionAdapter";

    /**
     * Receives row taps from ViewHolder with the row's adapter position, and the how-to-use footer
     * tap with a fixed position of 1; both call sites check it for null first.
     */
    OnItemClick mOnItemClick;

    /**
     * The coupon, prescription, share and education footer buttons call their listeners directly,
     * so each of those listeners must be set before its button can be tapped.
     */
    GetAQuoteClick getAQuoteClick;

    PrescriptionDrugClick prescriptionDrugClick;

    ShareFriendClick shareFriendClick;

    EducationClick educationClick;

    HowtoUseClick howtoUseClick;

    /**
     * Only this footer listener is null-checked before it is called.
     */
    ShopMedicareClick shopMedicareClick;

    private Activity mContext;
    /**
     * Held by reference as passed to the constructor; its size sets where video rows start in
     * configureViewHolder2.
     */
    private List<QuestionCategoryItem> mCategories;

    private int[] lstIcons = {R.mipmap.ic_circle_red,
            R.mipmap.ic_circle_blue, R.mipmap.ic_circle_green};

    private String[] tabsTitles;

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder builds a footer for any code
     * that is not CATEGORY, VIDEO or HEADER.
     */
    private final int HEADER = 0;
    private final int CATEGORY = 1;
    private final int VIDEO = 2;
    private final int FOOTER = 3;

    private final String COUPONS = "http://bcg.coupons.com/link/index/1444480001/88752";
    private final String DISCOUNT = "https://www.goodrx.com?c=mymedicarequestion";

    private List<VideoItem> mVideoItem;

    /**
     * Read only while a footer holder is being constructed; if it is null, the footer's list is
     * invisible and the coupon and prescription buttons are gone.
     */
    QuestionsFragment fragment = null;

    public void setFragment(QuestionsFragment f) {
        fragment = f;
    }

    public interface OnItemClick {
        void onClick(View view, int position);
    }

    public interface GetAQuoteClick {
        void onClickGetAQuoteButton();
    }

    public interface PrescriptionDrugClick {
        void onClickPrescriptionDrugButton();
    }

    public interface ShareFriendClick {
        void onClickShareFriend();
    }

    public interface EducationClick {
        void onClickEducation();
    }

    public interface HowtoUseClick {
        void onClickHowToUse();
    }

    public interface ShopMedicareClick {
        void onClick();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }

    public void setGetAQuoteClick(GetAQuoteClick getAQuoteClick) {
        this.getAQuoteClick = getAQuoteClick;
    }

    public void setPrescriptionDrugClick(PrescriptionDrugClick prescriptionDrugClick) {
        this.prescriptionDrugClick = prescriptionDrugClick;
    }

    public void setShareFriendClick(ShareFriendClick shareFriendClick) {
        this.shareFriendClick = shareFriendClick;
    }

    public void setEducationClick(EducationClick educationClick) {
        this.educationClick = educationClick;
    }

    public void setHowtoUseClick(HowtoUseClick howtoUseClick) {
        this.howtoUseClick = howtoUseClick;
    }

    public void setShopMedicareClick(ShopMedicareClick shopMedicareClick) {
        this.shopMedicareClick = shopMedicareClick;
    }

    /**
     * The activity is used both to load fonts in every holder and to start the header's browser
     * intent.
     */
    public QuestionAdapter(Activity mContext, List<QuestionCategoryItem> dataSet, List<VideoItem> videoItem) {
        this.mContext = mContext;
        this.mCategories = dataSet;
        this.mVideoItem = videoItem;
    }

    public void clearResults() {
        int size = this.getItemCount();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // CATEGORY and VIDEO rows share one layout and holder class; only the binding step in
        // onBindViewHolder tells them apart.
        if (viewType == CATEGORY) {
            final View categoryView = inflater.inflate(R.layout.item_question_category, parent, false);
            return new ViewHolder(categoryView);
        } else if (viewType == VIDEO) {
            final View categoryView = inflater.inflate(R.layout.item_question_category, parent, false);
            return new ViewHolder(categoryView);
        } else if (viewType == HEADER) {
            final View categoryView = inflater.inflate(R.layout.item_question_header, parent, false);

            // Sizes the header from the raw screen width plus 32 pixels, not the parent's width,
            // and keeps a 1462:182 shape. On a 1080-pixel screen, w is 1112 and h is 1112*182/1462
            // = 138 after integer division.
            int w = Resources.getSystem().getDisplayMetrics().widthPixels + 32;
            int h = (w * 182) / 1462;
            categoryView.setLayoutParams(new ViewGroup.LayoutParams(w, h));

            return new ViewHolderHeader(categoryView);
        } else {
            final View categoryView = inflater.inflate(R.layout.bottom_question_dashboard, parent, false);
            return new ViewHolderFooter(categoryView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header and footer holders wire everything in their constructors, so binding does nothing
        // for them. A footer keeps the fragment-based visibility it was built with until a new
        // footer holder is created.
        Log.d(TAG, "viewHolder.getItemViewType() = " + holder.getItemViewType());
        if (holder.getItemViewType() == CATEGORY) {
            configureViewHolder1((ViewHolder) holder, position);
        } else if (holder.getItemViewType() == VIDEO) {
            configureViewHolder2((ViewHolder) holder, position);
        }
    }

    private void configureViewHolder1(final ViewHolder viewHolder, int i) {
    }

    private void configureViewHolder2(final ViewHolder viewHolder, int i) {
        Log.d(TAG, "i = " + i + " , mCategories.size() = " + mCategories.size());
        // Positions from 1 up to the number of categories are left unbound here; only video
        // positions get text.
        if (mCategories != null && mCategories.size() != 0) {
            // The last adapter position is left as inflated.
            if (i == this.getItemCount() - 1) // bottom view or coupon view
            {
                return;
            } else if (i >= mCategories.size() + 1) { //video view
                // Positions after the header and all category rows map to videos. With 3
                // categories, position 5 gives videoIndex 5 - 3 - 1 = 1.
                int videoIndex = i - mCategories.size() - 1;
                Log.d(TAG, "after i = " + videoIndex);
                VideoItem videoItem = mVideoItem.get(videoIndex);
                // A null entry returns early, so a recycled row keeps the title it showed before.
                if (videoItem == null) return;
                String name = mVideoItem.get(videoIndex).getName();
                // Drops the "amp;" left over from an HTML-escaped ampersand, so "&amp;" shows as
                // "&".
                name = name.replace("amp;", "");
                viewHolder.txtTitle.setText(name);
                // The number column is blanked, and a circle glyph drawn in the green colour marks
                // the row as a video.
                viewHolder.txtNumber.setText("");
                viewHolder.txtCircle.setText(R.string.circleUnicode);
                viewHolder.txtCircle.setTextColor(mContext.getResources().getColor(R.color.green_color));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Only the header and the footer are shown
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position other than 0 is treated as the footer, which with a count of 2 means
        // position 1.
        if (position == 0) {
            return HEADER;
        }
        return FOOTER;
    }

    // Category / video row
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private TextView txtNumber;
        private TextView txtCircle;

        /**
         * Fonts are applied once per holder, not on each bind. Clicks report getAdapterPosition,
         * which is read when the tap happens rather than when the row was bound.
         */
        private ViewHolder(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.tv_question_title);
            txtNumber = (TextView) view.findViewById(R.id.tv_question_number);
            txtCircle = (TextView) view.findViewById(R.id.txt_circle);

            FontUtils.OpenSans_Light.apply(mContext, txtTitle);
            FontUtils.OpenSans_Regular.apply(mContext, txtNumber);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClick != null) {
                        mOnItemClick.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    // Header
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        /**
         * A tap anywhere on the header sends an ACTION_VIEW intent for the fixed URL, which
         * Android hands to an app that can open it.
         */
        private ViewHolderHeader(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startWebView("http://app.example/gogomeds.php?type=android");
                }
            });
        }
    }

    private void startWebView(String url) {
        // Does nothing when no activity was given; startActivity throws ActivityNotFoundException
        // when no installed app handles the intent.
        if (mContext != null) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    // Footer
    public class ViewHolderFooter extends RecyclerView.ViewHolder {
        private TextView coupon;
        private TextView prescription;
        private TextView shareFriend;
        private TextView education;
        private TextView shopMedicare;
        private ImageView videoBg;
        private TextView howtouse;
        private View rightMarginView;
        private LinearLayout liFooter;

        private ViewHolderFooter(View view) {
            super(view);

            liFooter = (LinearLayout) view.findViewById(R.id.liFooter);
            // The footer's main layout is visible only when the fragment has at least one
            // dashboard entry; INVISIBLE still reserves its space.
            if (fragment != null && fragment.mDashBoard != null && fragment.mDashBoard.size() > 0) {
               liFooter.setVisibility(View.VISIBLE);
            }else {
                liFooter.setVisibility(View.INVISIBLE);
            }

            coupon = (TextView) view.findViewById(R.id.coupons);
            prescription = (TextView) view.findViewById(R.id.prescription);
            rightMarginView = view.findViewById(R.id.rightMarginView);
            // When the coupon button shows, the spacer view is removed; when the button is gone,
            // the spacer stays invisible but still takes up space.
            if (fragment != null && fragment.isCouponShow) {
                coupon.setVisibility(View.VISIBLE);
                rightMarginView.setVisibility(View.GONE);
            } else {
                coupon.setVisibility(View.GONE);
                rightMarginView.setVisibility(View.INVISIBLE);
            }
            // The prescription button is removed from the layout, not just hidden, when the
            // fragment's flag is off or no fragment is set.
            if (fragment != null && fragment.isPrescriptionShow) {
                prescription.setVisibility(View.VISIBLE);
            } else {
                prescription.setVisibility(View.GONE);
            }

            FontUtils.OpenSans_Semibold.apply(mContext, coupon);
            FontUtils.OpenSans_Semibold.apply(mContext, prescription);

            shareFriend = (TextView) view.findViewById(R.id.sharefriend);
            FontUtils.OpenSans_Semibold.apply(mContext, shareFriend);

            education = (TextView) view.findViewById(R.id.educational);
            FontUtils.OpenSans_Semibold.apply(mContext, education);

            howtouse = (TextView) view.findViewById(R.id.howto);
            FontUtils.OpenSans_Semibold.apply(mContext, howtouse);

            shopMedicare = (TextView) view.findViewById(R.id.tv_shop_medicare);
            FontUtils.OpenSans_Semibold.apply(mContext, shopMedicare);

            prescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prescriptionDrugClick.onClickPrescriptionDrugButton();
                }
            });

            coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAQuoteClick.onClickGetAQuoteButton();
                }
            });

            shareFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareFriendClick.onClickShareFriend();
                }
            });

            education.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    educationClick.onClickEducation();
                }
            });

            // The how-to-use button goes through mOnItemClick, passing the how-to view and
            // position 1, not through howtoUseClick.
            howtouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClick != null) {
                        mOnItemClick.onClick(howtouse, 1);
                    }
                }
            });

            shopMedicare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shopMedicareClick != null) {
                        shopMedicareClick.onClick();
                    }
                }
            });
        }
    }

    // Video
    public class ViewHolderVideo extends RecyclerView.ViewHolder {
        private TextView tvDescription;
        private ImageView videoBg;
        private TextView tvDuration;

        /**
         * Looks up the video title, duration and background views from the holder's layout and
         * applies fonts to the two text views.
         */
        private ViewHolderVideo(View view) {
            super(view);

            tvDescription = (TextView) view.findViewById(R.id.tv_question_video_title);
            tvDuration = (TextView) view.findViewById(R.id.tv_question_video_duration);
            videoBg = (ImageView) view.findViewById(R.id.imv_question_video_bg);

            FontUtils.OpenSans_Regular.apply(mContext, tvDuration);
            FontUtils.OpenSans_Light.apply(mContext, tvDescription);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

}
