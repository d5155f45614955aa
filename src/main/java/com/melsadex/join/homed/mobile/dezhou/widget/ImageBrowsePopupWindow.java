/*
 * Popup that pages through images in a ViewPager, with a one-based counter, a back button and, for
 * type 1, a delete button. Type 0 loads each path through the shared image fetcher; other types
 * decode the file through Bimp. Deleting goes through the database helper, which also supplies the
 * refreshed path list. The adapter is then given that list, and because getItemPosition returns
 * POSITION_NONE, every page is rebuilt. Tapping an image toggles the hidden title bar. The
 * optional updateListener is called before the popup closes.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.photo.Bimp;
import com.melsadex.join.homed.photo.ImageItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowsePopupWindow extends PopupWindow {
	private View view;
	private ViewPager pager;
	private ImageAdapter mAdapter;
	private List<String> imgLists = new ArrayList<String>();
	private FragmentActivity mContext;
	private TextView indicator;
	private View titleView;
	private TextView back;
	private TextView right;
	private int type = 0;
	private updateListener mListener;
	public ImageBrowsePopupWindow(final FragmentActivity context, List<String> imageLists, int position, int _type) {
		super(context);
		mContext = context;
		// The caller's list is held by reference and shared with the adapter until a delete
		// replaces it with a new list read from the database.
		imgLists = imageLists;
		type = _type;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.image_pager, null);
		pager = (ViewPager) view.findViewById(R.id.image_pager);
		indicator = (TextView) view.findViewById(R.id.title_text);
		mAdapter = new ImageAdapter(imgLists);
		pager.setAdapter(mAdapter);
		
		titleView = view.findViewById(R.id.newtitle1);
		// The title bar starts hidden; the click listener on each page image shows and hides it.
		titleView.setVisibility(View.GONE);
		
		back = (TextView) view.findViewById(R.id.title_back);
		right = (TextView)view.findViewById(R.id.title_right);
		
		Icon.applyTypeface(back);
		
		right.setText(R.string.icon_delete);
		Icon.applyTypeface(right);
		
		// The counter is set directly only for position 0. Any other start page changes the
		// current item in setCurrentItem below, which fires onPageSelected and writes the counter
		// there.
		if (position == 0) {
			indicator.setText("1/" + imageLists.size());
		}
		
		right.setTextSize(16);
		
		if(type == 1){
			right.setVisibility(View.VISIBLE);
		}
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		Display display = mContext.getWindowManager().getDefaultDisplay();
		// Height is 34/35 of the display height with integer division, e.g. 1700 px on a 1750 px
		// display.
		setHeight(display.getHeight()*34/35);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xCF000000);
		setBackgroundDrawable(dw);

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Converts the zero-based page to a one-based counter, e.g. index 2 of five images
				// reads 3/5.
				indicator.setText(position+1 + "/" + ImageBrowsePopupWindow.this.imgLists.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		pager.setCurrentItem(position);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is notified before dismissing, so the caller can refresh while the
				// popup still exists.
				if(mListener != null){
					mListener.update();
				}
				if (isShowing()) {
					dismiss();
				}
			}
		});
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion is offered only in type 1 and asks for confirmation in a dialog
				// anchored to the bottom.
				if(ImageBrowsePopupWindow.this.type == 1){
					final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
					dialog.show();
					final Window window = dialog.getWindow();
					// The custom layout is set on the window after show(), replacing the dialog's
					// default content.
					window.setContentView(R.layout.imagedelete_dialog);
					window.setGravity(Gravity.BOTTOM);
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					window.setWindowAnimations(R.style.AnimBottom);
					final TextView ok = (TextView)window.findViewById(R.id.sure_clean);
					final TextView cancel = (TextView)window.findViewById(R.id.cancel_clean);
					ok.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int i = pager.getCurrentItem();
							// With several images, the current path is deleted and the list is
							// reloaded from every image stored in the database. The pager is then
							// moved and the adapter re-fed.
							if(imgLists.size() > 1){
								imgLists = updateImage(imgLists.get(i));
								if(i==0){
									pager.setCurrentItem(i + 1);
								}
									pager.setCurrentItem(i - 1);
								 mAdapter.setData(imgLists);
								 dialog.cancel();
							}else if(imgLists.size() == 1){
								// Deleting the last image closes the popup and notifies the
								// listener, rather than leaving an empty pager.
								dbHelper.getInstance(ImageBrowsePopupWindow.this.mContext).deleteImage(imgLists.get(0));
								 dialog.cancel();
								 if(mListener != null){
										mListener.update();
									}
									if (isShowing()) {
										dismiss();
									}
							}
						}
					});
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
							
						}
					});
				}
			
			}
		});
		
	}

	public void setListener(updateListener listener) {
		this.mListener = listener;
	}

	/**
	 * The returned list is built from the database after the delete, not from the list shown
	 * before, so its order and contents follow getAllImage.
	 */
	List<String> updateImage(String path) {
		dbHelper.getInstance(mContext).deleteImage(path);
		List<ImageItem> items = dbHelper.getInstance(mContext).getAllImage();
		List<String> lists = new ArrayList<String>();
		for (ImageItem item : items) {
			lists.add(item.getImagePath());
		}
		return lists;

	}

	class ImageAdapter extends PagerAdapter {
		List<String> imageLists;

		public ImageAdapter(List<String> lists) {
			imageLists = lists;
		}

		/**
		 * Swaps the list and forces a refresh; combined with POSITION_NONE, all existing pages are
		 * discarded and re-instantiated.
		 */
		void setData(List<String> lists) {
			imageLists = lists;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imageLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a
			// deleted image does not linger in a cached view.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching so that it can be added explicitly below.
			ImageView imageView = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.pager_item_image, view, false);
			if (type == 0) {
				// An empty path leaves the page blank instead of starting a fetch.
				if (!TextUtils.isEmpty(imageLists.get(position))) {
					SharedImageFetcher.getSharedFetcher(ImageBrowsePopupWindow.this.view.getContext()).loadImage(imageLists.get(position), imageView);
				}
			} else {
				try {
					imageView.setImageBitmap(Bimp.revitionImageSize(imageLists.get(position)));
				} catch (IOException e) {
					// A decode failure only prints the trace; the page stays empty.
					e.printStackTrace();
				}
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (titleView.getVisibility() == View.GONE) {
						titleView.setVisibility(View.VISIBLE);
					} else {
						titleView.setVisibility(View.GONE);
					}
				}
			});
			// The returned object is the view itself, which is what the identity check in
			// isViewFromObject requires.
			view.addView(imageView, 0);
			return imageView;
		}
	}

	public interface updateListener {
		void update();
	}
}
