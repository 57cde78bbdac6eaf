/*
 * Runs the search screen inside a BaseFragmentActivity, using the activity's shared search box as
 * its input. Typing is debounced by 500 ms and sent to an autocomplete service, whose brands,
 * keywords, categories and products fill an expandable list. With an empty box the list shows up
 * to ten past searches kept as JSON in shared preferences, plus saved searches for a connected
 * user. Tapping an entry or submitting builds a SearchParam, asks the activity to open results and
 * records the choice in that history. When created with a position and Preferences, the fragment
 * only offers brands, and tapping one posts updated preferences instead of searching; every
 * listener checks which of these two modes is active.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.AutoCompleteSearchResultAdapterV2;
import com.fenvotix.api.AutoCompleteAPICall;
import com.fenvotix.api.SearchPreferenceAccountAPICall;
import com.fenvotix.model.AutoCompleteResult;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.UniverseAreaCategory;
import com.fenvotix.model.account.Search;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.util.CroutonHelper;
import com.fenvotix.util.LocalData;
import com.fenvotix.util.NetworkStatus;
import com.fenvotix.util.PreferencesUtility;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.util.XitiHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Must be created through newInstance so that the AndroidAnnotations subclass SearchFragment_ is
 * used; that subclass inflates the layout, injects the ViewById fields and calls init.
 */
@EFragment(R.layout.screen_search_fragment)
public class SearchFragment extends Fragment {

    /**
     * Cached in init and cast to BaseFragmentActivity by most handlers, so the host activity has
     * to be of that type.
     */
    private Activity activity;
    private static final String POSITION = "position";
    private static final String PREFERENCES = "preferences";
    /**
     * Built in callbackInit and attached to each autocomplete task when a debounced message is
     * handled, so callbackInit must have run before the first message arrives.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<AutoCompleteResult>> callback;
    @ViewById(R.id.autocompleteListView)
    ExpandableListView autocompleteListView;
    @ViewById(R.id.label_product_catalog)
    TextView labelProductCatalog;
    @ViewById(R.id.label_qr_scan)
    TextView labelQrCode;

    private EditText searchEdit;
    private AutoCompleteResult autoCompleteResult;

    /**
     * Mirrors the search box on every text change; performSearch, history saving and both adapter
     * constructors read it.
     */
    private String search_text;
    /**
     * Saved searches of a connected user, filled by callbackLogin or from LocalData when offline,
     * and passed to the history adapter; stays null for a user who is not connected.
     */
    private Search searchPrefResult = null;

    private AutoCompleteSearchResultAdapterV2 autocompleteListAdapter;

    /**
     * Debounce delay in milliseconds between the last keystroke and the autocomplete request.
     */
    private final int DELAY_BEFORE_SEARCH = 500;
    private final int HANDLER_MESSAGE_ID = 1;
    /**
     * Set when a history entry is tapped so the next autocomplete result does not save the same
     * text again; each result clears it.
     */
    private boolean keywordFromHistory = false;
    /**
     * While true, afterTextChanged queues no autocomplete request; onTextChanged clears it on
     * every edit.
     */
    private boolean keywordPreEntered = false;

    private ACLAsyncTaskCompleteCallback<ACLApiResult<Search>> callbackLogin;

    private TextWatcher searchTextWatcher;

    /**
     * Receives the debounced query and starts the autocomplete request; messages are removed on
     * each text change and in onPause, so only text left unchanged for DELAY_BEFORE_SEARCH reaches
     * here.
     */
    private final Handler startAutoCompleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is the trimmed, lower-cased text queued by autoCompleteSearchAction.
            String str = msg.obj.toString();

            AutoCompleteAPICall acApiCall = new AutoCompleteAPICall(activity, 0, str);

