/*
 * Runs a server-driven, multi-page questionnaire for a prescription drug card, where each page is
 * built at runtime from the first step in the static top_question's active list. onCreate shows
 * that first page, which must already be in top_question along with quote_id. Next, or an apply
 * button, reads every widget of the current page from vars2editors, validates it and sends the
 * answers through ApiService. The response replaces top_question and either slides the next page
 * in from the right or, when its step carries an agent, opens ThankyouActivity. Back fetches the
 * first step of the previous list and slides it in from the left, and both buttons stay disabled
 * until onAnimationEnd.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.common.utils.UIUtil;
import com.alex.common.utils.UsPhoneNumberFormatter;
import com.alex.common.utils.netutil.ApiService;
import com.alex.model.AdvPlanQueryInfo;
import com.alex.model.AdvPlanQueryStepInfo;
import com.alex.model.AdvPlanQueryVarInfo;
import com.alex.model.AnswerAgentInfo;
import com.alex.model.FilterItemInfo;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionQuestionActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemSelectedListener {
    /**
     * Latest server state, shared statically with whoever starts this activity. The first entry of
     * active is the page on screen and the first entry of previous is where Back goes; both server
     * callbacks replace it.
     */
    public static AdvPlanQueryInfo top_question;
    /**
     * Sent unchanged with every question and answer request.
     */
    public static String quote_id;
    public static String total_count;
    String last_question_id = "0";
    int current_page;
    Toolbar toolbar;
    TextView titleView;
    FrameLayout page_board;
    TextView backButton, nextButton;
    /**
     * Each pair is one slide: anim1 moves the outgoing page off screen and anim2 brings the
     * incoming one in from the opposite edge.
     */
    Animation move2leftAnim1, move2leftAnim2;
    Animation move2rightAnim1, move2rightAnim2;
    /**
     * Cache of built pages keyed by step id, so a revisited step shows the same widgets with
     * whatever the user typed earlier.
     */
    Map<String, View> views4page;
    /**
     * Outgoing and incoming pages of the running slide; onAnimationEnd hides prev_page_view once
     * it has left.
     */
    View prev_page_view;
    View current_page_view;
    /**
     * Widget created for each option, keyed by var.value alone rather than by step id, so a later
     * page's option with the same value replaces the earlier entry.
     */
    Map<String, View> vars2editors;
    Map<String, List<FilterItemInfo>> select_map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_plan_question);
        current_page = 1;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View actionBarView = toolbar.findViewById(R.id.img_action_bar_close);
        actionBarView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText("Prescription Drug Card");

        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);

        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        // Offsets are full screen widths, so a page fully leaves or enters the board in 500 ms;
        // this activity listens so it can re-enable the buttons.
        move2leftAnim1 = new TranslateAnimation( 0, -UIUtil.screenWidth(), 0, 0);
        move2leftAnim1.setDuration(500);
        move2leftAnim1.setAnimationListener(this);

        move2leftAnim2 = new TranslateAnimation(UIUtil.screenWidth(), 0, 0, 0);
        move2leftAnim2.setDuration(500);
        move2leftAnim2.setAnimationListener(this);

        move2rightAnim1 = new TranslateAnimation( 0, UIUtil.screenWidth(), 0, 0);
        move2rightAnim1.setDuration(500);
        move2rightAnim1.setAnimationListener(this);

        move2rightAnim2 = new TranslateAnimation(-UIUtil.screenWidth(), 0, 0, 0);
        move2rightAnim2.setDuration(500);
        move2rightAnim2.setAnimationListener(this);

        page_board = (FrameLayout) findViewById(R.id.container_layout);

        vars2editors = new HashMap<>();
        select_map = new HashMap<>();

        // Back stays off unless the server reports a non-empty previous list below.
        backButton.setEnabled(false);

        // With no top_question the board stays empty and neither button can load anything.
        if(top_question != null) {
            if (top_question.active != null) {
                // Only the first active step is shown; an empty active list would make get(0)
                // throw.
                AdvPlanQueryStepInfo page_info = top_question.active.get(0);
                if (page_info != null) {
                    // A step carrying an agent ends the flow at once, so no page is built.
                    if (page_info.agent != null) {
                        gotoThankYouPage(page_info.agent);
                    }
                    else {
                        View new_page_view = getPageView(page_info);
                        // getPageView leaves new pages INVISIBLE, so the first one must be shown
                        // here.
                        new_page_view.setVisibility(View.VISIBLE);
                        current_page_view = new_page_view;
                    }
                }
            }

            if (top_question.previous != null) {
                if (top_question.previous.size() > 0)
                    backButton.setEnabled(true);
                else {
                    backButton.setEnabled(false);
                }
            }
        }

        // Any local broadcast with this action finishes the activity; it is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Left empty so the system Back key does nothing; the page Back button and the close icon
     * handle navigation.
     */
    @Override
    public void onBackPressed(){

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Returns the cached view for the step, or inflates a template, hides it, adds it to
     * page_board and fills it with one widget per option in list order.
     */
    View getPageView(AdvPlanQueryStepInfo page_info) {
        if (views4page == null)
            views4page = new HashMap<>();

        View view = views4page.get(page_info.id);
        if (view != null) {
            return view;
        }

        view = LayoutInflater.from(this).inflate(R.layout.view_get_aquote_page_templ, null);
        views4page.put(page_info.id, view);
        view.setVisibility(View.INVISIBLE);
        page_board.addView(view);

        LinearLayout content_layout = (LinearLayout)view.findViewById(R.id.template_layout);
        TextView title_label = (TextView)view.findViewById(R.id.template_title_label);

        // String.valueOf turns the parsed HTML into plain text, so tags are removed and no styling
        // reaches the label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title_label.setText(String.valueOf(Html.fromHtml(page_info.title, Html.FROM_HTML_MODE_LEGACY)));
        } else {
            title_label.setText(String.valueOf(Html.fromHtml(page_info.title)));
        }

        // A step without options shows only its title.
        if(page_info.options == null)
            return view;

        for (final AdvPlanQueryVarInfo var : page_info.options) {
            // The value, or the title standing in for it, becomes the vars2editors key and the
            // name inside answer[...] when sending.
            if (var.value == null || var.value.isEmpty())
                var.value = var.title;

            // An apply option is a green button that submits the page exactly like Next;
            // nextButtonSelected then sends answer[apply_now]=true for it.
            if (var.type.equals("apply")) {
                LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dp2px(40));
                layout_params.leftMargin = UIUtil.dp2px(44);
                layout_params.rightMargin = UIUtil.dp2px(44);
                layout_params.topMargin = UIUtil.dp2px(20);

                TextView button = new TextView(this);
                button.setText(var.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundResource(R.drawable.shape_round_button_green5);
                button.setLayoutParams(layout_params);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextButtonSelected();
                    }
                });

                vars2editors.put(var.value, button);
                content_layout.addView(button);
                continue;
            }

            // Text areas use the title as hint and the placeholder as starting text.
            if (var.type.equals("textarea")) {
                LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout_params.leftMargin = UIUtil.dp2px(32);
                layout_params.rightMargin = UIUtil.dp2px(32);
                layout_params.topMargin = UIUtil.dp2px(20);

                EditText editor = new EditText(this);
                vars2editors.put(var.value, editor);
                editor.setHint(var.title);
                editor.setText(var.placeholder);
                editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                editor.setTextColor(getResources().getColor(R.color.dark_gray));
                editor.setLayoutParams(layout_params);

                content_layout.addView(editor);
                continue;
            }

            if (var.type.equals("select")) {
                // isLastQuestion returns false for every step, so no section label is added and
                // the spinner keeps a 20 dp top margin.
                int top_margin = 20;
                if(isLastQuestion(page_info)) {
                    LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layout_params.leftMargin = UIUtil.dp2px(32);
                    layout_params.rightMargin = UIUtil.dp2px(32);
                    layout_params.topMargin = UIUtil.dp2px(20);

                    TextView sectionTitleLabel = new TextView(this);
                    sectionTitleLabel.setText(var.title);
                    sectionTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    sectionTitleLabel.setTextColor(getResources().getColor(R.color.gray));
                    sectionTitleLabel.setLayoutParams(layout_params);

                    content_layout.addView(sectionTitleLabel);
                    top_margin = 4;
                }

                LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout_params.leftMargin = UIUtil.dp2px(32);
                layout_params.rightMargin = UIUtil.dp2px(32);
                layout_params.topMargin = UIUtil.dp2px(top_margin);

                Spinner editor = new Spinner(this);
                vars2editors.put(var.value, editor);

                // var.options must be non-null here, since getStringListFromOptions iterates it
                // without a check.
                ArrayAdapter<String> options_adapter = new ArrayAdapter<String>(this, R.layout.spinner_common_textview, getStringListFromOptions(var.options));
                editor.setAdapter(options_adapter);

                // the adapter has a leading empty entry, so option i sits at position i + 1
                if (!TextUtils.isEmpty(var.placeholder) && var.options != null) {
                    // For option values "A" and "B" with placeholder "B", the match is at i = 1,
                    // so position 2 is selected.
                    for (int i = 0; i < var.options.size(); i++) {
                        if (TextUtils.equals(var.options.get(i).value, var.placeholder)) {
                            editor.setSelection(i + 1);
                            break;
                        }
                    }
                }

                if (var.options != null) {
                    select_map.put(var.value, var.options);
                }

                editor.setLayoutParams(layout_params);

                content_layout.addView(editor);

                // A 1 dp gray line under the spinner, acting as its underline.
                LinearLayout.LayoutParams layout_params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dp2px(1));
                layout_params2.leftMargin = UIUtil.dp2px(37);
                layout_params2.rightMargin = UIUtil.dp2px(35);

                View dividerView = new View(this);
                dividerView.setBackgroundColor(Color.GRAY);
                dividerView.setLayoutParams(layout_params2);

                content_layout.addView(dividerView);

                continue;
            }

            // Every other type, including unknown ones, gets a plain EditText with the title as
            // hint and the placeholder as starting text; the checks below only adjust it.
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout_params.leftMargin = UIUtil.dp2px(32);
            layout_params.rightMargin = UIUtil.dp2px(32);
            layout_params.topMargin = UIUtil.dp2px(20);

            EditText editor = new EditText(this);
            vars2editors.put(var.value, editor);
            editor.setHint(var.title);
            editor.setText(var.placeholder);
            editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            editor.setTextColor(getResources().getColor(R.color.dark_gray));
            editor.setLayoutParams(layout_params);

            content_layout.addView(editor);

            if (var.type.equals("text")) {
                // Text fields are single-line; validation chooses only the keyboard here, while
                // nextButtonSelected checks the content.
                editor.setSingleLine();
                editor.setMaxLines(1);

                if (var.validation != null) {
                    if (var.validation.equals("number")) {
                        editor.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    else if (var.validation.equals("email")) {
                        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    }
                    else if (var.validation.equals("phone")) {
                        editor.setInputType(InputType.TYPE_CLASS_PHONE);

                        // Setting the text again after attaching the formatter makes the
                        // placeholder go through it.
                        UsPhoneNumberFormatter formatter = new UsPhoneNumberFormatter(editor);
                        editor.addTextChangedListener(formatter);
                        editor.setText(var.placeholder);
                    }
                }

                continue;
            }

            if (var.type.equals("password")) {
                editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                continue;
            }

            if (var.type.equals("date")) {
                // Not focusable, so tapping opens the date picker instead of the keyboard; a
                // server date is shown as MM-dd-yyyy.
                editor.setFocusable(false);
                editor.setClickable(true);
                editor.setText( convertedDateString(var.placeholder) );

                editor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateEditorClicked((EditText)v, var);
                    }
                });
            }
        }

        return view;
    }

    /**
     * Returns false for every step.
     */
    boolean isLastQuestion(AdvPlanQueryStepInfo page_info) {
        return false;
    }

    /**
     * format reads the server's dates and format2 is the form shown and sent; dateEditorClicked
     * uses the same two patterns.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat format2 = new SimpleDateFormat("MM-dd-yyyy");

    // turns a yyyy-MM-dd date into MM-dd-yyyy, anything else (null too) is returned unchanged
    String convertedDateString(String input)
    {
        // "1990-05-17" has a four-character first part, so it becomes "05-17-1990"; "05-17-1990"
        // has "05" first and comes back unchanged, as does anything that fails to parse.
        if(input == null || input.length() < 4)
            return input;

        String date_part = input.split("-")[0];
        if(date_part.length() == 4) {
            try {
                Date date = format.parse(input);
                return format2.format(date);
            } catch (ParseException e) {
            }
        }
        return input;
    }

    /**
     * Index 0 is a blank entry meaning nothing chosen, so option i sits at position i + 1 and
     * nextButtonSelected rejects position 0.
     */
    List<String> getStringListFromOptions(List<FilterItemInfo> options) {
        List<String> strings = new ArrayList<>();
        strings.add("");
        for(FilterItemInfo option : options )
            strings.add(option.text);
        return strings;
    }

    /**
     * The agent is handed over through a static field, and finishing removes this activity from
     * the back stack.
     */
    void gotoThankYouPage(AnswerAgentInfo agent) {
        ThankyouActivity.agentInfo = agent;
        startActivity(new Intent(this, ThankyouActivity.class));
        finish();
    }

    void dateEditorClicked(final EditText editor, AdvPlanQueryVarInfo var) {
        String date_string = editor.getText().toString();
        Date date = null;
        try {
            // An empty field opens at var.default_value, if any, given as yyyy-MM-dd; otherwise the
            // shown MM-dd-yyyy text is parsed. If parsing fails, date stays null and the picker opens
            // on today.
            if (TextUtils.isEmpty(date_string)) {
                date = var.default_value == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(var.default_value);
            } else {
                date = new SimpleDateFormat("MM-dd-yyyy").parse(date_string);
            }
        } catch (ParseException e) {
        }

        // The listener below writes the picked date into this same calendar before formatting it.
        final Calendar calendar = Calendar.getInstance();
        if(date != null)
            calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // The picker's month is zero-based like Calendar.MONTH, so the values pass straight
        // through both ways.
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                editor.setText(sdf.format(calendar.getTime()));
            }
        }, year, month, day);

        // selectable range: the last 100 years up to today
        final Calendar calendar2 = Calendar.getInstance();
        dpd.getDatePicker().setMaxDate(calendar2.getTimeInMillis());

        // After moving back 100 years, the same calendar gives the lower limit, e.g. today in 2024
        // allows dates back to the same day in 1924.
        calendar2.add(Calendar.YEAR, -100);
        dpd.getDatePicker().setMinDate(calendar2.getTimeInMillis());

        dpd.show();
    }

    /**
     * Requests the first previous step from the server and slides it in; nothing is sent when it
     * is already the active step.
     */
    void backButtonSelected() {
        if(top_question == null)
            return;

        if(top_question.previous == null)
            return;

        AdvPlanQueryStepInfo page_info = top_question.previous.get(0);

        if(page_info == null)
            return;

        // Assumes active is non-empty, like onCreate.
        if( TextUtils.equals(top_question.active.get(0).id, page_info.id) )
            return;

        showDialogProgress(true);
        // A cached page is reused when the server returns a step already seen, so earlier answers
        // reappear.
        ApiService.getPrescriptionDrugCardQuestion(LogInFragment.getTokenPref(this), quote_id, page_info.id, new ApiService.APICallback<AdvPlanQueryInfo>() {
            @Override
            public void callback(AdvPlanQueryInfo response, String status, String message) {
                showDialogProgress(false);

                // A null response is treated as failure and its message shown; a response without
                // an active step changes nothing.
                if (response != null) {
                    if (response.active != null && response.active.size() > 0) {
                        AdvPlanQueryStepInfo page_info = response.active.get(0);
                        if (page_info != null) {
                            top_question = response;
                            View page_view = getPageView(page_info);
                            gotoPrevPageView(page_view);

                        }
                    }
                } else {
                    UIUtil.showMessage(PrescriptionQuestionActivity.this, message, "Okay");
                }
            }
        });
    }

    /**
     * Both buttons stay disabled until onAnimationEnd sees move2rightAnim1 end, which stops a
     * second tap while pages are moving.
     */
    void gotoPrevPageView(View newView) {
        backButton.setEnabled(false);
        nextButton.setEnabled(false);

        prev_page_view = current_page_view;
        current_page_view = newView;

        prev_page_view.startAnimation(move2rightAnim1);

        current_page_view.setVisibility(View.VISIBLE);
        current_page_view.startAnimation(move2rightAnim2);
    }

    void nextButtonSelected() {
        // Assumes top_question is set and its active list is non-empty.
        AdvPlanQueryStepInfo info = top_question.active.get(0);
        if(info.options == null)
            return;

        List<AdvPlanQueryVarInfo> vars = info.options;

        Map<String, String> answers = new HashMap<>();

        // Options are checked in list order, and the first failure shows a toast and returns
        // before anything is sent.
        for(AdvPlanQueryVarInfo var : vars){
            View editor = vars2editors.get(var.value);
            // Options that got no widget are skipped and send nothing.
            if(editor == null)
                continue;

            if(editor instanceof EditText) {
                EditText solid_editor = (EditText)editor;
                // Every text-like field is required except the one whose value is "middle".
                if(solid_editor.getText().toString().isEmpty()
                        && !TextUtils.equals(var.value, "middle")) {
                    Toast.makeText(this, var.title + " is empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                String answer_string = solid_editor.getText().toString();
                if(TextUtils.equals(var.type, "text")) {
                    if(TextUtils.equals(var.validation, "phone")) {
                        // Accepted shapes: "(555) 123-4567", "1 555-123-4567" and "1555-123-4567";
                        // matches needs the whole string to fit.
                        if (answer_string.matches("\\([0-9]{3}\\) [0-9]{3}-[0-9]{4}")) {
                            // match
                        } else if (answer_string.matches("1 [0-9][0-9][0-9]-[0-9][0-9][0-9]-[0-9][0-9][0-9][0-9]")) {
                            // match2
                        } else if (answer_string.matches("1[0-9][0-9][0-9]-[0-9][0-9][0-9]-[0-9][0-9][0-9][0-9]")) {
                            // match3
                        } else {
                            Toast.makeText(this, "Phone number is invalid", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (TextUtils.equals(var.validation, "email")) {
                        final String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}";

                        if (!answer_string.matches(EMAIL_PATTERN)) {
                            Toast.makeText(this, "Email is invalid", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The key is wrapped as answer[value], e.g. answer[email].
                    answers.put(paramName4value(var.value), answer_string);
                }
                else if(TextUtils.equals(var.type, "textarea")) {
                    answers.put(paramName4value(var.value), answer_string);
                }
                else if(TextUtils.equals(var.type, "date")) {
                    answers.put(paramName4value(var.value), answer_string);
                }
                else if(TextUtils.equals(var.type, "password")) {
                    answers.put(paramName4value(var.value), answer_string);
                }
                else if(TextUtils.equals(var.type, "select")) {
                }
            } else if (editor instanceof Spinner) {
                // Position 3 becomes index 2, and options.get(2).value is sent, not the text shown
                // in the spinner.
                Spinner spinner_editor = (Spinner) editor;

                int selected = spinner_editor.getSelectedItemPosition();
                if (selected == 0) {
                    Toast.makeText(this, var.title + " is empty.", Toast.LENGTH_SHORT).show();
                    return;
                }
                selected = selected - 1;

                if (var.options != null) {
                    if (var.options.size() > selected) {
                        String value = var.options.get(selected).value;
                        answers.put(paramName4value(var.value), value);
                    }
                }
            } else if (editor instanceof TextView) {
                if (TextUtils.equals(var.type, "apply"))
                {
                    // The key is always answer[apply_now], whatever value the apply option has.
                    answers.put( paramName4value("apply_now"), "true");
                }
            }
        }

        showDialogProgress(true);
        // The callback parameter shadows the static field, so the assignment below qualifies it
        // with the class name.
        ApiService.sendPrescriptionDrugCardAnswer(LogInFragment.getTokenPref(this), quote_id, info.id, answers, new ApiService.APICallback<AdvPlanQueryInfo>() {
            @Override
            public void callback(AdvPlanQueryInfo top_question, String status, String message) {
                showDialogProgress(false);

                if (top_question != null) {
                    if (top_question.active != null) {
                        AdvPlanQueryStepInfo page_info = top_question.active.get(0);
                        // An agent ends the flow; otherwise the response becomes the new state and
                        // its page slides in. A response without an active list only hides the
                        // progress dialog.
                        if (page_info.agent != null) {
                            gotoThankYouPage(page_info.agent);
                        } else {
                            PrescriptionQuestionActivity.top_question = top_question;
                            View page_view = getPageView(page_info);
                            gotoNextPageView(page_view);
                        }
                    }
                } else {
                    // hideHub runs before the message is shown.
                    UIUtil.hideHub();
                    UIUtil.showMessage(PrescriptionQuestionActivity.this, message, "OK");
                }
            }
        });
    }

    /**
     * Mirror of gotoPrevPageView: the old page leaves to the left and the new one enters from the
     * right.
     */
    void gotoNextPageView(View newView) {
        backButton.setEnabled(false);
        nextButton.setEnabled(false);

        prev_page_view = current_page_view;
        current_page_view = newView;

        prev_page_view.startAnimation(move2leftAnim1);

        current_page_view.setVisibility(View.VISIBLE);
        current_page_view.startAnimation(move2leftAnim2);
    }

    /**
     * Wraps a value as the request parameter, e.g. "email" gives "answer[email]".
     */
    String paramName4value(String value) {
        return "answer[" + value + "]";
    }

    @Override
    public void onClick(View v) {
        // The close icon finishes without sending anything.
        if (v.getId() == R.id.img_action_bar_close) {
            finish();
        }
        else if (v.getId() == R.id.tv_back) {
            backButtonSelected();
        }
        else if (v.getId() == R.id.tv_next) {
            nextButtonSelected();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When a forward slide ends, the old page is hidden and both buttons work again.
        if (animation == move2leftAnim1) {
            prev_page_view.setVisibility(View.INVISIBLE);

            backButton.setEnabled(true);
            nextButton.setEnabled(true);
        }

        // After a backward slide, Back is enabled only while the server still lists previous
        // steps.
        if (animation == move2rightAnim1) {
            prev_page_view.setVisibility(View.INVISIBLE);

            if (top_question.previous != null) {
                backButton.setEnabled(top_question.previous.size() > 0);
            }
            nextButton.setEnabled(true);
        }

        // Runs after every animation, incoming ones included, so Next is always enabled once any
        // slide finishes.
        nextButton.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
