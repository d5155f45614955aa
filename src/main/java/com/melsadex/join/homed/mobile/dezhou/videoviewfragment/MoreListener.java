package com.melsadex.join.homed.mobile.dezhou.videoviewfragment;

/**
 * Callbacks from the player's pop-up dialogs to the hosting screen.
 */
public interface MoreListener {
	
	void onAuthTimed();
	
	/**
	 * Called with the chosen item's id; these dialogs always pass null for extra.
	 */
	public void onSeriesItemClick(String id,String extra);
	
	void onFavoriteClick();//收藏
	
	void onDetailClick();//剧情简介
	
	void onRecomendClick();//猜你喜欢/选台
	
	void onChannelSwitch(boolean isOpen);//频道选择是否打开，true为打开
	
	void onScreenChanged();//全屏切换监听
	
	void onNextClick();//下一集

}
