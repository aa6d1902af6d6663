/*
 * Shows the activity_select_app layout with the action bar title hidden; AppSelectFragment starts
 * it and reads an "appInfoExtra" ApplicationInfo from its result.
 */
package cz.garberix.jakub.appselect;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SelectAppActivity extends SherlockFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_app);

		ActionBar supportActionBar = getSupportActionBar();

		supportActionBar.setDisplayShowTitleEnabled(false);
	}
}
