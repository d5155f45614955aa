/*
 * Checks a server for a newer build of this app, tells the user through a notification, and
 * installs an APK fetched by the system DownloadManager. checkForUpdate first looks for a finished
 * download whose id is saved in preferences and opens the installer for it. Otherwise it registers
 * the download-complete receiver and fetches version.properties. If the server's version code is
 * higher than the installed one, it posts a notification; if not, it deletes leftover APKs. Every
 * method that uses the static sp needs checkForUpdate to have set it first.
 */
package com.melsadex.join.homed.mobile.dezhou.update;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.UpdateActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.Properties;

public class AutoUpdateHelper
{
    /**
     * Base URL for version metadata and APK files. The host comes from the JVM system property
     * "update.host", with a built-in default, and is fixed once when the class loads.
     */
    final static String HOST = "http://" + System.getProperty("update.host", "203.0.113.1") + ":7070/android/";
    final static String URL_META = HOST + "version.properties";
    final static String PROP_APP_FILE = "app.file";
    final static String PROP_DOWNLOAD_ID = "download_id";
    final static String PROP_VER_CODE = "app.version.code";
    final static String PROP_VER_MINOR = "app.version.minor";
    final static String PROP_VER_MAJOR = "app.version.major";
    /**
     * Shared by the callback, the receiver, checkDownloadStatus and downloadApk. Only
     * checkForUpdate assigns it, so those paths throw NullPointerException if they run before it.
     */
    static SharedPreferences sp;


