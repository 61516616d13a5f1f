/*
 * Turns the app's own broadcasts into work on one service and one edge listener. The timer tasks
 * only broadcast, and their touch timeouts and strip restores are done here, as is switching the
 * volume boost off.
 */
package handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.privetro.edgeslider.EdgeSliderService;

public class SliderReceiver extends BroadcastReceiver {
	public final EdgeSliderService service;
	public final EdgeTouchListener touchListener;

	public SliderReceiver(EdgeSliderService service, EdgeTouchListener touchListener) {
		this.service= service;
		this.touchListener= touchListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
			case "touch_timer":
				// A touch that lasted 10 s ends as a finger-up.
				MotionEvent up= MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
				// A null view is passed, which works because the listener only forwards the event
				// with its own edge. The synthetic up therefore ends the touch on that listener's
				// side.
				touchListener.onTouch(null, up);
				up.recycle();
				break;
			case "restore_slider":
				int edge= intent.getIntExtra("edge", 0);
				// Only a strip that the swipe removed is added back.
				if (service.edgeDisabled[edge] && (edge == 0 ? service.leftEdgeEnabled : service.rightEdgeEnabled))
					service.windowManager.addView(edge == 0 ? service.leftEdgeView : service.rightEdgeView,
							edge == 0 ? service.leftLayoutParams : service.rightLayoutParams);
				// The flag is cleared even when the strip was not added back, so a repeated
				// restore for the same edge adds nothing.
				service.edgeDisabled[edge]= false;
				service.updateNotificationIcon();
				break;
			case "disableVolBoost":
				service.volBoostEnabled= false;
				service.boostLevel= 0;
				// The enhancer can be null here, so only an existing one is reset to zero gain.
				if (service.loudnessEnhancer != null) service.loudnessEnhancer.setTargetGain(0);
				if (service.volBoostShown) service.setVolBoostVisible(false);
				break;
		}
	}
}
