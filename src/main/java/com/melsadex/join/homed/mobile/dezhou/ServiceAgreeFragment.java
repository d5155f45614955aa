/*
 * Shows the service agreement and privacy terms screen, filling it with text from the bundled
 * service.txt asset; the back icon returns to the previous screen.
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

public class ServiceAgreeFragment extends BaseFragment{
	public static String TAG=ServiceAgreeFragment.class.getSimpleName();
	
	private TextView back;
	private TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_serviceagree, container, false);
		initView(root);
		return root;
	}
	
	private void initView(View v){
		back = (TextView) v.findViewById(R.id.title_back);
		title = (TextView) v.findViewById(R.id.title_text);
		Icon.applyTypeface(back);
		title.setText("服务协议及隐私条款");
		
		try {
			InputStream is = getActivity().getAssets().open("service.txt");
			// The buffer is sized from available() and filled by a single read, then decoded as
			// GB2312, so the asset must be stored in that encoding to display correctly.
			int size = is.available();
			
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			String s = new String(buffer, "GB2312");
			TextView text = (TextView) v.findViewById(R.id.service_text);
			text.setText(s);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

}
