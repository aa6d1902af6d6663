package cz.garberix.jakub.clockqa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Simple dialog fragment showing the given layout.
 * 
 */
public class CustomDialog extends SherlockDialogFragment {
	private static final String LAYOUT_ARGUMENT = "layoutResource";
	private int mLayoutResource;

	/**
	 * Used by the framework to recreate the dialog; the layout comes back from its arguments.
	 */
	public CustomDialog() {
	}

	/**
	 * Create dialog with specified layout.
	 * 
	 * @param layoutResource
	 *            Resource identifier of layout.
	 */
	public CustomDialog(int layoutResource) {
		Bundle arguments = new Bundle();
		arguments.putInt(LAYOUT_ARGUMENT, layoutResource);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayoutResource = getArguments().getInt(LAYOUT_ARGUMENT);

		// The style must be set in onCreate, before the dialog is built.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate dialog layout
		View v = inflater.inflate(mLayoutResource, container, false);
		// The title is always the about string, whatever layout was passed in; getDialog is used
		// here, so the fragment must be shown as a dialog.
		getDialog().setTitle(R.string.about);
		getDialog().setCancelable(true);
		return v;
	}
}
