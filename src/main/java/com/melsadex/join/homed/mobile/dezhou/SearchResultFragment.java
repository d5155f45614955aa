/*
 * Shows search results for a keyword in tabs by content type, and shows live suggestions while the
 * keyword is being edited. The type node and the keyword come in as fragment arguments. onResume
 * builds the parallel static lists TYPES and TYPEID. TypePagerAdapter reads those lists for its
 * tab titles and for the label that each page sends in its own background request through getData.
 * Editing the input swaps the tabbed resultView for a suggestion list filled by showInputing.
 * Pressing Enter or tapping a suggestion saves the keyword to search history and asks
 * SearchActivity to switch fragments with it.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.database.SearchData;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.HFreeListView;
import com.melsadex.join.homed.mobile.dezhou.widget.RatioImageView;
import com.melsadex.join.homed.mobile.dezhou.widget.TabPageIndicator;
import com.melsadex.join.homed.mobile.dezhou.widget.autoscale.AutofitTextView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class SearchResultFragment extends BaseFragment{
	public static String TAG=SearchResultFragment.class.getSimpleName();
	TypeListObject.TypeChildren mTypeTreeItem;

	/**
	 * Packs the type node and the keyword into the arguments bundle, which onCreateView reads
	 * back; arguments are kept when the system recreates the fragment.
	 */
	public static SearchResultFragment createFragment(TypeListObject.TypeChildren type,String key){
		SearchResultFragment fragment=new SearchResultFragment();
		Bundle b=new Bundle();
		b.putSerializable("type", type);
		b.putString("key", key);
		fragment.setArguments(b);
		return fragment;
	}
	
	public SearchResultFragment() {
	}
	
	/**
	 * TYPES and TYPEID are parallel and static, so every instance shares them: index i gives a tab
	 * title and the label id for that tab. initAllType replaces both on each run.
	 */
	public static List<String>TYPES;
	public static List<Integer>TYPEID;
	TabPageIndicator indicator;
	ViewPager pager;
	TypePagerAdapter pagerAdapter=null;
	String keyword;
	EditText mInput;
	ListView mListView;
	View resultView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTypeTreeItem=(TypeListObject.TypeChildren) getArguments().getSerializable("type");
		keyword=getArguments().getString("key",null);
		View root = inflater.inflate(R.layout.fragment_search_result, container, false);
		initUI(root);
		return root;
	}
	
	private void initUI(View root) {
		indicator =(TabPageIndicator)root.findViewById(R.id.title_indicator);
		pager=(ViewPager)root.findViewById(R.id.pager);
		final TextView text_back=(TextView)root.findViewById(R.id.title_left);
		Icon.applyTypeface(text_back);
		TextView search_icon=(TextView) root.findViewById(R.id.title_icon);
		Icon.applyTypeface(search_icon);
		TextView text_delete=(TextView)root.findViewById(R.id.title_delete);
		Icon.applyTypeface(text_delete);
		mInput=(EditText)root.findViewById(R.id.title_editText);
		mInput.setText(keyword);
		mInput.setSelection(keyword.length());
		// The watcher is attached only after the preset text is set, so showing the initial
		// keyword neither opens the suggestion list nor fires a request.
		mInput.addTextChangedListener(mInpuTextWatcher);
		mInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN){
			        switch (keyCode){         
			        case KeyEvent.KEYCODE_ENTER:
			        	// On Enter key-down, the current text becomes the keyword and is stored as
			        	// a search-history entry. The activity then switches to the result page
			        	// with the application's root type and the keyword.
			        	keyword=mInput.getText().toString();
			        	
			        	SearchData item=new SearchData();
			        	item.setName(keyword);
			        	dbHelper.getInstance(MobileApplication.sApp).insertSerachData(item);
			        	
			        	((SearchActivity)getActivity()).switchFragment(SearchActivity.Fragment_Result,MobileApplication.sApp.root,keyword);
			            break;                    
			        }
			    }
				
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// default handling too.
				return false;
			}
		});
		mListView=(HFreeListView)root.findViewById(R.id.listview);
		// The suggestion list starts hidden; the tabbed result view stays visible until the text
		// is edited.
		mListView.setVisibility(View.GONE);
		resultView=root.findViewById(R.id.resultView);
		// The delete icon asks SearchActivity for the input page with no type and no keyword.
		text_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SearchActivity)getActivity()).switchFragment(SearchActivity.Fragment_Inputing,null,null);
				
			}
		});
		
		text_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// initAllType dereferences mTypeTreeItem, so no tabs are built when no type argument was
		// given.
		if(mTypeTreeItem!=null)
		    initAllType();
	}
	
	/**
	 * Rebuilds the tab lists from the type node: the first tab uses the node's own id, then one
	 * tab per child in iteration order. Example: node id 10 with children A(11) and B(12) gives
	 * TYPES [all label, A, B] and TYPEID [10, 11, 12]. Each child is also linked back to the node
	 * as its parent.
	 */
	public void initAllType(){
		TYPES=new ArrayList<String>();
		TYPEID=new ArrayList<Integer>();
		TYPES.add("全部");
		TYPEID.add(mTypeTreeItem.getId());
		Iterator<TypeListObject.TypeChildren> iter = mTypeTreeItem.getChildren().iterator();
		while (iter.hasNext()) {
			TypeListObject.TypeChildren mTypeChildren = iter.next();
			mTypeChildren.setParrentTypeChildren(mTypeTreeItem);
			TYPES.add(mTypeChildren.getName());
			TYPEID.add(mTypeChildren.getId());
		}
		// The first call creates the adapter and binds the indicator; later calls, one per
		// onResume, only notify. PagerAdapter's default getItemPosition reports pages as
		// unchanged, so pages already built keep their loaded lists.
		if(pagerAdapter==null){
			pager.setAdapter(pagerAdapter=new TypePagerAdapter());
			indicator.setViewPager(pager);
		}else{
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only afterTextChanged acts: empty text returns to the result tabs, and any other text shows
	 * and refreshes the suggestions.
	 */
	TextWatcher mInpuTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String text=s.toString();
			
			if(TextUtils.isEmpty(text)){
				showHome();
			}else{
				showInputing(text);
			}
		}
	};
	
	void showHome(){
		mListView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs on every non-empty edit. It swaps in the suggestion list and requests the first 12
	 * matches with label 0, using the ForceUpdate callback type. The typed text, not the keyword
	 * field, is sent and later used for highlighting.
	 */
	void showInputing(final String text){
		mListView.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
		String url = "http://api.example:13160/search/search_by_keyword";
		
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
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate,
				url, params, new JSONApiHelper.StringResponseListener(){
					@Override
					public void onResponse(String content) {
						
						// Null content changes nothing, so the previous suggestions stay on
						// screen.
						if(content!=null){
							Gson gson = new GsonBuilder().create();
							SearchListObject response=gson.fromJson(content, SearchListObject.class);
							if(response.getList()!=null)
								initInfos(response.getList(),text);
					    }
					}
			
		  }
		);
	}
	
	/**
	 * Each suggestion keeps only the item's name. Every response builds a new adapter that
	 * replaces the old one.
	 */
	private void initInfos(List<SearchListObject.SearchProgItem> objects,String keyword) {
		List<SearchInputFragment.GridItemInfo> tempList = new ArrayList<SearchInputFragment.GridItemInfo>();
		for (SearchListObject.SearchProgItem item : objects) {
			tempList.add(new SearchInputFragment.GridItemInfo(item.getName(), 1, 1, true));
		}
		
		mListView.setDividerHeight(1);
		MyAdapter adapter = new MyAdapter(getActivity(), tempList,keyword);
		mListView.setAdapter(adapter);
	}
	
	class MyAdapter extends ArrayAdapter<SearchInputFragment.GridItemInfo> {
		/**
		 * The text that was typed when these suggestions were requested; it drives the highlight
		 * and is overwritten with the name that gets tapped.
		 */
		String keyword;
		public MyAdapter(Activity ctx, List<SearchInputFragment.GridItemInfo> items,String keyword) {
			super(ctx, 0, items);
			this.keyword=keyword;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weighgridlayout_textview, parent, false);
			}
			final SearchInputFragment.GridItemInfo currentElement = getItem(position);

			AutofitTextView name = (AutofitTextView) convertView.findViewById(R.id.textview);
			name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			// Splits the name around the literal keyword (Pattern.quote stops regex characters in
			// it from acting as a pattern). It renders the text before, the keyword in the
			// highlight colour, then the text after. Example: name "abcXYdef" with keyword "XY"
			// gives ["abc","def"], shown as abc, XY, def. For "abcXY", split drops the trailing
			// empty piece, giving ["abc"] and an empty third part.
			String [] subString = new String[0];
			if (keyword!=null) {
				subString=currentElement.name.split(Pattern.quote(keyword));
			}
			
			String text1="",text3="";
			if (subString.length>=1) {
				text1=subString[0];
			} 
			String text2=keyword;
			if (subString.length>1) {
				text3=subString[1];
			}
			String textStr1 ="<font  color='#000000'>"+text1+"</font>";
			String textStr2 ="<font  color='#F28300'>"+text2+"</font>";
			String textStr3 ="<font  color='#000000'>"+text3+"</font>";
			name.setText(Html.fromHtml(textStr1+textStr2+textStr3));
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a suggestion hides the list, records the name in search history and
					// switches fragment with it, the same path as pressing Enter.
					mListView.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					keyword = currentElement.name;
					
					SearchData item=new SearchData();
		        	item.setName(keyword);
		        	dbHelper.getInstance(MobileApplication.sApp).insertSerachData(item);
					
					((SearchActivity)getActivity()).switchFragment(SearchActivity.Fragment_Result,MobileApplication.sApp.root,keyword);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Each tab page is a plain ListView. The object that instantiateItem returns is the view
	 * itself, which isViewFromObject compares by identity.
	 */
	class TypePagerAdapter extends PagerAdapter{
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TYPES.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets its own thread because getData blocks on a synchronous request. The
			// final position lets the thread look up that tab's label id.
			final ListView mListView=(ListView)LayoutInflater.from(container.getContext()).inflate(R.layout.page_vod,container,false);
			new Thread(){
				@Override
				public void run() {
					getData(mListView,TYPEID.get(position));
				}
			}.start();
			container.addView(mListView,0);
			return mListView;
		}

		@Override
		public int getCount() {
			return TYPES.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
	}
	
	/**
	 * Delegates to the activity's own back handling.
	 */
	public void onBackPressed(){
		getActivity().onBackPressed();
	}
	
	/**
	 * Runs on a worker thread. It fetches up to 500 items for one type label with the current
	 * keyword, drops every item whose type is 5 and hands the rest to a ResultAdapter. A null
	 * response or an empty list leaves the page without an adapter.
	 */
	protected void getData(final ListView mListView, int typeId){
		String url = "http://api.example:13160/search/search_by_keyword";
		RequestParams params = new RequestParams();
		params.put("label", ""+typeId);
		params.put("accesstoken", Config.access_token);
		params.put("keyword", keyword);
		params.put("pageidx", "1");
		params.put("pagenum", "500");
		params.put("matchingtype", "2");
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("appsize", "142x172");
		params.put("chnlsize", "90x90");
		params.put("musicsize", "138x138");
		String json=JSONApiHelper.syncCallJSONAPI(getActivity(), url, params);
		if(json!=null){
			Gson gson = new GsonBuilder().create();
			SearchListObject response=gson.fromJson(json, SearchListObject.class);
			if(response.getList()!=null&&response.getList().size()>0){
				// Matches are collected first and removed with one removeAll after the loop, so
				// the list is not changed while the iterator walks it.
				List<SearchListObject.SearchProgItem>deleteList=new ArrayList<SearchListObject.SearchProgItem>();
				Iterator<SearchListObject.SearchProgItem> iterator = response.getList().iterator();
				while (iterator.hasNext()) {
					SearchListObject.SearchProgItem mSearchProgItem = iterator.next();
					if (mSearchProgItem.getType()==5) {
						deleteList.add(mSearchProgItem);
					}
				}
				final List<SearchListObject.SearchProgItem>searchList=response.getList();
				searchList.removeAll(deleteList);
				final ResultAdapter aAdapter=new ResultAdapter(getActivity(),searchList);
				// The adapter is set through post so that the ListView is touched only on the UI
				// thread.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setAdapter(aAdapter);
					}
				});
			}
		}
	}

