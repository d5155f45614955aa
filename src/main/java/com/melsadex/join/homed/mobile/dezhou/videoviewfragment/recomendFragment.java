/*
 * Shows a full-screen translucent dialog holding a horizontal pager of items recommended for one
 * id, and reports the tapped item back to the caller. Each onResume fetches recommendations over
 * HTTP through JSONApiHelper. It keeps up to 11 entries of one type from the first list: type 4
 * when the video type is 3, type 2 otherwise. These go to the inner PAdapter, which is created on
 * the first load and has its list replaced on later loads. A card tap passes the entry's ids to
 * the MoreListener and closes the dialog, as does a tap on the space view.
 */
package com.melsadex.join.homed.mobile.dezhou.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class recomendFragment extends DialogFragment {
    public static String TAG=recomendFragment.class.getSimpleName();
    private View space;
    private ViewPager mViewPage;
    /**
     * Sent as the id request parameter, so the recommendations are looked up for this value.
     */
    private String id;
    private PAdapter mAdapter;
	/**
	 * Receives the chosen entry's ids in PAdapter.onClick and is called there without a null
	 * check, so it must be set whenever a card can be tapped.
	 */
	private MoreListener moreListener;
	/**
	 * Video type 3 selects the backtv layout, the 0.7857 image ratio and type-4 entries; any other
	 * value selects the default layout, the 1.215 ratio and type-2 entries.
	 */
	private int videoType=0;
    public recomendFragment(String id,MoreListener l,int type) {
        this.id=id;
        moreListener=l;
        videoType=type;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Style and theme only apply if they are set before the dialog is built, which is why this
        // runs ahead of super.onCreate.
        int style=DialogFragment.STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        setStyle(style, theme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v;
    	if(videoType==3){
    		v=inflater.inflate(R.layout.frag_recomend_backtv, container, false);
    	}else
    		v= inflater.inflate(R.layout.frag_recomend, container, false);
        initUI(v);
        return v;
    }

    private void initUI(View v){
        space=v.findViewById(R.id.recomend_space);
        // Tapping the space view closes the dialog.
        space.setOnClickListener(spaceListener);
        mViewPage=(ViewPager)v.findViewById(R.id.recomend_viewpager);
    }

    View.OnClickListener spaceListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
    /**
     * Requests up to 20 recommendations for id, with one image size per kind of content, using the
     * ForceUpdate callback type, and fills the pager from the reply; a null reply leaves the pager
     * unchanged.
     */
    private void getData(){
    	System.out.println("recomendFragment,in getdata:");
        String url= "http://api.example:13160/recommend/get_recommend_by_id";
        RequestParams params=new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id",id);
        params.put("num","20");
        params.put("sdsize","162x138");
        params.put("hdsize","232x138");
        params.put("vodsize","142x172");
        params.put("chnlsize","90x90");
        params.put("appsize","142x172");
        params.put("musicsize","142x172");
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if(content!=null){
                	System.out.println("recomendFragment,(getdata)"+content);
                    Gson gson=new GsonBuilder().create();
                    // The whole reply is parsed, but only the list at index 0 is read; if that
                    // list is null nothing is shown.
                    RecommendData response=gson.fromJson(content, RecommendData.class);
                    List<RecommendData.RecommendInfo>  mRecommendInfos=new ArrayList<RecommendData.RecommendInfo>();
                    if(response.getListByIndex(0)!=null){
                    	if(videoType==3){//videoType为3时只取类型为4的条目
                    		for(RecommendData.RecommendInfo info :response.getListByIndex(0)){
                        		if(info.getType()==4)
                        			mRecommendInfos.add(info);
                        		// The check runs after each add, so the loop stops once 11
                        		// matching entries are collected; for example, with 30 matching
                        		// entries, entries after the eleventh match are never examined.
                        		if(mRecommendInfos.size()>10)
                        			break;
                    		}
                    	}else{
                    		for(RecommendData.RecommendInfo info :response.getListByIndex(0)){
                        		if(info.getType()==2)
                        			mRecommendInfos.add(info);
                        		if(mRecommendInfos.size()>10)
                        			break;
                    		}
                    	}
                        // On the first load the adapter is created and attached; on later resumes
                        // the list is swapped in place, so the pager keeps the same adapter.
                        if(mAdapter==null){
                            mAdapter=new PAdapter(mRecommendInfos);
                            mViewPage.setAdapter(mAdapter);
                        }else{
                            mAdapter.setItem(mRecommendInfos);
                        }
                    }

                }
            }
        });
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to the dialog fetches again and replaces the entries.
        getData();
        super.onResume();
    }
    /**
     * Each page is a freshly inflated card, with no recycling, and the adapter itself is the click
     * listener for every card.
     */
    class PAdapter extends PagerAdapter implements View.OnClickListener{
        private List<RecommendData.RecommendInfo> recomendList=new ArrayList<RecommendData.RecommendInfo>();
        public PAdapter(List<RecommendData.RecommendInfo> list){
            recomendList=list;
        }
        /**
         * Keeps the given list reference rather than a copy, then notifies the pager so it counts
         * the pages again.
         */
        public void setItem(List<RecommendData.RecommendInfo> list){
            recomendList=list;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return recomendList.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes a fifth of the pager's width, so five cards are visible side by
            // side.
            return (float)0.20;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key is the card view itself, as returned by instantiateItem.
            return arg0==arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view= LayoutInflater.from(container.getContext()).inflate(R.layout.grid_item_vod ,container,false);
            RatioImageView imageView=(RatioImageView)view.findViewById(R.id.img);
            // For example, a video type of 3 gives 0.7857 and any other type gives 1.215.
            if(videoType==3)
            	imageView.setRatio(0.7857f);
            else
            	imageView.setRatio(1.215f);
            imageView.setImageDrawable(null);
            TextView textView=(TextView)view.findViewById(R.id.name);
            RecommendData.RecommendInfo currentElement=recomendList.get(position);
            // Poster loading is skipped when the URL is null or empty, which leaves the image
            // blank; getPoster_list() itself must not be null.
            if (!TextUtils.isEmpty(currentElement.getPoster_list().getPostUrl())) {
                SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(currentElement.getPoster_list().getPostUrl(), imageView);
            }
            textView.setText(currentElement.getName());
            TextView count=(TextView)view.findViewById(R.id.play_count);
            TextView grade= (TextView)view.findViewById(R.id.grade);
            TextView icon=(TextView)view.findViewById(R.id.play_icon);
            textView.setTextColor(getActivity().getResources().getColor(R.color.white));
            // The score is divided by ten in floating point; for example, a score of 85 shows as
            // 8.5.
            grade.setText(""+1.0*currentElement.getScore()/10);
            count.setText(currentElement.getShowTimes());
            icon.setText("V");
            // The icon text is drawn with the Icon typeface, so the character renders as a glyph
            // from that font.
            Icon.applyTypeface(icon);
            // onClick reads the entry back from this tag.
            view.setTag(currentElement);
            view.setOnClickListener(this);
            // Inserts the card at index 0 of the container and returns it as the page key checked
            // by isViewFromObject.
            container.addView(view,0);
            return view;
        }

        @Override
        public void onClick(View v) {
            RecommendData.RecommendInfo item=(RecommendData.RecommendInfo )v.getTag();
            String id=null;
            String seriesid=item.getSeries_id();
            // id stays null when the entry's id equals its series id, so only the series id is
            // meaningful. For example, id A1 with series S1 sends (A1, S1), while id S1 with
            // series S1 sends (null, S1).
            if(!item.getId().equals(item.getSeries_id()))id=item.getId();
            moreListener.onSeriesItemClick(id, seriesid);
            dismiss();
        }
    }
}
