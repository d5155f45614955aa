/*
 * Browses media servers found by the shared UPnP control point and either opens a chosen item in a
 * local viewer or sends it to a chosen remote renderer. At startup the activity installs the
 * device list fragment, registers itself as the service's device listener, and starts the service
 * or loads the server list the service already holds. Choosing a renderer in DeviceChooser calls
 * setPlayer, which subscribes to its transport events on a background thread. Sending an item to
 * the renderer leads to updateState(true), which shows the control bar and schedules status polls
 * through MRStatusUpdater on mPool. Each reply feeds updateState or updateMRProgress, so polling
 * keeps going while the renderer reports a state other than STOPPED, and a shake or playNext moves
 * on to the next item in the folder.
 */
package cn.melsadex.dlna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.ContentProperty;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;

public class MainActivity extends FragmentActivity implements
		DeviceChangeListener {

	/**
	 * A deferred renderer request that MRStatusUpdater runs off the UI thread; it returns the
	 * reply, or null when no renderer is selected.
	 */
	interface ActionTask {
		Action doAction();
	}

	/**
	 * The renderer list is copied when the dialog is built, so renderers found later appear only
	 * after the dialog is opened again.
	 */
	public static class DeviceChooser extends DialogFragment implements
			DialogInterface.OnClickListener {
		ArrayAdapter<Device> mAdapter;
		MainActivity mActivity;

		@Override
		public void onActivityCreated(Bundle arg0) {
			super.onActivityCreated(arg0);
			// onClick depends on this reference, so a row can only be chosen after the fragment is
			// attached to a MainActivity.
			mActivity = (MainActivity) getActivity();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The adapter is stored in mAdapter as it is built so that onClick can map the clicked
			// position back to its Device.
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.choose_media_renderer)
					.setAdapter(
							mAdapter = new ArrayAdapter<Device>(getActivity(),
									android.R.layout.simple_spinner_dropdown_item,
									new ArrayList<Device>(
											UPnPService.mControlPoint
													.getRendererDeviceList()	)) {
								@Override
								public View getView(int position,
										View convertView, ViewGroup parent) {
									CheckedTextView v = (CheckedTextView) super
											.getView(position, convertView,
													parent);
									Device d = getItem(position);
									// Rows show the friendly name instead of the Device's default
									// string form, and every row is drawn as checked.
									v.setText(d.getFriendlyName());
									v.setChecked(true);
									return v;
								}
							}, this)
					.setNegativeButton(R.string.cancel, null).create();
		}

		@Override
		public void onClick(DialogInterface dialog, int position) {
			// setPlayer assigns mPlayer before it returns, so the label on the next line already
			// reads the new renderer.
			mActivity.setPlayer(mAdapter.getItem(position));
			mActivity.currentPlayer.setText("DMR:"
					+ mActivity.mPlayer.getFriendlyName());
		}
	}

	/**
	 * A single thread, so status polls run one at a time in the order they are submitted;
	 * onDestroy shuts it down.
	 */
	ExecutorService mPool = Executors.newSingleThreadExecutor();

	/**
	 * Started and stopped by updateState, so a shake skips ahead only while a renderer is playing.
	 */
	ShakeDetector shakeDetector = new ShakeDetector(new ShakeDetector.Listener() {
		@Override
		public void hearShake() {
			playNext();
		}
	});

	/*
	 * Player
	 */
	Device mPlayer;
	DeviceListFragment mDeviceListFragment;

	/**
	 * Kept separate from mPool so that seeks run in order and never wait behind status polls.
	 */
	ExecutorService seekPool = Executors.newSingleThreadExecutor();

	/**
	 * Hold the latest parsed GetPositionInfo times; updateMRProgress treats -1 as unknown.
	 */
	int mMRPosition;
	int mMRDuration;
	boolean mMRPlaying = false;

	ActionTask updateState = new ActionTask() {

		@Override
		public Action doAction() {
			// Returning null when no renderer is selected makes MRStatusUpdater drop the result
			// and stops the polling chain.
			return mPlayer != null ? UPnPService.mControlPoint
					.getTransportInfo(mPlayer) : null;
		}
	};
	ActionTask updatePosition = new ActionTask() {

		@Override
		public Action doAction() {
			return mPlayer != null ? UPnPService.mControlPoint
					.getPositionInfo(mPlayer) : null;
		}
	};

	/*
	 * For play next
	 */
	ContainerNode playingFolder;
	/**
	 * Index of the item last sent to the renderer among playingFolder's children; playNext
	 * advances it.
	 */
	int playingPosition;

	Toast mToast;

	TextView currentPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_activity_main);
		currentPlayer = (TextView) this
				.findViewById(R.id.dlna_current_player);
		// 调试信息
		Debug.enabled = false;

		FragmentManager fm = getSupportFragmentManager();

		// Reuses the fragment restored under its tag after recreation, so a second list is not
		// created.
		if ((mDeviceListFragment = (DeviceListFragment) fm
				.findFragmentByTag("DeviceList")) == null)
			mDeviceListFragment = new DeviceListFragment();

		if (fm.findFragmentById(R.id.content) == null) {
			fm.beginTransaction()
					.replace(R.id.content, mDeviceListFragment, "DeviceList")
					.commit();
		}

		// 自动startService
		UPnPService.sDeviceListener = this;
		if (!UPnPService.isRunning()) {
			startService(new Intent(this, UPnPService.class));
		} else {
			mDeviceListFragment.setDeviceList(UPnPService.mControlPoint
					.getServerDeviceList());
		}

		SeekBar sb;
		if ((sb = (SeekBar) findViewById(R.id.control_seek)) != null) {
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						final int progress, boolean fromUser) {
					// updateMRProgress also calls setProgress, which arrives here with fromUser
					// false; seeking only on user drags keeps polls from seeking the renderer back
					// to where it was. Without a chosen renderer the seek goes to the local one.
					if (fromUser) {
						seekPool.submit(new Runnable() {

							@Override
							public void run() {
								UPnPService.mControlPoint
										.Seek(mPlayer != null ? mPlayer
												: UPnPService.sMediaPlayer
														.getRenderer(),
												Util.formatMediaTime(progress));
							}
						});
					}
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 1 is the only item, added in onPrepareOptionsMenu.
		if (item.getItemId() == 1) {
			PersistStore.BoolSetting.DISABLE_AUTO_START
					.toggleSetting(this);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time so its title matches the current auto-start setting.
		menu.clear();

		boolean disabled = PersistStore.BoolSetting.DISABLE_AUTO_START
				.getSetting(this);
		menu.add(0, 1, 0, disabled ? getString(R.string.enable_auto_start)
				: getString(R.string.disable_auto_start));

		return true;
	}

	protected void play(AVTransportInfo avTransportInfo) {
		String uri = avTransportInfo.getURI();
		boolean isImage = false;
		String mime = "";
		String title = "";
		Parser xmlParser = UPnP.getXMLParser();
		try {
			// The URI metadata is parsed as XML and only an item node in the first child supplies
			// the class, mime type and title; if the parse throws, the type is guessed from the
			// URL extension, for example a .jpg URI mapping to an image type, and the title stays
			// empty.
			Node node = xmlParser.parse(avTransportInfo.getURIMetaData());
			if (node.getNNodes() > 0) {
				Node child = node.getNode(0);
				if (ItemNode.isItemNode(child)) {
					ItemNode inode = new ItemNode();
					inode.set(child);
					isImage = inode.isImageClass();
					mime = inode.getMimeType();
					title = inode.getTitle();
					Logger.d(inode.toString());
				}
			}
		} catch (Exception e) {
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri);
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (mime != null && mime.startsWith("image"))
				isImage = true;
			else
				isImage = false;
		}
		// Video viewer by default, switched to the web view for images.
		Intent intent = new Intent(this, VideoViewer.class);
		if (isImage)
			intent.setClass(this, WebViewActivity.class);
		PlayEntry entry = new PlayEntry(title, uri, mime);
		intent.putExtra(PlayEntry.EXTRA_ENTRY, entry);
		startActivity(intent);
	}

	public void play(final ItemNode itemNode, ArrayList<PlayEntry> entries,
			int position) {

		if (mPlayer != null) {
			// Remembers the folder and position so that playNext can continue from here.
			playingFolder = (ContainerNode) itemNode.getParentNode();
			playingPosition = position;
			// Then we go into DMR mode
			new Thread() {
				public void run() {
					// The play request does network I/O, so it runs on a new thread; updateState
					// touches views, so it is posted back to the UI thread.
					if (UPnPService.mControlPoint.play(mPlayer, itemNode)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateState(true);
							}
						});
					}
				}
			}.start();
			Logger.d("Selected DMR: " + mPlayer.getUDN());
			Logger.d("Self DMR: "
					+ UPnPService.sMediaPlayer.getRenderer().getUDN());
		} else if (itemNode.getResourceNodeList().size() > 0) {
			// Only the first resource's content format decides between the image and video viewer.
			String info = itemNode.getResourceNode(0).getContentFormat();
			Intent intent = new Intent(this, VideoViewer.class);
			if (info.startsWith("image"))
				intent.setClass(this, WebViewActivity.class);
			// When a sibling list is given the viewer gets the whole list and the start index;
			// otherwise it gets just this item.
			if (entries != null) {
				intent.putExtra(PlayEntry.EXTRA_ENTRY_LIST, entries);
				intent.putExtra(PlayEntry.EXTRA_POSITION, position);
			} else {
				intent.putExtra(PlayEntry.EXTRA_ENTRY, new PlayEntry(itemNode));
			}
			startActivity(intent);
		}
	}

	public void onSelectPlayer(View v) {
		new DeviceChooser().show(getSupportFragmentManager(),
				getString(R.string.choosedmr));
	}

	@Override
	protected void onDestroy() {
		// Only cleared if still this instance, so a newer activity's registration is kept.
		if (UPnPService.sDeviceListener == this)
			UPnPService.sDeviceListener = null;
		// Stops running polls; delayed poll runnables check isShutdown and submit nothing
		// afterward.
		mPool.shutdownNow();

		// Unsubscribes from the current renderer's events, and stops hearing shakes.
		setPlayer(null);
		shakeDetector.stop();

		if (PersistStore.BoolSetting.DISABLE_AUTO_START
				.getSetting(MainActivity.this)) {
			// The service is stopped only when auto start is disabled; otherwise it outlives the
			// activity.
			stopService(new Intent(this, UPnPService.class));
		}

		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_pause:
			if (mPlayer != null) {
				new Thread() {
					public void run() {
						try {
							// Sends Stop on a background thread; the next transport poll should
							// then report STOPPED, and updateState(false) hides the control bar.
							UPnPService.mControlPoint.stop(mPlayer);
						} catch (Exception e) {
						}
					}
				}.start();
			}
			break;
		case R.id.node_info:
			showNodeInfo(v);
			break;
		}
	}

	private void showNodeInfo(View v) {
		// Only views whose tag holds a ContentNode carry node details; taps on other views are
		// ignored.
		if (!(v.getTag() instanceof ContentNode)) {
			return;
		}

		ContentNode node = (ContentNode) v.getTag();
		int count = node.getNProperties();
		StringBuilder sb = new StringBuilder();
		ContentProperty attr;
		// Each property becomes one HTML line of bold name and value, shown in a single long
		// toast.
		for (int i = 0; i < count; i++) {
			attr = node.getProperty(i);
			sb.append(String.format("<b>%s</b>: %s<br/>", attr.getName(),
					attr.getValue()));
		}
		// Cancels the previous toast so repeated taps replace it instead of queueing.
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(this, Html.fromHtml(sb.toString()),
				Toast.LENGTH_LONG);
		mToast.show();
	}

	public void onSearchDevices(View v) {
		// NOT ALLOWED IN MAIN THREAD!
		new Thread() {
			@Override
			public void run() {
				// Drops expired devices first, then searches for root devices, so the list shows
				// only current answers.
				UPnPService.mControlPoint.removeExpiredDevices();
				UPnPService.mControlPoint.search("upnp:rootdevice");
			}
		}.start();
	}

	public void setPlayer(final Device device) {
		// mPlayer changes at once for UI code; unsubscribing the old renderer and subscribing to
		// the new one's AVTransport service happen on a thread.
		final Device old = mPlayer;
		mPlayer = device;

		new Thread() {
			public void run() {
				if (old != null)
					UPnPService.mControlPoint.unsubscribe(old);
				if (mPlayer != null)
					UPnPService.mControlPoint
							.subscribe(mPlayer
									.getService("urn:schemas-upnp-org:service:AVTransport:1"));
			}
		}.start();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/*
	 * UPnP service related
	 */
	@Override
	public void deviceAdded(Device dev) {
		// Each add or removal replaces the fragment's list with the full current server list.
		mDeviceListFragment.setDeviceList(UPnPService.mControlPoint
				.getServerDeviceList());
	}

	@Override
	public void deviceRemoved(Device dev) {
		mDeviceListFragment.setDeviceList(UPnPService.mControlPoint
				.getServerDeviceList());
	}

	/**
	 * Runs one ActionTask on mPool and handles its reply on the UI thread.
	 */
	class MRStatusUpdater extends
			AsyncTask<ActionTask, Void, Action> {

		@Override
		protected Action doInBackground(
				ActionTask... actions) {
			return actions[0].doAction();
		}

		@Override
		protected void onPostExecute(Action action) {
			if (action == null)
				return;

			String name = action.getName();

			Logger.d(action.getService().getDevice().getUDN());
			// Replies from a renderer chosen earlier, or that come after the renderer was cleared,
			// are dropped, so a late answer cannot overwrite the state of the one selected now.
			if (mPlayer != null && action.getService().getDevice().getUDN()
					.equals(mPlayer.getUDN())) {
				Logger.d(name);
				if ("GetTransportInfo".equals(name)) {
					String state = action.getArgument("CurrentTransportState")
							.getValue();
					// Any state other than STOPPED, such as paused or transitioning, counts as
					// playing and keeps the polls going.
					if ("STOPPED".equals(state)) {
						updateState(false);
					} else {
						updateState(true);
					}
				} else if ("GetPositionInfo".equals(name)) {
					String duration = action.getArgument("TrackDuration")
							.getValue();
					// Duration and elapsed time go to updateMRProgress as raw strings, which it
					// parses and shows.
					String position = action.getArgumentValue("RelTime");
					updateMRProgress(duration, position);
				} else if ("GetMediaInfo".equals(name)) {
					/*
					 * TODO We may get the duration info from this action later
					 */
				}
			}
		}
	}

	public void playNext() {
		// Acts only while a renderer is playing an item from a known folder. Subfolders are
		// skipped; the index check stops at the last child.
		if (mPlayer != null && mMRPlaying && playingFolder != null) {
			// Example: children [item, folder, item] with playingPosition 0 go to 1, skip the
			// folder, then play index 2; at index 2 the loop does not run.
			while (playingPosition + 1 < playingFolder.getNNodes()) {
				playingPosition++;
				if (playingFolder.getNode(playingPosition) instanceof ItemNode) {
					// play records the same position again, since mPlayer is set here.
					play((ItemNode) playingFolder.getNode(playingPosition),
							PlayEntry.getChildList(playingFolder), playingPosition);
					break;
				}
			}
		}
	}

	public void updateState(boolean playing) {
		if (playing) {
			// The shake detector needs the sensor service, so it runs only while playing.
			shakeDetector.start((SensorManager) getSystemService(SENSOR_SERVICE));
		} else {
			shakeDetector.stop();
		}

		mMRPlaying = playing;
		// Update control buttons
		ImageView iv = (ImageView) findViewById(R.id.control_pause);
		iv.setImageResource(mMRPlaying ? R.drawable.dlna_sl_pause
				: R.drawable.dlna_sl_play);

		// Check for update
		if (mMRPlaying) {
			// Two seconds later both polls are queued; their replies call updateState again, so
			// while playing the state and position refresh about every two seconds.
			iv.postDelayed(new Runnable() {

				@Override
				public void run() {
					// A shut-down executor rejects new tasks, so this check keeps a poll posted
					// before onDestroy from being submitted afterward.
					if (!mPool.isShutdown()) {
						new MRStatusUpdater()
								.executeOnExecutor(mPool, updateState);

						new MRStatusUpdater()
								.executeOnExecutor(mPool, updatePosition);
					}
				}
			}, 2000L);
		}

		// Show or hide the control bar
		((View) iv.getParent())
				.setVisibility(mMRPlaying ? View.VISIBLE : View.GONE);
	}

	public void updateMRProgress(String duration, String position) {
		mMRDuration = Util.parseMediaTime(duration);
		mMRPosition = Util.parseMediaTime(position);
		SeekBar sb = (SeekBar) findViewById(R.id.control_seek);
		// An unknown duration or position, or a stopped renderer, resets the bar to zero;
		// otherwise the max is the duration, so position and max share units.
		if (!mMRPlaying || mMRDuration == -1 || mMRPosition == -1) {
			sb.setProgress(0);
		} else {
			sb.setMax(mMRDuration);
			sb.setProgress(mMRPosition);
		}

		TextView tv = (TextView) findViewById(R.id.control_duration);
		// The labels keep the renderer's own time strings and are blanked when a value could not
		// be parsed.
		tv.setText(!mMRPlaying || mMRDuration == -1 ? "" : duration);
		tv = (TextView) findViewById(R.id.control_time);
		tv.setText(!mMRPlaying || mMRPosition == -1 ? "" : position);
	}

}
