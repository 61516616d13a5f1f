package ui;

import android.content.DialogInterface;

public class OkButtonListener implements DialogInterface.OnClickListener {
	/**
	 * Tells the dialogs apart; each of them is only closed.
	 */
	public final int code;

	public OkButtonListener(int code) {
		this.code = code;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
