/*
 * Shows a list whose adapter and custom scroll listener arrive through the fragment arguments as
 * Serializable values. onCreateView reads them back, and every onResume reapplies them through
 * initUIIfNecessary, which also removes dividers and sets the background. Only an AnicosAdapter is
 * attached as the list adapter and supplies the item click handler; any other adapter is ignored,
 * and only the scroll listener and styling are applied.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.fenvotix.R;
import com.fenvotix.adapters.AnicosAdapter;
import com.fenvotix.interfaces.OnScrollListenerCustom;

import java.io.Serializable;

public class AnicosListFragment extends ListFragment {
	
	private static final String ADAPTER = "adapter";
	private static final String ON_SCROLL_LISTENER_CUSTOM = "on_scroll_listener_custom";
	
	private Adapter adapter;
	private OnScrollListenerCustom listener;
	

	public static final AnicosListFragment newInstance(Adapter adapter, OnScrollListenerCustom listener) {
		AnicosListFragment f = new AnicosListFragment();
		Bundle bundle = new Bundle(3);
		// The cast throws ClassCastException when the adapter is not Serializable, so callers must
		// pass one that is.
		bundle.putSerializable(ADAPTER, (Serializable) adapter);
		bundle.putSerializable(ON_SCROLL_LISTENER_CUSTOM, listener);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		adapter = (Adapter) getArguments().getSerializable(ADAPTER);
		listener = (OnScrollListenerCustom) getArguments().getSerializable(ON_SCROLL_LISTENER_CUSTOM);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initUIIfNecessary();
	}	

	/**
	 * Sets the list adapter and item click handler when the adapter is an AnicosAdapter,
	 * then the scroll listener and list styling
	 */
	private void initUIIfNecessary() {
		
		if(adapter instanceof AnicosAdapter){
			// The adapter is set only when it differs from the current one, so repeated resumes do
			// not replace an adapter that is already attached.
			if(getListAdapter() != adapter){
				setListAdapter((AnicosAdapter) adapter);
			}
			getListView().setOnItemClickListener(((AnicosAdapter)adapter).getOnItemClickListener());
		}		
				
		getListView().setOnScrollListener(listener);
		getListView().setBackgroundResource(R.drawable.bg_fond);
		getListView().setDividerHeight(0);
		getListView().setDivider(null);		
	}

}
