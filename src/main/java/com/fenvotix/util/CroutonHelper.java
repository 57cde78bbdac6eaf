/*
 * Shows a short message inside an activity by inflating the crouton_info layout, setting a string
 * resource on its info view and displaying it through the Crouton library.
 */
package com.fenvotix.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvotix.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public abstract class CroutonHelper {

	/**
	 * text is a string resource id, not literal text.
	 */
	public static void makeInfo(Activity act, int text) {
		// Inflate layout
		View croutonView = act.getLayoutInflater().inflate(R.layout.crouton_info, null);
		TextView info = (TextView) croutonView.findViewById(R.id.info);
		info.setText(text);
		Crouton.make(act, croutonView).show();
	}

}
