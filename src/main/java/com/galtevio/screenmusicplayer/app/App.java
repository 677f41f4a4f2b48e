/*
 * Installs a process-wide crash handler when the application starts. On an uncaught throwable, the
 * handler writes the stack trace and the API level to a file on external storage, logs the error,
 * then ends the process. A 512 KiB array is kept in reserve and dropped on OutOfMemoryError, which
 * frees memory for the report.
 */
package com.galtevio.screenmusicplayer.app;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class App extends Application {

	private static final Object lock = new Object();

	// Released on OutOfMemoryError so the crash report can still be written
	private static byte[] reserve = new byte[512 * 1024];
	
	private static final Thread.UncaughtExceptionHandler UncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable e) {

			Log.e("CRASH", "CRASH");

			PrintWriter pw = null;

			try {

				// Only an exact OutOfMemoryError releases the reserve, because getClass().equals
				// does not match subclasses.
				if (e.getClass().equals(OutOfMemoryError.class)) {
					App.reserve = null;
				}

				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss_", Locale.ROOT);
				long now = System.currentTimeMillis();

				// The folder name is built from the handler object's own class. The file name
				// joins the formatted time, the throwable's simple class name and the thread id,
				// so crashes at the same second on different threads get different files.
				File myDir = new File(Environment.getExternalStorageDirectory() + "/CRASH_" + this.getClass());
				myDir.mkdirs();
				File f = new File(Environment.getExternalStorageDirectory() + "/CRASH_" + this.getClass(), sdf.format(now) + e.getClass().getSimpleName() + "_" + thread.getId() + ".crash");

				pw = new PrintWriter(f);
				e.printStackTrace(pw);
				pw.flush();

				pw.println("Android api level = " + Build.VERSION.SDK_INT);
				pw.flush();

				pw.println("Version = 123");
				pw.close();

				// Cleared after a normal close so the finally block does not close the writer a
				// second time.
				pw = null;

				Log.e("UEH", "type = " + e.getClass(), e);

			} catch (Throwable ex) {
				Log.e("Exception in UEH", "", ex);
			} finally {
				if (pw != null) {
					try {
						pw.close();
					} catch (Throwable ex) {}
				}
			}

			// Runs whether or not the report was written, so the process always ends after an
			// uncaught throwable.
			System.exit(0);

		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (lock) {
			// Sets the handler for the current thread and also as the default for every thread
			// that has none of its own.
			Thread.currentThread().setUncaughtExceptionHandler(UncaughtExceptionHandler);
			Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionHandler);
		}
	}

}
