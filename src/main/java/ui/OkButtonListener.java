/*
 * Every button wired to this listener dismisses its dialog. The constructor argument is ignored.
 */
package ui;

import android.content.DialogInterface;

/**
 * Closes its dialog; the code only tells the dialogs apart.
 */
public class OkButtonListener implements DialogInterface.OnClickListener {
	public OkButtonListener(int code) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
