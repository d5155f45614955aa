package com.melsadex.join.homed.mobile.dezhou.videoviewfragment;

/**
 * Callbacks from the player's pop-up dialogs to the hosting screen.
 */
public interface MoreListener {
	
	void onAuthTimed();
	
	/**
	 * Called with the chosen item's id; the recommendation dialog also passes the item's series id, the other dialogs null.
	 */
	public void onSeriesItemClick(String id,String seriesId);
	
	void onFavoriteClick();//收藏
	
	void onDetailClick();//剧情简介
	
	void onRecomendClick();//猜你喜欢/选台
	
	void onChannelSwitch(boolean isNext);//左右滑动换台，true为下一个频道
	
	void onScreenChanged();//全屏切换监听
	
	void onNextClick();//下一集

}
