/*
 * Newsletter preference screen that shows one checkbox per newsletter, checked when its optin is
 * "1", and sends each toggle to the server. init calls populateView, which fetches the list
 * through getNewsletters. callbackNewsletterGet then stores the list on the account instance and
 * rebuilds the checkboxes from it. A toggle reaches onCheckedChanged, which finds the newsletter
 * in checkboxes, flips its optin and patches it. callbackNewsletters then reports the result and
 * fetches the whole list again.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.model.account.NewsLetter;
import com.fenvotix.model.account.NewsLetters;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_newsletters_fragment)
public class NewslettersFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    @ViewById(R.id.checkbox_container)
    LinearLayout checkbox_container;

    private LayoutInflater inflater;
    private List<NewsLetter> newsletters;
    /**
     * Links each displayed checkbox to its newsletter; emptied and refilled on every rebuild.
     */
    private Map<CheckBox, NewsLetter> checkboxes = new HashMap<>();

    @AfterViews
    void init() {
        populateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the inflater is kept; returning null leaves the view to the layout named in
        // @EFragment.
        this.inflater = inflater;
        return null;
    }

    private void loadData() {
        String token = Constants.getAccountInstance().getAuthentification().getToken_id();

        Constants.getAccountInstance().network_helper.getNewsletters(this.getActivity(), callbackNewsletterGet, token, true, this.getActivity().getResources().getString(R.string.newsletter_loading_preferences));
    }

    private void populateView() {
        loadData();
    }

    private void inflateCheckBox(NewsLetter newsletter) {
        // Inflated without a parent and attached to checkbox_container below.
        CheckBox checkBox = (CheckBox) this.inflater.inflate(R.layout.item_checkbox, null);
        checkBox.setText(newsletter.getDescription());
        // Only the exact string "1" counts as opted in. The state is set before the listener is
        // attached, so building the list sends no updates.
        checkBox.setChecked(newsletter.getOptin().equals("1"));
        checkBox.setOnCheckedChangeListener(this);
        ViewUtils.setPaddingCheckBock(this.getActivity(), checkBox, 10, 0, 0, 0);

        checkbox_container.addView(checkBox);
        checkboxes.put(checkBox, newsletter);
    }

    private void populateViewAux() {
        // Clearing both the views and the map avoids duplicate checkboxes and stale map entries
        // when the list is reloaded.
        checkbox_container.removeAllViews();
        checkboxes.clear();

        newsletters = Constants.getAccountInstance().getNewsletters();
        for (NewsLetter news : newsletters) {
            inflateCheckBox(news);
        }
    }

    private void updateOptin(NewsLetter newsletter) {
        // The optin flips locally before the request: "1" becomes "0", and any other value becomes
        // "1".
        newsletter.setOptin(newsletter.getOptin().equals("1") ? "0" : "1");

        String token = Constants.getAccountInstance().getAuthentification().getToken_id();

        callApiAccountNewslettersOnPatch(callbackNewsletters, token, newsletter);
    }

    private void callApiAccountNewslettersOnPatch(ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback, String token, NewsLetter newsletter){
        // Sent with the base context, false and an empty message, unlike the list fetch, which
        // passes true and a loading text.
        Constants.getAccountInstance().network_helper.modifyNewsletter( this.getActivity().getBaseContext(), callback, token, newsletter.getId_newsletter(), newsletter.getOptin(), false, "");
    }

    private ACLAsyncTaskCompleteCallback<ACLApiResult<NewsLetters>> callbackNewsletterGet = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<NewsLetters>>() {

        @Override
        public void onResult(ACLApiResult<NewsLetters> result) {
            if (result.getResult() != null) {
                if (result.getResult().getStatusCode() == 1) {
                    // The list is stored on the account instance because populateViewAux reads it
                    // back from there.
                    com.fenvotix.Constants.getAccountInstance().setNewsletters(result.getResult().getNewsletters());

                    populateViewAux();
                } else {
                    Crouton.show(getActivity(), R.string.newsletter_failed_loadpref, Style.ALERT, R.id.layout_newsletters);
                }

            } else {
                Crouton.show(getActivity(), R.string.newsletter_failed_loadpref, Style.ALERT, R.id.layout_newsletters);
            }
        }

        @Override
        public void onError() {
        }
    });

    private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackNewsletters = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {

        @Override
        public void onResult(ACLApiResult<Integer> result) {
            if (result.getResult() != null) {
                // The Integer result counts as success only when it equals 200.
                if (result.getResult() == 200) {
                    Crouton.show(getActivity(), R.string.newsletter_updated, Style.CONFIRM, R.id.layout_newsletters);
                } else {
                    Crouton.show(getActivity(), R.string.newsletter_failed_update, Style.ALERT, R.id.layout_newsletters);
                }
            } else {
                Crouton.show(getActivity(), R.string.newsletter_failed_update, Style.ALERT, R.id.layout_newsletters);
            }

            // The list is fetched again whatever the outcome, so the checkboxes end up showing the
            // server's state even after a failed update.
            populateView();
        }

        @Override
        public void onError() {
        }
    });

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Buttons not built by inflateCheckBox are ignored.
        if (checkboxes.containsKey((CheckBox) buttonView)) {
            updateOptin(checkboxes.get((CheckBox) buttonView));
        }
    }

    /**
     * Reruns init, which fetches the list and rebuilds the checkboxes.
     */
    public void updateFragment() {
        init();
    }

}
