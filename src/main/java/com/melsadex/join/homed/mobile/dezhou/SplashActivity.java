/*
 * Shows a one-page splash pager, then opens MainActivity as a fresh task. A handler ticks every
 * second and hands over after three ticks. Separately, with no network it hands over at once;
 * otherwise it logs in as a tourist and, on success, fetches the program type tree. The fetched
 * tree is stored app-wide with application-type children removed, and a 热播 entry is prepended
 * under the VOD type. isReady starts true, so the timer does not wait for the fetch.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.dezhou.account.Tourist;
import com.melsadex.join.homed.mobile.dezhou.widget.CirclePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	ViewPager pager;
	CirclePageIndicator indicator;
	Handler mHandler;

	/**
	 * Single splash image, matching PAdapter's one page.
	 */
	int[] imgs = { R.drawable.ic_app1 };
	int seconds = 0;
	boolean isReady = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashview);
		indicator = (CirclePageIndicator) findViewById(R.id.splashe_indicator);
		pager = (ViewPager) findViewById(R.id.splash_pager);
		pager.setAdapter(new PAdapter());
		indicator.setViewPager(pager);

		// Ticks once per second. Once at least three ticks have passed and isReady is set, it
		// opens MainActivity as a new task and stops rescheduling; it stops too once the splash
		// has already handed over and is finishing.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// finish() does not remove queued messages, so this check stops a tick that
				// arrives after the handover.
				if (isFinishing()) return;
				seconds += 1;
				if (seconds >= 3 && isReady) {
					Intent intent = new Intent(SplashActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} else {
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		};
		mHandler.sendEmptyMessageDelayed(0, 1000);
		int mType = NetWorkUtils.getNetWorkType(this);
		// Type 0 is treated as having no network, so the login and type fetch are skipped and the
		// app goes straight in.
		if (mType == NetWorkUtils.NETWORK_NONE) {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			// On success the type fetch runs; on failure a toast is shown and the app is entered
			// without that data.
			Tourist.getInstance(this).login(new Tourist.TouristLoginListener() {

				@Override
				public void onFailure() {
					Toast.makeText(SplashActivity.this, "初始化信息失败！",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(SplashActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}

				@Override
				public void complete() {
					getTypeData();
				}
			});
		}

	}

	/**
	 * Requests the program type list with label "0" and the access token from Config, using the
	 * ForceUpdate callback type. On a null response, a parse error or an empty list, nothing is
	 * stored.
	 */
	private void getTypeData() {
		String url = "http://slave.tvoperator.example:13160/homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(this,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (null != content) {
							Gson gson = new GsonBuilder().create();
							TypeListObject typeTree = null;
							try {
								typeTree = gson.fromJson(content, TypeListObject.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}

							if (null != typeTree && null != typeTree.getType_list() && typeTree.getType_list().size() > 0) {
								TypeListObject.TypeChildren root = typeTree.getType_list()
										.get(0);
								List<TypeListObject.TypeChildren> temp = new ArrayList<TypeListObject.TypeChildren>();
								// Matches are collected first and removed afterwards with
								// removeAll, because removing inside the for-each would throw
								// ConcurrentModificationException.
								for (TypeListObject.TypeChildren children : root.getChildren()) {
									if (children.getId() == Config.TYPE_APPLICATION) {
										temp.add(children);
									}
								}
								root.getChildren().removeAll(temp);
								// Shared through the application object so other screens can read
								// the type tree.
								MobileApplication.sApp.root = root;

								// 添加热播点播
								TypeListObject.TypeChildren hotVod = new TypeListObject.TypeChildren();
								hotVod.setId(Config.TYPE_HOT);
								hotVod.setChildren(null);
								hotVod.setDesc("终端添加");
								hotVod.setOriginal_name("热播");
								hotVod.setName("热播");
								// Inserting at index 0 puts the locally added 热播 entry first among
								// the VOD children.
								MobileApplication
										.getTypeChildren(Config.TYPE_VOD)
										.getChildren().add(0, hotVod);
								
								isReady = true;
							}
						}
					}
				});
	}

	/**
	 * Serves one page. instantiateItem returns the view itself as the page key, which
	 * isViewFromObject matches by identity and destroyItem removes.
	 */
	class PAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.list_item_splash, container, false);
			container.addView(view, 0);
			return view;
		}
	}
}
