/*
 * Shows a two-row list, a picture row followed by an icon row labelled for smart monitoring. The
 * list sits under a title bar whose left button toggles the host's side menu and whose right
 * button opens the history list page. The rows are rebuilt and a new adapter attached on every
 * resume, and the adapter picks each row's layout from the item's type.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.font.Icon;

public class HomeSmartFragment extends BaseFragment {

    private ItemInfo[] items;
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_smart, container, false);
        initUI(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // initData runs before the adapter is set because the adapter reads items for its count
        // and rows.
        initData();
        mListView.setAdapter(new MyAdapter());
        super.onResume();
    }

    private void initUI(View v) {
        mListView = (ListView) v.findViewById(R.id.listview);
        ImageView text_left = (ImageView) v.findViewById(R.id.toggle_menu);
        TextView text_right = (TextView) v.findViewById(R.id.title_right);
        Icon.applyTypeface(text_right);
        // Casts the host to MainActivity, so this fragment only works inside that activity; any
        // other host throws ClassCastException on click.
        text_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleMenu();
            }
        });
        text_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent history = new Intent(getActivity(), MyHomeActivity.class);
                history.putExtra("type", MyHomeActivity.Fragment_HistoryList);
                startActivity(history);
            }
        });
    }

    private void initData() {
        // Type 1 selects the picture layout; any other value, here 3, selects the icon layout.
        final int Type_Image = 1;
        final int Type_Icon = 3;

        // The picture row carries only empty strings and no colour, which is harmless because the
        // type-1 layout binds none of its fields.
        items = new ItemInfo[] { new ItemInfo("", "", "", Type_Image, null, null),
                new ItemInfo("\u4edf", "智能监控",null , Type_Icon, "#9cdf6e",
                        null)};
    }

    /**
     * Immutable data for one row; type decides which layout getView inflates.
     */
    private static class ItemInfo {
        private final String icon;
        private final String title;
        private final String desc;
        private final int type;
        private final String color;
        private final Class<? extends Activity> demoClass;

        public ItemInfo(String icon, String title, String desc, int type, String color,
                Class<? extends Activity> demoClass) {
            this.icon = icon;
            this.title = title;
            this.desc = desc;
            this.type = type;
            this.color = color;
            this.demoClass = demoClass;
        }
    }

    private class MyAdapter extends BaseAdapter {

        public int getType(int position) {
            return items[position].type;
        }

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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Type 1 inflates the picture row as is; every other type binds icon, colour and
            // title, so such items need a non-null colour string that Color.parseColor accepts.
            switch (getType(position)) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1,
                        parent, false);
                break;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find3,
                        parent, false);
                TextView icon = (TextView) view.findViewById(R.id.icon);
                icon.setText(items[position].icon);
                icon.setTextColor(Color.parseColor(items[position].color));
                Icon.applyTypeface(icon);
                TextView more = (TextView) view.findViewById(R.id.more);
                // The "more" label is hidden on every icon row.
                more.setVisibility(View.GONE);
                TextView name = (TextView) view.findViewById(R.id.name);
                name.setText(items[position].title);
                break;
            }
            return view;
        }

    }

}
