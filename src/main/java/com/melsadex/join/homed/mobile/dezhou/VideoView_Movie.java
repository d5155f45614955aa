/*
 * Hosts a video playback screen for three content kinds chosen by the intent's type extra:
 * look-back TV events, single movies and movie series. onResume starts a loading chain for the
 * type. A list request fills seriesData or videoLists, an item step picks video_id, an info
 * request fills mEvent or mVideo, and a play-item step builds the stream URL; checkNetWork then
 * plays it through VideoSurface or shows a remind fragment for login, purchase or mobile data.
 * State such as video_id, series_id, offtime, playRate and markInfo lives in fields shared by
 * listeners, adapters and async callbacks, so next-episode, rate changes and recommendation clicks
 * work by rewriting these fields and re-entering the chain. A four-tab pager under the video shows
 * episodes, comments, details and recommendations built from the current item, and onPause reports
 * the playback position and stops the player.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.ArrayAdapter;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.message.SendMessage;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.DetailFragment;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.MoreFragment;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.MoreListener;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.MovieShowFragment;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.dezhou.videoviewfragment.recomendFragment;
import com.melsadex.join.homed.mobile.dezhou.widget.IconPagerAdapter;
import com.melsadex.join.homed.mobile.dezhou.widget.MediaController;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.RatioImageView;
import com.melsadex.join.homed.mobile.dezhou.widget.RoundImageView;
import com.melsadex.join.homed.mobile.dezhou.widget.SeekPreviewHandler;
import com.melsadex.join.homed.mobile.dezhou.widget.Sensor.ChangeOrintationLisenner;
import com.melsadex.join.homed.mobile.dezhou.widget.Sensor.OrientationSensorListener;
import com.melsadex.join.homed.mobile.dezhou.widget.ShareToFamilyDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.TabPageIndicator;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity so the support FragmentManager can host the remind fragment in its
 * holder and the dialog fragments opened from the control bar; all network callbacks below update
 * views directly and run through JSONApiHelper or AsyncHttpClient response handlers.
 */
public class VideoView_Movie extends FragmentActivity {

	public static String TAG = VideoView_Movie.class.getSimpleName();
	// 输入参数
	public static final String PARAM_OFFTIME = "offtime";
	/**
	 * Intent extra key for the id to play, read into video_id; it is treated as an event id for
	 * TYPE_BACKTV and as a video id for both movie kinds.
	 */
	public static final String PARAM_ID = "vodid";
	public static final String PARAM_SERIES_ID = "series_id";// 播出节目专辑的id
	/**
	 * Intent extra selecting the content kind; when it is absent onCreate falls back to
	 * TYPE_MOIVE.
	 */
	public static final String PARAM_TYPE = "type";

	public static final int TYPE_BACKTV = 3;

	public static final int TYPE_MOIVE = 2;

	/**
	 * onResume and doResume do not compare against this value: any type that is neither
	 * TYPE_BACKTV nor TYPE_MOIVE takes their series branch, while onPlayEnd and the tab builders
	 * do test it explicitly.
	 */
	public static final int TYPE_MOIVE_SERRIES = 98;

	int type = TYPE_MOIVE;

	/**
	 * Mirrors the last orientation requested by showFullscreenPlayer or showPortraitPlayer;
	 * fullListener, doResume and the sensor callbacks compare against it, so a switch happens only
	 * when the mode really changes.
	 */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * Resume position in seconds. Seeded from the intent, overwritten by doPause and by a rate
	 * change, set by onPause only while still 0, and consumed once by prepareListener, which seeks
	 * to it and then resets it to 0.
	 */
	int offtime = 0;

	String series_id;

	/**
	 * Id of the item being played. When it is null or empty the item steps take the first entry of
	 * the loaded list, which is how a series switch starts at its first episode.
	 */
	String video_id = null;

	/**
	 * Event list of the current look-back series after the ordering and duplicate removal in
	 * getSeriesList; PlayNext, the episode tab and the episode dialog all read it, so they need
	 * getSeriesList to have finished.
	 */
	SearchSeriesData seriesData;

	/**
	 * Info response for the current movie item; it stays null until getMovieSeriesPlayInfo
	 * succeeds, and the detail, episode, praise and rate code reads it directly, so those paths
	 * assume the info request came first.
	 */
	VideoDetail mVideo = null;

	/**
	 * Info response for the current look-back event, filled by getSeriesPlayInfo; playSeriesItem,
	 * play and the look-back tab builders read it without a null check and so run only after that
	 * response.
	 */
	EventDetail mEvent = null;

	/**
	 * Comment list taken from the latest getComments response; its size drives the next-comment
	 * number shown in the input hint and it is the first list searched by getCommentById.
	 */
	List<CommentListObject.CommentListItem> commentListItems = new ArrayList<CommentListObject.CommentListItem>();
	/**
	 * Holds the comments that quote another comment, split off from the latest response and
	 * reversed; getAllReply nests them under their parent and getCommentById searches them after
	 * commentListItems.
	 */
	List<CommentListObject.CommentListItem> deleteItems = new ArrayList<CommentListObject.CommentListItem>();

	/**
	 * Parsed marks for the current item, or null when the reshaped text is not valid JSON; play
	 * hands it to the controller and seek preview only when it has at least one mark.
	 */
	private MarkInfo markInfo;

	private CommentListObject.CommentListItem clickitem = null;

	/**
	 * Episodes of the current movie series from getMovieSeriesList; playMovieNext walks it by
	 * video id, and a list of exactly one item makes onPlayEnd go straight to recommendations.
	 */
	List<SeriesInfoListObject.SeriesInfoListItem> videoLists = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();

	MediaController mMediaController;

	SeekPreviewHandler mSeekPreviewHandler;

	/**
	 * Last fully built stream URL including all query parameters; kept so the continue button of
	 * the mobile-data remind can call play with it without rebuilding.
	 */
	private String playUrl;

	/**
	 * Selected rate key. It is empty until the first info response sets a default from the
	 * definition flag; later info responses leave it alone, so a choice made in the rate popup
	 * carries over to the next episode.
	 */
	String playRate = "";

	View videoContent;

	/**
	 * Holder of RemindFragment; besides showing reminds, its visibility blocks gestures in
	 * onTouchEvent and makes showFullscreenPlayer show the controller with a different argument.
	 */
	private View remindView;

	/**
	 * indicator and pager are looked up lazily by the first showTypePagers call, which happens
	 * only after an info response; pager is null before that.
	 */
	TabPageIndicator indicator = null;

	ViewPager pager = null;

	DisplayMetrics metric;

	Button epizodeButton;

	Button rateButton;

	Button fullScrrenButton;

	Button moreButton;

	Button pushScrrenButton;

	TextView mName;

	TextView favoriteTextView;

	TextView homeseeTextView;

	View videoview_lookback_view;

	VideoSurface mVideoSurface;

	PopupWindow popupWindow;

	MobileApplication mobileApplication;

	private EditText writeComment;

	/**
	 * Created by showEventComments when the comment page is instantiated; getComments writes into
	 * it, so it must run after that page exists.
	 */
	private CommentAdapter cAdapter;

