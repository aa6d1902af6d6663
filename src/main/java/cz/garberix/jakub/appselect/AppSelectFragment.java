/*
 * Lets the user pick an installed application: the button starts SelectAppActivity for a result,
 * and the returned ApplicationInfo is read from the "appInfoExtra" extra. The selection is kept in
 * appInfo, saved into the instance state and restored in onActivityCreated. Both paths run
 * setSelectedApp, so listeners are notified and the icon is shown again after the fragment is
 * recreated.
 */
package cz.garberix.jakub.appselect;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

/**
 * Fragment with button that selects application from system
 * and fires event when app is selected.
 */
public class AppSelectFragment extends SherlockFragment {
	private Button mButton;
	private ApplicationInfo appInfo;
	/**
	 * Request code that onActivityResult matches to recognise the reply from SelectAppActivity.
	 */
	protected static final int GET_CODE = 0;
	/**
	 * Duplicates are allowed, so a listener registered twice is notified twice; remove drops only
	 * one occurrence.
	 */
	ArrayList<OnApplicationSelectedListener> listeners = new ArrayList<OnApplicationSelectedListener>();

	private static final String APP_INFO_BUNDLE = "appInfo";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_app, null);
		mButton = (Button) view.findViewById(R.id.select_application);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Get data from bundle
		if (savedInstanceState != null && savedInstanceState.get(APP_INFO_BUNDLE) != null) {
			// The saved ApplicationInfo is set back before setSelectedApp, which reads the field.
			appInfo = (ApplicationInfo) savedInstanceState.get(APP_INFO_BUNDLE);
			setSelectedApp();
		}
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getSherlockActivity(), SelectAppActivity.class);
				startActivityForResult(i, GET_CODE);
			}
		});
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, not the result code; a null intent or missing extras
		// keep the previous selection.
		if (requestCode == GET_CODE && data != null && data.getExtras() != null) {
			appInfo = (ApplicationInfo) data.getExtras().get("appInfoExtra");
			setSelectedApp();
		}
	}

	/**
	 * Fire onApplicationSelected event to registered listeners. Also changes
	 * icon next to the button.
	 */
	private void setSelectedApp() {
		// Builds the entry with a new loader bound to the host activity. The icon is looked up
		// through the activity's views, not this fragment's view, so R.id.icon must be reachable
		// from the activity.
		AppListFragment.AppEntry appEntry = new AppListFragment.AppEntry(new AppListFragment.AppListLoader(getSherlockActivity()), appInfo);
		Drawable appIcon = appEntry.getIcon();
		for (OnApplicationSelectedListener listener : listeners) {
			listener.onApplicationSelected(appEntry);
		}
		ImageView icon = (ImageView) getSherlockActivity().findViewById(R.id.icon);
		icon.setImageDrawable(appIcon);
		icon.setVisibility(View.VISIBLE);
	}

	/**
	 * Set text of button.
	 * 
	 * @param text
	 *            New text.
	 */
	public void setButtonText(String text) {
		mButton.setText(text);
	}

	/**
	 * Add event listener to list of listeners.
	 * 
	 * @param listener
	 */
	public void registerOnApplicationSelectedListener(OnApplicationSelectedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove event listener from list of listeners.
	 * 
	 * @param listener
	 */
	public void unregisterOnApplicationSelectedListener(OnApplicationSelectedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (appInfo != null) {
			// Nothing is stored until an app is chosen, so on restore onActivityCreated finds no
			// entry and skips setSelectedApp.
			outState.putParcelable(APP_INFO_BUNDLE, appInfo);
		}
		super.onSaveInstanceState(outState);
	}

}
