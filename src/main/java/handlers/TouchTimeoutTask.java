/*
 * Runs on a Timer thread and only broadcasts touch_timer within this package. All window and touch
 * handling then happens in the receiver.
 */
package handlers;

import android.content.Intent;

import com.privetro.edgeslider.EdgeSliderService;

import java.util.TimerTask;

/**
 * Fires when a touch lasts 10 s; the service's receiver then ends the touch.
 */
public class TouchTimeoutTask extends TimerTask {
	public final EdgeSliderService service;

	public TouchTimeoutTask(EdgeSliderService service) {
		this.service= service;
	}

	@Override
	public void run() {
		service.sendBroadcast(new Intent("touch_timer").setPackage(service.getPackageName()));
	}
}
