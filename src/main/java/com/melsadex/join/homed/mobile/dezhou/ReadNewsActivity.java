/*
 * Shows one news article, picked by the "news_id" intent extra, together with its comment thread
 * in a single list. Each onResume calls getNewsData, which fetches the article and rebuilds a
 * MergeAdapter with the title, optional image rows, the body text, a section header and an
 * initially empty CommentAdapter, then calls getComments. getComments fetches up to 100 comments
 * and splits them into top-level comments, which become rows, and replies, which are kept in
 * deleteItems. Each row draws the replies that quote it through getAllReply and addViews. Reply
 * buttons open CommentPopupWindow with the shared commentListener. On any failed article load the
 * list is hidden and the reflash view offers a retry.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.NewsInfoObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.HFreeListView;
import com.melsadex.join.homed.mobile.dezhou.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.dezhou.widget.RoundImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadNewsActivity extends FragmentActivity {
	public static String TAG = ReadNewsActivity.class.getSimpleName();

	private String news_id = "";
	private CommentAdapter   commentAdapter;   
	private MergeAdapter mergeAdapter;
	   
	HFreeListView mListView;
	TextView   reflash;
	
	private TextView back;
	private TextView title;
	private TextView reply;
	
	private NewsInfoObject.NewsInfo  mNewsInfo;
	 
	/**
	 * Holds the latest comment list from the server, replies included. The toolbar reply count and
	 * getCommentById read it.
	 */
	List<CommentListObject.CommentListItem> commentListItems  = new ArrayList<CommentListObject.CommentListItem>();
	/**
	 * Holds the replies (comments with a non-empty quote) from the latest load, in reverse server
	 * order. Each getComments clears and refills it.
	 */
	List<CommentListObject.CommentListItem> deleteItems  = new ArrayList<CommentListObject.CommentListItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_readnews);
		
		// A missing extra gives null, which getNewsData treats like an empty id by showing the
		// retry view.
		news_id = getIntent().getStringExtra("news_id"); 
		
		 
		
		initView();
		
	}
	
	void initView(){
		
		back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		
		title = (TextView) findViewById(R.id.title_text);
		title.setVisibility(View.INVISIBLE);
		
		reply = (TextView) findViewById(R.id.title_right);
		reply.setVisibility(View.VISIBLE);
		reply.setText("1234跟帖");
		reply.setTextSize(12.5f);
		
		mListView = (HFreeListView) findViewById(R.id.listView);
		reflash = (TextView) findViewById(R.id.reflash);
		
		reply.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				// The count goes to the popup as text: one more than the loaded comments, so 5
				// comments give "6", and "1" when none are loaded. Null is passed where the row
				// buttons pass a user name.
				int count = 1;
				if(commentListItems!= null && commentListItems.size()>0){
					count = commentListItems.size() + 1;
				}
				CommentPopupWindow menuWindow = new CommentPopupWindow(ReadNewsActivity.this, news_id,null,count + "");
				menuWindow.showAtLocation((View) findViewById(R.id.readNewsViews), android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
				
				menuWindow.setCommentListener(commentListener);
				
			}
		});
		

		
		back.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
		

		
		reflash.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				getNewsData();
			}
		});

		
		
	}
	
	
	/**
	 * Every CommentPopupWindow opened here shares this listener; a successful post reloads the
	 * comment list but not the article.
	 */
	CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {
		
		
		public void onSuccess() {
			getComments();
		}
		
		
		public void onBack(String commentStr) {
			if(!TextUtils.isEmpty(commentStr)){
				
			}
		}
	};
	
	
	@Override
	protected void onResume() {
		// Called before super.onResume, so every return to this screen refetches the article and
		// rebuilds the whole list.
		getNewsData();
		super.onResume();
	}
	
	void getNewsData() {
		if(TextUtils.isEmpty(news_id)){
			showNodata();
		}else{
			// A fresh MergeAdapter on each call keeps sections from being appended twice when the
			// article is reloaded.
			mergeAdapter = new MergeAdapter();
			String news_url = "http://slave.homed.example:13160/news/get_info?accesstoken="+Config.access_token+"&newsid="+encodeParam(news_id);
			
			JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, news_url, null,new JSONApiHelper.StringResponseListener(){
				@Override
				public void onResponse(String response) {
					if(response!=null){
						Log.i(TAG, response);
						Gson gson = new Gson();
						NewsInfoObject newsinfo = gson.fromJson(response, NewsInfoObject.class);
						// Only ret 0 with a non-null info counts as success; every other outcome
						// falls back to showNodata.
						if(newsinfo.getRet() == 0){
							mNewsInfo = newsinfo.getInfo();
							if(mNewsInfo != null){
								reflash.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								// Sections appear in the order they are added: title, images (only
								// when that list is non-empty), body, header, then comments.
								addNewsheader();
								List<String> lists = mNewsInfo.getNews_img_list();
								if(lists !=null && lists.size()>0){
									mergeAdapter.addAdapter(new ImageAdapter(lists));
								}
								addNewsContent();
								addHeader("热门跟帖", mergeAdapter);
								// Starts empty so the article shows before the comments arrive;
								// getComments fills it through setList.
								commentAdapter = new CommentAdapter(new ArrayList<CommentListObject.CommentListItem>());
								mergeAdapter.addAdapter(commentAdapter);
								mListView.setAdapter(mergeAdapter);

								// This must run after commentAdapter is assigned, because the
								// comments callback skips the update while the adapter is null.
								getComments();
								
							}else{
								showNodata();
							}
						}else{
							showNodata();
						}
					}else{
						showNodata();
					}
				}
				
			});
			
			
		}
	}
	
	
	void addNewsheader(){
		 View view = LayoutInflater.from(ReadNewsActivity.this).inflate(R.layout.news_title, mListView,false);
		 TextView news_title = (TextView) view.findViewById(R.id.news_title);
		 TextView news_time = (TextView) view.findViewById(R.id.news_time);     
		 news_title.setText(mNewsInfo.getTitle());
		 news_time.setText(mNewsInfo.getRelease_time());
		 mergeAdapter.addView(view);
	}
	
	void addNewsContent(){
		 View view = LayoutInflater.from(this).inflate(R.layout.news_content, mListView,false);
		 TextView news_content = (TextView) view.findViewById(R.id.news_content); 
		 news_content.setText(mNewsInfo.getContent());
		 mergeAdapter.addView(view);
	}
	
	
	
	private View addHeader(String title, MergeAdapter mergeAdapter) {
		View headerView = LayoutInflater.from(this).inflate(R.layout.home_header, mListView,	false);
		((TextView) headerView.findViewById(R.id.name)).setText(title);
		headerView.findViewById(R.id.more).setVisibility(View.GONE);
		headerView.findViewById(R.id.top_space).setVisibility(View.GONE);
		
		mergeAdapter.addView(headerView);
		return headerView;
	}  
	
	
	
	void getComments(){
		 // Requests only page 1 with at most 100 entries, so later comments are never loaded.
		 String str = "http://slave.homed.example:13160/score/get_history_comment?accesstoken="+Config.access_token+"&id="+encodeParam(news_id) +"&pageidx=1&pagenum=100&asc=0";
		            
		 JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate, str, null, new JSONApiHelper.StringResponseListener() {
				
				@Override
				public void onResponse(String updateString) {
					if (updateString != null) {
						
						System.out.println("getComments,"+updateString);
						
						Gson gson = new GsonBuilder().create();
						CommentListObject comments = gson.fromJson(updateString,CommentListObject.class);
						// A null list leaves the previous comments and replies in place.
						if(comments.getComment_list() !=null ){
							commentListItems  = comments.getComment_list();
							System.out.println("commentListItems: "+commentListItems.size());
							
							// Replies (comments quoting another one) are moved out of the top-level list
							List<CommentListObject.CommentListItem> list  = new ArrayList<CommentListObject.CommentListItem>();
							// Cleared first so replies from an earlier load are not kept after a
							// reload.
							deleteItems.clear();
							list = comments.getComment_list();
							for(CommentListObject.CommentListItem c: list){
								if(!TextUtils.isEmpty(c.getQuote_comment()))
									deleteItems.add(c);
							}
							// Reversed, so replies appear under their comment in reverse server
							// order: r1, r2, r3 are shown as r3, r2, r1.
							Collections.reverse(deleteItems);
							// Leaves only top-level comments in list; the replies are drawn inside
							// their parent rows instead.
							list.removeAll(deleteItems);
							if(commentAdapter != null)
								commentAdapter.setList(list);
						}
					}
				}
			});
		 
 
		
	};
	
	/**
	 * Returns the replies in deleteItems whose quote text contains commentid anywhere, not only as
	 * an exact match. The result is empty before the first comment load.
	 */
	List<CommentListObject.CommentListItem> getAllReply(String commentid){
		
		List<CommentListObject.CommentListItem> list  = new ArrayList<CommentListObject.CommentListItem>();
		
		for(CommentListObject.CommentListItem c  : deleteItems){
			if(c.getQuote_comment().contains(commentid)){
				list.add(c);
			}
		}
		
		return list; 
		
	}
	
	/**
	 * Lists only top-level comments, and each row also draws its own replies.
	 */
	class CommentAdapter extends BaseAdapter{
		
		List<CommentListObject.CommentListItem> list  = new ArrayList<CommentListObject.CommentListItem>();
		
		
		public CommentAdapter(List<CommentListObject.CommentListItem> _list) {
			list =_list;
		}
		
		public void setList(List<CommentListObject.CommentListItem>_list){
			list = _list;
			notifyDataSetChanged();
		}

		
		@Override
		public int getCount() {
			// A null or empty list gives zero rows, so the comment section then shows only its
			// header.
			if(list!=null && list.size()>0){
				return list.size();
			}
			return 0;
		}

		
		@Override
		public Object getItem(int position) {
			// Returns the position, not the comment; code that needs the comment must read list
			// directly.
			return position;
		}

		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		
		class CommentRead{
			RoundImageView comment_read_img;
			TextView  comment_read_label;
			TextView comment_read_content;
			TextView replyicon;
		}

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if( list !=null && list.size()>0){

				System.out.println("CommentAdapter,position:"+position);
				
				
				// A new row is inflated on every call instead of reusing convertView. addViews
				// appends reply views to commentView, so a reused row would also keep the old
				// ones.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
				final CommentRead myView = new CommentRead();
				myView.comment_read_img = (RoundImageView) convertView.findViewById(R.id.comment_read_img);
				myView.comment_read_content =(TextView) convertView.findViewById(R.id.comment_read_content);
				myView.comment_read_label = (TextView) convertView.findViewById(R.id.comment_read_label);
				myView.replyicon = (TextView) convertView.findViewById(R.id.reply_icon);
				Icon.applyTypeface(myView.replyicon);
				
				myView.comment_read_content.setText(list.get(position).getComment());

				 String label = TimeHelper.getDateTimeString_c(list.get(position).getTime()); 
				 myView.comment_read_label.setText(list.get(position).getUser_name()+"  " +label);
				 // The default avatar is set first and replaced only when the comment has an icon
				 // URL.
				 myView.comment_read_img.setImageResource(R.drawable.user0);
				if(!TextUtils.isEmpty(list.get(position).geticon())){
					SharedImageFetcher.getSharedFetcher(myView.comment_read_img.getContext()).loadImage(list.get(position).geticon(), myView.comment_read_img);

				}
				 
				 
				 LinearLayout commentView = (LinearLayout) convertView.findViewById(R.id.commentView);
				 List<CommentListObject.CommentListItem> reply_datas =  getAllReply(list.get(position).getComment_id());
				 addViews(commentView,reply_datas);
				 
				 myView.replyicon.setOnClickListener(new OnClickListener() {
					
					
					public void onClick(View v) {
						// Row replies pass the author's name and comment id to the popup, where
						// the toolbar button passes null and a count.
						clickitem = list.get(position);
						System.out.println("comment click "+clickitem.getUser_name());
						CommentPopupWindow menuWindow = new CommentPopupWindow(ReadNewsActivity.this, news_id,clickitem.getUser_name(),clickitem.getComment_id());
						menuWindow.showAtLocation((View) findViewById(R.id.readNewsViews), android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
						
						menuWindow.setCommentListener(commentListener);
					}
				});
			}else{
				convertView = null;
			}
			
			return convertView;
		}
		
	}
	
	
	/**
	 * Makes one row per image URL; an empty URL gets a row with no image loaded.
	 */
	class ImageAdapter extends  BaseAdapter{
		
		List<String> img_list;
		public ImageAdapter(List<String> imgs) {
			img_list=imgs;
		}

		
		@Override
		public int getCount() {
			return img_list.size();
		}

		
		@Override
		public Object getItem(int arg0) {
			return img_list.get(arg0);
		}

		
		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View convertviews = LayoutInflater.from(ReadNewsActivity.this).inflate(R.layout.news_image, parent,false);
			ImageView imageView = (ImageView) convertviews.findViewById(R.id.news_img);
			if(!TextUtils.isEmpty(img_list.get(position))){
				SharedImageFetcher.getSharedFetcher(convertviews.getContext()).loadImage(img_list.get(position), imageView);
			}
			
			
			convertviews.setOnClickListener(new OnClickListener() {
				
				
				public void onClick(View v) {
					// The browser gets the whole URL list and the tapped index, so it can open at
					// that image.
					final ImageBrowsePopupWindow menuWindow =new ImageBrowsePopupWindow(ReadNewsActivity.this,img_list,position,0);
					menuWindow.showAtLocation((View) findViewById(R.id.readNewsViews), android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
			
			
			return convertviews;
		}
		
	}

	
	/**
	 * Set to the comment whose reply button was tapped last.
	 */
	private CommentListObject.CommentListItem clickitem = null;
	
	/**
	 * Appends one reply view per item to view; an empty list adds nothing.
	 */
	void addViews(LinearLayout view,List<CommentListObject.CommentListItem> datas){
		System.out.println("--------addviews : "+datas.size());

		if(datas != null && datas.size()>0){
			for(final CommentListObject.CommentListItem item : datas){
				View convertView = LayoutInflater.from(this).inflate(R.layout.replycommentview, view, false);
				
				RoundImageView comment_read_img = (RoundImageView) convertView.findViewById(R.id.comment_read_img);
				if(!TextUtils.isEmpty(item.geticon())){
					SharedImageFetcher.getSharedFetcher(comment_read_img.getContext()).loadImage(item.geticon(), comment_read_img);

				}
				TextView replyicon = (TextView) convertView.findViewById(R.id.reply_icon);
				Icon.applyTypeface(replyicon);
				
				TextView comment_read_label =(TextView) convertView.findViewById(R.id.comment_read_label);
				
				String label = TimeHelper.getDateTimeString_c(item.getTime()); 
				comment_read_label.setText(item.getUser_name()+"  " +label);

				TextView comment_read_content =(TextView) convertView.findViewById(R.id.comment_read_content);
				
				// The quoted comment id comes before an optional '|'
				String main_comment = item.getQuote_comment();
				
				// The part before the first '|' is used as the quoted comment id, so "57|abc"
				// gives "57"; without a '|', the whole quote is the id.
				if(main_comment.contains("|")){
					String[] contents = main_comment.split("\\|");
					main_comment = contents[0];
				}
				
				// If the quoted comment is not among the loaded ones, the reply is shown with no
				// name after 回复.
				CommentListObject.CommentListItem mainitem = getCommentById(main_comment);
				if(mainitem !=null){
					String comment_content =  "回复 "+mainitem.getUser_name() +" ："+item.getComment();
					comment_read_content.setText(comment_content);
				}else{
					String comment_content =  "回复  ："+item.getComment();
					comment_read_content.setText(comment_content);
					
				}
				
				replyicon.setOnClickListener(new OnClickListener() {
					
					
					public void onClick(View v) {
						
						CommentPopupWindow menuWindow = new CommentPopupWindow(ReadNewsActivity.this, news_id,item.getUser_name(),item.getComment_id());
						menuWindow.showAtLocation((View) findViewById(R.id.readNewsViews), android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
						
						menuWindow.setCommentListener(commentListener);
					
					}
				});
				
				view.addView(convertView);
				
			}
			
		}
	}
	
	/**
	 * Searches the top-level comments first, then the replies, and returns the first item whose id
	 * equals comment_id, or null.
	 */
	CommentListObject.CommentListItem getCommentById(String comment_id){
		
		for(CommentListObject.CommentListItem c: commentListItems){
			if(c.getComment_id().equals(comment_id)){
				return c;
			}
			
		}
		for(CommentListObject.CommentListItem d:deleteItems){
			if(d.getComment_id().equals(comment_id)){
				return d;
			}
			
		}
		return null;
	}
	
	
	/**
	 * Shows the retry view, whose click calls getNewsData again, and hides the list.
	 */
	void showNodata(){
		
		reflash.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		
	}
	
	/**
	 * URL-encodes the id for the query string. Every Java platform must support UTF-8, so the
	 * catch only rethrows as unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
