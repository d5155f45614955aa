/*
 * Shows the "about" page. The back icon hands control to the activity's back handling, the title
 * is set in code, and the text of the about.txt asset, decoded as GB2312, fills the about_text
 * view.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.font.Icon;

import java.io.IOException;
import java.io.InputStream;

public class AboutFragment extends BaseFragment{
	public static String TAG = AboutFragment.class.getSimpleName();
	private TextView back,title;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about, container, false);
		initView(v);
		return v;
	}
	private void initView(View v){
		back = (TextView)v.findViewById(R.id.title_back);
		title = (TextView)v.findViewById(R.id.title_text);
		Icon.applyTypeface(back);
		title.setText("关于家峪智能");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// The whole asset is read in one call into a buffer sized from available(). The bytes are
		// decoded as GB2312, so the asset must be stored in that encoding or its characters will
		// come out garbled.
		try {
		    InputStream is = getActivity().getAssets().open("about.txt");
		    int size = is.available();
		    byte[] buffer = new byte[size];
		    is.read(buffer);
		    is.close();
		    String text = new String(buffer,"GB2312");
			TextView about = (TextView)v.findViewById(R.id.about_text);
			about.setText(text);
		} catch (IOException e) {
			// A missing or unreadable asset only prints a stack trace, and the about text is left
			// unset.
			e.printStackTrace();
		}
	}
}
