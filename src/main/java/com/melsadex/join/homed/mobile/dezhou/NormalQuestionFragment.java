/*
 * Help screen that shows a titled list of common questions. Its adapter always returns exactly one
 * row, with a fixed question and answer set in getView. The back arrow hands control to the
 * activity's back handling.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.font.Icon;

public class NormalQuestionFragment extends BaseFragment {
	public static String TAG = NormalQuestionFragment.class.getSimpleName();
	private TextView back, title;
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_helpuse, container, false);
		initView(root);
		return root;
	}
	
	public void initView(View v) {
		back = (TextView) v.findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		title = (TextView) v.findViewById(R.id.title_text);
		title.setText("常见问题");
		mListView = (ListView)v.findViewById(R.id.helpuse_listview);
		mListView.setAdapter(new MyAdapter());
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
			
		});
	}
	
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only one question exists, so the count is fixed at 1.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// No backing data; the position itself stands in as the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, which is acceptable for a
			// single row.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_normalques, parent, false);
			TextView title = (TextView)view.findViewById(R.id.item_title);
			TextView desc = (TextView)view.findViewById(R.id.item_desc);
			title.setText("如何注册/登录");
			desc.setText("由超级管理员统一新建用户，普通用户在新建完成后可直接登录。也可由绑定QQ直接登录.");
			return view;
		}
		
	}

}
