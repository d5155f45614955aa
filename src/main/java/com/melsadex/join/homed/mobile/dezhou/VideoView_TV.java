/*
 * Plays one TV channel either live or as a time-shift (catch-up) stream in a VideoSurface.
 * Portrait mode shows a schedule and a popular-series list under the player, and landscape runs it
 * full screen. onResume calls getChannelInfo, whose response checks hidden, lock, token and
 * purchase state and then calls playTV or playTSTV. Those build a query-string URL, and
 * checkNetWork either starts the surface or shows a reminder overlay. The many listeners share the
 * fields type, channel_id, playUrl, tstv_url, playtoken, seektime and mChannelDetail. Most
 * handlers assume a get_info response has already filled mChannelDetail. Purchase, favorite,
 * unlock and reminder-order requests run through asynchronous JSONApiHelper or AsyncHttpClient
 * callbacks, which update that shared state and restart playback.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.ChannelListObject.ChannelListItem;
import com.melsadex.join.homed.entity.ChannelListObject.ChannelListItem.PopularProgram;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.OrderListObject.OrderInfo;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.entity.SearchSeriesData.SearchSeriestItem;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.media.EpgActivity;
import com.melsadex.join.homed.mobile.dezhou.message.SendMessage;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.ChannelSwitchFragment;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.DetailFragment;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.MoreFragment;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.MoreListener;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.ProgramSwitchFragment;
import com.melsadex.join.homed.mobile.dezhou.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.dezhou.widget.HFreeListView;
import com.melsadex.join.homed.mobile.dezhou.widget.MediaController;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.SeekPreviewHandler;
import com.melsadex.join.homed.mobile.dezhou.widget.Sensor.ChangeOrintationLisenner;
import com.melsadex.join.homed.mobile.dezhou.widget.Sensor.OrientationSensorListener;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播
 */

public class VideoView_TV extends FragmentActivity {
	public static String TAG = VideoView_TV.class.getSimpleName();
	/**
	 * Intent extra keys read in onCreate: channel id, starting URL, time-shift window start and
	 * end, seek offset in seconds, play token, shift type, play type and event id.
	 */
	public static final String PARAM_URL = "url";
	public static final String PARAM_ID = "channelid";
	public static final String PARAM_STARTTIME = "starttime";
	public static final String PARAM_ENDTIME = "endtime";
	public static final String PARAM_PLAYTOKEN = "playtoken";
	public static final String PARAM_SEEKTIME = "seektime";
	public static final String PARAM_SHIFTTYPE = "shifttype";
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_EVENTID = "eventid";
	/**
	 * Values of the type field and of MediaController's video type; the activity flips between
	 * them when the user toggles live and time-shift or catches up with live.
	 */
	public static final int TYPE_TV = 1;
	public static final int TYPE_TSTV = 4;
	/**
	 * Current playback mode; changed by tsListener, onNextClick, the MediaController setProgress
	 * override, onPlayEnd and the purchase callbacks, and read by almost every handler to pick the
	 * live or time-shift path.
	 */
	int type = TYPE_TV;
	/**
	 * channel_id names the playing channel; playUrl holds the last URL built by playTV or playTSTV
	 * and is what checkNetWork and the no-wifi reminder actually play; tstv_url is the first
	 * time-shift base URL of the channel.
	 */
	String channel_id, playUrl, live_url, tstv_url;
	/**
	 * 0 or 1, toggled with (isFavorite + 1) % 2 only after a favorite request succeeds, and
	 * overwritten from each get_info response.
	 */
	private int isFavorite = 0;
	/**
	 * Holds Configuration.ORIENTATION_PORTRAIT in portrait and the ActivityInfo constant passed to
	 * showFullscreenPlayer otherwise; the orientation checks compare against whichever constant
	 * fits the branch.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Becomes true when the user starts time-shift from live with tsListener; playTSTV then takes
	 * the window from eventItem instead of the intent times, and a failed time-shift purchase
	 * keeps the user on live instead of leaving.
	 */
	private Boolean akeyshift = false;
	/**
	 * Set to false when playback jumps from time-shift back to live, so the next 5225/404 error is
	 * consumed once (resetting it to true) instead of finishing the activity.
	 */
	private Boolean toLive = true;
	/**
	 * Visible, playable channels from getData; onChannelSwitch walks it with wrap-around, so it is
	 * empty until that request returns.
	 */
	List<ChannelListItem> mChannelList = new ArrayList<ChannelListItem>();
	private ChannelListItem channelItem = null;
	List<EventListItem> mEventList = new ArrayList<EventListItem>();
	/**
	 * Schedule entry whose status is "0", picked by getPFData; needed by the push message, the
	 * time-shift window when akeyshift is set, and the detail dialog.
	 */
	private EventListItem eventItem = null;
	/**
	 * Latest get_info response, replaced on every getChannelInfo call; stays null until the first
	 * response arrives, yet the rate popup, push, buy and adapter code dereference it.
	 */
	private ChannelDetail mChannelDetail = null;
	MediaController mMediaController;
	/**
	 * Popular series of the current channel and a rotating cursor into it; getPopularData reads
	 * batches of three from count, and getData resets count to 0 when it replaces the list.
	 */
	List<PopularProgram> popularPrograms = new ArrayList<ChannelListObject.ChannelListItem.PopularProgram>();
	int count = 0;
	/**
	 * Time-shift state from the intent; seektime is an offset in seconds from the stream start,
	 * rewritten on pause, rate change and wifi loss so the next prepare can seek back to it.
	 */
	String eventid, tsstarttime, tsendtime, seektime = "0", playtoken;
	/**
	 * Overwritten in onCreate with the intent value (default 0); in pushListener any value other
	 * than 1, combined with akeyshift false, sends a 0/0 window instead of real times.
	 */
	int shifttype = 1;
	/**
	 * Touch-down point; every ACTION_MOVE and ACTION_UP measures its deltas from here.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * Rate code "hd", "sd" or "ld", or empty; added to the play URL only when the channel's rate
	 * list contains it.
	 */
	String playRate = "";
	PopupWindow popupWindow;
	MobileApplication mobileApplication;
	/**
	 * Scaled touch slop in pixels; a move must exceed it on one axis before a gesture is chosen.
	 */
	private int mSlop;
	/**
	 * Display size read once in initUI; the gesture thresholds and ratios in onTouchEvent use
	 * these values and do not follow later rotations.
	 */
	int windowWidth = -1, windowHeight = -1;
	Boolean isSlide = false;
	private SensorManager sm;
	private Sensor sensor;
	private OrientationSensorListener OSlistener;
	VideoSurface mVideoSurface;
	Button programButton, moreButton, fullScrrenButton, pushScrrenButton,
			tsButton, rateButton;
	HFreeListView mListView;
	TextView mName, channelName, favorite, favoritetext;
	private View remindView, channelInfo;
	SeekPreviewHandler mSeekPreviewHandler;
	View favoriteView;
	/**
	 * False after wifi is lost in doPause; the network receiver offers the resume dialog only
	 * while it is false, and onResume sets it back to true.
	 */
	boolean networkAvailable = true;
	/**
	 * Codes passed to switchFragment; each opened dialog uses its code as the fragment tag.
	 */
	private static final int Fragment_more = 1;
	private static final int Fragment_channel = 2;
	private static final int Fragment_program = 3;
	private static final int Fragment_recomend = 4;
	private static final int Fragment_share = 5;
	private static final int Fragment_detail = 6;
	/**
	 * Gesture chosen for the current touch, 0 until the first move beyond the slop; onTouchEvent
	 * resets it on ACTION_UP.
	 */
	private int operation = 0;
	private ProgramAdapter programAdapter;
	private PopularAdapter popularAdapter;

