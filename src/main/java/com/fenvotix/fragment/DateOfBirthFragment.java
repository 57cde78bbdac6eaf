package com.fenvotix.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.fenvotix.interfaces.DateOfBirthListener;
import com.fenvotix.util.Utils;

import java.util.Calendar;

/**
 * Date picker for the date of birth. It opens on the given date, and the picked date goes to the
 * host activity, which must implement DateOfBirthListener, as text in the "dd MMMM yyyy" form
 * that Utils.convertStringToCal reads back.
 */
public class DateOfBirthFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private static final String CALENDAR = "calendar";

	public static DateOfBirthFragment newInstance(Calendar cal) {
		DateOfBirthFragment f = new DateOfBirthFragment();
		Bundle bundle = new Bundle(1);
		bundle.putSerializable(CALENDAR, cal);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = (Calendar) getArguments().getSerializable(CALENDAR);
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// A date of birth cannot be in the future.
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, monthOfYear, dayOfMonth);
		((DateOfBirthListener) getActivity()).onDateOfBirth(Utils.convertCalToString(cal));
	}
}
