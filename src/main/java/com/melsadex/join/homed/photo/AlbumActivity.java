/*
 * Shows every image that AlbumHelper finds, across all buckets, in one grid and lets the user pick
 * up to nine. Each pick is written to the table kept through dbHelper straight away. The selection
 * present when the screen opened is held in originList. Leaving through the back arrow or the
 * hardware back key wipes the table and reinserts that selection, while the done button leaves
 * with the new picks kept. Each toggle changes the table first, then the n/9 counter, then the
 * done button's state through isShowOkBt.
 */
package com.melsadex.join.homed.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个是进入相册显示所有图片的界面
 * 
 */
public class AlbumActivity extends Activity
{
    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;

    // 完成按钮
    private TextView okButton;
    // 返回按钮
    private TextView back;
    private AlbumHelper helper;
    private TextView tv;
    /**
     * Decoded from bg_item on each onCreate and held statically, so it outlives this activity
     * instance.
     */
    public static Bitmap bitmap;
    private TextView count;

    /**
     * Flat list of all images in all buckets; adapter positions passed to the click listener index
     * into it.
     */
    private List<ImageItem> dataList;
    /**
     * Replaced in init by the list read from the table, before any click can happen; recover
     * writes it back.
     */
    private List<ImageItem> originList = new ArrayList<ImageItem>();
    public static List<ImageBucket> contentList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plugin_camera_album);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_item);
        init();
        initListener();
        isShowOkBt();
    }

    /**
     * Clearing first and then reinserting originList makes the table match the opening selection,
     * whatever was added or removed since.
     */
    void recover()
    {
        // 退出时恢复状态
        dbHelper.getInstance(this).clear("table_image");
        for (ImageItem item : originList)
            dbHelper.getInstance(this).insertImage(item);
    }

    // 初始化，给适配器定义数据
    private void init()
    {

        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        contentList = helper.getImagesBucketList(false);
        dataList = new ArrayList<ImageItem>();
        // Flattening in bucket order means buckets of 3 and 2 images give grid positions 0-2 and
        // 3-4.
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).imageList);
        }
        back = (TextView) findViewById(R.id.title_back);
        back.setOnClickListener(new BackListener());
        Icon.applyTypeface(back);

        gridView = (GridView) findViewById(R.id.myGrid);

        // The stored selection goes to the adapter alongside dataList and is also kept as the
        // snapshot for recover.
        List<ImageItem> items = dbHelper.getInstance(this).getAllImage();
        originList = items;

        gridImageAdapter = new AlbumGridViewAdapter(this, dataList, items);
        gridView.setAdapter(gridImageAdapter);
        tv = (TextView) findViewById(R.id.myText);
        gridView.setEmptyView(tv);
        count = (TextView) findViewById(R.id.title_text);
        okButton = (TextView) findViewById(R.id.title_right);
        okButton.setVisibility(View.VISIBLE);
        // A null or empty result both give 0, so the counter reads 0/9 instead of failing on null.
        int size = (items != null && items.size() > 0) ? items.size() : 0;
        count.setText(size + "/9");
        okButton.setText("完成");
    }

    // 为那些图片的点击处理。。。。
    private void initListener()
    {
        gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final ToggleButton toggleButton, int position, boolean isChecked,
                    TextView chooseBt)
            {
                // The limit is tested before isChecked, so with nine stored every tap lands here.
                // Tapping a stored image removes it and the counter drops to 8/9. Tapping an
                // unstored one resets the toggle and shows the toast, so a tenth pick is never
                // written.
                if (dbHelper.getInstance(AlbumActivity.this).getImageCount() >= 9) {
                    toggleButton.setChecked(false);
                    chooseBt.setVisibility(View.GONE);
                    if (!removeOneData(dataList.get(position))) {
                        Toast.makeText(AlbumActivity.this, "只能选择9个", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (isChecked) {
                    chooseBt.setVisibility(View.VISIBLE);
                    // Inserting before reading getImageCount makes the counter include the new
                    // pick.
                    dbHelper.getInstance(AlbumActivity.this).insertImage(dataList.get(position));
                    count.setText(dbHelper.getInstance(AlbumActivity.this).getImageCount() + "/9");
                } else {
                    dbHelper.getInstance(AlbumActivity.this).deleteImage(dataList.get(position).getImagePath());
                    chooseBt.setVisibility(View.GONE);
                    count.setText(dbHelper.getInstance(AlbumActivity.this).getImageCount() + "/9");
                }
                isShowOkBt();
            }
        });

        okButton.setOnClickListener(new AlbumSendListener());
    }

    /**
     * Returns true only when the path is in the table, after deleting it and refreshing the
     * counter; otherwise the table is left unchanged.
     */
    private boolean removeOneData(ImageItem imageItem)
    {
        boolean removed = false;
        if (dbHelper.getInstance(this).getImage(imageItem.getImagePath()) != null) {
            dbHelper.getInstance(this).deleteImage(imageItem.imagePath);
            count.setText(dbHelper.getInstance(this).getImageCount() + "/9");
            removed = true;
        }
        return removed;
    }

    // 当有图片被选中时，完成按钮可用
    public void isShowOkBt()
    {
        if (dbHelper.getInstance(AlbumActivity.this).getImageCount() > 0) {
            count.setText(dbHelper.getInstance(AlbumActivity.this).getImageCount() + "/9");
            okButton.setPressed(true);
            okButton.setClickable(true);
            okButton.setTextColor(Color.WHITE);
        } else {
            count.setText(dbHelper.getInstance(AlbumActivity.this).getImageCount() + "/9");
            okButton.setPressed(false);
            okButton.setClickable(false);
            okButton.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    /**
     * Resyncs the counter and done button with the table when the activity comes back to the
     * foreground.
     */
    @Override
    protected void onRestart()
    {
        isShowOkBt();
        super.onRestart();
    }

    // 返回按钮监听
    private class BackListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            recover();
            onBackPressed();
        }
    }

    /**
     * Leaves without calling recover, so picks made on this screen stay in the table.
     */
    private class AlbumSendListener implements View.OnClickListener
    {// 完成按钮的监听
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
        // Restores the opening selection and consumes the back key, the same as the back arrow;
        // other keys get default handling.
        case KeyEvent.KEYCODE_BACK:
            recover();
            onBackPressed();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

}