            ACLAsyncTask<ACLApiResult<AutoCompleteResult>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<AutoCompleteResult>>(activity);
            // The request runs with no progress dialog, so typing is never interrupted by a
            // spinner.
            acAPIAsyncTask.setReallySilent(true);
            acAPIAsyncTask.setCallback(callback);
            acAPIAsyncTask.showProgressDialog(false);
            acAPIAsyncTask.execute(acApiCall);
        }
    };
    /**
     * -1 together with a null preferences means normal search mode; both being set means brand
     * mode.
     */
    private int positionBrandPreferenceToChange = -1;
    private Preferences preferences = null;

    public SearchFragment() {
    }

    /**
     * Brand mode: position is the preference slot whose brand will be replaced, and preferences
     * holds the current values sent back in the update.
     */
    public static SearchFragment newInstance(int position, Preferences preferences) {
        SearchFragment f = new SearchFragment_();
        Bundle bundle = new Bundle(2);
        bundle.putInt(POSITION, position);
        bundle.putSerializable(PREFERENCES, preferences);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Normal mode: no arguments, so init keeps the -1 and null defaults.
     */
    public static SearchFragment newInstance() {
        SearchFragment f = new SearchFragment_();
        return f;
    }

    @AfterViews
    protected void init() {
        // Clears any advanced-search state in the activity each time the screen is set up,
        // including when updateFragment runs init again.
        BaseFragmentActivity.resetAdvancedSearch();
        if(getArguments() != null){
            // getInt returns 0 if the key is missing, but the two-argument newInstance always
            // stores it.
            positionBrandPreferenceToChange = getArguments().getInt(POSITION);
            preferences = (Preferences) getArguments().getSerializable(PREFERENCES);
        }

        activity = getActivity();
        // Brand mode hides the catalog and QR-scan shortcuts, since picking a brand must not start
        // another flow.
        if(isPositionAndPreferencesNotNull()) {
            labelProductCatalog.setVisibility(View.GONE);
            labelQrCode.setVisibility(View.GONE);
        }
        initAutoCompleteListView();
        // The edit text belongs to the activity and outlives this fragment's views; that is why
        // the text watcher is removed in onDestroyView and before being added again.
        searchEdit = ((BaseFragmentActivity) activity).getSearchEdit();
        searchEdit.setMaxLines(1);
        // Text put in the field before this screen opened (a voice search) is what the search key looks for.
        search_text = searchEdit.getText().toString();

        // Listeners are attached before the callback exists, which is fine because the first
        // request can only start DELAY_BEFORE_SEARCH ms after a change.
        initSearchViewListeners();
        callbackInit();

        if (getView() != null) {
            ViewUtils.setMinHeightView(getView(), activity);
        }
        if(isPositionAndPreferencesNotNull()) {
            CroutonHelper.makeInfo(activity, R.string.label_perso_brand);
        }

        XitiHelper.setPage("SEARCH::SH-HOME");
    }

    /**
     * Opens the product catalog; focus moves to the drawer first so the search box stops holding
     * focus, then the keyboard is hidden.
     */
    @Click
    void label_product_catalog() {
        ((BaseFragmentActivity) activity).getDrawerLayout().requestFocus();
        ((BaseFragmentActivity) activity).loadCatalogFragment();
        ((BaseFragmentActivity) activity).hideKeyboard();
    }

    /**
     * Starts the activity's QR scan flow; unlike the catalog click, it checks the activity type
     * before casting.
     */
    @Click
    void label_qr_scan() {
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).getDrawerLayout().requestFocus();
            ((BaseFragmentActivity) activity).performClickScanbutton();
        }
    }

    /**
     * Sends the updated preferences with the account token; the result goes to the shared
     * preference callback tied to actionbar_edit, and the given string is used as the loading
     * message.
     */
    private void callPreferencesPost(final String token, List<NameValuePair> params) {
        Constants.getAccountInstance().network_helper.updatePreferences(activity, PreferencesUtility.getCallbackPreferencePost(activity, R.id.actionbar_edit, null), token, params, true, getString(R.string.load_update_home_prefs));
    }

    /**
     * Brand-mode child click: only String children count, and each is treated as a brand that
     * replaces the one at positionBrandPreferenceToChange. Other child types are ignored.
     */
    private void onChildClick2(ExpandableListView parent, View v, int groupPosition, int childPosition){
        ArrayList<Object> groupData = autocompleteListAdapter.getDataForGroup(groupPosition);
        Object tmpData = groupData.get(childPosition);
        if (tmpData instanceof String) {
            String brandToAdd = (String) tmpData;
            String jsonPrefsToUpdate = PreferencesUtility.getJsonPreferencesUpdatedForBrand(brandToAdd, positionBrandPreferenceToChange, preferences);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The whole updated preferences JSON travels in a single form field named "p".
            params.add(new BasicNameValuePair("p", jsonPrefsToUpdate));
            String token = Constants.getAccountInstance().getAuthentification().getToken_id();
            callPreferencesPost(token, params);
        }
    }

    /**
     * Normal-mode child click. The adapter holds either history and saved searches (first screen)
     * or live autocomplete groups, and each kind is turned into a SearchParam differently.
     */
    private void onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition) {
        Object data = autocompleteListAdapter.getChild(groupPosition, childPosition);

        // Check in case we want to search with data found in the History
        if (autocompleteListAdapter.isFirstScreen()) {
            // A saved search (SearchParam) opens its results; a history entry is a String.
            if (data instanceof SearchParam) {
                ((BaseFragmentActivity) activity).getDrawerLayout().requestFocus();
                ((BaseFragmentActivity) activity).loadSearchResultFragment((SearchParam) data);
                return;
            }
            // On the first screen, any child that is not a SearchParam is a history string.
            String text = (String) data;
            if (text != null) {
                // Makes the next autocomplete result skip saving to history, because this text is
                // already stored.
                keywordFromHistory = true;
                ((BaseFragmentActivity) activity).getDrawerLayout().requestFocus();
                loadFromHistoryResultSearch(text);
            }
        }

        else {

            // Reads the raw group data rather than getChild, then relies on the group's title
            // resource to tell keywords from brands, because both are plain Strings.
            ArrayList<Object> groupData = autocompleteListAdapter.getDataForGroup(groupPosition);
            Object tmpData = groupData.get(childPosition);
            SearchParam params = new SearchParam();
            // Stays empty for a String in any other group, and saveInHistoryKeyworkOnEditText
            // ignores empty text, so such taps search without being recorded.
            String historyToSave = "";

            // Check if it's a Word (= Keyword || brand)
            if (tmpData instanceof String) {
                if (autocompleteListAdapter.getGroupResourceId(groupPosition) == R.string.autocomplete_search_group_keywords) {
                    params.setS((String) tmpData);
                    historyToSave = "keyword_" + (String) tmpData;
                } else if (autocompleteListAdapter.getGroupResourceId(groupPosition) == R.string.autocomplete_search_group_brands) {
                    params.setM((String) tmpData);
                    historyToSave = "brand_" + (String) tmpData;
                }
            } else if (tmpData instanceof UniverseAreaCategory) {
                UniverseAreaCategory uac = (UniverseAreaCategory) tmpData;
                params.setAtt_area_id(uac.getArea().getId(), uac.getArea().getLabel());
                params.setAtt_category_id(uac.getCategory().getId(), uac.getCategory().getLabel());
                params.setAtt_universe_id(uac.getUniverse().getId(), uac.getUniverse().getLabel());
                params.setA(uac.getApiSearchId());
                // Format is "uac_<category label>_<api search id>". Reading it back takes the part
                // after the last underscore, so "uac_TV_123" reloads with id "123".
                historyToSave = "uac_" + uac.getCategory().getLabel() + "_" + uac.getApiSearchId();
            }

            // Saves the prefixed form, for example "brand_Sony", so loadFromHistoryResultSearch
            // can rebuild the same kind of search later.
            saveInHistoryKeyworkOnEditText(historyToSave);
            if (activity instanceof BaseFragmentActivity) {

                ((BaseFragmentActivity) activity).getDrawerLayout().requestFocus();
                ((BaseFragmentActivity) activity).loadSearchResultFragment(params);
            }

        }

    }

    /**
     * Load SearchResult from History !
     */
    private void loadFromHistoryResultSearch(String history) {
        // Turns a stored history entry back into search parameters based on its prefix; entries
        // saved by performSearch carry no prefix and land in the final branch.
        SearchParam params = new SearchParam();

        // In case of Keyword
        if (history.startsWith("keyword_")) {
            // "keyword_tv" splits into ["keyword", "tv"], so the search text is "tv"; only the
            // part between the first and second underscore is kept.
            params.setS(history.split("_")[1]);
        }
        // In case of Brand
        else if (history.startsWith("brand_")) {
            params.setM(history.split("_")[1]);
        }
        // In case of UAC
        else if (history.startsWith("uac_")) {
            // Only the id after the last underscore is needed; the category label saved in the
            // middle is ignored.
            params.setA(history.substring(history.lastIndexOf("_") + 1));
        }

        // Entries saved without a prefix are plain keywords
        else {
            params.setS(history);
        }
        // Marks the coming results as started from typed text, the same flag performSearch sets.
        if (activity instanceof BaseFragmentActivity) {
            SearchResultFragment.setFromText(true);
            ((BaseFragmentActivity) activity).getDrawerLayout().requestFocus();
            ((BaseFragmentActivity) activity).loadSearchResultFragment(params);
        }
    }

    /**
     * init autocomplete list view !
     */
    private void initAutoCompleteListView() {
        // Wires the scroll, collapse and click behavior below; each listener is a field, so it is
        // built before init runs.
        autocompleteListView.setHeaderDividersEnabled(false);

        // On Scroll => Hide keyboard
        autocompleteListView.setOnTouchListener(onTouchListener);

        // On press on the Header => Group stays expanded
        autocompleteListView.setOnGroupCollapseListener(onGroupCollapseListener);

        // On Press on one Item => Launch search
        autocompleteListView.setOnChildClickListener(onChildClickListener);
    }

    /**
     * Perform a search action from a search keyword
     */
    public void performSearch(String s) {
        // lockGoToResultSearch is true after the last autocomplete answer came back empty, so
        // submitting text with no suggestions does nothing. Example: typing "zzzz" and pressing
        // search stays on this screen until a non-empty answer arrives.
        if (!lockGoToResultSearch) {
            // Saves search_text without a prefix; the callers pass search_text as s anyway.
            saveInHistoryKeyworkOnEditText();
            SearchParam params = new SearchParam();
            params.setS(s);

            SearchResultFragment.setFromText(true);
            ((BaseFragmentActivity) activity).getDrawerLayout().requestFocus();
            ((BaseFragmentActivity) activity).loadSearchResultFragment(params);
        }
    }

    /**
     * The user has clicked on the keyboard to validate a search
     */
    private void initSearchViewListeners() {
        // init can run again through updateFragment, and this removal stops a second watcher from
        // doubling each request.
        if (searchTextWatcher != null) {
            searchEdit.removeTextChangedListener(searchTextWatcher);
        }
        searchTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged, so search_text is already current when the request
                // is queued.
                search_text = s.toString();
                keywordPreEntered = false;
                // Cancels the pending request for the previous text; the one queued in
                // afterTextChanged restarts the 500 ms wait. Typing "tel" at 0 ms and "tele" at
                // 300 ms sends only "tele", at 800 ms.
                startAutoCompleteHandler.removeMessages(HANDLER_MESSAGE_ID);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Normal mode also toggles the shortcut labels and history list; brand mode goes
                // straight to autocomplete. If only one of position and preferences is set,
                // neither branch runs.
                if(isPositionAndPreferencesNull()) {
                    SearchFragment.this.afterTextChanged(s.toString());
                } else if(isPositionAndPreferencesNotNull()) {
                    // Lower-cased with the French locale so the query does not depend on the
                    // device language.
                    String str = s.toString().trim().toLowerCase(Locale.FRANCE);
                    autoCompleteSearchAction(str);
                }
            }
        };
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setSingleLine();
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // In brand mode the keyboard action is consumed (returns true) but starts no
                // search, since a brand must be picked from the list.
                if(!isPositionAndPreferencesNotNull()) {
                    performSearch(search_text);
                }
                return true;
            }

        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // For key code 66 outside brand mode, the search fires only on ACTION_DOWN so the
                // matching ACTION_UP does not search a second time; both events are consumed.
                if (keyCode == 66) {
                    if(!isPositionAndPreferencesNotNull()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            performSearch(search_text);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Something change in the EditText --> process the autocompletion !
     */
    private void afterTextChanged(String s) {
        // Check if the current fragment is currently attached to its parent
        // activity
        if (this.isVisible()) {
            // Skipped while the fragment is not visible, so background edits of the shared box do
            // not touch this fragment's views.
            String str = s.toString().trim().toLowerCase(Locale.FRANCE);
            // Emptying the box brings back the shortcuts and, if the list still shows autocomplete
            // groups, switches it back to the history screen.
            if (str.length() == 0) {
                labelProductCatalog.setVisibility(View.VISIBLE);
                labelQrCode.setVisibility(View.VISIBLE);
                if (autocompleteListView != null) {
                    autocompleteListView.setVisibility(View.VISIBLE);
                }
                if (autocompleteListAdapter != null && !autocompleteListAdapter.isFirstScreen()) {
                    populateListViewWithHistory();
                }
            } else {
                labelProductCatalog.setVisibility(View.GONE);
                labelQrCode.setVisibility(View.GONE);
                autocompleteListView.setVisibility(View.VISIBLE);
            }
            // Called even for empty or short text; autoCompleteSearchAction itself drops anything
            // under three characters.
            autoCompleteSearchAction(str);
        }
    }

    private void autoCompleteSearchAction(String str) {
        // With fewer than 3 chars there is no autocompletion
        if (str.length() >= 3) {
            if (!keywordPreEntered) {
                Message autoCompleteHandlerMessage = Message.obtain();
                autoCompleteHandlerMessage.what = HANDLER_MESSAGE_ID;
                autoCompleteHandlerMessage.obj = str;
                startAutoCompleteHandler.sendMessageDelayed(autoCompleteHandlerMessage, DELAY_BEFORE_SEARCH);
            }
        }
    }

    /**
     * Stores search_text at the front of the history list. The list is read and written as a JSON
     * LinkedList<String> under "autocomplete_search_history", and a missing value is read as an
     * empty list.
     */
    private void saveInHistoryKeyworkOnEditText() {
        if (activity != null) {

            Gson gson = new Gson();
            String stackString = SharedPreferencesUtility.getStoredObject(activity, "autocomplete_search_history");

            Type typeOfObjectsInList = new TypeToken<LinkedList<String>>() {}.getType();
            LinkedList<String> historyStack = gson.fromJson(stackString, typeOfObjectsInList);
            if (historyStack == null) {
                historyStack = new LinkedList<String>();
            }
            // Duplicates are left where they are rather than moved to the front, and null or empty
            // text is never stored.
            if (!historyStack.contains(search_text) && search_text != null && !search_text.equals("")) {
                // Caps history at ten: with ten entries, adding "tv" drops the oldest and puts
                // "tv" first, leaving ten.
                if (historyStack.size() == 10) {
                    historyStack.removeLast();
                }
                historyStack.addFirst(search_text);

                SharedPreferencesUtility.saveJSONObjectArray(activity, "autocomplete_search_history", historyStack, typeOfObjectsInList);
            }
        }
    }

    /**
     * Same rules as the no-argument version but stores the given, usually prefixed, text, and it
     * reads storage even when activity is null.
     */
    private void saveInHistoryKeyworkOnEditText(String textToSave) {
        Gson gson = new Gson();
        String stackString = SharedPreferencesUtility.getStoredObject(activity, "autocomplete_search_history");

        Type typeOfObjectsInList = new TypeToken<LinkedList<String>>() {}.getType();
        LinkedList<String> historyStack = gson.fromJson(stackString, typeOfObjectsInList);
        if (historyStack == null) {
            historyStack = new LinkedList<String>();
        }

        if (!historyStack.contains(textToSave) && textToSave != null && !textToSave.equals("")) {
            if (historyStack.size() == 10) {
                historyStack.removeLast();
            }
            historyStack.addFirst(textToSave);

            SharedPreferencesUtility.saveJSONObjectArray(activity, "autocomplete_search_history", historyStack, typeOfObjectsInList);
        }
    }

    private void callbackInit() {
        // The inner callback is wrapped together with this fragment before use; onResult still
        // checks isVisible before touching any view.
        callback = new CheckFragmentACLCallback<>(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<AutoCompleteResult>>() {

            @Override
            public void onResult(ACLApiResult<AutoCompleteResult> result) {
                if (isVisible()) {

                    autoCompleteResult = result.getResult();
					/*
					 * autoComplete --> only in the history If keyword has not been taped in
					 * history, we add it to the top of history If keyword has
					 * been selected in history, there is no need to add it to
					 * the top of history
					 */
                    if (!keywordFromHistory) {
                        // Any answer from autocomplete counts as a search worth remembering, so
                        // typed text reaches history even if the user never submits it.
                        saveInHistoryKeyworkOnEditText();
                    }
                    keywordFromHistory = false;

                    // Check if the result is not empty
                    if (checkIfAutoCompleteResultNotEmpty()) {
                        // A non-empty answer unlocks performSearch; the emptiness check looks at
                        // all four lists, before brand mode strips them.
                        lockGoToResultSearch = false;
                        // Brand mode keeps only brands; if none are left the answer counts as
                        // empty, locks submission and shows the no-result view.
                        if(isPositionAndPreferencesNotNull()){

                            // clean json
                            result.getResult().setCategories(null);
                            result.getResult().setHistory(null);
                            result.getResult().setKeywords(null);
                            result.getResult().setProducts(null);

                            // check brands
                            if(result.getResult().getBrands() == null || result.getResult().getBrands().size() == 0) {
                                lockGoToResultSearch = true;
                                displayResult(false);
                                return;
                            }
                        }
                        // Check if the fragment is still attached to its parent
                        // activity
                        if (SearchFragment.this.isVisible()) {

                            // Create and set the new AutoCompleteAdapter with the results from the WebService
                            autocompleteListAdapter = new AutoCompleteSearchResultAdapterV2(result.getResult(), null, activity, search_text, false);
                            // A new adapter is built for each answer, and the last argument false
                            // marks it as live results rather than the history screen.
                            autocompleteListView.setAdapter(autocompleteListAdapter);
                            // Every group is expanded, and onGroupCollapseListener keeps them that
                            // way.
                            for (int i = 0; i < autocompleteListAdapter.getGroupCount(); i++) {
                                autocompleteListView.expandGroup(i);
                            }
                            displayResult(true);

                        }
                    } else {
                        // An empty answer locks submission and replaces the list with the
                        // activity's no-result text.
                        lockGoToResultSearch = true;
                        displayResult(false);
                    }
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * The no-result view is found in the activity layout, not in this fragment's own view.
     */
    private void displayResult(boolean yes) {
        if (!yes) {
            autocompleteListView.setVisibility(View.GONE);
            activity.findViewById(R.id.text_no_result).setVisibility(View.VISIBLE);
        } else {
            autocompleteListView.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.text_no_result).setVisibility(View.GONE);
        }
    }

    /**
     * Check if the AutoComplete result is not empty !
     */
    private boolean checkIfAutoCompleteResultNotEmpty() {
        // True when at least one of brands, keywords, categories or products is non-null and
        // non-empty; history is not counted.
        return (autoCompleteResult != null && ((autoCompleteResult.getBrands() != null && autoCompleteResult.getBrands().size() > 0) || (autoCompleteResult.getKeywords() != null && autoCompleteResult.getKeywords().size() > 0) || (autoCompleteResult.getCategories() != null && autoCompleteResult.getCategories().size() > 0) || (autoCompleteResult.getProducts() != null && autoCompleteResult.getProducts().size() > 0)));
    }

    private void callBackLoginInit() {
        // Saves the fetched saved searches both here and in LocalData, so the offline path in
        // populateListViewConnect can reuse the last copy.
        callbackLogin = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Search>>() {

            @Override
            public void onResult(ACLApiResult<Search> result) {
                searchPrefResult = result.getResult();
                LocalData.getInstance().setSearchPreferenceApiResult(searchPrefResult);
                populateListViewWithHistory();
            }

            @Override
            public void onError() {

            }
        });
    }

    private void populateListViewConnect() {
        // Online, the saved searches are fetched quietly and the list is filled when they arrive;
        // offline, the cached copy, possibly null, is used at once.
        if (NetworkStatus.getInstance().isOnline(activity)) {
            SearchPreferenceAccountAPICall acApiCall = new SearchPreferenceAccountAPICall(activity,
                    2, Constants.getAccountInstance().getAuthentification().getToken_id());

            ACLAsyncTask<ACLApiResult<com.fenvotix.model.account.Search>> searchAPIAsyncTask = new ACLAsyncTask<ACLApiResult<com.fenvotix.model.account.Search>>(
                    activity);
            searchAPIAsyncTask.setCallback(callbackLogin);
            searchAPIAsyncTask.showProgressDialog(false);
            searchAPIAsyncTask.setReallySilent(true);

            searchAPIAsyncTask.execute(acApiCall);
        } else {
            searchPrefResult = LocalData.getInstance().getSearchPreferenceApiResult();
            populateListViewWithHistory();
        }
    }

    /**
     * Builds a results object holding only history, with empty lists for the other groups, so the
     * adapter shows history and any saved searches.
     */
    private void populateListViewWithHistory() {
        Gson gson = new Gson();
        String stackString = SharedPreferencesUtility.getStoredObject(activity, "autocomplete_search_history");

        Type typeOfObjectsInList = new TypeToken<LinkedList<String>>() {}.getType();
        LinkedList<String> historyStack = gson.fromJson(stackString, typeOfObjectsInList);
        if (historyStack == null) {
            historyStack = new LinkedList<String>();
        }
        if (historyStack != null) {
            AutoCompleteResult acr = new AutoCompleteResult();
            acr.setHistory(historyStack);
            acr.setBrands(new ArrayList<String>());
            acr.setKeywords(new ArrayList<String>());
            acr.setCategories(new ArrayList<UniverseAreaCategory>());
            acr.setProducts(new ArrayList<>());
            // The final argument true sets this adapter apart from the live-results one built in
            // callbackInit.
            autocompleteListAdapter = new AutoCompleteSearchResultAdapterV2(acr, searchPrefResult, activity, search_text, true);
            autocompleteListView.setAdapter(autocompleteListAdapter);
            for (int i = 0; i < autocompleteListAdapter.getGroupCount(); i++) {
                autocompleteListView.expandGroup(i);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only normal mode shows history; brand mode keeps the list empty until autocomplete
        // answers.
        if(isPositionAndPreferencesNull()) {
            // Connected
            if (((BaseFragmentActivity) activity).isUserConnected()) {

                // Init callback
                callBackLoginInit();

                // callBackLoginInit must run first, because the task built here attaches
                // callbackLogin as its callback.
                populateListViewConnect();

            } else {
                populateListViewWithHistory();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending request so no autocomplete call starts while the fragment is paused.
        startAutoCompleteHandler.removeMessages(HANDLER_MESSAGE_ID);
    }

    @Override
    public void onDestroyView() {
        // The watcher lives on the activity's edit text, so it must be removed here or it would
        // keep calling into this fragment after its views are gone.
        if (searchEdit != null && searchTextWatcher != null) {
            searchEdit.removeTextChangedListener(searchTextWatcher);
            searchTextWatcher = null;
        }
        super.onDestroyView();
    }

    /**
     * Normal search mode: neither a position nor preferences were given.
     */
    private boolean isPositionAndPreferencesNull(){
        return positionBrandPreferenceToChange == -1 && preferences == null ;
    }

    /**
     * Brand mode: both were given; the two checks are not exact opposites, so a half-set state
     * matches neither.
     */
    private boolean isPositionAndPreferencesNotNull(){
        return positionBrandPreferenceToChange != -1 && preferences != null ;
    }

    /**
     * Runs the whole setup again, including the reset of advanced search and the listener swap.
     */
    public void updateFragment() {
        init();
    }

    /**
     *
     * ON TOUCH
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hides the keyboard on any touch of the list; returning false lets the list still
            // scroll and handle clicks.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            return false;
        }
    };

    /**
     *
     * ON GROUP COLLAPSE LISTENER
     */
    private ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        // Expands the group again right after it collapses, so tapping a header never hides its
        // children.
        @Override
        public void onGroupCollapse(int groupPosition) {
            // Group cannot be collapsed !
            autocompleteListView.expandGroup(groupPosition);
        }
    };

    /**
     *
     * ON CHILD CLICK LISTENER
     */
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Both handlers are reached only through this listener, and the click is always
            // consumed.
            if(isPositionAndPreferencesNull()) {
                SearchFragment.this.onChildClick(parent, v, groupPosition, childPosition);
            } else if(isPositionAndPreferencesNotNull()) {
                onChildClick2(parent, v, groupPosition, childPosition);
            }
            return true;
        }
    };



    /**
     * Set by the autocomplete callback and read by performSearch; it starts false, so submitting
     * before any answer arrives is allowed.
     */
    private boolean lockGoToResultSearch = false;

    /**
     * Used to search
     */
    private String grid_currentQuery = null;

    /**
     *
     * SEARCH FOR GRID VIEW !
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Keeps grid_currentQuery in step with the query, with null when the box is empty, and
        // shows it in the action bar subtitle.
        @Override
        public boolean onQueryTextChange(String newText) {
            if (TextUtils.isEmpty(newText)) {
                activity.getActionBar().setSubtitle("List");
                grid_currentQuery = null;
            } else {
                activity.getActionBar().setSubtitle("List - Searching for: " + newText);
                grid_currentQuery = newText;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves the default submit handling of the SearchView in place after
            // the toast.
            Toast.makeText(activity, "Searching for: " + query + "...", Toast.LENGTH_SHORT).show();
            return false;
        }
    };
}
