// Stand-in for the minified ToolbarWidgetWrapper: the decor Toolbar, the bar's display options and title.
package j;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class i4 {
	public Toolbar a;
	public int b;
	public boolean g;
	public CharSequence h;
	private final ActionBar bar;

	public i4(AppCompatActivity activity, ActionBar bar) {
		this.bar = bar;
		a = activity.findViewById(androidx.appcompat.R.id.action_bar);
		b = bar.getDisplayOptions();
	}

	public void a(int options) {
		b = options;
		bar.setDisplayOptions(options);
	}
}
