/*
 * Shows a preview thumbnail and an optional mark label above a seek bar while the user drags it.
 * The seek-begin and seek-end callbacks show and hide the views. Each progress update rounds the
 * media position to a ten-second step, moves both views to follow the thumb, picks a mark name
 * near that time, and posts a delayed image load on the main thread. The image base URL, and for
 * events the start time, come from the setters or from the asynchronous response of
 * getPreviewData, and the image view stays hidden until iFrameUrl is set. The type string chooses
 * the URL layout: "0" appends the rounded offset directly, while other values add startTime and a
 * date folder.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.imgcache.BaseImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageFetcher;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.MarkInfo.MarkItem;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.dezhou.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SeekPreviewHandler implements ISeekControlListener {

	View mImgView;
	TextView mtextView;
	String type;
	static final String TAG = SeekPreviewHandler.class.getSimpleName();
	String iFrameUrl;
	
	private MarkInfo markInfo = null;
	long startTime;
	
    /**
     * Formats the yyyyMMdd day folder of event image paths; the field is static, so the time zone
     * set in each constructor applies to every instance.
     */
    @SuppressLint("SimpleDateFormat")
    static final SimpleDateFormat FMT_FOLDER = new SimpleDateFormat("yyyyMMdd");

    public SeekPreviewHandler(View imgView, TextView textView,String id, String type) {
        mImgView = imgView;
        this.type = type;
        mtextView = textView;
        FMT_FOLDER.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
    }



    /**
     * Bound to the main looper, so UpdateTask always touches the view on the UI thread, whichever
     * thread reports progress.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

    };

    /**
     * One reusable task lets removeCallbacks cancel the load still pending, so updates that arrive
     * within 30 ms of each other fetch only the latest URL.
     */
    UpdateTask updateTask = new UpdateTask();

    class UpdateTask implements Runnable {
        String imgUrl;

        @Override
        public void run() {
            showImage(imgUrl);
        }
    }

    @Override
    public void onProgressUpdate(int screenPosition, long mediaPosition) {
        updatePosition(screenPosition, mediaPosition);
    }

    @Override
    public void onSeekBegin() {
        show();
    }

    @Override
    public void onSeekEnd() {
        hide();
    }

    public void show() {
        mImgView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mImgView.setVisibility(View.INVISIBLE);
        // The label is only made visible when marks exist, so it is only hidden in that case too.
        if(markInfo != null){
        	mtextView.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("ResourceAsColor")
	public void updatePosition(int screenPosition, long mediaPosition) {
        // Rounded seconds, for example mediaPosition 47300 gives 47 and then 50.
        int time = getPosterTime((int)mediaPosition);
        if(markInfo!=null){
        	ViewGroup.MarginLayoutParams para1 = (ViewGroup.MarginLayoutParams)mtextView.getLayoutParams();
        	
            // Keeps the label's centre on the thumb but inside the screen: with width 1080 and
            // view width 200, screenPosition 1050 is clamped to 980, giving leftMargin 880; a
            // position of 50 gives -50, which is raised to 0.
            int x =  Math.min(screenPosition, (mtextView.getResources().getDisplayMetrics().widthPixels- mtextView.getWidth()/ 2)); 
            x = Math.max(0, x - mtextView.getWidth()/ 2);
            para1.leftMargin = x;
            long tt = 0;
            List<MarkItem> items = markInfo.getMark_list();
            for(int i=0;i<items.size();i++){
            	// The mark lookup adds startTime only for type "1", while the image URL checks for
            	// "0".
            	if("1".equals(type)){
            		tt = this.startTime + time;
            	}else {
            		tt = time;
            	}
            	long starttime = Long.parseLong(items.get(i).getStart_time());
	            // Match window is strict plus or minus 10 seconds: tt 50 matches start times 41 to
	            // 59. The first match wins, and each earlier non-matching item hides the label. An
	            // empty list leaves the visibility unchanged, and a non-numeric start_time makes
	            // parseLong throw.
	            if(starttime < (tt + 10) && starttime > (tt - 10)){
	            	mtextView.setVisibility(View.VISIBLE);
	            	mtextView.setText(items.get(i).getName());
					mtextView.setTextColor(Color.parseColor("#FFFFFF"));
            		break;
            	}else{
            		mtextView.setVisibility(View.INVISIBLE);
            	}
            }
        }
        
        
        ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams)mImgView.getLayoutParams();

        int x =  Math.min(screenPosition, (mImgView.getResources().getDisplayMetrics().widthPixels- mImgView.getWidth()/ 2)); 
        x = Math.max(0, x - mImgView.getWidth()/ 2);
        para.leftMargin = x;
        if (TextUtils.isEmpty(iFrameUrl)) {
            mImgView.setVisibility(View.INVISIBLE);
        } else {
            long tt = 0;
        	String imgUrl;
        	// Video example: base + "50.jpg". For events, tt is in seconds since the epoch, so it
        	// is scaled to milliseconds for the GMT+8 day folder, giving base + day + "/" + tt +
        	// ".jpg".
        	if("0".equals(type)){
        		imgUrl = iFrameUrl+time + ".jpg";
        	}else{
        		tt = this.startTime + time;
            	imgUrl =iFrameUrl+FMT_FOLDER.format(new Date(1000 *tt))+"/"+tt+".jpg";
        	}
        	Log.d(TAG, "iframe img:" + imgUrl);
            mImgView.setVisibility(View.VISIBLE);
            handler.removeCallbacks(updateTask);
            updateTask.imgUrl = imgUrl;
            handler.postDelayed(updateTask, 30);
            mImgView.setLayoutParams(para);
          }
    }

    /**
     * Memory-only caching; the bitmap already shown is reused as the loading placeholder, so the
     * view does not go blank between frames.
     */
    public void showImage(String imgUrl) {
        ImageFetcher fetcher = SharedImageFetcher.getSharedFetcher(mImgView.getContext());
        BaseImageFetchTask fetchTask = fetcher.getBaseTask(imgUrl);
        fetchTask.setTaskCachePolicy(ImageFetchTask.CachePolicy.MEM_ONLY);
        if (mImgView instanceof ImageView && ((ImageView) mImgView).getDrawable() instanceof BitmapDrawable) {
            fetchTask.setLoadingBitmap(((BitmapDrawable) ((ImageView) mImgView).getDrawable()).getBitmap());
        }
        fetcher.loadImage(fetchTask, mImgView);
    }
    
	/**
	 * Video details set only the base URL; startTime keeps its earlier value.
	 */
	public void setVideoDetail(VideoDetail detail) {
        iFrameUrl = detail.getIframe_url();
    }
	
	public void setEventDetail(EventDetail detail) {
        iFrameUrl = detail.getIframe_url();
        startTime = detail.getStart_time();
    }
	public void setMarkInfo(MarkInfo info) {
		markInfo = info;
	}
    /**
     * Builds a get_info URL for a video ("0") or an event, using the cache first. The listener
     * parses with the type passed here, not the field. A null result is ignored, and return codes
     * 9021 or 9022 end handling without changing state; otherwise iframe_dir replaces iFrameUrl.
     */
    public void getPreviewData(String videoid,final String type){
        if(!TextUtils.isEmpty(videoid)){
            String dataUrl;
            if("0".equals(type)){
            	dataUrl = "http://slave.homed.example:13160/media/video/get_info"+"?accesstoken="+Config.access_token+"&videoid="+videoid+"&verifycode="+Config.deviceid;
            }else{
            	dataUrl = "http://slave.homed.example:13160/media/event/get_info"+"?accesstoken="+Config.access_token+"&eventid="+videoid+"&verifycode="+Config.deviceid;
            }
            Log.d(TAG, "getData: "+videoid);
            JSONApiHelper.callJSONAPI(mImgView.getContext(), CallbackType.CacheFirst, dataUrl, null, new StringResponseListener() {

				@Override
				public void onResponse(String result) {
					if(result!=null){
						Log.d(TAG, "get_info result:\n" + result);
						Gson gson = new Gson();
						
						if("0".equals(type)){
							VideoDetail video = gson.fromJson(result, VideoDetail.class);
	                        if(video.getRet() == 9021||video.getRet() == 9022){
	                            System.out.println("退出登录：   " + TAG+"   getPreviewData");
	                            return;
	                        }
	                        iFrameUrl = video.getIframe_dir();
						}
						else{
							EventDetail event = gson.fromJson(result, EventDetail.class);
	                        if(event.getRet() == 9021||event.getRet() == 9022){
	                            return;
	                        }
	                        iFrameUrl = event.getIframe_dir();
	                        startTime = event.getStart_time();
						}
						Log.d(TAG, "iframeUrl = "+iFrameUrl);
					}
				}
            	
            });
            
        }
    }

	/**
	 * Milliseconds to seconds, rounded to a multiple of ten where a remainder of 6 to 9 rounds up:
	 * 45999 gives 45, which becomes 40, while 46000 gives 46, which becomes 50.
	 */
	public static int getPosterTime(int time) {
		int temppartDur = 0;
		int partDur = time / 1000;
		if (partDur % 10 > 5) {
			temppartDur = ((partDur + 10) / 10) * 10;
		} else {
			temppartDur = (partDur / 10) * 10;
		}
		return temppartDur;
	}
}