	/**
	 * Handles a pick in the rate popup: closes the popup, stores the rate, relabels the rate
	 * button and restarts the current stream with that rate.
	 */
	OnClickListener selectRateListenner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// The chosen option view's tag carries its rate code; only the three known codes
			// change the label.
			playRate = v.getTag().toString();
			if (playRate.equals("hd")) {
				rateButton.setText("高清");
			}
			if (playRate.equals("sd")) {
				rateButton.setText("标清");
			}
			if (playRate.equals("ld")) {
				rateButton.setText("流畅");
			}
			if (type == TYPE_TV) {
				playTV();
			} else {
				// Keeps the time-shift position across the restart: with present time 1000120000
				// ms and start 1000000000 ms, seektime becomes "120", and onPrepared seeks 120 s
				// past the new stream's start.
				seektime = (mVideoSurface.getPresentTime() - mVideoSurface
						.getStartTime()) / 1000 + "";
				// is_purchased 2 is the value post stores after a time-shift purchase; any other
				// value asks the user to buy instead of playing.
				if (mChannelDetail.getIs_purchased() == 2) {
					playTSTV();
				} else {
					buyTSChannel();
				}
			}
		}
	};
	/**
	 * Handles the buttons of the RemindFragment overlay; the overlay and controller are hidden
	 * first so the player is uncovered whatever follows.
	 */
	RemindFragment.RemindClickListener remindListener = new RemindFragment.RemindClickListener() {

		@Override
		public void onButtonClick(int type) {
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
			switch (type) {
			case RemindFragment.REMIND_LOGIN:
				Intent intent = new Intent(VideoView_TV.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			// The user accepted playing over mobile data, so the stream starts directly here;
			// going through checkNetWork again could show the same reminder again.
			case RemindFragment.REMIND_NOWIFI:
				if (mVideoSurface != null) {
					mVideoSurface.stopPlayback();
				}
				mVideoSurface.setVideoURI(Uri.parse(playUrl));
				mMediaController.setStart_playtime(TimeHelper.getUTCtime());
				break;
			// Type 3 is the reminder getChannelInfo and onAuthTimed show to logged-in users
			// without a purchase; it fetches price info for programtype 1 and buys the first
			// target as a live (non time-shift) purchase.
			case 3:
				String buyurl = "http://api.media.example:13160/feemanager/ordermanager/get_price_info?accesstoken="
						+ Config.access_token
						+ "&programid="
						+ channel_id
						+ "&programtype=1";
				JSONApiHelper.callJSONAPI(VideoView_TV.this,
						CallbackType.NoCache, buyurl, null,
						new StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if (content != null) {
									Log.i(TAG, " get price info: " + content);
									Gson gson = new Gson();
									PriceInfoObject response = gson.fromJson(
											content, PriceInfoObject.class);
									List<PriceInfoObject.PriceTargetItem> listItems = response
											.getTarget_list();
									// An empty or missing target list means there is nothing to
									// buy, so the user is told and the player is left.
									if (listItems != null && listItems.size() > 0) {
										post(channel_id, listItems.get(0)
												.getTarget_id(), listItems
												.get(0).getTarget_type(), false);
									} else {
										Toast.makeText(VideoView_TV.this,
												"购买失败！", Toast.LENGTH_SHORT)
												.show();
										onBackPressed();
									}
								}
							}
						});
				break;
			}
		}
	};
	View.OnClickListener rateButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPopUp(v);
		}
	};
	/**
	 * Sends the current stream to another screen through SendMessage with message id 10102; only
	 * logged-in users send, and the controller is shown for 3000 either way.
	 */
	View.OnClickListener pushListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mMediaController.show(3000);
			if (Config.islogin > 0) { // 登录用户
				try {
					// Live playback sends only the channel id with kind 1; time-shift sends kind 3
					// with channel, event, offset, window and URLs.
					if (type == TYPE_TV) {
						JSONObject paras = new JSONObject();
						paras.put("channelid",
								Long.parseLong(channel_id));
						JSONArray parameter = new JSONArray();
						parameter.put(paras);
						SendMessage
								.getInstance(VideoView_TV.this).sendPushMessage(
										10102L,
										1,
										parameter);
					} else {
						JSONObject paras = new JSONObject();
						paras.put("channelid",
								Long.parseLong(channel_id));
						// Requires eventItem from getPFData; its event id is parsed as a long.
						paras.put("eventid",
								Long.parseLong(eventItem.getEvent_id()));
						// Offsets and window bounds are sent in seconds: start 3600000 ms and
						// present 3720000 ms give offtime 120 and starttime 3600. The window is
						// sent as 0/0 only when shifttype is not 1 and time-shift came from the
						// intent rather than the time-shift button.
						if (shifttype != 1) {
							if (akeyshift == false) {
								System.out.println("getPresentTime :"
										+ mVideoSurface.getPresentTime());
								System.out.println("getStartTime   : "
										+ mVideoSurface.getStartTime());
								paras.put(
										"offtime",
										(mVideoSurface.getPresentTime() - mVideoSurface
												.getStartTime()) / 1000);
								paras.put("starttime", 0);
								paras.put("endtime", 0);
							} else {
								paras.put(
										"offtime",
										(mVideoSurface.getPresentTime() - mVideoSurface
												.getStartTime()) / 1000);
								paras.put("starttime", mVideoSurface.getStartTime() / 1000);
								paras.put("endtime", mVideoSurface.getEndTime() / 1000);
							}
						} else {
							paras.put("offtime",
									(mVideoSurface.getPresentTime() - mVideoSurface
											.getStartTime()) / 1000);
							paras.put("starttime", mVideoSurface.getStartTime() / 1000);
							paras.put("endtime", mVideoSurface.getEndTime() / 1000);
						}
						// The receiving side gets the first three time-shift URLs of the channel,
						// so getTstv_url() must hold at least three entries here.
						JSONArray url = new JSONArray();
						url.put(mChannelDetail.getTstv_url().get(0));
						url.put(mChannelDetail.getTstv_url().get(1));
						url.put(mChannelDetail.getTstv_url().get(2));
						paras.put("url", url);
						JSONArray parameter = new JSONArray();
						parameter.put(paras);
						SendMessage
								.getInstance(VideoView_TV.this).sendPushMessage(
										10102L,
										3,
										parameter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Toggles between live and time-shift. Allowed for logged-in users or when time-shift is
	 * already bought. From live it needs is_tstv 1, marks akeyshift so playTSTV uses the current
	 * program's window, and starts at offset "0". From time-shift it returns straight to live.
	 */
	View.OnClickListener tsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Config.islogin > 0 || mChannelDetail.getIs_purchased() == 2) {
				if (type == TYPE_TV) {
					if (mChannelDetail.getIs_tstv() == 1) {
						akeyshift = true;
						if (mChannelDetail.getIs_purchased() == 2) {
							type = TYPE_TSTV;
							playtoken = mChannelDetail.getPlay_token();
							playUrl = tstv_url;
							seektime = "0";
							playTSTV();
						} else {
							buyTSChannel();
						}
					} else {
						showTip("本频道不支持时移播放！");
					}
				} else {
					type = TYPE_TV;
					playTV();
				}
			} else {
				showTip("登录之后才能观看此时移频道，请先登录！");
			}
		}
	};
	/**
	 * Listener for the buy-time-shift dialog from buyTSChannel; only button 104 starts a purchase,
	 * and any other button leaves playback as it is.
	 */
	DialogClickListener mlistener = new DialogClickListener() {

		@Override
		public void onShareToFamilyDialogClick(int[] channelIds) {

		}

		@Override
		public void onMessageDialogClick(int whichButton) {
			if (whichButton == 104) {
				// programtype 5 prices the time-shift package, and post is told isTS true so
				// success stores is_purchased 2 and calls playTSTV.
				String buyurl = "http://api.media.example:13160/feemanager/ordermanager/get_price_info?accesstoken="
						+ Config.access_token
						+ "&programid="
						+ channel_id + "&programtype=5";
				JSONApiHelper.callJSONAPI(VideoView_TV.this,
						CallbackType.NoCache, buyurl, null,
						new StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if (content != null) {
									Log.i(TAG, " get price info: " + content);
									Gson gson = new Gson();
									PriceInfoObject response = gson.fromJson(
											content, PriceInfoObject.class);
									List<PriceInfoObject.PriceTargetItem> listItems = response
											.getTarget_list();
									if (listItems != null && listItems.size() > 0) {
										post(channel_id, listItems.get(0)
												.getTarget_id(), listItems
												.get(0).getTarget_type(), true);
									} else {
										Toast.makeText(VideoView_TV.this,
												"购买失败！", Toast.LENGTH_SHORT)
												.show();
										System.out
												.println("aketshiwnp: "
														+ !akeyshift.booleanValue());
										// A failed time-shift purchase started from live keeps the
										// user on live; one entered from the intent has nothing to
										// fall back to, so the activity goes back.
										if (akeyshift == false) {
											onBackPressed();
										}
									}
								}
							}
						});

			}
		}

	};
	View.OnClickListener programListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMediaController.hide();
			switchFragment(Fragment_program);
		}
	};
	View.OnClickListener moreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMediaController.hide();
			switchFragment(Fragment_more);
		}
	};
	/**
	 * Guests get the login dialog. For others the request toggles the favorite, the immediate
	 * refreshFavorite repaints the unchanged state, and the request callback repaints again after
	 * success.
	 */
	View.OnClickListener favoriteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Config.islogin == 0) {
				showLoginDialog();
			} else {
				moreItemListener.onFavoriteClick();
				refreshFavorite();
			}
		}
	};
	/**
	 * Toggles between portrait and landscape full screen; the sensor listener below can switch as
	 * well.
	 */
	View.OnClickListener fullListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				showPortraitPlayer();
			} else {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	};
	/**
	 * Accelerometer callbacks; each guard skips a request when that orientation is already in
	 * place, and reverse portrait is ignored.
	 */
	ChangeOrintationLisenner COlistenner = new ChangeOrintationLisenner() {
		@Override
		public void on_LANDSCAPE() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		@Override
		public void on_REVERSE_LANDSCAPE() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

		@Override
		public void on_PORTRAIT() {
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				showPortraitPlayer();
			}
		}

		@Override
		public void on_REVERSE_PORTRAITE() {

		}
	};
	/**
	 * Shared by the MediaController and the dialog fragments, so actions from any of them go
	 * through the same channel and playback state.
	 */
	MoreListener moreItemListener = new MoreListener() {
		@Override
		public void onRecomendClick() {
			mMediaController.hide();
			switchFragment(Fragment_channel);
		}

		@Override
		public void onFavoriteClick() {
			// Picks the set or cancel endpoint from the current isFavorite value, so a second tap
			// before the first response returns repeats the same request.
			String url = "";
			if (isFavorite == 0) {
				url = "http://api.media.example:13160/favorite/set" + "?accesstoken="
						+ Config.access_token + "&id=" + channel_id;
			} else {
				url = "http://api.media.example:13160/favorite/cancel"
						+ "?accesstoken=" + Config.access_token + "&id="
						+ channel_id;
			}
			JSONApiHelper.callJSONAPI(VideoView_TV.this, CallbackType.NoCache,
					url, null, new StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								try {
									JSONObject object = new JSONObject(content);
									int ret = object.getInt("ret");
									// Success is decided by ret_msg equal to "success"; a missing
									// ret or ret_msg throws JSONException, which falls through to
									// the failure toast along with any other reply.
									if (object.getString("ret_msg").equals(
											"success")) {
										// 0 becomes 1 and 1 becomes 0.
										isFavorite = (isFavorite + 1) % 2;
										refreshFavorite();
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Toast.makeText(VideoView_TV.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		@Override
		public void onDetailClick() {
			mMediaController.hide();
			switchFragment(Fragment_detail);
		}

		// Moves to the neighbouring channel with wrap-around: with 10 channels, previous from
		// index 0 gives (0 - 1 + 10) % 10 = 9, and next from index 9 gives 0. Nothing happens when
		// the current channel is not in mChannelList, including before getData has returned.
		@Override
		public void onChannelSwitch(boolean isNext) {
			for (int i = 0; i < mChannelList.size(); i++) {
				if (mChannelList.get(i).getChnl_id().equals(channel_id)) {
					if (isNext) {
						int index = (i + 1) % mChannelList.size();
						channelItem = mChannelList.get(index);
					} else {
						int index = (i - 1 + mChannelList.size())
								% mChannelList.size();
						channelItem = mChannelList.get(index);
					}
					channel_id = channelItem.getChnl_id();
					// Reloading channel info is what restarts playback on the new channel; its
					// response also sets tstv_url again.
					getChannelInfo(channel_id);
					if (channelItem.getIs_tstv() == 1) {
						tstv_url = channelItem.getTstv_url().get(0);
					}
					break;
				}
			}
		}

		@Override
		public void onNextClick() {
			// Fast-forward in time-shift jumps to live and sets toLive to false; on live it
			// refreshes the schedule and replays live.
			if (type == TYPE_TSTV) { // 时移快进，回到直播
				toLive = false;
				type = TYPE_TV;
				Toast.makeText(VideoView_TV.this, "追上直播", Toast.LENGTH_SHORT)
						.show();
				playTV();
			} else if (type == TYPE_TV) {// 直播快进，跳转下一节目
				System.out.println("直播，播放下一节目。。。");
				getPFData();
				playTV();
			}
		}

		@Override
		public void onScreenChanged() {
			showPortraitPlayer();
		}

		// Uses the eventid argument as the new channel id and reloads it; the tstv_url read here
		// comes from the mChannelDetail already loaded, and the get_info response replaces it
		// later.
		@Override
		public void onSeriesItemClick(String eventid, String seriesid) {
			channel_id = eventid;
			getChannelInfo(channel_id);
			if (mChannelDetail.getIs_tstv() == 1) {
				tstv_url = mChannelDetail.getTstv_url().get(0);
			}
		}

		// Called when the preview time runs out; it acts only on live playback of a channel with
		// is_purchased 0. It stops playback and shows the login reminder (1) for guests or the
		// purchase reminder (3) for logged-in users.
		@Override
		public void onAuthTimed() {
			System.out.println("~~onAuthTimed，预览时间结束");
			if (type == TYPE_TV
					&& mChannelDetail.getIs_purchased() == 0) {
				if (mVideoSurface != null && mVideoSurface.isPlaying())
					mVideoSurface.stopPlayback();
				if (Config.islogin <= 0) {
					showRemindFragment(1);
				} else {
					showRemindFragment(3);
				}
			}
		}
	};
	/**
	 * Starts playback once prepared. In time-shift it seeks to seektime seconds past the stream
	 * start, and only when that point lies before the stream end. For example seektime "120" with
	 * start S seeks to S + 120000 ms. An empty seektime plays from the start.
	 */
	IMediaPlayer.OnPreparedListener prepareListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer mp) {
			mVideoSurface.start();
			if (type == TYPE_TSTV && !TextUtils.isEmpty(seektime)) {
				long time = Long.parseLong(seektime) * 1000
						+ mVideoSurface.getStartTime();
				if (mVideoSurface.getEndTime() > time) {
					mVideoSurface.seekTo(Long.parseLong(seektime) * 1000
							+ mVideoSurface.getStartTime());
				}
			}
			mMediaController.show();
		}
	};

	/**
	 * Handles player errors by code pair. 5225/2222 on live reloads the channel to rebuild
	 * playback. 5225/404 finishes the activity unless a time-shift to live switch has just
	 * happened. Every other pair shows the codes and finishes. True is always returned, so the
	 * error counts as handled.
	 */
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			System.out.println("OnErrorListener,out:  " + toLive);
			if (what == 5225 && extra == 2222 && type == TYPE_TV) {
				Toast.makeText(VideoView_TV.this, "解码器已崩溃,播放器将重新打开，请稍后。。。", Toast.LENGTH_SHORT).show();
				mVideoSurface.stopPlayback();
				// stopPlayback comes first, and the listeners are registered again before the
				// reload so the rebuilt stream still reports prepare and error events.
				mVideoSurface.setOnPreparedListener(prepareListener);
				mVideoSurface.setOnErrorListener(errorListener);
				getChannelInfo(channel_id);
			} else if (what == 5225 && extra == 404) {
				if (toLive == true) {
					VideoView_TV.this.finish();
					Toast.makeText(VideoView_TV.this, "资源已被删除", Toast.LENGTH_SHORT).show();
				} else {
					toLive = true;
				}
			} else {
				Toast.makeText(VideoView_TV.this,
						"播放异常【" + what + ":" + extra + "】",
						Toast.LENGTH_SHORT).show();
				VideoView_TV.this.finish();
			}
			return true;
		}
	};

	IMediaPlayer.OnCompletionListener completeListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer mp) {
			onPlayEnd();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null); // 弹出的对话框不随重建恢复：监听器只在创建时给出，播放器按 intent 重新加载
		// Only the intent is read here; playback starts in onResume through getChannelInfo. The
		// orientation listener is created now but is registered and unregistered in onResume and
		// onPause.
		type = getIntent().getIntExtra(PARAM_TYPE, TYPE_TV);
		channel_id = getIntent().getStringExtra(PARAM_ID);
		playUrl = getIntent().getStringExtra(PARAM_URL);
		eventid = getIntent().getStringExtra(PARAM_EVENTID);
		tsstarttime = getIntent().getStringExtra(PARAM_STARTTIME);
		tsendtime = getIntent().getStringExtra(PARAM_ENDTIME);
		seektime = getIntent().getStringExtra(PARAM_SEEKTIME);
		playtoken = getIntent().getStringExtra(PARAM_PLAYTOKEN);
		// The intent value replaces the field's initial 1, so a missing extra gives 0.
		shifttype = getIntent().getIntExtra(PARAM_SHIFTTYPE, 0);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_video_view__tv);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);

		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		OSlistener = new OrientationSensorListener(COlistenner);
		initUI();
	}

	/**
	 * Captures screen metrics, labels and wires the player buttons, builds a MediaController that
	 * also handles catching up with live, and sets up the merged schedule and popular list.
	 */
	private void initUI() {
		System.out.println("VideoView_TV,initUI");
		/* 获取窗口的宽和高 */
		Display disp = this.getWindowManager().getDefaultDisplay();

		windowWidth = disp.getWidth();
		windowHeight = disp.getHeight();
		final ViewConfiguration vc = ViewConfiguration.get(this);
		mSlop = vc.getScaledTouchSlop();
		mName = (TextView) findViewById(R.id.video_name);
		remindView = findViewById(R.id.remind_fragmentholder);
		remindView.setVisibility(View.INVISIBLE);
		channelInfo = findViewById(R.id.channel_info);
		pushScrrenButton = (Button) findViewById(R.id.video_push);
		pushScrrenButton.setText("推屏");
		pushScrrenButton.setEnabled(true);
		pushScrrenButton.setOnClickListener(pushListener);
		tsButton = (Button) findViewById(R.id.video_timeshift);
		tsButton.setText("从头看");
		tsButton.setEnabled(true);
		tsButton.setVisibility(View.VISIBLE);
		tsButton.setOnClickListener(tsListener);
		programButton = (Button) findViewById(R.id.video_program);
		programButton.setText("节目");
		programButton.setEnabled(true);
		programButton.setVisibility(View.VISIBLE);
		programButton.setOnClickListener(programListener);
		fullScrrenButton = (Button) findViewById(R.id.video_fullscreen);
		// These two button labels are glyphs drawn through Icon.applyTypeface, not plain text.
		fullScrrenButton.setText("\u308f");
		Icon.applyTypeface(fullScrrenButton.getContext(),
				fullScrrenButton.getPaint());
		fullScrrenButton.setEnabled(true);
		fullScrrenButton.setOnClickListener(fullListener);
		rateButton = (Button) findViewById(R.id.video_epizode);
		rateButton.setText("流畅");
		rateButton.setEnabled(true);
		rateButton.setOnClickListener(rateButtonListener);
		moreButton = (Button) findViewById(R.id.video_more);
		moreButton.setText("\u4e08");
		moreButton.setEnabled(true);
		Icon.applyTypeface(moreButton.getContext(), moreButton.getPaint());
		moreButton.setOnClickListener(moreListener);
		channelName = (TextView) findViewById(R.id.channel_name);
		favorite = (TextView) findViewById(R.id.channel_favoriteicon);
		favoritetext = (TextView) findViewById(R.id.channel_favoritetext);
		favoriteView = findViewById(R.id.channel_favorite);
		favoriteView.setOnClickListener(favoriteListener);
		mListView = (HFreeListView) findViewById(R.id.channel_desc);
		Icon.applyTypeface(favorite);
		mVideoSurface = (VideoSurface) findViewById(R.id.videoview_video);
		// The override checks, on each progress update, whether time-shift playback has reached
		// the present. getPresentTime is compared with System.currentTimeMillis, so both are
		// absolute milliseconds. Once the playhead catches up it switches to live and returns 0
		// instead of the controller's own progress.
		mMediaController = new MediaController(findViewById(R.id.video_controller),
				type) {
			@Override
			protected int setProgress() {
				if (type == TYPE_TSTV && mVideoSurface.getEndTime() != 0) {
					long pos = mVideoSurface.getPresentTime();
					if (pos >= System.currentTimeMillis()) {
						// toLive false lets the next 5225/404 error pass once while the live
						// stream replaces the time-shift one.
						toLive = false;
						type = TYPE_TV;
						Toast.makeText(VideoView_TV.this, "追上直播",
								Toast.LENGTH_SHORT).show();
						playTV();
						return 0;
					}
				}
				return super.setProgress();
			}
		};
		mVideoSurface.setMediaController(mMediaController);
		mMediaController.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
		mMediaController.setLoadingView(findViewById(R.id.videoview_movie_buffering));
		mMediaController.setMessageView(
				(TextView) findViewById(R.id.videoview_movie_message_img),
				(TextView) findViewById(R.id.videoview_movie_message_text));
		mMediaController.setMoreListenner(moreItemListener);
		// List order is schedule header, up to five schedule rows, popular header, then up to
		// three popular rows; both adapters start empty and are filled by getPFData and getData.
		MergeAdapter mergeAdapter = new MergeAdapter();
		addHeader("节目单", "更多 >",mergeAdapter,0);
		programAdapter = new ProgramAdapter(new ArrayList<EventListItem>());
		mergeAdapter.addAdapter(programAdapter);
		addHeader("正在热播", "换一批  >",mergeAdapter,1);
		popularAdapter = new PopularAdapter(
				new ArrayList<ChannelListItem.PopularProgram>());
		mergeAdapter.addAdapter(popularAdapter);
		mListView.setAdapter(mergeAdapter);
	}
	
	/**
	 * Inflates a section header and adds it to the merged adapter. label 0 opens the full EPG list
	 * for this channel, which needs mChannelDetail for the name. label 1 shows the next batch of
	 * popular series, but only when there are more than three to rotate through.
	 */
	private View addHeader(String name, String more, MergeAdapter adapter, final int label) {
		View hView = LayoutInflater.from(VideoView_TV.this).inflate(
				R.layout.home_header, mListView, false);
		((TextView) hView.findViewById(R.id.name)).setText(name);
		((TextView) hView.findViewById(R.id.more)).setText(more);
		hView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (label == 0) {
					Intent intent = new Intent(VideoView_TV.this,
							EpgActivity.class);
					intent.putExtra("type", EpgActivity.EPG_LIST);
					intent.putExtra("channel_id", channel_id);
					intent.putExtra("channel_name",
							mChannelDetail.getChnl_name());
					VideoView_TV.this.startActivity(intent);
				} else {
					if (popularPrograms != null && popularPrograms.size() > 3) {
						popularAdapter.setData(getPopularData());
					}
				}
			}
		});
		adapter.addView(hView);
		return hView;
	}
	/**
	 * Loads today's schedule for the current channel, from TimeHelper.getUTCDayStart(0) to
	 * getUTCDayStart(1), at most 100 events. It drops entries with status "-1" or starting after
	 * the day end, shows the rest and picks the first status "0" entry as the current event.
	 * Nothing is sent while channel_id is null.
	 */
	private void getPFData() {
		if (channel_id != null) {
			String url = "http://api.media.example:13160/media/event/get_list";
			Long starttime = TimeHelper.getUTCDayStart(0);
			Long endtime = TimeHelper.getUTCDayStart(1);
			RequestParams params = new RequestParams();
			params.put("accesstoken", Config.access_token);
			params.put("pageidx", "1");
			params.put("pagenum", "100");
			params.put("chnlid", channel_id);
			params.put("repeat", "1");
			params.put("starttime", "" + starttime);
			params.put("endtime", "" + endtime);
			JSONApiHelper.callJSONAPI(VideoView_TV.this,
					CallbackType.ForceUpdate, url, params,
					new StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new GsonBuilder().create();
								EventListObject response = gson.fromJson(content,
										EventListObject.class);
								List<EventListItem> items = response
										.getEvent_list();
								if (items == null) {
									return;
								}
								// Removals are collected and applied after the loop; removing
								// inside the for-each would throw ConcurrentModificationException.
								List<EventListItem> DeleteList = new ArrayList<EventListItem>();
								for (EventListItem item : items) {
									if (item.getStatus().equals("-1")
											|| item.getStart_time() > endtime) {
										DeleteList.add(item);
									}
								}

								items.removeAll(DeleteList);
								// An empty filtered result leaves the previously shown rows in
								// place.
								if (items != null && items.size() > 0) {
									programAdapter.setData(items);
								}
								for (EventListItem item : response
										.getEvent_list()) {
									if (item.getStatus().equals("0")) {
										eventItem = item;
										mMediaController.setEventItem(eventItem);
										break;
									}
								}
							}
						}
					});
		}
	}
	/**
	 * Fetches the first order (page size 1) and hands it to the application alarm when it starts
	 * more than Config.preOrderTime from now. For example, with preOrderTime 300 an order starting
	 * 200 ahead is skipped and no alarm is set.
	 */
	private void getOrderList() {
		String url = "http://api.media.example:13160/media/event/get_order_list" + "?accesstoken="
				+ Config.access_token + "&pageidx=" + 1 + "&pagenum=" + 1;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache,
				url, null, new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							OrderListObject response = gson.fromJson(content,
									OrderListObject.class);
							if (response.getOrderInfoList() != null) {
								for (OrderInfo item : response
										.getOrderInfoList()) {
									if (item.getStart_time()
											- TimeHelper.getUTCtime() <= Config.preOrderTime) {
										continue;
									} else {
										MobileApplication.sApp.setAlarm(item);
										break;
									}
								}
							}

						}
					}

				});
	}
	/**
	 * Loads up to 500 channels and keeps the visible ones that support playback; support_playback
	 * 1 also needs pf_info. It finds the current channel to choose the initial rate and load the
	 * schedule, then shows the first batch of its popular series.
	 */
	private void getData() {
		String url = "http://api.media.example:13160/media/channel/get_list" + "?accesstoken="
				+ Config.access_token + "&pageidx=" + 1 + "&pagenum=" + 500;
		JSONApiHelper.callJSONAPI(VideoView_TV.this, CallbackType.NoCache, url,
				null, new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							ChannelListObject response = gson.fromJson(
									content, ChannelListObject.class);
							if (response.getChnl_list() != null) {
								mChannelList = response.getChnl_list();
								List<ChannelListItem> deleteList = new ArrayList<ChannelListItem>();
								for (ChannelListItem item : mChannelList) {
									if (item.getIs_hide() != 0
											|| item.getSupport_playback() == 0
											|| (item.getSupport_playback() == 1 && item
													.getPf_info() == null)) {
										deleteList.add(item);
									}
								}
								mChannelList.removeAll(deleteList);

								for (ChannelListItem item : mChannelList) {
									if (item.getChnl_id().equals(channel_id)) {
										channelItem = item;
										// definition above 0 picks "hd"; otherwise the label reads
										// 标清 while the rate code is "ld", which playTV sends only
										// if the rate list contains it.
										if (channelItem.getDefinition() > 0) {
											rateButton.setText("高清");
											playRate = "hd";
										} else {
											rateButton.setText("标清");
											playRate = "ld";
										}
										getPFData();
										break;
									}
								}

								if (channelItem != null
										&& channelItem.getPopular_program() != null
										&& channelItem.getPopular_program()
												.size() > 0) {
									popularPrograms = channelItem
											.getPopular_program();
									count = 0;
									popularAdapter
											.setData(getPopularData());
								}
							}
						}
					}
				});
	}
	/**
	 * Returns up to three popular programs, starting at count and wrapping to 0 only when more
	 * than three exist. With 5 programs and count 3 it returns indices 3, 4, 0 and leaves count at
	 * 1. With 2 programs it returns both. An empty list returns an empty batch at once because
	 * datas.size() equals the size 0.
	 */
	List<PopularProgram> getPopularData() {
		List<PopularProgram> datas = new ArrayList<ChannelListObject.ChannelListItem.PopularProgram>();
		while (true) {
			if (count >= popularPrograms.size() && popularPrograms.size() > 3) {
				count = 0;
			}
			if (datas.size() == 3 || datas.size() == popularPrograms.size()) {
				break;
			} else {
				datas.add(popularPrograms.get(count));
				count++;
			}
		}
		return datas;
	}
	/**
	 * Asks for the channel password. Unlock sends it to unlockChannel, and cancel leaves the
	 * player because a locked channel cannot play.
	 */
	void unlockDialog() {
		final EditText input = new EditText(VideoView_TV.this);
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog.Builder builder = new AlertDialog.Builder(VideoView_TV.this)
				.setTitle("请输入密码解锁此频道：").setView(input);
		builder.setPositiveButton("解锁", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String value = input.getText().toString();
				unlockChannel(channel_id, value);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * Sends the MD5 of the password to the unlock endpoint. ret 0 resumes the live path by
	 * reloading channel info, or the time-shift path by playing or offering the purchase. ret
	 * 61000 shows the wrong-password tip and leaves, and any other ret shows a failure tip and
	 * leaves.
	 */
	void unlockChannel(String id, String pwd) {
		String url = "http://api.media.example:13160/lock/unlock" + "?accesstoken="
				+ Config.access_token + "&id=" + id + "&pwd="
				+ OperationUtils.getMD5(pwd);
		JSONApiHelper.callJSONAPI(VideoView_TV.this, CallbackType.NoCache, url,
				null, new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("getdata: " + content);
							try {
								JSONObject object = new JSONObject(content);
								int ret = object.getInt("ret");
								if (ret == 0) {
									if (type == TYPE_TV) {
										getChannelInfo(channel_id);
										if (mChannelDetail.getPf_info() != null) {
											eventid = mChannelDetail
													.getPf_info().get(0).getId();
										}
									} else {
										if (mChannelDetail.getIs_purchased() == 2) {
											playTSTV();
										} else {
											buyTSChannel();
										}
									}

								} else if (ret == 61000) {
									showTip("密码输入错误");
									onBackPressed();
								} else {
									showTip("解锁失败");
									onBackPressed();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
	/**
	 * Fetches channel info and drives everything after it. ret other than 0 shows a failure tip,
	 * and a hidden channel shows a tip. An empty play token shows the login or purchase reminder.
	 * A locked channel for a non-super user opens the unlock dialog and stops there. Otherwise
	 * favorite state is refreshed, playTV or playTSTV (or the buy dialog) runs, and getData loads
	 * the channel list. A null response goes back.
	 */
	void getChannelInfo(String channelid) {
		String url = "http://api.media.example:13160/media/channel/get_info" + "?accesstoken="
				+ Config.access_token + "&chnlid=" + channelid + "&verifycode="
				+ Config.deviceid;
		JSONApiHelper.callJSONAPI(VideoView_TV.this, CallbackType.NoCache, url,
				null, new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							mChannelDetail = gson.fromJson(content,
									ChannelDetail.class);
							if (mChannelDetail.getRet() == 0) {
								playtoken = mChannelDetail.getPlay_token();
								if (mChannelDetail.getIs_hide() == 0) {
									if (!TextUtils.isEmpty(playtoken)) {
										// Assumes the live URL list has at least two entries; the
										// time-shift button turns white or gray to show whether
										// this channel supports time-shift.
										live_url = mChannelDetail
												.getLivetv_url().get(1);
										if (mChannelDetail.getIs_tstv() == 1) {
											tstv_url = mChannelDetail
													.getTstv_url().get(0);
											tsButton.setTextColor(getResources()
													.getColor(R.color.white));
										} else {
											tsButton.setTextColor(getResources()
													.getColor(R.color.gray));
										}
										if (mChannelDetail.getIs_lock() != 0
												&& Config.is_super_user != 1) {
											unlockDialog();
											// Returning here skips favorites, playback and getData
											// until unlockChannel reloads the channel.
											return;
										}
										isFavorite = mChannelDetail
												.getIs_favorite();
										refreshFavorite();
										if (mChannelDetail.getIs_purchased() != 0) {
											System.out
													.println("已购买此频道，"
															+ mChannelDetail
																	.getIs_purchased());
										} else {
											System.out
													.println("~~~??未购买此频道， "
															+ mChannelDetail
																	.getIs_purchased());
										}
										if (type == TYPE_TV) {
											playTV();
										} else {
											if (mChannelDetail
													.getIs_purchased() == 2) {
												playTSTV();
											} else {
												buyTSChannel();
											}
										}
									} else {
										if (Config.islogin <= 0)
											showRemindFragment(1);
										else
											showRemindFragment(3);
									}
									// getData also runs after the reminder path, so the schedule
									// and popular lists fill even without a play token.
									getData();
								} else {
									showTip("频道已被隐藏，暂时无法播放！");
								}
								channelName.setText(mChannelDetail
										.getChnl_name());
							} else {
								showTip("播放失败！");
							}
						} else {
							onBackPressed();
						}
					}
				});
	}
	/**
	 * Builds the live URL from the first live URL of mChannelDetail and plays it, or shows the
	 * login reminder for guests. Requires mChannelDetail to be loaded; an empty base URL does
	 * nothing.
	 */
	void playTV() {
		playUrl = mChannelDetail.getLivetv_url().get(0);

		if (!TextUtils.isEmpty(playUrl)) {
			// A base URL such as "base/httpdvb?chnlname=abc" is cut at that marker and becomes
			// "base/playurl" before the query parameters are appended.
			if (playUrl.contains("httpdvb?chnlname=")) {
				String ss = playUrl.substring(0,
						playUrl.indexOf("httpdvb?chnlname="));
				playUrl = ss + "playurl";
			}
			Uri.Builder builder = Uri.parse(playUrl).buildUpon();
			builder.appendQueryParameter("playtype", "live");
			builder.appendQueryParameter("protocol", "http");
			builder.appendQueryParameter("accesstoken", Config.access_token);
			builder.appendQueryParameter("programid", channel_id);
			builder.appendQueryParameter("playtoken", playtoken);
			if (!TextUtils.isEmpty(playRate)
					&& mChannelDetail.getRate_list().contains(playRate)) {
				builder.appendQueryParameter("rate", playRate);
			}
			builder.appendQueryParameter("verifycode", Config.deviceid + "");
			builder.appendQueryParameter("auth", "no");
			playUrl = builder.build().toString();
			mMediaController.setVideoType(TYPE_TV);
			System.out.println("TYPE_TV,playUrl built, programid:" + channel_id);
			// Channel numbers are zero-padded to three digits, so 5 shows as "005".
			String chnl_num = String.format("%03d",
					mChannelDetail.getChnl_num());
			mName.setText(chnl_num + "     " + mChannelDetail.getChnl_name());
			mName.setGravity(Gravity.CENTER);
			tsButton.setText("从头看");
			if (Config.islogin == 0) {
				showRemindFragment(RemindFragment.REMIND_LOGIN);
			} else {
				checkNetWork(playUrl);
			}
		}
	}
	/**
	 * Builds the time-shift URL from tstv_url and a start/end window and plays it, or shows the
	 * login reminder for guests. The window comes from the intent, or from eventItem when the user
	 * started time-shift from live. An empty tstv_url only shows a tip.
	 */
	void playTSTV() {
		if (TextUtils.isEmpty(tstv_url)) {
			showTip("本频道不支持时移播放！");
		} else {
			Uri.Builder builder = Uri.parse(tstv_url).buildUpon();
			if (akeyshift == false) {
				// An intent start of "0" is sent through unchanged with the raw end value; any
				// other start and end are parsed as longs and formatted with
				// TimeHelper.getDateTime_d, so both must be numeric strings.
				if (tsstarttime.equals("0")) {
					builder.appendQueryParameter("starttime", tsstarttime);
					builder.appendQueryParameter("endtime", tsendtime);
				} else {
					builder.appendQueryParameter("starttime",
							TimeHelper.getDateTime_d(Long
									.parseLong(tsstarttime)));
					builder.appendQueryParameter("endtime",
							TimeHelper.getDateTime_d(Long.parseLong(tsendtime)));
				}
			} else {
				// Requires eventItem from getPFData; the window is the whole current program.
				builder.appendQueryParameter("starttime",
						TimeHelper.getDateTime_d(eventItem.getStart_time()));
				builder.appendQueryParameter("endtime",
						TimeHelper.getDateTime_d(eventItem.getEnd_time()));
			}
			builder.appendQueryParameter("playtype", "timeshift");
			builder.appendQueryParameter("accesstoken", Config.access_token);
			builder.appendQueryParameter("playtoken", playtoken);
			builder.appendQueryParameter("protocol", "http");
			builder.appendQueryParameter("programid", channel_id);
			if (!TextUtils.isEmpty(playRate)
					&& mChannelDetail.getRate_list().contains(playRate)) {
				builder.appendQueryParameter("rate", playRate);
			}
			builder.appendQueryParameter("verifycode", Config.deviceid + "");
			playUrl = builder.build().toString();
			System.out.println("TSTV,playurl built, programid: " + channel_id);
			mMediaController.setVideoType(TYPE_TSTV);
			tsButton.setText("直播");
			String chnl_num = String.format("%03d",
					mChannelDetail.getChnl_num());
			mName.setText(chnl_num + "     " + mChannelDetail.getChnl_name());
			mName.setGravity(Gravity.CENTER);
			if (Config.islogin == 0) {
				showRemindFragment(RemindFragment.REMIND_LOGIN);
			} else {
				checkNetWork(playUrl);
			}
		}
	}
	/**
	 * Asks whether to buy the time-shift package, with mlistener handling the answer.
	 * executePendingTransactions creates the dialog's view now, since show only schedules the
	 * transaction and setText and setVisible need that view. In setVisible, 8 is View.GONE, so the
	 * third element is hidden.
	 */
	private void buyTSChannel() {
		MessageDialog dialog = MessageDialog
				.getInstance(100);
		dialog.show(getSupportFragmentManager(), "buy ts");
		getSupportFragmentManager().executePendingTransactions();
		dialog.setText("本频道暂未购买时移套餐，是否立即购买？", "暂不处理", "", "立即购买");
		dialog.setVisible(0, 0, 8, 0);
		dialog.setDialogClickListener(mlistener);
	}
	/**
	 * Starts playUrl according to the network type. No network shows a tip. Mobile data may show
	 * the no-wifi reminder first. Wifi, or mobile data without a reminder, stops any current
	 * playback and sets the new URI.
	 */
	public void checkNetWork(String url) {
		int mtype = NetWorkUtils.getNetWorkType(VideoView_TV.this);
		System.out.println("NetWorkUtils.getNetWorkType:  " + mtype);
		switch (mtype) {
		case NetWorkUtils.NETWORK_NONE:
			showTip("当前网络不可用！");
			break;
		case NetWorkUtils.NETWORK_2G:
		case NetWorkUtils.NETWORK_3G:
		case NetWorkUtils.NETWORK_4G:
			SharedPreferences preferences = getSharedPreferences("set",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// nonwifiremind 1 (the default) reminds every time. 0 reminds once: the first call
			// stores isRemind true and shows the overlay, and later calls fall through and play.
			int remindtimes = preferences.getInt("nonwifiremind", 1);
			Boolean isRemind = preferences.getBoolean("isRemind", false);
			if (remindtimes == 1 || (remindtimes == 0 && isRemind == false)) {
				if (remindtimes == 0) {
					editor.putBoolean("isRemind", true).commit();
				}
				showRemindFragment(RemindFragment.REMIND_NOWIFI);
				// This break leaves the switch, so playback waits for the overlay's button.
				break;
			}
			// no reminder needed: play as on wifi
		case NetWorkUtils.NETWORK_WIFI:
			if (mVideoSurface != null) {
				mVideoSurface.stopPlayback();
			}
			mVideoSurface.setVideoURI(Uri.parse(playUrl));
			mMediaController.setStart_playtime(TimeHelper.getUTCtime());
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	// operation: 1 seek progress, 2 brightness, 3 volume, 4 channel switch
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Picks a gesture on the first move beyond the slop. Horizontal means channel switch on
		// live or seek on time-shift. Vertical means brightness when mDownX is below windowHeight
		// / 2 and volume otherwise. Later moves send ratios of the distance to the controller. All
		// events are consumed by returning true.
		float deltaY, deltaX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			deltaX = event.getX() - mDownX;
			deltaY = event.getY() - mDownY;
			if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
				if (operation == 0) {
					// Ties count as horizontal: a move of 40 px right and 40 px down picks the
					// horizontal gesture.
					if (Math.abs(deltaX) >= Math.abs(deltaY)) {
						if (type == TYPE_TV) {
							operation = 4;
						}
						if (type == TYPE_TSTV) {
							operation = 1;
						}
					} else {
						if (mDownX < windowHeight / 2) {
							operation = 2;
						} else {
							operation = 3;
						}
					}
					mMediaController.ShowMessage(operation);
				} else if (operation == 1) {
					float distanceX = event.getX() - mDownX;
					// Seek ratio: 300 px with windowHeight 1200 gives 300 / 1200 / 2 = 0.125.
					float percent = distanceX / windowHeight / 2;
					mMediaController.showProgress(percent);
				} else if (operation == 2) {
					float distanceY = event.getY() - mDownY;
					// Upward moves are negative in y, so the sign flips: dragging 360 px up with
					// windowWidth 720 gives +0.5 brightness, and volume uses 1.5 times that ratio.
					float percent = -distanceY / windowWidth;
					mMediaController.onBrightnessSlide(percent);
				} else if (operation == 3) {
					float distanceY = event.getY() - mDownY;
					float percent = (float) (-1.5 * distanceY / windowWidth);
					mMediaController.onVolumeSlide(percent);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			deltaX = event.getX() - mDownX;
			deltaY = event.getY() - mDownY;
			// The channel switches only on release after a long horizontal swipe: with
			// windowHeight 1280 and windowWidth 720 it needs |dx| over 256 and |dy| under 360, and
			// a rightward swipe passes true.
			if (operation == 4) {
				if (Math.abs(deltaX) > windowHeight / 5
						&& Math.abs(deltaY) < windowWidth / 2) {
					mMediaController.SwitchChannel(deltaX > 0);
				}
			}
			if (operation != 0) {
				mMediaController.DismissMessage(operation);
			}
			operation = 0;
			break;
		}
		case MotionEvent.ACTION_SCROLL: {
			break;
		}
		}
		return true;
	}
	/**
	 * Shows the rate picker just above the rate button. It offers sd or hd depending on the
	 * channel's definition, enables ld only when the rate list contains it, and closes itself
	 * after 5000 ms.
	 */
	private void showPopUp(View v) {

		View popView = LayoutInflater.from(this).inflate(R.layout.pop_window,
				null, false);
		if (type == TYPE_TV) {
			popupWindow = new PopupWindow(popView, Config.screenHeight / 9,
					LayoutParams.WRAP_CONTENT);
		} else {
			popupWindow = new PopupWindow(popView,
					Config.screenHeight / 10, LayoutParams.WRAP_CONTENT);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable lets a PopupWindow close on outside touches and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		List<String> rateList = mChannelDetail.getRate_list();
		if (mChannelDetail.getDefinition() == 0) {
			TextView sd = (TextView) popView.findViewById(R.id.sd);
			sd.setVisibility(View.VISIBLE);
			sd.setOnClickListener(selectRateListenner);
			sd.setEnabled(true);
		} else {
			TextView hd = (TextView) popView.findViewById(R.id.hd);
			hd.setVisibility(View.VISIBLE);
			hd.setOnClickListener(selectRateListenner);
			hd.setEnabled(true);
		}
		TextView ld = (TextView) popView.findViewById(R.id.ld);
		ld.setOnClickListener(selectRateListenner);
		if (rateList != null && rateList.contains("ld")) {
			ld.setEnabled(true);
		} else {
			ld.setEnabled(false);
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Placed 60 dp above the button's top-left corner on screen.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - (int) Config.dp2px(60));
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 5000);
	}

	/**
	 * Shows a one-message dialog (id 105) with the given text, tagged "tipDialog".
	 */
	public void showTip(String content) {
		MessageDialog dialog;
		dialog = MessageDialog.getInstance(105,
				content);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}
	/**
	 * Colors and labels the favorite icon and text from isFavorite: theme color with 已收藏 when set,
	 * neutral color with 收藏 otherwise.
	 */
	void refreshFavorite() {
		if (isFavorite != 0) {
			favorite.setTextColor(getResources().getColor(R.color.app_theme));
			favoritetext.setTextColor(getResources().getColor(R.color.app_theme));
			favoritetext.setText("已收藏");
		} else {
			favorite.setTextColor(getResources().getColor(
					R.color.channel_manage_text_color));
			favoritetext.setTextColor(getResources().getColor(
					R.color.channel_manage_text_color));
			favoritetext.setText("收藏");
		}
	}
	/**
	 * Switches to full-screen landscape. It stores the requested orientation, hides the channel
	 * info, lets the wrapper and video fill the height and shows the landscape-only buttons. If a
	 * reminder overlay is up, the controller stays shown for 3600 * 10 so the overlay's controls
	 * stay available.
	 */
	void showFullscreenPlayer(int orientationType) {
		setRequestedOrientation(orientationType);
		orientation = orientationType;
		mMediaController.setOrientation(MediaController.LANDSCAPE);
		channelInfo.setVisibility(View.GONE);
		View videoWrap = findViewById(R.id.video_wrap);
		
		ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
		lp.height = LayoutParams.MATCH_PARENT;
		videoWrap.setLayoutParams(lp);

		ViewGroup.LayoutParams params = mVideoSurface.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		mVideoSurface.setLayoutParams(params);
		if (remindView.getVisibility() == View.VISIBLE) {
			mMediaController.show(3600 * 10);
		}
		moreButton.setVisibility(View.VISIBLE);
		fullScrrenButton.setVisibility(View.GONE);
		tsButton.setVisibility(View.VISIBLE);
		programButton.setVisibility(View.VISIBLE);
		rateButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Returns to the portrait layout unless the user is dragging the progress bar. It restores the
	 * fixed video heights, redisplays the controller, closes any open dialog fragments and hides
	 * the landscape-only buttons. It also reloads the schedule, so the highlighted current program
	 * stays up to date.
	 */
	void showPortraitPlayer() {
		if (mMediaController.isDraging()) {
			return;
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		orientation = Configuration.ORIENTATION_PORTRAIT;

		mMediaController.setOrientation(MediaController.PORTRAIT);
		channelInfo.setVisibility(View.VISIBLE);
		View videoWrap = findViewById(R.id.video_wrap);
		ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
		lp.height = getResources().getDimensionPixelSize(
				R.dimen.frag_sub_program_list_video_height);
		videoWrap.setLayoutParams(lp);

		ViewGroup.LayoutParams params = mVideoSurface.getLayoutParams();
		params.height = getResources().getDimensionPixelSize(
				R.dimen.frag_sub_program_list_video_height_1);
		mVideoSurface.setLayoutParams(params);
		mMediaController.hide();
		mMediaController.show();

		if (getSupportFragmentManager().getFragments() != null) {
			int size = getSupportFragmentManager().getFragments().size();
			System.out.println("DialogFragmentsize:" + size);
			// Scans the fragment list from the front and stops at the first fragment that is not a
			// dialog, so dialogs after it stay open.
			for (int i = 0; i < size; i++) {
				Fragment f = getSupportFragmentManager().getFragments().get(i);
				if (f instanceof DialogFragment) {
					DialogFragment ff = (DialogFragment) f;
					if (ff != null && ff.isVisible()) {
						ff.dismiss();
						System.out.println("count:" + i + "   tag:" + ff.getTag());
					}
				} else {
					break;
				}
			}
		}
		moreButton.setVisibility(View.GONE);
		fullScrrenButton.setVisibility(View.VISIBLE);
		tsButton.setVisibility(View.GONE);
		programButton.setVisibility(View.GONE);
		rateButton.setVisibility(View.GONE);
		if (programAdapter != null) {
			getPFData();
		}
		mVideoSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
	/**
	 * Clears the back stack and opens one dialog, tagged with its code: the more menu, channel
	 * switcher, program list or program details. Details first fetch the current event's info and
	 * open only when eventItem is set and the response parses.
	 */
	public void switchFragment(final int fragmentType) {

		DialogFragment f = (DialogFragment) getSupportFragmentManager()
				.findFragmentByTag(type + "");
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		switch (fragmentType) {
		case Fragment_more:
			if (f instanceof MoreFragment && f != null) {
				break;
			}
			MoreFragment fragment = MoreFragment.createFragment(
					isFavorite != 0, type, moreItemListener);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			fragment.show(ft, fragmentType + "");
			break;

		case Fragment_channel:
			if (f instanceof ChannelSwitchFragment && f != null) {
				break;
			}
			ChannelSwitchFragment fragment1 = ChannelSwitchFragment
					.createFragment(channel_id, moreItemListener);
			FragmentTransaction ft1 = getSupportFragmentManager()
					.beginTransaction();
			fragment1.show(ft1, fragmentType + "");
			break;
		case Fragment_program:
			if (f instanceof ChannelSwitchFragment && f != null) {
				break;
			}
			ProgramSwitchFragment fragment2 = ProgramSwitchFragment
					.createFragment(channel_id, mChannelDetail.getChnl_name());
			FragmentTransaction ft2 = getSupportFragmentManager()
					.beginTransaction();
			fragment2.show(ft2, fragmentType + "");
			break;
		case Fragment_detail:
			if (eventItem != null) {
				String url = "http://api.media.example:13160/media/event/get_info"
						+ "?accesstoken=" + Config.access_token + "&eventid="
						+ eventItem.getEvent_id() + "&deviceid="
						+ Config.deviceid;
				JSONApiHelper.callJSONAPI(VideoView_TV.this,
						CallbackType.NoCache, url, null,
						new StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if (content != null) {
									Gson gson = new Gson();
									EventDetail mEvent = gson.fromJson(content,
											EventDetail.class);
									if (mEvent != null) {
										DetailFragment fragment = DetailFragment
												.createFragment(mEvent);
										FragmentTransaction ft = getSupportFragmentManager()
												.beginTransaction();
										fragment.show(ft, fragmentType + "");
									}
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}
	/**
	 * When a time-shift stream ends, playback returns to live by reloading the channel; completion
	 * of a live stream is ignored.
	 */
	private void onPlayEnd() {
		if (type == TYPE_TSTV) {
			type = TYPE_TV;
			getChannelInfo(channel_id);
		}
	}
	@Override
	protected void onPause() {
		System.out.println("video_tv:onPause");
		// Sensor and network receiver are paired with the registrations in onResume, so each
		// pause/resume cycle adds and removes them once.
		sm.unregisterListener(OSlistener);
		unregisterReceiver(networkReceiver);
		// The time-shift offset is saved before stopPlayback, because after stopping the surface
		// has no position to read.
		if (type == TYPE_TSTV) {
			seektime = (mVideoSurface.getPresentTime() - mVideoSurface
					.getStartTime()) / 1000 + "";
		}
		mVideoSurface.stopPlayback();
		super.onPause();
	}
	@Override
	protected void onResume() {
		System.out.println("video_tv:onResume");
		registerReceiver(networkReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		// Listeners are registered on every resume because doPause can detach the completion
		// listener.
		mVideoSurface.setOnPreparedListener(prepareListener);
		mVideoSurface.setOnErrorListener(errorListener);
		mVideoSurface.setOnCompletionListener(completeListener);
		sm.registerListener(OSlistener, sensor, SensorManager.SENSOR_DELAY_UI);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			showPortraitPlayer();
		} else {
			showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Each resume reloads channel info, which restarts playback; in time-shift the seektime
		// saved in onPause is restored by onPrepared.
		getChannelInfo(channel_id);
		networkAvailable = true;
		super.onResume();
	}
	/**
	 * Shows the reminder overlay of the given type in its holder, reusing the RemindFragment
	 * already there or creating one. The controller is kept up for 3600 * 1000 so its buttons
	 * remain reachable over the overlay.
	 */
	private void showRemindFragment(int type) {
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.remind_fragmentholder);
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		remindView.setVisibility(View.VISIBLE);
		mMediaController.show(3600 * 1000);
		RemindFragment fragment;
		if (!(f instanceof RemindFragment)) {
			fragment = RemindFragment.createFragment(type);
		} else {
			fragment = (RemindFragment) f;
			fragment.setType(type);
		}
		fragment.setRemindClickListener(remindListener);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.remind_fragmentholder, fragment).commit();
	}
	/**
	 * Shows the login prompt dialog (id 104) used when a guest taps favorite.
	 */
	public void showLoginDialog() {
		MessageDialog dialog = MessageDialog
				.getInstance(104);
		dialog.show(getSupportFragmentManager(), "videoview");
	}
	/**
	 * Schedule rows for the portrait list, capped at five. Each row shows time and name,
	 * highlights the playing program and offers ordering for upcoming ones. Rows are inflated
	 * fresh on every getView call, and convertView is never reused.
	 */
	private class ProgramAdapter extends BaseAdapter {
		private List<EventListItem> programs;
		public ProgramAdapter(List<EventListItem> items) {
			this.programs = items;
		}
		public void setData(List<EventListItem> items) {
			this.programs = items;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A list of 8 events shows 5 rows; an empty or null list shows none.
			return programs != null && programs.size() > 0 ? (programs.size() > 5 ? 5
					: programs.size()) : 0;
		}
		@Override
		public Object getItem(int position) {
			return programs != null && programs.size() > 0 ? programs
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (programs != null && programs.size() > 0) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.event_item2, parent, false);
				TextView time = (TextView) view.findViewById(R.id.event_time);
				TextView name = (TextView) view.findViewById(R.id.event_name);
				TextView label = (TextView) view.findViewById(R.id.event_label);
				Icon.applyTypeface(label);
				final EventListItem data = programs.get(position);
				time.setText(TimeHelper.getTimeString_e(data.getStart_time()));
				name.setText(data.getEvent_name());
				// Status "0" is drawn as playing in the theme color; status "1" shows the order
				// icon, orange when is_order is 0 or more and black when it is negative.
				if (data.getStatus().equals("0")) {
					label.setText(R.string.icon_playing);
					label.setTextColor(getResources().getColor(R.color.app_theme));
					time.setTextColor(getResources().getColor(R.color.app_theme));
					name.setTextColor(getResources().getColor(R.color.app_theme));
				} else if (data.getStatus().equals("1")) {
					label.setText(R.string.icon_order);
					if (data.getIs_order() < 0) {
						label.setTextColor(getResources().getColor(R.color.black));
					} else {
						label.setTextColor(getResources().getColor(R.color.orange));
					}
					time.setTextColor(getResources().getColor(R.color.black));
					name.setTextColor(getResources().getColor(R.color.black));
				}
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only upcoming (status "1") rows react. Guests get a tip, an ordered row
						// cancels its order, and an unordered row is checked against
						// Config.preOrderTime before ordering.
						if (data.getStatus().equals("1")) {
							if (Config.islogin == 0) {
								showTip("登录之后才能预定，请先登录！");
							} else if (data.getIs_order() >= 0) {
								String cancelUrl = "http://api.media.example:13160/media/event/cancel_order"
										+ "?accesstoken=" + Config.access_token
										+ "&chnlid=" + channel_id + "&eventid="
										+ data.getEvent_id() + "&ordertime="
										+ data.getStart_time();
								JSONApiHelper
										.callJSONAPI(
												MobileApplication.sApp,
												CallbackType.NoCache,
												cancelUrl,
												null,
												new StringResponseListener() {

													@Override
													public void onResponse(
															String content) {
														if (content != null) {
															try {
																JSONObject object = new JSONObject(
																		content);
																int ret = object
																		.getInt("ret");
																if (ret == 0) {
																	// Marking is_order -1 flips the icon to black, and
																	// getOrderList reschedules the alarm for the next
																	// remaining order.
																	data.setIs_order(-1);
																	notifyDataSetChanged();
																	getOrderList();
																} else {
																	showTip("操作失败");
																}
															} catch (JSONException e) {
																showTip("操作失败");
															}
														} else {
															showTip(getResources()
																	.getString(
																			R.string.error_no_internet));
														}
													}
												});
							} else {
								if (data.getStart_time()
										- TimeHelper.getUTCtime() <= Config.preOrderTime) {
									showTip("节目即将播放，不能预定");
								} else {
									long itemtime = data.getStart_time();
									// The start time is rounded down to a multiple of 60:
									// 1000000123 becomes 1000000080. Orders are compared at that
									// granularity to find one already in the same slot.
									final long starttime = (itemtime / 60) * 60;
									String url = "http://api.media.example:13160/media/event/get_order_list"
											+ "?accesstoken="
											+ Config.access_token
											+ "&pageidx=" + 1 + "&pagenum="
											+ 10 + "&starttime=" + starttime;
									JSONApiHelper
											.callJSONAPI(
													MobileApplication.sApp,
													CallbackType.NoCache, url,
													null,
													new StringResponseListener() {

														@Override
														public void onResponse(
																String content) {
															if (content == null) {
																showTip(getResources()
																		.getString(
																				R.string.error_no_internet));
															} else {
																Gson gson = new GsonBuilder()
																		.create();
																OrderListObject response = gson
																		.fromJson(
																				content,
																				OrderListObject.class);
																// The first order returned for that slot decides:
																// same event does nothing, a different event asks to
																// replace it, and no match orders directly.
																if (response
																		.getOrderInfoList() != null
																		&& response
																				.getOrderInfoList()
																				.size() > 0
																		&& response
																				.getOrderInfoList()
																				.get(0)
																				.getStart_time()
																				/ 60
																				* 60 == starttime) {
																	final OrderInfo tempItem = response
																			.getOrderInfoList()
																			.get(0);
																	if (tempItem
																			.getEvent_id()
																			.equals(data.getEvent_id())) {
																		System.out
																				.println("mm");
																	} else {
																		MessageDialog replaceDialog = MessageDialog
																				.getInstance(100);
																		replaceDialog
																				.show(getSupportFragmentManager(),
																						"replace");
																		getSupportFragmentManager()
																				.executePendingTransactions();
																		String textContent = "是否用 "
																				+ data.getEvent_name()
																				+ "("
																				+ mChannelDetail
																						.getChnl_name()
																				+ ") 替换掉   "
																				+ tempItem
																						.getEvent_name()
																				+ "("
																				+ tempItem
																						.getChnl_name()
																				+ ") ?";
																		replaceDialog
																				.setText(
																						textContent,
																						"替换", "",
																						"取消");
																		replaceDialog
																				.setVisible(
																						0,
																						0,
																						8,
																						0);
																		replaceDialog
																				.setDialogClickListener(new DialogClickListener() {

																					@Override
																					public void onShareToFamilyDialogClick(
																							int[] channelIds) {

																					}

																					@Override
																					public void onMessageDialogClick(
																							int whichButton) {
																						// Replacement runs in order: cancel the old order,
																						// and only after that succeeds set the new one; any
																						// failure stops the chain with a tip.
																						if (whichButton == MessageDialog.BUTTON_LEFT) {
																							String url = "http://api.media.example:13160/media/event/cancel_order"
																									+ "?accesstoken="
																									+ Config.access_token
																									+ "&chnlid="
																									+ tempItem
																											.getChnl_id()
																									+ "&eventid="
																									+ tempItem
																											.getEvent_id()
																									+ "&ordertime="
																									+ tempItem
																											.getStart_time();
																							JSONApiHelper
																									.callJSONAPI(
																											MobileApplication.sApp,
																											CallbackType.NoCache,
																											url,
																											null,
																											new StringResponseListener() {

																												@Override
																												public void onResponse(
																														String content) {
																													if (content == null) {
																														showTip(getResources()
																																.getString(R.string.error_no_internet));
																													} else {
																														try {
																															JSONObject object = new JSONObject(
																																	content);
																															int ret = object
																																	.getInt("ret");
																															if (ret == 0) {
																																String connectUrl = "http://api.media.example:13160/media/event/set_order"
																																		+ "?accesstoken="
																																		+ Config.access_token
																																		+ "&chnlid="
																																		+ channel_id
																																		+ "&eventid="
																																		+ data.getEvent_id()
																																		+ "&ordertime="
																																		+ data.getStart_time();
																																JSONApiHelper
																																		.callJSONAPI(
																																				MobileApplication.sApp,
																																				CallbackType.NoCache,
																																				connectUrl,
																																				null,
																																				new StringResponseListener() {

																																					@Override
																																					public void onResponse(
																																							String content) {
																																						if (content == null) {
																																							showTip(getResources()
																																									.getString(R.string.error_no_internet));
																																						} else {
																																							try {
																																								JSONObject object = new JSONObject(
																																										content);
																																								int ret = object
																																										.getInt("ret");
																																								if (ret == 0) {
																																									showTip("替换成功！");
																																									data.setIs_order(1);
																																									notifyDataSetChanged();
																																									getOrderList();
																																								} else {
																																									showTip("替换失败！");
																																								}
																																							} catch (JSONException e) {
																																								showTip("替换失败！");
																																							}
																																						}
																																					}

																																				});

																															} else {
																																showTip("替换失败！");
																															}
																														} catch (JSONException e) {
																															showTip("替换失败！");
																														}
																													}
																												}

																											});
																						}
																					}

																				});
																	}
																} else {
																	String connectUrl = "http://api.media.example:13160/media/event/set_order"
																			+ "?accesstoken="
																			+ Config.access_token
																			+ "&chnlid="
																			+ channel_id
																			+ "&eventid="
																			+ data.getEvent_id()
																			+ "&ordertime="
																			+ data.getStart_time();
																	JSONApiHelper
																			.callJSONAPI(
																					MobileApplication.sApp,
																					CallbackType.NoCache,
																					connectUrl,
																					null,
																					new StringResponseListener() {

																						@Override
																						public void onResponse(
																								String content) {
																							if (content == null) {
																								showTip(getResources()
																										.getString(R.string.error_no_internet));
																							} else {
																								try {
																									JSONObject object = new JSONObject(
																											content);
																									int ret = object
																											.getInt("ret");
																									if (ret == 0) {
																										data.setIs_order(1);
																										notifyDataSetChanged();
																										getOrderList();
																									} else {
																										showTip("操作失败！");
																									}
																								} catch (JSONException e) {
																									showTip("操作失败！");
																								}
																							}
																						}

																					});
																}

															}
														}
													});
								}
							}
						}
					}
				});
			} else {
				return null;
			}
			return view;
		}
	}
	/**
	 * Popular series rows, at most three per batch from getPopularData. Each row shows the series
	 * name, current channel name and episode count, and loads its poster asynchronously. A click
	 * opens the series in VideoView_Movie as TYPE_BACKTV and finishes this activity.
	 */
	private class PopularAdapter extends BaseAdapter {
		private List<PopularProgram> programs;
		public PopularAdapter(List<PopularProgram> items) {
			this.programs = items;
		}
		public void setData(List<PopularProgram> items) {
			this.programs = items;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return programs != null && programs.size() > 0 ? programs.size()
					: 0;
		}
		@Override
		public Object getItem(int position) {
			return programs != null && programs.size() > 0 ? programs
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (programs != null && programs.size() > 0) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.popular_item, parent, false);
				ImageView img = (ImageView) view
						.findViewById(R.id.channel_imageview);
				TextView name = (TextView) view.findViewById(R.id.program_name);
				TextView channelname = (TextView) view
						.findViewById(R.id.channel_name);
				TextView more = (TextView) view.findViewById(R.id.channel_more);
				final PopularProgram data = programs.get(position);
				// The placeholder background is set before the asynchronous poster load, so the
				// row never shows an image left from an earlier load.
				img.setImageDrawable(null);
				img.setBackgroundResource(R.drawable.bg_item);
				img.setScaleType(ScaleType.CENTER_CROP);
				name.setText(data.getName());
				// The channel name comes from mChannelDetail, so rows need channel info to be
				// loaded before they are drawn.
				channelname.setText(mChannelDetail.getChnl_name());
				more.setText("更新至" + data.getSeries_idx() + "集");
				showImage(img, data.getId());
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(VideoView_TV.this,
								VideoView_Movie.class);
						intent.putExtra("series_id",
								data.getId());
						intent.putExtra("type", VideoView_Movie.TYPE_BACKTV);
						startActivity(intent);
						finish();
					}
				});
			}
			return view;
		}
	}
	/**
	 * Looks up the series by id and loads the first result's poster into img. An empty id, an
	 * empty result or a missing poster URL leaves the placeholder.
	 */
	void showImage(final ImageView img, String id) {
		if (TextUtils.isEmpty(id)) {
			System.out.println("getSeriesList,series_id is not exist");
		} else {
			String connectUrl = "http://api.media.example:13160/search/search_series_list";
			RequestParams params = new RequestParams();
			params.put("accesstoken", Config.access_token);
			params.put("seriesid", id);
			params.put("pageidx", "1");
			params.put("pagenum", "5");
			params.put("hdsize", "232x138");
			params.put("sdsize", "162x138");
			JSONApiHelper.callJSONAPI(this, CallbackType.ForceUpdate,
					connectUrl, params, new StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new GsonBuilder().create();
								SearchSeriesData seriesData = gson.fromJson(
										content, SearchSeriesData.class);
								if (seriesData != null
										&& seriesData.getEvent_list() != null
										&& seriesData.getEvent_list().size() > 0) {
									SearchSeriestItem data = seriesData
											.getEvent_list().get(0);
									if (data.getPoster_list() != null) {
										if (!TextUtils.isEmpty(data
												.getPoster_list().getPostUrl())) {
											SharedImageFetcher
													.getSharedFetcher(
															img.getContext())
													.loadImage(
															data.getPoster_list()
																	.getPostUrl(),
															img);
										}
									}
								}
							}
						}
					});
		}
	}
	/**
	 * Posts a purchase as a JSON body. ret 9021 or 9022 ends silently. ret 0 stores the new play
	 * token and marks the channel purchased (1 for live, 2 for time-shift), then plays. Any other
	 * ret or unparsable reply shows a toast and leaves, except for a time-shift purchase started
	 * from live with akeyshift set, which keeps the user on live.
	 */
	public void post(final String chanlid, String targetid,
			final int _type, final Boolean isTS) {
		System.out.println("in post-----------");
		String posturl = "http://api.media.example:13160/feemanager/ordermanager/buy";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("targetid", targetid);
			para.put("programid", chanlid);
			para.put("targettype", _type + "");
			para.put("deviceid", Config.deviceid);
			// If building the body throws, entity stays null and the request is still sent.
			entity = new StringEntity(para.toString(), "UTF-8");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mClient.post(VideoView_TV.this, posturl, entity, "text/html",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject buyinfo = new JSONObject(content);
							int ret = buyinfo.getInt("ret");
							Log.d(TAG, "buy ret: " + ret);
							if (ret == 9021 || ret == 9022) {
								System.out.println("退出登录：  " + TAG + "   post");
								return;
							}

							if (ret == 0) {
								playtoken = buyinfo.getString("play_token");
								if (isTS == false) {
									mChannelDetail.setIs_purchased(1);
									playTV();
								} else {
									mChannelDetail.setIs_purchased(2);
									playTSTV();
								}
							} else {
								Toast.makeText(VideoView_TV.this, "购买失败",
										Toast.LENGTH_SHORT).show();
								if (isTS == false
										|| (!akeyshift && isTS == true)) {
									onBackPressed();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (isTS == false
									|| (!akeyshift && isTS == true)) {
								onBackPressed();
							}
						}
						// The base handler is called on every path except the early return for ret
						// 9021/9022.
						super.onSuccess(content);
					}
				});

	}
	/**
	 * Reacts to connectivity broadcasts by looking only at wifi. Losing wifi pauses playback even
	 * if mobile data is still connected. Regaining wifi after such a pause offers to resume.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo WifiNetInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (!WifiNetInfo.isConnected()) {
				doPause();
			} else if (WifiNetInfo.isConnected()) {
				if (networkAvailable == false) {
					doResume();
				}
			}
		}
	};
	/**
	 * Pauses for lost wifi and marks the network as unavailable. Time-shift saves its offset and
	 * detaches the completion listener, so the stalled stream does not trigger onPlayEnd's switch
	 * to live. Live playback is stopped.
	 */
	private void doPause() {
		networkAvailable = false;
		if (type == TYPE_TSTV) {
			seektime = (mVideoSurface.getPresentTime() - mVideoSurface
					.getStartTime()) / 1000 + "";
			mVideoSurface.setOnCompletionListener(null);

		} else {
			mVideoSurface.stopPlayback();
		}
	}
	/**
	 * Asks whether to continue after wifi returns. Continue registers the listeners again and
	 * reloads channel info, which rebuilds the stream and seeks to the saved offset in time-shift.
	 * Back leaves the player.
	 */
	private void doResume() {
		new AlertDialog.Builder(VideoView_TV.this)
				.setTitle("网络提示")
				.setMessage("网络已连接，是否继续播放？")
				.setPositiveButton("继续播放",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mVideoSurface
										.setOnPreparedListener(prepareListener);
								mVideoSurface
										.setOnErrorListener(errorListener);
								mVideoSurface
										.setOnCompletionListener(completeListener);
								getChannelInfo(channel_id);
							}
						})
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onBackPressed();
							}
						}).show();
	}
}
