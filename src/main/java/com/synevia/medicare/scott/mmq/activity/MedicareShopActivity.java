/*
 * Shows a list of Medicare shop offers and, when the request button on one is tapped, submits it
 * with the user's filter and contact details, then opens a thank-you page for the assigned agent.
 * The offers and filters live in static fields set by startActivity or by the filter screen's
 * onSaveFiltersResult delegate callback, and the inner adapter reads the list and plan type from
 * those fields. Tapping a row's request view builds an answers map and posts it with the stored
 * user id and token while a progress hub is shown. The reply either moves to the thank-you screen
 * or shows the server's message. A local "BACK_TO_THE_MMQ_APP" broadcast closes the screen.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alex.common.utils.UIUtil;
import com.alex.common.utils.netutil.ApiService;
import com.alex.model.AnswerAgentInfo;
import com.alex.model.MedicareShopInfo;
import com.alex.model.QuestionAnswerInfo;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicareShopActivity extends BaseActivity
        implements View.OnClickListener, MedicareShopFilterActivity.Delegate {
    private static final String TAG = "MedicareShopActivity";
    /**
     * Static so the values set before launch reach onCreate and the adapter without intent extras;
     * every instance of this screen sees the same data.
     */
    static List<MedicareShopInfo> data_list = null;
    static String planType;
    static String planTitle;
    static String age;
    static String zipcode;
    static String gender;
    static String tobacco;
    static String plan;
    static String name, email, phone;
    Toolbar toolbar;
    private View mLeftActionBarIcon;
    MedicareShopListAdapter adapter;
    RecyclerView listview;


    LinearLayout startLayout;
    LinearLayout listviewLayout;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Stores every argument in the statics before starting; the intent carries no extras, so
     * onCreate and the adapter depend on these being set first.
     */
    public static void startActivity(Activity activity, List<MedicareShopInfo> data, String _planType, String _planTitle, String _zipcode, String _age, String _gender, String _tobacco, String _plan, String _email, String _phone, String _name) {
        data_list = data;
        planType = _planType;
        planTitle = _planTitle;
        zipcode = _zipcode;
        age = _age;
        gender = _gender;
        tobacco = _tobacco;
        plan = _plan;
        email = _email;
        phone = _phone;
        name = _name;

        Intent it = new Intent(activity, MedicareShopActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicare_shop);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mLeftActionBarIcon = toolbar.findViewById(R.id.img_action_bar_close);
        mLeftActionBarIcon.setOnClickListener(this);

        findViewById(R.id.tv_show_filters).setOnClickListener(this);
        findViewById(R.id.tv_get_started).setOnClickListener(this);

        listview = (RecyclerView) findViewById(R.id.listview);

        // use a linear layout manager
        listview.setHasFixedSize(true);
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getApplicationContext());
        listview.setLayoutManager(llm);

        startLayout = (LinearLayout)findViewById(R.id.start_layout);
        listviewLayout = (LinearLayout)findViewById(R.id.listview_layout);


        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "BACK_TO_THE_MMQ_APP".
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));


        updateListView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    /**
     * The adapter is created once. Its click listener reads the static fields at click time, so
     * values later replaced by onSaveFiltersResult are the ones sent. The list layout is always
     * shown and the start layout hidden.
     */
    private void updateListView() {

        if (adapter == null) {
            adapter = new MedicareShopListAdapter(new OnItemClickListener() {
                @Override
                public void onItemClick(MedicareShopInfo item, int position) {
                    openGetAQuoteActivity(item, zipcode, age, gender, tobacco, plan, email, phone, name);
                }
            });
        }

        listview.setAdapter(adapter);
        startLayout.setVisibility(View.GONE);
        listviewLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftActionBarIcon) {
            finish();
        }
    }

    /**
     * Updates the statics, so an adapter that already exists sends the new zipcode, age, gender,
     * tobacco, plan and contact values too.
     */
    @Override
    public void onSaveFiltersResult(List<MedicareShopInfo> data, String _planType, String _planTitle, String _zipcode, String _age, String _gender, String _tobacco, String _plan, String email, String phone, String name) {
        data_list = data;
        planType = _planType;
        planTitle = _planTitle;
        zipcode = _zipcode;
        age = _age;
        gender = _gender;
        tobacco = _tobacco;
        plan = _plan;
        MedicareShopActivity.email = email;
        MedicareShopActivity.phone = phone;
        MedicareShopActivity.name = name;
        if (adapter == null) {
            adapter = new MedicareShopListAdapter(new OnItemClickListener() {
                @Override
                public void onItemClick(MedicareShopInfo item, int position) {
                    openGetAQuoteActivity(item, _zipcode, _age, _gender, _tobacco, _plan, email, phone, name);
                }
            });
        }
        listview.setAdapter(adapter);
        startLayout.setVisibility(View.GONE);
        listviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps a field name as an answer key, e.g. "customer-email" becomes
     * "answers[customer-email]".
     */
    String paramName4value(String value) {
        return "answers[" + value + "]";
    }


    /**
     * With a null offer, company_name and effective_date are empty and cost is "0"; an offer
     * without a rate also sends a cost of "0".
     */
    void openGetAQuoteActivity(MedicareShopInfo data, String zipcode, String age, String gender, String tobacco, String plan, String email, String phone, String name) {
        UIUtil.showHub(this);

        Map<String, String> qmap = new HashMap<String, String>();
        qmap.put("zipcode", zipcode);
        qmap.put("age", age);
        qmap.put("gender", gender);
        qmap.put("tobacco", tobacco);
        qmap.put("plan", plan);
        qmap.put("company_name", data == null ? "" : data.name);
        qmap.put("cost", data == null ? "0" : (data.rate == null ? "0" : data.rate.month));
        qmap.put("effective_date", data == null ? "" : data.effective_date);

        qmap.put(paramName4value("customer-email"), email);
        qmap.put(paramName4value("customer-phone"), phone);
        qmap.put(paramName4value("customer-name"), name);

        final String uid = LogInFragment.getMyUserId(this);
        final String auth_token = LogInFragment.getTokenPref(this);
        // Every branch hides the hub before acting. An agent in the result leads to the thank-you
        // page; a missing agent or a null result shows the message in a dialog.
        ApiService.submitMedicareShopRequest(auth_token, uid, qmap, new ApiService.APICallback<QuestionAnswerInfo>() {
            @Override
            public void callback(QuestionAnswerInfo resultObj, String error, String message) {
                if (resultObj != null) {
                    if (resultObj.agent != null) {
                        UIUtil.hideHub();
                        gotoThankYouPage(resultObj.agent);
                    } else {
                        UIUtil.hideHub();
                        UIUtil.showMessage(MedicareShopActivity.this, message, "OK");
                    }
                } else {
                    UIUtil.hideHub();
                    UIUtil.showMessage(MedicareShopActivity.this, message, "OK");
                }
            }
        });

    }

    /**
     * The agent reaches ThankyouActivity through its static field; finish removes this screen, so
     * Back does not return to the offer list.
     */
    void gotoThankYouPage(AnswerAgentInfo info) {
        ThankyouActivity.agentInfo = info;
        Intent myIntent = new Intent(this, ThankyouActivity.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Receives the tapped offer and its position in the adapter at the time of the click.
     */
    public static interface OnItemClickListener {
        void onItemClick(MedicareShopInfo item, int position);
    }

    public class MedicareShopListAdapter extends RecyclerView.Adapter<MedicareShopListAdapter.ViewHolder> {
        OnItemClickListener mListener;

        public MedicareShopListAdapter(OnItemClickListener listener) {
            mListener = listener;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MedicareShopListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_medicareshop_list, parent, false);
            return new ViewHolder(view);

        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binds the row from the static list at this position; getItemCount keeps positions
            // within its size.
            holder.bind(data_list.get(position), mListener);
        }

        // Return the size of your dataset (invoked by the layout manager); none when the process
        // was recreated and the statics are unset.
        @Override
        public int getItemCount() {
            return data_list == null ? 0 : data_list.size();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView date_label;
            public TextView price_label;
            public TextView plan_label;
            public TextView title_label;
            TextView requestView;

            public ViewHolder(View v) {
                super(v);

                date_label = (TextView) v.findViewById(R.id.tv_date_value);
                price_label = (TextView) v.findViewById(R.id.tv_price_value);
                plan_label = (TextView) v.findViewById(R.id.tv_plan_value);
                title_label = (TextView) v.findViewById(R.id.tv_caption_label);
                requestView = (TextView) v.findViewById(R.id.tv_request_quote);
            }

            /**
             * Price text is built from the monthly rate, e.g. rate.month "45" gives "$45 / mo",
             * and no rate gives "$0 / mo". The plan label shows the static planType, the same on
             * every row.
             */
            public void bind(final MedicareShopInfo item, final OnItemClickListener listener) {
                // bind your view here
                date_label.setText(item.effective_date);

                if (item == null || item.rate == null)
                    price_label.setText("$0 / mo");
                else
                    price_label.setText("$" + item.rate.month + " / mo");
                title_label.setText(item.name);

                plan_label.setText(planType);
                requestView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read when the click happens, so it gives the row's
                        // current position rather than the one it had when bound.
                        listener.onItemClick(item, getAdapterPosition());
                    }
                });
            }
        }
    }
}
