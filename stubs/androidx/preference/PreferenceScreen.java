// Stand-in for the androidx.preference PreferenceScreen: the root group.
package androidx.preference;

import android.content.Context;

public class PreferenceScreen extends PreferenceGroup {
	public PreferenceScreen(Context context) {
		super(context);
	}
}
