/*
 * Shows a message and up to three buttons in a DialogFragment, set up by a type stored in the
 * fragment arguments. onCreateView inflates four text views and fills them with the defaults for
 * that type. It then applies whatever setText and setVisible recorded, so those calls work before
 * or after the view exists. On each button click, onClick maps the view to a button code, opens
 * the login screen for the right button on types 103 and 104, dismisses the dialog and reports to
 * the listener.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.R;

/**
 * 提示 / 确认对话框，一段文字和左、中、右三个按钮。
 * 类型：100 确认（文字和按钮由 setText / setVisible 给出），101 无网络，103 登录失效，
 * 104 需要登录，105 提示（getInstance 给出文字）。101、105 只有中间的“确定”；
 * 103、104 左边“取消”、右边“登录”，点“登录”打开登录页。
 * 点任一按钮关闭对话框并回调 onMessageDialogClick：左 102，中 103，右 104。
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * These codes go to onMessageDialogClick and are separate from the dialog types, although the
	 * numbers 103 and 104 appear in both.
	 */
	public static final int BUTTON_LEFT = 102;
	public static final int BUTTON_MIDDLE = 103;
	public static final int BUTTON_RIGHT = 104;

	private static final String TYPE = "type";
	private static final String CONTENT = "content";
	private static final String LOGIN_ACTIVITY = "com.melsadex.join.homed.mobile.dezhou.account.LoginActivity";

	private DialogClickListener mListener;
	/** setText / setVisible 给出的值，view 建好前先记下 */
	private String[] mTexts;
	/**
	 * Kept for the same reason as mTexts and stays null until setVisible is called; while it is
	 * null, visibility stays as the type defaults set it.
	 */
	private int[] mVisibility;
	/**
	 * Index 0 is the message text and 1 to 3 are the left, middle and right buttons; every
	 * index-based array here follows this order. It is null until onCreateView runs, so apply does
	 * nothing before then.
	 */
	private TextView[] mViews;

	public static MessageDialog getInstance(int type) {
		return getInstance(type, null);
	}

	public static MessageDialog getInstance(int type, String content) {
		MessageDialog dialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putInt(TYPE, type);
		args.putString(CONTENT, content);
		dialog.setArguments(args);
		return dialog;
	}

	private int getType() {
		// With no arguments or no stored type, 100 is used, which falls to the default branch of
		// onCreateView.
		return getArguments() == null ? 100 : getArguments().getInt(TYPE, 100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.message_dialog, container, false);
		mViews = new TextView[] { (TextView) root.findViewById(R.id.msgdialog_text),
				(TextView) root.findViewById(R.id.msgdialog_left),
				(TextView) root.findViewById(R.id.msgdialog_middle),
				(TextView) root.findViewById(R.id.msgdialog_right) };
		// Starts at 1 so only the three buttons take clicks, not the message text.
		for (int i = 1; i < mViews.length; i++) {
			mViews[i].setOnClickListener(this);
		}
		String content = getArguments() == null ? null : getArguments().getString(CONTENT);
		switch (getType()) {
		case 101:
			apply(new String[] { getString(R.string.msgdialog_no_network), null, getString(R.string.msgdialog_ok), null },
					new int[] { View.VISIBLE, View.GONE, View.VISIBLE, View.GONE });
			break;
		case 103:
		case 104:
			apply(new String[] { getString(getType() == 103 ? R.string.msgdialog_token_error : R.string.msgdialog_need_login),
					getString(R.string.cancel), null, getString(R.string.msgdialog_login) },
					new int[] { View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE });
			break;
		case 105:
			apply(new String[] { content, null, getString(R.string.msgdialog_ok), null },
					new int[] { View.VISIBLE, View.GONE, View.VISIBLE, View.GONE });
			break;
		default:
			apply(new String[] { content, getString(R.string.msgdialog_ok), null, getString(R.string.cancel) },
					new int[] { View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE });
			break;
		}
		// Runs after the type defaults so values from setText or setVisible win. Null entries keep
		// the default text, e.g. setText(null, null, null, "Retry") changes only the right button.
		apply(mTexts, mVisibility);
		return root;
	}

	private void apply(String[] texts, int[] visibility) {
		if (mViews == null) {
			return;
		}
		for (int i = 0; i < mViews.length; i++) {
			if (texts != null && texts[i] != null) {
				mViews[i].setText(texts[i]);
			}
			if (visibility != null) {
				mViews[i].setVisibility(visibility[i]);
			}
		}
	}

	/** 文字和左、中、右按钮的字，null 的不改 */
	public void setText(String content, String left, String middle, String right) {
		mTexts = new String[] { content, left, middle, right };
		apply(mTexts, null);
	}

	/** 文字和左、中、右按钮的可见性 */
	public void setVisible(int content, int left, int middle, int right) {
		mVisibility = new int[] { content, left, middle, right };
		apply(null, mVisibility);
	}

	public void setDialogClickListener(DialogClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any view that is not the left or middle button counts as the right one.
		int id = v == mViews[1] ? BUTTON_LEFT : v == mViews[2] ? BUTTON_MIDDLE : BUTTON_RIGHT;
		int type = getType();
		if (id == BUTTON_RIGHT && (type == 103 || type == 104)) {
			// 登录页在 account 包中，按类名打开
			startActivity(new Intent().setClassName(getActivity(), LOGIN_ACTIVITY));
		}
		// The dialog is dismissed before the callback, so the listener runs while it is already
		// closing.
		dismiss();
		if (mListener != null) {
			mListener.onMessageDialogClick(id);
		}
	}
}
