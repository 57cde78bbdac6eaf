/*
 * Lists the signed-in user's saved preferences and opens the matching screen when one is tapped.
 * Each resume empties the list and requests preferences with the account token. A good reply keeps
 * at most three categories and two brands as list entries; an empty reply shows an alert. Tapping
 * an entry sends its index and the full preferences to the search screen for brands or the catalog
 * screen for categories. updateFragment requests the same data again.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.PreferenceDataType;
import com.fenvotix.adapters.PreferencesAdapter;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.PreferencesData;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class PreferencesFragment extends ListFragment {

	private Preferences preferences = null;
	private List<PreferenceDataType> prefDatas;

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Preferences>> callbackPrefGet = CheckFragmentACLCallback
			.protectCallback(this,
					new ACLAsyncTaskCompleteCallback<ACLApiResult<Preferences>>() {

						@Override
						public void onError() {
						}

						@Override
						public void onResult(ACLApiResult<Preferences> result) {
							if (result.getResult() != null) {
								setPreferences(result.getResult());
								populateView();
							} else {
								// A reply without a result keeps the list empty and shows an alert
								// instead.
								Crouton.show(getActivity(),
										getString(R.string.load_prefs_ko),
										Style.ALERT);
							}
						}

					});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.screen_preferences_fragment, null,
				false);

		// The page tag is sent each time the view is created, not on each resume.
		XitiHelper.setPage("PERSONALIZE::P-HOME");

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Preferences loading
		setListAdapter(null);
		// The cleared adapter means the old list is not shown while this request is in flight.
		loadPreferences();

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		PreferenceDataType item = (PreferenceDataType) l
				.getItemAtPosition(position);

		// type 1 is a brand, anything else a category
		if (item.type == 1){
			((BaseFragmentActivity) getActivity()).loadSearchFragment(
					item.position, preferences);
		}
		else{
			((BaseFragmentActivity) getActivity()).loadCatalogFragment(
					item.position, preferences);
		}

	}

	private void populateView() {
		// A reply arriving after the fragment is hidden only stores the data; the list is filled
		// on the next resume's reply.
		if (isVisible()) {
			setListAdapter(new PreferencesAdapter(getActivity(), prefDatas));
		}
	}

	private void loadPreferences() {
		String token = Constants.getAccountInstance().getAuthentification()
				.getToken_id();

		Constants.getAccountInstance().network_helper.getPreferences(
				getActivity(), callbackPrefGet, token);
	}

	/**
	 * Positions count within each group, so with five categories and four brands the list holds
	 * categories 0, 1, 2 then brands 0, 1; type tells the two position 0 entries apart.
	 */
	private void setPreferences(Preferences prefs) {
		preferences = prefs;
		PreferenceDataType d;

		prefDatas = new ArrayList<PreferenceDataType>();

		int i;
		for (i = 0; i < 3 && i < preferences.getCategories().size(); i++) {
			PreferencesData category = preferences.getCategories().get(i);
			d = new PreferenceDataType();
			d.data = category;
			d.position = i;
			d.type = 0;

			prefDatas.add(d);
		}

		for (i = 0; i < 2 && i < preferences.getBrands().size(); i++) {
			PreferencesData brand = preferences.getBrands().get(i);
			d = new PreferenceDataType();
			d.data = brand;
			d.position = i;
			d.type = 1;

			prefDatas.add(d);
		}
	}

	/**
	 * Reloads without clearing the adapter, so the current list stays visible until the reply
	 * replaces it.
	 */
	public void updateFragment() {
		loadPreferences();
	}
}
