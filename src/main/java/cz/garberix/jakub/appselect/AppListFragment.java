/*
 * Shows the launchable installed applications in a list and hands the tapped one back to the
 * calling activity. When the activity is created, the fragment builds an adapter, hides the list
 * and starts loader 0. The loader runs on a background thread: it asks the package manager for
 * every installed application, keeps those with a launch intent and sorts them by label. The
 * result arrives in onLoadFinished, which fills the adapter and shows the list. A click puts the
 * entry's ApplicationInfo into the result intent under "appInfoExtra" and finishes the activity.
 */
package cz.garberix.jakub.appselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List of the installed applications that can be launched. A click returns
 * the picked application to the calling activity.
 */
public class AppListFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<List<AppListFragment.AppEntry>> {
	/**
	 * Created in onActivityCreated, so it is null before that; the loader callbacks and the click
	 * handler all read it.
	 */
	private ArrayAdapter<AppEntry> mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is replaced so that each row gets both the icon and the label of its entry, not
		// just a text.
		mAdapter = new ArrayAdapter<AppEntry>(getSherlockActivity(), android.R.layout.activity_list_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				// Reuses a recycled row when the ListView offers one; otherwise it inflates a new
				// one with attachToRoot false, because the ListView attaches rows itself.
				if (view == null) {
					view = LayoutInflater.from(getContext()).inflate(android.R.layout.activity_list_item, parent, false);
				}
				// The label is cached in the entry, but getIcon loads a new drawable on every
				// bind.
				AppEntry entry = getItem(position);
				((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(entry.getIcon());
				((TextView) view.findViewById(android.R.id.text1)).setText(entry.getLabel());
				return view;
			}
		};
		setListAdapter(mAdapter);
		// Shows the progress indicator until onLoadFinished delivers the first list.
		setListShown(false);
		// initLoader with id 0 reconnects to a loader that is already running after recreation,
		// instead of starting a second one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		// ApplicationInfo is Parcelable, so it travels in the intent whole; callers read it under
		// this exact key.
		result.putExtra("appInfoExtra", mAdapter.getItem(position).getApplicationInfo());
		// The result must be set before finish, or the caller receives RESULT_CANCELED.
		getSherlockActivity().setResult(Activity.RESULT_OK, result);
		getSherlockActivity().finish();
	}

	@Override
	public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
		// The id and args are ignored because the fragment only ever starts loader 0.
		return new AppListLoader(getSherlockActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<AppEntry>> loader, List<AppEntry> data) {
		// Replaces the whole contents, so a reload never leaves old entries behind the new ones.
		mAdapter.clear();
		mAdapter.addAll(data);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<List<AppEntry>> loader) {
		// Drops the entries once the loader's data is released, so the adapter holds nothing
		// stale.
		mAdapter.clear();
	}

	/**
	 * One installed application with its label and icon.
	 */
	public static class AppEntry {
		/**
		 * Kept so that getIcon can reach the loader's PackageManager long after loading has
		 * finished.
		 */
		private final AppListLoader mLoader;
		private final ApplicationInfo mInfo;
		private final String mLabel;

		public AppEntry(AppListLoader loader, ApplicationInfo info) {
			mLoader = loader;
			mInfo = info;
			// The label is resolved once, here on the loader thread, because the sort compares
			// labels many times.
			mLabel = info.loadLabel(loader.mPm).toString();
		}

		public ApplicationInfo getApplicationInfo() {
			return mInfo;
		}

		public String getLabel() {
			return mLabel;
		}

		public Drawable getIcon() {
			return mInfo.loadIcon(mLoader.mPm);
		}
	}

	/**
	 * Loads the installed applications that can be launched, sorted by label.
	 */
	public static class AppListLoader extends AsyncTaskLoader<List<AppEntry>> {
		/**
		 * Package-private so that AppEntry can use it for labels and icons.
		 */
		final PackageManager mPm;

		public AppListLoader(Context context) {
			super(context);
			mPm = getContext().getPackageManager();
		}

		@Override
		public List<AppEntry> loadInBackground() {
			List<AppEntry> entries = new ArrayList<AppEntry>();
			// Flag 0 asks for no extra data; the filter drops packages without a launcher entry,
			// such as services or libraries.
			for (ApplicationInfo info : mPm.getInstalledApplications(0)) {
				if (mPm.getLaunchIntentForPackage(info.packageName) != null) {
					entries.add(new AppEntry(this, info));
				}
			}
			// Case-insensitive order: "alpha" sorts before "Zeta", although a plain compareTo
			// would put 'Z' (90) before 'a' (97).
			Collections.sort(entries, new Comparator<AppEntry>() {
				@Override
				public int compare(AppEntry a, AppEntry b) {
					return a.getLabel().compareToIgnoreCase(b.getLabel());
				}
			});
			return entries;
		}

		@Override
		protected void onStartLoading() {
			// Nothing is cached between loads, so every start of loading scans the packages again.
			forceLoad();
		}
	}
}
