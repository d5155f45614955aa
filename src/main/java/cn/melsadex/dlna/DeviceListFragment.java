/*
 * Lists the UPnP devices known to the control point, placed after any RSS channel rows. The device
 * list is read from UPnPService when the activity is created and replaced later through
 * setDeviceList, which runs its update on the UI thread. Tapping a MediaServer:1 device commits a
 * ContentTreeListFragment and loads the device's root content on a background thread, passing the
 * friendly name as the first path step. The loading view stays visible while there are no devices.
 */
package cn.melsadex.dlna;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Icon;
import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class DeviceListFragment extends ListFragment implements AdapterView.OnItemClickListener {

	/**
	 * Null until onActivityCreated runs; setDeviceList drops updates before then, and
	 * onActivityCreated reads the service's current list instead.
	 */
	DeviceAdapter adapter;
	DeviceList dList;
	View mLoading;
	
	class RssChannel
	{
		public int xmlResId;
		public String feedUrl;
		public String title;
		public String imgUrl;
		
		public RssChannel(String url, int resId, String t, String img) { feedUrl = url; xmlResId = resId; title = t; imgUrl = img; }
	}
	
	/**
	 * With this empty array, getItemViewType returns 0 for every position, so every row is a
	 * device.
	 */
	RssChannel[] rssChannels = new RssChannel[0];
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlna_device_list, null);
		mLoading = v.findViewById(R.id.loading);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setAdapter(adapter = new DeviceAdapter());
		getListView().setOnItemClickListener(this);
		
		//exists device list
		if(UPnPService.isRunning()) {
			// When the service is not running, dList keeps its previous value, null at first.
			dList = UPnPService.mControlPoint.getServerDeviceList();
		}
		
		// Shown while dList is null or empty.
		mLoading.setVisibility(dList != null && dList.size() != 0 ? View.GONE : View.VISIBLE);
		adapter.notifyDataSetChanged();
	}
	
	public void setDeviceList(final DeviceList dl) {
		if(adapter != null) {
			// dList is swapped inside the UI-thread task, so the adapter never sees it change on
			// another thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dList = dl;
					mLoading.setVisibility(dList != null && dList.size() != 0 ? View.GONE : View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(adapter.getItemViewType(position) == 1) {
			RssChannel item = (RssChannel)adapter.getItem(position);
		}
		else {
			final Device device = (Device)adapter.getItem(position);
			// Devices of any other type do nothing when tapped.
			if(device.isDeviceType("urn:schemas-upnp-org:device:MediaServer:1")) {
				final ContentTreeListFragment fragment = new ContentTreeListFragment();
				getFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
				new Thread() {
					public void run() {
						// Fetching the content directory is a network call, hence the separate
						// thread; the friendly name becomes the root of the path.
						ContentNode cNode = UPnPService.mControlPoint.getContentDirectory(device);
						fragment.setContent(device, cNode, device.getFriendlyName());
					}
				}.start();
			}
		}
	}

	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Channels plus devices, for example 2 channels and 3 devices give 5 rows.
			return dList != null ? dList.size() + rssChannels.length : rssChannels.length; 
		}

		@Override
		public Object getItem(int position) {
			// Device positions are offset by the channel count: with 2 channels, position 3 maps
			// to dList.get(1).
			return position >= rssChannels.length ? dList.get(position - rssChannels.length) : rssChannels[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public int getViewTypeCount() {
			// Two types keep recycled rows apart, even though both kinds inflate the same layout.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// RSS channels come first (type 1), devices after them (type 0)
			return position < rssChannels.length ? 1 : 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.dlna_list_item_device, null);
			}
			ImageView imgView = (ImageView)convertView.findViewById(R.id.device_icon);
			TextView tv = (TextView)convertView.findViewById(R.id.device_name);
			// Cleared first so a recycled row does not show the old icon while the new one loads.
			imgView.setImageDrawable(null);
			if(getItemViewType(position) == 1) {
				RssChannel rc = (RssChannel) getItem(position);
				tv.setText(rc.title);
				SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(rc.imgUrl, imgView);
				((TextView)convertView.findViewById(R.id.device_misc)).setText("RSS Content");
			}
			else {
				Device device = (Device)getItem(position);
				// Only the first icon is used, resolved against the device to an absolute URL.
				if(device.getIconList().size() > 0) {
					Icon icon = device.getIcon(0);
					SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(Util.getAbsoluteURL(device, icon.getURL()),imgView);
				}
				tv.setText(device.getFriendlyName());
				TextView tv1 = (TextView)convertView.findViewById(R.id.device_misc);
				// The secondary text shows the device type string.
				tv1.setText(device.getDeviceType());
			}
			return convertView;
		}
		
	}
}
