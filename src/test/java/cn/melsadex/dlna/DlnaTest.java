/*
 * Exercises the app's DLNA screen end to end against devices hosted in this JVM. hostDevices
 * starts a media server and a renderer once, through host, which writes their description and
 * service XML. The server answers Browse from TREE, and the renderer records each action into the
 * shared static fields that the tests read. Each test starts MainActivity and the UPnPService it
 * requests through launch, then drives the list with row and click. It uses await to pump the main
 * looper until discovery or playback shows up, and close tears both down after each test. The two
 * shadows keep all SSDP traffic on loopback.
 */
package cn.melsadex.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;


import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.ssdp.HTTPMUSocket;
import org.cybergarage.upnp.ssdp.HTTPUSocket;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The DLNA screen against a media server and a renderer hosted in this JVM on the served UPnP core,
 * found by SSDP on the loopback interface alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cybergarage.upnp.ssdp", shadows = { DlnaTest.LoopbackMulticast.class,
        DlnaTest.LoopbackUnicast.class })
public class DlnaTest {
    /**
     * The served core joins the SSDP group and sends NOTIFY on the default interface, and sends
     * M-SEARCH from a socket bound to no address; here all of them use the loopback interface (the
     * address HostInterface is set to), so that no packet leaves this machine.
     */
    @Implements(HTTPUSocket.class)
    public static class LoopbackUnicast {
        /**
         * The HTTPUSocket instance whose open call this shadow replaces.
         */
        @RealObject
        HTTPUSocket real;

