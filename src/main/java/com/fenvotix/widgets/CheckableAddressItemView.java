package com.fenvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.R;

/**
 * Root of an address row (item_view_child_address_delivery): name, formatted address and a
 * check box. It implements Checkable so a list in choice mode drives the box.
 */
public class CheckableAddressItemView extends RelativeLayout implements Checkable {

	private TextView name;
	private TextView info;
	private CompoundButton checkbox;
	private CompoundButton.OnCheckedChangeListener listener;

	public CheckableAddressItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		name = (TextView) findViewById(R.id.text_name_address_delivery);
		info = (TextView) findViewById(R.id.text_info_address_delivery);
		checkbox = (CompoundButton) findViewById(R.id.checkbox);
	}

	public void setName(String label) {
		name.setText(label);
	}

	public void setInfo(String label) {
		info.setText(label);
	}

	public void setCheckboxVisibility(int visibility) {
		checkbox.setVisibility(visibility);
	}

	/**
	 * The listener receives the check box itself as buttonView, for the user's own taps on it.
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
		checkbox.setOnCheckedChangeListener(listener);
	}

	/**
	 * The list (in choice mode, while it lays the row out, before the row is its child) and the
	 * adapter set the state here: the box shows it without calling the listener.
	 */
	@Override
	public void setChecked(boolean checked) {
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setChecked(checked);
		checkbox.setOnCheckedChangeListener(listener);
	}

	@Override
	public boolean isChecked() {
		return checkbox.isChecked();
	}

	@Override
	public void toggle() {
		checkbox.toggle();
	}
}
