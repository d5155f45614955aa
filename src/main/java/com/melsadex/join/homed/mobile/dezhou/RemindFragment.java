/*
 * Shows one of three playback prompts (login required, mobile data in use, paid video), with a
 * button that reports the current type to a RemindClickListener. createFragment stores the type in
 * the arguments, onCreateView reads it and fills in the texts, and setType can switch the prompt
 * later.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class RemindFragment extends BaseFragment {
	public static String TAG = RemindFragment.class.getSimpleName();

	public static final int REMIND_LOGIN = 1;
	public static final int REMIND_NOWIFI = 2;
	public static final int REMIND_BUY = 3;
	private int type = REMIND_LOGIN;

	private TextView top;
	private TextView bottom;
	private Button remind;
	
	/**
	 * The type goes into the arguments so it survives when the system recreates the fragment.
	 */
	public static RemindFragment createFragment(int _type){
		RemindFragment mRemindFragment = new RemindFragment();
	    Bundle args = new Bundle();
	    args.putInt("type", _type);
	    mRemindFragment.setArguments(args);
	    
	    return mRemindFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		type =  getArguments().getInt("type");
		
		View view = inflater.inflate(R.layout.fragment_remind, container, false);
		initView(view);
		
		return view;
	}
	
	public void initView(View view){
		top = (TextView) view.findViewById(R.id.remind_toptext);
		bottom = (TextView) view.findViewById(R.id.remind_bottomtext);
		remind = (Button) view.findViewById(R.id.remind_button);
		updateText();
		remind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("00000000ppppppppp000000");
				// With no listener set, the click does nothing.
				if(mListener != null){
					mListener.onButtonClick(type);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Calls updateText, which uses the views, so this needs onCreateView to have run.
	 */
	public void setType(int _type){
		type = _type;
		updateText();
	}
	
	private RemindClickListener mListener;
	public void setRemindClickListener(RemindClickListener listener){
		 mListener = listener;
	}
	public interface RemindClickListener{
		public void onButtonClick(int type);
	}
	
	/**
	 * A type other than the three constants leaves the texts unchanged. The button colors set for
	 * REMIND_BUY are not reset by the other cases.
	 */
	void updateText(){
		switch(type){
		case REMIND_LOGIN:
			top.setText("本片登录才能观看，立即登录即可观看本视频");
			remind.setText("立即登录");
			bottom.setVisibility(View.INVISIBLE);
			break;
		case REMIND_NOWIFI:
			top.setText("您正在使用2G/3G/4G网络，继续观看可能产生超额流量费");
			remind.setText("继续观看");
			bottom.setVisibility(View.VISIBLE);
			bottom.setText("点击即可继续观看(可在设置中设置提醒次数)");
			break;
		case REMIND_BUY:
			top.setText("本片为付费视频，订阅后可继续观看");
			remind.setText("订阅");
			remind.setTextColor(getResources().getColor(R.color.white));
			remind.setBackgroundColor(getResources().getColor(R.color.red));
			bottom.setVisibility(View.VISIBLE);
			bottom.setText("如你已是会员，请立即登录同步会员特权");
			break;
		}
	}
}
