/*
 * Checks App's crash handler. A thread that throws must lead to exactly one CRASH_ folder, holding
 * one report file, on external storage, and then to an exit with status 0. NoExit is installed as
 * the SecurityManager for the test's run, so the exit is recorded and blocked instead of ending
 * the JVM.
 */
package com.galtevio.screenmusicplayer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/** Lets everything but ending the process, which it records. */
	private static class NoExit extends SecurityManager {
		/**
		 * Stays null unless something tried to exit; otherwise it holds the status passed to that
		 * exit.
		 */
		Integer status = null;

		@Override
		public void checkPermission(Permission perm) {}

		@Override
		public void checkExit(int status) {
			this.status = status;
			// Throwing is what stops the exit; the exception leaves the handler on the dying
			// thread, not on the test thread.
			throw new SecurityException("exit");
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void uncaughtExceptionWritesACrashFileAndEndsTheProcess() throws Exception {
		NoExit noExit = new NoExit();
		// This must be installed before the thread starts, or the handler's exit could end the
		// test run.
		System.setSecurityManager(noExit);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		try {
			thread.start();
			// The handler runs on the failing thread before it ends, so join returns only after
			// the report is written.
			thread.join();
		} finally {
			// The manager is removed even if join is interrupted, so later tests can exit
			// normally.
			System.setSecurityManager(null);
		}

		assertEquals(Integer.valueOf(0), noExit.status);
		File[] folders = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("CRASH_"));
		assertEquals(1, folders.length);
		// Class.toString puts "class " before the name, so the folder reads "CRASH_class "
		// followed by the handler class's name.
		assertEquals("CRASH_" + Thread.getDefaultUncaughtExceptionHandler().getClass(), folders[0].getName());
		File[] reports = folders[0].listFiles();
		assertEquals(1, reports.length);
		// The name is an 8-digit and a 6-digit group, then the exception's simple name and the
		// thread's id, as in 12345678_123456_IllegalStateException_42.crash.
		assertTrue(reports[0].getName(), reports[0].getName().matches("\\d{8}_\\d{6}_IllegalStateException_" + thread.getId() + "\\.crash"));
		String report = new String(Files.readAllBytes(reports[0].toPath()));
		assertTrue(report.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(report.contains("Android api level = " + Build.VERSION.SDK_INT));
		assertTrue(report.contains("Version = 123"));
	}

}
