/*
 * Holds an interstitial payload that Gson fills from a JSON object whose "data" key carries a site
 * URL and an image URL, and lets that payload pass between Android components as a Parcelable. The
 * outer object parcels its nested InterData with writeParcelable and rebuilds it through the
 * CREATOR, using InterData's class loader.
 */
package com.fenvotix.api.interstitial;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Interstitial implements Parcelable {

	@SerializedName("data")
	InterData data;

	public InterData getData() {
		return data;
	}

	public Interstitial() {

	}

	public static class InterData implements Parcelable {

		@SerializedName("site_url")
		String siteUrl;
		@SerializedName("img_url")
		String img;

		public String getImg() {
			return img;
		}

		public String getSiteUrl() {
			return siteUrl;
		}

		public InterData() {

		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// siteUrl is written before img, and the Parcel constructor must read them in this
			// same order or the two values swap.
			dest.writeString(this.siteUrl);
			dest.writeString(this.img);
		}

		protected InterData(Parcel in) {
			this.siteUrl = in.readString();
			this.img = in.readString();
		}

		public static final Parcelable.Creator<InterData> CREATOR = new Parcelable.Creator<InterData>() {
			public InterData createFromParcel(Parcel source) {
				return new InterData(source);
			}

			public InterData[] newArray(int size) {
				return new InterData[size];
			}
		};
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.data, flags);
	}

	protected Interstitial(Parcel in) {
		// The class loader lets the Parcel find InterData's CREATOR; a null data written by
		// writeParcelable comes back as null.
		this.data = in.readParcelable(InterData.class.getClassLoader());
	}

	public static final Parcelable.Creator<Interstitial> CREATOR = new Parcelable.Creator<Interstitial>() {
		public Interstitial createFromParcel(Parcel source) {
			return new Interstitial(source);
		}

		public Interstitial[] newArray(int size) {
			return new Interstitial[size];
		}
	};
}
