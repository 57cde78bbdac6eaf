/*
 * Composite view pairing a text label with a CheckBox. Every constructor inflates
 * custom_view_checkbox into this LinearLayout. Callers reach the checkbox through pass-through
 * methods for its listener, checked state and tag, and the label through setTextLabel. setEnabled
 * is overridden so that it changes both children and recolors the label.
 */
package com.fenvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.R;

public class CustomViewCheckBox extends LinearLayout {
	
	private TextView label;
	private CheckBox checkbox;

	/*
	 * ------------------------------------------------------------------------
	 * Constructor
	 * ------------------------------------------------------------------------
	 */


	public CustomViewCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CustomViewCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomViewCheckBox(Context context) {
		super(context);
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
		// from the MATCH_PARENT params given to addView.
		RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.custom_view_checkbox, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Both lookups search only the freshly inflated layout, which is this view's single child.
		label = (TextView)layout.findViewById(R.id.label_cvb);
		checkbox = (CheckBox)layout.findViewById(R.id.checkbox_cvb);
		// The label stays empty until setTextLabel is called.
		label.setText("");
	}

	/*
	 * ------------------------------------------------------------------------
	 * Methods
	 * ------------------------------------------------------------------------
	 */
	
	/**
	 * Set checkbox text label
	 * 
	 * @param label
	 */
	public void setTextLabel(CharSequence label) {
		this.label.setText(label);
	}
	
	/**
	 * Set checkbox text label
	 * 
	 * @param label
	 */
	public void setTextLabel(int label) {
		// This overload takes a string resource id, which TextView resolves through resources.
		this.label.setText(label);
	}
	
	/**
	 * Set listener for checkbox
	 * 
	 * @param listener
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		// The listener is attached to the inner CheckBox, so the CompoundButton it receives is
		// that CheckBox, not this container.
		this.checkbox.setOnCheckedChangeListener(listener);
	}
	
	/**
	 * Set a checkbox on what is checked and not
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		this.checkbox.setChecked(checked);
	}
	
	/**
	 * Set a tag for checkbox
	 * 
	 * @param tag
	 */
	public void setTagCheckBox(Object tag) {
		// The tag goes on the inner CheckBox, where a change listener can read it from the
		// CompoundButton it is given.
		this.checkbox.setTag(tag);
	}

	/**
	 * Override method to change the state of the checkbox
	 */
	@Override
	public void setEnabled(boolean enabled)	{
		this.checkbox.setEnabled(enabled);
		this.label.setEnabled(enabled);
		// Enabled picks main_blue_rdc and disabled picks texte_secondaire_grey; the resource id is
		// turned into a color through getResources().
		int resColor = enabled ? R.color.main_blue_rdc : R.color.texte_secondaire_grey;
		this.label.setTextColor(getResources().getColor(resColor));
	}
}
