/*
 * Forwards every touch on an edge strip to the service's static handler together with this strip's
 * side index. It returns true so the strip consumes the event and keeps receiving the rest of the
 * gesture.
 */
package handlers;

import android.view.MotionEvent;
import android.view.View;

import com.privetro.edgeslider.EdgeSliderService;

public class EdgeTouchListener implements View.OnTouchListener {
	public final int edge;
	public final EdgeSliderService service;

	// edge: 0 = left, 1 = right
	public EdgeTouchListener(int edge, EdgeSliderService service) {
		this.edge= edge;
		this.service= service;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		EdgeSliderService.handleEdgeTouch(service, edge, event);
		return true;
	}
}
