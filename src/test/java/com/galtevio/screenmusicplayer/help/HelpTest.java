/*
 * Checks Help.getDuration on millisecond counts: it shows mm:ss under an hour, h:mm:ss from
 * 3600000 on, and it drops leftover milliseconds, as 3599999 giving 59:59 shows.
 */
package com.galtevio.screenmusicplayer.help;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {

	@Test
	public void durationShowsHoursOnlyPastAnHour() {
		assertEquals("01:05", Help.getDuration(65000));
		assertEquals("59:59", Help.getDuration(3599999));
		assertEquals("1:00:00", Help.getDuration(3600000));
		assertEquals("1:02:05", Help.getDuration(3725000));
	}

}
