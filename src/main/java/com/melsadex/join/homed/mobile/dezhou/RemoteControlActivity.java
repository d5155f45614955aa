/*
 * Shows a two-page remote-control screen and turns each button press into a key value that is sent
 * through SendMessage. onCreate binds a ViewPager to ControlAdapter, whose two pages come from
 * separate layouts, and ties a CirclePageIndicator to it. Taps go to onControlClick, which
 * vibrates, maps the view id to a key value and sends it with 10103L as the first argument. The
 * hardware volume keys are caught in onKeyDown and sent the same way.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.helper.VibratorUtil;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.message.SendMessage;
import com.melsadex.join.homed.mobile.dezhou.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.dezhou.widget.CircleView;

public class RemoteControlActivity extends Activity {

	CirclePageIndicator indicator;
	ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_control);
		
		indicator = (CirclePageIndicator)findViewById(R.id.rcontrol_indicator);
		pager = (ViewPager) findViewById(R.id.rcontrol_pager);
		pager.setAdapter(new ControlAdapter());
		// The indicator is attached only after the pager has its adapter, so it binds to a pager
		// whose two pages already exist.
		indicator.setViewPager(pager);
	}
	
	
	/**
	 * Volume down and up are consumed and forwarded, and true is returned so the system does not
	 * also change the local volume; every other key goes to the default Activity handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			//处理音量事件
			int KeyValue = 0;
			
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				KeyValue = 0x254;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				KeyValue = 0x253;
			}
			// KeyValue stays 0 when neither branch matched, so 0 means there is nothing to send.
			if (KeyValue != 0) {
				SendMessage.getInstance(this).sendKeyMessage(10103L, KeyValue);
			}

			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * Every call vibrates first, even for ids that send nothing, then picks the key value from the
	 * view id, e.g. rcontrol_button5 gives 53, which is then sent with 10103L.
	 */
	public void onControlClick(View v) {
		
		VibratorUtil vi = new VibratorUtil(this);
		vi.start();
		// 0 marks "no key": it is kept for rcontrol_exit and for any id not listed, so nothing is
		// sent for those.
		int keyvalue = 0;
		
		
		switch(v.getId()) {
		case R.id.rcontrol_power: //电源键
			keyvalue = 0x102; break;
		case R.id.rcontrol_menu: //菜单键
			keyvalue = 513;
			break;
		case R.id.rcontrol_home: //主页键
			keyvalue = 512;
			break;
		case R.id.rcontrol_return: //返回键
			keyvalue = 8;
			break;
			
		case R.id.rcontrol_button1: //数字1键
			keyvalue = 49; break;
		case R.id.rcontrol_button2: //数字2键
			keyvalue = 50; break;
		case R.id.rcontrol_button3: //数字3键
			keyvalue = 51; break;
		case R.id.rcontrol_button4: //数字4键
			keyvalue = 52; break;
		case R.id.rcontrol_button5: //数字5键
			keyvalue = 53; break;
		case R.id.rcontrol_button6: //数字6键
			keyvalue = 54; break;
		case R.id.rcontrol_button7: //数字7键
			keyvalue = 55; break;
		case R.id.rcontrol_button8: //数字8键
			keyvalue = 56; break;
		case R.id.rcontrol_button9: //数字9键
			keyvalue = 57; break;
		case R.id.rcontrol_button0: //数字0键
			keyvalue = 48; break;
			
		case R.id.rcontrol_star: //*键
			keyvalue = 0x909; break;
		case R.id.rcontrol_pound: //#键
			keyvalue = 0x910; break;
			
		case R.id.rcontrol_f1: //f1键
			keyvalue = 0x901; break;
		case R.id.rcontrol_f2: //f2键
			keyvalue = 0x903; break;
		case R.id.rcontrol_f3: //f3键
			keyvalue = 0x904; break;
		case R.id.rcontrol_f4: //f4键
			keyvalue = 0x902; break;
			
		case R.id.rcontrol_back: //回退键
			keyvalue = 0x104D; break;
		case R.id.rcontrol_pause: //暂停键
			keyvalue = 0x1042; break;
		case R.id.rcontrol_seek: //快进键
			keyvalue = 0x104E; break;
		case R.id.rcontrol_silence: //静音键
			keyvalue = 0x100C; break;
			
		case R.id.rcontrol_top: //上键
			keyvalue = 0x26; break;
		case R.id.rcontrol_left: //左键
			keyvalue = 0x25; break;
		case R.id.rcontrol_bottom: //下键
			keyvalue = 0x28; break;
		case R.id.rcontrol_right: //右键
			keyvalue = 0x27; break;
			
		case R.id.rcontrol_ok: //OK键
			keyvalue = 0x0D; break;
		case R.id.rcontrol_zhinan: //指南键
			keyvalue = 0x1060; break;
		case R.id.rcontrol_caidan: //菜单键
			keyvalue = 0x1001; break;
		// rcontrol_fanhui sends the same value as rcontrol_return (0x08 equals 8), while
		// rcontrol_caidan and rcontrol_menu send different values.
		case R.id.rcontrol_fanhui: //返回键
			keyvalue = 0x08; break;
		case R.id.rcontrol_tuichu: //退出键
			keyvalue = 0x1B; break;
			
		case R.id.rcontrol_exit: //点击退出键
			// The exit button leaves keyvalue at 0, so it only closes the screen and sends no key.
			onBackPressed();
			break;
			
		default: break;
		
		}
		
		if (keyvalue != 0) {
			SendMessage.getInstance(this).sendKeyMessage(10103L, keyvalue);
		}
	}
	
	
	/*=====================================
	 * 控制盘ViewPager的adapter
	 */
	class ControlAdapter extends PagerAdapter {

		/**
		 * The pager always has exactly two pages; positions 0 and 1 are the only ones
		 * instantiateItem has to handle.
		 */
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough to match a view to its page.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, which keeps the pager from holding
			// stale pages.
			container.removeView((View)object);
		}
	
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			// Position 1 inflates rcontrol_1 and position 0 inflates rcontrol_2; only the
			// position-0 page gets the icon typeface on its four CircleViews, since those buttons
			// show font icons.
			if (position == 1) {
				view = LayoutInflater.from(container.getContext()).inflate(R.layout.rcontrol_1, container, false);
				container.addView(view, 0);
			} else {
				view = LayoutInflater.from(container.getContext()).inflate(R.layout.rcontrol_2, container, false);
				CircleView back = (CircleView)view.findViewById(R.id.rcontrol_back);
				CircleView pause = (CircleView)view.findViewById(R.id.rcontrol_pause);
				CircleView seek = (CircleView)view.findViewById(R.id.rcontrol_seek);
				CircleView silence = (CircleView)view.findViewById(R.id.rcontrol_silence);
				Icon.applyTypeface(back);
				Icon.applyTypeface(pause);
				Icon.applyTypeface(seek);
				Icon.applyTypeface(silence);
				container.addView(view, 0);
			}
			return view;
		}
		
	}
}
