/*
 * An ActiveAndroid model stored in table "Day" that holds one day's opening hours. It keeps a
 * morning and an afternoon range, each as a two-element array of start and end. It renders the day
 * as a display string that uses the app's localized "closed" label.
 */
package com.fenvotix.model.cart;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;

import java.io.Serializable;
import java.util.Arrays;

@Table(name = "Day")
public class TimesByDay extends Model implements Serializable {

	private static final long serialVersionUID = 5566658994508439618L;

	@Column(name = "am")
	@Expose
	private String[] am;

	@Column(name = "pm")
	@Expose
	private String[] pm;

	/**
	 * Index 0 of each array is the start and index 1 is the end; the index accessors below depend
	 * on this layout.
	 */
	public TimesByDay(String am_start, String am_end, String pm_start,
			String pm_end) {
		am = new String[] { am_start, am_end };
		pm = new String[] { pm_start, pm_end };
	}

	/**
	 * Leaves am and pm null. getTimesByDayAsString shows null as closed, but the index getters and
	 * setters need the arrays to exist first.
	 */
	public TimesByDay() {
	}

	public String getAm_start() {
		return am[0];
	}

	public void setAm_start(String am_start) {
		this.am[0] = am_start;
	}

	public String getAm_end() {
		return am[1];
	}

	public void setAm_end(String am_end) {
		this.am[1] = am_end;
	}

	public String getPm_start() {
		return pm[0];
	}

	public void setPm_start(String pm_start) {
		this.pm[0] = pm_start;
	}

	public String getPm_end() {
		return pm[1];
	}

	public void setPm_end(String pm_end) {
		this.pm[1] = pm_end;
	}

	/**
	 * A half counts as closed when its array is null or its start is empty. For am
	 * {"09:00","12:00"} and pm {"14:00","18:00"} the result is "09:00-12:00, 14:00-18:00". When
	 * both halves render the same text, as when both are closed, that text appears only once.
	 */
	public String getTimesByDayAsString() {
		String am = null;
		String pm = null;
		
		if (this.am == null) {
			am = RDCApplication.getContext().getString(R.string.closed);
		} else if (this.am[0].equals("")) {
			am = RDCApplication.getContext().getString(R.string.closed);
		} else {
			am = this.am[0].concat("-").concat(this.am[1]);
		}
		
		if (this.pm == null) {
			pm = RDCApplication.getContext().getString(R.string.closed);
		} else if (this.pm[0].equals("")) {
			pm = RDCApplication.getContext().getString(R.string.closed);
		} else {
			pm = this.pm[0].concat("-").concat(this.pm[1]);			
		}
		
		if (!am.equals(pm))
			am = am.concat(", ").concat(pm);
		
		return am;
		
	}
	
	@Override
	public String toString() {
		return "TimesByDay [am=" + Arrays.toString(am) + ", pm="
				+ Arrays.toString(pm) + "]";
	}
}
