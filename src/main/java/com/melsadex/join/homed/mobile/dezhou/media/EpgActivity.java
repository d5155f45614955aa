/*
 * Hosts either the EPG list or the event list for one channel, chosen by the "type" intent extra,
 * under a title bar that shows the channel name.
 */
package com.melsadex.join.homed.mobile.dezhou.media;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;

public class EpgActivity extends FragmentActivity {
	
	private TextView back,title;
	private int type=EPG_LIST;
	public static final int EPG_LIST = 0;
	public static final int EVENT_LIST = 1;
	private String channel_id,channel_name;
	private int def=0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_channeltype);	
		// A missing "type" extra falls back to EPG_LIST.
		type = getIntent().getIntExtra("type", EPG_LIST);
		channel_id = getIntent().getStringExtra("channel_id");
		channel_name = getIntent().getStringExtra("channel_name");
		// The "channel_defination" extra defaults to 0 and is passed only to EventListFragment.
		def = getIntent().getIntExtra("channel_defination", 0);
		initView();
	}

	public void initView() {
		back = (TextView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		Icon.applyTypeface(back);	
		if(!TextUtils.isEmpty(channel_name))
			title.setText(channel_name);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// replace puts the chosen fragment into the container; a type other than EPG_LIST or
		// EVENT_LIST adds no fragment and leaves the container empty.
		if(type==EPG_LIST)
		    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype, EpgFragment.createFragment(channel_id,channel_name)).commit();
		else if(type==EVENT_LIST)
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype, EventListFragment.createFragment(channel_id,def)).commit();
	}
		
}
