/*
 * Reads a display type and a type node from the launching intent and puts the matching fragment
 * into the fragment_program container: VideoFragment for PROGRAM_VIDEO and LookbackFragment for
 * PROGRAM_LOOKBACK. Without a node under "label", or for any other type, the container stays
 * empty.
 */
package com.melsadex.join.homed.mobile.dezhou.media;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.dezhou.R;

public class ProgramActivity extends FragmentActivity {
	public static String TAG = ProgramActivity.class.getSimpleName();
	public static String selectedID = "";
	
	public final static int PROGRAM_VIDEO = 0;
	public final static int REMOTE_CONTROL = 1;
	public final static int PROGRAM_LOOKBACK = 2;
	private int  type = PROGRAM_VIDEO;
	private TypeListObject.TypeChildren child = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
		
		// The type is PROGRAM_VIDEO when the intent has no "type" extra; REMOTE_CONTROL falls to
		// the default case and adds nothing.
		type = getIntent().getIntExtra("type", PROGRAM_VIDEO);
		child = (TypeListObject.TypeChildren) getIntent().getSerializableExtra("label");
		
		switch (type) {			
		case PROGRAM_VIDEO:
			if (child != null) {
				VideoFragment fragment = VideoFragment.createFragment(child);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
			}
			break;

		case PROGRAM_LOOKBACK:
			if (child != null) {
				LookbackFragment fragment = LookbackFragment.createFragment(child);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
			}
			break;

		default:
			break;
		}
	}
	
	
	
}
