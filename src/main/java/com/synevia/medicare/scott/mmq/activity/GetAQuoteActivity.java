/*
 * Runs a multi-page quote questionnaire. Each page is built from a QuestionInfo's variables into
 * EditText, Spinner or button editors. Next, or a page's apply button, validates those editors and
 * posts the answers along with the static zipcode, age, gender, tobacco and plan values. A reply
 * carrying an agent hands off to ThankyouActivity. A reply carrying a directions question becomes
 * the next page, linked to the current one through prev_question and next_question. Pages are
 * inflated once, cached by question id and stacked in page_board, and each move slides the old
 * page out while the new one slides in.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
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
import com.alex.common.utils.netutil.ApiService;
import com.alex.model.AnswerAgentInfo;
import com.alex.model.FilterItemInfo;
import com.alex.model.QuestionAnswerInfo;
import com.alex.model.QuestionInfo;
import com.alex.model.QuestionVariableInfo;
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

public class GetAQuoteActivity extends BaseActivity
    implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemSelectedListener {
    /**
     * These fields are static, so the caller fills them in before starting the activity. onCreate
     * dereferences questionInfo at once, so it must not be null. questionInfo is then reassigned
     * on every page change and tracks the question on screen.
     */
    static public QuestionInfo questionInfo;
    /**
     * Set by the caller before launch; nothing in this class changes them.
     */
    static public String tobacco ="";
    static public String plan = "";
    static public String age = "";
    static public String zipcode = "";
    static public String gender = "";
    /**
     * Passed as the quote argument of every answerQuoteQuestion call.
     */
    static public String quote;
    static public String total_count;
    /**
     * Starts as "0" and is overwritten from each reply's question_count. A page whose id equals it
     * hides Back and Next when it is built. nextButtonSelected stops navigating once the current
     * question matches it.
     */
    String last_question_id = "0";

    Toolbar toolbar;
    TextView titleView;
    TextView backButton;
    TextView nextButton;


    /**
     * The four slides are paired. leftAnim1 moves the outgoing page off to the left while
     * leftAnim2 brings the new page in from the right, and the right pair mirrors this for going
     * back. onAnimationEnd tells them apart by reference.
     */
    Animation move2leftAnim2;
    Animation move2leftAnim1;
    Animation move2rightAnim2;
    Animation move2rightAnim1;
    
    /**
     * Parsed from question_id on every page change, so ids must be numeric or Integer.parseInt
     * throws NumberFormatException.
     */
    int current_page = 1;
    FrameLayout page_board;
    /**
     * The page being slid out. onAnimationEnd hides it once its outgoing animation finishes.
     */
    View prev_page_view;
    View current_page_view;

    /**
     * vars2editors spans all pages and is keyed by question id and variable.value, e.g. "2/phone",
     * so a later variable with the same value does not replace the earlier page's editor.
     */
    Map<String, View> views4page;
    Map<String, View> vars2editors;     // key: question_id/variable.value -> view
    Map<String, List<FilterItemInfo>> select_map;     // key: variable.value -> FilterItemInfo list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_aquote);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.img_action_bar_close).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.action_bar_title);

        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);

        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        // Offsets are one full screen width, so each page travels exactly one screen. All four
        // animations last 500 ms, so the incoming and outgoing pages move in step.
        move2leftAnim1 = new TranslateAnimation(0, -UIUtil.screenWidth(), 0, 0);
        move2leftAnim1.setDuration(500);
        move2leftAnim1.setAnimationListener(this);

        move2leftAnim2 = new TranslateAnimation(UIUtil.screenWidth(), 0, 0, 0);
        move2leftAnim2.setDuration(500);
        move2leftAnim2.setAnimationListener(this);

        move2rightAnim1 = new TranslateAnimation(0, UIUtil.screenWidth(), 0, 0);
        move2rightAnim1.setDuration(500);
        move2rightAnim1.setAnimationListener(this);

        move2rightAnim2 = new TranslateAnimation(-UIUtil.screenWidth(), 0, 0, 0);
        move2rightAnim2.setDuration(500);
        move2rightAnim2.setAnimationListener(this);

        page_board = (FrameLayout) findViewById(R.id.container_layout);

        // Created before the first getPageView call, which writes each page's editors into
        // vars2editors.
        vars2editors = new HashMap<>();
        select_map = new HashMap<>();

        // The first page is cached under its question_id, as backButtonSelected looks pages up.
        View page = getPageView(questionInfo.question_id, questionInfo);
        page.setVisibility(View.VISIBLE);
        current_page_view = page;

        // With no directions on the first question, Back and Next are hidden. Nothing in this
        // class makes them visible again, so only an apply button can submit.
        if(questionInfo.directions == null) {
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.img_action_bar_close) {
            finish();
        }
        else if(v.getId() == R.id.tv_back) {
            backButtonSelected();
        }
        else if(v.getId() == R.id.tv_next) {
            nextButtonSelected(false);
        }
    }

    /**
     * Steps one question back along the prev_question link set by gotoNextQuestion. That page is
     * already cached, so getPageView is called with null and returns the existing view with its
     * typed answers intact. When prev_question is null nothing happens.
     */
    void backButtonSelected() {
        if(questionInfo.prev_question != null) {
            questionInfo = questionInfo.prev_question;
            current_page = Integer.parseInt(questionInfo.question_id);
            View page = getPageView(questionInfo.question_id, null);
            gotoPrevPageView(page, questionInfo.question_id);
        }
    }

    /**
     * Wraps a variable name in the field name the server receives, e.g. "phone" gives
     * "answers[phone]".
     */
    String paramName4value(String origin) {
        return "answers[" + origin + "]";
    }
    /**
     * The first failing field shows a toast and aborts before any request is sent. apply is true
     * only when the page's apply button was tapped.
     */
    void nextButtonSelected(boolean apply) {
        // A page without variables sends no request at all.
        if(questionInfo.question_variables == null)
            return;

        List<QuestionVariableInfo> vars = questionInfo.question_variables;
        Map<String, String> param_maps = new HashMap<>();  //   key: answers[...], value

        for(QuestionVariableInfo variable : vars) {
            // The key is built exactly as in getPageView. A variable with no registered editor is
            // skipped.
            View editor = vars2editors.get(questionInfo.question_id + "/" + variable.value);
            if(editor == null)
                continue;

            if(editor instanceof EditText) {
                EditText edit = (EditText) editor;
                // Empty text is allowed only for the value "middle" or validation "none". Every
                // other empty field, including textarea, date and password, stops here with a
                // toast.
                if(edit.getText().toString().isEmpty()) {
                    if(!TextUtils.equals(variable.value, "middle") && !TextUtils.equals(variable.validation, "none")) {
                        Toast.makeText(this, variable.title + " is empty", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                String param_value = edit.getText().toString();
                if (TextUtils.equals(variable.type, "text")) {
                    if (TextUtils.equals(variable.validation, "phone")) {
                        // Accepts exactly three shapes, e.g. "(555) 123-4567", "1 555-123-4567" or
                        // "1555-123-4567". Anything else, such as "5551234567", shows the toast
                        // and sends nothing.
                        String phone_format1 = "\\([0-9]{3}\\) [0-9]{3}-[0-9]{4}";
                        String phone_format2 = "1 [0-9][0-9][0-9]-[0-9][0-9][0-9]-[0-9][0-9][0-9][0-9]";
                        String phone_format3 = "1[0-9][0-9][0-9]-[0-9][0-9][0-9]-[0-9][0-9][0-9][0-9]";
                        if (param_value.matches(phone_format1) || param_value.matches(phone_format2) || param_value.matches(phone_format3)) {
                        } else {
                            Toast.makeText(this, "Phone number is invalid", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    else if(TextUtils.equals(variable.validation, "email")) {
                        String expression = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}";

                        if (param_value.matches(expression)) {
                        } else {
                            Toast.makeText(this, "Email is invalid", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Only text values that passed the checks above reach the answers map.
                    param_maps.put(paramName4value(variable.value), param_value);
                }
                else if(TextUtils.equals(variable.type, "textarea")) {
                    param_maps.put(paramName4value(variable.value), param_value);
                }
                else if(TextUtils.equals(variable.type, "date")) {
                    param_maps.put(paramName4value(variable.value), param_value);
                }
                else if(TextUtils.equals(variable.type, "password")) {
                    param_maps.put(paramName4value(variable.value), param_value);
                }
                else if(TextUtils.equals(variable.type, "select")) {
                    // ignore
                }
            }
            else if(editor instanceof Spinner) {
                Spinner spn = (Spinner) editor;
                // Position 0 is the blank entry that getStringListFromOptions puts first, so it
                // counts as no answer. Subtracting one maps back into the options list, e.g.
                // position 2 reads options.get(1).
                int select_index = spn.getSelectedItemPosition();
                if(select_index == 0) {
                    Toast.makeText(this, variable.title + " is empty.", Toast.LENGTH_SHORT).show();
                    return;
                }
                select_index -= 1;

                // Missing options or an out-of-range index leave this answer out without any
                // message.
                if(variable.options != null && variable.options.size() > select_index) {
                    FilterItemInfo option = variable.options.get(select_index);
                    String param_value = option.value;
                    param_maps.put(paramName4value(variable.value), param_value);
                }
            }
            else if(editor instanceof TextView) {
                // A tapped apply button posts answers[apply_now]=true, whatever its value.
                if(apply && TextUtils.equals(variable.type, "apply"))
                    param_maps.put(paramName4value("apply_now"), "true");
            }
        }

        // These go out under plain names rather than answers[...]. They are added on every page's
        // request.
        param_maps.put("zipcode", zipcode);
        param_maps.put("age", age);
        param_maps.put("gender", gender);
        param_maps.put("tobacco", tobacco);
        param_maps.put("plan", plan);

        String user_id = LogInFragment.getMyUserId(this);

        // The progress hub stays up until the callback. Every branch below hides it, and the
        // directions branch hides it inside gotoNextQuestion.
        UIUtil.showHub(this);
        ApiService.answerQuoteQuestion(LogInFragment.getTokenPref(this), quote, user_id, param_maps,
            new ApiService.APICallback<QuestionAnswerInfo>() {
                @Override
                public void callback(QuestionAnswerInfo data, String err_code, String err_msg) {
                    // A null data means the call failed, and err_msg is shown in a dialog.
                    if(data != null) {
                        // An agent in the reply ends the questionnaire, whatever directions it
                        // also carries.
                        if(data.agent != null) {
                            UIUtil.hideHub();
                            gotoThankYouPage(data.agent);
                        }
                        else {
                            // last_question_id is updated before the comparison below, so the
                            // current reply decides whether this was the final question.
                            if(data.question_count != null && data.question_count.last_question_id != null)
                                last_question_id = data.question_count.last_question_id;

                            // On the last question, or with no next question, the page stays where
                            // it is and no navigation follows.
                            if(TextUtils.equals(questionInfo.question_id, last_question_id)) {
                                UIUtil.hideHub();
                            }
                            else if(data.directions != null) {
                                gotoNextQuestion(data.directions);
                            }
                            else {
                                UIUtil.hideHub();
                            }
                        }

                    }
                    else {
                        UIUtil.hideHub();
                        UIUtil.showMessage(GetAQuoteActivity.this, err_msg, "OK");
                    }
                }
            }
        );

    }

    /**
     * Builds a page once per question id; later calls return the cached view untouched, so
     * pre_fill and listeners are applied only on the first build. A null questionInfo, as
     * backButtonSelected passes, returns the cached page, or a bare inflated template if none
     * exists. The parameter shadows the static field, so everything below reads the page's own
     * question.
     */
    View getPageView(String question_id, final QuestionInfo questionInfo) {
        if(views4page == null)
            views4page = new HashMap<>();

        View resultView = views4page.get(question_id);
        if(resultView != null)
            return resultView;

        resultView = LayoutInflater.from(this).inflate(R.layout.view_get_aquote_page_templ, null);
        views4page.put(question_id, resultView);

        // Added hidden; the caller decides when to show and animate it.
        resultView.setVisibility(View.INVISIBLE);
        page_board.addView(resultView);
        if(questionInfo == null)
            return resultView;

        // Compared against last_question_id as known when the page is built, since that value only
        // changes after a reply.
        if(TextUtils.equals(questionInfo.question_id, last_question_id)) {
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }

        LinearLayout template_layout = (LinearLayout) resultView.findViewById(R.id.template_layout);
        TextView label_title = (TextView) resultView.findViewById(R.id.template_title_label);
        // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
        // overload. String.valueOf drops the spans and leaves plain text.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            label_title.setText(String.valueOf(Html.fromHtml(questionInfo.title, Html.FROM_HTML_MODE_LEGACY)));
        } else {
            label_title.setText(String.valueOf(Html.fromHtml(questionInfo.title)));
        }
        if(questionInfo.question_variables == null)
            return resultView;

        for(final QuestionVariableInfo variable : questionInfo.question_variables) {
            // A blank value is replaced by the title on the shared QuestionInfo. That text then
            // becomes both part of the vars2editors key and the answers[...] name.
            if(variable.value == null || variable.value.isEmpty())
                variable.value = variable.title;

            // variable.type is dereferenced directly here and below, so it must not be null.
            if(variable.type.equals("apply")) {
                //  apply button
                LinearLayout.LayoutParams btn_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dp2px(40));
                btn_param.leftMargin = UIUtil.dp2px(44);
                btn_param.rightMargin = UIUtil.dp2px(44);
                btn_param.topMargin = UIUtil.dp2px(20);

                TextView btn_apply = new TextView(this);
                btn_apply.setText(variable.title);
                btn_apply.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                btn_apply.setGravity(Gravity.CENTER);
                btn_apply.setTextColor(getResources().getColor(R.color.white));
                btn_apply.setBackgroundResource(R.drawable.shape_round_button_green5);
                btn_apply.setLayoutParams(btn_param);

                // The apply button submits the page as Next does, and also posts apply_now.
                btn_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextButtonSelected(true);
                    }
                });

                // Stored as a plain TextView, which nextButtonSelected recognises by instanceof.
                // EditText extends TextView, so that method must test EditText first.
                vars2editors.put(questionInfo.question_id + "/" + variable.value, btn_apply);

                template_layout.addView(btn_apply);
                continue;
            }

            if(variable.type.equals("textarea")) {
                LinearLayout.LayoutParams input_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                input_param.leftMargin = UIUtil.dp2px(32);
                input_param.rightMargin = UIUtil.dp2px(32);
                input_param.topMargin = UIUtil.dp2px(20);

                EditText edit_text = new EditText(this);
                vars2editors.put(questionInfo.question_id + "/" + variable.value, edit_text);
                edit_text.setHint(variable.title);
                edit_text.setText(variable.pre_fill);
                edit_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                edit_text.setTextColor(getResources().getColor(R.color.dark_gray));
                edit_text.setLayoutParams(input_param);

                template_layout.addView(edit_text);
                continue;
            }

            if(variable.type.equals("select")) {
                int top_pix = 20;
                // On a final page, a gray caption above the spinner shows the title, and the
                // spinner's top margin shrinks from 20 to 4 dp to sit under it. Elsewhere a select
                // shows no title, only its blank first entry.
                if(isLastQuestion(questionInfo)) {
                    top_pix = 4;

                    LinearLayout.LayoutParams input_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    input_param.leftMargin = UIUtil.dp2px(32);
                    input_param.rightMargin = UIUtil.dp2px(32);
                    input_param.topMargin = UIUtil.dp2px(20);

                    TextView tvw = new TextView(this);
                    tvw.setText(variable.title);
                    tvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvw.setTextColor(getResources().getColor(R.color.gray));
                    tvw.setLayoutParams(input_param);

                    template_layout.addView(tvw);
                }

                LinearLayout.LayoutParams input_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                input_param.leftMargin = UIUtil.dp2px(32);
                input_param.rightMargin = UIUtil.dp2px(32);
                input_param.topMargin = UIUtil.dp2px(top_pix);

                Spinner spn = new Spinner(this);
                vars2editors.put(questionInfo.question_id + "/" + variable.value, spn);

                ArrayAdapter<String> adapter;
                // With no options the spinner holds the blank entry alone.
                adapter = new ArrayAdapter<>(this, R.layout.spinner_common_textview, getStringListFromOptions(variable.options));
                spn.setAdapter(adapter);
                // Keyed by value alone, without the question id, so equal values on different
                // pages share one entry.
                if(variable.options != null)
                    select_map.put(variable.value, variable.options);
                spn.setLayoutParams(input_param);

                template_layout.addView(spn);

                //  bottom line
                LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dp2px(1));
                line_param.leftMargin = UIUtil.dp2px(37);
                line_param.rightMargin = UIUtil.dp2px(35);

                View line = new View(this);
                line.setBackgroundColor(Color.GRAY);
                line.setLayoutParams(line_param);

                template_layout.addView(line);
                continue;
            }

            // Any type other than apply, textarea or select falls through to a plain EditText.
            // text, password and date get their own setup below, and unknown types stay
            // unrestricted.
            LinearLayout.LayoutParams input_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            input_param.leftMargin = UIUtil.dp2px(32);
            input_param.rightMargin = UIUtil.dp2px(32);
            input_param.topMargin = UIUtil.dp2px(20);

            EditText edit_text = new EditText(this);
            vars2editors.put(questionInfo.question_id + "/" + variable.value, edit_text);
            edit_text.setHint(variable.title);
            edit_text.setText(variable.pre_fill);
            edit_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            edit_text.setTextColor(getResources().getColor(R.color.dark_gray));
            edit_text.setLayoutParams(input_param);

            template_layout.addView(edit_text);

            if(variable.type.equals("text")) {
                edit_text.setSingleLine();
                edit_text.setMaxLines(1);

                if(variable.validation != null) {
                    if(variable.validation.equals("number")) {
                        edit_text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    else if(variable.validation.equals("email")) {
                        edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    }
                    else if(variable.validation.equals("phone")) {
                        edit_text.setInputType(InputType.TYPE_CLASS_PHONE);
                        // The country-code constructor needs API 21. Older releases use the
                        // no-argument one, which formats by the device's default locale.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            edit_text.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
                        else
                            edit_text.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                    }
                }
            }
            else if(variable.type.equals("password")) {
                edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            else if(variable.type.equals("date")) {
                // Not focusable, so the keyboard never opens and taps reach the click listener,
                // which shows the date picker instead.
                edit_text.setFocusable(false);
                edit_text.setClickable(true);
                edit_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateEditorClicked((EditText) v, variable);
                    }
                });
            }

        }

        return resultView;
    }

    /**
     * True when the directions give no usable next id: missing, empty, "0", or equal to
     * last_question_id. For example, next "7" with last_question_id "7" returns true. Here it only
     * chooses the caption layout for select fields.
     */
    boolean isLastQuestion(final QuestionInfo questionInfo) {
        if(questionInfo.directions == null)
            return true;
        if(questionInfo.directions.next == null)
            return true;
        if(questionInfo.directions.next.isEmpty())
            return true;
        if(questionInfo.directions.next.equals("0"))
            return true;
        if(questionInfo.directions.next.equals(last_question_id))
            return true;

        return false;
    }

    /**
     * Item texts follow the leading blank in order, e.g. options A and B give ["", A, B].
     */
    List<String> getStringListFromOptions(List<FilterItemInfo> options) {
        List<String> list = new ArrayList<>();

        list.add("");
        if(options != null)
            for(FilterItemInfo item : options)
                list.add(item.text);

        return list;
    }

    boolean checkValidation() {
        return true;
    }

    /**
     * ThankyouActivity receives the agent through its static field, so the field is set before
     * startActivity. finish then removes the questionnaire from the back stack.
     */
    void gotoThankYouPage(AnswerAgentInfo agent) {
        ThankyouActivity.agentInfo = agent;
        startActivity(new Intent(this, ThankyouActivity.class));
        finish();
    }

    /**
     * Hides the hub first, because every reply routed here still has it showing. A reply naming
     * the current question again is refused with a toast and no page change. Otherwise
     * questionInfo moves to the new question before its page is built.
     */
    void gotoNextQuestion(QuestionInfo directions) {
        UIUtil.hideHub();

        if(TextUtils.equals(questionInfo.question_id, directions.question_id)) {
            Toast.makeText(this, "Error - Same question", Toast.LENGTH_SHORT).show();
            return;
        }

        // The links live on the QuestionInfo objects themselves. Revisiting an id returns the
        // cached page, built from whichever QuestionInfo first used that id.
        directions.prev_question = questionInfo;
        questionInfo.next_question = directions;
        questionInfo = directions;
        current_page = Integer.parseInt(questionInfo.question_id);

        View page = getPageView(directions.question_id, directions);
        gotoNextPageView(page, directions.question_id);
    }

    void gotoNextPageView(View nextPage, String qid) {
        // Back and Next stay disabled until onAnimationEnd sees move2leftAnim1 finish, so they
        // cannot start another slide mid-way.
        backButton.setEnabled(false);
        nextButton.setEnabled(false);

        prev_page_view = current_page_view;
        current_page_view = nextPage;
        prev_page_view.startAnimation(move2leftAnim1);
        current_page_view.setVisibility(View.VISIBLE);
        current_page_view.startAnimation(move2leftAnim2);
    }

    /**
     * Mirrors gotoNextPageView, with the old page leaving to the right. When the slide ends, Back
     * is re-enabled only if an earlier question still exists.
     */
    void gotoPrevPageView(View prevPage, String qid) {
        backButton.setEnabled(false);
        nextButton.setEnabled(false);

        prev_page_view = current_page_view;
        current_page_view = prevPage;
        prev_page_view.startAnimation(move2rightAnim1);
        current_page_view.setVisibility(View.VISIBLE);
        current_page_view.startAnimation(move2rightAnim2);
    }

    /**
     * An empty field starts from def_value in yyyy-MM-dd, e.g. "1950-01-31". Typed text is read as
     * MM-dd-yyyy, the same format written back. No def_value or a parse failure falls back to today.
     */
    void dateEditorClicked(final EditText editor, final QuestionVariableInfo variable) {
        Date date_cur = null;
        String text = editor.getText().toString();
        try {
            if(TextUtils.isEmpty(text)) {
                if(variable.def_value != null)
                    date_cur = new SimpleDateFormat("yyyy-MM-dd").parse(variable.def_value);
            }
            else {
                date_cur = new SimpleDateFormat("MM-dd-yyyy").parse(text);
            }
        } catch (ParseException e) {
        }

        // The listener below shares this calendar, so the chosen date overwrites only year, month
        // and day and keeps the time of day.
        final Calendar calendar = Calendar.getInstance();
        if(date_cur != null)
            calendar.setTime(date_cur);
        int cur_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so no adjustment is
        // made.
        int cur_month = calendar.get(Calendar.MONTH);
        int cur_day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                editor.setText(dateFormat.format(calendar.getTime()));
            }
        }, cur_year, cur_month, cur_day);

        Calendar curCalendar = Calendar.getInstance();
        // Allowed dates run from exactly 100 years ago up to now. The maximum is taken first, then
        // the same calendar is moved back 100 years for the minimum.
        dlg.getDatePicker().setMaxDate(curCalendar.getTimeInMillis());

        curCalendar.add(Calendar.YEAR, -100);
        dlg.getDatePicker().setMinDate(curCalendar.getTimeInMillis());

        dlg.show();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the outgoing animations trigger cleanup; the incoming ones need nothing when they
        // end.
        if(animation == move2leftAnim1) {
            prev_page_view.setVisibility(View.INVISIBLE);

            backButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
        if(animation == move2rightAnim1) {
            prev_page_view.setVisibility(View.INVISIBLE);

            backButton.setEnabled(questionInfo.prev_question != null);
            nextButton.setEnabled(true);
        }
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
