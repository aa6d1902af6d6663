/*
 * Checks the app picker end to end under Robolectric. installApp adds fake packages to the shadow
 * package manager, and only the launchable ones get a MAIN/LAUNCHER activity. The test installs
 * three packages, starts SelectAppActivity and polls the main looper until the loader fills the
 * list. It then checks the filtering and the case-insensitive order, clicks an entry and reads the
 * result. SelectionTest and WidgetTest reuse installApp.
 */
package cz.garberix.jakub.appselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SelectAppActivityTest {

	/** Installs an app; a launchable one gets a launcher activity. */
	public static void installApp(String packageName, String label, boolean launchable) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// loadLabel returns this label, which is how the loader gets "Zeta" or "alpha".
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		if (launchable) {
			// Registering an activity with a MAIN/LAUNCHER filter is what makes
			// getLaunchIntentForPackage non-null, so the loader keeps the package.
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addActivityIfNotPresent(main);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	@Test
	public void listsLaunchableAppsByLabelAndReturnsThePickedOne() throws Exception {
		installApp("com.example.zeta", "Zeta", true);
		installApp("com.example.hidden", "Hidden", false);
		installApp("com.example.alpha", "alpha", true);
		SelectAppActivity activity = Robolectric.buildActivity(SelectAppActivity.class).setup().get();
		AppListFragment fragment = (AppListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.app_list);
		ListView list = fragment.getListView();
		// The loader runs on a real background thread. Idling the main looper delivers its result,
		// and the loop gives up after 500 × 10 ms, about 5 s.
		for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// "Hidden" has no launcher activity, so only two entries remain.
		assertEquals(2, list.getAdapter().getCount());
		// The lowercase "alpha" comes first because the sort ignores case.
		assertEquals("alpha", ((AppListFragment.AppEntry) list.getItemAtPosition(0)).getLabel());
		assertEquals("Zeta", ((AppListFragment.AppEntry) list.getItemAtPosition(1)).getLabel());

		// Position 1 is "Zeta". The view may be null because the fragment's click handler only
		// uses the position.
		list.performItemClick(null, 1, 1);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ApplicationInfo picked = shadowOf(activity).getResultIntent().getParcelableExtra("appInfoExtra");
		assertEquals("com.example.zeta", picked.packageName);
	}
}