    /**
     * The server check is asynchronous. This method returns once the request is issued, and the
     * outcome is handled only inside onResponse.
     */
    public static void checkForUpdate(final Context ctx)
    {
        sp = ctx.getSharedPreferences("AppUpdate", Context.MODE_PRIVATE);
        // A stored id of -1 means no download is recorded. The query then finds no row and returns
        // false, so the check goes on to the server.
        if (checkDownloadStatus(ctx, sp.getLong(PROP_DOWNLOAD_ID, -1)))
            return;
        
        // The receiver is registered again on every call that reaches this point.
        registerDownloadReceiver(ctx);
        
        // NoCache makes every check hit the server rather than reuse an earlier response.
        JSONApiHelper.callJSONAPI(ctx, JSONApiHelper.CallbackType.NoCache, URL_META, null,
                new JSONApiHelper.StringResponseListener()
                {
                    @Override
                    public void onResponse(String content)
                    {
                        // A null body, for example after a failed request, ends the check
                        // silently.
                        if (content == null)
                            return;

                        try
                        {
                            Properties prop = new Properties();
                            prop.load(new ByteArrayInputStream(content.getBytes()));
                            // A missing app.version.code gives null here. Integer.valueOf then
                            // throws, and the catch below ends the check.
                            String ver = prop.getProperty(PROP_VER_CODE);
                            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                                    ctx.getPackageName(), 0);
                            // Major and minor are joined with no separator, so "2" and "5" are
                            // shown as "25" in the notification text.
                            String vname = prop.getProperty(PROP_VER_MAJOR)
                                    + prop.getProperty(PROP_VER_MINOR);
                            System.out.println("server:" + Integer.valueOf(ver) + "  local:"
                                    + info.versionCode);
                            // The server code 12 against an installed versionCode of 11 posts the
                            // notification. Equal or lower codes fall to deleteApks, which clears
                            // APKs from earlier updates once they are no longer newer than the
                            // installed build.
                            if (Integer.valueOf(ver) > info.versionCode)
                                showNotification(ctx, info.versionName, vname,
                                        prop.getProperty(PROP_APP_FILE));
                            else
                                deleteApks(ctx);
                        }
                        catch (Exception e)
                        {
                            // Parse errors, a missing version code and a package lookup failure
                            // all end here, with no notification and no cleanup.
                            e.printStackTrace();
                        }

                    }
                });
    }
    
    /**
     * Deletes every file in the app's external files directory whose name ends in ".apk", ignoring
     * case, so "App.APK" is removed too. Subdirectories are not searched.
     */
    protected static void deleteApks(Context ctx)
    {
        File folder = ctx.getExternalFilesDir(null);
        
        if (!folder.isDirectory())
            return;
        
        File[] files = folder.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                try
                {
                    // Each file is handled in its own try, so one failed delete does not stop the
                    // loop.
                    if (f.getName().toLowerCase().endsWith(".apk"))
                        f.delete();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts a notification that opens UpdateActivity with the extra "update" set to true.
     * verCurrent and verUpdate fill the prompt text.
     */
    protected static void showNotification(Context ctx, String verCurrent, String verUpdate,
            String file)
    {
        NotificationManager nm = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(ctx, UpdateActivity.class);
        intent.putExtra("update", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code R.string.app_name with FLAG_UPDATE_CURRENT means later calls reuse the same
        // PendingIntent and replace its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notify = new Notification();
        notify.icon = R.drawable.ic_app1;
        // verCurrent fills position {0} and verUpdate fills position {1} of the prompt_update
        // resource pattern.
        String content = MessageFormat.format(ctx.getString(R.string.prompt_update), verCurrent,
                verUpdate);
        notify.tickerText = "更新通知";
        notify.when = System.currentTimeMillis();
        // The notification is removed as soon as the user taps it.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        notify.setLatestEventInfo(ctx, ctx.getResources().getString(R.string.app_name), content,
                pendingIntent);
        notify.defaults = Notification.DEFAULT_VIBRATE;
        // The fixed id 3 makes each new update notification replace the previous one instead of
        // stacking.
        nm.notify(3, notify);
    }

    /**
     * Receives every download-complete broadcast, but acts only on the download whose id is saved
     * in sp.
     */
    static BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent)
        {
            long id = sp.getLong(PROP_DOWNLOAD_ID, -1);
            // With no saved download, the stored -1 differs from any real download id, so
            // unrelated downloads are ignored.
            if (id == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))
            {
                checkDownloadStatus(context, id);
            }
        }

    };

    /**
     * Registers on the Context passed in, so the receiver lives only as long as that Context's
     * registration.
     */
    private static void registerDownloadReceiver(Context ctx)
    {
        String downloadCompleteIntentName = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
        IntentFilter downloadCompleteIntentFilter = new IntentFilter(downloadCompleteIntentName);

        // 注册监听下载完成动作的广播
        ctx.registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter);
    }

    /**
     * Returns true only when the download with this id has finished successfully and the installer
     * activity was started. A missing row, any other status or a query error gives false.
     */
    protected static boolean checkDownloadStatus(Context ctx, long id)
    {
        DownloadManager downloadManager = (DownloadManager) ctx
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // 通过下载的id查找
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null)
        {
            try
            {
                // An unknown id, including -1, gives an empty cursor, and the method falls through
                // to false.
                if (cursor.moveToFirst())
                {
                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(statusIndex);
                    // 下载失败也会返回这个广播，所以要判断下是否真的下载成功
                    if (DownloadManager.STATUS_SUCCESSFUL == status)
                    {
                        // 下载成功，安装...
                        int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String url = cursor.getString(uriIndex);
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url),
                                    "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                            // Clearing the saved id stops a later checkForUpdate from launching
                            // the installer again for the same file.
                            sp.edit().putLong(PROP_DOWNLOAD_ID, -1).commit();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // After a failed installer launch, the receiver is unregistered so it
                            // stops reacting to later broadcasts.
                            ctx.unregisterReceiver(downloadCompleteReceiver);
                            return false;
                        }
                        
                        return true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally{
                try
                {
                    // The finally block closes the cursor on every path, including both returns
                    // inside the try.
                    cursor.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        
        // Pending, running, paused and failed downloads all end here, and so do query errors.
        return false;
    }

    /**
     * A null file name, as when app.file is missing from the properties, does nothing. Otherwise
     * the file is fetched from HOST + file.
     */
    protected static void downloadApk(Context context, String file)
    {
        if (file != null)
        {
            String url = HOST + file;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The download proceeds only on Wi-Fi. On a mobile data connection, DownloadManager
            // holds it until Wi-Fi is available.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI); // 设置下载网络
            request.setTitle(file); // 设置下载中通知栏提示的标题
            request.setDescription("HomedMobile Update"); // 设置下载中通知栏提示的介绍
            request.setVisibleInDownloadsUi(false);
            /* 设置下载文件放在哪 */
            // APP自己根目录下(/storage/Android/package/)，程序卸载后，downloadProvider会调用ContextImpl.deleteFilesDir()连同该目录下所有文件一起删除
            request.setDestinationInExternalFilesDir(context, null, file);//dir为null时表示默认目录(/storage/Android/package/)

            /* 将下载请求放入队列 */
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = downloadManager.enqueue(request);
            // The saved id is what the receiver and checkDownloadStatus match against, and it
            // survives restarts because commit writes it synchronously.
            sp.edit().putLong(PROP_DOWNLOAD_ID, downloadId).commit();
        }
    }

}
