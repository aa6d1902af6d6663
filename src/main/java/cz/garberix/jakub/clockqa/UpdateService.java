/*
 * Redraws every placed widget each time it is started, then stops itself without asking to be
 * restarted.
 */
package cz.garberix.jakub.clockqa;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm that Widget sets; redraws every placed widget and stops.
 */
public class UpdateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		for (int appWidgetId : Widget.getAllAppWidgetIds(this)) {
			Clock.invalidate(this, appWidgetId);
		}
		// stopSelf(startId) stops the service only when no newer start request has arrived since
		// this one.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
