/*
 * Lists the offline download tasks in a swipeable list with two tabs, finished and unfinished,
 * plus an edit mode for deleting several tasks at once. A Handler drives refresh: each message
 * runs getData, which rebuilds taskList and selectedMap from DownloadTaskManager for the active
 * tab, hands the rows to MyAdapter and updates the storage line. While the unfinished tab is shown
 * in normal mode the Handler reposts itself every second. MyAdapter.getView reads currentModel,
 * selectedMap and the tab state to draw each row and calls loadDataForItem for status, progress,
 * title and poster. Entering edit mode stops the polling and leaving it restarts it.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.FormetSizeHelper;
import com.melsadex.join.homed.mobile.dezhou.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.offline.DownloadTaskManager;
import com.melsadex.join.homed.mobile.dezhou.widget.IconLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item clicks toggle a row's selection in edit mode; in normal mode they close an open swiped row
 * or start local playback of a finished task.
 */
public class OfflineListFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    MyAdapter mAdapter;
    DownloadTaskManager DTManager;

    ListView mListView;
    /**
     * Replaced by a new list on every getData; setItem copies it in order, so a list position
     * indexes the same task here and in the adapter.
     */
    List<DownloadTaskManager.DownloadTask> taskList;

    private View nodataView;

    private TextView textview_downloaded;
    private TextView textview_downloading;

    private TextView storage_info;

    public Handler mHandler;

    private View popView;
    private TextView textview_select;
    private TextView textview_delete;

    /**
     * Keyed by the task's contentId as a string. getData clears it and refills it with false, so
     * selections survive only because edit mode stops the polling that calls getData.
     */
    private Map<String,Boolean> selectedMap = new HashMap<>();

    /**
     * Number of true entries in selectedMap, kept in step by EnterAllSelected, EnterNoSelected and
     * onItemClick; the delete button compares it with taskList.size() to pick bulk deletion.
     */
    private int selectedCount = 0;

    private int currentModel = 1;// 1 普通模式，2 编辑模式

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_offlinelist, container, false);

        DTManager = DownloadTaskManager.getInstance();

        initUI(root);

        // The adapter starts empty; rows arrive with the first Handler message, which onResume
        // sends.
        mAdapter = new MyAdapter(getActivity(), new ArrayList<DownloadTaskManager.DownloadTask>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The no-argument Handler binds to the looper of the thread running onCreateView, so
        // getData and every view update run there.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {

                getData();

                // Only the unfinished tab in normal mode keeps polling, so progress and speed
                // refresh once a second; the finished tab loads once per message.
                if (textview_downloading.isSelected() && currentModel == 1)
                {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }

                super.handleMessage(msg);
            }
        };

        return root;
    }

    @Override
    public void onResume() {

        // Starts the refresh chain; the first getData fills the list.
        mHandler.sendEmptyMessage(0);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the polling chain; onResume starts it again.
        mHandler.removeMessages(0);

        super.onPause();
    }

    private void initUI(View root)
    {
        mListView = (ListView)root.findViewById(R.id.offline_listview);
        nodataView = root.findViewById(R.id.view_nodata);
        textview_downloaded = (TextView)root.findViewById(R.id.downloaded_textview);
        // The finished tab is selected by default, so the first load shows finished tasks.
        textview_downloaded.setSelected(true);
        textview_downloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textview_downloaded.setSelected(true);
                textview_downloading.setSelected(false);

                // Removing pending messages before sending keeps a single refresh chain running
                // after a tab switch.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);

                // Switching tabs leaves edit mode; showCancleEditModel also restarts the refresh.
                if (currentModel == 2)
                    showCancleEditModel();

            }
        });
        textview_downloading = (TextView)root.findViewById(R.id.downloading_textview);
        textview_downloading.setSelected(false);
        textview_downloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textview_downloading.setSelected(true);
                textview_downloaded.setSelected(false);

                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);

                if (currentModel == 2)
                    showCancleEditModel();

            }
        });

        popView               = root.findViewById(R.id.popView);
        storage_info          = (TextView)root.findViewById(R.id.storage);
        TextView back         = (TextView)root.findViewById(R.id.toolbar_left);

        Icon.applyTypeface(back);
        textview_select       = (TextView)root.findViewById(R.id.allSelect);
        textview_select.setSelected(false);
        textview_delete       = (TextView)root.findViewById(R.id.delete);
        TextView center       = (TextView)root.findViewById(R.id.toolbar_center);
        center.setText("随身看");
        edit                  = (TextView) root.findViewById(R.id.toolbar_right);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode first resets the edit UI state before the activity handles
                // back.
                if (currentModel == 2)
                    showCancleEditModel();
                getActivity().onBackPressed();
            }
        });

        textview_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state records whether everything is selected, so one click
                // toggles between select-all and select-none.
                if (!textview_select.isSelected())
                    EnterAllSelected();
                else
                    EnterNoSelected();
            }
        });
        textview_delete.setOnClickListener(popListener);
        edit.setOnClickListener(editListener);

    }

    private void showNodata()
    {
        // The visibility check makes repeated calls from the one-second polling do nothing after
        // the first.
        if(mListView.getVisibility() != View.GONE)
        {
            nodataView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            // With no rows the edit button stops responding, so edit mode cannot be entered on an
            // empty list.
            edit.setClickable(false);
        }
    }
    private void showListView()
    {
        if(mListView.getVisibility() != View.VISIBLE)
        {
            nodataView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            edit.setClickable(true);
        }
    }

    TextView edit;

    View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (currentModel == 1)
                showEditModel();
            else
                showCancleEditModel();

        }
    };

    private void showEditModel()
    {
        // An open swiped row is closed first because getView disables swiping in edit mode; only
        // the first open position is checked and -1 means none.
        List<Integer> openList = mAdapter.getOpenItems();

        if (openList != null && openList.size() > 0)
        {
            int openItem = openList.get(0);
            if (openItem != -1)
            {
                mAdapter.closeItem(openItem, true);
            }
        }

        currentModel = 2;

        edit.setText("取消");
        // Polling stops so getData cannot clear selectedMap while the user is choosing rows.
        mHandler.removeMessages(0);
        popView.setVisibility(View.VISIBLE);
        storage_info.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        // Starts edit mode with nothing selected and the counter at zero.
        EnterNoSelected();
    }

    private void showCancleEditModel()
    {
        // Same closing of an open swiped row as in showEditModel.
        List<Integer> openList = mAdapter.getOpenItems();

        if (openList != null && openList.size() > 0)
        {
            int openItem = openList.get(0);
            if (openItem != -1)
            {
                mAdapter.closeItem(openItem, true);
            }
        }

        currentModel = 1;

        edit.setText("编辑");
        mHandler.removeMessages(0);
        // Restarting the refresh right away also rebuilds the list after a deletion.
        mHandler.sendEmptyMessage(0);
        popView.setVisibility(View.GONE);
        storage_info.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every task in taskList as selected; with three tasks the button reads "删除(3)".
     */
    public void EnterAllSelected()
    {
        textview_select.setText("取消全选");
        textview_select.setSelected(true);
        selectedCount = taskList.size();
        for(DownloadTaskManager.DownloadTask task : taskList)
        {
            selectedMap.put(""+task.contentId, true);
        }
        textview_delete.setText("删除("+selectedCount+")");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every selection and resets the delete button text without a count.
     */
    public void EnterNoSelected()
    {
        textview_select.setText("全选");
        textview_select.setSelected(false);
        selectedCount = 0;
        for(DownloadTaskManager.DownloadTask task : taskList)
        {
            selectedMap.put(""+task.contentId, false);
        }
        textview_delete.setText("删除");

        mAdapter.notifyDataSetChanged();
    }

    private void getData()
    {
        taskList = new ArrayList<>();
        // Every task added below gets a false entry, so later lookups by contentId find a value
        // for each row.
        selectedMap.clear();

        // The two branches split the tasks: status FINISHED goes to the first tab, every other
        // status to the second.
        if (textview_downloaded.isSelected())
        {
            for(DownloadTaskManager.DownloadTask task : DTManager.getAllTasks())
            {
                if (task.status == DownloadTaskManager.STATUS_FINISHED)
                {
                    taskList.add(task);
                    selectedMap.put(""+task.contentId, false);
                }
            }
        }
        else if (textview_downloading.isSelected())
        {
            for(DownloadTaskManager.DownloadTask task : DTManager.getAllTasks())
            {
                if (task.status != DownloadTaskManager.STATUS_FINISHED)
                {
                    taskList.add(task);
                    selectedMap.put(""+task.contentId, false);
                }
            }
        }

        // When the filtered list is empty the no-data view is shown and setItem is not called, so
        // the adapter keeps its previous rows behind the hidden list.
        if(taskList.size() <= 0) {
            showNodata();
        }
        else {
            showListView();
            mAdapter.setItem(taskList);
        }

        // Used space sums fileSize of finished tasks across all tasks, whichever tab is active.
        long usedStorage = 0;
        double availableStorage = getAvailaleSize();
        System.out.println("availableStorage:"+availableStorage);

        for (DownloadTaskManager.DownloadTask task : DTManager.getAllTasks())
        {
            if (task.status == DownloadTaskManager.STATUS_FINISHED)
                usedStorage += task.fileSize;
        }

        // Both sizes go through FormetSizeHelper before being joined into one line of text.
        String text = "占用空间" + FormetSizeHelper.FormetFileSizeofDouble(usedStorage) + ",可用空间" + FormetSizeHelper.FormetFileSizeofDouble(availableStorage);
        storage_info.setText(text);
    }
    /**
     * Returns free bytes on external storage, or 0 when it is not mounted.
     */
    public double getAvailaleSize() {
        double availableSize;
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//判断SdCard是否存在
            availableSize = 0;
        }else{
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            System.out.println("blockSize:"+blockSize+"  availableBlocks:"+availableBlocks);
            // Free bytes are block size times available blocks; 4096-byte blocks with 1000 free
            // give 4,096,000, which is then widened to double.
            availableSize=blockSize*availableBlocks;
        }
        return availableSize;
    }

    /**
     * Passes the whole current tab list to the manager in one call.
     */
    private void cancelAll()
    {
        DTManager.deleteTasks(taskList);
    }

    View.OnClickListener popListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // When the count equals the list size every row is selected, so the bulk call is used;
            // otherwise each selected task is deleted one by one.
            if (selectedCount == taskList.size())
            {
                cancelAll();
            }
            else
            {
                for(DownloadTaskManager.DownloadTask task : taskList)
                {
                    // The unboxing is safe only because getData put an entry for every task in
                    // taskList.
                    if (selectedMap.get(""+task.contentId))
                        cancel(task);

                }
            }

            // Leaving edit mode restarts polling, which reloads the list without the deleted
            // tasks.
            showCancleEditModel();
        }
    };

    private void cancel(DownloadTaskManager.DownloadTask task)
    {
        DTManager.deleteTask(task);


    }

    /**
     * Binds status icon, progress, poster tap action, title and poster image for one row.
     */
    private void loadDataForItem(final DownloadTaskManager.DownloadTask task, MyAdapter.MyView myView)
    {
        //更新状态
        if(task.status == DownloadTaskManager.STATUS_DOWNLOADING) {
            // Status codes 0, 1 and 2 stand for downloading, paused and pending; other statuses
            // leave the icon as it was bound before.
            myView.status.setStatus(0);
        }else if(task.status == DownloadTaskManager.STATUS_PAUSED) {
            myView.status.setStatus(1);
            // Speed is hidden for paused and pending tasks; getView makes it visible again before
            // each call in the unfinished tab.
            myView.speed.setVisibility(View.GONE);
        }else if(task.status == DownloadTaskManager.STATUS_PENDING) {
            myView.status.setStatus(2);
            myView.speed.setVisibility(View.GONE);
        }

        //更新进度
        myView.progressBar.setProgress(task.progress);

        // Clearing the recycled image first stops the poster of a previously bound task showing
        // until the new image loads.
        myView.poster.setImageDrawable(null);
        myView.poster.setBackgroundResource(R.drawable.bg_item);
        myView.poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In normal mode a poster tap pauses a running download or resumes a paused or
                // failed one, then refreshes at once instead of waiting for the next poll.
                if (currentModel != 2)
                {
                    if(task.status == DownloadTaskManager.STATUS_DOWNLOADING) {
                        DTManager.pauseTask(task);
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessage(0);
                    }else if(task.status == DownloadTaskManager.STATUS_PAUSED
                            || task.status == DownloadTaskManager.STATUS_ERROR) {
                        DTManager.resumeTask(task);
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        });

        // The task keeps its content as JSON; movies parse into VideoDetail and the other media
        // type into EventDetail, whose title also appends getShowEvent_idx.
        if(task.type == DownloadTaskManager.MediaType_Movie)
        {
            Gson gson = new Gson();
            VideoDetail mVideo = gson.fromJson(task.contentJson, VideoDetail.class);
            myView.name.setText(mVideo.getVideo_name());
            // An image load starts only when a poster URL exists; otherwise the item background
            // stays.
            if(mVideo.getPoster_list()!=null&& !TextUtils.isEmpty(mVideo.getPoster_list().getPostUrl())){
                SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(mVideo.getPoster_list().getPostUrl(), myView.poster);
            }
        }
        else if (task.type == DownloadTaskManager.MediaType_Back)
        {
            Gson gson = new Gson();
            EventDetail mEvent = gson.fromJson(task.contentJson, EventDetail.class);
            myView.name.setText(mEvent.getEvent_name() + " " + mEvent.getShowEvent_idx());
            if(mEvent.getPoster_list()!=null&& !TextUtils.isEmpty(mEvent.getPoster_list().getPostUrl())){
                SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(mEvent.getPoster_list().getPostUrl(), myView.poster);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position indexes taskList directly, which matches the adapter because both hold the same
        // tasks in the same order.
        final DownloadTaskManager.DownloadTask item = taskList.get(position);

        if (currentModel == 2)
        {
            // Flips the row's selection and adjusts the count; with two selected, tapping an
            // unselected row gives 3 and "删除(3)".
            boolean value = selectedMap.get(""+item.contentId);
            if (value)
                selectedCount--;
            else
                selectedCount++;
            selectedMap.put(""+item.contentId, !value);
            mAdapter.notifyDataSetChanged();
            textview_delete.setText("删除("+selectedCount+")");
        }
        else
        {
            // In normal mode playback starts only when getOpenItems returns a non-empty list whose
            // first entry is -1; if a row is swiped open, the tap closes it instead.
            List<Integer> openList = mAdapter.getOpenItems();

            if (openList != null && openList.size() > 0)
            {
                int openItem = openList.get(0);
                if (openItem != -1)
                {
                    mAdapter.closeItem(openItem, true);
                }
                else
                {
                    if (item.status == DownloadTaskManager.STATUS_FINISHED)
                    {
                        // The player receives the local file path, the content JSON, the media
                        // type and the content id as a string.
                        Intent intent = new Intent(getActivity(), VideoView_Local.class);
                        intent.putExtra("filePath", item.file);
                        intent.putExtra("content", item.contentJson);
                        intent.putExtra("type", item.type);
                        intent.putExtra("video_id", ""+item.contentId);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Swipe-enabled adapter whose rows reveal a delete button; it reads the fragment's mode, tab
     * and selection state while drawing.
     */
    public class MyAdapter extends ArraySwipeAdapter<DownloadTaskManager.DownloadTask>
    {
        public MyAdapter(Context context, List<DownloadTaskManager.DownloadTask> objects) {
            // Resource id 0 is passed because getView inflates its own layout.
            super(context, 0, objects);
        }

        /**
         * Replaces all rows with the given list and redraws.
         */
        public void setItem(List<DownloadTaskManager.DownloadTask> objects)
        {
            clear();
            addAll(objects);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recorded so the swipe item manager is told at the end whether to set up a new row or
            // update a recycled one.
            boolean convertViewIsNull = (convertView == null);
            MyView myView;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offline, parent, false);

                myView = new MyView();
                myView.swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
                myView.checkBox = (TextView)convertView.findViewById(R.id.checkbox);
                Icon.applyTypeface(myView.checkBox);
                myView.poster = (ImageView) convertView.findViewById(R.id.poster);
                myView.name = (TextView) convertView.findViewById(R.id.name);
                myView.status = (IconLinearLayout) convertView.findViewById(R.id.icon_linearlayout);
                myView.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                myView.size = (TextView) convertView.findViewById(R.id.size);
                myView.speed    = (TextView) convertView.findViewById(R.id.speed);

                convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);

                convertView.setTag(myView);
            } else {
                myView = (MyView)convertView.getTag();
            }

            final DownloadTaskManager.DownloadTask data = getItem(position);

            // A recycled row may have been hidden by the delete animation, so it is made visible
            // again on every bind.
            myView.swipeLayout.setVisibility(View.VISIBLE);
            myView.data = data;
            myView.position = position;
            // lastSize keeps the downloaded size from the previous bind of this row view, so their
            // difference is the bytes gained since the last one-second refresh.
            myView.lastSize = myView.currentSize;
            myView.currentSize = data.downloadedSize;

            if (currentModel == 2)
            {
                myView.checkBox.setVisibility(View.VISIBLE);
                myView.swipeLayout.setSwipeEnabled(false);
                // Selected rows get the selected icon, colour and a tinted background; unselected
                // rows get the plain look.
                boolean value = selectedMap.get(""+data.contentId);
                if (value)
                {
                    myView.checkBox.setText(getResources().getString(R.string.icon_selected));
                    myView.checkBox.setTextColor(getResources().getColor(R.color.selected));
                    convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
                }
                else
                {
                    myView.checkBox.setText(getResources().getString(R.string.icon_unselected));
                    myView.checkBox.setTextColor(getResources().getColor(R.color.unselected));
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
            else
            {
                myView.checkBox.setVisibility(View.GONE);
                myView.swipeLayout.setSwipeEnabled(true);
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }


            //status
            if (textview_downloaded.isSelected())
            {
                myView.status.setVisibility(View.GONE);
                myView.progressBar.setVisibility(View.GONE);
                myView.speed.setVisibility(View.GONE);
                myView.size.setText(FormetSizeHelper.FormetFileSize(data.fileSize));
            }
            else
            {
                myView.status.setVisibility(View.VISIBLE);
                myView.progressBar.setVisibility(View.VISIBLE);
                myView.speed.setVisibility(View.VISIBLE);
                myView.size.setText(FormetSizeHelper.FormetFileSize(data.downloadedSize)+"/"+FormetSizeHelper.FormetFileSize(data.fileSize));
                // When the difference is negative, such as a recycled row now bound to another
                // task, the previous speed text is left unchanged; otherwise 5,000,000 then
                // 5,500,000 bytes shows 500,000 formatted per second.
                if ((myView.currentSize - myView.lastSize) >= 0)
                {
                    myView.speed.setText(FormetSizeHelper.FormetFileSize(myView.currentSize - myView.lastSize)+"/s");
                }
            }

            loadDataForItem(data, myView);

            // Width is 72dp divided by an aspect factor; at density 2 a movie poster is 144/1.125
            // = 128 px and other types 144/0.56 = 257 px.
            ViewGroup.LayoutParams lp = myView.poster.getLayoutParams();
            if (data.type == DownloadTaskManager.MediaType_Movie)
                lp.width  = (int) (72 * myView.poster.getResources().getDisplayMetrics().density / 1.125);
            else
                lp.width = (int) (72 * myView.poster.getResources().getDisplayMetrics().density / 0.56);

            myView.poster.setLayoutParams(lp);
            // The status overlay gets the same layout params, so it covers the same width as the
            // poster.
            myView.status.setLayoutParams(lp);

            if (convertViewIsNull)
                mItemManger.initialize(convertView, position);
            else
                mItemManger.updateConvertView(convertView, position);

            return convertView;
        }

        /**
         * Every row uses the same swipe layout id.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        /**
         * Row view holder that also handles the revealed delete button; data and position are
         * rebound in getView so a click acts on the task currently shown.
         */
        class MyView implements View.OnClickListener {

            SwipeLayout swipeLayout;
            ImageView poster;
            TextView name;
            IconLinearLayout status;
            ProgressBar progressBar;
            TextView size;
            TextView speed;
            TextView checkBox;

            DownloadTaskManager.DownloadTask data;
            int position;

            long currentSize = 0;
            long lastSize = 0;

            @Override
            public void onClick(View v) {

                switch (v.getId())
                {
                    case R.id.listview_sure_delete:
                        // The row height shrinks to 0 over 50ms. Only after the animation ends is
                        // the task removed from the adapter and taskList and deleted, so the row
                        // collapses before the list shifts.
                        final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, -1, 0);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                swipeLayout.setVisibility(View.GONE);
                                anim.resumeSize();

                                // The task is removed from both the adapter and taskList so list
                                // positions stay aligned for onItemClick.
                                mAdapter.remove(data);
                                taskList.remove(data);
                                cancel(data);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        anim.setDuration(50);

                        // The swiped row closes without animation before the collapse animation
                        // starts.
                        closeItem(position, false);
                        swipeLayout.startAnimation(anim);

                        break;
                }

            }
        }
    }
}
