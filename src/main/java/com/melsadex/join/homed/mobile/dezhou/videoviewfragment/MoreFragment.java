/*
 * Shows a full-screen, frameless menu dialog with three buttons: detail, favourite and
 * recommendation. Each button tap closes the dialog and is forwarded to a MoreListener. The
 * favourite state and the programme type come in through the arguments Bundle set by
 * createFragment. onCreateView reads them before initUI, which uses them to pick the texts of the
 * favourite and recommendation buttons. Tapping the space around the buttons only dismisses.
 */
package com.melsadex.join.homed.mobile.dezhou.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;

public class MoreFragment extends DialogFragment {
	
	public static String ISFavorite = "isFavorite";
	boolean isFavorite = false;
	private int type;
	
	public static MoreFragment createFragment(boolean isFavorite,int type, MoreListener l)//IsFavorite是否收藏,type为节目的类型
	{
		MoreFragment fragment = new MoreFragment(l);
		Bundle b = new Bundle();
		b.putBoolean(ISFavorite, isFavorite);
		b.putInt("type", type);
		fragment.setArguments(b);
		return fragment;
	}
	
	public MoreFragment(MoreListener l)
	{
		moreListener = l;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		int style = DialogFragment.STYLE_NO_FRAME;

		int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

		setStyle(style, theme);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If the arguments lack these keys, isFavorite is false and type is 2, which takes the
		// else branch for the recommendation text in initUI.
		isFavorite = getArguments().getBoolean(ISFavorite,false);
		type = getArguments().getInt("type",2);
		View v = inflater.inflate(R.layout.frag_more, container, false);
		initUI(v);
		return v;
	}
	
	
	
	private Button favoriteButton;
	private Button recomendButton;
	private Button detailButton;
	View.OnClickListener spaceListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	/**
	 * Each button listener dismisses first and then calls its listener method.
	 */
	View.OnClickListener favoriteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			moreListener.onFavoriteClick();
		}
	};
	View.OnClickListener detailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			moreListener.onDetailClick();
		}
	};
	View.OnClickListener recomendListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			moreListener.onRecomendClick();
		}
	};
	
	void initUI(View v)
	{
		
		detailButton = (Button)v.findViewById(R.id.more_detail);
		detailButton.setOnClickListener(detailListener);
		Icon.applyTypeface(getActivity(), detailButton.getPaint());
		favoriteButton = (Button)v.findViewById(R.id.more_favorite);
		favoriteButton.setOnClickListener(favoriteListener);
		// The favourite label reflects only the state passed in at creation; it is not updated
		// after onFavoriteClick.
		if(isFavorite)
		{
			favoriteButton.setText("T\n已收藏");
		}else{
			favoriteButton.setText("T\n收藏");
		}
		Icon.applyTypeface(getActivity(), favoriteButton.getPaint());
		recomendButton = (Button)v.findViewById(R.id.more_recommend);
		Icon.applyTypeface(getActivity(), recomendButton.getPaint());
		recomendButton.setOnClickListener(recomendListener);
       // Type 1 or 4 gives the recommendation button one text and any other type the second; the
       // tap calls onRecomendClick in both cases.
       if(type==1||type==4){
    	   recomendButton.setText("\u4e0f\n\u9009\u53f0");
       }else
       {
    	   recomendButton.setText("\u4e0c\n\u731c\u4f60\u559c\u6b22");
       }
		more_space = v.findViewById(R.id.more_space);
		more_space.setOnClickListener(spaceListener);
		
	}
	
	
	private View more_space;

	private MoreListener moreListener;
	/**
	 * Replaces the listener given to the constructor. The button listeners read the field when
	 * tapped, so a later call affects later taps.
	 */
	public void setMoreListener(MoreListener l)
	{
		moreListener = l;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

}