/**
 * Binds the full search results. MyView caches a row's child views in the row's tag, so recycled
 * rows skip findViewById.
 */
class ResultAdapter extends ArrayAdapter<SearchListObject.SearchProgItem>{

	public ResultAdapter(Context context,List<SearchListObject.SearchProgItem> objects){
		super(context,0,objects);
	}
	
	/**
	 * Replaces the contents in place and redraws the list.
	 */
	public void setItem(List<SearchListObject.SearchProgItem> objects) {
		clear();
		addAll(objects);
		notifyDataSetChanged();
	}
	
	class MyView{
		RatioImageView poster;
		TextView name;
		TextView score;
		TextView desc;
		TextView play_times;
		TextView play_icon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView = null;
		if(convertView==null){
			convertView =LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program2, parent, false);
			myView=new MyView();
			myView.poster=(RatioImageView)convertView.findViewById(R.id.poster);
			myView.name=(TextView)convertView.findViewById(R.id.name);
			myView.score=(TextView)convertView.findViewById(R.id.score);
			myView.desc=(TextView)convertView.findViewById(R.id.desc);
			myView.play_times=(TextView)convertView.findViewById(R.id.play_times);
			myView.play_icon=(TextView)convertView.findViewById(R.id.play_icon);
			Icon.applyTypeface(myView.play_icon);
			convertView.setTag(myView);
		}else{
			myView=(MyView)convertView.getTag();
		}
		
