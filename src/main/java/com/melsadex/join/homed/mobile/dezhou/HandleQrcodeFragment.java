/*
 * Shows a loading screen whose image spins without stopping once the view is created.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class HandleQrcodeFragment extends BaseFragment{
	ImageView mImageView;
	Animation mRotate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.handlersms,container,false);
		mImageView = (ImageView)view.findViewById(R.id.qrcode_loading);
		
		showFragment();
		return view;
	}
	
	public void showFragment(){
        // Both pivots are 0.5 of the image's own size, so it turns about its center.
        mRotate = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        mRotate.setDuration(1000);//设置动画持续时间
        // At one turn per 1000 ms, Integer.MAX_VALUE repeats keeps it spinning for as long as the
        // screen is visible.
        mRotate.setRepeatCount(Integer.MAX_VALUE);
        //设置匀速旋转
        mRotate.setInterpolator(new LinearInterpolator());
        mImageView.startAnimation(mRotate);//开始动画
	}
}
