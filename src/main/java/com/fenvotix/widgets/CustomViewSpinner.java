/*
 * Composite view pairing a text label with a Spinner. Every constructor inflates
 * custom_view_spinner into this LinearLayout, and adapter, listener, selection and tag calls are
 * forwarded to the spinner. It also keeps a separate integer, currentPositionSpinner, which only
 * the caller sets and reads. getSelectedPosition and setSelectedPositionSpinner act on the
 * spinner's real selection; that integer changes only through setCurrentPositionSpinner.
 */
package com.fenvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fenvotix.R;

public class CustomViewSpinner extends LinearLayout {
	
	private TextView label;
	private Spinner spinner;
	/**
	 * Starts at 0 and is never synced with the spinner here, so it can differ from
	 * getSelectedPosition.
	 */
	private int currentPositionSpinner = 0;

	/*
	 * ------------------------------------------------------------------------
	 * Constructor
	 * ------------------------------------------------------------------------
	 */

	public CustomViewSpinner(Context context) {
		super(context);
		initView(context);
	}

	public CustomViewSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomViewSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/*
	 * ------------------------------------------------------------------------
	 * Default initialization
	 * ------------------------------------------------------------------------
	 */

	private void initView(Context context) {
		final String infService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(infService);
		// With a null root the inflated layout's own layout attributes are dropped; its size comes
		// from the params given to addView.
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.custom_view_spinner, null);
		// LayoutParams here resolves to LinearLayout.LayoutParams because this class extends
		// LinearLayout.
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		label = (TextView)layout.findViewById(R.id.label_cvs);
		spinner = (Spinner)layout.findViewById(R.id.spinner_cvs);
		// The label stays empty until setTextLabel is called.
		label.setText("");
	}

	/*
	 * ------------------------------------------------------------------------
	 * Methods
	 * ------------------------------------------------------------------------
	 */

	/**
	 * Set spinner text label
	 * 
	 * @param label
	 */
	public void setTextLabel(CharSequence label) {
		this.label.setText(label);
	}

	/**
	 * Set spinner text label
	 * 
	 * @param label
	 */
	public void setTextLabel(int label) {
		// This overload takes a string resource id, which TextView resolves through resources.
		this.label.setText(label);
	}

	/**
	 * Set an adapter to the spinner
	 * 
	 * @param adapter
	 */
	public void setSpinnerAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Get spinner adapter
	 * @return SpinnerAdapter
	 */
	public SpinnerAdapter getSpinnerAdapter() {
		return spinner.getAdapter();
	}

	/**
	 * Set a listener for spinner
	 * 
	 * @param listener
	 */
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		// The listener is attached to the inner spinner, so the AdapterView it receives is that
		// Spinner.
		spinner.setOnItemSelectedListener(listener);
	}

	/**
	 * Get spinner selected position
	 * 
	 * @return selected position
	 */
	public int getSelectedPosition() {
		// Returns AdapterView.INVALID_POSITION (-1) when nothing is selected, for example with no
		// adapter or an empty one.
		return spinner.getSelectedItemPosition();
	}
	
	/**
	 * set spinner tag
	 * 
	 * @param tag
	 */
	public void setSpinnerTag(Object tag) {
		spinner.setTag(tag);
	}
	
	public int getCurrentPositionSpinner() {
		// Returns the last value the caller stored, not the spinner's selection.
		return currentPositionSpinner;
	}

	public void setCurrentPositionSpinner(int currentPositionSpinner) {
		this.currentPositionSpinner = currentPositionSpinner;
	}

	/**
	 * Set current position spinner
	 * 
	 * @param currentPosition
	 */
	public void setSelectedPositionSpinner(int currentPosition) {
		// Moves the spinner's real selection but leaves currentPositionSpinner unchanged; callers
		// tracking both must also call setCurrentPositionSpinner.
		spinner.setSelection(currentPosition);		
	}
}
