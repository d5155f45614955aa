/*
 * Builds the personal page of the home screen: a header that shows either a login prompt or the
 * user's nickname and avatar, a search box that opens the search screen, shortcut buttons, and a
 * six-row menu list. onCreateView fills the menu array before building the views, because the
 * adapter reads that array. onResume calls update to refresh the header from Config and redraw the
 * list. Drawing rows 0 and 2 calls showView, which asks a server for the home's devices and
 * enables or greys out those rows depending on how many qualifying devices belong to the current
 * user.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.message.Device;
import com.melsadex.join.homed.mobile.dezhou.message.SendMessage;
import com.melsadex.join.homed.mobile.dezhou.message.WebSocketManager;
import com.melsadex.join.homed.mobile.dezhou.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Throughout this class, Config.islogin <= 0 is treated as logged out and any positive value as
 * logged in.
 */
public class HomeMyFragment extends BaseFragment {
    public static String TAG = HomeMyFragment.class.getSimpleName();

    TextView downloadicon;
    TextView ordericon;
    TextView setIcon;
    TextView search_icon;
    View download;
    View order;
    View upload;
    EditText search_menu;
    ListView mListView;
    /**
     * Menu rows in display order; the click switch in getView and the checks for rows 0 and 2 rely
     * on these indices, so reordering entries means updating both.
     */
    private MenuItem items[];
    private MenuAdapter menuAdapter;
    TextView uploadicon;
    RoundImageView image;
    TextView image_text1;
    TextView image_text2;
    View imageRegionView;

