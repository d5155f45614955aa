/*
 * Shows one level of a UPnP media server's content tree as a list. Tapping a container commits a
 * new instance of this fragment to the back stack, then browses that container on a background
 * thread and hands the result to the new fragment through setContent. Tapping an item asks
 * MainActivity to play it, passing the list PlayEntry builds from the current node. The loading
 * view stays visible while rootNode is null, so a fragment can be shown before its content has
 * arrived.
 */
package cn.melsadex.dlna;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import java.net.URI;
import java.net.URISyntaxException;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.xml.Node;

public class ContentTreeListFragment extends ListFragment implements AdapterView.OnItemClickListener {

	/**
	 * Null until onActivityCreated runs; setContent checks it to know whether the views exist yet.
	 */
	ItemAdapter adapter;
	ContentNode rootNode;
	/**
	 * Grows by one "->title" step per level, for example "Server->Music->Albums".
	 */
	String pathStr = "";
	Device device;
	TextView mPathText;
	View mLoading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlna_content_list, null);
		mPathText = (TextView)v.findViewById(R.id.content_path);
		mLoading = v.findViewById(R.id.loading);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setAdapter(adapter = new ItemAdapter());
		getListView().setOnItemClickListener(this);
		if(mPathText != null) {
			mPathText.setText(pathStr);
		}
		// If setContent already ran, rootNode is set and the loading view is hidden at once.
		mLoading.setVisibility(rootNode == null ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Uses the content title for ContentNode instances and the XML element name for any other
	 * node.
	 */
	String getTitle(Node node) {
		return node instanceof ContentNode ? ((ContentNode)node).getTitle() : node.getName();
	}
	
	/**
	 * Called from a worker thread after browsing; the update is posted to the main thread. If the
	 * view is not ready yet, the node is only stored there, and onActivityCreated shows it.
	 */
	public void setContent(Device device, final ContentNode node, String path) {
		// Device and path are set on the caller's thread, while rootNode is set inside the posted
		// task.
		this.device = device;
		pathStr = path;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			public void run() {
				// Set on the main thread so the adapter only ever reads rootNode there.
				rootNode = node;
				if(adapter != null) {
					mLoading.setVisibility(rootNode == null ? View.VISIBLE : View.GONE);
					adapter.notifyDataSetChanged();
					if(mPathText != null) {
						mPathText.setText(pathStr);
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Node node = (Node)adapter.getItem(position);
		if(node instanceof ContainerNode) {
			final ContentTreeListFragment fragment = new ContentTreeListFragment();
			// Committed before any content exists, so the new fragment shows its loading view
			// until the browse below finishes.
			getFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
			
			new Thread() {
				public void run() {
					// Browsing by object ID is a network call to the server, so it runs on this
					// thread rather than the main one.
					ContentNode cNode = UPnPService.mControlPoint.browse(device, ((ContentNode) node).getID());
					fragment.setContent(device, cNode, pathStr + "->" + ((ContentNode)node).getTitle());
				}
			}.start();
		}
		else if(node instanceof ItemNode) {
			Logger.d(node.toString());
			ItemNode itemNode = (ItemNode)node;
			MainActivity activity = (MainActivity)getActivity();
			// The tapped position is passed along with the list built from rootNode, the same node
			// the adapter's rows come from.
			activity.play(itemNode, PlayEntry.getChildList((ContainerNode)rootNode), position);
		}
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Containers count only their content children; other nodes count their raw XML
			// children; zero before any content arrives.
			return rootNode != null ? (rootNode.isContainerNode() ? ((ContainerNode)rootNode).getNContentNodes() : rootNode.getNNodes()) : 0; 
		}

		@Override
		public Object getItem(int position) {
			// Uses the same split as getCount so positions line up with the counted children.
			return rootNode.isContainerNode() ? ((ContainerNode)rootNode).getContentNode(position) : rootNode.getNode(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The icon font is applied only on inflation; recycled rows keep it.
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.dlna_list_item_node, null);
			
				TextView info = (TextView)convertView.findViewById(R.id.node_info);
				IconFont.applyTo(info);
				TextView icon = (TextView)convertView.findViewById(R.id.node_icon);
				IconFont.applyTo(icon);
			}
			
			TextView tv = (TextView)convertView.findViewById(R.id.node_name);
			ImageView iv = (ImageView)convertView.findViewById(R.id.thumbnail);
			// Hidden by default so a recycled row never shows a previous row's thumbnail when this
			// node has none.
			iv.setVisibility(View.GONE);
			Node node = (Node)getItem(position);
			
			convertView.findViewById(R.id.node_info).setTag(node);
			
			if(node instanceof ContainerNode) {
				ContainerNode cnode = (ContainerNode)node;
				// Shows the child count in brackets, for example "Music(12)".
				String str = String.format("%s(%d)", cnode.getTitle(), cnode.getChildCount());
				tv.setText(str);
			}
			else if(node instanceof ItemNode) {
				ItemNode inode = (ItemNode)node;
				String str = String.format("%s", inode.getTitle());
				tv.setText(str);
				String url = inode.getAlbumArtURI();
				
				// Image items show their first resource itself rather than the album art URI.
				if(inode.isImageClass()) {
					if(inode.getFirstResource() != null) {
						url = inode.getFirstResource().getURL();
					}
				}
				
				if(!TextUtils.isEmpty(url)) {
					String key = url;
					try {
						// cache key uses the device UDN instead of the server address
						URI uri = new URI(url);
						key = url.replace(uri.getAuthority(), device.getUDN());
						Logger.d(key);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					
					iv.setVisibility(View.VISIBLE);
					// The image is fetched from url but stored under key.
					SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(url, key, iv);
				}
			}
			else {
				tv.setText(node.getName());
			}
			
			return convertView;
		}
		
	}
}
