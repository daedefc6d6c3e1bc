/*
 * Runs a questionnaire driven by the server one step at a time. Each step in the static
 * top_question becomes a page of editors built at runtime. Next or Apply checks that page and
 * posts its answers, and Back asks the server for the previous step. Each successful reply
 * replaces top_question: a step that carries an agent ends on the thank-you screen, and any other
 * step gets its page built or reused and slid over the old one. Pages and editors are cached by
 * step id, so a revisited step keeps its typed text, and the navigation buttons stay disabled
 * until a slide ends.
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

public class AdvPlanQuestionActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemSelectedListener {

  /**
   * Set by the launching screen before this activity starts. top_question is replaced by each
   * successful reply, and the first entry of its active list is always treated as the step on
   * screen.
   */
  public static AdvPlanQueryInfo top_question;
  public static String quote_id;
  public static String total_count;
  Toolbar toolbar;
  TextView titleView;
  TextView backButton;
  TextView nextButton;
  /**
   * Slides of 500 ms each. The "1" animations push the old page off screen and the "2" animations
   * bring the new page in from the opposite edge. The left pair is used for forward moves and the
   * right pair for backward moves.
   */
  Animation move2leftAnim1, move2leftAnim2, move2rightAnim1, move2rightAnim2;

  FrameLayout page_board; // all editors are made in this layout.
  View current_page_view, prev_page_view;
  /**
   * Keyed by step id and option value, e.g. "2/phone", so each page keeps its own editors even
   * when a later page has an option with the same value.
   */
  Map<String, View>             vars2editors; // pairs between "step id/value to server" and editor view
  /**
   * Keyed by option value alone, unlike vars2editors, so a later step with an option of the same
   * value overwrites the earlier list.
   */
  Map<String, List<FilterItemInfo>>             select_map;
  /**
   * Page views keyed by step id and created lazily by getPageView. Once added to page_board, a
   * page stays there and is only hidden.
   */
  Map<String, View>             views4page;

  String last_question_id = "0";
  int current_page = 1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_adv_plan_question);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.findViewById(R.id.img_action_bar_close).setOnClickListener(this);
    titleView = findViewById(R.id.action_bar_title);
    backButton = findViewById(R.id.tv_back);
    backButton.setOnClickListener(this);
    nextButton = findViewById(R.id.tv_next);
    nextButton.setOnClickListener(this);

    // Offsets are one screen width. With a width of 1080, move2leftAnim1 runs from 0 to -1080
    // while move2leftAnim2 runs from 1080 to 0, so both pages move together.
    move2leftAnim1  = new TranslateAnimation(0, -UIUtil.screenWidth(), 0, 0);
    move2leftAnim1.setDuration(500);
    move2leftAnim1.setAnimationListener(this);

    move2leftAnim2  = new TranslateAnimation(UIUtil.screenWidth(), 0, 0, 0);
    move2leftAnim2.setDuration(500);
    move2leftAnim2.setAnimationListener(this);

    move2rightAnim1 = new TranslateAnimation(0, UIUtil.screenWidth(), 0, 0);
    move2rightAnim1.setDuration(500);
    move2rightAnim1.setAnimationListener(this);
    
    move2rightAnim2 = new TranslateAnimation(-UIUtil.screenWidth(), 0, 0, 0);
    move2rightAnim2.setDuration(500);
    move2rightAnim2.setAnimationListener(this);

    page_board = findViewById(R.id.container_layout);
    vars2editors = new HashMap();
    select_map = new HashMap();


    // Back starts disabled and is enabled only when the server reports a non-empty previous list.
    backButton.setEnabled(false);
    if (top_question != null) {
      if (top_question.active != null) {
        // The active list must hold at least one step here.
        AdvPlanQueryStepInfo queryStepInfo = top_question.active.get(0);
        if (queryStepInfo != null) {
          if (queryStepInfo.agent != null) {
            // If the very first reply already names an agent, no page is built and this screen
            // finishes at once.
            gotoThankYouPage(queryStepInfo.agent);
          } else {
            View pageView = getPageView(queryStepInfo);
            // The first page appears without a slide. current_page_view must be set here because
            // the first slide reads it as prev_page_view.
            pageView.setVisibility(View.VISIBLE);
            current_page_view = pageView;
          }
        }
      }
      if (top_question.previous != null) {
        backButton.setEnabled(top_question.previous.size() > 0);
      }
    }
    // Any local broadcast with the action BACK_TO_THE_MMQ_APP closes this screen. The receiver is
    // removed again in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));

  }
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      finish();

    }
  };
  /**
   * Returns the page for a step and builds it at most once per step id. The page is inflated,
   * cached, added hidden to page_board and titled from the step's HTML title. It then gets one
   * editor per option, in option order, each registered in vars2editors under "stepId/value". A
   * cached page comes back untouched, so new defaults sent for a step already seen do not refresh
   * its editors.
   */
  View getPageView(AdvPlanQueryStepInfo question_info) {
    if (views4page == null) {
      views4page = new HashMap();
    }
    View pageView = views4page.get(question_info.id);
    if (pageView != null) { // already created.
      return pageView;
    }
    pageView = LayoutInflater.from(this).inflate(R.layout.view_get_aquote_page_templ, null);
    views4page.put(question_info.id, pageView);
    // Hidden until onCreate or a slide shows it. It joins page_board at once, so the FrameLayout
    // stacks every page built so far.
    pageView.setVisibility(View.INVISIBLE);
    page_board.addView(pageView);

    LinearLayout templateLayout = pageView.findViewById(R.id.template_layout);
    TextView labelView = pageView.findViewById(R.id.template_title_label);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // fromHtml turns tags into styled text, but String.valueOf drops the spans and keeps only
      // the plain text, so "<b>Name</b>" shows as "Name".
      labelView.setText(String.valueOf(Html.fromHtml(question_info.title, Html.FROM_HTML_MODE_LEGACY)));
    } else {
      labelView.setText(String.valueOf(Html.fromHtml(question_info.title)));
    }
    if (question_info.options != null) {
      for (final AdvPlanQueryVarInfo final_var : question_info.options) {
        // An option without a value falls back to its title, and that title then serves as both
        // the map key and the answer[...] parameter name.
        if (final_var.value == null || final_var.value.isEmpty()) {
          final_var.value = final_var.title;
        }

        // The apply option is a button that submits the page like Next, and also sends
        // answer[apply_now]=true.
        if (final_var.type.equals("apply")) {    // Apply button case.
    
          LinearLayout.LayoutParams params_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtil.dp2px(40));
          params_btn.leftMargin = UIUtil.dp2px(44);
          params_btn.rightMargin = UIUtil.dp2px(44);
          params_btn.topMargin = UIUtil.dp2px(20);
    
          TextView text = new TextView(this);
          text.setText(final_var.title);
          text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
          text.setGravity(Gravity.CENTER);
          text.setTextColor(getResources().getColor(R.color.white));
          text.setBackgroundResource(R.drawable.shape_round_button_green5);
          text.setLayoutParams(params_btn);
          text.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              nextButtonSelected(true);
            }
          });
    
          // Registered as a plain TextView so nextButtonSelected can tell it apart from the
          // editors. It adds apply_now only when the tap came from this button.
          vars2editors.put(question_info.id + "/" + final_var.value, text);
          templateLayout.addView(text);
          continue;
        }

        if (final_var.type.equals("textarea")) {    // Multi-line text case.
          LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          params_text.leftMargin = UIUtil.dp2px(32);
          params_text.rightMargin = UIUtil.dp2px(32);
          params_text.topMargin = UIUtil.dp2px(20);

          EditText edittext = new EditText(this);
          vars2editors.put(question_info.id + "/" + final_var.value, edittext);
          edittext.setHint(final_var.title);
          // The title is the hint and placeholder is the starting text, so a non-empty placeholder
          // already counts as an answer.
          edittext.setText(final_var.placeholder);
          edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
          edittext.setTextColor(getResources().getColor(R.color.dark_gray));
          edittext.setLayoutParams(params_text);
          templateLayout.addView(edittext);

          continue;
        }

        if (final_var.type.equals("select")) {  // If select editor...
          int top_margin_dp_for_spinner = 20;
          if (isLastQuestion(question_info)) {
            LinearLayout.LayoutParams params_promptlabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params_promptlabel.leftMargin = UIUtil.dp2px(32);
            params_promptlabel.rightMargin = UIUtil.dp2px(32);
            params_promptlabel.topMargin = UIUtil.dp2px(20);

            TextView prompt = new TextView(this);
            prompt.setText(final_var.title);
            prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            prompt.setTextColor(getResources().getColor(R.color.gray));
            prompt.setLayoutParams(params_promptlabel);
            templateLayout.addView(prompt);

            top_margin_dp_for_spinner = 4;
          }

          LinearLayout.LayoutParams params_spinner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          params_spinner.leftMargin = UIUtil.dp2px(32);
          params_spinner.rightMargin = UIUtil.dp2px(32);
          params_spinner.topMargin = UIUtil.dp2px(top_margin_dp_for_spinner);


          Spinner spinner = new Spinner(this);
          vars2editors.put(question_info.id + "/" + final_var.value, spinner);

          // The adapter list has a blank first entry, so spinner position i+1 stands for options
          // index i.
          ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.spinner_common_textview, getStringListFromOptions(final_var.options));
          spinner.setAdapter(adapter);

          if (!TextUtils.isEmpty(final_var.placeholder)) {
            if (final_var.options != null) {
              for (int i=0; i<final_var.options.size(); i++) {
                if (TextUtils.equals(final_var.options.get(i).value, final_var.placeholder)) {
                  // For example, a placeholder equal to options[1].value selects position 2. With
                  // no match, or an empty placeholder, the spinner stays on blank entry 0, which
                  // Next rejects.
                  spinner.setSelection(i+1);
                  break;
                }
              }
            }
          }

          if (final_var.options != null) {
            select_map.put(final_var.value, final_var.options);
          }

          spinner.setLayoutParams(params_spinner);
          templateLayout.addView(spinner);

          // Draws a 1 dp gray rule under each spinner.
          LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtil.dp2px(1));
          line_params.leftMargin = UIUtil.dp2px(37);
          line_params.rightMargin = UIUtil.dp2px(35);
          View line = new View(this);
          line.setBackgroundColor(Color.GRAY);
          line.setLayoutParams(line_params);
          templateLayout.addView(line);
          continue;
        }

        // If editor is not select...
        LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_text.leftMargin = UIUtil.dp2px(32);
        params_text.rightMargin = UIUtil.dp2px(32);
        params_text.topMargin = UIUtil.dp2px(20);

        EditText edittext = new EditText(this);
        vars2editors.put(question_info.id + "/" + final_var.value, edittext);
        edittext.setHint(final_var.title);
        edittext.setText(final_var.placeholder);
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edittext.setTextColor(getResources().getColor(R.color.dark_gray));
        edittext.setLayoutParams(params_text);
        templateLayout.addView(edittext);

        if (final_var.type.equals("text")) {
          edittext.setSingleLine();
          edittext.setMaxLines(1);
          if (final_var.validation != null) {

            if (final_var.validation.equals("number")) {
              edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (final_var.validation.equals("email")) {
              edittext.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            } else if (final_var.validation.equals("phone")) {
              edittext.setInputType(InputType.TYPE_CLASS_PHONE);
              edittext.addTextChangedListener(new UsPhoneNumberFormatter(edittext));
              // Set again after the formatter is attached so the placeholder passes through it.
              // The setText above ran before the listener existed.
              edittext.setText(final_var.placeholder);
            }
          }

        } else if (final_var.type.equals("password")) {
          edittext.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (final_var.type.equals("date")) {
          // Not focusable, so typing is blocked and a tap opens the picker. The placeholder is
          // shown converted from yyyy-MM-dd to MM-dd-yyyy.
          edittext.setFocusable(false);
          edittext.setClickable(true);
          edittext.setText(convertedDateString(final_var.placeholder));
          edittext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              dateEditorClicked((EditText) view, final_var);
            }
          });

        }
      }
    }

    return pageView;
  }

  /**
   * Turns a server date such as "1950-03-07" into the displayed "03-07-1950". Null, strings
   * shorter than 4 chars, strings whose first dash part is not 4 chars long, and unparsable
   * strings are returned unchanged.
   */
  String convertedDateString(String date) {
    if (date == null || date.length() < 4) return date;
    // split always yields at least one part, so arr[0] exists. "2020/01/05" gives a single 10-char
    // part and is returned as is.
    String arr[] = date.split("-");
    if (arr[0].length() == 4) { //the date string format is yyyy-MM-dd, should convert it to MM-dd-yyyy
      try {
        // SimpleDateFormat is lenient by default, so "2020-13-01" does not fail. Month 13 rolls
        // into January of the next year, and the result is "01-01-2021".
        Date d = format.parse(date);
        date = format2.format(d);
      } catch (ParseException e) {
      }
    }
    return date;
  }

  /**
   * Index 0 is always the blank "no choice" entry, which nextButtonSelected rejects. A null list
   * gives the blank entry alone.
   */
  List<String> getStringListFromOptions(List<FilterItemInfo> list) {
    List<String> texts = new ArrayList();
    texts.add("");
    if (list != null) {
      for (FilterItemInfo info : list) {
        texts.add(info.text);
      }
    }

    return texts;
  }

  /**
   * Hands the agent over through a static field on ThankyouActivity, then finishes so this screen
   * does not stay on the back stack.
   */
  void gotoThankYouPage(AnswerAgentInfo agentInfo) {
    ThankyouActivity.agentInfo = agentInfo;
    startActivity(new Intent(this, ThankyouActivity.class));
    finish();
  }

  /**
   * The picker opens on the editor's date (MM-dd-yyyy), or on the option's default_value
   * (yyyy-MM-dd) when the editor is empty, or on today if there is neither or parsing fails.
   */
  void dateEditorClicked(final EditText editor, AdvPlanQueryVarInfo var_info) {
    // The editor holds MM-dd-yyyy text when it was filled by the picker or by
    // convertedDateString's conversion.
    String editor_str = editor.getText().toString();
    Date date = null;
    try {
      if (TextUtils.isEmpty(editor_str)) {
        if (var_info.default_value != null) date = new SimpleDateFormat("yyyy-MM-dd").parse(var_info.default_value);
      } else {
        date = new SimpleDateFormat("MM-dd-yyyy").parse(editor_str);
      }
    } catch (ParseException e) {}

    final Calendar cal = Calendar.getInstance();
    if (date != null) {
      cal.setTime(date);
    }

    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH);
    int day = cal.get(Calendar.DAY_OF_MONTH);

    // Picker months are 0-based like Calendar.MONTH, so they go straight in. Formatting back
    // gives, for example, pickedMonth 2 as "03".
    DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
        cal.set(Calendar.YEAR, pickedYear);
        cal.set(Calendar.MONTH, pickedMonth);
        cal.set(Calendar.DATE, pickedDay);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        editor.setText(dateFormat.format(cal.getTime()));
      }
    }, year, month, day);


    // One Calendar serves both bounds, so the order matters: the maximum is read at the current
    // instant before 100 years are subtracted for the minimum.
    Calendar cal_min = Calendar.getInstance();
    dialog.getDatePicker().setMaxDate(cal_min.getTimeInMillis());

    cal_min.add(Calendar.YEAR, -100);
    dialog.getDatePicker().setMinDate(cal_min.getTimeInMillis());

    dialog.show();
  }

  /**
   * The system Back key is swallowed. This screen closes through the close icon, the local
   * broadcast, or a step that names an agent.
   */
  @Override
  public void onBackPressed() {
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }

  /**
   * Asks the server for the first step in previous and slides it in from the left. No request is
   * made when there is no previous step or when it is the step already shown.
   */
  void backButtonSelected() {
    if (top_question == null) return;
    if (top_question.previous == null) return;
    AdvPlanQueryStepInfo question_info = top_question.previous.get(0);
    if (question_info == null) return;
    // Stops a reload of the step already on screen.
    if (TextUtils.equals(top_question.active.get(0).id, question_info.id)) return;

    showDialogProgress(true);

    ApiService.getMedicareAdvantagePlanQuestion(LogInFragment.getTokenPref(this),
        quote_id, question_info.id, new ApiService.APICallback<AdvPlanQueryInfo>() {
          @Override
          public void callback(AdvPlanQueryInfo data, String code, String message) {
            showDialogProgress(false);
            // top_question is replaced only when the reply has a non-null active step. A null
            // reply shows the server message and leaves the page unchanged.
            if (data != null) {
              if (data.active != null && data.active.size() > 0) {
                AdvPlanQueryStepInfo question_info = data.active.get(0);
                if (question_info != null) {
                  top_question = data;
                  View pagerView = getPageView(question_info);
                  gotoPrevPageView(pagerView);
                }
              }
            } else {
              UIUtil.showMessage(AdvPlanQuestionActivity.this, message, "Okay");
            }
          }
        });
  }

  /**
   * Backward slide: the old page leaves to the right and the new one enters from the left. Both
   * buttons stay locked until move2rightAnim1 ends. current_page_view must be non-null here.
   */
  void gotoPrevPageView(View pageView) {
    backButton.setEnabled(false);
    nextButton.setEnabled(false);
    prev_page_view = current_page_view;
    current_page_view = pageView;
    prev_page_view.startAnimation(move2rightAnim1);
    current_page_view.setVisibility(View.VISIBLE);
    current_page_view.startAnimation(move2rightAnim2);
  }

  /**
   * Checks every editor of the active step in option order, stops at the first invalid one with a
   * toast and sends nothing, then posts all answers as answer[value] pairs; apply_now only when
   * the apply button was tapped.
   */
  void nextButtonSelected(boolean apply) {

    AdvPlanQueryStepInfo question_info = top_question.active.get(0);
    if (question_info.options == null) return;
    List<AdvPlanQueryVarInfo> vars = question_info.options;
    Map<String, String> ansMap = new HashMap();

    for (AdvPlanQueryVarInfo info : vars) {
      // Uses the same "stepId/value" key as getPageView. Options without a registered view are
      // skipped.
      View view = vars2editors.get(question_info.id + "/" + info.value);
      if (view == null) continue;

      if (view instanceof EditText) {
        EditText editText = (EditText) view;
        // Only the option valued "middle" may be left empty. Any other empty EditText, including
        // date and password fields, stops the submission.
        if (editText.getText().toString().isEmpty() && !TextUtils.equals(info.value, "middle")) {
          Toast.makeText(this, info.title + " is empty", Toast.LENGTH_SHORT).show();
          return;
        }


        String input_value = editText.getText().toString();
        if (TextUtils.equals(info.type, "text")) {
          if (TextUtils.equals(info.validation, "phone")) {
            // Accepted forms are "(555) 123-4567", "1 555-123-4567" and "1555-123-4567". A bare
            // "5551234567" is rejected.
            if (!input_value.matches("\\([0-9]{3}\\) [0-9]{3}-[0-9]{4}") &&
                !input_value.matches("1 [0-9][0-9][0-9]-[0-9][0-9][0-9]-[0-9][0-9][0-9][0-9]") &&
                !input_value.matches("1[0-9][0-9][0-9]-[0-9][0-9][0-9]-[0-9][0-9][0-9][0-9]")) {
              Toast.makeText(this, "Phone number is invalid", Toast.LENGTH_SHORT).show();
              return;
            }
          } else if (TextUtils.equals(info.validation, "email")) {
            if (!input_value.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}")) {
              Toast.makeText(this, "Email is invalid", Toast.LENGTH_SHORT).show();
              return;
            }
          }

          // The parameter name wraps the option value, so value "email" is sent as
          // "answer[email]".
          ansMap.put(paramName4value(info.value), input_value);
        } else if (TextUtils.equals(info.type, "textarea")) {

          ansMap.put(paramName4value(info.value), input_value);
        } else if (TextUtils.equals(info.type, "date")) {
          ansMap.put(paramName4value(info.value), input_value);
        } else if (TextUtils.equals(info.type, "password")) {
          ansMap.put(paramName4value(info.value), input_value);
        } else if (TextUtils.equals(info.type, "select")) {

        }

      } else if (view instanceof Spinner) {
        Spinner spinner = (Spinner) view;
        int index = spinner.getSelectedItemPosition();

        // Position 0 is the blank entry added by getStringListFromOptions.
        if (index == 0) {
          Toast.makeText(this, info.title + " is empty.", Toast.LENGTH_SHORT).show();
          return;
        }

        // the first spinner item is the empty entry
        index--;
        // After the shift, position 3 maps to options index 2. If the list does not cover the
        // index, the answer is simply left out.
        if (info.options != null && info.options.size() > index) {
          String value = info.options.get(index).value;
          ansMap.put(paramName4value(info.value), value);
        }
      } else if (view instanceof  TextView) {
        if (apply && TextUtils.equals(info.type, "apply")) {
          // Sent as "answer[apply_now]"="true".
          ansMap.put(paramName4value("apply_now"), "true");
        }
      }
    }

    showDialogProgress(true);

    // If the reply's first active step names an agent, the flow ends. Otherwise that step becomes
    // top_question and its page slides in from the right. A null reply shows the message and keeps
    // the current page.
    ApiService.sendMedicareAdvantagePlanAnswer(LogInFragment.getTokenPref(this), quote_id, question_info.id, ansMap, new
        ApiService.APICallback<AdvPlanQueryInfo>() {
          @Override
          public void callback(AdvPlanQueryInfo data, String code, String message) {
            showDialogProgress(false);
            if (data != null) {
              if (data.active != null) {
                // The active list must hold at least one step here.
                AdvPlanQueryStepInfo question_info = data.active.get(0);
                if (question_info.agent != null) {
                  gotoThankYouPage(question_info.agent);
                } else {
                  top_question = data;
                  View pagerView = getPageView(question_info);
                  gotoNextPageView(pagerView);
                }
              }
            } else {
              UIUtil.hideHub();
              UIUtil.showMessage(AdvPlanQuestionActivity.this, message, "OK");
            }
          }
        });
  }

  /**
   * Forward slide: the old page leaves to the left and the new one enters from the right. Both
   * buttons stay disabled until onAnimationEnd.
   */
  void gotoNextPageView(View pageView) {
    backButton.setEnabled(false);
    nextButton.setEnabled(false);
    prev_page_view = current_page_view;
    current_page_view = pageView;
    prev_page_view.startAnimation(move2leftAnim1);
    current_page_view.setVisibility(View.VISIBLE);
    current_page_view.startAnimation(move2leftAnim2);

  }

  /**
   * For example, "phone" becomes "answer[phone]".
   */
  String paramName4value(String value) {
    return "answer[" + value + "]";
  }
  @Override public void onAnimationStart(Animation animation) {

  }

  /**
   * Only the outgoing "1" animations hide the old page, which stays in page_board. After a forward
   * slide Back is enabled unconditionally. After a backward slide it is enabled only when previous
   * is non-empty. Next is re-enabled when any of the four slides ends.
   */
  @Override public void onAnimationEnd(Animation animation) {
    if (animation == move2leftAnim1) {
      prev_page_view.setVisibility(View.INVISIBLE);
      backButton.setEnabled(true);
      nextButton.setEnabled(true);
    }
    if (animation == move2rightAnim1) {
      prev_page_view.setVisibility(View.INVISIBLE);
      if (top_question.previous != null) {
        backButton.setEnabled(top_question.previous.size() > 0);
      }
      nextButton.setEnabled( true);
    }
    nextButton.setEnabled(true);

  }

  @Override public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration in onCreate.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    super.onDestroy();
  }

  /**
   * format parses dates as the server sends them, and format2 renders them for display. Both are
   * used by convertedDateString.
   */
  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
  SimpleDateFormat format2 = new SimpleDateFormat("MM-dd-yyyy");

  @Override
  public void onClick(View view) {
    // Close finishes at once without sending the current page's answers.
    if (view.getId() == R.id.img_action_bar_close) {
      finish();
      return;
    }
    if (view.getId() == R.id.tv_back) {
      backButtonSelected();
      return;
    }
    if (view.getId() == R.id.tv_next) {
      nextButtonSelected(false);
      return;
    }
  }

  boolean isLastQuestion(AdvPlanQueryStepInfo queryStepInfo) {
    return false;
  }
}
