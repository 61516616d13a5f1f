package util;

import android.content.Context;

import y0.a0_2;

public class PrefsHelper {
	/**
	 * The one preferences file that the main screen, the service, the boot receiver and the
	 * settings share.
	 */
	public static String getPrefsName(Context context) {
		return a0_2.a(context);
	}
}
