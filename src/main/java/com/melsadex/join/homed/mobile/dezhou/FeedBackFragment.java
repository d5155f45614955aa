/*
 * Builds a feedback screen that shows the Android release and app version name, displays the typed
 * character count as N/200, and lists attached images in a grid. The images live in the database
 * behind dbHelper. The grid loads them when the view is created, reloads them in onResume, and
 * reloads them again when the image browse popup reports an update. The grid always ends with an
 * add tile that opens AlbumActivity. Tapping an image tile opens ImageBrowsePopupWindow at that
 * index. The title back button clears the image table before leaving.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.dezhou.widget.autoscale.AutofitTextView;
import com.melsadex.join.homed.photo.AlbumActivity;
import com.melsadex.join.homed.photo.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class FeedBackFragment extends BaseFragment{
	public static String TAG = FeedBackFragment.class.getSimpleName();
	private View rootView;
	private TextView back;
	private TextView title;
	
	private TextView system;
	private AutofitTextView version;
	private EditText input;

	private TextView count;
	private Button submit;
	
	private GridView noScrollgridview;
	private GridAdapter mAdapter;
	public static Bitmap bimap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback,container,false);
		initView(view);
		// Kept so that GridAdapter can anchor the image browse popup to this fragment's root view.
		this.rootView = view;
		return view;
	}
	
	private void initView(View view){
		// 共用标题栏
		back = (TextView) view.findViewById(R.id.title_back);
		title = (TextView) view.findViewById(R.id.title_text);
		Icon.applyTypeface(back);
		title.setText("意见反馈"); 
		
		system = (TextView) view.findViewById(R.id.system);
		version = (AutofitTextView) view.findViewById(R.id.apk_version);
		input = (EditText) view.findViewById(R.id.input_feedback);
		count = (TextView) view.findViewById(R.id.input_count);
		submit = (Button) view.findViewById(R.id.submit);
		
		system.setText("系统： " + Build.VERSION.RELEASE);
		// If the package lookup fails, the exception is only printed and the version view keeps
		// its layout text.
		try {
			version.setText("客户端版本："
					+ getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		noScrollgridview = (GridView) view.findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List<ImageItem> selectItems = dbHelper.getInstance(getActivity()).getAllImage();
		// The adapter copies each item's path into its own list, which is what the popup receives.
		mAdapter = new GridAdapter(getActivity(), selectItems);
		noScrollgridview.setAdapter(mAdapter);
		
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Clearing table_image here means images picked during this visit are not reloaded
				// by the next feedback screen.
				dbHelper.getInstance(getActivity()).clear("table_image");
				getActivity().onBackPressed();
			}
		});
		
		// Starts the counter at 0/200 in the same markup that afterTextChanged uses, so the format
		// does not change on the first keystroke.
		count.setText(Html.fromHtml("<font  size='2' color='#8C593A'>0</font><font  size='2' color='#666666'>/200</font>"));
		// Tapping any empty part of the screen dismisses the soft keyboard.
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				OperationUtils.hideKeyboard(getActivity());
			}
			
		});
		input.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int after) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int before, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// The count is text.length() in UTF-16 units, so typing "hello" shows 5/200 and
				// each Chinese character adds one.
				text = "<font  size='2' color='#8C593A'>" + text.length() + "</font><font  size='2' color='#666666'>/200</font>";
				count.setText(Html.fromHtml(text));
			}
			
		});
	}

    @Override
    public void onResume() {
    	// Images picked in AlbumActivity are stored in the database, so the grid is reloaded from
    	// it when the fragment comes back into view.
    	mAdapter.setData(dbHelper.getInstance(getActivity()).getAllImage());
        super.onResume();
    }
    
    /**
     * imagelists and urilist are kept in the same order, so a grid position indexes both the
     * bitmap and the path handed to the popup.
     */
    class GridAdapter extends BaseAdapter {
		private boolean shape;
		private List<ImageItem> imagelists = new ArrayList<ImageItem>();
		private List<String> urilist = new ArrayList<String>();
		
		private LayoutInflater inflater;

		public GridAdapter(Context context, List<ImageItem> lists) {
			inflater = LayoutInflater.from(context);
			imagelists = lists;
			urilist.clear();
			// The constructor needs a non-null list, because this loop dereferences it.
			for (ImageItem item : imagelists) {
				urilist.add(item.getImagePath());
			}
		}

		public int getCount() {
			int number = 0;
			if (imagelists != null && imagelists.size() > 0) {
				number = imagelists.size();
			}
			// One tile is added for the add button, capped at ten tiles. With 0 images this gives
			// 1, with 3 images 4, and with 9 or more images 10. With exactly 9 images, positions
			// 0–8 are images and position 9 is the add tile.
			return number >= 9 ? 10 : number+1;
		}
		
		// setData()方法用于为适配器设置数据，其中做了基本的 数据改变值通知。
		public void setData(List<ImageItem> selectItems) {
			this.imagelists = selectItems;
			// urilist is rebuilt from scratch so that it matches the new imagelists before
			// notifyDataSetChanged redraws the grid.
			urilist.clear();
			for (ImageItem item : imagelists) {
				urilist.add(item.getImagePath());
			}
			notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			public ImageView image;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder stored as the view tag, so findViewById runs
			// only once per row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The add tile sits at the index equal to the stored image count; onResume reloads
			// imagelists from the database so the two agree.
			holder.image.setVisibility(View.VISIBLE);
			// Visibility is reset just above because a recycled view may have been hidden here
			// earlier as the add tile at position 9.
			if (position == dbHelper.getInstance(getActivity()).getImageCount()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.addimage));
				// When nine images are stored, the add tile's image is hidden.
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				Bitmap bmp = imagelists.get(position).getBitmap();
				holder.image.setImageBitmap(bmp);
			}
			
			// The listener is set again on every bind so that it captures this call's position,
			// even in a recycled view.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (position == dbHelper.getInstance(getActivity()).getImageCount()) {
						Intent intent = new Intent(getActivity(),AlbumActivity.class);
						startActivity(intent);
					} else {
						ImageBrowsePopupWindow browsePopupWindow = new ImageBrowsePopupWindow(
								getActivity(), urilist, position, 1);
						browsePopupWindow.showAtLocation(rootView,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						
						browsePopupWindow.setListener(new ImageBrowsePopupWindow.updateListener(){

							@Override
							public void update() {
								// Rereads the whole image table, so the grid reflects whatever the
								// popup changed.
								mAdapter.setData(dbHelper.getInstance(getActivity()).getAllImage());
							}
						});
					}
				}
			});
			return convertView;
		}
	}
}
