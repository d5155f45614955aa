/*
 * Hosts one account or settings page in the fragment_changeinfo container, chosen by the int extra
 * "type" (default 0, the nickname page). onCreate reads the type and the "data" bundle. onResume
 * adds the page only when the container is empty, so a fragment restored by the system is not
 * replaced. Pages that need input read it from the bundle; the others are created without
 * arguments. Pressing back while the feedback page is shown also clears the image table in the
 * local database.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.dezhou.AboutFragment;
import com.melsadex.join.homed.mobile.dezhou.AddMemberFragment;
import com.melsadex.join.homed.mobile.dezhou.FeedBackFragment;
import com.melsadex.join.homed.mobile.dezhou.HelpUseFragment;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.ServiceAgreeFragment;
import com.melsadex.join.homed.mobile.dezhou.media.ChannelSetFragment;

public class ChangeInfoActivity extends FragmentActivity {

	public static String TAG = ChangeInfoActivity.class.getSimpleName();

	/**
	 * Values of the "type" extra, each selecting one branch of switchFragment; any value outside 0
	 * to 9 adds no page.
	 */
	public static final int CHANGE_NICK 	= 0;
	public static final int PHONE_BIND 		= 1;
	public static final int CHANGE_PWD 		= 2;
	public static final int BUSINESS_PASS 	= 3;
	public static final int CHANNEL_SET		= 4;
	public static final int ADD_MEMBER		= 5;
	public static final int SERVICEAGREE 	= 6;
	public static final int FEEDBACK 	    = 7;
	public static final int HELPUSE 	    = 8;
	public static final int ABOUT 	        = 9;
	private int type;
	/**
	 * The "data" bundle from the intent. The nickname, phone-binding and channel branches read
	 * from it, so for those types it must be present or they throw a NullPointerException.
	 */
	private Bundle bundle;
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_changeinfo);
		type = getIntent().getIntExtra("type",0);
		bundle = getIntent().getBundleExtra("data");
	}
	
	@Override
	protected void onResume(){
		if(getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo) == null)
			switchFragment(type);
		super.onResume();
	}
	
	public void switchFragment(int type){
		switch(type){
		case CHANGE_NICK:
			// The nickname page takes the "member" flag and the "userid" string; a missing boolean
			// reads as false.
			final boolean member = bundle.getBoolean("member");
			final String userid = bundle.getString("userid");
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,ChangeNickFragment.createFragment(member,userid)).commit();
			break;
		case PHONE_BIND:
			// The same bundle carries "bind" and "number" for the phone-binding page.
			final boolean bind = bundle.getBoolean("bind");
			final String number = bundle.getString("number");
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,PhoneBindFragment.createFragment(bind,number)).commit();
			break;
		case CHANGE_PWD:
			// The password page receives this activity as its Context, which it uses to open
			// preferences.
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,ChangePwdFragment.createFragment(this)).commit();
			break;
		case BUSINESS_PASS:
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,new BusinessPassFragment()).commit();
			break;
		case CHANNEL_SET:
			// The channel page reads a Serializable item stored under "data" inside the "data"
			// bundle, plus the same member and userid keys as the nickname page.
			ChannelListObject.ChannelListItem item = (ChannelListObject.ChannelListItem) bundle.getSerializable("data");
			final Boolean member2 = bundle.getBoolean("member");
			final String userid2 = bundle.getString("userid");
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,ChannelSetFragment.createFragment(item,member2,userid2)).commit();
			break;
		case ADD_MEMBER:
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,new AddMemberFragment()).commit();
			break;
		case SERVICEAGREE:
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,new ServiceAgreeFragment()).commit();
			break;
		case FEEDBACK:
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,new FeedBackFragment()).commit();
			break;
		case HELPUSE:
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,new HelpUseFragment()).commit();
			break;
		case ABOUT:
			getSupportFragmentManager().beginTransaction().
			replace(R.id.fragment_changeinfo,new AboutFragment()).commit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the superclass result for every key. The only addition is that a back press on the
	 * feedback page clears the table before the default back handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// leaving the feedback page drops its cached images
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo);
			if(fragment instanceof FeedBackFragment){
				dbHelper.getInstance(this).clear("table_image");
				super.onKeyDown(keyCode, event);
				isBack = super.onKeyDown(keyCode, event);
			}else{
				isBack = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			isBack = super.onKeyDown(keyCode, event);
			break;
		}

		return isBack;
	}
	
}
