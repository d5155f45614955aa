/*
 * Binds a list of ImageItem objects to grid cells and tracks the selected ones as a set of image
 * paths, seeded from the list passed in. Each cell shows the item's bitmap or a shared fallback
 * and checks its toggle when the path is in the set. On a toggle click it tells the listener
 * first, then adds or removes the path.
 */
package com.melsadex.join.homed.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melsadex.join.homed.mobile.dezhou.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册的图片格子: 点一张图切换选中, 选中的图右上角显示标记。
 * 已选的图按路径比较 (从数据库读出的是新对象)。
 */
public class AlbumGridViewAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(ToggleButton view, int position, boolean isChecked, TextView chooseBt);
    }

    private final Context mContext;
    private final List<ImageItem> dataList;
    /**
     * Keyed by path, so two items with the same path count as one selection.
     */
    private final Set<String> selectedPaths = new HashSet<String>();
    private OnItemClickListener mListener;

    public AlbumGridViewAdapter(Context c, List<ImageItem> dataList, List<ImageItem> selectedDataList) {
        mContext = c;
        this.dataList = dataList;
        if (selectedDataList != null) {
            for (ImageItem item : selectedDataList) {
                selectedPaths.add(item.getImagePath());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mListener = l;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_grid_item, parent, false);
        }
        // Views are looked up on every call because convertView may be a recycled cell that showed
        // another position.
        ImageView image = (ImageView) convertView.findViewById(R.id.album_image);
        final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.album_toggle);
        final TextView choose = (TextView) convertView.findViewById(R.id.album_choose);
        final ImageItem item = dataList.get(position);

        Bitmap bmp = item.getBitmap();
        // AlbumActivity.bitmap is shown while the item has no bitmap.
        image.setImageBitmap(bmp != null ? bmp : AlbumActivity.bitmap);
        boolean selected = selectedPaths.contains(item.getImagePath());
        toggle.setChecked(selected);
        choose.setVisibility(selected ? View.VISIBLE : View.GONE);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The ToggleButton has already switched its checked state when this runs, so
                    // isChecked is the new state. The adapter sets the choose marker only while
                    // binding, so the listener is given that view to update it now.
                    mListener.onItemClick(toggle, position, toggle.isChecked(), choose);
                }
                if (toggle.isChecked()) {
                    selectedPaths.add(item.getImagePath());
                } else {
                    selectedPaths.remove(item.getImagePath());
                }
            }
        });
        return convertView;
    }
}
