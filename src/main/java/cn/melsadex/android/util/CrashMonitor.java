/*
 * Installs itself as the process-wide handler for uncaught exceptions, appends each one with the
 * thread name to crash.log in the app's files directory, then passes it to the handler installed
 * before.
 */
package cn.melsadex.android.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 崩溃监视: 未捕获的异常写入应用目录下的 crash.log, 再交给原来的处理者。
 */
public class CrashMonitor implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashMonitor";
	private final File logFile;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashMonitor(Context ctx, Thread.UncaughtExceptionHandler previous) {
		this.logFile = new File(ctx.getFilesDir(), "crash.log");
		this.previous = previous;
	}

	public static void start(Context ctx) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skips installing when a CrashMonitor is already the default, so repeated start calls do
		// not chain it to itself.
		if (!(current instanceof CrashMonitor)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashMonitor(ctx.getApplicationContext(), current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(logFile, true));
			pw.println(new Date() + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
		}
		// The log is written first because the previous handler, such as the platform default, may
		// end the process.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
