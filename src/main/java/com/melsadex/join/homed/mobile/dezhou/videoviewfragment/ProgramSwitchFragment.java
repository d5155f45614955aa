/*
 * Shows one channel's programme events for the current day in a full-screen translucent dialog,
 * and lets the user replay past events or book and cancel upcoming ones. onCreateView reads the
 * channel id that createFragment stored in the arguments. Each onResume then runs getData, which
 * fetches, filters and hands the events to showData, and showData installs a fresh ProgramAdapter.
 * Row clicks in the adapter start chains of asynchronous requests (cancel, conflict check, set
 * order) that change the clicked item's is_order, redraw the list and then call getOrderList to
 * re-arm the application alarm for the next booking. The shared dialog field holds the
 * booking-conflict prompt so that a second one is not stacked on a visible one.
 */
package com.melsadex.join.homed.mobile.dezhou.videoviewfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.VideoView_Movie;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment listing a channel's schedule; its inner ProgramAdapter reaches back into the
 * fragment for channel_id, dialog, getActivity and getOrderList.
 */
public class ProgramSwitchFragment extends DialogFragment {
    public static String TAG = ProgramSwitchFragment.class.getSimpleName();

    /**
     * Area around the list; a tap on it closes the fragment through spaceListener.
     */
    private View space;
    private ListView mListView;
    /**
     * Conflict prompt built lazily in the booking flow; stays null until the first conflict and is
     * then reused as the "already showing" check.
     */
    private Dialog dialog = null;

