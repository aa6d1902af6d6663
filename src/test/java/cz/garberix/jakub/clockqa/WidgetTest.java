/*
 * Tests the widget providers and UpdateService against Robolectric's AppWidgetManager and
 * AlarmManager shadows. Placing widgets must schedule a one-minute alarm, and firing it must start
 * UpdateService, which redraws every widget and stops itself. Delete broadcasts must remove that
 * widget's five preference keys, and the disable broadcast must cancel the alarm. A widget with a
 * stored tap package must open that app when tapped; one without it gets no click listener.
 */
package cz.garberix.jakub.clockqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import cz.garberix.jakub.appselect.SelectAppActivityTest;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	private int place(Class<? extends AppWidgetProvider> provider) {
		// createWidget allocates an id, binds it to the provider and inflates clock_layout for it.
		return widgets.createWidget(provider, R.layout.clock_layout);
	}

	private ImageView clockOf(int appWidgetId) {
		return (ImageView) widgets.getViewFor(appWidgetId).findViewById(R.id.image_clock);
	}

	@Test
	public void placedWidgetsOfEverySizeAreRedrawnByTheAlarmsService() {
		int[] ids = { place(WidgetSmall.class), place(Widget.class), place(WidgetMedium.class), place(WidgetLarge.class) };
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// An interval of 60,000 ms is one minute.
		assertEquals(60000, alarm.interval);
		// Firing the alarm sends its PendingIntent, which the shadow records as a started service.
		alarms.fireAlarm(alarm);
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());

		UpdateService service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1).get();

		for (int id : ids) {
			BitmapDrawable clock = (BitmapDrawable) clockOf(id).getDrawable();
			// Every size, small through large, receives the same 325 × 325 clock bitmap.
			assertEquals(325, clock.getBitmap().getWidth());
			assertEquals(325, clock.getBitmap().getHeight());
		}
		// The service must stop itself once the redraw is done.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void removingWidgetsLeavesNoKeysAndTheLastOneCancelsTheAlarm() {
		int first = place(Widget.class);
		int second = place(WidgetSmall.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String[] suffixes = { Selection.FACE_SUFFIX, Selection.FACE_HUE_SUFFIX, Selection.HANDS_HUE_SUFFIX,
				Selection.OPACITY_SUFFIX, Selection.ON_TAP_PACKAGE_SUFFIX };
		for (int id : new int[] { first, second }) {
			for (String suffix : suffixes) {
				// The values are strings, but only the keys matter because the test checks them
				// with contains.
				prefs.edit().putString(Selection.WIDGET_PREFIX + id + suffix, "x").commit();
			}
		}

		// Android makes a new receiver object for every broadcast.
		send(new Widget(), AppWidgetManager.ACTION_APPWIDGET_DELETED, first);
		for (String suffix : suffixes) {
			assertFalse(prefs.contains(Selection.WIDGET_PREFIX + first + suffix));
			assertTrue(prefs.contains(Selection.WIDGET_PREFIX + second + suffix));
		}
		// The alarm stays scheduled while a widget still exists.
		assertEquals(1, alarms.getScheduledAlarms().size());

		send(new WidgetSmall(), AppWidgetManager.ACTION_APPWIDGET_DELETED, second);
		// DISABLED carries id 0, which is not used for this broadcast.
		send(new Widget(), AppWidgetManager.ACTION_APPWIDGET_DISABLED, 0);
		// Once both deletes have run, no preference keys remain at all.
		assertTrue(prefs.getAll().isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	private void send(AppWidgetProvider receiver, String action, int appWidgetId) {
		// The id goes in EXTRA_APPWIDGET_ID, the single-id extra that AppWidgetProvider reads for
		// a delete broadcast.
		receiver.onReceive(context, new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
	}

	@Test
	public void tapOpensTheChosenAppOnEveryWidgetThatOpensIt() {
		// The app must be installed with a launcher activity so that a launch intent for it can be
		// resolved.
		SelectAppActivityTest.installApp("com.example.mail", "Mail", true);
		int plain = place(Widget.class);
		int first = place(Widget.class);
		int second = place(WidgetLarge.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		for (int id : new int[] { first, second }) {
			prefs.edit().putString(Selection.WIDGET_PREFIX + id + Selection.ON_TAP_PACKAGE_SUFFIX, "com.example.mail").commit();
			// The redraw comes after the key is stored, so the pushed views include the tap
			// action.
			Clock.invalidate(context, id);
		}
		Clock.invalidate(context, plain);

		// The widget without a stored package gets no click listener at all.
		assertFalse(clockOf(plain).hasOnClickListeners());
		for (int id : new int[] { first, second }) {
			// performClick returns true only when a listener ran; the activity it started must
			// belong to the stored package.
			assertTrue(clockOf(id).performClick());
			Intent opened = shadowOf(context).getNextStartedActivity();
			assertEquals("com.example.mail", opened.getComponent().getPackageName());
		}
	}
}
