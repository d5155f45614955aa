/*
 * Shows a series' episode picker as a full-screen translucent dialog, with a header holding the
 * series name and latest episode number above a grid of episode numbers. The constructor takes the
 * episode list, the id of the current episode and a MoreListener. initUI builds the header and
 * wraps a TVShowAdapter in a MergeAdapter. Tapping a different episode stores its id, reports it
 * through onSeriesItemClick and closes the dialog; tapping the surrounding space only closes it.
 */
package com.melsadex.join.homed.mobile.dezhou.videoviewfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.widget.HFreeListView;

import java.util.List;

public class TVShowFragment extends DialogFragment {

    private View space;
    private ListView mListView;
    List<SearchSeriesData.SearchSeriestItem> list = null;

    private TextView name;
    private TextView epizode;

    View.OnClickListener spaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            dismiss();
        }
    };

    /**
     * Fields are set only for a non-null list; initUI and the adapter read the first element, so
     * the list must also be non-empty.
     */
    public TVShowFragment(List<SearchSeriesData.SearchSeriestItem> mEventListItems, String _eventid, MoreListener l) {
        super();
        if (mEventListItems != null) {
            list = mEventListItems;
            eventid = _eventid;

            moreListener = l;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_tvshow, container, false);
        initUI(v);

        return v;
    }

    private String eventid;
    private MoreListener moreListener;

    private void initUI(View v) {
        space = v.findViewById(R.id.tvshow_space);
        space.setOnClickListener(spaceListener);

        name = (TextView) v.findViewById(R.id.tvshow_name);
        // The series name is taken from the first episode.
        name.setText(list.get(0).getEvent_name());

        epizode = (TextView) v.findViewById(R.id.tvshow_epizode);
        // ascending list: the latest episode is the last one, otherwise the first
        if (list.size() > 1
                && Long.parseLong(list.get(0).getEvent_idx()) < Long.parseLong(list.get(1).getEvent_idx())) {
            // Example: indices "1","2","3" compare ascending, so the last item's label is shown;
            // "3","2","1" or a single episode use the first item.
            epizode.setText("更新至 " + list.get(list.size() - 1).getShowEvent_idx() + " 集");
        } else {
            epizode.setText("更新至 " + list.get(0).getShowEvent_idx() + " 集");
        }

        // Cast to the widget's own list class but kept in a plain ListView field.
        mListView = (HFreeListView) v.findViewById(R.id.tvshow_list);

        MergeAdapter mergeAdapter = new MergeAdapter();
        mergeAdapter.addAdapter(new TVShowAdapter(this.getActivity(), list));
        mListView.setAdapter(mergeAdapter);
    }

    /**
     * Lays the episodes out in buckets: four per bucket when the first episode's label is shorter
     * than 8 characters (e.g. "12"), otherwise two.
     */
    class TVShowAdapter extends BucketListAdapter<SearchSeriesData.SearchSeriestItem> implements View.OnClickListener {
        public TVShowAdapter(Activity ctx, List<SearchSeriesData.SearchSeriestItem> items) {
            super(ctx);
            if (items.get(0).getShowEvent_idx().length() < 8) {
                setBucketSize(4);
            } else {
                setBucketSize(2);
            }

            setItems(items);
        }

        @Override
        protected View getBucketElement(View convertView, int position, SearchSeriesData.SearchSeriestItem currentElement,
                ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.grid_item_number1, parent, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(currentElement.getShowEvent_idx());

            // Highlights the cell whose event id matches the current eventid, which onClick
            // updates.
            if (eventid.equals(currentElement.getEvent_id())) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }

            // The item rides on the tag so the shared onClick knows which episode was tapped.
            textView.setTag(currentElement);
            textView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            SearchSeriesData.SearchSeriestItem item = (SearchSeriesData.SearchSeriestItem) v.getTag();
            // Tapping the current episode is ignored and the dialog stays open.
            if (!item.getEvent_id().equals(eventid)) {
                eventid = item.getEvent_id();
                moreListener.onSeriesItemClick(item.getEvent_id(), null);
                dismiss();
            }
        }
    }

}
