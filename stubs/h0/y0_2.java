// Stand-in for the minified ViewCompat helper: sets the accessibility pane title (platform call, API 28+; core 1.0.1 has no ViewCompat version).
package h0;

import android.os.Build;
import android.view.View;

public class y0_2 {
	public static void x(View view, CharSequence title) {
		if (Build.VERSION.SDK_INT >= 28) {
			view.setAccessibilityPaneTitle(title);
		}
	}
}
