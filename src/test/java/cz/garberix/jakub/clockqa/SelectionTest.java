/*
 * Drives the Selection configuration activity the way a launcher does. Each test creates a Widget
 * id and opens Selection with ACTION_APPWIDGET_CONFIGURE for that id. AsyncTask work runs inline
 * and the main looper is idled after each click, so each assertion sees the updated screen. The
 * helpers read counters, button states, row visibility and the values stored under WIDGET_PREFIX +
 * id + suffix. The tests cover default values, the step sizes and limits of every counter, save
 * and cancel, the app picker round trip, the about dialog and restoring state after recreation.
 */
package cz.garberix.jakub.clockqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cz.garberix.jakub.appselect.SelectAppActivity;
import cz.garberix.jakub.appselect.SelectAppActivityTest;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private int id;
	private ActivityController<Selection> controller;
	private Selection activity;

	@Before
	public void startAsTheLauncherDoes() {
		// The preview renders as soon as it is asked for; its result reaches the screen when the
		// main looper runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(Widget.class, R.layout.clock_layout);
		controller = Robolectric.buildActivity(Selection.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// setup takes the activity through create, start, resume and becoming visible.
		activity = controller.setup().get();
	}

	@After
	public void restoreExecutor() {
		ShadowPausedAsyncTask.reset();
	}

	private void click(int viewId) {
		activity.findViewById(viewId).performClick();
		// Idling runs the posted updates, so counters and preferences have changed before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickTimes(int viewId, int times) {
		for (int i = 0; i < times; i++) {
			click(viewId);
		}
	}

	private String text(int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private boolean enabled(int viewId) {
		return activity.findViewById(viewId).isEnabled();
	}

	private boolean shown(int viewId) {
		return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	private void assertHueRows(boolean face, boolean hands) {
		assertEquals(face, shown(R.id.cTableRowFaceHue));
		assertEquals(hands, shown(R.id.cTableRowHandsHue));
	}

	private int stored(String suffix) {
		// -1 marks a missing key, since no stored setting seen here is negative.
		return prefs.getInt(Selection.WIDGET_PREFIX + id + suffix, -1);
	}

	@Test
	public void showsThePreviewAndTheDefaultsUntilSaved() {
		ImageView preview = (ImageView) ((ViewSwitcher) activity.findViewById(R.id.cSwitcher)).getCurrentView();
		assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
		// Counters show position/total. Hue has 19 positions, 0 to 360 in steps of 20, so the
		// default 10/19 is 180. Opacity shows 10/10 by default.
		assertEquals("1/11", text(R.id.cFaceCount));
		assertEquals("10/19", text(R.id.cFaceHueCount));
		assertEquals("10/19", text(R.id.cHandsHueCount));
		assertEquals("10/10", text(R.id.cOpacityCount));
		assertFalse(enabled(R.id.cFacePrevButton));
		assertFalse(enabled(R.id.cOpacityNextButton));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void clockClicksMoveTheClockStoreItAndShowItsHueRows() {
		click(R.id.cFaceNextButton);
		assertEquals("2/11", text(R.id.cFaceCount));
		// The face is stored 0-based, so position "2/11" is stored as 1.
		assertEquals(1, stored(Selection.FACE_SUFFIX));
		assertTrue(enabled(R.id.cFacePrevButton));
		// The office clock allows no hue, the light stripe clock both, asphalt the face only.
		assertHueRows(false, false);
		click(R.id.cFaceNextButton);
		assertHueRows(true, true);
		// Three more clicks reach position 5/11, stored as 4.
		clickTimes(R.id.cFaceNextButton, 3);
		assertHueRows(true, false);

		// Ten clicks in all take the face from 1/11 to 11/11, stored as 10, the last one.
		clickTimes(R.id.cFaceNextButton, 5);
		assertEquals("11/11", text(R.id.cFaceCount));
		assertEquals(10, stored(Selection.FACE_SUFFIX));
		assertFalse(enabled(R.id.cFaceNextButton));
		// The chrome clock allows the hands hue only.
		assertHueRows(false, true);
		click(R.id.cFacePrevButton);
		assertEquals(9, stored(Selection.FACE_SUFFIX));
		assertTrue(enabled(R.id.cFaceNextButton));
	}

	@Test
	public void hueClicksStepByTwentyBetweenTheirEnds() {
		click(R.id.cFaceHueNextButton);
		assertEquals("11/19", text(R.id.cFaceHueCount));
		// One step up from the default 180 gives 200.
		assertEquals(200, stored(Selection.FACE_HUE_SUFFIX));
		// Ten steps of 20 take 200 down to 0, which is position 1/19; the previous button is then
		// disabled.
		clickTimes(R.id.cFaceHuePrevButton, 10);
		assertEquals("1/19", text(R.id.cFaceHueCount));
		assertEquals(0, stored(Selection.FACE_HUE_SUFFIX));
		assertFalse(enabled(R.id.cFaceHuePrevButton));

		// Nine steps of 20 take the default 180 up to 360, which is 19/19.
		clickTimes(R.id.cHandsHueNextButton, 9);
		assertEquals("19/19", text(R.id.cHandsHueCount));
		assertEquals(360, stored(Selection.HANDS_HUE_SUFFIX));
		assertFalse(enabled(R.id.cHandsHueNextButton));
		click(R.id.cHandsHuePrevButton);
		assertEquals(340, stored(Selection.HANDS_HUE_SUFFIX));
	}

	@Test
	public void opacityClicksStepByTwentyFiveDownToZero() {
		// Going by the stored values, position n/10 stores 5 + 25·n: ten clicks down reach 0/10 =
		// 5, and one click up gives 30.
		clickTimes(R.id.cOpacityPrevButton, 10);
		assertEquals("0/10", text(R.id.cOpacityCount));
		assertEquals(5, stored(Selection.OPACITY_SUFFIX));
		assertFalse(enabled(R.id.cOpacityPrevButton));
		assertTrue(enabled(R.id.cOpacityNextButton));
		click(R.id.cOpacityNextButton);
		assertEquals(30, stored(Selection.OPACITY_SUFFIX));
		assertTrue(enabled(R.id.cOpacityPrevButton));
	}

	/**
	 * The options menu is never inflated in this test, so it is built onto a RoboMenu first, and
	 * the selection is then dispatched through the activity.
	 */
	private void selectMenuItem(int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
	}

	@Test
	public void saveDrawsTheWidgetAndReturnsItsId() {
		selectMenuItem(R.id.menu_save);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result has to carry the widget id, or the launcher cannot tell which widget has been
		// configured.
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		ImageView clock = (ImageView) shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(R.id.image_clock);
		// Saving pushes a 325 px clock bitmap to the widget straight away.
		assertEquals(325, ((BitmapDrawable) clock.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void cancelAndBackReturnCanceled() {
		selectMenuItem(R.id.menu_cancel);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		// This second activity is started without the configure action, and pressing back still
		// returns CANCELED with the widget id.
		Selection other = Robolectric.buildActivity(Selection.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		other.onBackPressed();
		assertTrue(other.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
		assertEquals(id, shadowOf(other).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	/** Picks an app as SelectAppActivity would return it, or comes back without one. */
	private void returnFromAppPicker(String packageName) throws Exception {
		click(R.id.select_application);
		// Clicking the button must have started SelectAppActivity for a result, and that request
		// is answered by hand here.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectAppActivity.class.getName(), started.intent.getComponent().getClassName());
		if (packageName == null) {
			// A cancelled pick carries no data intent.
			shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		} else {
			// Looks up the package installed by installApp; this throws NameNotFoundException if
			// the package is missing, hence the throws clause.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("appInfoExtra", info));
		}
	}

	@Test
	public void pickedAppIsStoredAndItsIconShown() throws Exception {
		SelectAppActivityTest.installApp("com.example.mail", "Mail", true);
		// After a cancelled pick no icon is shown and no package key is stored.
		returnFromAppPicker(null);
		assertFalse(shown(R.id.icon));
		assertFalse(prefs.contains(Selection.WIDGET_PREFIX + id + Selection.ON_TAP_PACKAGE_SUFFIX));

		returnFromAppPicker("com.example.mail");
		assertEquals("com.example.mail", prefs.getString(Selection.WIDGET_PREFIX + id + Selection.ON_TAP_PACKAGE_SUFFIX, null));
		assertTrue(shown(R.id.icon));
		assertNotNull(((ImageView) activity.findViewById(R.id.icon)).getDrawable());
	}

	private void assertAboutShown() {
		// The about dialog is a CustomDialog fragment added under the tag "dialog".
		CustomDialog dialog = (CustomDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog.getDialog().isShowing());
		assertEquals("About", shadowOf(dialog.getDialog()).getTitle().toString());
		// The first child of the dialog's content view must show the about text resource.
		assertEquals(context.getString(R.string.about_text), ((TextView) ((ViewGroup) dialog.getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void aboutShowsTheAboutLayoutTitledAbout() {
		click(R.id.cAboutButton);
		assertAboutShown();

		// Turning the screen rebuilds the open dialog with its layout.
		activity = controller.recreate().get();
		assertAboutShown();
	}

	@Test
	public void recreatingRestoresPositionCountersAndTheChosenApp() throws Exception {
		SelectAppActivityTest.installApp("com.example.mail", "Mail", true);
		returnFromAppPicker("com.example.mail");
		// These clicks move the face to 11/11, the face hue to 9/19, the hands hue to 11/19 and
		// the opacity to 9/10.
		clickTimes(R.id.cFaceNextButton, 10);
		click(R.id.cFaceHuePrevButton);
		click(R.id.cHandsHueNextButton);
		click(R.id.cOpacityPrevButton);
		// Removing the stored package before recreating shows that the chosen app comes back from
		// the saved state; the final assertion then expects it to be written to the preferences
		// again.
		prefs.edit().remove(Selection.WIDGET_PREFIX + id + Selection.ON_TAP_PACKAGE_SUFFIX).commit();

		activity = controller.recreate().get();
		// Idling lets any work posted during recreation finish before the counters are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("11/11", text(R.id.cFaceCount));
		assertFalse(enabled(R.id.cFaceNextButton));
		assertEquals("9/19", text(R.id.cFaceHueCount));
		assertEquals("11/19", text(R.id.cHandsHueCount));
		assertEquals("9/10", text(R.id.cOpacityCount));
		assertTrue(enabled(R.id.cOpacityNextButton));
		assertTrue(shown(R.id.icon));
		assertEquals("com.example.mail", prefs.getString(Selection.WIDGET_PREFIX + id + Selection.ON_TAP_PACKAGE_SUFFIX, null));
	}
}
