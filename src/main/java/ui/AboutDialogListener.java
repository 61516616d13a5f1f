/*
 * Handles the about dialog's buttons. Codes 0 and 1 open this package's store page through a
 * market URI, and every other code does nothing beyond the dialog's normal closing.
 */
package ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.privetro.edgeslider.MainActivity;

public class AboutDialogListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public final int code;

	public AboutDialogListener(MainActivity activity, int code) {
		this.activity = activity;
		this.code = code;
	}

	// 0 RATE and 1 MORE APPS both open this app's store page, as the settings' "More apps" does.
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (code == 0 || code == 1)
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