	/**
	 * Bound by showPraise for the comment page and later updated from the setPraise response
	 * handler.
	 */
	TextView up_icon, up_text, down_icon, down_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null); // 弹出的对话框不随重建恢复：监听器只在创建时给出，播放器按 intent 重新加载
		System.out.println("VideoView_Movie,onCreate");
		// intent参数
		type = getIntent().getIntExtra(PARAM_TYPE, TYPE_MOIVE);
		video_id = getIntent().getStringExtra(PARAM_ID);
		series_id = getIntent().getStringExtra(PARAM_SERIES_ID);
		offtime = getIntent().getIntExtra(PARAM_OFFTIME, 0);

		// The layout must be set before initUI looks up any view by id.
		setContentView(R.layout.activity_video_view__movie);
		// The accelerometer listener is only built here; onResume registers it and onPause
		// unregisters it, and it reports orientation changes through COlistenner to the layout
		// switchers.
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		OSlistener = new OrientationSensorListener(COlistenner);
		initUI();
	}

	/**
	 * Binds the control-bar buttons, detail actions and player widgets once per creation, then
	 * wires MediaController and SeekPreviewHandler to the VideoSurface so gestures and seeks reach
	 * the player.
	 */
	private void initUI() {
		Display disp = getWindowManager().getDefaultDisplay();
		// Display size is captured once, in the orientation active at creation; onTouchEvent
		// scales gesture deltas by these values and they are not refreshed after rotation.
		windowWidth = disp.getWidth();
		windowHeight = disp.getHeight();
		ViewConfiguration vc = ViewConfiguration.get(this);
		// Touch slop in pixels; onTouchEvent starts a gesture only after the finger moves further
		// than this from the down point.
		mSlop = vc.getScaledTouchSlop();

		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 内容
		videoContent = findViewById(R.id.video_content);
		mName = (TextView) findViewById(R.id.video_name);
		// 提示fragment内容
		remindView = findViewById(R.id.remind_fragmentholder);
		// INVISIBLE rather than GONE keeps the holder's space in the layout; showRemindFragment
		// makes it visible and the remind listener hides it again.
		remindView.setVisibility(View.INVISIBLE);
		// 视频的控制栏
		pushScrrenButton = (Button) findViewById(R.id.video_push);
		pushScrrenButton.setEnabled(true);
		pushScrrenButton.setText("推屏");
		pushScrrenButton.setOnClickListener(pushListener);

		epizodeButton = (Button) findViewById(R.id.video_epizode);
		epizodeButton.setText("选集");
		epizodeButton.setEnabled(true);
		// The episode and rate buttons start GONE and appear only in full-screen through
		// showFullscreenPlayer; showPortraitPlayer hides them again.
		epizodeButton.setVisibility(View.GONE);
		epizodeButton.setOnClickListener(epizodeListener);

		rateButton = (Button) findViewById(R.id.video_program);
		rateButton.setText("流畅");
		rateButton.setVisibility(View.GONE);
		rateButton.setEnabled(true);
		rateButton.setOnClickListener(buttonListener);
		fullScrrenButton = (Button) findViewById(R.id.video_fullscreen);
		// The character set here is drawn with the Icon typeface applied on the next line, as is
		// the one on the more button.
		fullScrrenButton.setText("わ");
		Icon.applyTypeface(fullScrrenButton.getContext(),
				fullScrrenButton.getPaint()); // 设置字体
		fullScrrenButton.setVisibility(View.VISIBLE);
		fullScrrenButton.setEnabled(true);
		fullScrrenButton.setOnClickListener(fullListener);
		moreButton = (Button) findViewById(R.id.video_more);
		moreButton.setText("丈");
		moreButton.setEnabled(true);
		Icon.applyTypeface(moreButton.getContext(), moreButton.getPaint()); // 设置字体
		moreButton.setOnClickListener(moreListener);
		// 视频详情界面的收藏和推家看
		favoriteTextView = (TextView) findViewById(R.id.add_favorite);
		Icon.applyTypeface(favoriteTextView); // 设置字体
		favoriteTextView.setOnClickListener(buttonListener);
		homeseeTextView = (TextView) findViewById(R.id.add_homedsee);
		Icon.applyTypeface(homeseeTextView); // 设置字体
		homeseeTextView.setOnClickListener(buttonListener);
		// 回看内容的listview
		videoview_lookback_view = findViewById(R.id.videoview_backlook_list);
		// 1.video
		mVideoSurface = (VideoSurface) findViewById(R.id.videoview_video);
		// 2.controller
		mMediaController = new MediaController(
				findViewById(R.id.video_controller),
				type == TYPE_BACKTV ? TYPE_BACKTV : TYPE_MOIVE);
		// The controller above is built in look-back mode only for TYPE_BACKTV, so both movie
		// kinds share the TYPE_MOIVE controls.
		mVideoSurface.setMediaController(mMediaController);
		mMediaController.setLockButton((Button) findViewById(R.id.videoview_movie_lock));// 设置锁按钮
		mMediaController.setLoadingView(findViewById(R.id.videoview_movie_buffering));// 设置缓冲提示
		mMediaController.setMessageView(
				(TextView) findViewById(R.id.videoview_movie_message_img),
				(TextView) findViewById(R.id.videoview_movie_message_text));// 设置滑动提示
		// The same MoreListener is also handed to every dialog fragment opened by switchFragment,
		// so controller buttons and dialogs drive the screen through one set of callbacks.
		mMediaController.setMoreListenner(moreItemListener);// 更多
		// 3.seekpreview
		mSeekPreviewHandler = new SeekPreviewHandler(
				findViewById(R.id.videoview_movie_iframe),
				(TextView) findViewById(R.id.videoview_movie_markinfo), null,
				type == TYPE_BACKTV ? "1" : "0");// 设置拖动信息
		// SeekPreviewHandler was created with "1" for look-back and "0" otherwise and now receives
		// the controller's seek events; play later gives it the event or video detail.
		mMediaController.setSeekControlListener(mSeekPreviewHandler);// 设置拖放处理
	}

	/**
	 * Runs on every resume, including the return from LoginActivity or a purchase, so the whole
	 * loading chain reruns and each request reads Config.access_token at that moment.
	 */
	@Override
	protected void onResume() {
		System.out.println("VideoView_Movie,onResume,offtime:" + offtime);
		// Player listeners are set again here because doPause removes the completion listener.
		mVideoSurface.setOnPreparedListener(prepareListener);
		mVideoSurface.setOnErrorListener(errorListener);
		mVideoSurface.setOnCompletionListener(completeListener); // 播放结束回调
		if (type == TYPE_BACKTV) {
			getSeriesList();
		} else if (type == TYPE_MOIVE) {
			getMovieSeriesItem();
		} else {// type ==TYPE_MOIVE_SERRIES
			getMovieSeriesList();
		}
		// Paired with unregisterListener in onPause, so orientation reports arrive only while the
		// screen is in front.
		sm.registerListener(OSlistener, sensor,
				SensorManager.SENSOR_DELAY_UI);
		// Paired with unregisterReceiver in onPause; the sticky first delivery of this action is
		// skipped inside the receiver.
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		// Reset on each resume so a later wifi reconnect offers doResume only after doPause has
		// cleared it again.
		networkAvailable = true;
		// Login state is re-read on each resume, so returning from LoginActivity makes favourite,
		// home-see and push clickable again without recreating the activity.
		if (Config.islogin == 0) { // 如果没有登录
			favoriteTextView.setClickable(false);
			homeseeTextView.setClickable(false);
			pushScrrenButton.setClickable(false); // 推屏
		} else {
			favoriteTextView.setClickable(true);
			homeseeTextView.setClickable(true);
			pushScrrenButton.setClickable(true);
		}
		super.onResume();
	}

	/**
	 * Pops the whole back stack, shows the holder and either creates a RemindFragment of the given
	 * type or reuses the one already in the holder by changing its type; the listener is set and
	 * the replace is committed on both paths.
	 */
	private void showRemindFragment(int type) {
		RemindFragment fragment;
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.remind_fragmentholder);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		remindView.setVisibility(View.VISIBLE);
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

	private void getSeriesList() {
		// Without a series id nothing is requested, so nothing plays and no tabs are built.
		if (TextUtils.isEmpty(series_id)) {
			System.out.println("getSeriesList,series_id is not exist");
		} else {
			String connectUrl = "http://api.example:13160/search/search_series_list";
			RequestParams params = new RequestParams();
			params.put("accesstoken", Config.access_token);
			params.put("seriesid", series_id);
			params.put("pageidx", "1");
			params.put("pagenum", "1000");
			params.put("hdsize", "232x138");
			params.put("sdsize", "162x138");
			// ForceUpdate is used for the list so a series reload after a recommendation click
			// does not reuse an older list.
			JSONApiHelper.callJSONAPI(VideoView_Movie.this,
					JSONApiHelper.CallbackType.ForceUpdate, connectUrl, params,
					new JSONApiHelper.StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new GsonBuilder().create();
								seriesData = gson.fromJson(content,
										SearchSeriesData.class);
								if (seriesData != null
										&& seriesData.getEvent_list() != null
										&& seriesData.getEvent_list().size() > 0) {
									List<SearchSeriesData.SearchSeriestItem> list = seriesData
											.getEvent_list();
									// Short episode labels (under 8 characters) are kept ascending
									// by event_idx: if the first idx is larger than the second,
									// the list is reversed. Example: idx 12 then 11 with labels
									// "12" and "11" becomes 11, 12. Only the first two entries
									// decide.
									if (list.get(0).getShowEvent_idx().length() < 8
											&& list.size() >= 2
											&& Long.parseLong(list.get(0)
													.getEvent_idx()) > Long
													.parseLong(list.get(1)
															.getEvent_idx()))
										Collections.reverse(list);
									// Labels of 8 or more characters are kept descending instead:
									// if the first idx is smaller than the second, the list is
									// reversed. This test reads the list after the previous step,
									// but both cannot apply to the same label length.
									if (list.get(0).getShowEvent_idx().length() >= 8
											&& list.size() > 1
											&& Long.parseLong(list.get(0)
													.getEvent_idx()) < Long
													.parseLong(list.get(1)
															.getEvent_idx()))
										Collections.reverse(list);
									// Drops each entry whose label equals the one before it;
									// decrementing i after remove re-checks the element that slid
									// into position i, so runs collapse fully. Example: labels 1,
									// 1, 1, 2 become 1, 2. Only adjacent duplicates are removed.
									if (list.size() >= 2) {
										for (int i = 1; i < list.size(); i++) {
											if (list.get(i)
													.getShowEvent_idx()
													.equals(list.get(i - 1)
															.getShowEvent_idx())) {
												list.remove(i);
												i -= 1;
											}

										}
									}
									seriesData.setEvent_list(list);
									getSeriesItem();
								}
							} else {
								// A null response leaves the screen; an empty or missing event
								// list above stops silently with nothing played.
								onBackPressed();
							}

						}
					});
		}
	}

	/**
	 * Keeps an existing video_id, otherwise takes the first event of seriesData, then requests
	 * that event's info; an empty list only logs.
	 */
	private void getSeriesItem() {
		if (!TextUtils.isEmpty(video_id)) {
			getSeriesPlayInfo();
		} else {
			List<SearchSeriesData.SearchSeriestItem> seriesList = seriesData
					.getEvent_list();
			if (seriesList != null && seriesList.size() > 0) {
				if (TextUtils.isEmpty(video_id)) {
					video_id = seriesList.get(0).getEvent_id();
				}
				getSeriesPlayInfo();
			} else {
				System.out.println("playSereis,sereisList is null");
			}
		}
	}

	/**
	 * Fetches event info for video_id without cache. On ret 0 it parses marks, records the score,
	 * picks a default rate, sets the favourite icon and either shows a remind when there is no
	 * play token or builds the look-back URL. A non-zero ret only logs; a null response leaves.
	 */
	private void getSeriesPlayInfo() {

		String url1 = "http://api.example:13160/media/event/get_info?accesstoken="
				+ Config.access_token
				+ "&eventid="
				+ video_id
				+ "&verifycode=" + Config.deviceid;// 获取数据地址
		JSONApiHelper.callJSONAPI(VideoView_Movie.this,
				JSONApiHelper.CallbackType.NoCache, url1, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							mEvent = gson.fromJson(content, EventDetail.class);
							if (mEvent != null && mEvent.getRet() == 0) {
								if (mEvent.getMark_info() != null) {
									// The first nine characters of mark_info are dropped and
									// replaced by a "mark_list" key, then wrapped in braces so
									// Gson can read the rest as a MarkInfo object. mark_info must
									// be at least nine characters long, and text that fails to
									// parse leaves markInfo null.
									String text = mEvent.getMark_info()
											.substring(9);
									text = "\"mark_list\"" + text;
									text = "{" + text + "}";
									System.out.println("jsontext:" + text);
									Gson gson1 = new Gson();
									try {
										markInfo = gson1.fromJson(text,
												MarkInfo.class);
									} catch (JsonSyntaxException e) {

										markInfo = null;
										Log.d(TAG, e.toString());
									}

								}
								// showPraise and setPraise read 100 as praised, 0 as degraded and
								// -1 as not yet scored.
								isScored = mEvent.getMy_score();
								// Only the first response picks a rate: definition above 0 chooses
								// hd, otherwise sd. Later items keep the existing playRate.
								if (TextUtils.isEmpty(playRate)) {
									if (mEvent.getDefinition() > 0) {
										rateButton.setText("高清"); // 视频的质量
										playRate = "hd";
									} else {
										rateButton.setText("标清"); // 视频的质量
										playRate = "sd";
									}
								}
								// An empty play token means the item cannot play as is: the remind
								// asks for login when Config.islogin is at most 0, otherwise it
								// gets value 3, which remindListener handles by fetching price
								// info and buying. The tabs are still built.
								if (TextUtils.isEmpty(mEvent.getPlay_token())) { // 没有权限观看
									if (Config.islogin <= 0) {
										showRemindFragment(1);// 请登录
									} else {
										showRemindFragment(3);// 请购买
									}

									showTypePagers();
								} else {

									// Only the first demand URL of the response is used.
									playSeriesItem(
											mEvent.getDemand_url().get(0),
											mEvent.getPlay_token());

								}
								// A non-zero is_favourite counts as favourite; the icon text and
								// colour follow this flag.
								isFavorite = mEvent.getIs_favourite() != 0;
								if (isFavorite) {
									favoriteTextView
											.setText(getResources()
													.getString(
															R.string.icon_detail_favorite_selected));
									favoriteTextView.setTextColor(getResources()
											.getColor(R.color.app_theme));
								} else {
									favoriteTextView
											.setText(getResources()
													.getString(
															R.string.icon_detail_favorite_unselected));
									favoriteTextView.setTextColor(Color.parseColor("#323232"));
								}

							} else {
								System.out
										.println("getSereisPlayInfo,mEvent==null");
							}
						} else {
							onBackPressed();
						}

					}
				});
	}

	/**
	 * Turns a demand URL into a look-back stream URL by appending play type, protocol, the event's
	 * start and end times formatted by TimeHelper, the token, ids and device code. It also runs
	 * again after a rate change and after a successful purchase with the token from the buy
	 * response.
	 */
	private void playSeriesItem(String playurl, String playtoken) {
		playUrl = playurl;
		// Reads mEvent, so the event info request must have finished before this call.
		long startTime = mEvent.getStart_time();
		long endTime = mEvent.getEnd_time();
		Uri.Builder builder = Uri.parse(playUrl).buildUpon();
		builder.appendQueryParameter("playtype", "lookback");
		builder.appendQueryParameter("protocol", "http");
		builder.appendQueryParameter("starttime",
				TimeHelper.getDateTime_d(startTime));
		builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(endTime));
		builder.appendQueryParameter("accesstoken", Config.access_token);
		builder.appendQueryParameter("programid", video_id);
		builder.appendQueryParameter("playtoken", playtoken);
		builder.appendQueryParameter("verifycode", Config.deviceid + "");
		builder.appendQueryParameter("auth", "no");

		// The rate parameter is added only when the server's rate list offers playRate; otherwise
		// the stream is requested without a rate.
		if (!TextUtils.isEmpty(playRate)) {
			if (mEvent.getRate_list().contains(playRate)) {
				builder.appendQueryParameter("rate", playRate);
			}
		}
		playUrl = builder.build().toString();
		System.out.println("BACKTV,playurl: " + playurl);
		// Tabs are rebuilt before playback starts, so every new item refreshes all four pages.
		showTypePagers();
		// When not logged in the login remind shows instead of playing; otherwise checkNetWork
		// chooses between playing and the mobile-data remind.
		if (Config.islogin == 0) {
			showRemindFragment(RemindFragment.REMIND_LOGIN);
		} else {
			checkNetWork(playUrl);
		}
	}

	/**
	 * Favourite state shown on favoriteTextView; set from each info response and flipped only
	 * after a successful favourite request.
	 */
	boolean isFavorite = false;

	/**
	 * -1 until a score is known, then 100 after praise or 0 after degrade; setPraise sends a
	 * request only while it is -1.
	 */
	int isScored = -1;

	/**
	 * Sets a new adapter on every call so all four pages are built again with the current item's
	 * data; the indicator is re-bound to the same pager each time.
	 */
	void showTypePagers() {
		if (indicator == null) {
			indicator = (TabPageIndicator) findViewById(R.id.videoview_indicator);
			pager = (ViewPager) findViewById(R.id.videoview_pager);
		}
		String[] categories = { "选集", "评论", "详情", "推荐" };
		pager.setAdapter(new TypePagerAdapter(categories));
		indicator.setViewPager(pager);
	}

	/**
	 * Series step for movie series and for movies reached through a recommendation: fetches up to
	 * 300 videos of series_id with the device id, stores them in videoLists and continues with
	 * getMovieSeriesItem. A null response leaves.
	 */
	private void getMovieSeriesList() {
		if (TextUtils.isEmpty(series_id)) {
			System.out.println("getSeriesList,series_id is not exist");
		} else {
			String connectUrl = "http://api.example:13160/media/series/get_info";
			RequestParams params = new RequestParams();
			params.put("accesstoken", Config.access_token);
			params.put("seriesid", series_id);
			params.put("pageidx", "1");
			params.put("pagenum", "300");
			params.put("deviceid", Config.deviceid + "");
			JSONApiHelper.callJSONAPI(VideoView_Movie.this,
					JSONApiHelper.CallbackType.ForceUpdate, connectUrl, params,
					new JSONApiHelper.StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								System.out.println("getdata: " + content);
								Gson gson = new GsonBuilder().create();
								SeriesInfoListObject seriesInfoListObject = gson
										.fromJson(content,
												SeriesInfoListObject.class);
								// videoLists is replaced wholesale; getMovieSeriesItem only logs
								// when the list is null or empty and no video_id is set.
								videoLists = seriesInfoListObject
										.getVideo_list();
								getMovieSeriesItem();
							} else {
								onBackPressed();
							}
						}

					});
		}
	}

	/**
	 * 电影播放的入口
	 */
	private void getMovieSeriesItem() {
		// An existing video_id wins; otherwise the first series video is taken. With neither,
		// nothing is requested and the screen stays as it was.
		if (!TextUtils.isEmpty(video_id)) {
			getMovieSeriesPlayInfo();
		} else {
			if (videoLists != null && videoLists.size() > 0) {
				video_id = videoLists.get(0).getVideo_id();
				getMovieSeriesPlayInfo();
			} else {
				System.out.println("movie~~ playSereis,sereisList is null");
			}
		}
	}

	/**
	 * Movie counterpart of getSeriesPlayInfo with the same steps: marks, favourite, score, default
	 * rate and then either a remind or playMovieSeriesItem. A non-zero ret only logs to stderr and
	 * a null response leaves.
	 */
	private void getMovieSeriesPlayInfo() {
		String url1 = "http://api.example:13160/media/video/get_info?accesstoken="
				+ Config.access_token
				+ "&videoid="
				+ video_id
				+ "&verifycode=" + Config.deviceid;// 获取数据地址
		JSONApiHelper.callJSONAPI(VideoView_Movie.this,
				JSONApiHelper.CallbackType.NoCache, url1, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("getMovieSeriesPlayInfo,content:"
									+ content);
							Gson gson = new Gson();
							mVideo = gson.fromJson(content, VideoDetail.class);
							if (mVideo != null && mVideo.getRet() == 0) {
								// Same reshaping of mark_info as in getSeriesPlayInfo: nine
								// characters are dropped, a "mark_list" key is put in front and
								// the text is wrapped in braces before parsing.
								if (mVideo.getMark_info() != null) {
									String text = mVideo.getMark_info()
											.substring(9);
									text = "\"mark_list\"" + text;
									text = "{" + text + "}";
									Gson gson1 = new Gson();
									System.out.println("markinfo: " + text);
									try {
										markInfo = gson1.fromJson(text,
												MarkInfo.class);
									} catch (JsonSyntaxException e) {
										markInfo = null;
										Log.d(TAG, e.toString());
									}
								}
								isFavorite = mVideo.getIs_favourite() != 0;
								isScored = mVideo.getMy_score();
								if (isFavorite) {
									favoriteTextView
											.setText(getResources()
													.getString(
															R.string.icon_detail_favorite_selected));
									favoriteTextView.setTextColor(getResources()
											.getColor(R.color.app_theme));
								} else {
									favoriteTextView
											.setText(getResources()
													.getString(
															R.string.icon_detail_favorite_unselected));
									favoriteTextView.setTextColor(Color.parseColor("#323232"));
								}

								// Only the first response picks a rate: definition above 0 chooses
								// hd, otherwise ld. Later items keep the existing playRate.
								if (TextUtils.isEmpty(playRate)) {
									if (mVideo.getDefinition() > 0) {
										rateButton.setText("高清"); // 视频的质量
										playRate = "hd";
									} else {
										rateButton.setText("标清"); // 视频的质量
										playRate = "ld";
									}
								}

								// Same remind choice as the look-back path: login when
								// Config.islogin is at most 0, otherwise value 3, which leads to a
								// purchase through remindListener.
								if (TextUtils.isEmpty(mVideo.getPlay_token())) {
									if (Config.islogin <= 0) {
										showRemindFragment(1);// 请登录
									} else {
										showRemindFragment(3);// 请购买
									}
									showTypePagers();

								} else {

									playMovieSeriesItem(mVideo.getDemand_url()
											.get(0), mVideo.getPlay_token());

								}
							} else {
								System.err
										.println("----getMovieSeriesPlayInfo,mVideo==null");
							}
						} else {
							onBackPressed();
						}
					}
				});
	}

	/**
	 * Builds the demand stream URL for a movie item with the same parameters as the look-back path
	 * except the time range; an empty url does nothing at all, not even the tabs.
	 */
	private void playMovieSeriesItem(String url, String playtoken) {
		if (!TextUtils.isEmpty(url)) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("playtype", "demand");
			builder.appendQueryParameter("protocol", "http");
			builder.appendQueryParameter("accesstoken", Config.access_token);
			builder.appendQueryParameter("programid", video_id);
			builder.appendQueryParameter("playtoken", playtoken);
			builder.appendQueryParameter("verifycode", Config.deviceid + "");
			builder.appendQueryParameter("auth", "no");

			if (!TextUtils.isEmpty(playRate)) {
				// Reads mVideo, so the movie info request must have finished; the rate parameter
				// is added only when the server lists playRate.
				if (mVideo.getRate_list().contains(playRate)) {
					builder.appendQueryParameter("rate", playRate);
				}
			}

			playUrl = builder.build().toString();
			System.out.println("playurl:  " + url);
			if (Config.islogin == 0) {
				showRemindFragment(RemindFragment.REMIND_LOGIN);
			} else {
				checkNetWork(playUrl);
			}

			showTypePagers(); // 显示标签页
		}
	}

	/**
	 * Handles a choice in the rate popup: saves the current position in seconds into offtime so
	 * prepareListener seeks back after the reload, stores the tapped view's tag as playRate and
	 * rebuilds the URL for the current item. Example: at 95,400 ms playback resumes at 95 s.
	 */
	View.OnClickListener selectRateListenner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the popup at once instead of waiting for the 3-second timer started in
			// showPopUp.
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			offtime = mVideoSurface.getCurrentPosition() / 1000;
			playRate = v.getTag().toString();
			if (playRate.equals("hd"))
				rateButton.setText("高清");
			if (playRate.equals("sd"))
				rateButton.setText("标清");
			if (playRate.equals("ld"))
				rateButton.setText("流畅");
			// Rebuilds from the stored info response, so the same play token is reused with only
			// the rate parameter changed.
			if (type == TYPE_BACKTV)
				playSeriesItem(mEvent.getDemand_url().get(0),
						mEvent.getPlay_token());
			else
				playMovieSeriesItem(mVideo.getDemand_url().get(0),
						mVideo.getPlay_token());

		}
	};

	/**
	 * Shared by the rate button and the two detail actions; the id decides between the rate popup,
	 * favourite toggling and the share-to-family dialog.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_program:
				showPopUp(v);
				break;
			case R.id.add_favorite:
				AddToMyFavorite();
				break;
			case R.id.add_homedsee:
				ShareToFamilyDialog dialog = new ShareToFamilyDialog();
				dialog.show(getSupportFragmentManager(), "ShareToFamilyDialog");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reacts to the remind fragment's button: hides the holder and the controller, then routes by
	 * the remind type to login, purchase or playing on mobile data.
	 */
	RemindFragment.RemindClickListener remindListener = new RemindFragment.RemindClickListener() {

		@Override
		public void onButtonClick(int _type) {
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
			switch (_type) {
			case RemindFragment.REMIND_LOGIN: // 登录
				Intent intent = new Intent(VideoView_Movie.this,
						LoginActivity.class);
				// FLAG_ACTIVITY_NEW_TASK starts LoginActivity as a new task; when it finishes,
				// onResume reruns the loading chain with the new login state.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case 3: // 购买
				// programtype is 3 for look-back and 2 otherwise, the same values as TYPE_BACKTV
				// and TYPE_MOIVE.
				int mtype = 2;
				if (type == TYPE_BACKTV)// 判断播放的是回看还是点播
					mtype = 3;
				String url = "http://api.example:13160/feemanager/ordermanager/get_price_info?accesstoken="
						+ Config.access_token
						+ "&programid="
						+ video_id
						+ "&programtype=" + mtype;// 获取价格信息地址
				JSONApiHelper.callJSONAPI(VideoView_Movie.this,
						JSONApiHelper.CallbackType.NoCache, url, null,
						new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if (content != null) {
									Log.i(TAG, " get price info: " + content);
									Gson gson = new Gson();
									PriceInfoObject response = gson.fromJson(
											content, PriceInfoObject.class);
									List<PriceInfoObject.PriceTargetItem> listItem = response
											.getTarget_list();
									// Only the first price target is bought; an empty target list
									// toasts failure and leaves the screen.
									if (listItem != null && listItem.size() > 0) {
										post(video_id, listItem.get(0)
												.getTarget_id(), listItem
												.get(0).getTarget_type());
									} else {
										Toast.makeText(VideoView_Movie.this,
												"购买失败！", Toast.LENGTH_SHORT)
												.show();
										onBackPressed();
									}
								}
							}
						});
				break;
			case RemindFragment.REMIND_NOWIFI: // 继续播放
				// Continue on mobile data plays the URL built earlier and skips checkNetWork.
				play(playUrl);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Sends the current item to the TV through SendMessage with a one-element JSON array of the id
	 * and a position in seconds; video ids and event ids use different payload keys and message
	 * arguments. When the player reports under one second, the stored offtime is sent instead.
	 * Long.parseLong requires a numeric id.
	 */
	View.OnClickListener pushListener = new View.OnClickListener() {
		// 推送给电视
		@Override
		public void onClick(View v) {
			try {
				if (!TextUtils.isEmpty(video_id)) {
					if (type != TYPE_BACKTV) { // 电影类型
						JSONObject paras = new JSONObject();
						paras.put("videoid", Long.parseLong(video_id));
						if (mVideoSurface.getCurrentPosition() / 1000 == 0) {
							paras.put("offtime", offtime);
						} else {
							paras.put("offtime",
									mVideoSurface.getCurrentPosition() / 1000);
						}
						JSONArray parameter = new JSONArray();
						parameter.put(paras);
						SendMessage.getInstance(VideoView_Movie.this)
								.sendPushMessage(10102L, 2, parameter);
					} else {
						JSONObject para = new JSONObject();
						para.put("eventid", Long.parseLong(video_id));
						if (mVideoSurface.getCurrentPosition() / 1000 == 0) {
							para.put("offtime", offtime);
						} else {
							para.put("offtime", mVideoSurface
									.getCurrentPosition() / 1000);
						}
						JSONArray parameter = new JSONArray();
						parameter.put(para);
						SendMessage.getInstance(VideoView_Movie.this)
								.sendPushMessage(10102L, 4, parameter);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Toggles between portrait and landscape by the stored orientation; a reverse-landscape state
	 * also returns to portrait.
	 */
	View.OnClickListener fullListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {// ->竖屏
				showPortraitPlayer();
			}
		}
	};

	/**
	 * The controller is hidden first so it does not stay over the dialog opened by switchFragment.
	 */
	View.OnClickListener moreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mMediaController.hide();
			switchFragment(Fragment_more);
		}
	};

	View.OnClickListener epizodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mMediaController.hide();
			switchFragment(Fragment_idx);
		}
	};

	/**
	 * onSuccess reloads the comment list after a post; onBack restores an unsent draft into the
	 * input field with the cursor at its end.
	 */
	CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {
		@Override
		public void onSuccess() {
			getComments(video_id);
		}

		@Override
		public void onBack(String content) {
			if (!TextUtils.isEmpty(content)) {
				writeComment.setText(content);
				writeComment.setSelection(content.length());
			}
		}
	};

	/**
	 * Starts playback and seeks once to offtime; resetting offtime to 0 makes later prepares, such
	 * as the next episode, start from the beginning unless something sets it again. Example:
	 * offtime 95 seeks to 95,000 ms.
	 */
	IMediaPlayer.OnPreparedListener prepareListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		@SuppressLint("ShowToast")
		public void onPrepared(IMediaPlayer player) {
			mVideoSurface.start();
			if (offtime > 0) {
				mVideoSurface.seekTo(offtime * 1000);
			}
			offtime = 0;
		}
	};

	/**
	 * extra 404 and 401 only show a toast and keep the screen open; any other extra closes the
	 * activity. The listener always returns true.
	 */
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer player, int what, int extra) {
			if (extra == 404) {
				Toast.makeText(VideoView_Movie.this, "资源已被删除",
						Toast.LENGTH_SHORT).show();
			} else if (extra == 401) {
				Toast.makeText(VideoView_Movie.this, "鉴权失败",
						Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
			return true;
		}
	};

	IMediaPlayer.OnCompletionListener completeListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer player) {
			onPlayEnd();
		}
	};

	/**
	 * Called on completion and from the controller's next button: look-back moves to the next
	 * event, a single movie to a recommendation, and a series to its next video unless it has
	 * exactly one.
	 */
	public void onPlayEnd() {
		if (type == TYPE_BACKTV) {
			PlayNext();
		} else if (type == TYPE_MOIVE) { // 电影
			playRecommend();

		} else if (type == TYPE_MOIVE_SERRIES) {
			if (videoLists.size() == 1) {
				playRecommend();
			} else {
				playMovieNext();
			}
		}
	}

	/**
	 * Finds video_id by linear search. When it is the last entry or not found, index reaches size
	 * - 1 or size and recommendations play instead. Example: with 3 videos, index 1 moves to index
	 * 2, while index 2 gives 2 >= 2 and plays a recommendation.
	 */
	private void playMovieNext() {
		int index = 0;
		while (index < videoLists.size()
				&& !videoLists.get(index).getVideo_id().equals(video_id)) {
			index++;
		}
		if (index >= videoLists.size() - 1) {
			Toast.makeText(VideoView_Movie.this, "没有下一集了,即将播放推荐节目",
					2000).show();
			playRecommend();
		} else {
			Toast.makeText(VideoView_Movie.this, "正在为您播放下一集...", 2000)
					.show();
			video_id = videoLists.get(index + 1).getVideo_id();
			getMovieSeriesItem();
		}

	}

	/**
	 * Asks for five recommendations for video_id and jumps to the first entry of this screen's
	 * kind: type 4 for look-back, type 2 otherwise. An entry whose id equals its series id clears
	 * video_id so the list step starts at the first episode. If no entry matches, nothing changes.
	 */
	void playRecommend() {
		String url = "http://api.example:13160/recommend/get_recommend_by_id";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", video_id);
		params.put("num", "5");
		params.put("sdsize", "178x142");
		params.put("hdsize", "253x142");
		params.put("vodsize", "163x198");
		params.put("chnlsize", "163x198");
		params.put("appsize", "163x198");
		JSONApiHelper.callJSONAPI(VideoView_Movie.this,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(content,
									RecommendData.class);
							// A response without a first list leaves the screen; a null content is
							// ignored.
							if (response.getListByIndex(0) == null) {
								onBackPressed();
								return;
							}
							if (type == TYPE_BACKTV) {
								List<RecommendData.RecommendInfo> tempList = response
										.getListByIndex(0);
								for (RecommendData.RecommendInfo info : tempList) {
									if (info.getType() == 4) {
										series_id = info.getSeries_id();
										if (info.getSeries_id().equals(
												info.getId()))
											video_id = null;
										else
											video_id = info.getId();
										getSeriesList();
										break;
									}
								}
							} else {
								List<RecommendData.RecommendInfo> tempList = response
										.getListByIndex(0);
								for (RecommendData.RecommendInfo info : tempList) {
									if (info.getType() == 2) {
										series_id = info.getSeries_id();
										if (info.getSeries_id().equals(
												info.getId()))
											video_id = null;
										else
											video_id = info.getId();
										getMovieSeriesList();
										break;
									}
								}
							}

						}

					}
				});
	}

	/**
	 * Same next-index search as playMovieNext but over seriesData's events; after the last event,
	 * or when video_id is not in the list, it plays a recommendation. Nothing happens before
	 * seriesData is loaded.
	 */
	private void PlayNext() {
		if (seriesData != null) {
			List<SearchSeriesData.SearchSeriestItem> temp = seriesData
					.getEvent_list();
			int index = 0;
			while (index < temp.size()
					&& !temp.get(index).getEvent_id().equals(video_id)) {
				index++;
			}
			if (index >= temp.size() - 1) {
				Toast.makeText(VideoView_Movie.this, "正在为您播放推荐节目",
						Toast.LENGTH_SHORT).show();
				playRecommend();
			} else {
				video_id = temp.get(index + 1).getEvent_id();
				getSeriesPlayInfo();
			}
		}
	}

	/**
	 * Every tab adapter starts with this inflated header as its first row.
	 */
	private void addHFreeListView(MergeAdapter adapter) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.hfreelistviewhead, null);
		adapter.addView(view);
	}

	/**
	 * These values serve as switch selectors and, as strings, as the dialog-fragment tags looked
	 * up in switchFragment; Fragment_share has no case there.
	 */
	private static final int Fragment_more = 1;
	private static final int Fragment_idx = 2;
	private static final int Fragment_share = 4;
	private static final int Fragment_recomend = 3;
	private static final int Fragment_detail = 5;

	/**
	 * One listener serves the controller's more menu and every dialog fragment, so episode picks,
	 * detail and recommendation buttons from either place take the same path.
	 */
	MoreListener moreItemListener = new MoreListener() {

		@Override
		public void onRecomendClick() {
			mMediaController.hide();
			switchFragment(Fragment_recomend);
		}

		@Override
		public void onFavoriteClick() {
			AddToMyFavorite();
		}

		@Override
		public void onDetailClick() {
			mMediaController.hide();
			switchFragment(Fragment_detail);
		}

		@Override
		public void onSeriesItemClick(String eventid, String seriesid) {
			// A null series id means another episode of the current series, so only the info step
			// runs again. Otherwise the whole series is reloaded and the pager jumps back to the
			// episode tab.
			if (seriesid == null) { // 看某一集
				video_id = eventid;
				if (type == TYPE_BACKTV) {
					getSeriesPlayInfo();
				} else {
					getMovieSeriesPlayInfo();
				}

			} else {
				video_id = eventid;
				series_id = seriesid;
				if (type == TYPE_BACKTV) {
					getSeriesList();
				} else {
					getMovieSeriesList();
				}
				pager.setCurrentItem(0);
			}

		}

		@Override
		public void onScreenChanged() {
			showPortraitPlayer();
		}

		@Override
		public void onNextClick() {
			onPlayEnd();
		}

		@Override
		public void onChannelSwitch(boolean up) {

		}

		@Override
		public void onAuthTimed() {

		}

	};

	private int mSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Gesture mode: 0 none, 1 seek, 2 brightness, 3 volume; fixed by the first move beyond the
	 * slop and kept until the finger lifts.
	 */
	private int operation = 0;

	/**
	 * Reads drags that reach the activity as player gestures while no remind is visible. The first
	 * move beyond the slop fixes the mode from the dominant axis and the start side, and later
	 * moves send deltas from the down point. It always returns true so the whole gesture keeps
	 * arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { // 控制发生move或者onclick
		if (remindView.getVisibility() != View.VISIBLE) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				operation = 0;
				mDownX = event.getX();
				mDownY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = event.getX() - mDownX;
				float deltaY = event.getY() - mDownY;
				if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
					if (operation == 0) {
						// A horizontal move at least as large as the vertical one selects seek;
						// otherwise the down x position decides between brightness and volume, and
						// ShowMessage shows the matching hint.
						if (Math.abs(deltaX) >= Math.abs(deltaY)) {
							operation = 1; // 拖动
						} else if (mDownX < windowHeight / 2) { // 亮度调节
							operation = 2;
						} else {
							operation = 3;
						}
						mMediaController.ShowMessage(operation);
					} else if (operation == 1) {
						// Seek fraction is deltaX divided by windowHeight and then by 2. Example:
						// deltaX 300 with windowHeight 1920 gives about 0.078.
						float percent = deltaX / windowHeight / 2;
						mMediaController.showProgress(percent);
					} else if (operation == 2) { // 亮度调节
						// Upward drags give positive values. Example: deltaY -540 with windowWidth
						// 1080 gives 0.5.
						float percentBrightness = -deltaY / windowWidth;
						mMediaController.onBrightnessSlide(percentBrightness);
					} else {
						// Volume moves 1.5 times as fast as brightness: deltaY -540 with
						// windowWidth 1080 gives 0.75.
						float percentVolume = (float) (-1.5 * deltaY / windowWidth);
						mMediaController.onVolumeSlide(percentVolume);
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				// DismissMessage runs only if a gesture actually started, so a plain tap leaves
				// the hints untouched.
				if (operation != 0) {
					mMediaController.DismissMessage(operation);
				}
				operation = 0;
				break;
			}
		}
		return true;
	}

	/**
	 * -1 until initUI reads the display size in onCreate.
	 */
	int windowWidth = -1;
	int windowHeight = -1;

	/**
	 * Builds the rate popup from the current item's definition and rate list. Only one of the sd
	 * or hd rows is shown, depending on whether definition is 0, and ld is enabled only when the
	 * rate list offers it. The width is a fraction of Config.screenHeight, and the popup opens 60
	 * dp above the tapped button.
	 */
	private void showPopUp(View v) {
		int definition;
		View popView;
		if (type == TYPE_BACKTV) {
			definition = mEvent.getDefinition();
		} else {
			definition = mVideo.getDefinition();
		}
		popView = LayoutInflater.from(this).inflate(R.layout.pop_window,
				null, false);
		List<String> rateList;
		if (type == TYPE_BACKTV) {
			rateList = mEvent.getRate_list();
			popupWindow = new PopupWindow(popView, Config.screenHeight / 10,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			rateList = mVideo.getRate_list();
			popupWindow = new PopupWindow(popView, Config.screenHeight / 9,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, together with outside-touchable, a tap outside the
		// popup closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		if (definition == 0) {
			TextView sd = ((TextView) popView.findViewById(R.id.sd));
			sd.setVisibility(View.VISIBLE);
			sd.setOnClickListener(selectRateListenner);
			sd.setEnabled(true);
		} else {
			TextView hd = ((TextView) popView.findViewById(R.id.hd));
			hd.setVisibility(View.VISIBLE);
			hd.setOnClickListener(selectRateListenner);
			hd.setEnabled(true);
		}

		TextView ld = ((TextView) popView.findViewById(R.id.ld));
		ld.setOnClickListener(selectRateListenner);
		if (rateList != null && rateList.contains("ld")) {
			ld.setEnabled(true);
		} else
			ld.setEnabled(false);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - (int) Config.dp2px(60));
		// Closes the popup 3 seconds after opening whether or not a rate was picked.
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 3000);
	}

	/**
	 * Stops any current stream, sets the new URI and fills the title, marks and seek preview from
	 * mEvent or mVideo; starting and seeking happen later in prepareListener.
	 */
	public void play(String playUrl) {
		if (mVideoSurface != null) {
			mVideoSurface.stopPlayback();
		}
		mVideoSurface.setVideoURI(Uri.parse(playUrl));
		if (type == TYPE_BACKTV) {
			mName.setText(mEvent.getEvent_name() + "  "
					+ mEvent.getShowEvent_idx());
			if (markInfo != null && markInfo.getMark_list() != null
					&& markInfo.getMark_list().size() > 0) {
				// Look-back marks get the event length (end minus start) and the start time as
				// base; the movie branch passes the duration and a base of 0.
				mMediaController.setMarkInfo(markInfo, mEvent.getEnd_time()
						- mEvent.getStart_time(), mEvent.getStart_time());
				mMediaController.setStartTime(mEvent.getStart_time());
				mSeekPreviewHandler.setMarkInfo(markInfo);
			}
			mSeekPreviewHandler.setEventDetail(mEvent);

		} else {
			if (markInfo != null && markInfo.getMark_list() != null
					&& markInfo.getMark_list().size() > 0) {
				mMediaController.setMarkInfo(markInfo, mVideo.getDuration(), 0);
				mSeekPreviewHandler.setMarkInfo(markInfo);
			}
			mName.setText(mVideo.getVideo_name());
			mSeekPreviewHandler.setVideoDetail(mVideo);
		}
	}

	/**
	 * Decides how to start a URL from the network kind. No network toasts and leaves, and wifi
	 * plays. Mobile data consults the "set" preferences: nonwifiremind defaults to 1, which
	 * reminds every time, 0 reminds once and records isRemind, and any other value plays without
	 * asking. Unknown kinds do nothing.
	 */
	public void checkNetWork(String playUrl) {
		int mtype = NetWorkUtils.getNetWorkType(this);
		switch (mtype) {
		case NetWorkUtils.NETWORK_NONE: // 无网络
			Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
			onBackPressed();
			break;
		case NetWorkUtils.NETWORK_2G:
		case NetWorkUtils.NETWORK_3G:
		case NetWorkUtils.NETWORK_4G: // 如果非wifi
			SharedPreferences preferences = getSharedPreferences("set",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			int remindtimes = preferences.getInt("nonwifiremind", 1);
			Boolean isRemind = preferences.getBoolean("isRemind", false);
			if (remindtimes == 1 || (remindtimes == 0 && !isRemind)) {
				// With the once-only setting the flag is saved before the remind shows, so the
				// next item on mobile data plays directly.
				if (remindtimes == 0)
					editor.putBoolean("isRemind", true).commit();
				showRemindFragment(RemindFragment.REMIND_NOWIFI);
			} else {
				play(playUrl);
			}
			break;
		case NetWorkUtils.NETWORK_WIFI: // wifi
			play(playUrl);
			break;
		default:
			break;
		}
	}

	/**
	 * False after doPause stopped playback for lack of wifi; the receiver offers doResume only
	 * while it is false.
	 */
	boolean networkAvailable = true;

	/**
	 * Comment tab layout: the header, the praise and degrade row, then cAdapter. cAdapter starts
	 * empty and getComments fills it when its response arrives.
	 */
	void showEventComments(String id, ListView listview) {

		MergeAdapter mergeAdapter = new MergeAdapter();
		addHFreeListView(mergeAdapter);
		View cView = LayoutInflater.from(VideoView_Movie.this).inflate(
				R.layout.comment_write, listview, false);
		showPraise(cView);
		mergeAdapter.addView(cView);
		cAdapter = new CommentAdapter(new ArrayList<CommentListObject.CommentListItem>());
		mergeAdapter.addAdapter(cAdapter);
		listview.setAdapter(mergeAdapter);
		getComments(id);
	}

	/**
	 * Recommendation tab: asks for 20 entries and keeps those of this screen's kind, type 4 for
	 * look-back and 2 otherwise. The size check runs after each add, so at most 11 entries are
	 * kept.
	 */
	void getRecommend(String id, final ListView listview) {
		String url = "http://api.example:13160/recommend/get_recommend_by_id";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", id);
		params.put("num", "20");
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("chnlsize", "90x90");
		params.put("appsize", "142x172");
		params.put("musicsize", "142x172");
		JSONApiHelper.callJSONAPI(VideoView_Movie.this,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(content,
									RecommendData.class);
							if (response.getRecommendList() != null) {
								MergeAdapter mergeAdapter = new MergeAdapter();
								addHFreeListView(mergeAdapter);
								List<RecommendData.RecommendInfo> tempList = new ArrayList<RecommendData.RecommendInfo>();
								if (type == TYPE_BACKTV) {
									for (RecommendData.RecommendInfo info : response
											.getListByIndex(0)) {
										if (info.getType() == 4) {// 选择类型是电视类型
											tempList.add(info);
										}
										if (tempList.size() > 10)
											break;
									}
								} else {
									for (RecommendData.RecommendInfo info : response
											.getListByIndex(0)) {
										if (info.getType() == 2) {
											tempList.add(info);
										}
										if (tempList.size() > 10)
											break;
									}
								}

								mergeAdapter.addAdapter(new ProgramAdapter(
										VideoView_Movie.this, tempList));
								listview.setAdapter(mergeAdapter);
							}
						}
					}
				});
	}

	/**
	 * Details tab for look-back, built as one HTML TextView from mEvent. Director, actors and
	 * label fall back to 无; region, year and description are always 无. Duration is end minus start
	 * divided by 60 and shown in minutes, so a difference of 5400 shows 90分钟. Nothing is shown
	 * without mEvent.
	 */
	void getEventDetail(String id, ListView listView) {
		if (!TextUtils.isEmpty(id) && mEvent != null) {
			View info = LayoutInflater.from(VideoView_Movie.this).inflate(
					R.layout.block_details_info, listView, false);
			MergeAdapter mergeAdapter = new MergeAdapter();
			addHFreeListView(mergeAdapter);
			TextView textview = (TextView) info.findViewById(R.id.video_content);
			String text1, text3, text5, text7, text9, text11, text13, text15;

			text1 = mEvent.getEvent_name();
			text3 = mEvent.getDirector();
			if (TextUtils.isEmpty(text3))
				text3 = "无";
			text5 = "无";
			text7 = "无";
			text9 = mEvent.getActors(); // 演员
			if (TextUtils.isEmpty(text9))
				text9 = "无";
			text11 = mEvent.getLabel_name(); // 标签
			if (TextUtils.isEmpty(text11))
				text11 = "无";
			long duration = mEvent.getEnd_time() - mEvent.getStart_time();// 节目时长

			text13 = (duration / 60) + "分钟";
			text15 = "无";

			String textStr1 = "<big><font  color='#000000'>" + text1
					+ "</font></big> &nbsp &nbsp";
			String textStr2 = "<font  size='2' color='#000000'>导演:</font>";
			String textStr3 = "<font  size='2' color='#929292'>" + text3
					+ "</font>  &nbsp &nbsp";
			String textStr4 = "<font  size='2' color='#000000'>地区:</font>";
			String textStr5 = "<font  size='2' color='#929292'>" + text5
					+ "</font>  &nbsp &nbsp";
			String textStr6 = "<font  size='2' color='#000000'>年份:</font>";
			String textStr7 = "<font  size='2' color='#929292'>" + text7
					+ "</font> &nbsp &nbsp";
			String textStr8 = "<font  size='2' color='#000000'>演员:</font>";
			String textStr9 = "<font  size='2' color='#929292'>" + text9
					+ "</font> &nbsp &nbsp";
			String textStr10 = "<font  size='2' color='#000000'>类型:</font>";
			String textStr11 = "<font  size='2' color='#929292'>" + text11
					+ "</font> &nbsp &nbsp";
			String textStr12 = "<font  size='2' color='#000000'>时长:</font>";
			String textStr13 = "<font  size='2' color='#929292'>" + text13
					+ "</font> &nbsp &nbsp";
			String textStr14 = "<font  size='2' color='#000000'>详情:</font>";
			String textStr15 = "<font  size='2' color='#929292'>" + text15
					+ "</font>";

			textview.setText(Html.fromHtml(textStr1 + textStr2 + textStr3
					+ textStr4 + textStr5 + textStr6 + textStr7 + textStr8
					+ textStr9 + textStr10 + textStr11 + textStr12 + textStr13
					+ textStr14 + textStr15));
			mergeAdapter.addView(info);
			listView.setAdapter(mergeAdapter);
		}

	}

	/**
	 * Episode tab for look-back: a BucketListAdapter over seriesData's events, given 5 as its
	 * bucket argument; seriesData must already be loaded.
	 */
	void getEventTVShow(ListView listview) {
		List<SearchSeriesData.SearchSeriestItem> list = seriesData
				.getEvent_list();
		if (list != null) {
			MergeAdapter mergeAdapter = new MergeAdapter();
			addHFreeListView(mergeAdapter);
			mergeAdapter.addAdapter(new TVShowAdapter(VideoView_Movie.this,
					list));
			listview.setAdapter(mergeAdapter);
		}
	}

	/**
	 * For a single movie a one-item list is built from mVideo; for a series the videoLists
	 * reference itself is used. Any other type leaves the list empty.
	 */
	void getMovieTVShow(ListView listview) {
		List<SeriesInfoListObject.SeriesInfoListItem> seriesList = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
		if (type == TYPE_MOIVE) {
			SeriesInfoListObject.SeriesInfoListItem item = new SeriesInfoListObject.SeriesInfoListItem();
			item.setVideo_name(mVideo.getVideo_name());
			item.setVideo_id(video_id);
			item.setSeries_idx("");
			item.setDuration(mVideo.getDuration());
			seriesList.add(item);
		} else if (type == TYPE_MOIVE_SERRIES) {
			seriesList = videoLists;
		}

		MergeAdapter mergeAdapter = new MergeAdapter();
		addHFreeListView(mergeAdapter);
		mergeAdapter.addAdapter(new MovieShowAdapter(VideoView_Movie.this,
				seriesList));
		listview.setAdapter(mergeAdapter);
	}

	/**
	 * Details tab for both movie kinds, built like getEventDetail but every field comes from
	 * mVideo and duration is seconds divided by 60. Nothing is shown while id is empty or mVideo
	 * is null.
	 */
	void getMovieDetail(String id, ListView listView) { // 获取详情
		if (!TextUtils.isEmpty(id)) {
			View info = LayoutInflater.from(VideoView_Movie.this).inflate(
					R.layout.block_details_info, listView, false);
			if (mVideo != null) {
				MergeAdapter mergeAdapter = new MergeAdapter();
				addHFreeListView(mergeAdapter);
				TextView textview = (TextView) info
						.findViewById(R.id.video_content);
				String text1, text3, text5, text7, text9, text11, text13, text15;

				text1 = mVideo.getVideo_name();
				text3 = mVideo.getDirector();
				text5 = mVideo.getCountry();
				text7 = mVideo.getScreen_time();
				text9 = mVideo.getActors();
				text11 = mVideo.getLabel_name(); // 类型
				int duration = mVideo.getDuration();

				text13 = (duration / 60) + "分钟";
				text15 = mVideo.getDesc();

				String textStr1 = "<big><font color='#000000'>" + text1
						+ "</font></big> &nbsp &nbsp";
				String textStr2 = "<font  size='2' color='#000000'>导演:</font>";
				String textStr3 = "<font  size='2' color='#929292'>" + text3
						+ "</font> &nbsp &nbsp";
				String textStr4 = "<font  size='2' color='#000000'>地区:</font>";
				String textStr5 = "<font  size='2' color='#929292'>" + text5
						+ "</font> &nbsp &nbsp";
				String textStr6 = "<font  size='2' color='#000000'>年份:</font>";
				String textStr7 = "<font  size='2' color='#929292'>" + text7
						+ "</font> &nbsp &nbsp";
				String textStr8 = "<font  size='2' color='#000000'>演员:</font>";
				String textStr9 = "<font  size='2' color='#929292'>" + text9
						+ "</font> &nbsp &nbsp";
				String textStr10 = "<font  size='2' color='#000000'>类型:</font>";
				String textStr11 = "<font  size='2' color='#929292'>" + text11
						+ "</font> &nbsp &nbsp";
				String textStr12 = "<font  size='2' color='#000000'>时长:</font>";
				String textStr13 = "<font  size='2' color='#929292'>" + text13
						+ "</font> &nbsp &nbsp";
				String textStr14 = "<font  size='2' color='#000000'>详情:</font>";
				String textStr15 = "<font  size='2' color='#929292'>" + text15
						+ "</font>";

				String textString = textStr1 + textStr2 + textStr3 + textStr4
						+ textStr5 + textStr6 + textStr7 + textStr8 + textStr9
						+ textStr10 + textStr11 + textStr12 + textStr13
						+ textStr14 + textStr15;

				textview.setText(Html.fromHtml(textString));
				mergeAdapter.addView(info);
				listView.setAdapter(mergeAdapter);
			}
		}
	}

	/**
	 * 显示赞 踩
	 */
	void showPraise(View view) {
		// One listener serves both the icon and the label of each side: up sends score 100 and
		// down sends score 0 to setPraise.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.up_icon:
				case R.id.up_text:
					setPraise(video_id, 100);
					break;
				case R.id.down_icon:
				case R.id.down_text:
					setPraise(video_id, 0);
					break;
				default:
					break;
				}
			}
		};
		up_icon = (TextView) view.findViewById(R.id.up_icon);
		up_text = (TextView) view.findViewById(R.id.up_text);
		down_icon = (TextView) view.findViewById(R.id.down_icon);
		down_text = (TextView) view.findViewById(R.id.down_text);
		Icon.applyTypeface(up_icon);
		Icon.applyTypeface(down_icon);
		up_icon.setOnClickListener(listener);
		up_text.setOnClickListener(listener);
		down_icon.setOnClickListener(listener);
		down_text.setOnClickListener(listener);
		// setPraise
		if (type == TYPE_BACKTV) {
			up_text.setText(mEvent.getShowPraise_num());
			down_text.setText(mEvent.getShowDegrade_num());
		} else if (type == TYPE_MOIVE) {
			up_text.setText(mVideo.getShowPraise_num());
			down_text.setText(mVideo.getShowDegrade_num());
		}

		// The side the user already scored is highlighted from isScored as set by the last info
		// response or setPraise.
		if (isScored == 100) {
			up_icon.setText(getResources().getString(
					R.string.icon_detail_up_selected));
			up_icon.setTextColor(getResources().getColor(R.color.app_theme));
		} else if (isScored == 0) {
			down_icon.setText(getResources().getString(
					R.string.icon_detail_down_selected));
			down_icon.setTextColor(getResources().getColor(R.color.app_theme));
		}
	}

	/**
	 * Collects stored replies whose quote string contains the comment id. Because contains is
	 * used, a quote string that holds several ids separated by | counts as a reply to each of
	 * them.
	 */
	List<CommentListObject.CommentListItem> getAllReply(String commentid) {
		List<CommentListObject.CommentListItem> items = new ArrayList<CommentListObject.CommentListItem>();
		for (CommentListObject.CommentListItem item : deleteItems) {
			if (item.getQuote_comment().contains(commentid))
				items.add(item);
		}
		return items;
	}

	/**
	 * Adds one inflated row per reply to the parent comment's container. Each row names the author
	 * of the quoted comment when it is found in either list, and its reply icon opens a
	 * CommentPopupWindow addressed to that reply's author.
	 */
	void addViews(LinearLayout view, List<CommentListObject.CommentListItem> items) {
		System.out.println("--------addviews : " + items.size());
		if (items != null) {
			if (items.size() > 0) {
				for (final CommentListObject.CommentListItem item : items) {
					View childView = LayoutInflater.from(VideoView_Movie.this)
							.inflate(R.layout.replycommentview, view, false);
					RoundImageView image = (RoundImageView) childView
							.findViewById(R.id.comment_read_img);
					if (!TextUtils.isEmpty(item.geticon())) {
						SharedImageFetcher.getSharedFetcher(image.getContext())
								.loadImage(item.geticon(), image);
					}
					TextView icon = (TextView) childView
							.findViewById(R.id.reply_icon);
					Icon.applyTypeface(icon);
					TextView user = (TextView) childView
							.findViewById(R.id.comment_read_label);

					String date = TimeHelper.getDateTimeString_c(item.getTime());// 评论时间
					user.setText(item.getUser_name() + "  " + date);
					TextView content = (TextView) childView
							.findViewById(R.id.comment_read_content);
					String str = item.getQuote_comment();
					// The quote string up to the first | is taken as the answered comment's id;
					// for example "45|12" looks up "45".
					if (str.contains("|"))
						str = str.split("\\|")[0];
					CommentListObject.CommentListItem origin = getCommentById(str);
					if (origin != null)
						content.setText("回复 " + origin.getUser_name() + " ："
								+ item.getComment());
					else
						content.setText("回复  ：" + item.getComment());

					icon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CommentPopupWindow window = new CommentPopupWindow(
									VideoView_Movie.this, video_id, item
											.getUser_name(), item.getComment_id());
							window.showAtLocation(
									(View) findViewById(R.id.videoview_backlook_list),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							window.setCommentListener(commentListener);
						}
					});
					view.addView(childView);
				}

			}
		}

	}

	/**
	 * Searches commentListItems first and then the stored replies, and returns the first id match
	 * or null when neither holds it.
	 */
	CommentListObject.CommentListItem getCommentById(String comment_id) {
		for (CommentListObject.CommentListItem item : commentListItems) {
			if (item.getComment_id().equals(comment_id))
				return item;
		}
		for (CommentListObject.CommentListItem item : deleteItems) {
			if (item.getComment_id().equals(comment_id))
				return item;
		}
		return null;
	}

	/**
	 * Adapter for top-level comments in the comment tab, each row also showing its replies.
	 * convertView is ignored, so every call inflates a fresh row and a fresh reply container for
	 * addViews to fill.
	 */
	class CommentAdapter extends BaseAdapter {

		List<CommentListObject.CommentListItem> list = new ArrayList<CommentListObject.CommentListItem>();

		public CommentAdapter(List<CommentListObject.CommentListItem> _list) {
			this.list = _list;
		}

		/**
		 * Swapping the list and notifying makes the ListView redraw with the new comments.
		 */
		public void setList(List<CommentListObject.CommentListItem> _list) {
			this.list = _list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (list != null) {
				if (list.size() > 0)
					return list.size();
				else
					return 0;
			} else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Positions outside the list return null instead of a view.
			View v = null;
			if (list != null && list.size() > 0 && position < list.size()) {
				System.out.println("CommentAdapter,position:" + position
						+ "  commentlist,,size" + list.size());
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_comment, parent, false);
				final CommentRead myView = new CommentRead();
				myView.comment_read_img = (RoundImageView) v
						.findViewById(R.id.comment_read_img);
				myView.comment_read_content = (TextView) v
						.findViewById(R.id.comment_read_content);
				myView.comment_read_label = (TextView) v
						.findViewById(R.id.comment_read_label);

				myView.replyicon = (TextView) v.findViewById(R.id.reply_icon);
				Icon.applyTypeface(myView.replyicon); // 设置字体
				myView.comment_read_content.setText(list.get(position)
						.getComment());

				String date = TimeHelper.getDateTimeString_c(list.get(position)
						.getTime());// 评论时间
				myView.comment_read_label.setText(list.get(position)
						.getUser_name() + "  " + date);
				// The default avatar is set first so a row shows an image even when there is no
				// icon URL or the load has not finished.
				myView.comment_read_img.setImageResource(R.drawable.user0);
				if (!TextUtils.isEmpty(list.get(position).geticon())) {
					SharedImageFetcher.getSharedFetcher(
							myView.comment_read_img.getContext()).loadImage(
							list.get(position).geticon(),
							myView.comment_read_img);// 获取图片
				}
				LinearLayout commentView = (LinearLayout) v
						.findViewById(R.id.commentView);
				List<CommentListObject.CommentListItem> items = getAllReply(list.get(position)
						.getComment_id());
				addViews(commentView, items); // 获取回复

				myView.replyicon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Remembers the tapped comment, and its author and id address the reply
						// window.
						clickitem = list.get(position);
						System.out.println("comment click "
								+ clickitem.getUser_name());
						CommentPopupWindow window = new CommentPopupWindow(
								VideoView_Movie.this, video_id, clickitem
										.getUser_name(), clickitem.getComment_id());
						window.showAtLocation(
								(View) findViewById(R.id.videoview_backlook_list),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						window.setCommentListener(commentListener);
					}
				});

			}
			return v;
		}

		class CommentRead {
			TextView comment_read_content;
			TextView comment_read_label;
			TextView replyicon;
			RoundImageView comment_read_img;
		}

	}

	/**
	 * Sets up the comment input bar. The EditText is not focusable, so a tap opens
	 * CommentPopupWindow for the actual typing; the number passed to it is the list size plus one,
	 * so 7 comments give "8". It uses the id passed in when the page was built.
	 */
	void showWriteComments(final String video_id, final View view) {
		final TextView icon = (TextView) view.findViewById(R.id.input_icon);
		Icon.applyTypeface(icon);
		SharedPreferences preferences = getSharedPreferences("homed",
				Context.MODE_PRIVATE);
		String url = preferences.getString("icon_url", null); // 获取评论头像
		writeComment = (EditText) view.findViewById(R.id.input_comment);

		if (commentListItems != null && commentListItems.size() > 0) {
			writeComment.setHint("发表第" + (commentListItems.size() + 1) + "条评论");

		} else {
			writeComment.setHint("发表第1条评论");

		}
		writeComment.setFocusable(false);

		writeComment.setOnClickListener(new View.OnClickListener() {
			// 输入评论 提供字段
			@Override
			public void onClick(View v) {
				int i = 1;
				if (commentListItems != null && commentListItems.size() > 0) {
					i = commentListItems.size() + 1;
				}
				CommentPopupWindow window = new CommentPopupWindow(
						VideoView_Movie.this, video_id, null, i + "");
				window.showAtLocation(
						(View) findViewById(R.id.videoview_backlook_list),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				window.setCommentListener(commentListener);

			}
		});

	}

	/**
	 * Loads up to 100 comments for the id with asc=0. Replies go to deleteItems in reverse order
	 * and are removed from the list given to cAdapter, then the input hint is refreshed.
	 */
	void getComments(String video_id) {
		String url = "http://api.example:13160/score/get_history_comment?accesstoken="
				+ Config.access_token
				+ "&id="
				+ video_id
				+ "&pageidx=1&pagenum=100&asc=0";
		JSONApiHelper.callJSONAPI(VideoView_Movie.this,
				JSONApiHelper.CallbackType.ForceUpdate, url, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("getComments," + content);
							Gson gson = new GsonBuilder().create();
							CommentListObject response = gson.fromJson(
									content, CommentListObject.class);
							if (response.getComment_list() != null) {
								commentListItems = response.getComment_list();
								System.out.println("commentListItems: "
										+ commentListItems.size());
								List<CommentListObject.CommentListItem> commentLists = new ArrayList<CommentListObject.CommentListItem>();
								// Cleared on every load so replies from an earlier item or an
								// earlier load do not stay nested under the new comments.
								deleteItems.clear();
								List<CommentListObject.CommentListItem> allLists = response
										.getComment_list();
								for (CommentListObject.CommentListItem item : allLists) {
									if (!TextUtils.isEmpty(item
											.getQuote_comment()))
										deleteItems.add(item);
								}
								Collections.reverse(deleteItems);
								allLists.removeAll(deleteItems);
								cAdapter.setList(allLists);
								if (commentListItems != null
										&& commentListItems.size() > 0) {
									writeComment.setHint("发表第"
											+ (commentListItems.size() + 1)
											+ "条评论");

								} else {
									writeComment.setHint("发表第1条评论");

								}

							}

						}

					}
				});
	}

	/**
	 * Buys the target chosen from the price info by POSTing a JSON body. ret 0 plays with the
	 * returned play token and the first returned URL through the same play-item method as the info
	 * path; ret 9021 or 9022 returns without any UI change; other codes toast and leave, as does
	 * an unparsable reply.
	 */
	public void post(final String vodid, String targetid, final int _type) {
		System.out.println("in post-----------");
		String posturl = "http://api.example:13160/feemanager/ordermanager/buy";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("targetid", targetid);
			para.put("programid", vodid);
			para.put("targettype", _type + "");
			para.put("deviceid", Config.deviceid);
			try {
				entity = new StringEntity(para.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mClient.post(VideoView_Movie.this, posturl, entity, "text/html",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							Log.d(TAG, content);
							JSONObject buyinfo;
							buyinfo = new JSONObject(content);

							int ret = buyinfo.getInt("ret");
							if (ret == 9021 || ret == 9022) {
								System.out.println("退出登录：  " + TAG + "   post");
								return;
							} else if (ret == 0) { // 购买成功
								String playtoken = buyinfo.getString("play_token");
								if (type == TYPE_BACKTV) {
									playSeriesItem((String) buyinfo.getJSONArray("url")
											.get(0), playtoken);
								} else {
									playMovieSeriesItem((String) buyinfo.getJSONArray(
											"url").get(0), playtoken);
								}
							} else {
								Toast.makeText(VideoView_Movie.this, "购买失败",
										Toast.LENGTH_SHORT).show();
								onBackPressed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onBackPressed();
						}
						super.onSuccess(content);
					}
				});
	}

	/**
	 * Sends a score only while isScored is -1; a side already scored only toasts. On ret 0 the
	 * chosen side is highlighted, its count is replaced with the server's praise_num or
	 * degrade_num, and isScored is set so later taps only toast. Other isScored values do nothing.
	 */
	private void setPraise(final String id, final int score) {
		if (isScored == 100) {
			Toast.makeText(VideoView_Movie.this, "已经点赞", Toast.LENGTH_SHORT)
					.show();
		} else if (isScored == 0) {
			Toast.makeText(VideoView_Movie.this, "已经点踩", Toast.LENGTH_SHORT)
					.show();
		} else if (isScored == -1) {// 网络访问点赞或点踩
			String posturl = "http://api.example:13160/score/score";
			JSONObject para = new JSONObject();
			AsyncHttpClient mClient = new AsyncHttpClient();
			HttpEntity entity = null;
			try {
				para.put("accesstoken", Config.access_token);
				para.put("id", id);
				para.put("score", score);
				try {
					entity = new StringEntity(para.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mClient.post(VideoView_Movie.this, posturl, entity, "text/html",
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							JSONObject info;
							try {
								Log.d(TAG + "postcontent", content);
								info = new JSONObject(content);
								int ret = info.getInt("ret");
								if (ret == 0) {
									if (score == 100) {
										up_icon.setText(getResources()
												.getString(
														R.string.icon_detail_up_selected));
										up_icon.setTextColor(getResources()
												.getColor(R.color.app_theme));
										up_text.setText(info
												.getInt("praise_num") + "");
									} else if (score == 0) {
										down_icon.setText(getResources()
												.getString(
														R.string.icon_detail_down_selected));
										down_icon.setTextColor(getResources()
												.getColor(R.color.app_theme));
										down_text.setText(info
												.getInt("degrade_num") + "");

									}
									isScored = score; // 本地点赞或者是点踩

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(content);
						}
					});
		}
	}

	/**
	 * Calls the set or cancel request depending on isFavorite and flips the flag only after ret 0;
	 * any failure keeps the state and shows a toast.
	 */
	private void AddToMyFavorite() { // 添加到我的收藏
		String connectUrl;
		if (!isFavorite) { // 没收藏
			connectUrl = "http://api.example:13160/favorite/set?accesstoken="
					+ Config.access_token + "&id=" + video_id;
		} else { // 取消收藏
			connectUrl = "http://api.example:13160/favorite/cancel?accesstoken="
					+ Config.access_token + "&id=" + video_id;
		}
		JSONApiHelper.callJSONAPI(VideoView_Movie.this,
				JSONApiHelper.CallbackType.ForceUpdate, connectUrl, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							int ret;
							try {
								ret = new JSONObject(content).getInt("ret");
								if (ret == 0) {
									isFavorite = !isFavorite;
									if (isFavorite) {
										favoriteTextView.setText(getResources()
												.getString(
														R.string.icon_detail_favorite_selected)); // 收藏改变
										favoriteTextView
												.setTextColor(getResources()
														.getColor(
																R.color.app_theme));
									} else {
										favoriteTextView.setText(getResources()
												.getString(
														R.string.icon_detail_favorite_unselected));
										favoriteTextView
												.setTextColor(Color.parseColor("#323232"));
									}
								} else {
									Toast.makeText(VideoView_Movie.this, "操作失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(VideoView_Movie.this, "操作失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(VideoView_Movie.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	/**
	 * Unregisters the sensor listener and network receiver, reports the position in seconds to the
	 * matching offtime request, keeps it as the resume point, then stops the player; onResume's
	 * reload later seeks to it.
	 */
	@Override
	protected void onPause() {
		sm.unregisterListener(OSlistener);
		unregisterReceiver(networkReceiver);
		int breakPoint = mVideoSurface.getCurrentPosition() / 1000;

		String url;
		if (type != TYPE_BACKTV) { // 点播（电影和剧集）按 videoid 同步
			url = "http://api.example:13160/media/video/set_offtime?accesstoken="
					+ Config.access_token
					+ "&videoid="
					+ video_id
					+ "&offtime=" + breakPoint;// 同步播放记录地址
		} else {
			url = "http://api.example:13160/media/event/set_offtime?accesstoken="
					+ Config.access_token
					+ "&eventid="
					+ video_id
					+ "&offtime=" + breakPoint;// 同步播放记录地址
		}

		JSONApiHelper.callJSONAPI(VideoView_Movie.this,
				JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Log.i(TAG, "set offtime: " + content);
							try {
								int ret = new JSONObject(content).getInt("ret");
								if (ret == 0) {
									System.out.println("播放记录同步成功");
								} else {
									Toast.makeText(VideoView_Movie.this,
											"播放记录同步失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(VideoView_Movie.this, "播放记录同步失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							System.out.println("播放记录同步失败");
						}
					}
				});
		// An unconsumed offtime from doPause or a rate switch takes precedence over the position
		// read at pause time.
		if (offtime == 0) {
			offtime = breakPoint;
		}
		mVideoSurface.stopPlayback();
		System.out.println("test,onPause,offtime:" + offtime);
		super.onPause();
	}

	/**
	 * Runs on wifi loss: marks the network as lost, stores the position in offtime and pauses.
	 * With the completion listener removed, a stream ending while paused cannot trigger onPlayEnd;
	 * onResume and doResume set it again.
	 */
	private void doPause() { // 暂停播放
		networkAvailable = false;
		int breakPoint = mVideoSurface.getCurrentPosition() / 1000;
		System.out.println("doPause,breakPoint:" + breakPoint);
		offtime = breakPoint;
		mVideoSurface.setOnCompletionListener(null);
		mVideoSurface.pause();
	}

	/**
	 * Asks whether to continue once wifi returns. Continue restores the player listeners,
	 * re-applies the layout for the stored orientation and reruns the loading chain for the type,
	 * which resumes from offtime; back leaves the screen.
	 */
	private void doResume() {// 继续播放
		new AlertDialog.Builder(this)
				.setTitle("网络提示")
				.setMessage("网络已连接，是否继续播放？")
				.setPositiveButton("继续播放",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mVideoSurface
										.setOnPreparedListener(prepareListener);
								mVideoSurface.setOnErrorListener(errorListener);
								mVideoSurface
										.setOnCompletionListener(completeListener); // 播放结束回调

								if (VideoView_Movie.this.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
									showPortraitPlayer();
								} else {// 横屏
									showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								}
								if (type == TYPE_BACKTV)
									getSeriesList();
								else if (type == TYPE_MOIVE) {
									getMovieSeriesItem();
								} else {
									getMovieSeriesList();
								}
							}
						}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				}).show();

	}

	/**
	 * ================================================================ >>>>
	 * start >>> >>> sensor module
	 * ================================================================= >>>>
	 */

	private Sensor sensor;
	/**
	 * Sensor and listener are created in onCreate and registered only between onResume and
	 * onPause.
	 */
	private SensorManager sm;
	private OrientationSensorListener OSlistener;

	/**
	 * Turns sensor orientation reports into layout switches only when they differ from the stored
	 * orientation; reverse portrait is ignored.
	 */
	ChangeOrintationLisenner COlistenner = new ChangeOrintationLisenner() { // 监听重力变化

		@Override
		public void on_LANDSCAPE() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		@Override
		public void on_PORTRAIT() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				showPortraitPlayer();
			}
		}

		@Override
		public void on_REVERSE_LANDSCAPE() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

		@Override
		public void on_REVERSE_PORTRAITE() {
		}

	};

	/**
	 * Only wifi counts: any connectivity broadcast while wifi is not connected pauses playback,
	 * even when mobile data is up.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() { // 网络广播

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isInitialStickyBroadcast()) { // 注册时的旧状态，非网络变化
				return;
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo WifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// 判断wifi是否连接
			if (!WifiNetInfo.isConnected()) {
				doPause();
			} else {// wifi
				if (WifiNetInfo.isConnected() && !networkAvailable) {// aviable
																		// before
					doResume();
				}
			}
		}
	};

	// ================================================================= <<<<
	// sensor module end <<<
	// ================================================================>>>>

	/**
	 * 显示全屏控制
	 */
	void showFullscreenPlayer(int orientationType) {
		// Ignored while the controller reports a drag, so rotation cannot interrupt a seek or
		// slide. Otherwise it requests the orientation, expands the wrapper and surface to full
		// height, hides the tab area and shows the full-screen buttons.
		if (!mMediaController.isDraging()) {
			setRequestedOrientation(orientationType);// 改变屏幕的方向
			orientation = orientationType;
			mMediaController.setOrientation(MediaController.LANDSCAPE);
			videoview_lookback_view.setVisibility(View.GONE);
			View videoWrap = findViewById(R.id.video_wrap);
			ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			videoWrap.setLayoutParams(lp);
			// ============================ video =============================
			ViewGroup.LayoutParams params = mVideoSurface.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoSurface.setLayoutParams(params);
			// With a remind visible, the controller is shown with 36000 instead of its default.
			if (remindView.getVisibility() == View.VISIBLE) {
				mMediaController.show(36000);
			}
			// ============================ 控制栏显示变化 =============================
			moreButton.setVisibility(View.VISIBLE);
			epizodeButton.setVisibility(View.VISIBLE);
			fullScrrenButton.setVisibility(View.GONE);
			rateButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示竖屏控制
	 */
	void showPortraitPlayer() {
		// Also ignored during a drag. Restores the portrait heights from dimension resources,
		// shows the tab area and swaps the control-bar buttons back.
		if (!mMediaController.isDraging()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mMediaController.setOrientation(MediaController.PORTRAIT);
			videoview_lookback_view.setVisibility(View.VISIBLE);
			View videoWrap = findViewById(R.id.video_wrap);
			ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(
					R.dimen.frag_sub_program_list_video_height);
			videoWrap.setLayoutParams(lp);
			// ============================ video =============================
			ViewGroup.LayoutParams params = mVideoSurface.getLayoutParams();
			params.height = getResources()
					.getDimensionPixelSize(
							R.dimen.frag_sub_program_list_video_height_1);
			mVideoSurface.setLayoutParams(params);
			mMediaController.hide();// 让fade生效
			mMediaController.show();
			// Dismisses the visible dialog fragments in the manager's list in order, stopping at
			// the first entry that is not a DialogFragment, so dialogs listed after a plain
			// fragment stay open.
			if (getSupportFragmentManager().getFragments() != null) {
				int size = getSupportFragmentManager().getFragments().size();
				System.out.println("DialogFragmentsize:" + size);
				Fragment fragment;
				for (int i = 0; i < size; i++) {
					fragment = getSupportFragmentManager().getFragments().get(
							i);
					if (!(fragment instanceof DialogFragment)) {
						break;

					} else {
						DialogFragment f = (DialogFragment) fragment;
						if (f != null && f.isVisible()) {
							f.dismiss();
							System.out.println("count:" + i + "   tag:"
									+ f.getTag());
						}
					}
				}
			}
			// ============================ 控制栏显示变化 =============================

			moreButton.setVisibility(View.GONE);
			epizodeButton.setVisibility(View.GONE);
			rateButton.setVisibility(View.GONE);
			fullScrrenButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the dialog fragment for the requested kind, tagged with the kind number, unless an
	 * existing fragment under that tag passes the case's instanceof check. The back stack is
	 * popped first. In the episode case a movie series with no videos opens nothing.
	 */
	public void switchFragment(int fragmenttype) {
		DialogFragment f = (DialogFragment) getSupportFragmentManager()
				.findFragmentByTag(fragmenttype + "");
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		switch (fragmenttype) {
		case Fragment_more:
			if (!(f instanceof MoreFragment && f != null)) { // 更多并没有打开
				MoreFragment fragment = MoreFragment.createFragment(isFavorite,
						type, moreItemListener);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				fragment.show(ft, "" + fragmenttype);
			}
			break;
		case Fragment_recomend:
			if (!(f instanceof DetailFragment && f != null)) {
				recomendFragment fragment = new recomendFragment(video_id,
						moreItemListener, type);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				fragment.show(ft, "" + fragmenttype);
			}
			break;
		case Fragment_detail:
			if (!(f instanceof DetailFragment && f != null)) { // 详情并没有打开
				DetailFragment fragment;
				if (type == TYPE_BACKTV) {
					fragment = DetailFragment.createFragment(mEvent);
				} else {
					fragment = DetailFragment.createFragment(mVideo);
				}
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				fragment.show(ft, "" + fragmenttype);
			}
			break;
		case Fragment_idx:
			if (type == TYPE_BACKTV) {// 电视剧选集 剧集列表
				if (!(f instanceof TVShowFragment && f != null)) {
					List<SearchSeriesData.SearchSeriestItem> temp = seriesData.getEvent_list();
					TVShowFragment fragment = new TVShowFragment(temp, video_id,
							moreItemListener);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					fragment.show(ft, "" + fragmenttype);
				}

			} else { // movieshowFragment
				if (!(f instanceof TVShowFragment && f != null)) {
					List<SeriesInfoListObject.SeriesInfoListItem> temp = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
					if (type == TYPE_MOIVE) {
						SeriesInfoListObject.SeriesInfoListItem item = new SeriesInfoListObject.SeriesInfoListItem();
						item.setVideo_name(mVideo.getVideo_name());
						item.setVideo_id(video_id);
						item.setSeries_idx("");
						item.setDuration(mVideo.getDuration());
						temp.add(item);
					} else if (type == TYPE_MOIVE_SERRIES) {
						if (videoLists != null && videoLists.size() > 0) {
							temp = videoLists;
						} else { // 异常处理
							break;
						}
					}
					MovieShowFragment fragment = new MovieShowFragment(temp,
							video_id, moreItemListener);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					fragment.show(ft, "" + fragmenttype);
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pages are built on demand in instantiateItem and each position starts its own load, such as
	 * the comment and recommendation requests, so replacing the adapter in showTypePagers reloads
	 * every page.
	 */
	class TypePagerAdapter extends PagerAdapter implements
			IconPagerAdapter {
		String[] categories = new String[4];

		public TypePagerAdapter(String[] _categories) {
			this.categories = _categories;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v = LayoutInflater.from(container.getContext()).inflate(
					R.layout.homed_hfreelistview, container, false);
			final ListView listview = (ListView) v
					.findViewById(R.id.HFreeListView);
			// White is the default background; only the episode page overrides it with light gray.
			listview.setBackgroundColor(getResources().getColor(R.color.white));
			switch (position) {
			case 0: // 选集 播放
				listview.setBackgroundColor(getResources().getColor(
						R.color.lightgray));
				if (type == TYPE_BACKTV) {
					getEventTVShow(listview);
				} else {
					getMovieTVShow(listview);
				}
				break;
			case 1: // 评论
				View bView = v.findViewById(R.id.commentinputView);
				bView.setVisibility(View.VISIBLE);
				showEventComments(video_id, listview);
				showWriteComments(video_id, bView);
				break;
			case 2:
				if (type == TYPE_BACKTV) {
					getEventDetail(video_id, listview);
				} else {
					getMovieDetail(video_id, listview);
				}
				break;
			case 3:
				getRecommend(video_id, listview);
				break;
			default:
				break;
			}
			container.addView(v);
			return v;
		}

		@Override
		public int getCount() {
			return categories.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getIconResId(int index) {
			// Returns 1 for every index a pager position can have; 0 only for an index equal to
			// the count.
			return index == getCount() ? 0 : 1;
		}
	}

	class TVShowAdapter extends
			BucketListAdapter<SearchSeriesData.SearchSeriestItem> implements
			View.OnClickListener {
		public TVShowAdapter(Activity ctx,
				List<SearchSeriesData.SearchSeriestItem> items) {
			super(ctx, 5);
			setItems(items);
		}

		@Override
		protected View getBucketElement(View convertView, int position,
				SearchSeriesData.SearchSeriestItem currentElement, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_number, parent, false);
			}
			final TextView textView = (TextView) convertView;
			textView.setText(currentElement.getShowEvent_idx());
			textView.setTag(currentElement);
			textView.setOnClickListener(this);
			// An entry is shown as selected when its event id is the current one or its event_idx
			// equals mEvent's, so mEvent must be loaded.
			textView.setSelected(currentElement.getEvent_id().equals(video_id)
					|| currentElement.getEvent_idx().equals(
							mEvent.getEvent_idx()) ? true : false);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			SearchSeriesData.SearchSeriestItem currentItem = (SearchSeriesData.SearchSeriestItem) v
					.getTag();
			if (!video_id.equals(currentItem.getEvent_id())
					&& !currentItem.getEvent_id().equals(video_id)) {
				// Tapping another episode only switches the id and reruns the info step; the
				// series list is not fetched again.
				video_id = currentItem.getEvent_id();
				getSeriesPlayInfo();
			}

		}
	}

	class MovieShowAdapter extends
			ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {
		public MovieShowAdapter(Context context,
				List<SeriesInfoListObject.SeriesInfoListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_movieshow, parent, false);
			}
			final SeriesInfoListObject.SeriesInfoListItem currentElement = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			TextView duration = (TextView) convertView
					.findViewById(R.id.duration);
			name.setTextColor(getResources().getColor(R.color.black));
			duration.setTextColor(getResources().getColor(R.color.black));
			name.setText(currentElement.getVideo_name() + "  "
					+ currentElement.getSeries_idx());
			duration.setText(TimeHelper.getHourFromSecond(currentElement
					.getDuration()));
			// Name and duration are reset to black first because rows are reused, then set to the
			// theme colour for the current video, matched by id or by series index against
			// mVideo's video_idx.
			if (currentElement.getVideo_id().equals(video_id)
					|| currentElement.getSeries_idx().equals(
							mVideo.getVideo_idx())) {
				name.setTextColor(getResources().getColor(R.color.app_theme));
				duration.setTextColor(getResources()
						.getColor(R.color.app_theme));
				icon.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the current video does nothing; another one switches video_id and
					// reruns the movie item step.
					if (!currentElement.getVideo_id().equals(video_id)) {
						video_id = currentElement.getVideo_id();
						getMovieSeriesItem();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Recommendation rows using a view holder stored in the row's tag; a tap switches the screen
	 * to the recommended series.
	 */
	class ProgramAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {
		public ProgramAdapter(Context context,
				List<RecommendData.RecommendInfo> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProgramAdapter.MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_program2, parent, false);
				myView = new ProgramAdapter.MyView();
				myView.poster = (RatioImageView) convertView
						.findViewById(R.id.poster);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.play_times = (TextView) convertView
						.findViewById(R.id.play_times);
				myView.play_icon = (TextView) convertView
						.findViewById(R.id.play_icon);
				Icon.applyTypeface(myView.play_icon); // 设置字体
				convertView.setTag(myView);
			} else {
				myView = (ProgramAdapter.MyView) convertView.getTag();
			}
			final RecommendData.RecommendInfo data = getItem(position);
			myView.name.setText(data.getName());
			myView.score.setText((data.getScore() / 10) + "");
			myView.desc.setText(data.getDesc());
			myView.play_times.setText(data.getTimes() + "");

			myView.poster.setImageDrawable(null);
			myView.poster.setBackgroundResource(R.drawable.bg_item);
			myView.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams lp = myView.poster.getLayoutParams();
			// Poster width is 90 dp divided by a ratio: 1.125 for a movie screen, else 0.56 for
			// definition 1 and 0.7857 otherwise. At density 2 this gives 160, 321 and 229 px.
			if (type == TYPE_MOIVE) {
				lp.width = (int) (90 * myView.poster.getResources()
						.getDisplayMetrics().density / 1.125);
			} else {
				if (data.getDefinition() == 1) {
					lp.width = (int) (90 * myView.poster.getResources()
							.getDisplayMetrics().density / 0.56);
				} else {
					lp.width = (int) (90 * myView.poster.getResources()
							.getDisplayMetrics().density / 0.7857);
				}
			}
			myView.poster.setLayoutParams(lp);
			if (data.getPoster_list() != null
					&& !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
				SharedImageFetcher.getSharedFetcher(
						myView.poster.getContext()).loadImage(
						data.getPoster_list().getPostUrl(), myView.poster);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An id equal to the series id clears video_id so the list step starts at the
					// first episode; the pager then returns to the episode tab.
					if (!data.getId().equals(data.getSeries_id()))
						video_id = data.getId();
					else
						video_id = null;
					series_id = data.getSeries_id();
					if (type == TYPE_BACKTV) {
						getSeriesList();
					} else {
						getMovieSeriesList();
					}
					pager.setCurrentItem(0);// 移动到播放界面
				}
			});
			return convertView;
		}

		class MyView {
			RatioImageView poster;
			TextView name, score, desc, play_icon;
			TextView play_times;
		}
	}

	/**
	 * Shows a MessageDialog built from 105 and the given text under the tag tipDialog.
	 */
	public void showTip(String content) {
		MessageDialog dialog = MessageDialog
				.getInstance(105, content);
		dialog.show(getSupportFragmentManager(), "tipDialog");

	}
}
