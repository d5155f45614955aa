package com.melsadex.join.homed.mobile.dezhou.widget;

/**
 * Callbacks from dialogs: the family users chosen to share with, or the button pressed in a MessageDialog.
 */
public interface DialogClickListener {
	public void onShareToFamilyDialogClick(int[] userids);

	public void onMessageDialogClick(int whichButton);
}
