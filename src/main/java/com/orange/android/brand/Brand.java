package com.orange.android.brand;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

/**
 * Provide Orange's brand information.
 */
public class Brand {

	private static final String BRAND_ORANGE = "orange"; // All lower case to be easily compared case-insensitively
	private static final String PREINSTALLED_PACKAGE_NAME = "com.orange.cos";
	
	private static Boolean isOrange = null;

	/**
	 * Return true only in case we are running on an Orange Rom. The result is
	 * computed once and cached.
	 * 
	 * @param context
	 *            The context of the currently running app.
	 * @return True if the running app is full Orange. False otherwise.
	 */
	public static boolean isOrangeRom(final Context context) {

		// If static isOrange has not been set yet, try to determine
		// system brand.
		if (isOrange != null) {
			return isOrange;
		} else {
			isOrange = isNamedOrange(SystemProperties.get("ro.product.brand"))
					|| isNamedOrange(SystemProperties.get("ro.product.brand1"))
					|| isSystemApp(context, PREINSTALLED_PACKAGE_NAME);
		}

		return isOrange;

	}
	
	protected static boolean isNamedOrange( final String brandName ) {
		return BRAND_ORANGE.equalsIgnoreCase( brandName );
		
	}

	protected static boolean isSystemApp( final Context 	context, 
										  final String		packageName ) {
		 
			if( context == null ) {
				return false;
			}
			
			PackageInfo pinfo;
		    try {
		        pinfo = context.getPackageManager().getPackageInfo( packageName , 0);
		    } catch (PackageManager.NameNotFoundException e) {
		        return false;
		    }
		    
		    return( pinfo != null && (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 );


	}

}
