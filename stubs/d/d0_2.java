// Stand-in for the minified ContextCompat helper: starts a foreground service.
package d;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class d0_2 {
	public static void d(Context context, Intent intent) {
		ContextCompat.startForegroundService(context, intent);
	}
}