    /**
     * Consumes every touch on the search box and its icon by returning true, and opens the search
     * screen only when the finger lifts, so the box never receives typing itself.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // search menu click
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
            }

            return true;
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.menu_order:
                Intent order = new Intent(getActivity(), MyHomeActivity.class);
                order.putExtra("type", MyHomeActivity.Fragment_OrderList);
                startActivity(order);
                break;
            case R.id.menu_set:
                Intent set = new Intent(getActivity(), MyHomeActivity.class);
                set.putExtra("type", MyHomeActivity.Fragment_SET);
                startActivity(set);
                break;
            case R.id.image_clickregion:
                // The header region opens the login screen when logged out and the personal center
                // when logged in.
                if (Config.islogin <= 0) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MyCenterActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initMenuData must run before initUI, since initUI attaches the adapter and the list then
        // reads items through getCount; with items still null that read would throw.
        View root = inflater.inflate(R.layout.fragment_home_my, container, false);
        initMenuData();
        initUI(root);
        return root;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the login screen or the personal center shows
        // the current login state without rebuilding the fragment.
        update();
        super.onResume();
    }

    /**
     * Refreshes the header from Config, then has the list redraw, which also re-runs the device
     * checks for rows 0 and 2.
     */
    void update() {
        System.out.println(TAG + "---update, infos");

        // Logged out: default picture, login label pushed to the bottom and the sync hint shown
        // under it.
        if (Config.islogin <= 0) {
            image.setImageResource(R.drawable.image_default);
            image_text1.setText("登录");
            image_text1.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            image_text2.setVisibility(View.VISIBLE);
            image_text2.setText("登录后可以同步记录");
        } else {
            image_text1.setText(Config.nickname);
            image_text1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            image_text2.setVisibility(View.GONE);
            // The avatar is loaded only when a URL exists; without one the header keeps whatever
            // picture it already shows.
            if (!TextUtils.isEmpty(Config.icon_url)) {
                SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(Config.icon_url,
                        image);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    void initUI(View v) {
        search_menu = (EditText) v.findViewById(R.id.search_input);
        search_icon = (TextView) v.findViewById(R.id.search_icon);
        search_icon.setOnTouchListener(touchListener);
        search_menu.setOnTouchListener(touchListener);
        // Not focusable, so a tap does not raise the keyboard; the touch listener opens the search
        // screen instead.
        search_menu.setFocusable(false);
        Icon.applyTypeface(search_icon);
        mListView = (ListView) v.findViewById(R.id.menu_listview);
        mListView.setAdapter(menuAdapter = new MenuAdapter());
        image = (RoundImageView) v.findViewById(R.id.mycenter_icon);
        image_text1 = (TextView) v.findViewById(R.id.image_text1);
        image_text2 = (TextView) v.findViewById(R.id.image_text2);
        imageRegionView = v.findViewById(R.id.image_clickregion);
        imageRegionView.setOnClickListener(listener);
        setIcon = (TextView) v.findViewById(R.id.menu_set);
        Icon.applyTypeface(setIcon);
        setIcon.setOnClickListener(listener);
        order = v.findViewById(R.id.menu_order);
        order.setOnClickListener(listener);
        ordericon = (TextView) v.findViewById(R.id.menu_ordericon);
        Icon.applyTypeface(ordericon);
        download = v.findViewById(R.id.menu_download);
        download.setOnClickListener(listener);
        downloadicon = (TextView) v.findViewById(R.id.menu_downloadicon);
        Icon.applyTypeface(downloadicon);
        upload = v.findViewById(R.id.menu_upload);
        upload.setOnClickListener(listener);
        uploadicon = (TextView) v.findViewById(R.id.menu_uploadicon);
        Icon.applyTypeface(uploadicon);
    }

    void initMenuData() {
        // Each entry is an icon-font glyph, a label and a colour, in that argument order; colours
        // must be strings Color.parseColor accepts, or getView throws when drawing the row.
        items = new MenuItem[] { new MenuItem("\u4e62", "遥控器","#dc4e56"), new MenuItem("\u4e3d", "扫一扫","#f28300"), new MenuItem("\u4eb2", "电视拉屏","#87ba55"), new MenuItem("\u4eb2", "DLAN","#87ba55"),
                new MenuItem("\u4ed2", "我的收藏","#35d8dd"), new MenuItem("\u4ed3", "播放记录","#2aacff") };
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call without reusing convertView, so each redraw of
            // rows 0 and 2 also sends a new device request.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu,
                    parent, false);
            view.findViewById(R.id.rootview).setBackgroundColor(getResources().getColor(R.color.app_line_color));
            TextView icon = (TextView) view.findViewById(R.id.item_icon);
            TextView text = (TextView) view.findViewById(R.id.item_text);
            icon.setText(items[position].icon);
            icon.setBackgroundColor(getResources().getColor(R.color.white));
            Icon.applyTypeface(icon);
            icon.setTextColor(Color.parseColor(items[position].color));
            text.setText(items[position].text);
            text.setTextColor(getResources().getColor(R.color.app_title_text));
            text.setBackgroundColor(getResources().getColor(R.color.white));
            // Only the remote-control and TV-pull rows depend on devices; showView may later grey
            // them out, while every other row keeps the colours set above.
            if (position == 0 || position == 2){
                //判断遥控器和电视拉屏按钮是否可用
                showView(icon, text, view, items[position].color);
            }

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Positions follow the order of items. Rows 0 and 2 show a tip when logged
                    // out; a row that showView disabled ignores clicks altogether.
                    switch (position) {
                    case 5:
                        Intent history = new Intent(getActivity(), MyHomeActivity.class);
                        history.putExtra("type", MyHomeActivity.Fragment_HistoryList);
                        startActivity(history);
                        break;
                    case 4:
                        Intent favorite = new Intent(getActivity(), MyHomeActivity.class);
                        favorite.putExtra("type", MyHomeActivity.Fragment_FavoriteList);
                        startActivity(favorite);
                        break;
                    case 2:
                        if(Config.islogin <= 0) {//未登录
                            showTip("您还没有登录，登录才能使用此功能");
                        }else {
                            SendMessage.getInstance(getActivity()).sendPullMessage(
                                    10101L);
                        }
                        break;
                    case 0:
                        if(Config.islogin <= 0) {//未登录
                            showTip("您还没有登录，登录才能使用此功能");
                        }else {
                            Intent control = new Intent(getActivity(), RemoteControlActivity.class);
                            startActivity(control);
                        }
                        break;
                    case 1:
                        // 扫一扫
                        Intent intent = new Intent(getActivity(), QRZbarActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        // dlan
                        Intent dlan = new Intent(getActivity(), cn.melsadex.dlna.MainActivity.class);
                        startActivity(dlan);
                        break;
                    default:
                        break;
                    }
                }
            });
            return view;
        }

    }

    /**
     * Plain holder for one menu row; MenuAdapter reads its fields directly.
     */
    public class MenuItem {
        public String icon;
        public String color;
        public String text;

        public MenuItem(String _icon, String _text,String _color) {
            icon = _icon;
            color = _color;
            text = _text;
        }

    }

    //判断遥控器和电视拉屏是否可用  如果设备数>=2可用
    public void showView(final TextView icon , final TextView text, final View view,final String color){
        // When logged out nothing happens here, so the row keeps its normal colours and stays
        // enabled, and a click then shows the login tip. When logged in, it fetches the home's
        // device list without caching, and the callback recolours the row views passed in.
        if (Config.islogin > 0) {
        String url = "http://access.tvoperator.example:12690/account/device/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("homeid", Config.homeId);
        params.put("isonline","2");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url,
                params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity;
                        // getResources below needs it attached, so late replies are dropped.
                        if (!isAdded()) return;
                        if (response != null) {
                            Log.i(TAG, response);
                            Gson gson = new Gson();
                            WebSocketManager.RespDevList resp = null;
                            // A malformed body leaves resp null, which leads to the greyed-out
                            // branch.
                            try {
                                resp = gson.fromJson(response, WebSocketManager.RespDevList.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        List<Device> mOnlineDevices = resp == null ? null : resp.list;
                        List<Device> devices = new ArrayList<>();
                        if (mOnlineDevices != null) {
                            // Counts devices owned by the current user (user_id equal to
                            // Config.uid_int) whose type is 3, or 1 or 2; the two tests cover
                            // different types, so no device is added twice and other types are
                            // ignored.
                            for (Device dev : mOnlineDevices) {
                                if (dev.device_type==3 && dev.user_id==Config.uid_int) {
                                    devices.add(dev);
                                }
                                if ((dev.device_type == 1 || dev.device_type ==2) && dev.user_id == Config.uid_int) {
                                    devices.add(dev);
                                }
                            }

                            // Example: the user owns one type-3 and one type-1 device, so the size
                            // is 2 and the row is enabled with its own colour. With only one such
                            // device, or devices owned by someone else, the row is greyed and
                            // disabled.
                            if (devices.size()>=2) {
                                icon.setTextColor(Color.parseColor(color));
                                text.setTextColor(getResources().getColor(R.color.app_title_text));
                                view.setEnabled(true);
                            }else{
                                icon.setTextColor(getResources().getColor(R.color.gray_textcolor));
                                text.setTextColor(getResources().getColor(R.color.gray_textcolor));
                                view.setEnabled(false);
                            }

                        }else{
                            // A parsed reply without a list is handled the same as having too few
                            // devices.
                            icon.setTextColor(getResources().getColor(R.color.gray_textcolor));
                            text.setTextColor(getResources().getColor(R.color.gray_textcolor));
                            view.setEnabled(false);
                        }

                        }else{
                            // A null response also greys out the row.
                            icon.setTextColor(getResources().getColor(R.color.gray_textcolor));
                            text.setTextColor(getResources().getColor(R.color.gray_textcolor));
                            view.setEnabled(false);
                        }
                    }
                });
        }
    }
}
