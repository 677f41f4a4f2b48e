/*
 * Checks the adapter's filter on two songs. Text kept a row if it matched, ignoring case, any of
 * the row's title, folder, path, folder id or duration. Empty text brings back every row.
 */
package com.galtevio.screenmusicplayer.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galtevio.screenmusicplayer.data.DataMusic;
import com.galtevio.screenmusicplayer.enums.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

	/**
	 * The two songs differ in every field checked, so each filter string below can match only one
	 * of them.
	 */
	private final ListAdapter<DataMusic> adapter = new ListAdapter<DataMusic>(RuntimeEnvironment.getApplication(), new ArrayList<DataMusic>(Arrays.asList(
			new DataMusic(0, 11L, "Rain", "Alpha", 7L, 65000L, "/music/x1.mp3", false),
			new DataMusic(1, 12L, "Snow", "Beta", 8L, 120000L, "/music/x2.mp3", false))), Enums.TipListe.ListType1);

	/**
	 * The filter publishes its results through the main looper, so the looper must idle before
	 * getCount shows the new rows. The titles come back joined by spaces, or as "" when no row is
	 * left.
	 */
	private String filter(String text) {
		this.adapter.getFilter().filter(text);
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < this.adapter.getCount(); i++) {
			titles.append(((DataMusic) this.adapter.getItem(i)).getSong_title()).append(' ');
		}
		return titles.toString().trim();
	}

	@Test
	public void filterMatchesAnyFieldIgnoringCaseAndEmptyTextShowsAll() {
		assertEquals("Rain", filter("rAIn"));
		assertEquals("Snow", filter("beta"));
		// Matches the path /music/x2.mp3 despite the different case.
		assertEquals("Snow", filter("X2"));
		// Only Rain's folder id 7 contains a 7; none of Snow's numbers, nor Rain's 65000, does.
		assertEquals("Rain", filter("7"));
		assertEquals("Snow", filter("120000"));
		assertEquals("", filter("hail"));
		// After the earlier filters narrowed the list, empty text restores both rows in their
		// first order.
		assertEquals("Rain Snow", filter(""));
	}

}
