/*
 * Drives the floating player service end to end under Robolectric. Each test fills the media store
 * through Phone, taps MainActivity's button, lets Phone run the service, then finds the overlay
 * window and works its views by id. Time moves only when a test moves the main looper: idle covers
 * whole delays, and fadeFor samples the window's alpha partway through a fade. A ShadowMediaPlayer
 * create listener keeps the newest player, so assertions read its data source, state and position.
 * tearDown destroys the service unless close has already done so.
 */
package com.galtevio.screenmusicplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtevio.screenmusicplayer.MainActivity;
import com.galtevio.screenmusicplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Phone;

/**
 * The overlay service as the app starts it: MainActivity's button, then the host runs the service.
 * The library holds Alpha's songs A0..A5 and Beta's B0..B3, B3 longer than an hour.
 */
@RunWith(RobolectricTestRunner.class)
public class SMP_S_1Test {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Media-store paths in insertion order, so index n is the n-th library song that
	 * assertPlaying(n) expects.
	 */
	private final List<String> paths = new ArrayList<String>();
	/**
	 * Null until launch and again after close, so tearDown never destroys the same service twice.
	 */
	private ServiceController<SMP_S_1> service = null;
	private ShadowMediaPlayer player = null;
	/**
	 * Captured once at launch and never refreshed; tests check for removal with Phone.overlay, not
	 * with this field.
	 */
	private View overlay = null;

	@Before
	public void setUp() {
		// App's crash handler ends the process, and with it the test run.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Overwrites the field each time a player is created, so it always holds the latest one.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> this.player = shadow);
	}

	@After
	public void tearDown() {
		if (this.service != null) {
			this.service.destroy();
		}
	}

	private void start() {
		library();
		launch();
		// 1600 ms covers the whole fade-in: the first test finds alpha near half at 750 ms and
		// full by 1600 ms.
		idle(1600);
	}

	private void library() {
		// Indexes 0..5 become Alpha's A0..A5 and 6..9 become Beta's B0..B3; for example i=8 gives
		// B2. Only i=9 lasts 3725000 ms (1:02:05); the rest last 100000 ms (01:40).
		for (int i = 0; i < 10; i++) {
			String album = i < 6 ? "Alpha" : "Beta";
			// The "" makes this String concatenation; without it, 'A' + 0 would add as numbers and
			// give 65.
			String title = album.charAt(0) + "" + (i < 6 ? i : i - 6);
			this.paths.add(Phone.song(this.app, title, album, title + ".wav", i == 9 ? 3725000 : 100000));
		}
	}

