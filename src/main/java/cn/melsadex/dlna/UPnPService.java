package cn.melsadex.dlna;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.player.MediaPlayer;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.cybergarage.upnp.std.av.renderer.MediaRenderer;

/**
 * Keeps the UPnP control point that finds media servers and renderers on the LAN, and this phone's
 * own renderer, which shows what other controllers push to it. Devices coming and going are passed
 * to sDeviceListener; a push is played by it when it is the DLNA screen.
 */
public class UPnPService extends Service {
	static MediaController mControlPoint;
	static MediaPlayer sMediaPlayer;
	static DeviceChangeListener sDeviceListener;
	private static boolean sRunning;

	private WifiManager.MulticastLock mMulticastLock;
	/** Starts and stops the devices in that order, off the main thread. */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

	public static boolean isRunning() {
		return sRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sRunning = true;
		// 不持锁时 WLAN 会丢掉 SSDP 的组播包
		mMulticastLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE))
				.createMulticastLock("dlna");
		mMulticastLock.acquire();

		final MediaController cp = mControlPoint = new MediaController();
		cp.addDeviceChangeListener(new DeviceChangeListener() {
			@Override
			public void deviceAdded(Device dev) {
				DeviceChangeListener l = sDeviceListener;
				if (l != null)
					l.deviceAdded(dev);
			}

			@Override
			public void deviceRemoved(Device dev) {
				DeviceChangeListener l = sDeviceListener;
				if (l != null)
					l.deviceRemoved(dev);
			}
		});

		final MediaPlayer player = sMediaPlayer = new MediaPlayer();
		player.getRenderer().setFriendlyName(Build.MODEL);
		final Handler handler = new Handler(Looper.getMainLooper());
		player.getRenderer().setPlayListener(new MediaRenderer.PlayListener() {
			@Override
			public void play(final AVTransportInfo info) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (sDeviceListener instanceof MainActivity)
							((MainActivity) sDeviceListener).play(info);
					}
				});
			}
		});

		// 网络操作不能在主线程
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				cp.start();
				player.start();
			}
		});
	}

	@Override
	public void onDestroy() {
		sRunning = false;
		final MediaController cp = mControlPoint;
		final MediaPlayer player = sMediaPlayer;
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				player.stop();
				cp.stop();
			}
		});
		mWorker.shutdown();
		mMulticastLock.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
