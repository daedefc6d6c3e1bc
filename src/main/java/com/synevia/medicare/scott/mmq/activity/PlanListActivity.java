/*
 * Lists the Medicare Advantage plans the server offers for a quote, county and zip code, and lets
 * the user attach one of them to the quote. Inputs reach the screen through static fields set by
 * show(). onCreate builds the adapter and loadData fetches the plans into planList. Tapping a
 * cell's select button calls planSelected, which posts the choice. On success, showQuestionView
 * fetches the first question, stores it and the quote id in static fields of
 * AdvPlanQuestionActivity, and starts that screen. The progress dialog stays up across the two
 * chained requests and is hidden only in the last callback or on an error.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alex.common.utils.UIUtil;
import com.alex.common.utils.netutil.ApiService;
import com.alex.model.AdvPlanQueryInfo;
import com.alex.model.MAPlanInfo;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;

import java.util.List;

public class PlanListActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Set by show() just before the activity starts and shared by every instance; physicians_added
     * and drugs_added are kept from the earlier screens in the flow.
     */
    static String quote_id;
    static String county_id;
    static String zip_code;
    static List<Integer> physicians_added;
    static List<Integer> drugs_added;

    public static void show(String quote_id, String county_id
            , String zip_code
            , List<Integer> physicians_added
            , List<Integer> drugs_added
            , Activity activity) {
        PlanListActivity.quote_id = quote_id;
        PlanListActivity.county_id = county_id;
        PlanListActivity.zip_code = zip_code;
        PlanListActivity.physicians_added = physicians_added;
        PlanListActivity.drugs_added = drugs_added;

        Intent intent = new Intent(activity, PlanListActivity.class);
        activity.startActivity(intent);
    }

    RecyclerView listView;
    List<MAPlanInfo> planList;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);

        findViewById(R.id.img_action_bar_close).setOnClickListener(this);

        listView = (RecyclerView)findViewById(R.id.listview);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The adapter reads planList from the enclosing activity, so it can be built before any
        // data arrives; it reports zero items until planList is set.
        if(adapter == null) {
            adapter = new RecyclerViewListAdapter(new OnItemClickListener() {
                @Override
                public void onItemClick(MAPlanInfo plan, int position) {
                    planSelected(plan);
                }
            });
        }

        loadData();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BACK_TO_THE_MMQ_APP"));
    }

    void loadData() {
        showDialogProgress(true);
        // The adapter is attached only after planList is assigned, so the first layout pass
        // already sees the full list. On failure the adapter is never attached and the list stays
        // empty.
        ApiService.getMedicareAdvantagePlans(LogInFragment.getTokenPref(this), quote_id, county_id, zip_code, new ApiService.APICallback<List<MAPlanInfo>>() {
            @Override
            public void callback(List<MAPlanInfo> data, String error_name, String error_message) {
                showDialogProgress(false);
                if(data != null) {
                    planList = data;
                    listView.setAdapter(adapter);
                } else {
                    UIUtil.showMessage(PlanListActivity.this, error_message, "Okay");
                }
            }
        });
    }

    void planSelected(MAPlanInfo selctedPlan) {
        showDialogProgress(true);
        // A null or empty response string counts as failure. On success the progress dialog is
        // deliberately left visible, because showQuestionView hides it when the follow-up request
        // finishes.
        ApiService.addPlan2Quote(LogInFragment.getTokenPref(this), quote_id, selctedPlan.ID, new ApiService.APICallback<String>() {
            @Override
            public void callback(String data, String error_name, String error_message) {
                if (TextUtils.isEmpty(data)) {
                    showDialogProgress(false);
                    UIUtil.showMessage(PlanListActivity.this, error_message, "Okay");
                } else {
                    showQuestionView();
                }
            }
        });
    }

    void showQuestionView() {
        // The question is requested with null as its third argument. Both static fields of
        // AdvPlanQuestionActivity are filled before startActivity, because that screen reads them
        // instead of Intent extras.
        ApiService.getMedicareAdvantagePlanQuestion(LogInFragment.getTokenPref(this), quote_id, null, new ApiService.APICallback<AdvPlanQueryInfo>() {
            @Override
            public void callback(AdvPlanQueryInfo top_question, String error_name, String error_message) {
                showDialogProgress(false);
                if(top_question != null) {
                    AdvPlanQuestionActivity.top_question = top_question;
                    AdvPlanQuestionActivity.quote_id = quote_id;
                    Intent intent = new Intent(PlanListActivity.this, AdvPlanQuestionActivity.class);
                    startActivity(intent);
                } else {
                    UIUtil.showMessage(PlanListActivity.this, error_message, "Okay");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.img_action_bar_close) {
            finish();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { finish(); }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public interface OnItemClickListener {
        void onItemClick(MAPlanInfo item, int position);
    }

    RecyclerViewListAdapter adapter;
    /**
     * Binds each MAPlanInfo in planList to a cell_advantage_plan view; clicks go back to the
     * activity through the OnItemClickListener passed in.
     */
    public class RecyclerViewListAdapter extends RecyclerView.Adapter<RecyclerViewListAdapter.ViewHolder> {
        OnItemClickListener mListener;
        public RecyclerViewListAdapter(OnItemClickListener li) {
            mListener = li;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView name_label, price_label, desc_label;
            TextView select_button;

            public ViewHolder(View itemView) {
                super(itemView);

                name_label = (TextView)itemView.findViewById(R.id.cell_name_label);
                price_label = (TextView)itemView.findViewById(R.id.cell_price_label);
                desc_label = (TextView)itemView.findViewById(R.id.cell_desc_label);
                select_button = (TextView)itemView.findViewById(R.id.cell_select_button);
            }

            /**
             * Turns a Float into text without trailing zeros, but keeps two decimals whenever
             * exactly one decimal digit is left. The "_" sentinel marks the end of the string so
             * that only trailing zeros are stripped. Example: 100.0 becomes "100.0_", then
             * "100._", then "100_", then "100". 12.5 becomes "12.5", and because the dot sits
             * second from the end a zero is appended, giving "12.50". The value 0.0 ends as "0".
             */
            String float2string(Float value) {
                String str = value.toString() + "_";
                if(TextUtils.equals(str, "0_"))
                    return "0";
                while(str.contains("0_"))
                    str = str.replace("0_", "_");
                str = str.replace("._", "_");
                str = str.replace("_", "");
                if(str.contains(".") && str.indexOf(".") == str.length() - 2)
                    str += "0";
                return str;
            }

            public void bind(final MAPlanInfo item, final OnItemClickListener listener) {
                name_label.setText(item.PlanName);
                price_label.setText(float2string(item.AnnualPlanPremium) + " /yr");
                // The server description uses <br> tags and "Label: $" placeholders with no amount
                // after them; each known label gets its formatted value inserted after the dollar
                // sign. The drug premium label is matched as "Drug Premiium" and written back as
                // "Drug Premium".
                String desc = item.description.replace("<br>", "\n");

                desc = desc.replace("Plan Rating: $", "Plan Rating: $" + float2string(item.PlanRating));
                desc = desc.replace("Annual Plan Premium: $", "Annual Plan Premium: $" + float2string(item.AnnualPlanPremium));
                desc = desc.replace("Medical Deductible: $", "Medical Deductible: $" + float2string(item.MedicalDeductible));
                desc = desc.replace("Maximum Out Of Pocket Cost: $", "Maximum Out Of Pocket Cost: $" + float2string(item.MaximumOutOfPocketCost));
                desc = desc.replace("Drug Deductible: $", "Drug Deductible: $" + float2string(item.DrugDeductible));
                desc = desc.replace("Drug Premiium: $", "Drug Premium: $" + float2string(item.DrugPremium));

                desc_label.setText(desc);

                select_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not when the cell is bound,
                        // so it stays correct after the view is recycled.
                        listener.onItemClick(item, getAdapterPosition());
                    }
                });
            }
        }

        public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cell_advantage_plan, parent, false);
            return new ViewHolder(view);
        }

        public void onBindViewHolder (ViewHolder holder ,int position){
            holder.bind(planList.get(position), mListener);
        }

        public int getItemCount() {
            // A null planList, before loading or after a failed load, is reported as an empty
            // list.
            return planList == null ? 0 : planList.size();
        }
    }
}