	private void launch() {
		// The tap only records a start request; Phone.startService then creates and runs the
		// service, so these two calls must stay in this order.
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.button1).performClick();
		this.service = Phone.startService(this.app);
		this.overlay = Phone.overlay(this.app);
	}

	private void close() {
		this.service.destroy();
		this.service = null;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper a task at a time for about that long: idle() would run a whole fade at
	 * once, since each step asks for a new frame.
	 */
	private static void fadeFor(long millis) {
		long end = SystemClock.uptimeMillis() + millis;
		// Runs one queued task at a time. The loop ends once the clock passes end or the queue is
		// empty, which shows as a next task time of 0.
		while (SystemClock.uptimeMillis() < end && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() != 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private <V extends View> V view(int id) {
		return this.overlay.findViewById(id);
	}

	private void tap(int id) {
		view(id).performClick();
		idle(0);
	}

	private void tapSong(int position) {
		ListView list = view(R.id.listView1);
		// With no row view, the item id is set to the position; this still fires the list's
		// item-click listener.
		list.performItemClick(null, position, position);
		idle(0);
	}

	private int background(int id) {
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private TextView row(int position, int id) {
		ListView list = view(R.id.listView1);
		// Builds a fresh row from the adapter instead of reading the one on screen, so rows that
		// were never laid out, such as row 9, can still be read.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < ((ListView) view(R.id.listView1)).getAdapter().getCount(); i++) {
			titles.add(row(i, R.id.textView1).getText().toString());
		}
		return titles;
	}

	/**
	 * The player must be STARTED on that song's path, and the play control must show bd;
	 * assertPaused expects PAUSED and bc.
	 */
	private void assertPlaying(int song) {
		assertEquals(DataSource.toDataSource(this.paths.get(song)), this.player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, this.player.getState());
		assertEquals(R.drawable.bd, background(R.id.imageView2));
	}

	private void assertPaused() {
		assertEquals(ShadowMediaPlayer.State.PAUSED, this.player.getState());
		assertEquals(R.drawable.bc, background(R.id.imageView2));
	}

	private float alpha() {
		// The fade is read from the window's LayoutParams alpha, not from the view's own alpha.
		return ((WindowManager.LayoutParams) this.overlay.getLayoutParams()).alpha;
	}

	private void broadcast(String action) {
		this.app.sendBroadcast(new Intent(action));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are local to the view, and the down time and event time are both now.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Touches the overlay keyboard's key for each code. */
	private void keys(int... codes) {
		KeyboardView keyboard = view(R.id.keyboardview1);
		// Matches each code with a key's first code. The labelled continue moves on to the next
		// code as soon as a key is touched, so fail is reached only when no key on the keyboard
		// has that code.
		next: for (int code : codes) {
			for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
				if (key.codes[0] == code) {
					touch(keyboard, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
					touch(keyboard, MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2);
					idle(0);
					continue next;
				}
			}
			fail("no key " + code + " on the keyboard shown");
		}
	}

	private void type(String text) {
		// Each character's own code is used as the key code, so "A1" touches the keys coded 'A'
		// and '1'.
		keys(text.chars().toArray());
	}

	@Test
	public void overlayFadesInListingTheMusic() {
		ContentValues ringtone = new ContentValues();
		ringtone.put(MediaStore.Audio.Media.TITLE, "Bell");
		ringtone.put(MediaStore.Audio.Media.IS_MUSIC, 0);
		// A non-music row; the list count of 10 below shows it is left out.
		this.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone);
		library();
		launch();

		assertNotNull(shadowOf(this.service.get()).getLastForegroundNotification());
		assertTrue(this.overlay.isAttachedToWindow());
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, ((WindowManager.LayoutParams) this.overlay.getLayoutParams()).type);
		// The fade is halfway at 750 ms and complete by 1600 ms.
		fadeFor(750);
		assertEquals(0.5f, alpha(), 0.05f);
		idle(850);
		assertEquals(1f, alpha(), 0f);

		assertEquals(10, ((ListView) view(R.id.listView1)).getAdapter().getCount());
		assertEquals("A0", row(0, R.id.textView1).getText().toString());
		assertEquals("Alpha", row(0, R.id.textView3).getText().toString());
		assertEquals("01:40", row(0, R.id.textView4).getText().toString());
		assertEquals("Beta", row(9, R.id.textView3).getText().toString());
		// 3725000 ms gives 1:02:05, while the songs of 100000 ms show 01:40.
		assertEquals("1:02:05", row(9, R.id.textView4).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.adView1).getVisibility());
	}

	@Test
	public void emptyLibraryShowsAnEmptyListAndControlsDoNothing() {
		// library() is not called, so the media store holds no songs.
		launch();
		idle(1600);
		assertTrue(this.overlay.isAttachedToWindow());
		assertEquals(0, ((ListView) view(R.id.listView1)).getAdapter().getCount());
		// Taps previous, play, next, shuffle and the folder label on an empty list; none of them
		// may throw.
		for (int id : new int[] {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.textView2}) {
			tap(id);
		}
		// Neither play nor shuffle changed state, since no song was there to act on.
		assertEquals(R.drawable.bc, background(R.id.imageView2));
		assertEquals(R.drawable.be, background(R.id.imageView4));
	}

	@Test
	public void playPausesAndResumesWherePaused() {
		start();
		assertEquals(R.drawable.bc, background(R.id.imageView2));
		tap(R.id.imageView2);
		assertPlaying(0);
		idle(2000);
		tap(R.id.imageView2);
		assertPaused();
		int paused = this.player.getCurrentPositionRaw();
		assertTrue(paused >= 2000);
		idle(1000);
		tap(R.id.imageView2);
		assertPlaying(0);
		// Resuming goes on from the paused position; it does not start the song again from 0.
		assertEquals(paused, this.player.getCurrentPositionRaw());
	}

	@Test
	public void nextAndPreviousWrapAround() {
		start();
		// Song 9 is the last: next wraps to 0, previous from 0 wraps back to 9, then moves on to
		// 8.
		tapSong(9);
		tap(R.id.imageView3);
		assertPlaying(0);
		tap(R.id.imageView1);
		assertPlaying(9);
		tap(R.id.imageView1);
		assertPlaying(8);
	}

	@Test
	public void skippingStaysInTheListTheSongWasChosenFrom() {
		start();
		// A5 is chosen from the full list. Next then plays B0 (index 6) from that list, not A0
		// from the Alpha folder now shown.
		tapSong(5);
		tap(R.id.textView2);
		assertEquals(6, titles().size());
		tap(R.id.imageView3);
		assertPlaying(6);
	}

	@Test
	public void skippingAfterBrowsingFoldersStaysInTheChosenFolder() {
		start();
		tap(R.id.textView2);
		// A5 is chosen inside Alpha. Even with Beta shown, next wraps within Alpha to A0 and
		// previous returns to A5.
		tapSong(5);
		assertPlaying(5);
		tap(R.id.textView2);
		assertEquals(4, titles().size());
		tap(R.id.imageView3);
		assertPlaying(0);
		tap(R.id.imageView1);
		assertPlaying(5);
	}

	@Test
	public void playInFolderViewThenSkippingStaysInTheFolder() {
		start();
		tap(R.id.textView2);
		// Play with no song chosen starts the shown folder's first song, A0; previous then wraps
		// to A5.
		tap(R.id.imageView2);
		assertPlaying(0);
		tap(R.id.imageView1);
		assertPlaying(5);
	}

	@Test
	public void tappingASongPlaysItInRedAndFlipsTheBanner() {
		start();
		tapSong(3);
		assertPlaying(3);
		assertEquals(Color.RED, row(3, R.id.textView1).getCurrentTextColor());
		assertEquals(Color.WHITE, row(2, R.id.textView1).getCurrentTextColor());
		// The banner flips each time a song is tapped: gone after the first tap, shown again after
		// the second.
		assertEquals(View.GONE, view(R.id.adView1).getVisibility());
		tapSong(4);
		assertEquals(Color.WHITE, row(3, R.id.textView1).getCurrentTextColor());
		assertEquals(Color.RED, row(4, R.id.textView1).getCurrentTextColor());
		assertEquals(View.VISIBLE, view(R.id.adView1).getVisibility());
	}

	@Test
	public void finishedSongStartsTheNextOneOnlyWithoutSearchText() {
		start();
		tapSong(0);
		// 100000 ms is the song's whole length, so it finishes and the next song starts.
		idle(100000);
		assertPlaying(1);

		// The long click opens the search keyboard; "A1" leaves one row, which plays song 1.
		view(R.id.button2).performLongClick();
		type("A1");
		tapSong(0);
		assertPlaying(1);
		idle(100000);
		// With search text entered, the finished song starts nothing more.
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, this.player.getState());
	}

	@Test
	public void shuffleSwitchesOrderRestoresScrollAndReshuffles() {
		start();
		ListView list = view(R.id.listView1);
		List<String> linear = titles();
		list.setSelection(3);
		// Lets the list settle at position 3, which the test later expects to see again.
		idle(100);

		tap(R.id.imageView4);
		assertEquals(R.drawable.bf, background(R.id.imageView4));
		List<String> shuffled = titles();
		// The shuffled list holds the same titles, in any order.
		assertTrue(shuffled.containsAll(linear) && linear.size() == shuffled.size());
		idle(100);
		assertEquals(0, list.getFirstVisiblePosition());
		View shuffle = view(R.id.imageView4);
		// A long press keeps shuffle on but deals a new order.
		touch(shuffle, MotionEvent.ACTION_DOWN, 5, 5);
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		touch(shuffle, MotionEvent.ACTION_UP, 5, 5);
		idle(0);
		assertEquals(R.drawable.bf, background(R.id.imageView4));
		assertNotEquals(shuffled, titles());

		tap(R.id.imageView4);
		assertEquals(R.drawable.be, background(R.id.imageView4));
		assertEquals(linear, titles());
		idle(100);
		// Turning shuffle off restores the first order and the scroll position it had.
		assertEquals(3, list.getFirstVisiblePosition());
	}

	@Test
	public void foldersStepThroughTheAlbumsAndBack() {
		start();
		tap(R.id.textView2);
		// The label shows position/count and the name; after 2/2 it wraps back to 1/2.
		assertEquals("1/2 Alpha", ((TextView) view(R.id.textView2)).getText().toString());
		assertEquals(Color.RED, ((TextView) view(R.id.textView2)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) view(R.id.textView1)).getCurrentTextColor());
		assertEquals(6, titles().size());
		tap(R.id.textView2);
		assertEquals("2/2 Beta", ((TextView) view(R.id.textView2)).getText().toString());
		assertEquals("[B0, B1, B2, B3]", titles().toString());
		tap(R.id.textView2);
		assertEquals("1/2 Alpha", ((TextView) view(R.id.textView2)).getText().toString());

		// textView1 brings back all songs and takes the red highlight from the folder label.
		tap(R.id.textView1);
		assertEquals(10, titles().size());
		assertEquals(Color.RED, ((TextView) view(R.id.textView1)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) view(R.id.textView2)).getCurrentTextColor());
	}

	@Test
	public void foldersKeepTheirScrollInEitherOrder() {
		for (int i = 0; i < 24; i++) {
			Phone.song(this.app, "S" + i, i < 12 ? "Alpha" : "Beta", "S" + i + ".wav", 100000);
		}
		launch();
		idle(1600);
		ListView list = view(R.id.listView1);
		// In linear, then shuffled order: scroll Alpha to 2 and Beta to 4, then step through both again.
		for (int order = 0; order < 2; order++) {
			// The first two taps scroll Alpha to 2 and Beta to 4. The two taps after them cycle
			// back through the same folders and expect those positions to still be there.
			for (int folder = 0; folder < 4; folder++) {
				tap(R.id.textView2);
				idle(100);
				if (folder < 2) {
					list.setSelection(2 + 2 * folder);
					idle(100);
				} else {
					assertEquals(2 + 2 * (folder - 2), list.getFirstVisiblePosition());
				}
			}
			tap(R.id.textView1);
			// Returns to all songs and toggles shuffle, so the second pass repeats everything in
			// shuffled order.
			tap(R.id.imageView4);
		}
	}

	@Test
	public void searchKeyboardTypesAndFilters() {
		start();
		KeyboardView keyboard = view(R.id.keyboardview1);
		TextView search = view(R.id.textView);
		tap(R.id.textView2);
		view(R.id.button2).performLongClick();
		// In folder view the long click does not open the keyboard; it only opens in all-songs
		// view.
		assertEquals(View.GONE, keyboard.getVisibility());
		tap(R.id.textView1);
		view(R.id.button2).performLongClick();
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		assertEquals(View.VISIBLE, search.getVisibility());

		type("BETA");
		assertEquals("BETA", search.getText().toString());
		assertEquals("[B0, B1, B2, B3]", titles().toString());
		// Control keys have negative codes: here -1 comes before x, -2 and -4 together take off
		// the x (BETAx back to BETA), and -3 hides the keyboard while the search text stays.
		keys(-1);
		type("x");
		assertEquals("BETAx", search.getText().toString());
		// No song matches BETAx, so the list is empty.
		assertEquals(0, titles().size());
		keys(-2, -4);
		assertEquals("BETA", search.getText().toString());
		assertEquals(4, titles().size());
		type("B");
		keys(-3);
		assertEquals(View.GONE, keyboard.getVisibility());
		assertEquals(View.VISIBLE, search.getVisibility());
	}

	@Test
	public void pinnedOverlayStaysOnUnlockAndUnpinnedOneFadesOut() {
		start();
		// A tap pins the overlay (menu2), so unlocking leaves it in place; unpinned, it fades to
		// about half by 150 ms and is gone by 350 ms.
		tap(R.id.button2);
		assertEquals(R.drawable.menu2, background(R.id.button2));
		broadcast(Intent.ACTION_USER_PRESENT);
		idle(400);
		assertTrue(this.overlay.isAttachedToWindow());

		tap(R.id.button2);
		assertEquals(R.drawable.menu1, background(R.id.button2));
		broadcast(Intent.ACTION_USER_PRESENT);
		fadeFor(150);
		assertEquals(0.5f, alpha(), 0.15f);
		idle(200);
		assertNull(Phone.overlay(this.app));
	}

	@Test
	public void showHideCollapsesAndReopensThePanel() {
		start();
		int[] panel = {R.id.ll1, R.id.textView1, R.id.rlc, R.id.textView2, R.id.listView1};
		// The keyboard is opened first so the test can check that hiding the panel hides it as
		// well.
		view(R.id.button2).performLongClick();
		tap(R.id.button1);
		for (int id : panel) {
			assertEquals(View.GONE, view(id).getVisibility());
		}
		assertEquals(View.GONE, view(R.id.keyboardview1).getVisibility());
		assertEquals(View.GONE, view(R.id.textView).getVisibility());
		tap(R.id.button1);
		for (int id : panel) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
		}
	}

	@Test
	public void closeStopsTheServiceOverlayPlaybackAndReceivers() {
		start();
		tapSong(0);
		tap(R.id.button3);
		// Closing calls stopSelf, but Robolectric does not destroy the service itself, so close()
		// does that.
		assertTrue(shadowOf(this.service.get()).isStoppedBySelf());
		close();
		assertNull(Phone.overlay(this.app));
		// Destroying the service releases the player and takes away the overlay. A later screen-on
		// does not add the overlay back, so no receiver is left to bring it back.
		assertEquals(ShadowMediaPlayer.State.END, this.player.getState());
		broadcast(Intent.ACTION_SCREEN_ON);
		idle(1600);
		assertNull(Phone.overlay(this.app));
	}

	@Test
	public void closingDuringTheFadeInRemovesTheOverlay() {
		launch();
		fadeFor(500);
		// Destroying the service partway through the fade must still leave no window behind once
		// the pending steps have run.
		close();
		idle(1500);
		assertNull(Phone.overlay(this.app));
	}

	@Test
	public void screenOffRemovesTheOverlayAndScreenOnFadesItIn() {
		start();
		broadcast(Intent.ACTION_SCREEN_OFF);
		idle(0);
		assertNull(Phone.overlay(this.app));
		broadcast(Intent.ACTION_SCREEN_ON);
		// Screen-on adds the overlay again and fades it in on the same timing as at launch.
		fadeFor(750);
		assertTrue(this.overlay.isAttachedToWindow());
		assertEquals(0.5f, alpha(), 0.05f);
		idle(850);
		assertEquals(1f, alpha(), 0f);
	}

	@Test
	public void headsetPlugPausesPlayback() {
		start();
		tapSong(0);
		broadcast(Intent.ACTION_HEADSET_PLUG);
		idle(0);
		assertPaused();
	}

	@Test
	public void seekBarFollowsPlaybackAndDraggingSeeks() throws InterruptedException {
		start();
		SeekBar seekBar = view(R.id.seekBar1);
		tapSong(0);
		idle(5000);
		// The progress timer runs on its own thread, in real time.
		for (int i = 0; i < 200 && seekBar.getProgress() == 0; i++) {
			Thread.sleep(10);
			idle(0);
		}
		// Progress is counted in seconds: 5000 ms of playback gives 5.
		assertEquals(5, seekBar.getProgress());

		touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2, seekBar.getHeight() / 2);
		assertPaused();
		int dragged = seekBar.getProgress();
		// The song is 100 s long, so pressing at mid-width should land near 50; the wide range
		// allows for the bar's padding.
		assertTrue(dragged > 30 && dragged < 70);
		touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2, seekBar.getHeight() / 2);
		idle(0);
		assertPlaying(0);
		// Releasing resumes playback at the dragged second, times 1000 ms.
		assertEquals(dragged * 1000, this.player.getCurrentPositionRaw());
	}

	@Test
	public void draggingTheOverlayMovesItsWindow() {
		start();
		// The banner takes no touch itself, so a touch on it reaches the overlay's handle.
		View handle = view(R.id.relativeLayout1);
		float y = view(R.id.adView1).getTop() + 10;
		touch(handle, MotionEvent.ACTION_DOWN, 200, y);
		touch(handle, MotionEvent.ACTION_MOVE, 260, y + 30);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.overlay.getLayoutParams();
		// The move of +60, +30 from the down point shows up as the window's x 60 and y 30.
		assertEquals(60, params.x);
		assertEquals(30, params.y);
	}

	@Test
	public void mediaButtonPressesAreLogged() {
		start();
		Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON);
		assertEquals(SMP_S_1.RemoteMediaReceiver.class.getName(),
				this.app.getPackageManager().queryBroadcastReceivers(press, 0).get(0).activityInfo.name);
		this.app.sendBroadcast(press);
		idle(0);
		assertEquals(1, ShadowLog.getLogsForTag("ACTION_MEDIA_BUTTON").size());
	}

	@Test
	public void configurationChangeRelaysOutTheOverlay() {
		start();
		int[] layouts = {0};
		this.overlay.getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
		idle(100);
		// Nothing lays the overlay out again while the looper sits idle, so exactly one layout
		// after the broadcast comes from the configuration change.
		assertEquals(0, layouts[0]);
		broadcast(Intent.ACTION_CONFIGURATION_CHANGED);
		idle(100);
		assertEquals(1, layouts[0]);
	}

}
