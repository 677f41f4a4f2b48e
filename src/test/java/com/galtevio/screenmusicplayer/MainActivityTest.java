/*
 * Runs MainActivity under Robolectric to check its one button against SMP_S_1. With no service
 * listed as running, the button is a square as wide as the screen's shorter side and shows
 * turn_off. Once the shadow ActivityManager lists the service and the activity is paused and
 * resumed, it shows turn_on. A tap starts the service when it is not listed and stops it when it
 * is. No service is ever created here; listRunning alone decides what the activity sees.
 */
package com.galtevio.screenmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.galtevio.screenmusicplayer.app.App;
import com.galtevio.screenmusicplayer.service.SMP_S_1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Robolectric's application object, which the first test checks is the app's own App class.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Replaces the shadow ActivityManager's running-service list with exactly one entry, SMP_S_1.
	 */
	private void listRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(this.app, SMP_S_1.class);
		shadowOf((ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	/**
	 * Gives the drawable resource the background was inflated from, so results compare directly
	 * with R.drawable ids.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchShowsASquareButtonForTheServiceState() {
		assertTrue(this.app instanceof App);
		// The prefix check passes for App itself and for any class nested in it, such as
		// App$Handler, so App must have installed its own crash handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(App.class.getName()));

		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		View button = launcher.get().findViewById(R.id.button1);
		DisplayMetrics metrics = this.app.getResources().getDisplayMetrics();
		// The expected side is the shorter screen dimension: a 480x800 display gives 480 for both
		// width and height.
		int side = Math.min(metrics.widthPixels, metrics.heightPixels);
		assertEquals(side, button.getLayoutParams().width);
		assertEquals(side, button.getLayoutParams().height);
		assertEquals(R.drawable.turn_off, background(button));

		listRunning();
		// The activity only sees the new running list after a pause and resume; without that step
		// the button would still show turn_off.
		launcher.pause().resume();
		assertEquals(R.drawable.turn_on, background(button));
	}

	@Test
	public void tapStartsTheStoppedServiceAndStopsTheRunningOne() {
		View button = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.button1);
		ComponentName service = new ComponentName(this.app, SMP_S_1.class);

		// With nothing listed as running, the tap asks for a start; getNextStartedService takes
		// that recorded intent off the queue.
		button.performClick();
		assertEquals(service, shadowOf(this.app).getNextStartedService().getComponent());

		listRunning();
		// The same tap now asks for a stop, because listRunning reports the service as running.
		button.performClick();
		assertEquals(service, shadowOf(this.app).getNextStoppedService().getComponent());
	}

}
