// Stand-in for the minified NotificationCompat.Builder: public fields built into a notification on channel "ch_nrm".
package x;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

public class j_2 {
	public Context a;
	public Notification n = new Notification();
	public CharSequence e;
	public PendingIntent f;
	public Bitmap g;
	public int h;
	public int k;

	public j_2(Context context) {
		a = context;
	}

	public Notification a() {
		// The channel is fixed to "ch_nrm" here, whereas the real NotificationCompat builder takes
		// its channel from the caller.
		Notification built = new NotificationCompat.Builder(a, "ch_nrm")
				.setSmallIcon(n.icon)
				.setContentTitle(e)
				.setContentIntent(f)
				.setLargeIcon(g)
				.setPriority(h)
				.setVisibility(k)
				.build();
		built.flags |= n.flags;
		return built;
	}
}
