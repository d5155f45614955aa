/*
 * Builds the home screen: a looping banner pager of programs from the server, a fixed 3 by 3 grid
 * of service entries, and a toolbar whose menu icon, history button and search field lead
 * elsewhere. Each resume requests five banner items with ForceUpdate, and the response either
 * creates PAdapter and binds the circle indicator or swaps the adapter's list. The banner adapter
 * reports Integer.MAX_VALUE pages and maps each position onto the real list with modulo, while
 * getRealCount exposes the true size. Tapping a banner starts movie playback for that item's
 * series.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.WeightGridLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.dezhou.widget.LoopPagerAdapter;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

	ViewPager viewPager;
	CirclePageIndicator indicator;
	WeightGridLayout mGridLayout;
	EditText searchEdit;
	PAdapter pAdapter;
	/**
	 * Fixed description of one grid cell: glyph text drawn with the icon typeface, a label, a type
	 * code and a hex color.
	 */
	private static class GridItemInfo {
		private final String icon;
		private final String text;
		private final int  type;
		private final String  color;

		public GridItemInfo(String icon,String text,int type,String color ) {
			this.icon = icon;
			this.text = text;
			this.type = type;
			this.color = color;
		}
	}

	/**
	 * Nine entries, matching the 3 by 3 grid that getXSize and getYSize declare. The grid
	 * adapter's position indexes straight into this array.
	 */
	private  GridItemInfo[] infos = {
			new GridItemInfo("他","德州政务",1,"#e94444"),
			new GridItemInfo("仗","办事大厅",2,"#f26c60"),
			new GridItemInfo("付","在线缴费",3,"#5f6fd6"),
			new GridItemInfo("举","电视商场",4,"#eb6100"),
			new GridItemInfo("仚","交通信息",5,"#2da2ff"),
			new GridItemInfo("仛","在线教育",6,"#02af60"),
			new GridItemInfo("仜","德州新闻",7,"#69ba53"),
			new GridItemInfo("仝","便民服务",8,"#8f3cc3"),
			new GridItemInfo("仞","医疗卫生",9,"#f85050")
			};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		initUI(v);
		return v;
	}
	@Override
	public void onPause() {
		super.onPause();

	}
	@Override
	public void onResume() {
		// Banner data is fetched on every resume with ForceUpdate. The first response for a view
		// creates the adapter, and later responses replace its list.
		getTopData();
		super.onResume();
	}
	private void initUI(View v) {
		viewPager = (ViewPager)v.findViewById(R.id.pager);
		indicator = (CirclePageIndicator)v.findViewById(R.id.indicator);
		mGridLayout = (WeightGridLayout)v.findViewById(R.id.WeightGridLayout);
		mGridLayout.setAdapter(new WeightGridLayoutAdapter());

		TextView search_icon = (TextView)v.findViewById(R.id.search_icon);
		Icon.applyTypeface(search_icon);

		ImageView text_left = (ImageView) v.findViewById(R.id.toggle_menu);
		TextView text_right = (TextView)v.findViewById(R.id.title_right);
		Icon.applyTypeface(text_right);
		text_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).toggleMenu();
			}
		});
		text_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent history = new Intent(getActivity(),MyHomeActivity.class);
				history.putExtra("type",MyHomeActivity.Fragment_HistoryList);
				startActivity(history);
			}
		});
		searchEdit = (EditText) v.findViewById(R.id.toolbar_editText);
		// Touches open the search screen instead of editing. Returning true consumes every event,
		// so the field never handles the touch itself, and only ACTION_UP starts the activity, so
		// one tap launches it once.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent(getActivity(), SearchActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	private void getTopData(){
		String url = "http://slave.tvportal.example:13160/homed/program/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken",Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum","5");
		params.put("label", "102");
		params.put("accesstoken", Config.access_token);
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize","640x338");
		params.put("chnlsize","142x172");
		params.put("appsize", "142x172");
		params.put("musicsize","196x168");


		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener(){


			@Override
			public void onResponse(String content) {

				if(content!=null){
					Gson gson = new GsonBuilder().create();
					ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
					// gson returns null for an empty body.
					if(response != null && response.getList() != null){
						// A new adapter is needed when none exists yet or when the pager was
						// rebuilt with a new view. The indicator is bound only in that case.
						if(pAdapter == null || viewPager.getAdapter() == null){
							viewPager.setAdapter(pAdapter = new PAdapter(response.getList()));
							indicator.setViewPager(viewPager);
						}else{
							pAdapter.setItem(response.getList());
						}

					}

				}

			}

		});
	}
	class PAdapter extends LoopPagerAdapter implements View.OnClickListener {
		/**
		 * Replaced as a whole by setItem, never edited. When it is empty, pages show a loading
		 * label instead of a program.
		 */
		private List<ProgramListObject.ProgramListItem> mProgramList = new ArrayList<ProgramListObject.ProgramListItem>();

		public PAdapter(List<ProgramListObject.ProgramListItem> list) {
			mProgramList = list;
		}
		public void setItem(List<ProgramListObject.ProgramListItem> list){
			mProgramList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Paging is effectively endless, and instantiateItem folds the position back with
			// modulo. For example, with 5 items, position 12 shows item 12 % 5 = 2.
			return Integer.MAX_VALUE ;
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
					R.layout.list_item_viewpager, container, false);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView textView = (TextView)view.findViewById(R.id.name);
			// An empty list gives a placeholder page with no click listener, so onClick never
			// reads a missing tag.
			if(mProgramList!=null && mProgramList.size()>0){
				ProgramListObject.ProgramListItem currentElement = mProgramList.get(position % mProgramList.size());
				// The poster load is skipped for an empty URL, which leaves the image blank.
				if(!TextUtils.isEmpty(currentElement.getPoster_list().getPostUrl()))
					SharedImageFetcher.getSharedFetcher(img.getContext())
						.loadImage(currentElement.getPoster_list().getPostUrl(), img);
				textView.setText(currentElement.getName());
				// The item is stored in the view's tag so that the single shared onClick can
				// recover it.
				view.setTag(currentElement);
				view.setOnClickListener(this);
				container.addView(view, 0);
			}else {
				textView.setText("正在加载");
				container.addView(view,0);
			}

			return view;
		}

		@Override
		public void onClick(View v) {
			ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem)v.getTag();
			Intent intent = new Intent(getActivity(),VideoView_Movie.class);
			intent.putExtra("type", VideoView_Movie.TYPE_MOIVE_SERRIES);
			intent.putExtra("series_id", item.getSeries_id());
			// vodid is added only when the item's id differs from its series id. Otherwise
			// series_id is sent alone.
			if(!item.getSeries_id().equals(item.getId()))
				intent.putExtra("vodid",item.getId());
			startActivity(intent);
		}
		@Override
		public int getRealCount() {
			return mProgramList.size();
		}
	}
	/**
	 * Static 3 by 3 layout of one-cell children with a spacing of 1. getView reuses a recycled
	 * cell and restyles it from infos at that position.
	 */
	class WeightGridLayoutAdapter extends WeightGridLayout.WeightGridAdapter{

		@Override
		public int getCount() {
			return infos.length;
		}

		@Override
		public Object getItem(int position) {
			return infos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_myhome, parent, false);
			}
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			icon.setText(infos[position].icon);
			icon.setTextColor(Color.parseColor(infos[position].color));
			Icon.applyTypeface(icon);
			((TextView) convertView.findViewById(R.id.text))
					.setText(infos[position].text);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (position) {
					default:
						break;
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildXSize(int position) {

			return 1;
		}

		@Override
		public int getChildYSize(int position) {

			return 1;
		}

		@Override
		public int getXSize() {

			return 3;
		}

		@Override
		public int getXSpace() {

			return 1;
		}

		@Override
		public int getYSpace() {

			return 1;
		}

		@Override
		public int getYSize() {

			return 3;
		}
		
	}
}
