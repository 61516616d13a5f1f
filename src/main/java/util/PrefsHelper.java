/*
 * Builds the preferences file name from the package name plus a fixed suffix, so each package gets
 * its own file.
 */
package util;

import android.content.Context;

public class PrefsHelper {
	/**
	 * The one preferences file that the main screen, the service, the boot receiver and the
	 * settings share.
	 */
	public static String getPrefsName(Context context) {
		return context.getPackageName() + "_preferences";
	}
}
