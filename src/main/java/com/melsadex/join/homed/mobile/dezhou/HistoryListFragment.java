/*
 * Shows the signed-in user's viewing history as a swipeable list, grouped under "today",
 * "yesterday" and "earlier" headers, and lets the user play entries, jump to the next episode, or
 * delete entries one at a time or in bulk. onResume fetches up to 200 records through getData,
 * which filters them into mList; initData then sorts them by last-used time into realList, where a
 * header row is placed before each non-empty group, and hands that list to MyAdapter. currentModel
 * switches between normal mode (swipe, play, next-episode) and edit mode (checkbox selection
 * tracked in selectedMap and selectedCount). Every delete request ends by calling getData again,
 * so the list is rebuilt from the server.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Flattened rows shown by the adapter: header rows mixed with history items. onItemClick
     * indexes this list by adapter position, so it must stay in step with the adapter's contents.
     */
    private List<HistoryListObject.HistoryListItem> realList = new ArrayList<HistoryListObject.HistoryListItem>();

    ListView mListView;
    private View hideView, popView, nodataView;
    private TextView textview_delete, textview_select;
    MyAdapter mAdapter;
    /**
     * Server records after type 5 entries are removed. getData replaces this list with a new one
     * on each response, and selection and bulk delete iterate over it.
     */
    private List<HistoryListObject.HistoryListItem> mList = new ArrayList<HistoryListObject.HistoryListItem>();

    /**
     * Selection state keyed by item id. initData and the select-all and select-none methods fill
     * it with one entry per item in mList, and edit-mode code reads it for every non-header row.
     */
    private Map<String, Boolean> selectedMap = new HashMap<>();
    /**
     * selectedCount is kept equal to the number of true values in selectedMap; popListener
     * compares it with mList.size() to decide between one bulk delete and per-item deletes.
     */
    private int selectedCount = 0, currentModel = 1; // model 1 普通模式， model 2 编辑模式

    // 今天、昨天的日期偏移
    public static final int[] dates = {0, -1};
    /**
     * Header labels. A row whose id is one of these strings is treated as a group header by both
     * getView and onItemClick, so a real item id equal to a label would be shown and handled as a
     * header.
     */
    public static List<String> dateList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_historylist, container, false);
        initUI(root);
        mListView.setAdapter(mAdapter = new MyAdapter(getActivity(), new ArrayList<HistoryListObject.HistoryListItem>()));
        mListView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A value of 0 means not signed in, so the login prompt is shown and no request is made;
        // otherwise the list is refreshed from the server on every resume.
        if (Config.islogin == 0) {
            hideView.setVisibility(View.VISIBLE);
            showNodata();
        } else {
            hideView.setVisibility(View.GONE);
            getData();
        }
    }

    TextView edit;

    private void initUI(View root) {
        // Rebuilt on each view creation. Index 0 and 1 correspond to the offsets in dates, and
        // index 2 collects everything older.
        dateList = new ArrayList<String>();
        dateList.add("今天");
        dateList.add("昨天");
        dateList.add("更早");
        mListView = (ListView) root.findViewById(R.id.listview);
        hideView = root.findViewById(R.id.tip_login);
        popView = root.findViewById(R.id.popView);
        nodataView = root.findViewById(R.id.view_nodata);
        TextView back = (TextView) root.findViewById(R.id.toolbar_left);
        Icon.applyTypeface(back);
        textview_select = (TextView) root.findViewById(R.id.allSelect);
        textview_select.setSelected(false);
        textview_delete = (TextView) root.findViewById(R.id.delete);

        TextView title = (TextView) root.findViewById(R.id.toolbar_center);
        title.setText("历史记录");
        TextView login = (TextView) root.findViewById(R.id.textview_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        LoginActivity.class);
                startActivity(intent);
            }
        });
        edit = (TextView) root.findViewById(R.id.toolbar_right);
        /**
         * 返回按钮
         */
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit mode is cleared before leaving so the fragment's mode is back to normal if
                // it is shown again.
                if (currentModel == 2) {
                    showCancleEditModel();
                }
                getActivity().onBackPressed();
            }
        });
        textview_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state of the button doubles as the "everything is selected" flag,
                // so one tap toggles between select-all and select-none.
                if (!textview_select.isSelected()) {
                    EnterAllSelected();
                } else {
                    EnterNoSelected();
                }
            }
        });
        textview_delete.setOnClickListener(popListener);

        edit.setOnClickListener(editListener);

    }

    View.OnClickListener editListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // currentModel 1 is normal mode, so the toolbar button enters edit mode; in any other
            // state it leaves edit mode.
            if (currentModel == 1) {
                showEditModel();
            } else {
                showCancleEditModel();
            }
        }
    };
    View.OnClickListener popListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Counts the deletions issued so far, so that only the last request is flagged to
            // trigger a reload.
            int currentCancelCount = 0;
            // When every item is selected, a single request with an empty id is sent instead of
            // one request per item. A count of zero falls through to the loop, which then sends
            // nothing.
            if (selectedCount > 0 && selectedCount == mList.size()) {
                cancelAll();
            } else {
                for (HistoryListObject.HistoryListItem mHistoryListItem : mList) {
                    if (selectedMap.get(mHistoryListItem.getId())) {
                        currentCancelCount++;
                        // For example, with three items selected, the third call gets isLast true.
                        // Only that request's success reloads the list, which avoids three
                        // overlapping refreshes.
                        cancel(mHistoryListItem.getId(), currentCancelCount == selectedCount);
                    }

                }
            }

            // Edit mode is left right away; the rows drop out only after the server confirms and
            // getData rebuilds the list.
            showCancleEditModel();
        }
    };

    private void showNodata() {
        // The guard makes repeated calls do nothing while the list is already hidden. The edit
        // button is disabled because there is nothing to select.
        if (mListView.getVisibility() != View.GONE) {
            nodataView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            edit.setClickable(false);
        }
    }

    private void showListView() {
        // This is the reverse of showNodata: it also hides the login tip, and runs only when the
        // list is not already visible.
        if (mListView.getVisibility() != View.VISIBLE) {
            hideView.setVisibility(View.GONE);
            nodataView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            edit.setClickable(true);
        }
    }

    private void showEditModel() {
        currentModel = 2;
        edit.setText("取消");
        // An open swipe row is closed before checkboxes appear, because getChildView turns off
        // swiping in edit mode and the row would otherwise stay open. An index of -1 means no row
        // is open.
        List<Integer> openList = mAdapter.getOpenItems();
        if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
            mAdapter.closeItem(openList.get(0), true);
        }
        popView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
        // Entering edit mode always starts with nothing selected. This also refreshes the adapter,
        // so rows redraw with their checkboxes.
        EnterNoSelected();
    }

    private void showCancleEditModel() {
        currentModel = 1;
        edit.setText("编辑");
        popView.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    public void EnterAllSelected() {
        textview_select.setText("取消全选");
        textview_select.setSelected(true);
        // Every item in mList counts as selected, so selectedCount equals mList.size(), and
        // popListener will take the bulk-delete path.
        selectedCount = mList.size();
        for (HistoryListObject.HistoryListItem mHistoryListItem : mList) {
            selectedMap.put(mHistoryListItem.getId(), true);
        }
        textview_delete.setText("删除(" + selectedCount + ")");
        mAdapter.notifyDataSetChanged();
    }

    public void EnterNoSelected() {
        textview_select.setText("全选");
        textview_select.setSelected(false);
        selectedCount = 0;
        for (HistoryListObject.HistoryListItem mHistoryListItem : mList) {
            selectedMap.put(mHistoryListItem.getId(), false);
        }
        textview_delete.setText("删除");
        mAdapter.notifyDataSetChanged();
    }

    void initData() {
        // Selection is rebuilt from the new mList, so ids of deleted records drop out of
        // selectedMap.
        realList.clear();
        selectedMap.clear();
        selectedCount = 0;
        // These are the start of today and of yesterday, from the offsets 0 and -1, compared
        // against each record's last-used time.
        long time_today = TimeHelper
                .getUTCDayStart(dates[0]);
        long time_yestoday = TimeHelper
                .getUTCDayStart(dates[1]);
        List<HistoryListObject.HistoryListItem> list1 = new ArrayList<HistoryListObject.HistoryListItem>();
        List<HistoryListObject.HistoryListItem> list2 = new ArrayList<HistoryListObject.HistoryListItem>();
        List<HistoryListObject.HistoryListItem> list3 = new ArrayList<HistoryListObject.HistoryListItem>();

        for (HistoryListObject.HistoryListItem mi : mList) {
            selectedMap.put(mi.getId(), false);
            long time = mi.getLast_used_time();
            // For example, with today starting at T and yesterday at T minus one day, a record
            // used at T+5 goes to list1, one at T-5 goes to list2, and one from two days ago goes
            // to list3.
            if (time >= time_today) {
                list1.add(mi);
            } else if (time >= time_yestoday) {
                list2.add(mi);
            } else {
                list3.add(mi);
            }

        }

        // Groups are appended in label order, so realList reads today, yesterday, then earlier,
        // and an empty group adds no header.
        addInfo(dateList.get(0), list1);
        addInfo(dateList.get(1), list2);
        addInfo(dateList.get(2), list3);
        showListView();
        // showListView runs first so the list is visible when the adapter receives the new rows.
        mAdapter.setItem(realList);
    }

    private void addInfo(String title,
                         List<HistoryListObject.HistoryListItem> items) {
        if (items.size() > 0) {
            // A header row is a plain item whose id and name are both the label. getView
            // recognises it by its id, and onItemClick ignores taps on it.
            HistoryListObject.HistoryListItem i = new HistoryListObject.HistoryListItem();
            i.setId(title);
            i.setName(title);
            realList.add(i);
            for (HistoryListObject.HistoryListItem mHistoryListItem : items) {
                realList.add(mHistoryListItem);
            }
        }

    }

    private void getData() {
        String url = "http://api.cabletv.example:13160/history/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        // Only the first page is requested, with a page size of 200, so at most 200 records are
        // shown.
        params.put("pageidx", "1");// 页数
        params.put("pagenum", "200");// 分页

        // The old list is dropped before the request. If the response is null, nothing else runs
        // and the screen keeps its previous rows.
        mList.clear();
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    HistoryListObject mHistoryListRequestResult = gson
                            .fromJson(content, HistoryListObject.class);
                    if (mHistoryListRequestResult.getHistoryList() != null) {
                        // The parsed list replaces mList, and rows of type 5 are then removed from
                        // it.
                        mList = mHistoryListRequestResult.getHistoryList();
                        /**
                         * 对于type 为5 的类型不显示
                         */
                        List<HistoryListObject.HistoryListItem> deleteList = new ArrayList<HistoryListObject.HistoryListItem>();
                        for (HistoryListObject.HistoryListItem mHistoryListItem : mList) {
                            if (5 == mHistoryListItem.getType()) {
                                deleteList.add(mHistoryListItem);
                            }
                        }
                        // Removal happens after the loop because removing items while iterating
                        // with for-each would throw a ConcurrentModificationException.
                        mList.removeAll(deleteList);
                        // When nothing is left after filtering, the empty-state view is shown
                        // instead of the list.
                        if (mList.size() > 0) {
                            initData();
                        } else {
                            showNodata();
                        }
                    } else {
                        showNodata();
                    }
                }
            }

        });
    }

    /**
     * 清除所有历史记录
     */
    private void cancelAll() {
        String url = "http://api.cabletv.example:13160/history/delete";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);

        // An empty id together with this endpoint is what popListener uses to remove all history
        // in one request.
        params.put("id", "");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                if (content != null) {
                    try {
                        JSONObject json = new JSONObject(content);
                        int result = json.getInt("ret");
                        // A ret of 0 means success, and the list is reloaded; any other value, or
                        // a body that is not JSON with an integer ret, shows the failure toast.
                        if (result == 0) {
                            getData();
                        } else {
                            Toast.makeText(MobileApplication.sApp, "删除失败:",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MobileApplication.sApp, "删除失败:",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * 删除单条历史记录
     *
     * @param isLast 是否是最后一个
     */
    private void cancel(String id, final boolean isLast) {
        String url = "http://api.cabletv.example:13160/history/delete";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);

        params.put("id", id);
        // Unlike the other requests, this one uses NoCache.
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                if (content != null) {
                    try {
                        JSONObject json = new JSONObject(content);
                        int result = json.getInt("ret");
                        if (result == 0) {
                            // A successful delete reloads the list only when isLast is set, so a
                            // batch of deletes refreshes the list once.
                            if (isLast) {
                                getData();
                            }

                        }
                        if (result != 0) {
                            Toast.makeText(MobileApplication.sApp, "删除失败:",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MobileApplication.sApp, "删除失败:",
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    private void loadNext(final String id, final TextView textView) {
        // The label is made visible before the reply arrives. Its text and tag are set in the
        // callback, and the click listener in getChildView reads the tag.
        textView.setVisibility(View.VISIBLE);
        String url = "http://api.cabletv.example:13160/media/event/get_info" + "?"
                + "accesstoken=" + Config.access_token + "&eventid=" + id
                + "&deviceid=" + Config.deviceid;
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new Gson();
                    EventDetail result = gson.fromJson(content, EventDetail.class);
                    // next_id 以 0 结尾时视为没有下一集
                    if (result != null && !result.getNext_id().endsWith("0")) {
                        textView.setText("下一集");
                        textView.setTag("next");
                    } else {
                        textView.setText("这是最后一集");
                        textView.setTag("last");
                    }
                }
            }
        });
    }

    /**
     * 播放下一集
     */
    private void playNext(String id) {
        // The same event lookup as loadNext is made again at tap time, so the player gets the
        // current next_id rather than one read while the row was drawn.
        String url = "http://api.cabletv.example:13160/media/event/get_info" + "?"
                + "accesstoken=" + Config.access_token + "&eventid=" + id
                + "&deviceid=" + Config.deviceid;
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {

                // The activity is checked because the fragment may have been detached before the
                // reply arrived, and startActivity needs it.
                if (content != null && getActivity() != null) {
                    Gson gson = new Gson();
                    EventDetail result = gson.fromJson(content, EventDetail.class);
                    if (result != null && !result.getNext_id().endsWith("0")) {
                        Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                        // The player is opened on the next episode's id with the series id; no
                        // offtime is passed, unlike resuming an entry from the list.
                        intent.putExtra("vodid", result.getNext_id());
                        intent.putExtra("series_id", result.getSeries_id());
                        intent.putExtra("type", VideoView_Movie.TYPE_BACKTV);
                        startActivity(intent);
                    } else {
                        showTip("没有下一集了");
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        final HistoryListObject.HistoryListItem currentItem = realList.get(position);
        // Header rows are skipped, so taps on them do nothing in either mode.
        if (!dateList.contains(currentItem.getId())) {
            if (currentModel == 2) {
                // In edit mode a tap flips the item's selection and adjusts the count by one,
                // keeping selectedCount in step with selectedMap.
                boolean value = selectedMap.get(currentItem.getId());

                if (value) {
                    selectedCount--;
                } else {
                    selectedCount++;
                }
                selectedMap.put(currentItem.getId(), !value);
                mAdapter.notifyDataSetChanged();
                textview_delete.setText("删除(" + selectedCount + ")");
            } else {
                List<Integer> openList = mAdapter.getOpenItems();
                // In normal mode, if a swipe row is open the tap only closes it. Playback starts
                // only when the adapter reports -1, meaning no row is open.
                if (openList != null && openList.size() > 0) {
                    int openItem = openList.get(0);
                    if (openItem != -1) {
                        mAdapter.closeItem(openItem, true);
                    } else {
                        // 是影片
                        if (currentItem.getType() == 2) {
                            Intent intent = new Intent(getActivity(),
                                    VideoView_Movie.class);
                            intent.putExtra("type", currentItem.getType());
                            intent.putExtra("vodid", currentItem.getId());
                            intent.putExtra("offtime", currentItem.getOfftime());
                            startActivity(intent);
                        }
                        // 是事件
                        if (currentItem.getType() == 4) {

                            String url = "http://api.cabletv.example:13160/media/event/get_info" + "?"
                                    + "accesstoken=" + Config.access_token + "&eventid=" + currentItem.getId()
                                    + "&deviceid=" + Config.deviceid;
                            JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {

                                @Override
                                public void onResponse(String content) {

                                    if (content != null && getActivity() != null) {
                                        Gson gson = new Gson();
                                        EventDetail result = gson.fromJson(content, EventDetail.class);

                                        Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                                        intent.putExtra("vodid", currentItem.getId());
                                        intent.putExtra("offtime", currentItem.getOfftime());
                                        // Here the player opens the tapped event itself at its
                                        // saved offtime, not the next episode.
                                        intent.putExtra("series_id", result.getSeries_id());
                                        intent.putExtra("type", VideoView_Movie.TYPE_BACKTV);
                                        startActivity(intent);


                                    }
                                }
                            });


                        }
                    }
                }
            }
        }
    }


    /**
     * The swipe adapter behind the list. It draws header rows and history rows from one flat list
     * and reads the fragment's currentModel and selectedMap on each bind.
     */
    public class MyAdapter extends ArraySwipeAdapter<HistoryListObject.HistoryListItem> {
        public MyAdapter(Context context, List<HistoryListObject.HistoryListItem> objects) {
            super(context, 0, objects);
        }

        //update
        public void setItem(List<HistoryListObject.HistoryListItem> objects) {
            // The adapter was created with its own empty list, so it keeps a copy of the rows
            // rather than sharing realList. The contents are replaced here as a whole.
            this.clear();
            this.addAll(objects);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryListObject.HistoryListItem data = getItem(position);

            // The view type is chosen by whether the row's id is one of the header labels.
            if (dateList.contains(data.getId())) {
                return getGroupView(position, convertView, parent, data);
            } else {
                return getChildView(position, convertView, parent, data);
            }
        }

        public View getChildView(int position, View convertView, ViewGroup parent, final HistoryListObject.HistoryListItem data) {
            MyChildView myView;
            boolean convertViewIsNull = false;
            // The instanceof check keeps a recycled header view from being reused as a history
            // row; any other view is inflated fresh.
            if (convertView != null && (convertView.getTag() instanceof MyChildView)) {
                myView = (MyChildView) convertView.getTag();
            } else {
                convertViewIsNull = true;
                myView = new MyChildView();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_child, parent, false);
                myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                myView.name = (TextView) convertView.findViewById(R.id.name);
                myView.episode = (TextView) convertView.findViewById(R.id.history);
                myView.icon = (TextView) convertView.findViewById(R.id.icon);
                Icon.applyTypeface(myView.icon);
                myView.next = (TextView) convertView.findViewById(R.id.next);
                myView.checkBox = (TextView) convertView.findViewById(R.id.checkbox);
                Icon.applyTypeface(myView.checkBox);
                // The holder is the delete button's click listener, and it reads the data and
                // position stored on it at each bind.
                convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
                convertView.setTag(myView);
            }

            // The delete animation hides the swipe layout, so it is made visible again whenever
            // the view is reused.
            myView.swipeLayout.setVisibility(View.VISIBLE);
            myView.data = data;
            myView.position = position;
            // Edit mode shows the checkbox and disables swiping. The checkbox icon and the row
            // background follow the row's value in selectedMap.
            if (currentModel == 2) {
                myView.checkBox.setVisibility(View.VISIBLE);
                myView.swipeLayout.setSwipeEnabled(false);

                boolean value = selectedMap.get(data.getId());
                if (value) {
                    myView.checkBox.setText(getResources().getString(R.string.icon_selected));
                    myView.checkBox.setTextColor(getResources().getColor(R.color.selected));
                    convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
                } else {
                    myView.checkBox.setText(getResources().getString(R.string.icon_unselected));
                    myView.checkBox.setTextColor(getResources().getColor(R.color.unselected));
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            } else {
                myView.checkBox.setVisibility(View.GONE);
                myView.swipeLayout.setSwipeEnabled(true);
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            myView.name.setText(data.getName());
            // offtime is formatted by TimeHelper as the point the user has watched up to.
            myView.episode.setText("观看到 " + TimeHelper.getHourFromSecond(data.getOfftime()));

            // Only type 4 rows in normal mode get the next-episode label, and each such bind
            // starts an event lookup through loadNext.
            if (data.getType() == 4 && currentModel == 1) {
                loadNext(data.getId(), myView.next);
            } else {
                myView.next.setVisibility(View.GONE);
            }

            final MyChildView view = myView;
            // The click handler is set again on every bind so it acts on this row's data and not
            // on a row the view showed before.
            myView.next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("next".equals(view.next.getTag())) {
                        playNext(data.getId());
                    } else if ("last".equals(view.next.getTag())) {
                        showTip("没有下一集了");
                    }
                }
            });

            // The swipe library's item manager is set up for a newly inflated view, and only
            // updated for a reused one.
            if (convertViewIsNull) {
                mItemManger.initialize(convertView, position);
            } else {
                mItemManger.updateConvertView(convertView, position);
            }
            return convertView;
        }

        /**
         * Header rows show only the label stored in the item's name.
         */
        public View getGroupView(int position, View convertView, ViewGroup parent, HistoryListObject.HistoryListItem data) {
            MyGroupView view = null;

            if (convertView != null && (convertView.getTag() instanceof MyGroupView)) {
                view = (MyGroupView) convertView.getTag();
            } else {
                view = new MyGroupView();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_group, parent, false);

                view.date = (TextView) convertView.findViewById(R.id.group);
                convertView.setTag(view);
            }

            view.date.setText(data.getName());
            return convertView;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Tells the swipe adapter which child of each row is the swipeable layout.
            return R.id.swipe;
        }

        class MyGroupView {
            TextView date;
        }

        class MyChildView implements View.OnClickListener {
            TextView checkBox;
            SwipeLayout swipeLayout;
            TextView name;
            TextView episode;
            TextView icon;
            TextView next;
            HistoryListObject.HistoryListItem data;
            int position;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.listview_sure_delete:
                        // The row shrinks from full size to zero and is then removed. The item is
                        // closed without animation just before the shrink starts.
                        final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, ViewGroup.LayoutParams.FILL_PARENT, 0);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                swipeLayout.setVisibility(View.GONE);
                                // The size is restored after the row is hidden, so a recycled view
                                // returns to full size.
                                anim.resumeSize();
                                // The row is removed from both the adapter and realList, because
                                // onItemClick maps positions through realList and the two must
                                // stay in step.
                                mAdapter.remove(data);
                                realList.remove(data);
                                // isLast is true, so a successful delete reloads the whole list
                                // from the server.
                                cancel(data.getId(), true);
                            }
                        });
                        anim.setDuration(50);
                        closeItem(position, false);
                        swipeLayout.startAnimation(anim);

                        break;
                }

            }
        }
    }

}
