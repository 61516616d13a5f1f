/*
 * A countdown of 270 s in total whose ticks ignore the time it reports as remaining. Instead they
 * use the activity's demoStartTime and the static demo flags to either show the seconds left or
 * finish. Finishing rebinds the screen and can restart the service.
 */
package ui;

import android.os.CountDownTimer;

import com.privetro.edgeslider.MainActivity;

/**
 * Runs through the 90 s demo and the 180 s timeout after it. Each tick works out the phase from
 * the stored start, so a timer started again in onResume picks up where the demo is.
 */
public class DemoTimer extends CountDownTimer {
	public final MainActivity activity;

	public DemoTimer(MainActivity activity, long interval, int code) {
		super(90000 + 180000, interval);
		this.activity= activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		long elapsed= System.currentTimeMillis() - activity.demoStartTime;
		// Example: 30 s after the start the button reads "PRO demo 60s". The else branch finishes
		// an active demo that is past 90 s, or a timeout that is past 270 s.
		if (MainActivity.isDemoActive && elapsed <= 90000)
			activity.demoButton.setText(String.format("PRO demo %ds", (90000 - elapsed) / 1000));
		else if (MainActivity.isDemoActive || elapsed >= 90000 + 180000) onFinish();
	}

	/**
	 * Rebinds the screen when the demo or its timeout ends; a running service is restarted so it
	 * leaves demo mode.
	 */
	@Override
	public void onFinish() {
		// The flag is read before bindViews, which may change it, so the restart depends on the
		// state the demo was in.
		boolean wasActive= MainActivity.isDemoActive;
		activity.bindViews();
		if (wasActive && MainActivity.isServiceRunning(activity)) activity.setServiceState(activity, 2);
		// When isDemoTimedOut is set, the timer keeps running so that later ticks can end the
		// timeout. Otherwise it stops here.
		if (!MainActivity.isDemoTimedOut) cancel();
	}
}
