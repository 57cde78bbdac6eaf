/*
 * Shows two tappable entries through AndroidAnnotations, which binds the layout and injects the
 * views. Each click opens a web page in the hosting activity's web fragment.
 */
package com.fenvotix.fragment;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotix.ConstantsWeb;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_byrdc_fragment)
public class ByRDCFragment extends Fragment{
	
	@ViewById(R.id.layout_le_mag)
	LinearLayout layoutLeMag;
	@ViewById(R.id.label_le_mag)
	TextView labelLeMag;
	@ViewById(R.id.layout_guide_achat)
	LinearLayout layoutGuideAchat;
	@ViewById(R.id.label_guide_achat)
	TextView labelGuideAchat;
	
	/**
	 * Both page addresses get the tag parameter from ConstantsWeb added as their query string.
	 */
	private String urlGuideAchat = "http://www.shop.example/guides-dachat/"+ "?" + ConstantsWeb.getTagCommanderParam();

	private String urlLeMag = "http://mag.shop.example"+ "?" + ConstantsWeb.getTagCommanderParam();
	
	@Click
	void layout_le_mag(){
		((BaseFragmentActivity) getActivity()).loadWebFragment(urlLeMag);
	}
	
	@Click
	void layout_guide_achat(){
		((BaseFragmentActivity) getActivity()).loadWebFragment(urlGuideAchat);
	}
 
}
