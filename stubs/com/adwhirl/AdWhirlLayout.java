/*
 * Stand-in for the AdWhirl SDK's ad layout: a layout that can be inflated from XML and holds an
 * AdWhirlManager with the app's ADWHIRL_KEY meta-data. It shows no ads: ad networks, rotation and
 * reporting are left out.
 */
package com.adwhirl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {
	public AdWhirlManager adWhirlManager;

	public AdWhirlLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.adWhirlManager = new AdWhirlManager(getAdWhirlKey(context));
	}

	private static String getAdWhirlKey(final Context context) {
		try {
			final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("ADWHIRL_KEY");
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
