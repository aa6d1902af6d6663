/*
 * Walks through a launcher session and prints the results. Each widget provider gets an id bound
 * to it and receives APPWIDGET_UPDATE through a fresh instance. The Selection activity is opened
 * for the first id, and the test waits for its loading spinner to disappear. It then saves a
 * screenshot of the screen as a PNG. Finally, it runs UpdateService from the recorded start intent
 * and prints each widget's layout, clock bitmap size and whether a tap listener is set.
 */
package cz.garberix.jakub.clockqa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The start: does a launcher's part under Robolectric. It places one widget of each size,
 * configures the first one, runs the service that the update alarm starts, and prints what
 * the launcher was given. Run it with `mvn -B -q test -Dtest=HomeScreen`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {

	@Test
	public void run() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ShadowAppWidgetManager launcher = shadowOf(manager);
		// The order here matches ids 101 to 104 and the lines printed at the end.
		Class<?>[] providers = { WidgetSmall.class, Widget.class, WidgetMedium.class, WidgetLarge.class };
		int[] ids = new int[providers.length];

		// Place the widgets: an id bound to each provider, then APPWIDGET_UPDATE to a new object of
		// it, as Android delivers each broadcast.
		for (int i = 0; i < providers.length; i++) {
			ids[i] = 101 + i;
			// Binding the id first means that AppWidgetManager knows the provider when that
			// provider pushes its views.
			launcher.bindAppWidgetId(ids[i], new ComponentName(context, providers[i]));
			((AppWidgetProvider) providers[i].getDeclaredConstructor().newInstance()).onReceive(context,
					new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { ids[i] }));
		}

		// The configure step for the first widget, with its preview rendered.
		Selection selection = Robolectric.buildActivity(Selection.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]))
				.setup().get();
		View screen = selection.getWindow().getDecorView();
		// Polls up to 500 × 10 ms, idling the main looper so that the preview's result is posted
		// and the spinner gets hidden.
		for (int i = 0; i < 500 && selection.findViewById(R.id.cLoadingProgressBar).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Draws the whole decor view into an ARGB bitmap of the same size; this needs the layout
		// pass that setup already ran.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/home/selection.png");
		// Creates target/home if it is missing, or the FileOutputStream would fail.
		png.getParentFile().mkdirs();
		// try-with-resources closes the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Configuration screen of widget " + ids[0] + " written to " + png);
		selection.finish();

		// The update alarm fires: Android starts UpdateService.
		Intent started = shadowOf(context).getNextStartedService();
		// Flags 0 and start id 1 stand for a single start request.
		Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);

		// Reads ShadowAppWidgetManager's private fields by name, so the test depends on those
		// field names.
		Map<?, ?> infos = ReflectionHelpers.getField(launcher, "widgetInfos");
		for (int i = 0; i < ids.length; i++) {
			// The last RemoteViews the provider pushed for this id; its layout id is printed as a
			// resource entry name.
			RemoteViews given = ReflectionHelpers.getField(infos.get(ids[i]), "lastRemoteViews");
			// getViewFor returns those RemoteViews applied to a real view, so the bitmap and the
			// click listener can be inspected.
			ImageView clock = (ImageView) launcher.getViewFor(ids[i]).findViewById(R.id.image_clock);
			Bitmap face = ((BitmapDrawable) clock.getDrawable()).getBitmap();
			System.out.println("widget " + ids[i] + ": provider " + providers[i].getSimpleName()
					+ ", layout " + context.getResources().getResourceEntryName(given.getLayoutId())
					+ ", clock " + face.getWidth() + " x " + face.getHeight()
					+ ", tap action " + (clock.hasOnClickListeners() ? "yes" : "no"));
		}
	}
}
