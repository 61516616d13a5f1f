/*
 * Runs on the Timer's own thread and does no window work itself. It only broadcasts a request that
 * the service's receiver then carries out.
 */
package handlers;

import android.content.Intent;

import com.privetro.edgeslider.EdgeSliderService;

import java.util.TimerTask;

/**
 * Brings back a strip that a horizontal swipe hid.
 */
public class RestoreEdgeTask extends TimerTask {
	public final EdgeSliderService service;
	public final int edge;

	public RestoreEdgeTask(EdgeSliderService service, int edge) {
		this.service= service;
		this.edge= edge;
	}

	@Override
	public void run() {
		// setPackage limits delivery to this app. The edge extra selects left (0) or right (1).
		service.sendBroadcast(new Intent("restore_slider").setPackage(service.getPackageName()).putExtra("edge", edge));
	}
}
