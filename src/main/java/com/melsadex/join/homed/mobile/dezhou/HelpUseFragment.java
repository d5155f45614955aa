/*
 * Shows a help screen that lists five fixed questions, one row each, with a right-arrow icon. The
 * back title button returns to the previous screen. Tapping any row starts MySetActivity.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.font.Icon;

public class HelpUseFragment extends BaseFragment{

	public static String TAG = HelpUseFragment.class.getSimpleName();
	
	private TextView back;
	private TextView title;
	private ListView mListView;
	/**
	 * The array order is the row order, and getCount returns its length.
	 */
	private String[] items = {"回家看功能使用方法","如何注册/登录？","如何绑定机顶盒，实现多屏互动？","推屏怎么用？","为什么无法绑定机顶盒，无法使用？"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_helpuse,container,false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		// 共用标题栏
		back = (TextView) view.findViewById(R.id.title_back);
		title = (TextView) view.findViewById(R.id.title_text);
		Icon.applyTypeface(back);
		title.setText("使用帮助"); 
		
		mListView = (ListView) view.findViewById(R.id.helpuse_listview);
		mListView.setAdapter(new MyAdapter());
		
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
			
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The position is not passed along, so every row opens the same screen.
				Intent intent = new Intent(getActivity(),MySetActivity.class);
				startActivity(intent);
			}
			
		});
	}
	
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, which is workable
			// for a list of five.
			View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_helpuse, parent, false);
			TextView title = (TextView) view.findViewById(R.id.setitem_title);
			TextView more = (TextView) view.findViewById(R.id.setitem_more);
			
			title.setText(items[position]);
			// The arrow is a string resource drawn with the Icon typeface, in the same way as the
			// back button.
			more.setText(R.string.icon_right);
			Icon.applyTypeface(more);
			return view;
		}
		
	}
	
}
