/*
 * Handles one dialog's buttons, and only code 2 acts. It opens the store page of a fixed package
 * name rather than this app's own. Other codes leave the dialog to close as usual.
 */
package util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.privetro.edgeslider.MainActivity;

public class DialogClickListener implements DialogInterface.OnClickListener {
	public final int code;
	public final MainActivity activity;

	public DialogClickListener(int code, MainActivity activity) {
		this.code = code;
		this.activity = activity;
	}

	// code 2: the pro app's store page, as the settings' pro version entry opens it
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (code == 2)
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privetro.edgeslider")));
	}
}
