/*
 * Shows a full-screen, frameless dialog listing the entries of a series, with the playing one
 * highlighted. A tap on any other entry is reported to a MoreListener. The list, the playing
 * video's id and the listener are passed to the constructor and kept in fields. initUI wraps a
 * MovieShowAdapter over that list in a MergeAdapter and sets it on the HFreeListView. Tapping the
 * space around the list dismisses.
 */
package com.melsadex.join.homed.mobile.dezhou.videoviewfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.widget.ArrayAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.HFreeListView;

import java.util.List;

public class MovieShowFragment extends DialogFragment{
	
	public MovieShowFragment(List<SeriesInfoListObject.SeriesInfoListItem> mMovieList, String videoId, MoreListener l)
	{
		// When the list is null none of the three values are stored, so videoid and moreListener
		// stay null as well.
		if(mMovieList != null){
			list = mMovieList;
			videoid = videoId;
			moreListener = l;
		}
		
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
		View v = inflater.inflate(R.layout.frag_movieshow, container, false);
		initUI(v);
		return v;
	}
	
	
	private View space;
	View.OnClickListener spaceListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	private void initUI(View v)
	{
		space = v.findViewById(R.id.movieshow_space);
		space.setOnClickListener(spaceListener);
		mListView = (HFreeListView) v.findViewById(R.id.movieshow_list);
		// The MergeAdapter holds a single section here, the series entries.
		MergeAdapter mergeAdapter = new MergeAdapter();  
		
		mergeAdapter.addAdapter(new MovieShowAdapter(this.getActivity(),list));
		
		mListView.setAdapter(mergeAdapter);
		
		
	}
	private ListView mListView;
	private String videoid;
	List<SeriesInfoListObject.SeriesInfoListItem> list = null;//mMovieList
	private MoreListener moreListener;
	class MovieShowAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {
		
        public MovieShowAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> objects) {
            super(context, 0, objects);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movieshow1, parent, false);
			}
		 
			// Get the data item for this position
			final SeriesInfoListObject.SeriesInfoListItem currentElement = getItem(position);
			// Views are looked up on every call because rows keep no holder.
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			TextView duration = (TextView) convertView.findViewById(R.id.duration);
			// Both texts are reset to white before the comparison because a recycled row may still
			// have the theme colour from the playing entry.
			name.setTextColor(getResources().getColor(R.color.white));
			duration.setTextColor(getResources().getColor(R.color.white));//默认白色字体，当前播放的用主题色
			// The name is followed by the entry's series index, and the duration is formatted by
			// TimeHelper.getHourFromSecond.
			name.setText(currentElement.getVideo_name() + "  " + currentElement.getSeries_idx());
			duration.setText(TimeHelper.getHourFromSecond(currentElement.getDuration()));
			if (currentElement.getVideo_id().equals(videoid)) {
				name.setTextColor(getResources().getColor(R.color.app_theme));
				duration.setTextColor(getResources().getColor(R.color.app_theme));
			}
		    
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the entry already playing does nothing and leaves the dialog open.
					// Any other entry is reported by video id with a null series id, and then the
					// dialog closes.
					if (!currentElement.getVideo_id().equals(videoid)) {
						MovieShowFragment.this.moreListener.onSeriesItemClick(currentElement.getVideo_id(), null);
					    dismiss();	
					}

				}
			});
		    
		    return convertView;
		  }
	}

}
