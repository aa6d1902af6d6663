/*
 * Lets the user configure one home-screen clock widget by stepping through clock faces, face and
 * hands hue, and opacity, and by picking an app to open on tap. Each step writes its value at once
 * to the default SharedPreferences under a key built from WIDGET_PREFIX, the widget id and a
 * suffix. It then starts an AsyncTask that renders a fresh preview bitmap into a ViewSwitcher.
 * Alongside the stored values the activity keeps its own step counters, which drive the labels and
 * enable or disable the previous and next buttons at the ends of each range. The result is set to
 * canceled in onCreate and only turned to OK by done(), which invalidates the widget before
 * finishing.
 */
package cz.garberix.jakub.clockqa;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import cz.garberix.jakub.appselect.AppListFragment;
import cz.garberix.jakub.appselect.AppSelectFragment;
import cz.garberix.jakub.appselect.OnApplicationSelectedListener;
import cz.garberix.jakub.clockqa.clockset.ClockSet;

/**
 * Class to handle custom selection of widget.
 */
public class Selection extends SherlockFragmentActivity implements
		OnApplicationSelectedListener {
	
	// bundle constants
	private final static String SELECTED_POSITION_BUNDLE = "selectedPosition";
	private final static String FACE_HUE_COUNT_BUNDLE = "faceHueCount";
	private final static String HANDS_HUE_COUNT_BUNDLE = "handsHueCount";
	private final static String OPACITY_COUNT_BUNDLE = "opacityCount";
	
	// id of the widget this activity configures
	private int mAppWidgetId;
	
	// ui controls
	private ViewSwitcher cSwitcher;
	private ImageButton cFaceHueNextButton, cFaceHuePrevButton;
	private ImageButton cFaceNextButton, cFacePrevButton;
	private ImageButton cHandsHueNextButton, cHandsHuePrevButton;
	private ImageButton cOpacityNextButton, cOpacityPrevButton;
	private ProgressBar cLoadingProgressBar;
	private TextView cFaceCount;
	private TextView cFaceHueCount;
	private TextView cHandsHueCount;
	private TextView cOpacityCount;
	private TextView cAboutButton;
	private TableRow cTableRowFeHue;
	private TableRow cTableRowFaceHue;
	private TableRow cTableRowHandsHue;
	
	// initial values of counters
	protected int selectedPosition = 0;
	/**
	 * Step counters shown in the labels, kept apart from the stored values; with the default hue
	 * of 180 at counter 10 and HUE_STEP 20, counter n pairs with hue 180 + (n - 10) * 20, so 1
	 * gives 0 and 19 gives 360.
	 */
	private int faceHueCount = 10;
	private int handsHueCount = 10;
	private int opacityCount = 10;
	
	// step sizes and preview size
	private static final int HUE_STEP = 20;
	/**
	 * Opacity moves by 25 from a default of 255, so counter 10 pairs with 255 and ten prev clicks
	 * bring it down to 5 at counter 0.
	 */
	private static final int OPACITY_STEP = 25;
	private static final int PREVIEW_HEIGHT = 200;
	/**
	 * PREVIEW_HEIGHT in dp converted to pixels in onCreate; at a density factor of 1.5 it becomes
	 * 300 px, used as both width and height of the preview.
	 */
	private float previewSizeInPixels;
	
	// settings storage - key suffixes
	public static final String FACE_HUE_SUFFIX = "_face_hue";
	/**
	 * Keys are WIDGET_PREFIX + widget id + suffix, so widget 7's face hue lives under
	 * "widget_7_face_hue"; Widget.onDeleted removes each of these keys for a deleted widget.
	 */
	public static final String WIDGET_PREFIX = "widget_";
	public static final String ON_TAP_PACKAGE_SUFFIX = "_ontappackage";
	public static final String RIM_HUE_SUFFIX = "_rim_hue";
	public static final String HANDS_HUE_SUFFIX = "_hands_hue";
	public static final String OPACITY_SUFFIX = "_opacity";
	public static final String RIM_SUFFIX = "_rim";
	public static final String FACE_SUFFIX = "_face";
	public static final String HANDS_SUFFIX = "_hands";
	
	// preferences used to store settings
	private SharedPreferences mPrefs;
	// used to cancel any refresh preview task before new one is created
	// plus it makes no sense to have more than one refresh tasks at the same time
	private AsyncTask<Void, Void, Bitmap> refreshTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection);
		
	    Resources r = getResources();
	    previewSizeInPixels = TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_DIP, PREVIEW_HEIGHT, r.getDisplayMetrics());
		
		bindViews();
		setOnClickListeners();
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// After a restart such as a rotation, the counters come back from the bundle; the
		// preference values were already written on each click and need no restoring.
		if (savedInstanceState != null) {
			// restore
			try {
				selectedPosition = savedInstanceState.getInt(SELECTED_POSITION_BUNDLE);
				faceHueCount = savedInstanceState.getInt(FACE_HUE_COUNT_BUNDLE);
				handsHueCount = savedInstanceState.getInt(HANDS_HUE_COUNT_BUNDLE);
				opacityCount = savedInstanceState.getInt(OPACITY_COUNT_BUNDLE);
			} catch (Exception e) {
				// ignore it
			}
		} 
		
		// Labels and button states are brought in line with the counters before the first preview;
		// onSelectedPositionChanged also hides the hue rows the chosen clock does not support.
		updateCounters();
		onFaceHueChanged();
		onSelectedPositionChanged();
		onHandsHueChanged();
		onOpacityChanged();
		
		
		AppSelectFragment appSelectFragment = (AppSelectFragment) getSupportFragmentManager().findFragmentById(R.id.select_fragment);
		appSelectFragment.registerOnApplicationSelectedListener(this);
		appSelectFragment.setButtonText(getString(R.string.app_prompt));
		// mPrefs must be set before any button is clicked, since every hue and opacity listener
		// reads and writes through it.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(Selection.this);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras mAppWidgetId keeps its default 0; with extras but no id it becomes
		// INVALID_APPWIDGET_ID.
		if (extras != null) {
		    mAppWidgetId = extras.getInt(
		            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Setting RESULT_CANCELED first means leaving by back or the cancel menu item reports that
		// configuration did not finish; only done() replaces it with RESULT_OK.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_CANCELED, resultValue);
		refreshPreview(false);
	}
	
	/**
	 * Binds views
	 */
	private void bindViews() {
		cFaceCount = (TextView) findViewById(R.id.cFaceCount);
		cFaceHueCount = (TextView) findViewById(R.id.cFaceHueCount);
		cFaceHueNextButton = (ImageButton) findViewById(R.id.cFaceHueNextButton);
		cFaceHuePrevButton = (ImageButton) findViewById(R.id.cFaceHuePrevButton);
		cFaceNextButton = (ImageButton) findViewById(R.id.cFaceNextButton);
		cFacePrevButton = (ImageButton) findViewById(R.id.cFacePrevButton);
		cHandsHueCount = (TextView) findViewById(R.id.cHandsHueCount);
		cHandsHueNextButton = (ImageButton) findViewById(R.id.cHandsHueNextButton);
		cHandsHuePrevButton = (ImageButton) findViewById(R.id.cHandsHuePrevButton);
		cOpacityNextButton = (ImageButton) findViewById(R.id.cOpacityNextButton);
		cOpacityPrevButton = (ImageButton) findViewById(R.id.cOpacityPrevButton);
		cOpacityCount = (TextView) findViewById(R.id.cOpacityCount);
		cLoadingProgressBar = (ProgressBar) findViewById(R.id.cLoadingProgressBar);
		cSwitcher = (ViewSwitcher) findViewById(R.id.cSwitcher);
		cAboutButton = (TextView) findViewById(R.id.cAboutButton);
		cTableRowFaceHue = (TableRow) findViewById(R.id.cTableRowFaceHue);
		cTableRowHandsHue = (TableRow) findViewById(R.id.cTableRowHandsHue);
	}
	
	/**
	 * Updates value labels
	 */
	private void updateCounters() {
		// selectedPosition is zero-based, so position 0 of 5 clocks shows "1/5"; hue counters run
		// 1 to 19 and opacity 0 to 10.
		cFaceCount.setText(selectedPosition + 1 + "/"
				+ ClockSet.size());
		cFaceHueCount.setText(faceHueCount + "/" + (18 + 1));
		cHandsHueCount.setText(handsHueCount + "/" + (18 + 1));
		cOpacityCount.setText(opacityCount + "/10");
	}

	/**
	 * Refreshes image in the preview
	 * @param animate - whether to show the image with animation
	 */
	private void refreshPreview(final boolean animate) {
		// cancel running task
		if(refreshTask != null){
			// A cancelled AsyncTask does not run onPostExecute, so only the newest render reaches
			// the preview.
			refreshTask.cancel(true);
		}
		refreshTask = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected void onPreExecute() {
				startLoading();
				super.onPreExecute();
			}

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				// Runs off the UI thread and renders a square bitmap for this widget id, with the
				// preview size in pixels as both width and height.
				return Clock.getNewClock(Selection.this, mAppWidgetId, (int) previewSizeInPixels, (int) previewSizeInPixels);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				stopLoading();
				// With animation the switcher first flips to its other child, so the new image
				// goes into the view being shown; without it the current view is updated in place.
				if (animate) {
					cSwitcher.showNext();
					// getDrawable() returns null before any image is set, and the empty catch
					// absorbs the resulting exception; otherwise the old drawable's callback is
					// cleared before it is replaced.
					try{
						((ImageView) cSwitcher.getCurrentView()).getDrawable().setCallback(null);
					} catch(Exception e) {}
					((ImageView) cSwitcher.getCurrentView()).setImageBitmap(result);
				} else {
					try{
						((ImageView) cSwitcher.getCurrentView()).getDrawable().setCallback(null);
					} catch(Exception e) {}
					((ImageView) cSwitcher.getCurrentView()).setImageBitmap(result);
				}
				// Labels change only once the bitmap arrives, together with the new preview.
				updateCounters();
				super.onPostExecute(result);
			}

		};
		refreshTask.execute();
	}
	
	/**
	 * Shows loading animation
	 */
	protected void startLoading() {
		// The current preview is dimmed to alpha 70 of 255 while rendering; stopLoading restores
		// 255.
		cLoadingProgressBar.setVisibility(View.VISIBLE);
		((ImageView) cSwitcher.getCurrentView()).setAlpha(70);
	}
	
	/**
	 * Clears loading animation
	 */
	protected void stopLoading() {
		cLoadingProgressBar.setVisibility(View.INVISIBLE);
		((ImageView) cSwitcher.getCurrentView()).setAlpha(255);
	}
	
	/**
	 * Sets listeners to all views
	 */
	private void setOnClickListeners() {
		cAboutButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAboutDialog();
			}
		});
		cFacePrevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored while a render is running, so each step waits for the
				// previous preview to finish.
				if (refreshTask == null
						|| !refreshTask.getStatus().equals(Status.RUNNING)) {
					selectedPosition--;
					onSelectedPositionChanged();
					saveSelectedPosition();
				}
			}
		});
		cFaceNextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshTask == null
						|| !refreshTask.getStatus().equals(Status.RUNNING)) {
					selectedPosition++;
					onSelectedPositionChanged();
					saveSelectedPosition();
				}
			}
		});

		cFaceHuePrevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshTask == null
						|| !refreshTask.getStatus().equals(Status.RUNNING)) {
					// Reads the stored face hue, defaulting to 180, and steps it down by HUE_STEP;
					// from the default this stores 160.
					int faceHue = mPrefs.getInt(WIDGET_PREFIX + mAppWidgetId + FACE_HUE_SUFFIX, 180)
							- HUE_STEP;
					// commit() writes synchronously, so the new hue is stored before the preview
					// task is started on the next line.
					mPrefs.edit().putInt(WIDGET_PREFIX + mAppWidgetId + FACE_HUE_SUFFIX, faceHue).commit();
					refreshPreview(true);
					// onFaceHueChanged then disables prev when the counter reaches 1 and
					// re-enables it when it climbs back to 2.
					faceHueCount--;
					onFaceHueChanged();
				}
			}
		});

		cFaceHueNextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshTask == null
						|| !refreshTask.getStatus().equals(Status.RUNNING)) {
					int faceHue = mPrefs.getInt(WIDGET_PREFIX + mAppWidgetId + FACE_HUE_SUFFIX, 180)
							+ HUE_STEP;
					mPrefs.edit().putInt(WIDGET_PREFIX + mAppWidgetId + FACE_HUE_SUFFIX, faceHue).commit();
					refreshPreview(true);
					faceHueCount++;
					onFaceHueChanged();
				}
			}
		});

		cHandsHuePrevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshTask == null
						|| !refreshTask.getStatus().equals(Status.RUNNING)) {
					int handsHue = mPrefs.getInt(WIDGET_PREFIX + mAppWidgetId + HANDS_HUE_SUFFIX, 180)
							- HUE_STEP;
					mPrefs.edit().putInt(WIDGET_PREFIX + mAppWidgetId + HANDS_HUE_SUFFIX, handsHue).commit();
					refreshPreview(true);
					handsHueCount--;
					onHandsHueChanged();
				}
			}
		});

		cHandsHueNextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshTask == null
						|| !refreshTask.getStatus().equals(Status.RUNNING)) {
					int handsHue = mPrefs.getInt(WIDGET_PREFIX + mAppWidgetId + HANDS_HUE_SUFFIX, 180)
							+ HUE_STEP;
					mPrefs.edit().putInt(WIDGET_PREFIX + mAppWidgetId + HANDS_HUE_SUFFIX, handsHue).commit();
					refreshPreview(true);
					handsHueCount++;
					onHandsHueChanged();
				}
			}
		});

		cOpacityPrevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshTask == null
						|| !refreshTask.getStatus().equals(Status.RUNNING)) {
					// Opacity defaults to 255; one prev click from there stores 230.
					int opacity = mPrefs.getInt(WIDGET_PREFIX + mAppWidgetId + OPACITY_SUFFIX, 255)
							- OPACITY_STEP;
					mPrefs.edit().putInt(WIDGET_PREFIX + mAppWidgetId + OPACITY_SUFFIX, opacity).commit();
					refreshPreview(true);
					opacityCount--;
					onOpacityChanged();
				}
			}
		});

		cOpacityNextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshTask == null
						|| !refreshTask.getStatus().equals(Status.RUNNING)) {
					int opacity = mPrefs.getInt(WIDGET_PREFIX + mAppWidgetId + OPACITY_SUFFIX, 255)
							+ OPACITY_STEP;
					mPrefs.edit().putInt(WIDGET_PREFIX + mAppWidgetId + OPACITY_SUFFIX, opacity).commit();
					refreshPreview(true);
					opacityCount++;
					onOpacityChanged();
				}
			}
		});
	}
	
	/**
	 * Shows About dialog
	 */
	protected void showAboutDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any dialog already shown under the tag "dialog" is removed in the same transaction, so
		// at most one about dialog is on screen.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Putting the transaction on the back stack lets the back key pop it and remove the
		// dialog.
		ft.addToBackStack(null);
		DialogFragment newFragment = new CustomDialog(R.layout.about);
		newFragment.show(ft, "dialog");
	}

	/**
	 * Change selected position value, save it to preferences
	 */
	protected void saveSelectedPosition() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(Selection.this);

		// The zero-based clock index is stored under the face key, e.g. "widget_7_face" for widget
		// 7, and the preview is then redrawn with animation.
		prefs.edit().putInt(WIDGET_PREFIX + mAppWidgetId + FACE_SUFFIX, selectedPosition)
				.commit();

		refreshPreview(true);
	}
	
	/**
	 * Shows the hue rows supported by the selected clock and updates the face buttons
	 */
	protected void onSelectedPositionChanged() {
		// Indexes ClockSet.clocks directly; the face buttons are disabled at 0 and size() - 1,
		// which keeps selectedPosition inside the array while clicks move it one at a time.
		if (ClockSet.clocks[selectedPosition].isFaceHuePossible()) {
			cTableRowFaceHue.setVisibility(View.VISIBLE);
		} else {
			cTableRowFaceHue.setVisibility(View.GONE);
		}

		if (ClockSet.clocks[selectedPosition].isHandsHuePossible()) {
			cTableRowHandsHue.setVisibility(View.VISIBLE);
		} else {
			cTableRowHandsHue.setVisibility(View.GONE);
		}
		
		// Face positions run from 0 to size() - 1, unlike the hue counters, which start at 1.
		checkBounds(selectedPosition, cFacePrevButton, cFaceNextButton, 0, ClockSet.size() - 1);
	}
	
	/**
	 * Updates the hands hue buttons
	 */
	private void onHandsHueChanged() {
		checkBounds(handsHueCount, cHandsHuePrevButton, cHandsHueNextButton, 1, 19);
	}
	
	/**
	 * Updates the face hue buttons
	 */
	private void onFaceHueChanged() {
		checkBounds(faceHueCount, cFaceHuePrevButton, cFaceHueNextButton, 1, 19);
	}
	
	/**
	 * Updates the opacity buttons
	 */
	protected void onOpacityChanged() {
		// 255 / 25 is 10 in integer division, so the opacity counter runs 0 to 10.
		checkBounds(opacityCount, cOpacityPrevButton, cOpacityNextButton, 0, 255 / OPACITY_STEP);
	}
	
	/**
	 * Disables previous and next button at the bounds of the range
	 * and enables them again when the counter moves away from a bound
	 */
	private void checkBounds(int counter, ImageButton prevButton,
			ImageButton nextButton, int start, int end) {
		// Only a bound and its neighbour change a button, which works because each click moves a
		// counter by exactly one: going from 1 to 2 re-enables prev, and a counter further inside
		// the range leaves both buttons as they are.
		if (counter == start) {
			prevButton.setEnabled(false);
		} else if (counter == start + 1) {
			prevButton.setEnabled(true);
		}
		if (counter == end) {
			nextButton.setEnabled(false);
		} else if (counter == end - 1) {
			nextButton.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		// A render still running would hold this activity and later update its dead views.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Done button behaviour
	 */
	protected void done() {
		// Every setting was already saved on its click; nothing more is written here before the
		// widget is invalidated.
		Clock.invalidate(Selection.this, mAppWidgetId);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.selection, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_save:
			done();
			break;
		// Cancel only finishes, leaving the RESULT_CANCELED set in onCreate; values already saved
		// to preferences stay as they are.
		case R.id.menu_cancel:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves instance state
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the counters go into the bundle; the clock choice, hues and opacity are already in
		// preferences.
		outState.putInt(SELECTED_POSITION_BUNDLE, selectedPosition);
		outState.putInt(FACE_HUE_COUNT_BUNDLE, faceHueCount);
		outState.putInt(HANDS_HUE_COUNT_BUNDLE, handsHueCount);
		outState.putInt(OPACITY_COUNT_BUNDLE, opacityCount);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onApplicationSelected(AppListFragment.AppEntry appEntry) {
		final String packageName = appEntry.getApplicationInfo().packageName;
		// Stored under the on-tap key for this widget; a later pick for the same widget overwrites
		// the earlier one.
		mPrefs.edit().putString(WIDGET_PREFIX + mAppWidgetId + ON_TAP_PACKAGE_SUFFIX, packageName).commit();
	}

}
