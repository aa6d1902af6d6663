package cz.garberix.jakub.clockqa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * Receiver, which listens to events regarding widgets and sets up the alarms to
 * update widgets regularly; it receives for example event, that the widget was
 * created, therefore in the onUpdate is created AlarmManager which then updates
 * the widgets.
 * 
 */
public class Widget extends AppWidgetProvider {

	/**
	 * These fields belong to this receiver instance only. An instance that has not run startAlarm
	 * has them null.
	 */
	private Context mContext;
	private AlarmManager alarm;
	private PendingIntent pendingIntent;
	/**
	 * Update interval: 60 * 1000 ms.
	 */
	private final static long REFRESH_RATE = 60000; // one minute in
													// milliseconds

	/**
	 * Get list of app widget IDs; length speaks for the number of current app
	 * widgets
	 */

	public static ArrayList<Integer> getAllAppWidgetIds(Context context){
		
		// Combines ids from Widget, WidgetSmall, WidgetMedium and WidgetLarge, in that order.
		ArrayList<Integer> appWidgetIds = new ArrayList<Integer>();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		
		ComponentName widget = new ComponentName(context, Widget.class);
		ComponentName widgetSmall = new ComponentName(context, WidgetSmall.class);
		ComponentName widgetMedium = new ComponentName(context, WidgetMedium.class);
		ComponentName widgetLarge = new ComponentName(context, WidgetLarge.class);
		
		for(int id : manager.getAppWidgetIds(widget)){
			appWidgetIds.add(id);
		}
		for(int id : manager.getAppWidgetIds(widgetSmall)){
			appWidgetIds.add(id);
		}
		for(int id : manager.getAppWidgetIds(widgetMedium)){
			appWidgetIds.add(id);
		}
		for(int id : manager.getAppWidgetIds(widgetLarge)){
			appWidgetIds.add(id);
		}
		return appWidgetIds;
	}
	
	/** Handler that is called when first Widget is created */
	@Override
	public void onEnabled(Context context) {
		mContext = context;
		super.onEnabled(context);
		startAlarm(context);
	}
	
	/**
	 * Each update, if mContext is empty, fill provided context and start the
	 * update alarm, which will update the remaining widgets 
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (mContext == null) {
			mContext = context;
		}
		startAlarm(context);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Schedules a repeating alarm, aligned to the start of the current minute,
	 * which updates the widgets in a regular interval; does nothing if the
	 * alarm is already set
	 */
	private void startAlarm(Context context) {
		if (alarm == null) {
			alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for UpdateService with
			// request code 0.
			pendingIntent = PendingIntent.getService(context, 0, new Intent(
					context, UpdateService.class),
					PendingIntent.FLAG_CANCEL_CURRENT);
			// setSeconds keeps the milliseconds. At 12:34:27.450 the first trigger is
			// 12:34:00.450, already past, so it fires at once and then every 60 s.
			Date now = new Date();
			now.setSeconds(0);
			// RTC does not wake a sleeping device; updates wait until it is awake.
			alarm.setRepeating(AlarmManager.RTC, now.getTime(),
					REFRESH_RATE, pendingIntent);
		}
	}

	/** Handler that is called when the widget is deleted */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Removes the per-widget keys written under each deleted id; commit runs once per id.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		for(int appWidgetId : appWidgetIds) {
			edit.remove(Selection.WIDGET_PREFIX + appWidgetId + Selection.FACE_SUFFIX);
			edit.remove(Selection.WIDGET_PREFIX + appWidgetId + Selection.FACE_HUE_SUFFIX);
			edit.remove(Selection.WIDGET_PREFIX + appWidgetId + Selection.HANDS_HUE_SUFFIX);
			edit.remove(Selection.WIDGET_PREFIX + appWidgetId + Selection.HANDS_SUFFIX);
			edit.remove(Selection.WIDGET_PREFIX + appWidgetId + Selection.ON_TAP_PACKAGE_SUFFIX);
			edit.remove(Selection.WIDGET_PREFIX + appWidgetId + Selection.RIM_HUE_SUFFIX);
			edit.remove(Selection.WIDGET_PREFIX + appWidgetId + Selection.RIM_SUFFIX);
			edit.remove(Selection.WIDGET_PREFIX + appWidgetId + Selection.OPACITY_SUFFIX);
			edit.commit();
		}
		super.onDeleted(context, appWidgetIds);
	}

	/** Handler that is called when last Widget is deleted */
	@Override
	public void onDisabled(Context context) {
		// A new receiver object has not run startAlarm: find the alarm that an earlier one set.
		if (pendingIntent == null) {
			alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			pendingIntent = PendingIntent.getService(context, 0, new Intent(
					context, UpdateService.class), PendingIntent.FLAG_NO_CREATE);
		}
		// Both fields are set together, so checking one is enough.
		if (pendingIntent != null) {
			pendingIntent.cancel();
			alarm.cancel(pendingIntent);
			alarm = null;
			pendingIntent = null;
		}
		super.onDisabled(context);
	}

}
