/*
 * Starts a download from a content id: it checks the manager for an existing task, fetches the
 * item's details from the media service, builds a playback URL from the first demand URL plus
 * token and device query parameters, and hands it to DownloadTaskManager with the detail object
 * saved as JSON. Results are shown through MessageDialog on the given FragmentManager from inside
 * the response callback. DownloadTaskManager.init must have run first.
 */
package com.melsadex.join.homed.mobile.dezhou.offline;

import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.mobile.application.MobileApplication;

public class LocalDownloadManager {
	/**
	 * An empty id does nothing; a non-numeric id makes Long.parseLong throw NumberFormatException.
	 */
	static public void downloadMovie(String id,final FragmentManager fm) {
		if (!TextUtils.isEmpty(id)) {
			// Tasks are keyed by content id alone, so an id already queued as either a movie or a
			// lookback is reported as present.
			if (DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(id)) != null) {
				MessageDialog.getInstance(105, "已经在下载列表中")
						.show(fm, "MessageDialog");
			} else {
				String url = "http://media.host.example:13160" + "/media/video/get_info?"
						+ "accesstoken=" + Config.access_token + "&" + "videoid="
						+ id + "&" + "deviceid=" + Config.deviceid;
				JSONApiHelper.callJSONAPI(MobileApplication.sApp,
						JSONApiHelper.CallbackType.NoCache, url, null,
						new JSONApiHelper.StringResponseListener() {
							@Override
							public void onResponse(String jsonData) {
								// A null response shows nothing.
								if (jsonData != null) {
									Gson gson = new Gson();
									VideoDetail mVideo = gson.fromJson(jsonData,
											VideoDetail.class);

									// A non-zero ret shows a dialog instead of downloading.
									if (mVideo.getRet() != 0) {

										MessageDialog dialog = MessageDialog.getInstance(
												105,
												"电影剧集暂不支持下载，正在开发中");
										dialog.show(fm, "MessageDialog");
									} else {

										// download url
										String url = mVideo.getDemand_url().get(0);
										// Only the first demand URL is used; playtype demand
										// selects on-demand playback, and the token, program id
										// and device id are appended as query parameters.
										Uri.Builder builder = Uri.parse(url)
												.buildUpon();
										builder.appendQueryParameter("playtype",
												"demand");
										builder.appendQueryParameter("protocol",
												"http");

										builder.appendQueryParameter("accesstoken",
												Config.access_token);

										builder.appendQueryParameter("programid", id);

										builder.appendQueryParameter("playtoken",
												mVideo.getPlay_token());

										builder.appendQueryParameter("verifycode", "" + Config.deviceid);
										url = builder.build().toString();

										// Saved as MediaType_Movie, so the file is named id_2.
										DownloadTaskManager.getInstance().download(
												Long.parseLong(id),
												DownloadTaskManager.MediaType_Movie,
												url, mVideo);

										String str = mVideo.getVideo_name() + "成功添加到下载列表";
										MessageDialog dialog = MessageDialog
												.getInstance(
														105,
														str);
										dialog.show(fm,
												"tip");
									}
								}
							}
						});
			}

		}
	}

	/**
	 * Same flow as downloadMovie for an event, except that a non-zero ret returns without any
	 * dialog.
	 */
	static public void downloadSeries(String id,  final FragmentManager fm) {
		if (TextUtils.isEmpty(id))
			return;
		if (DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(id)) != null) {
			MessageDialog.getInstance(105, "已经在下载列表中")
					.show(fm, "MessageDialog");
		} else {
			String url = "http://media.host.example:13160" + "/media/event/get_info?"
					+ "accesstoken=" + Config.access_token + "&" + "eventid="
					+ id + "&" + "deviceid=" + Config.deviceid;
			JSONApiHelper.callJSONAPI(MobileApplication.sApp,
					JSONApiHelper.CallbackType.NoCache, url, null,
					new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String jsonData) {
							if (jsonData != null) {
								Gson gson = new Gson();
								EventDetail mEvent = gson.fromJson(jsonData,
										EventDetail.class);
								if (mEvent.getRet() != 0) {
									return;
								}
								String url = mEvent.getDemand_url().get(0);
								long starttime = mEvent.getStart_time();
								long endtime = mEvent.getEnd_time();
								Uri.Builder builder = Uri.parse(url).buildUpon();
								// lookback playback carries the event's start and end times,
								// formatted by TimeHelper.
								builder.appendQueryParameter("playtype",
										"lookback");
								builder.appendQueryParameter("protocol", "http");
								builder.appendQueryParameter("starttime",
										TimeHelper.getDateTime_d(starttime));
								builder.appendQueryParameter("endtime",
										TimeHelper.getDateTime_d(endtime));

								builder.appendQueryParameter("accesstoken",
										Config.access_token);

								builder.appendQueryParameter("programid", id);

								builder.appendQueryParameter("playtoken",
										mEvent.getPlay_token());
								builder.appendQueryParameter("verifycode", ""
										+ Config.deviceid);
								url = builder.build().toString();

								// MediaType_Back gives a file named id_4.
								DownloadTaskManager.getInstance().download(
										Long.parseLong(id),
										DownloadTaskManager.MediaType_Back, url,
										mEvent);
								String str = mEvent.getEvent_name() + "成功添加到下载列表";
								MessageDialog dialog = MessageDialog
										.getInstance(
												105,
												str);
								dialog.show(fm, "MessageDialog");
							}
						}
					});
		}

	}
}
