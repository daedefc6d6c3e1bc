/*
 * Lists agents for a chosen state and city under sticky headers, and searches agents by typed
 * text. The location lives in preferences and in the state and city fields; when either name is
 * missing, or the location button is pressed, a dialog with state and city spinners is built and
 * filled from the server, and picking a state fetches its cities. The location load in
 * executeProgress and the search in performSearch both clear and refill the shared mAgents list
 * through loadData, and their result handlers clear the recycler view before copying mAgents into
 * the adapter.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.slibrary.tts.StickyRecyclerHeadersDecoration;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.AgentDetailActivity;
import com.synevia.medicare.scott.mmq.adapter.AgentsHeaderAdapter;
import com.synevia.medicare.scott.mmq.adapter.CityAndStateSpinnerAdapter;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.item.AgentItem;
import com.synevia.medicare.scott.mmq.item.City;
import com.synevia.medicare.scott.mmq.item.State;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.PrefersHelper;
import com.synevia.medicare.scott.mmq.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentsFragment extends BaseListFragment {

    /**
     * Names of the chosen state and city, read from and written to preferences; null means no
     * location chosen yet. They preselect the spinner entries and build the "Location:" text.
     */
    String state;
    String city;

    /**
     * The location dialog; a new one is built unless this one is showing, and the spinner fill-in
     * code looks its spinners up here, so it must exist before states or cities arrive.
     */
    private AlertDialog dialog = null;
    private CityAndStateSpinnerAdapter stateSpinnerAdapter;
    /**
     * Filled on a background thread by the location load and by search, each clearing it first,
     * then copied into the adapter when the task finishes.
     */
    protected List<AgentItem> mAgents = new ArrayList<AgentItem>();
    /**
     * States are fetched once and reused for the fragment's life, since callAPIGetState only
     * fetches while this list is empty.
     */
    private List<State> mStates = new ArrayList<State>();
    /**
     * Cities of the selected state, cleared before each fetch.
     */
    private List<City> mCities = new ArrayList<City>();

    protected AgentsHeaderAdapter adapter;
    EditText editText;

    public static AgentsFragment newInstance() {
        return new AgentsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agents;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new AgentsHeaderAdapter(getActivity());
    }

    /**
     * position indexes mAgents directly, the same list that onResult and the search copy into the
     * adapter.
     */
    @Override
    public void onItemClick(View view, int position) {
        AgentDetailActivity.startAgentDetail(getActivity(), mAgents.get(position));
    }

    @Override
    protected void initPullDownRecyclerView(View rootView) {
        super.initPullDownRecyclerView(rootView);
        initAdapter();

        editText = (EditText) rootView.findViewById(R.id.edit_input_search_on_agent_fragment);
        // Without a search field the method returns early, so the location button is not wired
        // either.
        if(editText == null) {
            return;
        }
        FontUtils.OpenSans_Regular.apply(getActivity(), editText);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false for any other action lets the
                // default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(getActivity());
                    mRequestSearchText = editText.getText().toString();
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        Button locationButton = (Button) rootView.findViewById(R.id.changeLocation);
        FontUtils.OpenSans_Semibold.apply(getActivity(), locationButton);

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before the states are requested because processStateData
                // finds the state spinner inside it.
                createStateAndCityDialog();
                callAPIGetState();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetData();
    }

    /**
     * Only key 1 does anything, and only with a client. Agents are loaded only while mAgents is
     * empty and both names are saved; with either name missing the location dialog opens instead,
     * so the two branches never both run.
     */
    @Override
    public void updateData(int key, StoreClient client) {
        switch (key) {
            case 1:
                if ( client == null) {
                    return;
                }
                state = PrefersHelper.getPreference(getActivity(), "KEY_STATE_NAME");
                city = PrefersHelper.getPreference(getActivity(), "KEY_CITY");
                if(mAgents.isEmpty() && state != null && city != null) {
                    if (editText != null)
                        editText.setText("Location: " + state + ", " + city);
                    super.updateData(key, client);
                }
                if(state == null || city == null){
                    createStateAndCityDialog();
                    callAPIGetState();
                }
                break;
        }
    }

    /**
     * Clears mAgents so a reload does not append to old results. The query uses the saved state
     * abbreviation but the city field. Returns "" for an empty response, "EXCEPTION" for
     * unparsable JSON and "SUCCESS" otherwise.
     */
    @Override
    protected String executeProgress(StoreClient client) {
        resetData();
        String stateAbbr = PrefersHelper.getPreference(getActivity(), "KEY_STATE_ABBR");
        String result = client.getDataAgent(stateAbbr, city);
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        try {
            loadData(result);
            return "SUCCESS";
        } catch (JSONException e) {
            Log.e(TAG, ("JSONException = " + e));
            return "EXCEPTION";
        }
    }

    /**
     * Key of the last group read by loadData; org.json does not define key order, so with several
     * groups any of their keys may end up here, and an empty object leaves the previous title
     * unchanged.
     */
    String headerTitle;
    /**
     * Expects an object whose every value is an array of agent objects and flattens all groups
     * into mAgents; for example {"A":[a1,a2],"B":[b1]} yields a1, a2 and b1 in key iteration
     * order. A value of another shape makes getJSONArray or getJSONObject throw JSONException,
     * which the callers turn into "EXCEPTION", keeping the agents already added.
     */
    protected void loadData(String results) throws JSONException {
        JSONObject dataJson = new JSONObject(results);
        Iterator<String> iterator = dataJson.keys();
        JSONArray onListItem = new JSONArray();

        while (iterator.hasNext()) {
            headerTitle = iterator.next();
            onListItem.put(dataJson.get(headerTitle));
        }

        int onListItemLength = onListItem.length();
        android.util.Log.d(TAG, this + ",length: " + onListItemLength);
        if (onListItemLength == 0) {
            return;
        } else if (onListItemLength == 1) {
            JSONArray onItem = onListItem.getJSONArray(0);
            for (int j = 0; j < onItem.length(); j++) {
                addAgentToList(onItem.getJSONObject(j));
            }
        } else {
            for (int i = 0; i < onListItem.length(); i++) {
                JSONArray onItem = onListItem.getJSONArray(i);
                for (int j = 0; j < onItem.length(); j++) {
                    addAgentToList(onItem.getJSONObject(j));
                }
            }
        }
    }

    private void addAgentToList(JSONObject agentJson) {
        AgentItem agent = new AgentItem();
        agent.parseFromJson(agentJson);
        mAgents.add(agent);
    }

    /**
     * Clears only the list; the adapter's rows are cleared separately by resetRecyclerView.
     */
    @Override
    protected void resetData() {
        if (mAgents != null) {
            mAgents.clear();
        }
    }

    /**
     * The sticky header decoration caches header views, so the observer invalidates them on every
     * full data change, which the notifyDataSetChanged calls after a load or search trigger.
     */
    protected void initAdapter() {
        adapter = new AgentsHeaderAdapter(getActivity());
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
            final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
            mRecyclerView.addItemDecoration(headersDecor);
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headersDecor.invalidateHeaders();
                }
            });
        }
    }

    /**
     * Old rows are cleared before the whole of mAgents is added, so results replace rather than
     * extend the list.
     */
    @Override
    protected void onResult(String result) {
        resetRecyclerView();
        if (adapter != null) {
            adapter.headerTitle = headerTitle;
            adapter.addAll(mAgents);
            adapter.notifyDataSetChanged();
        }

        super.onResult(result);
    }

    /**
     * Runs the search off the main thread for the first page. mAgents is cleared only after a
     * non-empty response, so an empty response leaves it untouched and post-execute shows the
     * previous agents again.
     */
    private void performSearch() {
        new Sync(getActivity()) {
            @Override
            protected String doInBackground(Void... params) {
                String result = mClient.search(mRequestSearchText, 1, false);
                if (TextUtils.isEmpty(result)) {
                    return "";
                }
                try {
                    resetData();
                    loadSearchData(result);
                    return "SUCCESS";
                } catch (JSONException e) {
                    android.util.Log.e(TAG, "" + e);
                    return "EXCEPTION";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                mRequestSearchText = "";
                resetRecyclerView();
                showDialogProgress(false);
                if (adapter != null) {
                    adapter.headerTitle = headerTitle;
                    adapter.addAll(mAgents);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Unwraps an optional "data" wrapper: {"data":{"TX":[...]}} becomes {"TX":[...]}, and an
     * object without "data" is passed on as is, as text, to loadData.
     */
    protected void loadSearchData(String results) throws JSONException {
        JSONObject dataJson = new JSONObject(results);
        if (dataJson.has("data")) {
            dataJson = dataJson.getJSONObject("data");
        }
        loadData(dataJson.toString());
    }

    protected void resetRecyclerView() {
        if (mRecyclerView != null) {
            mRecyclerView.removeAllViews();
        }
        if (adapter != null) {
            adapter.clearResults();
        }
    }

    /**
     * Refresh goes through updateData, so it reloads only when mAgents is empty and a location is
     * saved.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        updateData(1, mClient);
    }

    @Override
    public void onResume() {
        super.onResume();
        changeColorPullDownLayout(getResources().getColor(R.color.white));
    }

    /**
     * Builds a dialog only when none is showing, passing a city listener, a state listener and a
     * click listener; the dismiss listener set below covers every other way of closing it.
     */
    protected void createStateAndCityDialog(){
        if(dialog == null || !dialog.isShowing()){
            dialog= DialogUtils.createDialogCityAndState(getActivity(),
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a city saves it at once; agents are reloaded only when the
                            // dialog closes.
                            City city = mCities.get(position);
                            PrefersHelper.setPreference(getActivity(), "KEY_CITY", city.getCity());
                            AgentsFragment.this.city = city.getCity();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    },
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a state saves its name and abbreviation, then fetches that
                            // state's cities; the saved city is kept until a city is picked.
                            State state = mStates.get(position);
                            AgentsFragment.this.state = state.getState_name();
                            PrefersHelper.setPreference(getActivity(), "KEY_STATE_NAME", state.getState_name());
                            PrefersHelper.setPreference(getActivity(), "KEY_STATE_ABBR", state.getState_abbr());
                            callAPIGetCity();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button loads the agents itself, so the dismiss listener must
                            // not start a second load over the same list.
                            dialog.setOnDismissListener(null);
                            dialog.dismiss();
                            if (editText != null)
                                editText.setText("Location: " + state + ", " + city);
                            new Sync(getActivity()).execute();
                        }
                    });

            // Closing the dialog any way but its button also updates the label and starts a load
            // with the current selection.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (editText != null)
                        editText.setText("Location: " + state + ", " + city);
                    new Sync(getActivity()).execute();
                }
            });
        }
    }

    /**
     * The list is cleared on the main thread before the fetch, and the task returns "" whatever
     * happens. A JSON error is logged and keeps the cities parsed so far; a missing client or
     * saved abbreviation leaves the list empty, and post-execute then leaves the city spinner as
     * it was.
     */
    private void callAPIGetCity() {
        mCities.clear();
        new Sync(getActivity()) {
            @Override
            protected String doInBackground(Void... params) {
                if (getClient() != null) {
                    try {
                        String stateAbr = PrefersHelper.getPreference(getActivity(), "KEY_STATE_ABBR");
                        if(stateAbr != null) {
                            JSONObject jSon = new JSONObject(getClient().getCities(stateAbr));
                            JSONArray cities = jSon.getJSONArray("data");
                            if (cities != null && cities.length() > 0) {
                                for (int i = 0; i < cities.length(); i++) {
                                    JSONObject itemJson = cities.getJSONObject(i);
                                    City item = new City();
                                    item.parseFromJson(itemJson);
                                    mCities.add(item);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, "Exception:" + e);
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(mCities.size() > 0) {
                    AgentsFragment.this.stateSpinnerAdapter = new CityAndStateSpinnerAdapter(getActivity(),
                            R.layout.spinner_state_and_city, mCities, false);
                    stateSpinnerAdapter.setDropDownViewResource(R.layout.spinnertext);

                    Spinner spinner = (Spinner) dialog.findViewById(R.id.city_spinner);
                    spinner.setAdapter(stateSpinnerAdapter);
                    // Preselects the saved city, or the first one when it is not in this state's
                    // list; for example a city saved for another state gives position 0.
                    int position = 0;
                    for (int i = 0; i < mCities.size(); i++) {
                        if(mCities.get(i).getCity().equals(city)) {
                            position = i;
                            break;
                        }
                    }
                    spinner.setSelection(position);
                }
            }
        }.execute();
    }

    /**
     * Fetches the states only when none are cached; otherwise fills the spinner at once from the
     * cache.
     */
    private void callAPIGetState() {
        if(mStates.isEmpty()) {
            new Sync(getActivity()) {
                @Override
                protected String doInBackground(Void... params) {
                    if (getClient() != null) {
                        try {
                            JSONObject jSon = new JSONObject(getClient().getStateList());
                            JSONArray states = jSon.getJSONArray("data");
                            if(states != null && states.length() > 0){
                                for(int i = 0; i < states.length(); i++){
                                    JSONObject stateJson = states.getJSONObject(i);
                                    State state = new State();
                                    state.parseFromJson(stateJson);
                                    mStates.add(state);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Exception:" + e);
                        }
                    }
                    return "";
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    processStateData();
                }
            }.execute();
        }else{
            processStateData();
        }
    }

    /**
     * Does nothing with an empty list. With a saved state it selects that state, or the first when
     * not found; with none it opens the drop-down so the user has to pick one.
     */
    private void processStateData() {
        if(mStates.size() > 0) {
            this.stateSpinnerAdapter = new CityAndStateSpinnerAdapter(getActivity(), R.layout.spinner_state_and_city, mStates, true);
            stateSpinnerAdapter.setDropDownViewResource(R.layout.spinnertext);
            Spinner spinner = (Spinner) dialog.findViewById(R.id.state_spinner);
            spinner.setAdapter(stateSpinnerAdapter);
            int position = 0;
            if (state != null) {
                for (int i = 0; i < mStates.size(); i++) {
                    if (mStates.get(i).getState_name().equals(state)) {
                        position = i;
                        break;
                    }
                }
                spinner.setSelection(position);
            } else {
                spinner.performClick();
            }
        }
    }
}
