/*
 * A clickable title row tied to a question category or video. The constructor inflates its layout
 * into itself and wires the title label so that a tap is forwarded to the delegate together with
 * this cell. The model, video and categoryName fields are carried here for whoever handles the
 * tap.
 */
package com.synevia.medicare.scott.mmq.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.item.QuestionCategoryItem;
import com.synevia.medicare.scott.mmq.item.VideoItem;

public class QuestionSubCell extends ConstraintLayout {

    public TextView title_label;
    public QuestionCategoryItem model;
    public VideoItem video;
    public String categoryName;

    public interface QuestionSubCellDelegate {
        void onClick(QuestionSubCell sender);
    }

    QuestionSubCellDelegate delegate;

    public QuestionSubCell(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_question_sub_cell, this);

        title_label = this.findViewById(R.id.title_label);
        // Captured so the anonymous listener hands the cell, not the listener, to the delegate.
        QuestionSubCell self = this;
        title_label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // delegate is read at tap time, so setDelegate may come after construction; while
                // it is null, taps are ignored.
                if (delegate != null) {
                    delegate.onClick(self);
                }
            }
        });
    }

    public void setDelegate(QuestionSubCellDelegate delegate) {
        this.delegate = delegate;
    }
}
