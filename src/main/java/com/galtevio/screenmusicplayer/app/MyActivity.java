/*
 * Funnels Android lifecycle callbacks into overridable hooks. Each callback calls the framework's
 * super method first and then its empty my* hook, so subclasses only implement the hooks they
 * need. Most callbacks are final, so the super call cannot be skipped.
 */
package com.galtevio.screenmusicplayer.app;

import android.app.Activity;
import android.os.Bundle;

public abstract class MyActivity extends Activity {

	protected void myCreate(Bundle savedInstanceState) {}

	protected void myStart() {}

	protected void myResume() {}

	protected void myPause() {}

	protected void myRestart() {}

	protected void myStop() {}

	protected void myDestroy() {}

	protected void myBackPressed() {}

	@Override
	final protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myCreate(savedInstanceState);
	}

	@Override
	final protected void onStart() {
		super.onStart();
		myStart();
	}

	@Override
	final protected void onRestart() {
		super.onRestart();
		myRestart();
	}

	@Override
	final protected void onResume() {
		super.onResume();
		myResume();
	}

	@Override
	final protected void onPause() {
		super.onPause();
		myPause();
	}

	@Override
	final protected void onStop() {
		super.onStop();
		myStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDestroy();
	}

	@Override
	public void onBackPressed() {
		// The hook runs only after the default back handling, which may already be finishing the
		// activity.
		super.onBackPressed();
		myBackPressed();
	}

}