		final SearchListObject.SearchProgItem data=getItem(position);
		myView.name.setText(data.getName());
		// The score is shown divided by ten.
		myView.score.setText(""+data.getScore()/10);
		myView.desc.setText(data.getDesc());
		myView.play_times.setText(data.getTimes()+"");
		
		// Clears the image left from a recycled row, so it does not linger while the new poster
		// loads or when this item has no poster URL.
		myView.poster.setImageDrawable(null);
		// Type 1 gets a solid background colour and is centred without cropping; other types use
		// the item background and are filled by cropping.
		if(data.getType()==1){
			myView.poster.setBackgroundColor(0xffee962b);
			myView.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}else{
			myView.poster.setBackgroundResource(R.drawable.bg_item);
			myView.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		// The poster width is 90 dp divided by a factor chosen by type: 1.125 for types 1 and 2,
		// 0.7857 for type 4 when definition is not 1, and 0.56 otherwise. At density 2.0 that
		// gives 160, about 229 and about 321 pixels.
		ViewGroup.LayoutParams lp=myView.poster.getLayoutParams();
		if(data.getType()==2||data.getType()==1){
			lp.width=(int)(myView.poster.getResources().getDisplayMetrics().density*90.0F/1.125);
		}else{
			if(data.getType()==4){
				if(data.getDefinition() ==1){
					lp.width=(int)(myView.poster.getResources().getDisplayMetrics().density*90.0F/0.56);
				}else{
					lp.width=(int)(myView.poster.getResources().getDisplayMetrics().density*90.0F/0.7857);
				}
			}else{
				lp.width=(int)(myView.poster.getResources().getDisplayMetrics().density*90.0F/0.56);
			}
		}
		myView.poster.setLayoutParams(lp);
		
		if(data.getPoster_list()!=null&&!TextUtils.isEmpty(data.getPoster_list().getPostUrl())){
			SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(data.getPoster_list().getPostUrl(),myView.poster);
		}
		
		// Routes clicks by type. Types 2 and 98 open VideoView_Movie with type 98, and type 4
		// opens it with type 3; both add vodid only when the item id differs from its series id.
		// Type 99 passes the item id as series_id. Type 8 opens ReadNewsActivity, and type 1 opens
		// VideoView_TV with the second URL entry and the channel id. Other types do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(2==data.getType()||98==data.getType()){
                    Intent intent=new Intent(getActivity(),VideoView_Movie.class);
                    intent.putExtra("type",VideoView_Movie.TYPE_MOIVE_SERRIES);
                    intent.putExtra("series_id",data.getSeries_id());
                    if (!data.getSeries_id().equals(data.getId())) {
                    	intent.putExtra("vodid", data.getId());
					}
                    startActivity(intent);
				}else if(4==data.getType()){
                    Intent intent=new Intent(getActivity(),VideoView_Movie.class);
                    intent.putExtra("series_id",data.getSeries_id());
                    intent.putExtra("type",VideoView_Movie.TYPE_BACKTV);
                    if (!data.getId().equals(data.getSeries_id())) {
                    	intent.putExtra("vodid", data.getId());
					}
                    startActivity(intent);
				}else if(data.getType()==8){
					Intent intent=new Intent(getActivity(),ReadNewsActivity.class);
					intent.putExtra("news_id", data.getId());
					startActivity(intent);
				}else if(99==data.getType()){
                    Intent intent=new Intent(getActivity(),VideoView_Movie.class);
                    intent.putExtra("series_id",data.getId());
                    intent.putExtra("type",VideoView_Movie.TYPE_BACKTV);
                    startActivity(intent);
				}else if(1==data.getType()){
                    Intent i=new Intent(getActivity(),VideoView_TV.class);
                    i.putExtra("url",data.getUrl().get(1));
                    i.putExtra("channelid",data.getId());
                    i.putExtra("type",VideoView_TV.TYPE_TV);
                    startActivity(i);
				}
				
			}
		});
		return convertView;
	}
}
}
