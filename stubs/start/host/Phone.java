// The start (README's run command): stands in for the phone that runs the app. Robolectric is the
// host; this class does the host's part alone. It fills the host's media store with the audio files
// under -Dmusic, launches MainActivity, taps its button, runs the service that the tap asked for,
// and prints what the user then sees.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevio.screenmusicplayer.MainActivity;
import com.galtevio.screenmusicplayer.R;
import com.galtevio.screenmusicplayer.service.SMP_S_1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	/**
	 * Puts one song in the host's media store, under Music/<album>/<file>, and gives the host's
	 * player its duration for the path that the store gives it. Returns that path.
	 */
	public static String song(Context context, String title, String album, String file, long duration) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.DURATION, duration);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, file);
		values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/" + album + "/");
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		String path;
		try (Cursor row = context.getContentResolver().query(uri, new String[] {MediaStore.Audio.Media.DATA}, null, null, null)) {
			row.moveToFirst();
			path = row.getString(0);
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
		return path;
	}

	/** Runs the service that the app asked the host to start, and lists it as running. */
	public static ServiceController<SMP_S_1> startService(Application app) {
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<SMP_S_1> service = Robolectric.buildService(SMP_S_1.class, intent).create().startCommand(0, 1);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = intent.getComponent();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		return service;
	}

	/** The overlay's window, or null while the app has none added. */
	public static View overlay(Application app) {
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (window.findViewById(R.id.listView1) != null) {
				return window;
			}
		}
		return null;
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String music = System.getProperty("music");
		if (music != null && new File(music).isDirectory()) {
			List<Path> files;
			try (Stream<Path> walk = Files.walk(Paths.get(music))) {
				files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			}
			for (Path file : files) {
				AudioFileFormat format;
				try {
					format = AudioSystem.getAudioFileFormat(file.toFile());
				} catch (Exception notAudio) {
					continue;
				}
				String name = file.getFileName().toString();
				long duration = (long) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
				song(app, name.replaceFirst("\\.[^.]*$", ""), file.getParent().getFileName().toString(), name, duration);
			}
		}

		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		View button = launcher.get().findViewById(R.id.button1);
		button.performClick();
		startService(app);
		launcher.pause().resume();
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);

		View overlay = overlay(app);
		System.out.println("overlay attached: " + (overlay != null && overlay.isAttachedToWindow()));
		if (overlay != null) {
			ListAdapter rows = ((ListView) overlay.findViewById(R.id.listView1)).getAdapter();
			System.out.println("songs: " + rows.getCount());
			for (int i = 0; i < rows.getCount(); i++) {
				View row = rows.getView(i, null, null);
				System.out.println("  " + ((TextView) row.findViewById(R.id.textView1)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.textView3)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.textView4)).getText());
			}
		}
		int shown = shadowOf(button.getBackground()).getCreatedFromResId();
		System.out.println("on/off button: " + (shown == R.drawable.turn_on ? "on" : "off"));
	}

}
