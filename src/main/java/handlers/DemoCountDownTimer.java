/*
 * A countdown bound to one service. Its ticks compare the wall clock with the service's
 * demoStartTime rather than trusting the timer's own remaining time, and finishing stops and then
 * starts that same service.
 */
package handlers;

import android.content.Intent;
import android.os.CountDownTimer;

import com.privetro.edgeslider.EdgeSliderService;

/**
 * Ends the service's demo mode: once the 89 s window from the stored start is over, the service
 * starts afresh and so reads the lite settings.
 */
public class DemoCountDownTimer extends CountDownTimer {
	public final EdgeSliderService service;

	/**
	 * The code argument is never stored. The total is always 89 s, and only the tick interval
	 * comes from the caller.
	 */
	public DemoCountDownTimer(EdgeSliderService service, long interval, int code) {
		super(89000, interval);
		this.service= service;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The clock check ends the demo early when it began before this timer was created, for
		// example after a service restart.
		if (System.currentTimeMillis() - service.demoStartTime >= 89000) onFinish();
	}

	@Override
	public void onFinish() {
		// onFinish can be reached from onTick while the countdown is still running, so cancel is
		// needed to stop further ticks.
		cancel();
		Intent svc= new Intent(service, EdgeSliderService.class);
		service.stopService(svc);
		service.startService(svc);
	}
}
