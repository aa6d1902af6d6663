package cz.garberix.jakub.appselect;

/**
 * An listener interface that will be notified when
 * application is selected.
 */
public interface OnApplicationSelectedListener {

	/**
	 * Called after application is selected.
	 * 
	 * 
	 * @param app
	 *            Selected application information.
	 */
	public void onApplicationSelected(AppListFragment.AppEntry app);
}
