/*
 * An editable block for one physician's name, city, state and specialty, with a close control that
 * asks a delegate to remove the block. init looks up the four editors and the close view by id and
 * attaches the click listener, so it has to run after the children exist. The owner then reads the
 * public editor fields directly and sets delegate to learn of close taps.
 */
package com.synevia.medicare.scott.mmq.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.synevia.medicare.scott.mmq.R;

public class PhysicianInputView extends FrameLayout implements View.OnClickListener {
    View closeView;
    public EditText nameEditor;
    public EditText cityEditor;
    public EditText stateEditor;
    public EditText specEditor;

    public interface PhysicianInputViewDelegate {
        void PhysicianInputView_deleteButtonSelected(PhysicianInputView physicianInputView);
    }

    public PhysicianInputViewDelegate delegate;

    public PhysicianInputView(@NonNull Context context) {
        super(context);
    }

    public PhysicianInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PhysicianInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhysicianInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * No constructor calls this; until it runs every editor field is null, and an id missing from
     * the layout leaves its field null.
     */
    public void init(){
        closeView = findViewById(R.id.close_view);
        nameEditor = findViewById(R.id.name_editor);
        cityEditor = findViewById(R.id.city_editor);
        stateEditor = findViewById(R.id.state_editor);
        specEditor = findViewById(R.id.spec_editor);

        // Without a close view the block has no way to ask for its own removal.
        if(closeView != null){
            closeView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == closeView){
            // Passing the block itself lets a delegate that manages several blocks tell which one
            // to drop; with no delegate the tap does nothing.
            if(delegate != null){
                delegate.PhysicianInputView_deleteButtonSelected(PhysicianInputView.this);
            }
        }
    }
}
