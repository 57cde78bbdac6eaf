/*
 * Shows a support contact screen whose text depends on the host activity's special-sales date
 * check, and starts a support call when the call image is tapped.
 */
package com.fenvotix.fragment;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_call_support)
public class ContactFragment extends Fragment
{
	@ViewById(R.id.img_call_sav)
	ImageView btCall;
	@ViewById(R.id.call_text)
	TextView call_text;

	@AfterViews
	void init()
	{
		// The regular text is shown after the special-sales date, the special text otherwise.
		call_text.setText(((BaseFragmentActivity)getActivity()).isDateAfterSpecialSales() ? R.string.text_contact_support : R.string.text_contact_support_special);
	}

	/**
	 * The call itself is left to the host activity.
	 */
	@Click(R.id.img_call_sav)
	void img_call_sav()
	{
		((BaseFragmentActivity)getActivity()).callSav();
	}

}
