/*
 * Runs the DownloadTaskManager singleton against a local HTTP server that serves a 50000-byte body
 * at /video.ts and a 404 everywhere else. Robolectric's connectivity is set to a connected Wi-Fi
 * network before init. Downloads finish asynchronously, so the tests poll a task's status and idle
 * the main looper between sleeps so that main-thread messages run. The tests cover a finished
 * download and a failed one, a transfer interrupted by a lost network, resuming a task while
 * offline, and deleting every listed task.
 */
package com.melsadex.join.homed.mobile.dezhou.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    /**
     * Filled in serve with i * 31 truncated to a byte, so the content varies and any misplaced
     * byte fails the array comparison.
     */
    private final byte[] video = new byte[50000];
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/video.ts");
            // A length of -1 tells HttpServer that no body follows the 404, while a 200 announces
            // exactly video.length bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? video.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(video);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active Wi-Fi network is set before init, so downloads started in the tests see a
        // connected network from the start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloadTaskManager.init(app);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round. It
     * returns the task whatever its status, so callers must assert the status themselves.
     */
    private static DownloadTaskManager.DownloadTask waitFor(long id, int status) throws Exception {
        DownloadTaskManager.DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(id);
        for (int i = 0; i < 500 && task.status != status; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task;
    }

    @Test
    public void aDownloadReachesItsFileAndAFailedOneIsMarked() throws Exception {
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        // The task is filed under id 7, and getTaskBy(7L) later finds it.
        manager.download(7L, DownloadTaskManager.MediaType_Movie, base + "/video.ts", "detail");
        DownloadTaskManager.DownloadTask task = waitFor(7L, DownloadTaskManager.STATUS_FINISHED);
        assertEquals(DownloadTaskManager.STATUS_FINISHED, task.status);
        assertEquals(video.length, task.fileSize);
        assertEquals(100, task.progress);
        assertArrayEquals(video, Files.readAllBytes(new File(task.file).toPath()));

        // Any path other than /video.ts gets a 404, which the manager must turn into STATUS_ERROR.
        manager.download(8L, DownloadTaskManager.MediaType_Movie, base + "/gone.ts", "detail");
        assertEquals(DownloadTaskManager.STATUS_ERROR, waitFor(8L, DownloadTaskManager.STATUS_ERROR).status);
    }

    /** Tells the manager's receiver that the active network is now the given one (null: none). */
    private static void network(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The receiver is called directly with a connectivity intent instead of a broadcast, so
        // the change is handled before this method returns.
        DownloadTaskManager.getInstance().netStateReciever.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void aDownloadCutByALostNetworkGoesOnWhenWifiReturns() throws Exception {
        NetworkInfo wifi = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        DownloadTaskManager.getInstance().download(9L, DownloadTaskManager.MediaType_Movie, base + "/video.ts", "detail");
        DownloadTaskManager.DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(9L);
        // Runs one main-looper task per round instead of idle() and stops as soon as the status
        // reads downloading, so the network drop below is sent while the task is downloading.
        for (int i = 0; i < 500 && task.status != DownloadTaskManager.STATUS_DOWNLOADING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Null first clears the active network, then the saved Wi-Fi info restores it. The whole
        // file must still arrive byte for byte.
        network(null);
        network(wifi);
        assertEquals(DownloadTaskManager.STATUS_FINISHED, waitFor(9L, DownloadTaskManager.STATUS_FINISHED).status);
        assertArrayEquals(video, Files.readAllBytes(new File(task.file).toPath()));
    }

    @Test
    public void aTaskResumedWithoutAllowedNetworkIsNotQueuedAgainWhenWifiReturns() throws Exception {
        NetworkInfo wifi = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        manager.download(10L, DownloadTaskManager.MediaType_Movie, base + "/video.ts", "detail");
        DownloadTaskManager.DownloadTask task = manager.getTaskBy(10L);
        // The task is paused while the network is up and resumed only after the network is gone.
        manager.pauseTask(task);
        network(null);
        manager.resumeTask(task);
        // downloadId is read after the offline resume. The return of Wi-Fi must leave it
        // unchanged, meaning the task was not queued a second time, and the task must still
        // finish.
        int queued = task.downloadId;
        network(wifi);
        assertEquals(queued, task.downloadId);
        assertEquals(DownloadTaskManager.STATUS_FINISHED, waitFor(10L, DownloadTaskManager.STATUS_FINISHED).status);
    }

    @Test
    public void deletingAllTasksAsTheManagerListsThemDeletesEach() throws Exception {
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        manager.download(11L, DownloadTaskManager.MediaType_Movie, base + "/video.ts", "detail");
        manager.download(12L, DownloadTaskManager.MediaType_Movie, base + "/video.ts", "detail");
        waitFor(11L, DownloadTaskManager.STATUS_FINISHED);
        // The list returned by getAllTasks is passed straight to deleteTasks, and both tasks,
        // finished or not, must be gone afterwards.
        manager.deleteTasks(manager.getAllTasks());
        assertTrue(manager.getAllTasks().isEmpty());
    }
}
