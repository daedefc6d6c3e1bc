/*
 * Shows a two-column grid of tappable cells built from static lists the caller fills before
 * launch: the categories after the first, then the videos. A category cell stores its name into
 * QuestionsItemListActivity's static mCategoryName and opens that screen, which loads that
 * category's videos. A video cell opens the video detail screen directly. onCreate wires the close
 * button to finish and the banner to open a web page through an ACTION_VIEW intent, then builds
 * the grid once through updateView.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.item.QuestionCategoryItem;
import com.synevia.medicare.scott.mmq.item.VideoItem;
import com.synevia.medicare.scott.mmq.view.QuestionSubCell;

import java.util.ArrayList;
import java.util.List;

public class QuestionSubActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These static inputs are read only in onCreate and updateView, so they must be set before the
     * activity starts. mLstName needs at least as many entries as categories, because the last
     * shown category reads mLstName[categories.size() - 1].
     */
    public static String title;
    public static List<QuestionCategoryItem> categories = new ArrayList<>();
    public static List<VideoItem> videoItem = new ArrayList<>();
    public static String[] mLstName;

    protected TextView title_label;
    ImageView close_view;
    ImageView banner_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_sub);
        title_label = (TextView)findViewById(R.id.title_label);
        title_label.setText(title);

        close_view = (ImageView)findViewById(R.id.close_view);
        close_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView search_view = (ImageView)findViewById(R.id.search_view);
        search_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        banner_view = (ImageView)findViewById(R.id.banner_view);
        banner_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/sponsor.php?type=android")));
            }
        });
        updateView();
    }

    void updateView() {
        GridLayout grid_layout = (GridLayout)findViewById(R.id.grid_layout);
        grid_layout.setColumnCount(2);

        // Each cell gets half the screen width less 20 px, so a 1080 px wide screen gives 520 px
        // cells. Every cell shares this one params object.
        int width = (Resources.getSystem().getDisplayMetrics().widthPixels / 2) - 20;
        ConstraintLayout.LayoutParams cellLayout = new ConstraintLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // i follows the position in categories: with [A, B, C], B is shown with mLstName[1] and C
        // with mLstName[2].
        int i = 1;
        boolean skip = true;

        // The first category is not shown; names in mLstName start at index 1
        for (QuestionCategoryItem model : categories) {
            if (skip) {
                skip = false;
                continue;
            }
            final Activity activity = this;
            QuestionSubCell cell = new QuestionSubCell(this);
            cell.setLayoutParams(cellLayout);
            grid_layout.addView(cell);
            cell.model = model;
            cell.categoryName = mLstName[i];
            i++;
            String title = model.getTitle();
            // Every "amp;" is removed, so "&amp;" shows as "&". Any other "amp;" in the title is
            // dropped too.
            title = title.replace("amp;", "");
            cell.title_label.setText(title);
            cell.setDelegate(new QuestionSubCell.QuestionSubCellDelegate() {
                @Override
                public void onClick(QuestionSubCell cell) {
                    // The name travels through a static field rather than the Intent, and
                    // QuestionsItemListActivity reads it on each resume to fetch its list.
                    QuestionsItemListActivity.mCategoryName = cell.categoryName;
                    Intent questionItemIntent = new Intent(activity, QuestionsItemListActivity.class);
                    startActivity(questionItemIntent);
                }
            });
        }

        // Video cells come after all category cells, so they fill the grid from the next free
        // column, and their titles get the same "amp;" stripping.
        for (VideoItem item : videoItem) {
            final Activity activity = this;
            QuestionSubCell cell = new QuestionSubCell(this);
            cell.setLayoutParams(cellLayout);
            grid_layout.addView(cell);
            cell.video = item;
            String title = item.getName();
            title = title.replace("amp;", "");
            cell.title_label.setText(title);
            cell.setDelegate(new QuestionSubCell.QuestionSubCellDelegate() {
                @Override
                public void onClick(QuestionSubCell cell) {
                    VideoDetailActivity.startDetailVideo(activity, cell.video, false);
                }
            });
        }
    }
}