        @Implementation
        public boolean open(String bindAddr, int port) {
            // Releases any socket the real object already holds before a new one is stored in its
            // place.
            real.close();
            try {
                // Binds to exactly bindAddr and port rather than a wildcard address. Any failure,
                // such as the port being taken, makes open return false.
                ReflectionHelpers.setField(real, "ssdpUniSock", new DatagramSocket(new InetSocketAddress(bindAddr, port)));
                real.setLocalAddress(bindAddr);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Implements(HTTPMUSocket.class)
    public static class LoopbackMulticast {
        @RealObject
        HTTPMUSocket real;

        @Implementation
        public boolean open(String addr, int port, InetAddress bindAddr) {
            try {
                InetAddress group = InetAddress.getByName(addr);
                // Listens on the SSDP port. Choosing the loopback interface before joinGroup makes
                // the group membership apply there.
                MulticastSocket sock = new MulticastSocket(port);
                sock.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
                sock.joinGroup(group);
                // Fills the fields the real open would set, so the real object holds this group,
                // port and socket.
                ReflectionHelpers.setField(real, "port", port);
                ReflectionHelpers.setField(real, "ssdpMultiGroup", group);
                ReflectionHelpers.setField(real, "ssdpMultiSock", sock);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Implementation
        public boolean send(String msg, String bindAddr, int bindPort) {
            // Uses a fresh socket per message, closed by try-with-resources. bindAddr and bindPort
            // are ignored, so the sender gets an ephemeral port.
            try (MulticastSocket sock = new MulticastSocket()) {
                sock.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
                byte[] data = msg.getBytes();
                sock.send(new DatagramPacket(data, data.length, real.getMulticastInetAddress(), real.getMulticastPort()));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    // The shared DIDL-Lite opening tag with its namespaces. Every TREE entry appends its children
    // and closes the root element.
    static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";
    // Browse results keyed by ObjectID. "0" holds folder Music (id 1) and item Photo (id 2), and
    // "1" holds Song. "4" holds One, an empty folder Live, and Two; it is not listed under the
    // root and is reached only by browsing it directly.
    static final Map<String, String> TREE = Map.of(
            "0", DIDL + "<container id=\"1\" parentID=\"0\" childCount=\"1\"><dc:title>Music</dc:title>"
                    + "<upnp:class>object.container.storageFolder</upnp:class></container>"
                    + "<item id=\"2\" parentID=\"0\"><dc:title>Photo</dc:title><upnp:class>object.item.imageItem.photo</upnp:class>"
                    + "<res protocolInfo=\"http-get:*:image/jpeg:*\">http://localhost:9/photo.jpg</res></item></DIDL-Lite>",
            "1", DIDL + "<item id=\"3\" parentID=\"1\"><dc:title>Song</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                    + "<res protocolInfo=\"http-get:*:audio/mpeg:*\">http://localhost:9/song.mp3</res></item></DIDL-Lite>",
            "4", DIDL + "<item id=\"5\" parentID=\"4\"><dc:title>One</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                    + "<res protocolInfo=\"http-get:*:audio/mpeg:*\">http://localhost:9/one.mp3</res></item>"
                    + "<container id=\"6\" parentID=\"4\" childCount=\"0\"><dc:title>Live</dc:title>"
                    + "<upnp:class>object.container.storageFolder</upnp:class></container>"
                    + "<item id=\"7\" parentID=\"4\"><dc:title>Two</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                    + "<res protocolInfo=\"http-get:*:audio/mpeg:*\">http://localhost:9/two.mp3</res></item></DIDL-Lite>");
    // Static so that both devices outlive a single test method; hostDevices creates them once and
    // stopDevices ends them.
    static Device server, renderer;
    /** What the renderer was told, in order; its transport state and last URI and metadata. */
    static final List<String> rendererGot = new CopyOnWriteArrayList<>();
    // Written by the renderer's action handler and read from the test thread inside await, hence
    // volatile.
    static volatile String rendererState, rendererUri, rendererMeta;

    ActivityController<MainActivity> activity;
    ServiceController<UPnPService> service;

    @Before
    public void hostDevices() throws Exception {
        // Only the first test hosts the devices; later tests reuse the running ones.
        if (server != null)
            return;
        // Set before any device starts, so that they bind to the loopback address.
        HostInterface.setInterface("127.0.0.1");
        server = host("Test Server", "MediaServer", "ContentDirectory", new String[][] { { "Browse",
                "ObjectID,BrowseFlag,Filter,StartingIndex,RequestedCount,SortCriteria", "Result,NumberReturned,TotalMatches,UpdateID" } },
                action -> {
                    // An unknown ObjectID, or any BrowseFlag other than BrowseDirectChildren,
                    // makes the action fail. Only Result is filled in; the other out arguments are
                    // left unset.
                    String didl = TREE.get(action.getArgumentValue("ObjectID"));
                    if (didl == null || !"BrowseDirectChildren".equals(action.getArgumentValue("BrowseFlag")))
                        return false;
                    action.setArgumentValue("Result", didl);
                    return true;
                });
        renderer = host("Test Renderer", "MediaRenderer", "AVTransport", new String[][] {
                { "SetAVTransportURI", "InstanceID,CurrentURI,CurrentURIMetaData", "" }, { "Play", "InstanceID,Speed", "" },
                { "Stop", "InstanceID", "" }, { "GetTransportInfo", "InstanceID", "CurrentTransportState" },
                { "GetPositionInfo", "InstanceID", "TrackDuration,RelTime" } }, action -> {
                    // Every call is recorded before it is handled, including repeated
                    // GetTransportInfo and GetPositionInfo polls. Tests therefore clear the list
                    // first, or use contains or a prefix.
                    rendererGot.add(action.getName());
                    switch (action.getName()) {
                    case "SetAVTransportURI":
                        rendererUri = action.getArgumentValue("CurrentURI");
                        rendererMeta = action.getArgumentValue("CurrentURIMetaData");
                        // A new URI leaves the transport stopped until Play arrives.
                        rendererState = "STOPPED";
                        break;
                    case "Play":
                        rendererState = "PLAYING";
                        break;
                    case "Stop":
                        rendererState = "STOPPED";
                        break;
                    case "GetTransportInfo":
                        action.setArgumentValue("CurrentTransportState", rendererState);
                        break;
                    case "GetPositionInfo":
                        // Reports a 100 s track at 5 s; the progress test expects a seek bar max
                        // of 100 and a progress of 5 from these values.
                        action.setArgumentValue("TrackDuration", "0:01:40");
                        action.setArgumentValue("RelTime", "0:00:05");
                    }
                    return true;
                });
    }

    /** A root device of this JVM with one service, whose actions the handler answers. */
    static Device host(String name, String type, String service, String[][] actions, ActionListener handler) throws Exception {
        Device dev = new Device();
        // The UDN is the friendly name with spaces turned into dashes, so "Test Server" becomes
        // uuid:Test-Server, which the tests look up directly.
        dev.loadDescription("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                + "<minor>0</minor></specVersion><device><deviceType>urn:schemas-upnp-org:device:" + type + ":1</deviceType>"
                + "<friendlyName>" + name + "</friendlyName><UDN>uuid:" + name.replace(' ', '-') + "</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:" + service + ":1</serviceType><serviceId>urn:upnp-org:serviceId:"
                + service + "</serviceId><SCPDURL>/scpd.xml</SCPDURL><controlURL>/control</controlURL>"
                + "<eventSubURL>/event</eventSubURL></service></serviceList></device></root>");
        // Each actions row is {name, comma-separated in arguments, comma-separated out arguments}.
        StringBuilder scpd = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        for (String[] action : actions) {
            scpd.append("<action><name>" + action[0] + "</name><argumentList>");
            // Pass 1 emits in arguments and pass 2 out arguments. An empty list splits into one
            // empty string, which is skipped, so for example Play gets no out arguments.
            for (int dir = 1; dir <= 2; dir++)
                for (String arg : action[dir].split(","))
                    if (!arg.isEmpty())
                        scpd.append("<argument><name>" + arg + "</name><direction>" + (dir == 1 ? "in" : "out")
                                + "</direction><relatedStateVariable>A_ARG_TYPE_" + arg + "</relatedStateVariable></argument>");
            scpd.append("</argumentList></action>");
        }
        // The service is found by the same type string written into the description, so the SCPD
        // can only be loaded after loadDescription.
        dev.getService("urn:schemas-upnp-org:service:" + service + ":1").loadSCPD(scpd + "</actionList><serviceStateTable/></scpd>");
        dev.setActionListener(handler);
        // Fails the setup if the device cannot start, for example when it cannot bind.
        assertTrue(dev.start());
        return dev;
    }

    @AfterClass
    public static void stopDevices() {
        // Runs once after all tests and relies on hostDevices having created both devices.
        server.stop();
        renderer.stop();
    }

    /** Opens the DLNA screen as the app does, and runs the service it starts. */
    MainActivity launch() {
        // setup brings the activity through create, start and resume to a visible state.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric only records service starts, so the test checks the intent and then creates
        // the service from that same intent itself.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(UPnPService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(UPnPService.class, started).create();
        return activity.get();
    }

    @After
    public void close() throws Exception {
        // Some tests destroy the activity themselves, so a second destroy is avoided.
        if (!activity.get().isDestroyed())
            activity.destroy();
        service.destroy();
    }

    /** Launches, waits for the test server in the device list and opens it. */
    MainActivity openServer() {
        MainActivity a = launch();
        // Discovery is asynchronous; the first row must be the test server before it is opened.
        await(() -> list(a).getCount() > 0 && "Test Server".equals(row(a, 0, R.id.device_name)));
        assertEquals("urn:schemas-upnp-org:device:MediaServer:1", row(a, 0, R.id.device_misc));
        click(a, 0);
        // Opening a server switches to the content view with a path bar, and the root of TREE has
        // two entries.
        await(() -> a.findViewById(R.id.content_path) != null && list(a).getCount() == 2);
        return a;
    }

    @Test
    public void aServerOnTheNetworkIsListedAndItsFoldersBrowse() {
        MainActivity a = openServer();
        assertEquals("Test Server", ((TextView) a.findViewById(R.id.content_path)).getText().toString());
        assertEquals("Music(1)", row(a, 0, R.id.node_name));
        assertEquals("Photo", row(a, 1, R.id.node_name));

        // Clicks the info button inside a freshly built row for Photo; the app shows its metadata
        // in a toast.
        list(a).getAdapter().getView(1, null, list(a)).findViewById(R.id.node_info).performClick();
        String info = ShadowToast.getTextOfLatestToast();
        assertTrue(info, info.contains("dc:title: Photo") && info.contains("upnp:class: object.item.imageItem.photo"));

        click(a, 0);
        // The path joins the server name and the opened folder with "->".
        await(() -> "Test Server->Music".equals(((TextView) a.findViewById(R.id.content_path)).getText().toString())
                && list(a).getCount() == 1);
        assertEquals("Song", row(a, 0, R.id.node_name));
    }

    @Test
    public void withoutARendererAnItemPlaysOnThePhoneInTheViewerOfItsKind() {
        MainActivity a = openServer();
        // With no renderer chosen, clicking Photo starts a local viewer. The shadow only records
        // the intent, so the viewer is built explicitly below.
        click(a, 1);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(PlayEntry.EXTRA_POSITION, -1));
        assertEquals("http://localhost:9/photo.jpg", PlayEntry.fromIntent(intent).uri);
        WebViewActivity picture = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is expected as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) picture.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:9/photo.jpg", shadowOf(web).getLastLoadedUrl());

        click(a, 0);
        await(() -> list(a).getCount() == 1 && "Song".equals(row(a, 0, R.id.node_name)));
        click(a, 0);
        intent = shadowOf(app()).getNextStartedActivity();
        // An audio item goes to VideoViewer rather than the web viewer.
        assertEquals(VideoViewer.class.getName(), intent.getComponent().getClassName());
        assertEquals("audio/mpeg", PlayEntry.fromIntent(intent).mime);
        VideoViewer player = Robolectric.buildActivity(VideoViewer.class, intent).setup().get();
        assertEquals("Song", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertEquals("http://localhost:9/song.mp3", shadowOf((VideoView) player.findViewById(R.id.video_view_video))
                .getVideoURIString());
    }

    @Test
    public void aChosenRendererPlaysTheItemShowsItsProgressAndStops() {
        MainActivity a = openServer();
        // The renderer may be discovered after the server, so the test waits for it in the control
        // point's renderer list.
        await(() -> names(UPnPService.mControlPoint.getRendererDeviceList()).contains("Test Renderer"));
        // Opens the renderer chooser; idle lets the dialog appear.
        a.onSelectPlayer(null);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        int index = 0;
        // Searches by name, since the chooser may list other devices as well.
        while (!"Test Renderer".equals(((Device) choices.getAdapter().getItem(index)).getFriendlyName()))
            index++;
        shadowOf(dialog).clickOnItem(index);
        assertEquals("DMR:Test Renderer", ((TextView) a.findViewById(R.id.dlna_current_player)).getText().toString());

        // Drops earlier calls, so the prefix checked below holds only this playback's calls.
        rendererGot.clear();
        click(a, 1);
        View bar = a.findViewById(R.id.play_control);
        // The control bar appears once playback on the renderer has started.
        await(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(List.of("SetAVTransportURI", "Play"), rendererGot.subList(0, 2));
        assertEquals("http://localhost:9/photo.jpg", rendererUri);
        assertTrue(rendererMeta, rendererMeta.contains("<dc:title>Photo</dc:title>"));

        TextView time = (TextView) a.findViewById(R.id.control_time);
        // The polled GetPositionInfo fills the time: 0:01:40 is 100 s, which gives a max of 100
        // and a progress of 5.
        await(() -> "0:00:05".equals(time.getText().toString()));
        SeekBar seek = (SeekBar) a.findViewById(R.id.control_seek);
        assertEquals(100, seek.getMax());
        assertEquals(5, seek.getProgress());

        // The pause button is expected to send Stop and hide the bar.
        a.findViewById(R.id.control_pause).performClick();
        await(() -> bar.getVisibility() == View.GONE);
        assertTrue(rendererGot.contains("Stop"));
    }

    @Test
    public void mediaThatAControllerPushesToThisPhoneOpensInItsViewer() {
        launch();
        // The UDN of the phone's own renderer, used to find it among the discovered devices.
        String self = UPnPService.sMediaPlayer.getRenderer().getUDN();
        await(() -> UPnPService.mControlPoint.getDevice(self) != null
                && names(UPnPService.mControlPoint.getServerDeviceList()).contains("Test Server"));
        Device phone = UPnPService.mControlPoint.getDevice(self);
        // Content node 1 of the server's root is Photo, as laid out in TREE under "0".
        ContainerNode root = (ContainerNode) UPnPService.mControlPoint
                .getContentDirectory(UPnPService.mControlPoint.getDevice("uuid:Test-Server"));
        // Pushes Photo to the phone's renderer, the way another controller on the network would.
        assertTrue(UPnPService.mControlPoint.play(phone, (ItemNode) root.getContentNode(1)));

        // peek only looks at the recorded intent, so the next line can still take it.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        PlayEntry entry = PlayEntry.fromIntent(intent);
        assertEquals("Photo", entry.title);
        assertEquals("http://localhost:9/photo.jpg", entry.uri);
        assertEquals("image/jpeg", entry.mime);
    }

    @Test
    public void turningAutoStartOffStopsTheServiceWithTheScreen() {
        MainActivity a = launch();
        // Selects the menu item with id 1. The menu prepared afterwards offers to enable auto
        // start, which shows that it is now off.
        a.onOptionsItemSelected(new RoboMenuItem(1));
        RoboMenu menu = new RoboMenu(a);
        a.onPrepareOptionsMenu(menu);
        assertEquals(a.getString(R.string.enable_auto_start), menu.getItem(0).getTitle().toString());
        // With auto start off, closing the screen must stop the service.
        activity.destroy();
        assertEquals(UPnPService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ListView list(MainActivity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    static String row(MainActivity a, int position, int id) {
        ListView list = list(a);
        // Builds a fresh row view from the adapter, so this works whether or not the list has laid
        // out that row.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static void click(MainActivity a, int position) {
        ListView list = list(a);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Runs the work the click posted to the main thread.
        idle();
    }

    static List<String> names(DeviceList devices) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < devices.size(); i++)
            names.add(devices.getDevice(i).getFriendlyName());
        return names;
    }

    static void idle() {
        // Runs what is due now, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the condition holds, for at most 15 seconds. */
    static void await(BooleanSupplier done) {
        // Each round advances the looper clock 100 ms so that delayed tasks such as polling fire.
        // It then sleeps 50 ms of real time so the UPnP threads can answer.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aShakeWhileARendererPlaysSkipsASubfolderToTheNextItemAndIsNoLongerHeardAfterTheScreenCloses() {
        MainActivity a = launch();
        // Both devices are found by the UDNs that host derives from their names.
        await(() -> UPnPService.mControlPoint.getDevice("uuid:Test-Server") != null
                && UPnPService.mControlPoint.getDevice("uuid:Test-Renderer") != null);
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer with the sensor service before playback, so the activity has
        // one to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        a.setPlayer(UPnPService.mControlPoint.getDevice("uuid:Test-Renderer"));
        // Browses "4" directly, which yields One, Live and Two in that order.
        ContainerNode folder = (ContainerNode) UPnPService.mControlPoint.browse(UPnPService.mControlPoint.getDevice("uuid:Test-Server"), "4");
        a.play((ItemNode) folder.getContentNode(0), PlayEntry.getChildList(folder), 0);
        // Waits until the renderer has the first track and the activity has registered exactly one
        // sensor listener.
        await(() -> "http://localhost:9/one.mp3".equals(rendererUri) && shadowOf(sensors).getListeners().size() == 1);

        // Three readings of 20 on x with gravity on z, 100 ms apart by timestamp, form the shake.
        // The next item after One skips the Live folder and lands on Two.
        for (int i = 0; i < 3; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] { 20, 0, 9.8f }).setTimestamp(i * 100000000L).build());
        await(() -> "http://localhost:9/two.mp3".equals(rendererUri));

        activity.destroy();
        // Closing the screen must unregister the sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
