package com.fenvotix.util;

import android.content.Context;

/**
 * The application's own image loader, which RDCApplication constructs and keeps. Nothing calls
 * it: pictures are shown through Universal Image Loader.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
