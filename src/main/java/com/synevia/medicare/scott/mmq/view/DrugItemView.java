/*
 * A list row for one drug that reports taps on its remove button to a delegate, passing itself so
 * the owner knows which row to drop. init looks up the button and name label by id and wires the
 * listener, so it has to run after the children exist; the owner sets the public delegate field to
 * hear taps.
 */
package com.synevia.medicare.scott.mmq.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;

public class DrugItemView extends LinearLayout implements View.OnClickListener {
    View removeButton;
    public TextView nameLabel;

    public interface DrugItemViewDelegate {
        void DrugItemView_removeButtonSelected(DrugItemView drugItemView);
    }

    public DrugItemViewDelegate delegate;

    public DrugItemView(Context context) {
        super(context);
    }

    public DrugItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrugItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DrugItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * No constructor calls this, so both fields stay null until it runs; an id missing from the
     * layout also leaves its field null.
     */
    public void init(){
        removeButton = findViewById(R.id.remove_button);
        nameLabel = findViewById(R.id.name_label);

        // A layout without the remove button gives a row with no click handling instead of a
        // crash.
        if(removeButton != null){
            removeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == removeButton){
            // With no delegate set, the tap is ignored.
            if(delegate != null){
                delegate.DrugItemView_removeButtonSelected(DrugItemView.this);
            }
        }
    }
}