    View.OnClickListener spaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            dismiss();
        }
    };

    /**
     * Factory that stores the channel id under "id" and the name under "name"; onCreateView reads
     * "id" back, so fragments must be built here for getArguments to be non-null.
     */
    public static ProgramSwitchFragment createFragment(String chennel_id, String channel_name) {
        ProgramSwitchFragment fragment = new ProgramSwitchFragment();
        Bundle b = new Bundle();
        b.putString("id", chennel_id);
        b.putString("name", channel_name);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before the dialog is created, which happens after onCreate, so it
        // is applied here ahead of super.onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Refetches the schedule on every resume; onCreateView has run by then, so channel_id is
        // already set.
        getData();
        super.onResume();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Channel whose events are listed and booked; null when no "id" argument was given, in which
     * case getData does nothing.
     */
    private String channel_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments is dereferenced directly, so this relies on the fragment having come from
        // createFragment.
        channel_id = getArguments().getString("id", null);

        View v = inflater.inflate(R.layout.frag_channel_switch, container, false);
        initUI(v);
        return v;
    }

    private void initUI(View v) {
        space = v.findViewById(R.id.channelswitch_space);
        space.setOnClickListener(spaceListener);

        // Kept in a field because showData, called later from a network callback, sets the adapter
        // on it.
        mListView = (ListView) v.findViewById(R.id.channelswitch_listview);
    }

    /**
     * Asks for the first two orders starting from now and arms the application alarm for the first
     * one that starts more than Config.preOrderTime later; called after every successful booking
     * change so the alarm follows the current order list.
     */
    private void getOrderList() {
        long now = TimeHelper.getUTCtime();
        String url = "http://media.tvservice.example:13160/media/event/get_order_list?accesstoken=" + Config.access_token
                + "&pageidx=1&pagenum=2&starttime=" + now;

        // The result arrives in the listener; nothing here waits for it.
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String data) {
                        // A null body is treated as a failed request and ignored silently, leaving
                        // the current alarm unchanged.
                        if (data != null) {
                            Gson gson = new GsonBuilder().create();
                            OrderListObject response = gson.fromJson(data, OrderListObject.class);
                            if (response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0) {
                                // set the alarm for the first order that is not about to start
                                for (Iterator<OrderListObject.OrderInfo> iterator = response.getOrderInfoList()
                                        .iterator(); iterator.hasNext();) {
                                    OrderListObject.OrderInfo item = iterator.next();
                                    // Example: with preOrderTime 300 and now 1000, an order at
                                    // 1200 (gap 200) is skipped and one at 1400 (gap 400) gets the
                                    // alarm; the break means at most one alarm is set per call.
                                    if (item.getStart_time() - TimeHelper.getUTCtime() > Config.preOrderTime) {
                                        MobileApplication.sApp.setAlarm(item);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Loads up to 100 events of channel_id between the day starts for offsets 0 and 1 (today's
     * window), drops unwanted ones and shows the rest.
     */
    private void getData() {
        if (channel_id != null) {
            // Both bounds are also used after the response: endtime is captured by the listener to
            // filter events.
            Long starttime = TimeHelper.getUTCDayStart(0);
            Long endtime = TimeHelper.getUTCDayStart(1);

            String url = "http://media.tvservice.example:13160/media/event/get_list";
            RequestParams params = new RequestParams();
            params.put("accesstoken", Config.access_token);
            params.put("pageidx", "1");
            params.put("pagenum", "100");
            params.put("chnlid", channel_id);
            params.put("repeat", "1");
            params.put("starttime", "" + starttime);
            params.put("endtime", "" + endtime);
            // The listener runs later, after the request completes, and may run after the fragment
            // has been left.
            JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params,
                    new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String data) {
                    // On a null body nothing is shown and the list keeps its previous adapter.
                    if (data != null) {
                        Gson gson = new GsonBuilder().create();
                        EventListObject response = gson.fromJson(data, EventListObject.class);
                        if (response.getEvent_list() != null && response.getEvent_list().size() >= 0) {
                            List<EventListObject.EventListItem> mEventList = response.getEvent_list();
                            // Removals are gathered in a second list and applied with removeAll
                            // after the loop, because removing from mEventList inside its own
                            // for-each would throw ConcurrentModificationException.
                            List<EventListObject.EventListItem> DeleteList = new ArrayList<EventListObject.EventListItem>();

                            // drop events already played or starting after the end of the range
                            for (EventListObject.EventListItem item : mEventList) {
                                // Example: with endtime 86400, an event with status "1" starting
                                // at 90000 is dropped, and any event with status "-1" is dropped
                                // whatever its time.
                                if (item.getStatus().equals("-1") || item.getStart_time() > endtime) {
                                    DeleteList.add(item);
                                }
                            }

                            mEventList.removeAll(DeleteList);
                            // The filtered list is the same list object the response returned; the
                            // adapter built next works on it directly.
                            showData(mEventList);
                        }
                    }
                }
            });
        }

    }

    /**
     * Each call builds a new adapter, so every refresh replaces the list contents and any is_order
     * values set by earlier clicks come from the fresh response.
     */
    private void showData(List<EventListObject.EventListItem> mEventList) {
        mListView.setAdapter(new ProgramAdapter(this.getActivity(), mEventList));
    }

    /**
     * Inner, non-static class so its row bindings and click handlers can use the fragment's
     * resources, activity, channel_id, dialog and getOrderList.
     */
    class ProgramAdapter extends ArrayAdapter<EventListObject.EventListItem> {

        public ProgramAdapter(Context context, List<EventListObject.EventListItem> objects) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses a
            // default one.
            super(context, 0, objects);
        }

        /**
         * View holder kept as the row's tag so the two TextViews are looked up only when a row is
         * first inflated.
         */
        class MyView {
            TextView name;
            TextView playing;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyView myView;
            // Rows are recycled: a new row is inflated only when the list has none to reuse,
            // otherwise the holder is read back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_item_channel_switch, parent, false);
                myView = new MyView();
                myView.name = (TextView) convertView.findViewById(R.id.channelswitch_name);
                myView.playing = (TextView) convertView.findViewById(R.id.channelswitch_program);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }
            final EventListObject.EventListItem data = getItem(position);
            myView.name.setText(data.getEvent_name());

            String start = TimeHelper.getTimeString_e(data.getStart_time());
            String end = TimeHelper.getTimeString_e(data.getEnd_time());
            // The time range is written first and read back into text so each status branch can
            // append its label to the same range, e.g. "A-B" becomes "A-B", two tabs, then the
            // label.
            myView.playing.setText(start + "-" + end);
            String text = myView.playing.getText().toString();

            // Status "0": the event is rendered in light green with the now-playing label.
            if (data.getStatus().equals("0")) {
                myView.name.setTextColor(getResources().getColor(R.color.lightgreen));
                myView.playing.setTextColor(getResources().getColor(R.color.lightgreen));
                myView.playing.setText(text + "\t\t" + "正在播放");
            } else if (data.getStatus().equals("1")) {
                if (data.getIs_order() < 0) {
                    myView.name.setTextColor(getResources().getColor(R.color.white));
                    myView.playing.setTextColor(getResources().getColor(R.color.white));
                } else {
                    myView.name.setTextColor(getResources().getColor(R.color.red));
                    myView.playing.setTextColor(getResources().getColor(R.color.red));
                    myView.playing.setText(text + "\t\t" + "已预约");
                }
            } else if (data.getStatus().equals("-1")) {
                myView.name.setTextColor(getResources().getColor(R.color.gray));
                myView.playing.setTextColor(getResources().getColor(R.color.gray));
                myView.playing.setText(text + "\t\t" + "已播放");
            }

            // A new listener is attached on every bind so it closes over the data item of the
            // current position, not the one the recycled row showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Past event: opens VideoView_Movie in back-TV mode with the event and series
                    // ids, then finishes the hosting activity.
                    if (data.getStatus().equals("-1")) {
                        Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                        intent.putExtra("vodid", data.getEvent_id());
                        intent.putExtra("series_id", data.getSeries_id());
                        intent.putExtra("type", VideoView_Movie.TYPE_BACKTV);
                        startActivity(intent);
                        getActivity().finish();
                    } else if (data.getStatus().equals("1")) {
                        // Already booked (is_order 0 or more): sends a cancel for this channel,
                        // event and start time.
                        if (data.getIs_order() >= 0) {
                            String cancelUrl = "http://media.tvservice.example:13160/media/event/cancel_order?accesstoken="
                                    + Config.access_token + "&chnlid=" + channel_id + "&eventid=" + data.getEvent_id()
                                    + "&ordertime=" + data.getStart_time();

                            // NoCache is used for every booking call here, unlike the ForceUpdate
                            // reads, so each click hits the server.
                            JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, cancelUrl, null,
                                    new JSONApiHelper.StringResponseListener() {
                                        @Override
                                        public void onResponse(String content) {
                                            if (content != null) {
                                                try {
                                                    JSONObject jData = new JSONObject(content);
                                                    int ret = jData.getInt("ret");
                                                    // A ret of 0 means success: is_order becomes -1 so
                                                    // the row redraws white, and getOrderList re-arms
                                                    // the alarm for whatever booking now comes next; any
                                                    // other ret, bad JSON or a null body only shows the
                                                    // failure toast.
                                                    if (ret == 0) {
                                                        data.setIs_order(-1);
                                                        notifyDataSetChanged();
                                                        getOrderList();
                                                    } else {
                                                        Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (JSONException e) {
                                                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        } else {
                            // Not booked and starting within Config.preOrderTime: the booking is
                            // refused with a toast and no request is sent.
                            if (data.getStart_time() - TimeHelper.getUTCtime() <= Config.preOrderTime) {
                                Toast.makeText(getActivity(), "节目即将播放，不能预定", Toast.LENGTH_SHORT).show();
                            } else {
                                long itemtime = data.getStart_time();
                                // rounded down to the whole minute
                                final long starttime = (itemtime / 60) * 60;

                                // Fetches up to ten orders starting from the rounded time, to find
                                // an existing booking that would clash.
                                String orderUrl = "http://media.tvservice.example:13160/media/event/get_order_list?accesstoken="
                                        + Config.access_token + "&pageidx=1&pagenum=10&starttime=" + starttime;

                                JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, orderUrl, null,
                                        new JSONApiHelper.StringResponseListener() {
                                            @Override
                                            public void onResponse(String content) {
                                                // A null body is reported with a network-failure
                                                // toast and nothing else happens.
                                                if (content == null) {
                                                    Toast.makeText(MobileApplication.sApp, "操作失败,请检查网络", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Gson gson = new GsonBuilder().create();
                                                    // Example: with starttime 960, a first order at 975
                                                    // rounds to 960 and counts as a conflict, while one
                                                    // at 1030 rounds to 1020 and the event is booked
                                                    // directly in the else branch; only the first
                                                    // returned order is compared.
                                                    OrderListObject response = gson.fromJson(content,
                                                            OrderListObject.class);
                                                    // an existing order at the same minute conflicts with this one
                                                    if (response.getOrderInfoList() != null
                                                            && response.getOrderInfoList().size() > 0
                                                            && (response.getOrderInfoList().get(0).getStart_time() / 60)
                                                            * 60 == starttime) {
                                                        final OrderListObject.OrderInfo tempItem = response.getOrderInfoList().get(0);

                                                        // When the clashing order is this very event,
                                                        // nothing is done: no prompt and no request.
                                                        if (!tempItem.getEvent_id().equals(data.getEvent_id())) {
                                                            // The prompt is only built when none is visible, so
                                                            // repeated taps do not stack dialogs.
                                                            if (dialog == null || !dialog.isShowing()) {
                                                                LayoutInflater mInflater = LayoutInflater
                                                                        .from(MobileApplication.sApp);
                                                                View layout = mInflater.inflate(R.layout.dialog_order,
                                                                        null);

                                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                        getActivity());
                                                                builder.setView(layout);
                                                                // Not cancelable, so only the replace and cancel
                                                                // buttons close it.
                                                                builder.setCancelable(false);
                                                                dialog = builder.create();
                                                                // The window is typed as a system alert, which the
                                                                // platform allows only with the system-alert-window
                                                                // permission.
                                                                dialog.getWindow()
                                                                .setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                                                // The dialog is shown before its texts are filled
                                                                // in; the views already belong to it, so the later
                                                                // setText calls still appear.
                                                                dialog.show();

                                                                // Question naming the new event, the booked event it
                                                                // would replace and that event's channel.
                                                                String textContent = "是否用 "
                                                                        + data.getEvent_name() + " 替换掉   "
                                                                        + tempItem.getEvent_name() + "("
                                                                        + tempItem.getChnl_name() + ") ?";

                                                                ((TextView) layout.findViewById(R.id.dialog_time))
                                                                .setText(TimeHelper.getTimeString_e(data
                                                                        .getStart_time()));
                                                                ((TextView) layout.findViewById(R.id.dialog_channel))
                                                                .setText("预约节目冲突");
                                                                ((TextView) layout.findViewById(R.id.dialog_content))
                                                                .setText(textContent);
                                                                ((TextView) layout.findViewById(R.id.dialog_yes))
                                                                .setText("替换");
                                                                ((TextView) layout.findViewById(R.id.dialog_no))
                                                                .setText("取消");

                                                                ((TextView) layout.findViewById(R.id.dialog_yes))
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    // Replace: first cancels the clashing order with its
                                                                    // own channel, event id and start time, and only on
                                                                    // a ret of 0 books the new event, so the two
                                                                    // requests always run in that order.
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        String url = "http://media.tvservice.example:13160/media/event/cancel_order?accesstoken="
                                                                                + Config.access_token
                                                                                + "&chnlid="
                                                                                + tempItem.getChnl_id()
                                                                                + "&eventid="
                                                                                + tempItem.getEvent_id()
                                                                                + "&ordertime="
                                                                                + tempItem.getStart_time();

                                                                        // The request is only started here; the prompt is
                                                                        // closed right after, and its outcome comes back
                                                                        // only as toasts.
                                                                        JSONApiHelper
                                                                        .callJSONAPI(
                                                                                MobileApplication.sApp,
                                                                                JSONApiHelper.CallbackType.NoCache,
                                                                                url,
                                                                                null,
                                                                                new JSONApiHelper.StringResponseListener() {
                                                                                    @Override
                                                                                    public void onResponse(String content) {
                                                                                        // Duration 0 equals Toast.LENGTH_SHORT, as in the
                                                                                        // other numeric durations below.
                                                                                        if (content == null) {
                                                                                            Toast.makeText(
                                                                                                    MobileApplication.sApp,
                                                                                                    "替换失败,请检查网络",
                                                                                                    0).show();
                                                                                        } else {
                                                                                            try {
                                                                                                JSONObject jData = new JSONObject(
                                                                                                        content);
                                                                                                int ret = jData
                                                                                                        .getInt("ret");

                                                                                                // The old order is gone at this point; the new
                                                                                                // booking is sent for the displayed channel_id and
                                                                                                // this event's start time.
                                                                                                if (ret == 0) {
                                                                                                    String connectUrl = "http://media.tvservice.example:13160/media/event/set_order?accesstoken="
                                                                                                            + Config.access_token
                                                                                                            + "&chnlid="
                                                                                                            + channel_id
                                                                                                            + "&eventid="
                                                                                                            + data.getEvent_id()
                                                                                                            + "&ordertime="
                                                                                                            + data.getStart_time();

                                                                                                    JSONApiHelper
                                                                                                    .callJSONAPI(
                                                                                                            MobileApplication.sApp,
                                                                                                            JSONApiHelper.CallbackType.NoCache,
                                                                                                            connectUrl,
                                                                                                            null,
                                                                                                            new JSONApiHelper.StringResponseListener() {
                                                                                                                @Override
                                                                                                                public void onResponse(
                                                                                                                        String content) {
                                                                                                                    if (content == null) {
                                                                                                                        Toast.makeText(
                                                                                                                                MobileApplication.sApp,
                                                                                                                                "替换失败,请检查网络",
                                                                                                                                0)
                                                                                                                                .show();
                                                                                                                    } else {
                                                                                                                        try {
                                                                                                                            JSONObject jData = new JSONObject(
                                                                                                                                    content);
                                                                                                                            int ret = jData
                                                                                                                                    .getInt("ret");

                                                                                                                            // Both steps succeeded: is_order 1 redraws the row
                                                                                                                            // red with the booked label, and the alarm is
                                                                                                                            // re-armed from the new order list.
                                                                                                                            if (ret == 0) {
                                                                                                                                Toast.makeText(
                                                                                                                                        MobileApplication.sApp,
                                                                                                                                        "替换成功",
                                                                                                                                        0)
                                                                                                                                        .show();
                                                                                                                                data.setIs_order(1);
                                                                                                                                notifyDataSetChanged();
                                                                                                                                getOrderList();
                                                                                                                            } else {
                                                                                                                                // set_order answered with a non-zero ret; only a
                                                                                                                                // toast is shown and the row keeps its unbooked
                                                                                                                                // look.
                                                                                                                                Toast.makeText(
                                                                                                                                        MobileApplication.sApp,
                                                                                                                                        "替换失败",
                                                                                                                                        0)
                                                                                                                                        .show();
                                                                                                                            }
                                                                                                                        } catch (JSONException e) {
                                                                                                                            Toast.makeText(
                                                                                                                                    MobileApplication.sApp,
                                                                                                                                    "替换失败",
                                                                                                                                    0)
                                                                                                                                    .show();
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            });

                                                                                                } else {
                                                                                                    // The cancel of the clashing order failed, so
                                                                                                    // set_order is never sent.
                                                                                                    Toast.makeText(
                                                                                                            MobileApplication.sApp,
                                                                                                            "替换失败",
                                                                                                            0).show();
                                                                                                }
                                                                                            } catch (JSONException e) {
                                                                                                Toast.makeText(
                                                                                                        MobileApplication.sApp,
                                                                                                        "替换失败66666",
                                                                                                        0).show();
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
                                                                        // Runs as soon as the cancel request is issued,
                                                                        // without waiting for its response.
                                                                        dialog.dismiss();

                                                                    }
                                                                });
                                                                ((TextView) layout.findViewById(R.id.dialog_no))
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // Keep the existing booking: the prompt closes and
                                                                        // no request is sent.
                                                                        dialog.dismiss();
                                                                    }
                                                                });

                                                            }
                                                        }
                                                    } else {
                                                        // No clash at that minute: the event is booked
                                                        // directly with set_order.
                                                        String connectUrl = "http://media.tvservice.example:13160/media/event/set_order?accesstoken="
                                                                + Config.access_token
                                                                + "&chnlid="
                                                                + channel_id
                                                                + "&eventid="
                                                                + data.getEvent_id()
                                                                + "&ordertime="
                                                                + data.getStart_time();

                                                        JSONApiHelper.callJSONAPI(MobileApplication.sApp,
                                                                JSONApiHelper.CallbackType.NoCache, connectUrl, null,
                                                                new JSONApiHelper.StringResponseListener() {
                                                            @Override
                                                            public void onResponse(String content) {
                                                                if (content == null) {
                                                                    Toast.makeText(MobileApplication.sApp,
                                                                            "操作失败,请检查网络", 0).show();
                                                                } else {
                                                                    try {
                                                                        JSONObject jData = new JSONObject(content);
                                                                        int ret = jData.getInt("ret");

                                                                        // On success is_order 1 marks the row booked (red)
                                                                        // and getOrderList re-arms the alarm; other ret
                                                                        // values, bad JSON or a null body only show the
                                                                        // failure toast.
                                                                        if (ret == 0) {
                                                                            data.setIs_order(1);
                                                                            notifyDataSetChanged();
                                                                            getOrderList();
                                                                        } else {
                                                                            Toast.makeText(MobileApplication.sApp,
                                                                                    "操作失败", 0).show();
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        Toast.makeText(MobileApplication.sApp,
                                                                                "操作失败", 0).show();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });

                            }
                        }
                    }
                }
            });
            // The same row view, recycled or new, is returned with its texts, colours and click
            // handler rebound to this position.
            return convertView;
        }
    }
}
