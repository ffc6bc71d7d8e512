/*
 * Resolves an Android resource name to its integer id with Resources.getIdentifier, optionally
 * removing a file extension first, and returns 0 when the name is null, is not found, or the
 * lookup throws.
 */
package com.alvovia.advar.ads;

import android.content.Context;
import android.util.Log;

public class ResourceLookup {
	public static int getDrawableId(Context context, String resName, String packageName, boolean removeExtension) {
		return getResourceId(context, "drawable", resName, packageName, removeExtension);
	}
	public static int getResourceId(Context context, String resourceType, String resName, String packageName, boolean removeExtension) {
		int resId=0;
		try {
			if (resName!=null) {
				if (removeExtension) {
					// Only the last dot counts, so "icon.large.png" becomes "icon.large".
					int dotIdx = resName.lastIndexOf('.');
					if (dotIdx > -1) {
						resName = resName.substring( 0, dotIdx);
					}				
				} 
				resId = context.getResources().getIdentifier(resName, resourceType, packageName);
			}
		} catch (Exception e) {
			Log.e("advar varrav", "ex while getResourceId resType:" + resourceType + " resName:" + resName +" e:" +e, e);
		}
		return resId;
	}
}
