package cz.garberix.jakub.clockqa;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.FloatMath;
import android.util.Log;
import android.widget.RemoteViews;

import cz.garberix.jakub.clockqa.clockset.ClockSet;
import cz.garberix.jakub.clockqa.utils.HueColorFilterModifier;

/**
 * This class is responsible for creating bitmap of clock and invalidating of
 * widget.
 */
public class Clock {
	private static final String LOG_TAG = "clockqa";
	// Size of widget bitmap
	private static final int WIDGET_SIZE = 325;

	/**
	 * Create new clock face bitmap and setup for widget.
	 * 
	 * @param context
	 * @param appWidgetId
	 */
	public static void invalidate(Context context, int appWidgetId) {
		// The widget bitmap is always 325 x 325, whatever the widget's actual size.
		Bitmap clockBitmap = getNewClock(context, appWidgetId, WIDGET_SIZE, WIDGET_SIZE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.d(LOG_TAG, "Invalidating " + appWidgetId);
		RemoteViews clockLayout = new RemoteViews(context.getPackageName(), R.layout.clock_layout);
		clockLayout.setImageViewBitmap(R.id.image_clock, clockBitmap);
		// Try to launch application when tapped
		try {
			// If no launch intent comes back, the exception is swallowed and the widget updates
			// without a tap action.
			String packageName = prefs.getString("widget_" + appWidgetId + "_ontappackage", "");
			PackageManager manager = context.getPackageManager();
			Intent intent = manager.getLaunchIntentForPackage(packageName);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			clockLayout.setOnClickPendingIntent(R.id.image_clock, pendingIntent);
		} catch (Exception e) {
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(appWidgetId, clockLayout);
		clockBitmap.recycle();
	}

	/**
	 * Creates new clock face bitmap.
	 * 
	 * @param context
	 * @param appWidgetId
	 *            Identifier of widget.
	 * @param requestedWidth
	 *            Width of returned bitmap.
	 * @param requestedHeight
	 *            Height of returned bitmap.
	 * @return New clock bitmap.
	 */
	public static Bitmap getNewClock(Context context, int appWidgetId, int requestedWidth, int requestedHeight) {
		// Load settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored index into ClockSet.clocks; a value outside the array throws.
		int selIndex = prefs.getInt("widget_" + appWidgetId + "_face", 0);

		// Resources identifiers of clock faces
		int clockFaceId = ClockSet.clocks[selIndex].getFace();
		int clockSmallId = ClockSet.clocks[selIndex].getSmallHand();
		int clockLargeId = ClockSet.clocks[selIndex].getLargeHand();
		int clockOverlayId = ClockSet.clocks[selIndex].getOverlay();

		// Get the HUE correction
		float clockFaceHue = prefs.getInt("widget_" + appWidgetId + "_face_hue", 180);
		float clockHandsHue = prefs.getInt("widget_" + appWidgetId + "_hands_hue", 180);
		
		// The overlay always takes the face hue; it has no setting of its own.
		float clockOverlayHue = clockFaceHue;

		// Get Opacity correction
		int clockOpacity = prefs.getInt("widget_" + appWidgetId + "_opacity", 255);

		// Put current time in clock
		Time now = new Time();
		now.setToNow();
		int hour = now.hour;
		int min = now.minute;
		// Seconds are ignored. At 14:30 angleHour is 14.5, giving 435 degrees, the same as 75
		// degrees.
		float angleMinute = min;
		float angleHour = hour + min / 60f;
		Resources r = context.getResources();

		// Load clock face
		Bitmap clockFace = loadBM(r, clockFaceId, requestedWidth, requestedHeight);
		int w = clockFace.getWidth();
		int h = clockFace.getHeight();
		Bitmap fullClock = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(fullClock);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		// The same paint draws every layer, so this opacity applies to face, hands and overlay.
		paint.setAlpha(clockOpacity);
		paint.setColorFilter(HueColorFilterModifier.adjustHue(clockFaceHue-180));
		canvas.drawBitmap(clockFace, 0, 0, paint);
		clockFace.recycle();
		// Draw diminutive hand
		canvas.rotate((angleHour / 12) * 360, w / 2f, h / 2f);
		// A hand is one tenth of the width (325 gives 32) and full height, centred horizontally
		// and rotated about the centre.
		Bitmap diminutiveHand = loadBM(r, clockSmallId, requestedWidth/10, requestedHeight);
		int clockSDx = (int) (w / 2f - (diminutiveHand.getWidth() / 2f));
		paint.setColorFilter(HueColorFilterModifier.adjustHue(clockHandsHue-180));
		canvas.drawBitmap(diminutiveHand, clockSDx, 0, paint);
		diminutiveHand.recycle();
		
		// Undo the hour rotation so the minute angle is measured from twelve rather than added to
		// it.
		canvas.rotate(-(angleHour / 12) * 360, w / 2f, h / 2f);
		
		// Draw large hand
		canvas.rotate((angleMinute / 60f) * 360, w / 2f, h / 2f);
		Bitmap largeHand = loadBM(r, clockLargeId, requestedWidth/10, requestedHeight);
		int clockLDx = (int) (w / 2f - (largeHand.getWidth() / 2f));
		paint.setColorFilter(HueColorFilterModifier.adjustHue(clockHandsHue-180));
		canvas.drawBitmap(largeHand, clockLDx, 0, paint);
		largeHand.recycle();
		// Draw overlay
		if (clockOverlayId != ClockSet.NO_OVERLAY){
			// NO_OVERLAY marks a face without an overlay; the overlay is drawn unrotated.
			canvas.rotate(-(angleMinute / 60f) * 360, w / 2f, h / 2f);
			Bitmap fullOverlay = loadBM(r, clockOverlayId, requestedWidth, requestedHeight);
			paint.setColorFilter(HueColorFilterModifier.adjustHue(clockOverlayHue-180));
			canvas.drawBitmap(fullOverlay, 0, 0, paint);
		}
		return fullClock;
	}

	/**
	 * Calculates the sample size used to decode the image scaled down, so big
	 * images can be loaded.
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return Sample size for decoding.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The ratio comes from the shorter side and is floored, e.g. 1000 x 800 with 325 requested
		// gives floor(2.46) = 2.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = (int) FloatMath.floor((float) height / (float) reqHeight);
			} else {
				inSampleSize = (int) FloatMath.floor((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Load bitmap from resource file by scaling it to desired width and height.
	 * 
	 * @param res
	 * @param resourceId
	 *            Resource id of desired bitmap.
	 * @param w
	 *            Requested width.
	 * @param h
	 *            Requested height.
	 * @return Loaded bitmap.
	 */
	public static Bitmap loadBM(Resources res, Integer resourceId, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the full image is never decoded just to
		// size it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resourceId, options);
		int inSampleSize = calculateInSampleSize(options, w, h);
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = inSampleSize;
		Bitmap temporaryBM = BitmapFactory.decodeResource(res, resourceId, options2);
		// Stretched to exactly w x h, so the aspect ratio is not kept.
		Bitmap result = Bitmap.createScaledBitmap(temporaryBM, w, h, true);
		// An image that already has the size comes back as the same bitmap, which is kept.
		if (result != temporaryBM) {
			temporaryBM.recycle();
		}
		return result;
	}
}
