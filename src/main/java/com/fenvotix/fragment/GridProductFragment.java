/*
 * Shows one grid whose adapter and scroll listener come from the fragment's arguments. One factory
 * stores a SparseArray of adapters and a position, so the view uses the adapter stored at that
 * key; the other stores a single Serializable adapter. onCreateView reads the arguments on every
 * call, inflates the grid and connects the adapter and its item click listener when it is a
 * GridProductAdapter or an AnicosAdapter.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

import com.fenvotix.R;
import com.fenvotix.adapters.AnicosAdapter;
import com.fenvotix.adapters.GridProductAdapter;
import com.fenvotix.adapters.ProductAdapter;
import com.fenvotix.interfaces.OnScrollListenerCustom;

import java.io.Serializable;

public class GridProductFragment extends Fragment {
	private static final String ADAPTERS = "adapters";
	private static final String POSITION = "position";
	private static final String ADAPTER = "adapter";
	private static final String LISTENER = "listener";
	private Adapter adapter;
	private int myPosition;
	private OnScrollListenerCustom listener;
	private GridView gridview;

	public final static GridProductFragment newInstance(final int position,
			final SparseArray<Adapter> adapters,final OnScrollListenerCustom listener) {
		final GridProductFragment fragmentFirst = new GridProductFragment();
		final Bundle args = new Bundle(4);
		args.putInt(POSITION, position);
		// The raw cast lets a SparseArray<Adapter> pass where Parcelable values are declared; the
		// Adapter objects inside are stored as they are.
		args.putSparseParcelableArray(ADAPTERS, (SparseArray) adapters);
		args.putSerializable(LISTENER, listener);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	public final static GridProductFragment newInstance(final Adapter adapter, final OnScrollListenerCustom listener) {
		final GridProductFragment fragmentFirst = new GridProductFragment();
		final Bundle args = new Bundle(3);
		// Throws ClassCastException if the adapter does not implement Serializable.
		args.putSerializable(ADAPTER, (Serializable) adapter);
		args.putSerializable(LISTENER, listener);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The single-adapter factory stores no position, so getInt yields 0 in that case.
		myPosition = getArguments().getInt(POSITION);
		if (getArguments().get(ADAPTERS) != null) {
			// get returns null when no adapter is stored at myPosition; then neither instanceof
			// branch matches and the grid has no adapter.
			adapter = (Adapter) getArguments()
					.getSparseParcelableArray(ADAPTERS).get(myPosition);
		} else {
			adapter = (Adapter) getArguments().getSerializable(ADAPTER);
		}
		
		
		listener = (OnScrollListenerCustom) getArguments().getSerializable(LISTENER);
		gridview = (GridView) inflater.inflate(R.layout.sub_screen_product_grid, null);
		// An adapter of any other type is ignored, leaving the grid without an adapter or click
		// listener, while the scroll listener is still set.
		if(adapter instanceof GridProductAdapter){
			gridview.setAdapter((ProductAdapter) adapter);
			gridview.setOnItemClickListener(((GridProductAdapter)adapter).getOnItemClickListener());
		} else if(adapter instanceof AnicosAdapter){
			gridview.setAdapter((AnicosAdapter) adapter);
			gridview.setOnItemClickListener(((AnicosAdapter)adapter).getOnItemClickListener());
		} 
		gridview.setOnScrollListener(listener);
		// The tag carries the position, which is 0 for grids made with the single-adapter factory.
		gridview.setTag(myPosition);
			return gridview;
	}
}
