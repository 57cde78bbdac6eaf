package com.fenvotix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a decoded picture upright according to the EXIF orientation of its source file.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ExifUtil {

	/**
	 * Set by ExifUtil_ from the application context. It is static because rotateBitmap is called
	 * on the class, and it needs a ContentResolver to read pictures picked from the gallery.
	 */
	@RootContext
	static Context context;

	/**
	 * Returns the bitmap turned upright, or the same bitmap when its orientation is normal or
	 * cannot be read.
	 */
	public static Bitmap rotateBitmap(Uri uri, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int orientation;
		try {
			orientation = readOrientation(uri);
		} catch (IOException e) {
			ALog.e(ExifUtil.class, "Cannot read EXIF orientation of " + uri, e);
			return bitmap;
		}

		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setRotate(180);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.setRotate(-90);
			break;
		default:
			return bitmap;
		}

		try {
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			return rotated;
		} catch (OutOfMemoryError e) {
			ALog.e(ExifUtil.class, "Not enough memory to rotate the picture", e);
			return bitmap;
		}
	}

	private static int readOrientation(Uri uri) throws IOException {
		ExifInterface exif;
		if (Build.VERSION.SDK_INT >= 24 && context != null) {
			InputStream input = context.getContentResolver().openInputStream(uri);
			if (input == null) {
				return ExifInterface.ORIENTATION_UNDEFINED;
			}
			try {
				exif = new ExifInterface(input);
			} finally {
				input.close();
			}
		} else {
			String path = getPath(uri);
			if (path == null) {
				return ExifInterface.ORIENTATION_UNDEFINED;
			}
			exif = new ExifInterface(path);
		}
		return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	}

	/**
	 * File path of a file or media store URI, or null when it has none.
	 */
	private static String getPath(Uri uri) {
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (context == null) {
			return null;
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
