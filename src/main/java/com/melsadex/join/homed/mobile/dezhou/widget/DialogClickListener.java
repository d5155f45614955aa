package com.melsadex.join.homed.mobile.dezhou.widget;

/**
 * Callbacks from dialogs to share with family users or to message one user.
 */
public interface DialogClickListener {
	public void onShareToFamilyDialogClick(int[] userids);

	public void onMessageDialogClick(int userid);
}
