/*
 * Shows the episodes of one series as a grid of tappable cells and lets the user queue downloads
 * one at a time or all at once. onCreate reads the series id and type from the intent, builds the
 * views, then requests the series' event list. The response fills mList, and initData seeds
 * selectedMap and counts the episodes that already have tasks. TVShowAdapter draws each cell's
 * status by looking up a DownloadTaskManager task for its event id, while mListener handles the
 * toolbar, the confirm popup and cancel. selectedMap, lastID and downloadCount are shared between
 * the adapter and the listener, and initData relies on tAdapter having been created in onResume.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.BucketListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.offline.DownloadTaskManager;
import com.melsadex.join.homed.mobile.dezhou.offline.LocalDownloadManager;
import com.melsadex.join.homed.mobile.dezhou.widget.autoscale.AutofitTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookbackDownloadActivity extends FragmentActivity{
	
	/**
	 * TextView_Count displays downloadCount; TextView_Message holds the text of the "download all"
	 * confirm popup.
	 */
	TextView TextView_Count,TextView_Message;
	private View popView;
	private ListView mListView;
	AutofitTextView center;
	TextView left;
	String series_id = null;
	TVShowAdapter tAdapter;
	int downloadType = DownloadTaskManager.MediaType_Back;
	private List<SearchSeriesData.SearchSeriestItem> mList;
	/**
	 * Maps each event id to whether "download all" marked it. It is reset to false in initData and
	 * on cancel, and read when drawing cells and on confirm.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	int selectedCount = 0;
	/**
	 * Counts the events that have a task or were queued from this screen; it is always written
	 * through to TextView_Count.
	 */
	int downloadCount = 0;
	/**
	 * Holds the event id just tapped, so the next redraw shows that cell as downloading even
	 * before its task is found. It is cleared once that cell is drawn.
	 */
	private String lastID = "";
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		series_id = getIntent().getStringExtra("series_id");
		// A missing "type" extra falls back to MediaType_Back.
		downloadType = getIntent().getIntExtra("type", DownloadTaskManager.MediaType_Back);
		
		setContentView(R.layout.activity_lookback_download);
		
		initUI();
		
		// The request is made after initUI because its callback writes into center and
		// TextView_Count.
		getSeriesList();
		
		
	}
	
	private void initUI() {
		TextView enter = (TextView) findViewById(R.id.enter);
		Icon.applyTypeface(enter);
		findViewById(R.id.enterview).setOnClickListener(mListener);	

		mListView = (ListView) findViewById(R.id.listview);
		
		left = (TextView) findViewById(R.id.toolbar_left);
		Icon.applyTypeface(left);
		TextView right = (TextView) findViewById(R.id.toolbar_right);
		right.setOnClickListener(mListener);
		center = (AutofitTextView) findViewById(R.id.toolbar_center);
		left.setOnClickListener(mListener);
		
		TextView_Count = (TextView) findViewById(R.id.count);
		
		popView = findViewById(R.id.popView);
		findViewById(R.id.sure).setOnClickListener(mListener);
		TextView_Message = (TextView) findViewById(R.id.message);
		findViewById(R.id.cancel).setOnClickListener(mListener);
		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The first resume creates an empty adapter; later resumes only redraw, so the icons pick
		// up task changes made while the screen was hidden.
		if (tAdapter == null) {
			tAdapter = new TVShowAdapter(this, new ArrayList<SearchSeriesData.SearchSeriestItem>());
			mListView.setAdapter(tAdapter);
		} else {
			tAdapter.notifyDataSetChanged();
		}
	}
	
	
	private void getSeriesList() {
		// Without a series id no request is sent and the list stays empty.
		if(TextUtils.isEmpty(series_id)){
			System.out.println("getSeriesList,series_id is not exist");
			return;
		}

		
		String connectUrl = "http://search.service.example:13160/search/search_series_list";

		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("seriesid", series_id);
		params.put("pageidx", "1");
		// Asking for 1000 items on page 1 fetches every event in a single call.
		params.put("pagenum", "1000");// 所有event
		params.put("hdsize", "232x138");// 播放节目图片
		params.put("sdsize", "162x138");
		
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate, connectUrl, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						
						// A null response closes the screen; a response with no events shows an
						// empty list instead.
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							SearchSeriesData seriesData = gson.fromJson(content, SearchSeriesData.class);
							if(seriesData != null && seriesData.getEvent_list().size() > 0){
								mList = seriesData.getEvent_list();
								initData();
							}else{
								mList = new ArrayList<SearchSeriesData.SearchSeriestItem>();
								initData();
							}
						} else {
							LookbackDownloadActivity.this.onBackPressed();
						}
					}
				});
	}
	
	private void initData() {
		selectedMap.clear();
		selectedCount = 0;
		for (SearchSeriesData.SearchSeriestItem item : mList) {
			selectedMap.put(item.getEvent_id(), false);
			// Event ids must parse as long. An existing task means the episode is already
			// downloading or downloaded.
			DownloadTaskManager.DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(item.getEvent_id()));
			if(task != null){
				downloadCount++;
			}
		}
		
		if (!mList.isEmpty()) {
			// The first event's index text is measured to size every cell in the grid.
			tAdapter.setList(mList, mList.get(0).getEvent_idx());
			center.setText(mList.get(0).getEvent_name());
		}
		
		TextView_Count.setText(""+downloadCount);
	}
	



	/**
	 * BucketListAdapter groups the items into rows of bucketSize cells, and getBucketElement draws
	 * one cell.
	 */
	class TVShowAdapter extends BucketListAdapter<SearchSeriesData.SearchSeriestItem> {

		public TVShowAdapter(Activity ctx, List<SearchSeriesData.SearchSeriestItem> items) {
			super(ctx);
			// Five cells per row until setList measures the real text.
			setBucketSize(5);// 默认
			setItems(items);
		}

		public void setList(List<SearchSeriesData.SearchSeriestItem> items, String text){
			setItems(items);
			
			// 根据文字宽度确定每行个数，每行宽度不能超过屏幕。
			DisplayMetrics metric = new DisplayMetrics();
			LookbackDownloadActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int screenWidth = metric.widthPixels - 5;// 屏幕宽度（像素）
			float scaledDensity = metric.scaledDensity;// 屏幕密度
			Paint p = new Paint();
			p.setTextSize(15 * scaledDensity);
			// Cell width is the text width plus 20 sp of padding. For example, on a 1080 px screen
			// (1075 usable) at scaledDensity 3, text that measures 50 px gives 50 + 60 = 110, and
			// 1075 / 110 = 9 is clamped to 6 per row.
			float textView_width = p.measureText(text) + 20 * scaledDensity;
			int count = (int) (screenWidth / textView_width);
			count = Math.max(count, 1);
			count = Math.min(count, 6);
			
			setBucketSize(count);
			notifyDataSetChanged();
		}
		
		@Override
		protected View getBucketElement(View convertView, int position, final SearchSeriesData.SearchSeriestItem currentElement,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.list_item_lookback_download, parent, false);
			}
			TextView epizode = (TextView) convertView.findViewById(R.id.epizode);
			final TextView icon = (TextView) convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
	
			epizode.setText(currentElement.getShowEvent_idx());
			// The task found at draw time is captured for the click listener, so a tap only queues
			// episodes that had no task when drawn.
			final DownloadTaskManager.DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(currentElement.getEvent_id()));
			if (task != null) {
				convertView.setClickable(false);
				icon.setVisibility(View.VISIBLE);
				if(task.status == DownloadTaskManager.STATUS_FINISHED){
					icon.setText(getResources().getString(R.string.icon_downloaded));
					icon.setTextColor(getResources().getColor(R.color.green));
				}else{
					icon.setText(getResources().getString(R.string.icon_downloading));
					icon.setTextColor(getResources().getColor(R.color.app_theme));
				}
				
			} else{
				// The cell shows as downloading if it was just tapped (lastID) or is marked by
				// "download all".
				if (lastID.equals(currentElement.getEvent_id()) || selectedMap.get(currentElement.getEvent_id())){
					icon.setVisibility(View.VISIBLE);
					icon.setText(getResources().getString(R.string.icon_downloading));
					icon.setTextColor(getResources().getColor(R.color.app_theme));
					// After the tapped cell is drawn once, later redraws depend on the task lookup
					// alone.
					lastID = "";
				} else {	
					convertView.setClickable(true);
					icon.setVisibility(View.GONE);
				}
				
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (task == null) {
						LocalDownloadManager.downloadSeries(currentElement.getEvent_id(), getSupportFragmentManager());
						// The count is incremented here rather than recounted from
						// DownloadTaskManager.
						downloadCount ++;
						lastID = currentElement.getEvent_id();
						tAdapter.notifyDataSetChanged();
						TextView_Count.setText(""+downloadCount);
					}
				}
			});
	
			return convertView;
		}
	}
	
	

	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				
			case R.id.enterview:
				Intent intent = new Intent(LookbackDownloadActivity.this, MyHomeActivity.class);
				intent.putExtra("type", MyHomeActivity.Fragment_OfflineList);
				startActivity(intent);
				break;
			case R.id.toolbar_left:
				// The popup is hidden before leaving so it is not left showing.
				if (popView.getVisibility() == View.VISIBLE)
					popView.setVisibility(View.GONE);
				onBackPressed();
				break;
				
			case R.id.toolbar_right:
				// mList stays null until the response arrives. Every event without a task is
				// marked, and the marks are counted for the popup message.
				if (mList != null) {
					selectedCount = 0;
					for (SearchSeriesData.SearchSeriestItem item : mList) {
						DownloadTaskManager.DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(item.getEvent_id()));
						if (task == null) {
							selectedMap.put(item.getEvent_id(), true);
							selectedCount ++;
						}
					}
					
					TextView_Message.setText("缓存全部"+selectedCount+"个"+"视频");
					if (popView.getVisibility() != View.VISIBLE) 
						popView.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.sure:
				// Confirm queues each marked event, then sets the count to the full list size,
				// treating every episode as queued or already present.
				for (SearchSeriesData.SearchSeriestItem item : mList) {
					if (selectedMap.get(item.getEvent_id())) 
						LocalDownloadManager.downloadSeries(item.getEvent_id(), getSupportFragmentManager());
				}
				downloadCount = mList.size();
				TextView_Count.setText(""+downloadCount);
				tAdapter.notifyDataSetChanged();
				popView.setVisibility(View.GONE);
				break;
				
			case R.id.cancel:
				// Cancel clears all marks so the cells go back to their plain state on redraw.
				for (SearchSeriesData.SearchSeriestItem item : mList) {
					selectedMap.put(item.getEvent_id(), false);
				}
				selectedCount = 0;
				tAdapter.notifyDataSetChanged();
				popView.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		}
	};

}
