/*
 * Shows a full-screen, frameless dialog with a programme's title and one formatted block of
 * director, region, year, actors, type, duration and plot. Either factory copies these values from
 * an EventDetail or a VideoDetail into the arguments Bundle under the same keys, so the rest of
 * the class does not depend on which kind was given. onCreateView reads the Bundle into fields
 * through getData and then builds the text in initUI. Tapping the surrounding space dismisses the
 * dialog.
 */
package com.melsadex.join.homed.mobile.dezhou.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.R;

public class DetailFragment extends DialogFragment{
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_DIRECTOR = "director";
	private static final String PARAM_ACTORS = "actors";
	private static final String PARAM_COUNTRY = "country";
	private static final String PARAM_YEAR = "year";
	private static final String PARAM_DURATION = "duration";
	private static final String PARAM_PLOT = "plot";
	private static final String PARAM_LABEL = "label";
	/**
	 * Events carry no region or year, so those keys hold null and later show the placeholder. The
	 * duration is end time minus start time: start 3600 and end 7200 give 3600, which initUI
	 * passes to TimeHelper.getTimeFromSecond.
	 */
	public static DetailFragment createFragment(EventDetail mEvent)
	{
		DetailFragment fragment = new DetailFragment();
		Bundle b = new Bundle();
		b.putString(PARAM_TITLE,  mEvent.getEvent_name());
		b.putString(PARAM_DIRECTOR, mEvent.getDirector());
		b.putString(PARAM_ACTORS, mEvent.getActors());
		b.putString(PARAM_COUNTRY, null);
		b.putString(PARAM_YEAR, null);
		b.putLong(PARAM_DURATION, mEvent.getEnd_time() - mEvent.getStart_time());
		b.putString(PARAM_PLOT, mEvent.getDesc());
		b.putString(PARAM_LABEL, mEvent.getLabel_name());
		fragment.setArguments(b);
		return fragment;
	}
	/**
	 * Videos supply a region, their screen time as the year, and their own duration value.
	 */
	public static DetailFragment createFragment(VideoDetail mVideo)
	{
		DetailFragment fragment = new DetailFragment();
		Bundle b = new Bundle();
		b.putString(PARAM_TITLE,  mVideo.getVideo_name());
		b.putString(PARAM_DIRECTOR, mVideo.getDirector());
		b.putString(PARAM_ACTORS, mVideo.getActors());
		b.putString(PARAM_COUNTRY, mVideo.getCountry());
		b.putString(PARAM_YEAR, mVideo.getScreen_time());
		b.putLong(PARAM_DURATION, mVideo.getDuration());
		b.putString(PARAM_PLOT, mVideo.getDesc());
		b.putString(PARAM_LABEL, mVideo.getLabel_name());
		
		
		
		fragment.setArguments(b);
		return fragment;
	}

	private String title;
	private String director;
	private String actors;
	private String country;
	private String year;
	private long duration;
	private String plot;
	private String label;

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
		// Must run before initUI, which reads only the fields this fills.
		getData();
		View v = inflater.inflate(R.layout.frag_detail, container, false);
		initUI(v);
		return v;
	}

	private void getData(){
		title = getArguments().getString(PARAM_TITLE,null);
		director = getArguments().getString(PARAM_DIRECTOR,null);
		actors = getArguments().getString(PARAM_ACTORS,null);
		country = getArguments().getString(PARAM_COUNTRY,null);
		year = getArguments().getString(PARAM_YEAR,null);
		// Defaults to 0 when the key is missing.
		duration = getArguments().getLong(PARAM_DURATION,0);
		plot = getArguments().getString(PARAM_PLOT,null);
		label = getArguments().getString(PARAM_LABEL,null);
	}


	private View space;
	private TextView textview;
	private void initUI(View v) {
		space = v.findViewById(R.id.detail_space);
		space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView name = (TextView)v.findViewById(R.id.detail_name);
		name.setText(title);
		textview = (TextView)v.findViewById(R.id.detail_content);
		String d = director;
		// Each empty or null text field is replaced with the same placeholder so no label is left
		// without a value. Duration gets no placeholder and is always formatted.
		if(TextUtils.isEmpty(d))
			d = "无";
		String c = country;
		if(TextUtils.isEmpty(c))
			c="无";
		String y = year;
		if(TextUtils.isEmpty(y))
			y="无";
		String a = actors;
		if(TextUtils.isEmpty(a))
			a="无";
		String lbl = label;
		if(TextUtils.isEmpty(lbl))
			lbl="无";
		String t = TimeHelper.getTimeFromSecond(duration);
		String p = plot;
		if(TextUtils.isEmpty(p))
			p = "无";
		System.out.println("DetailFragment title"+title);
		// Each entry is a white label followed by its grey value and non-breaking spaces, so all
		// entries run together in one block that wraps inside the TextView.
		String directorHtml = "<font  size='2' color='#FFFFFF'>导演:</font>";
		String directorHtmlText = "<font  size='2' color='#929292'>"+d+"</font>"+ " &nbsp &nbsp";
		String countryHtml = "<font  size='2' color='#FFFFFF'>地区:</font>";
		String countryHtmlHtmlText = "<font  size='2' color='#929292'>"+c+"</font>"+ " &nbsp &nbsp";
		String yearHtml = "<font  size='2' color='#FFFFFF'>年份:</font>";
		String yearHtmlText = "<font  size='2' color='#929292'>"+y+"</font>"+ " &nbsp &nbsp";
		String actorsHtml = "<font  size='2' color='#FFFFFF'>演员:</font>";
		String actorsHtmlText = "<font  size='2' color='#929292'>"+a+"</font>"+ " &nbsp &nbsp";
		String labelHtml = "<font  size='2' color='#FFFFFF'>类型:</font>";
		String labelHtmlText = "<font  size='2' color='#929292'>"+lbl+"</font>"+ " &nbsp &nbsp";
		String durationHtml = "<font  size='2' color='#FFFFFF'>时长:</font>";
		String durationHtmlText = "<font  size='2' color='#929292'>"+t+"</font>"+ " &nbsp &nbsp";
		String plotHtml = "<font  size='2' color='#FFFFFF'>详情:</font>";
		String plotHtmlText = "<font  size='2' color='#929292'>"+p+"</font>";
		
		// Html.fromHtml turns the joined markup into styled text, and the order of concatenation
		// sets the display order.
		textview.setText(Html.fromHtml(directorHtml+directorHtmlText+countryHtml+countryHtmlHtmlText+
				yearHtml+yearHtmlText+actorsHtml+actorsHtmlText+labelHtml+labelHtmlText+durationHtml+
				durationHtmlText+plotHtml+plotHtmlText));

	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
}
