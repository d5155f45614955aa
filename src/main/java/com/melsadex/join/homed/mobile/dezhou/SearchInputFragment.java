/*
 * Drives the search input page. With an empty input it shows two grid sections in one list: hot
 * keywords loaded from the server, and the latest search history read from the local database.
 * Each edit of the text requests matching titles from the server and lists them with the typed
 * text highlighted. Pressing Enter, or tapping a keyword, history entry or suggestion, stores the
 * text in history, hides the keyboard and asks SearchActivity to switch to the result page.
 * Clearing the input after a search fires the text watcher again, which brings back the
 * two-section home view.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.MergeAdapter;
import cn.melsadex.android.widget.WeightGridLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.database.SearchData;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.HotwordListObject;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.dezhou.widget.HFreeListView;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.autoscale.AutofitTextView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchInputFragment extends BaseFragment {
	//搜索输入页面
	WeightGridLayoutAdapter hotAdapter;
	/**
	 * Each is replaced whenever addHeader builds a new section, so later data updates always
	 * target the grid that is currently shown.
	 */
	WeightGridLayoutAdapter historyAdapter;

	/**
	 * Height of one grid row in dp; a section's grid height is dp2px(lineHeight) times its row
	 * count.
	 */
	public static int lineHeight = 50;
	/**
	 * HISTORY also serves as the key addHeader uses to pick which section it builds, so the title
	 * text and the branch test must stay equal.
	 */
	public static String HOTWORD = "热门搜索";
	public static String HISTORY ="最近搜索";
	public static String HISTORY_NULL = "暂无搜索记录";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search_input, container, false);
		//下面设置各种view
		initUI(root);
		return root;
	}

	/**
	 * Rebuilds both sections on every resume, so history written by a search is visible when the
	 * user comes back.
	 */
	@Override
	public void onResume() {
		//更新搜索历史记录  
		showHome();
		super.onResume();
	}

	HFreeListView mListView;
	EditText mInput;
	/**
	 * Must run before onResume, since showHome uses mListView and mInput; onCreateView calls it
	 * first.
	 */
	private void initUI(View v) {
		//放大镜
		TextView search_icon = (TextView)v.findViewById(R.id.search_icon);
		Icon.applyTypeface(search_icon);

		//返回按键
		TextView back = (TextView)v.findViewById(R.id.back);
		Icon.applyTypeface(back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		mListView = (HFreeListView)v.findViewById(R.id.listview);
		//文字编辑框
		mInput = (EditText)v.findViewById(R.id.search_text);
		mInput.addTextChangedListener(mInpuTextWatcher);
		// On the Enter key-down event the current text is searched and then cleared; clearing
		// fires afterTextChanged with empty text, which restores the home view. Returning false
		// lets the EditText handle the key as well.
		mInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						// 按下了回车键，执行需要执行的操作
						showSearchResult(mInput.getText().toString());
						mInput.setText(null);
					}
				}
				return false;
			}
		});

	}


	/**
	 * Only afterTextChanged acts: empty text shows the home sections, and any other text sends a
	 * fresh server query on each change.
	 */
	TextWatcher mInpuTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String text = s.toString();
			if (TextUtils.isEmpty(text)) {
				showHome();
			} else {
				showInputing(text);
			}

		}
	};

	/**
	 * The old adapter is detached and dividers are set to 0 before the two section views are
	 * merged into one adapter. History is filled at once from the database; hot words arrive later
	 * through a callback.
	 */
	private void showHome() {
		mListView.setAdapter(null);
		mListView.setDividerHeight(0);
		MergeAdapter mAdapter = new MergeAdapter();
		View hotView = addHeader(HOTWORD);
		mAdapter.addView(hotView);
		View historyView = addHeader(HISTORY);
		mAdapter.addView(historyView);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * Asks for page 1 of up to 12 matches, along with the image sizes listed. When a reply has a
	 * non-null list and its text is still the one in the input, it replaces the list view's
	 * content with suggestions for that text.
	 */
	protected void showInputing(final String text) {
		String url = "http://api.cable.example:13160/search/search_by_keyword";

		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", Config.access_token);
		params.put("keyword", text);
		params.put("pageidx", "1");
		params.put("pagenum", "12");
		params.put("matchingtype", "2");
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("appsize", "142x172");
		params.put("chnlsize", "90x90");
		params.put("musicsize", "138x138");

		JSONApiHelper.callJSONAPI(
				MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate,
				url,
				params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							SearchListObject response = gson.fromJson(content, SearchListObject.class);
							if (response.getList() != null && text.equals(mInput.getText().toString())) {
								initInfos(response.getList(), text);
							}
						}
					}
				});

	}

	/**
	 * Each result name becomes a one-cell clickable item. Dividers go back to 1 for this plain
	 * list, and MyAdapter receives the keyword so it can highlight it.
	 */
	private void initInfos(List<SearchListObject.SearchProgItem> objects,String keyword) {
		List<GridItemInfo> tempList = new ArrayList<GridItemInfo>();
		
		for (SearchListObject.SearchProgItem item : objects) {
			tempList.add(new GridItemInfo(item.getName(), 1, 1, true));
		}
		mListView.setDividerHeight(1);
		mListView.setAdapter(new MyAdapter(getActivity(), tempList,keyword));
	}

	/**
	 * The entry is written to the database before switching, so the history section already
	 * contains it when the input page is shown again. The result page always uses the
	 * application's root type tree.
	 */
	private void showSearchResult(String key) {
		//写入数据库中
		SearchData item = new SearchData();
		item.setName(key);
		dbHelper.getInstance(MobileApplication.sApp).insertSerachData(item);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInput.getWindowToken(),0);

		((SearchActivity)getActivity()).switchFragment(SearchActivity.Fragment_Result, MobileApplication.sApp.root, key);


	}

	/**
	 * Builds one section view. Its grid height starts at 0 (dp2px(50)*0), so the grid stays
	 * collapsed until showHistoryData or initHotData sets the real row count. The adapter is
	 * stored in the field in the same step that installs it.
	 */
	private View addHeader(String type) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_header, mListView, false);
		WeightGridLayout mGridView = (WeightGridLayout)view.findViewById(R.id.WeightGridLayout);
		//icon
		TextView icon = (TextView)view.findViewById(R.id.icon);
		Icon.applyTypeface(icon);
		//title
		TextView title = (TextView)view.findViewById(R.id.title);


		if (type.equals(HISTORY)) {
			icon.setText(R.string.icon_search);
			title.setText(HISTORY);
			//删除按钮
			TextView delete = (TextView)view.findViewById(R.id.delete);
			delete.setVisibility(View.VISIBLE);
			Icon.applyTypeface(delete);
			mGridView.setAdapter(historyAdapter = new WeightGridLayoutAdapter(0, new ArrayList<GridItemInfo>()));
			ViewGroup.LayoutParams params1 = mGridView.getLayoutParams();
			params1.height = (int) (Config.dp2px(lineHeight) *0 );
			mGridView.setLayoutParams(params1);
			showHistoryData(mGridView);
			// Opens a confirm dialog with id 100. executePendingTransactions forces the show
			// transaction to run before the listener, texts and button visibility are set on the
			// dialog. A report of 102 back through mListener clears the history.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MessageDialog dialog = MessageDialog.getInstance(100);
					dialog.show(getFragmentManager(), "MessageDialog");
					getFragmentManager().executePendingTransactions();
					dialog.setDialogClickListener(mListener);
					dialog.setText(getResources().getString(R.string.sure_delete_history_search),
							getResources().getString(R.string.sure), null, getResources().getString(R.string.cancle));
					dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);

				}
			});


		} else {
			icon.setText(R.string.icon_search_hot);
			title.setText(HOTWORD);
			mGridView.setAdapter(hotAdapter = new WeightGridLayoutAdapter(0, new ArrayList<GridItemInfo>()));
			ViewGroup.LayoutParams params1 = mGridView.getLayoutParams();
			params1.height = (int) (Config.dp2px(lineHeight) *0 );
			mGridView.setLayoutParams(params1);
			showHotData(mGridView);
		}


		return view;

	}

	/**
	 * Shows at most the last 8 stored records, newest first. With 11 records, startIndex is 3 and
	 * getAllSearchData receives 8 and 3. An odd count, e.g. 5, gives four half-width cells
	 * (indices 4 down to 1) and a full-width cell for index 0, so (5+1)/2 = 3 rows. No records
	 * gives one full-width placeholder that cannot be clicked.
	 */
	private void showHistoryData(WeightGridLayout mGridView) {
		int startIndex = 0;
		long historyCount = dbHelper.getInstance(MobileApplication.sApp).getSearchDataCount();
		if (historyCount>8) {
			startIndex = (int) (historyCount - 8);
		}
		List<SearchData> historyList = dbHelper.getInstance(MobileApplication.sApp).getAllSearchData(8, startIndex);
		List<GridItemInfo> resultList = new ArrayList<GridItemInfo>();
		if (historyList == null || historyList.size() == 0) {
			resultList.add(new GridItemInfo(HISTORY_NULL, 2, 1, false));
		} else {
			int size = historyList.size();
			if (size%2!=0) {
				for(int i=size-1;i>=1;i--) {
					GridItemInfo info = new GridItemInfo(historyList.get(i).getName(), 1, 1, true);
					resultList.add(info);
				}
				GridItemInfo info = new GridItemInfo(historyList.get(0).getName(), 2, 1, true);
				resultList.add(info);
			} else {
				for(int i=size-1;i>=0;i--) {
					GridItemInfo info = new GridItemInfo(historyList.get(i).getName(), 1, 1, true);
					resultList.add(info);
				}
			}

		}
		// Rounds up to whole rows of two columns: a full-width last item is counted as one item
		// and still fills its own row.
		int line = (resultList.size() + 1)/ 2;
		if (historyAdapter != null) {
			historyAdapter.setList(line, resultList);
		}
		ViewGroup.LayoutParams params1 = mGridView.getLayoutParams();
		params1.height = (int) (Config.dp2px(lineHeight) *line);
		mGridView.setLayoutParams(params1);
	}

	/**
	 * Only the left button (BUTTON_LEFT) clears; every other id is ignored.
	 */
	private DialogClickListener mListener = new DialogClickListener() {

		@Override
		public void onMessageDialogClick(int id) {
			switch (id) {
			case MessageDialog.BUTTON_LEFT:
				clear();
				break;
			default:
				break;
			}
		}

		@Override
		public void onShareToFamilyDialogClick(int[] id) {

		}
	};

	/**
	 * Clears the history table, then rebuilds both sections; this also sends a new hot-word
	 * request.
	 */
	private void clear() {
		dbHelper.getInstance(MobileApplication.sApp).clearSerachData();
		showHome();
	}

	/**
	 * Parameters are added to the URL itself, so callJSONAPI gets null params; at most 8 hot words
	 * are asked for.
	 */
	void showHotData(final WeightGridLayout mGridView) {
		//热门搜索直接调接口
		String url = "http://api.cable.example:13160/search/get_hot_keyword";
		url += "?accesstoken=" + Config.access_token;
		url += "&pageidx="+"1";
		url += "&pagenum="+"8";

		JSONApiHelper.callJSONAPI(
				MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, //强制从服务器取数据
				url,
				null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							HotwordListObject response = gson.fromJson(content, HotwordListObject.class);
							initHotData(response.getHotwordlist(), mGridView);
						}
					}
				});

	}
	/**
	 * Keeps server order and uses at most 8 entries. An odd count, e.g. 7, gives six half-width
	 * cells and a full-width last cell, so (7+1)/2 = 4 rows. An empty or missing list shows the
	 * same not-clickable placeholder text used for empty history.
	 */
	private void initHotData(List<HotwordListObject.HotwordInfo> hotList, WeightGridLayout mGridView) {
		List<GridItemInfo> resultList = new ArrayList<GridItemInfo>();
		if (hotList == null || hotList.size() == 0) {
			resultList.add(new GridItemInfo(HISTORY_NULL, 2, 1, false));
		} else {
			int size = Math.min(8, hotList.size());
			if (size%2!=0) {
				for(int i=0;i<=size-2;i++) {
					GridItemInfo info = new GridItemInfo(hotList.get(i).getKeyword(), 1, 1, true);
					resultList.add(info);
				}
				GridItemInfo info = new GridItemInfo(hotList.get(size-1).getKeyword(), 2, 1, true);
				resultList.add(info);
			} else {
				for(int i=0;i<=size-1;i++) {
					GridItemInfo info = new GridItemInfo(hotList.get(i).getKeyword(), 1, 1, true);
					resultList.add(info);
				}
			}

		}
		int line = (resultList.size() + 1)/ 2;
		if (hotAdapter != null) {
			hotAdapter.setList(line, resultList);
		}

		ViewGroup.LayoutParams params1 = mGridView.getLayoutParams();
		params1.height = (int) (Config.dp2px(lineHeight) *line);
		mGridView.setLayoutParams(params1);
	}

	/**
	 * Xsize is the number of the grid's two columns the item spans (1 or 2), and Ysize its rows.
	 * isKeyWord decides whether tapping the item starts a search.
	 */
	public static class GridItemInfo {
		public String name;
		private boolean isKeyWord;
		private int Xsize;
		private int Ysize;
		public GridItemInfo(String name, int Xsize, int Ysize, boolean iskeyword) {
			this.name = name;
			this.Xsize = Xsize;
			this.Ysize = Ysize;
			this.isKeyWord = iskeyword;
		}
	}

	/**
	 * Feeds WeightGridLayout a grid of 2 columns and `lines` rows with spacing 1. setList swaps in
	 * the list and row count together, so the two stay consistent.
	 */
	class WeightGridLayoutAdapter extends WeightGridLayout.WeightGridAdapter {

		private int lines;
		List<GridItemInfo> infoList = new ArrayList<SearchInputFragment.GridItemInfo>();

		public WeightGridLayoutAdapter(int lines, List<GridItemInfo> info) {
			infoList = info;
			this.lines = lines;
		}

		public void setList(int line,List<GridItemInfo> info) {
			lines = line;
			infoList = info;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weighgridlayout_textview, parent, false);
			}
			final GridItemInfo currentElement = infoList.get(position);
			final AutofitTextView name = (AutofitTextView)convertView.findViewById(R.id.textview);
			name.setText(currentElement.name);

			// Placeholder items (isKeyWord false) get no click listener, so tapping them does
			// nothing.
			if (currentElement.isKeyWord) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						showSearchResult(currentElement.name); //跳转到搜索结果
						mInput.setText(null);
					}
				});
			}
			return convertView;
		}

		@Override
		public int getChildXSize(int position) { //每个item占几个x
			return infoList.get(position).Xsize;
		}

		@Override
		public int getChildYSize(int position) { //每个item占几个y
			return infoList.get(position).Ysize;
		}

		@Override
		public int getXSize() { //总共几个x
			return 2;
		}

		@Override
		public int getYSize() { //总共几个Y
			return lines;
		}

		@Override
		public int getXSpace() { //x方向的间距
			return 1;
		}

		@Override
		public int getYSpace() { //y方向的间距
			return 1;
		}

	}

	/**
	 * Shows server suggestions as list rows and highlights the typed keyword in each name.
	 */
	class MyAdapter extends ArrayAdapter<GridItemInfo> {

		String keyword;
		public MyAdapter(Activity ctx,List<GridItemInfo> items, String keyword) {
			super(ctx, 0, items);
			this.keyword = keyword;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weighgridlayout_textview, parent, false);
			}
			final GridItemInfo currentElement = getItem(position);
			AutofitTextView name = (AutofitTextView)convertView.findViewById(R.id.textview);
			name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// The name is split around the keyword. For the name "news today" and the keyword
			// "to", the parts are "news " and "day", and the row shows "news " in black, "to" in
			// the highlight color and "day" in black. Only the text before the first match and
			// between the first and second match are used.
			String[] subString = new String[0];
			if (keyword!=null) {
				// 关键字按普通文本拆分，不作为正则表达式
				subString = currentElement.name.split(Pattern.quote(keyword));
			}
			String text1 = "";
			if(subString.length>=1) {
				text1 = subString[0];
			}
			String text2 = keyword;
			String text3 = "";
			if(subString.length>1) {
			text3 = subString[1]; 
			}
			String textStr1 = "<font  color='#000000'>" + text1 + "</font>";  
	        String textStr2 = "<font  color='#F28300'>" + text2 + "</font>";  
	        String textStr3 = "<font  color='#000000'>" + text3 + "</font>";  
			name.setText(Html.fromHtml(textStr1+textStr2+textStr3));
			// Tapping a row searches the full suggestion name, not the typed text, then clears the
			// input.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					showSearchResult(currentElement.name); //跳转到搜索结果
					mInput.setText(null);
				}
			});
			return convertView;
		}
	}
}
