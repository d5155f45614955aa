/*
 * Bottom popup with one input line for writing a video comment or a reply, which is posted to the
 * score/comment endpoint. The constructor builds the window and wires three things: a touch
 * handler that dismisses the popup and hands any typed draft to the CommentListener, an
 * editor-action handler that posts through writeComments when Config.islogin is positive, and a
 * delayed keyboard toggle. Without login, the editor action shows a login tip instead of posting.
 * The response handler reports onSuccess on ret 0 or onBack(null) on failure, but only when a
 * listener has been set.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPopupWindow extends PopupWindow {
	private View mCommentView;
	private FragmentActivity mContext;
	private TextView icon;
	private EditText input;
	private Handler mHandler = null;
	private CommentListener mListener;
	
	public void setCommentListener(CommentListener mListener) {
		this.mListener = mListener;
	}

	public CommentPopupWindow(final FragmentActivity context, final String video_id,
			final String username,final String id) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCommentView = inflater.inflate(R.layout.write_comment, null);
		mCommentView.setVisibility(View.VISIBLE);
		icon = (TextView)mCommentView.findViewById(R.id.input_icon);
		input = (EditText)mCommentView.findViewById(R.id.input_comment);
		Icon.applyTypeface(icon);
		// A non-empty username means this is a reply, so the hint names that user. Otherwise the
		// id argument is shown as the number of the new comment; for example, id "5" gives a hint
		// asking for comment number 5.
		if(!TextUtils.isEmpty(username)){
			input.setHint("回复  "+username+" : ");
		}else{
			input.setHint("发表第"+id+"条评论");
		}
		
		setContentView(mCommentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// The background is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		// Resize mode lets the window shift above the soft keyboard.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);   
		
		// Any touch on the content view while the popup is shown closes it and passes non-empty
		// unsent text to onBack. Returning false lets the touch continue on to the child views.
		mCommentView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (isShowing()) {
					String s = input.getText().toString();
					dismiss();
					if(mListener != null && !TextUtils.isEmpty(s)){
						mListener.onBack(s);
					}
				}
				return false;
			}
		});

		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// With login, the input is cleared as soon as the post is started, before its
				// result is known. Without login, the text stays in the input and a tip dialog is
				// shown.
				if(Config.islogin > 0){
					String content = input.getText().toString();
					// The target comment id is sent only when replying. A new comment passes an
					// empty id, which writeComments leaves out of the request.
					if(TextUtils.isEmpty(username)){
						writeComments(video_id, content,"");
					}else{
						writeComments(video_id, content,id);
					}
					input.setText(null);
				}else{
					MessageDialog dialog = MessageDialog.getInstance(105,"登录才能评论，请先登录！");
					dialog.show(context.getSupportFragmentManager(), "tipDialog");
				}
				return true;
			}
		});
		// The soft keyboard is toggled 200 ms after construction rather than at once.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		},200);
	}
	
	/**
	 * Empty text is rejected with a toast and no request is made. The commentsource value is
	 * always "3".
	 */
	void writeComments(String video_id,String content,String comment_id) {
		if (content == null || content.equals("")) {
			Toast.makeText(mContext, "评论内容不能为空", 500).show();
		} else {
			final String posturl = Config.SERVER_1 + "score/comment";
			JSONObject para = new JSONObject();
			AsyncHttpClient mClient = new AsyncHttpClient();
			HttpEntity entity = null;
			try {
				para.put("accesstoken", Config.access_token);
				para.put("id", video_id);
				para.put("comment", content);
				para.put("commentsource", "3");
				if(!TextUtils.isEmpty(comment_id)){
					para.put("commentid",comment_id);
				}
				entity = new StringEntity(para.toString(), "UTF-8");
				System.out.println("comment,id:　" + video_id + " comment: " + content);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
				System.out.println("in thread id:"+Thread.currentThread().getId());
			// The body is the UTF-8 JSON string, sent with content type text/html. The handler
			// below runs when the response arrives.
			mClient.post(mContext, posturl, entity, "text/html",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							if (content != null) {
								try {
									System.out.println("in thread id:"+Thread.currentThread().getId());
									Log.d("CommentPopupWindow", content);
									JSONObject res = new JSONObject(content);
									int ret = res.getInt("ret");
									if (ret == 0) {
										System.out.println("write comments succeed ");
										// On success, the popup is dismissed only when a listener
										// is set.
										if(mListener != null){
											CommentPopupWindow.this.dismiss();
											mListener.onSuccess();
										}
									} else {
										//请求接口返回错误
										if(mListener != null){
											CommentPopupWindow.this.dismiss();
											mListener.onBack(null);
										}
										Toast.makeText(mContext, "评论失败", 500).show();
									}

								} catch (JSONException e) {
									if(mListener != null){
										CommentPopupWindow.this.dismiss();
										mListener.onBack(null);
									}
									Toast.makeText(mContext, "评论失败", 500).show();
									e.printStackTrace();
								}

							} else {
								//返回为空
								if(mListener != null){
									CommentPopupWindow.this.dismiss();
									mListener.onBack(null);
								}
								Toast.makeText(mContext, "评论失败", 500).show();
							}
							// The content is passed on to the base handler after it has been
							// handled here.
							super.onSuccess(content);
						}
					});
		}
	}
	/**
	 * Callback for the popup's owner. onBack gets the draft text when the user touches the popup
	 * to close it, or null after a failed post. onSuccess follows a post that returned ret 0.
	 */
	public interface CommentListener{
		void onBack(String content);
		void onSuccess();
	}

}
