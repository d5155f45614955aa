/*
 * Callbacks for a UI unit: build its view, refresh, show or hide, and accept typed data changes.
 */
package cn.melsadex.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IUIControl {

	public View onCreateView(LayoutInflater inflater, ViewGroup container);
	
	public void onRefresh();
	
	public void onShow();
	
	public void onHide();
	
	public void onDataChange(int type, Object data);

}
