/*
 * Shows a single square button that starts or stops the SMP_S_1 service and shows its state. The
 * button's size and its on/off image are set when the activity is created and again on each
 * resume. A click reads the service's running state through Help, does the opposite, then reads
 * the state again to pick the image.
 */
package com.galtevio.screenmusicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.galtevio.screenmusicplayer.app.MyActivity;
import com.galtevio.screenmusicplayer.help.Help;
import com.galtevio.screenmusicplayer.service.SMP_S_1;

public class MainActivity extends MyActivity {

	/**
	 * Reused by every reSizeButton call and filled again each time, so it starts out empty.
	 */
	DisplayMetrics metrics = null;

	@Override
	protected void myCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		metrics = new DisplayMetrics();

		reSizeButton();
		// Read from the service rather than stored here, so the image follows the service even if
		// it changed while this activity was gone.
		buttonOnOff(Help.isServiceRunning(this, SMP_S_1.class));

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the service: a running service is stopped, and a stopped one is started.
				if (Help.isServiceRunning(MainActivity.this, SMP_S_1.class)) {
					MainActivity.this.stopService(new Intent(
							MainActivity.this, SMP_S_1.class));
				} else {
					MainActivity.this.startService(new Intent(
							MainActivity.this, SMP_S_1.class));
				}
				// Reads the state again after the start or stop request instead of assuming that
				// the toggle worked.
				buttonOnOff(Help.isServiceRunning(MainActivity.this, SMP_S_1.class));
			}
		});

	}

	@Override
	protected void myResume() {

		// Redone on every resume so the size and image match the current display metrics and
		// service state whenever the activity returns.
		reSizeButton();
		buttonOnOff(Help.isServiceRunning(this, SMP_S_1.class));
	}

	@SuppressWarnings("deprecation")
	private void reSizeButton() {

		// Square button sized to the shorter side of the screen
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Takes the smaller of the two sides. On a 1080x1920 portrait screen, height >= width, so
		// the width is 1080.
		findViewById(R.id.button1).getLayoutParams().width = metrics.heightPixels >= metrics.widthPixels ? metrics.widthPixels
				: metrics.heightPixels;
		findViewById(R.id.button1).getLayoutParams().height = metrics.heightPixels >= metrics.widthPixels ? metrics.widthPixels
				: metrics.heightPixels;
		// Changing the layout params alone does not resize the view, so this request applies the
		// new size.
		findViewById(R.id.button1).requestLayout();

	}

	/**
	 * Picks the turn_on image when running is true and turn_off otherwise.
	 */
	private void buttonOnOff(boolean running) {
		findViewById(R.id.button1).setBackgroundResource(
				running ? R.drawable.turn_on : R.drawable.turn_off);
	}

}
