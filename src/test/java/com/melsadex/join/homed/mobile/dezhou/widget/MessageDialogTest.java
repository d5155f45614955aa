/*
 * Exercises MessageDialog on a FragmentActivity that hosts a BaseFragment with no view. It covers
 * three dialogs: one built directly and configured after show, the tip dialog from showTip, and
 * the login prompt from showLoginDialog. shown runs pending transactions before looking the dialog
 * up by tag, because show only commits a transaction. Buttons are checked through the id passed to
 * the listener, through dismissal, and through the next started activity.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.BaseFragment;
import com.melsadex.join.homed.mobile.dezhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    private static View shown(FragmentManager fm, String tag) {
        fm.executePendingTransactions();
        return ((MessageDialog) fm.findFragmentByTag(tag)).getView();
    }

    @Test
    public void buttonsReportLeftMiddleRightAndTheLoginDialogOpensLogin() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        BaseFragment fragment = new BaseFragment();
        fm.beginTransaction().add(fragment, "base").commit();
        fm.executePendingTransactions();

        // as the screens do: show, then set the texts, buttons and listener
        MessageDialog confirm = MessageDialog.getInstance(100);
        confirm.show(fm, "confirm");
        // The dialog's view exists only after the pending show transaction has run, so the texts
        // and visibilities are set after this call.
        fm.executePendingTransactions();
        // The middle text is null, matching the GONE given to the middle button in setVisible.
        confirm.setText("清空?", "取消", null, "确定");
        confirm.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        final int[] clicked = { 0 };
        confirm.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onShareToFamilyDialogClick(int[] userids) {
            }

            @Override
            public void onMessageDialogClick(int id) {
                clicked[0] = id;
            }
        });
        View view = confirm.getView();
        assertEquals("清空?", ((TextView) view.findViewById(R.id.msgdialog_text)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.msgdialog_middle).getVisibility());
        view.findViewById(R.id.msgdialog_right).performClick();
        assertEquals(104, clicked[0]);

        fragment.showTip("已经在下载列表中");
        // showTip adds its dialog under the tag MessageDialog with the left button hidden. Its
        // middle button dismisses the dialog, after which the tag no longer resolves.
        view = shown(fm, "MessageDialog");
        assertEquals("已经在下载列表中", ((TextView) view.findViewById(R.id.msgdialog_text)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.msgdialog_left).getVisibility());
        view.findViewById(R.id.msgdialog_middle).performClick();
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("MessageDialog"));

        fragment.showLoginDialog();
        // The right button of the login dialog must start LoginActivity, which is read from the
        // activity's next started intent.
        shown(fm, "MessageDialog").findViewById(R.id.msgdialog_right).performClick();
        assertEquals("com.melsadex.join.homed.mobile.dezhou.account.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
