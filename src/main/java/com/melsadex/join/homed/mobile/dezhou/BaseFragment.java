/*
 * Base class for the app's fragments that shows shared MessageDialog variants through the fragment
 * manager. Each variant is picked by a numeric type code passed to MessageDialog.getInstance and
 * is shown under the tag "MessageDialog"; showTip also passes its text.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.support.v4.app.Fragment;

import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;

public class BaseFragment extends Fragment {
	
	public void showNoInternetDialog()
	{
		MessageDialog dialog = MessageDialog.getInstance(101);
		dialog.show(getFragmentManager(), "MessageDialog");
	}
	public void showTokenErrorDialog()
	{
		MessageDialog dialog = MessageDialog.getInstance(103);
		dialog.show(getFragmentManager(), "MessageDialog");
	}
	
	public void showTip(String content) {
		MessageDialog dialog = MessageDialog.getInstance(105,content);
		dialog.show(getFragmentManager(),"MessageDialog");
	}
	public void showLoginDialog() {
		MessageDialog dialog = MessageDialog.getInstance(104);
		dialog.show(getFragmentManager(), "MessageDialog");
	}
}
