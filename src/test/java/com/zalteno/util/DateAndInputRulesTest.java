/*
 * Pins three utility behaviours: StringUtils.formatDate turns a slash date-time into month, day
 * and an unpadded hour and minute, with text that differs between morning and afternoon;
 * DateTimeUtil strips a zone offset and round-trips zone-free texts; StringUtils.isEmailFormat
 * rejects malformed addresses.
 */
package com.zalteno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/**
 * Date texts the pages show and store, and the e-mail check of the member forms.
 */
public class DateAndInputRulesTest {

	@Test
	public void formatDateShowsMonthDayAndHalfDay() {
		String afternoon = StringUtils.formatDate("2012/05/17 14:05:00");
		String morning = StringUtils.formatDate("2012/05/17 09:30:00");
		// \D+ accepts any non-digit separators, so only the numbers and their order are fixed
		// here.
		assertTrue(afternoon, afternoon.matches("5\\D+17\\D+14:05"));
		assertTrue(morning, morning.matches("5\\D+17\\D+9:30"));
		assertNotEquals(afternoon.replace("14:05", ""), morning.replace("9:30", ""));
		assertEquals("2012/05/17", StringUtils.formatDate("2012/05/17"));
	}

	@Test
	public void storedDatesDropTheZoneAndParseBack() throws Exception {
		assertEquals("2012-01-05 01:01:01", DateTimeUtil.trimDateTimeZoneString("2012-01-05 01:01:01 +0800"));
		Date date = DateTimeUtil.parseDateTimeString("2012-01-05 01:01:01");
		assertEquals("2012-01-05 01:01:01", DateTimeUtil.formatDateWithoutZone(date.getTime()));
		// 3661000 ms is 1 h + 1 min + 1 s (3600000 + 60000 + 1000), so the date-only parse must
		// give midnight of that same day.
		assertEquals(date.getTime(), DateTimeUtil.parseDateString("2012-01-05").getTime() + 3661000L);
	}

	@Test
	public void emailNeedsOneAtAndCleanDots() {
		assertTrue(StringUtils.isEmailFormat("mei.lin+ci@mail.example.com"));
		assertFalse(StringUtils.isEmailFormat("mei@lin@example.com"));
		assertFalse(StringUtils.isEmailFormat("mei..lin@example.com"));
		assertFalse(StringUtils.isEmailFormat("mei@example.com."));
		assertFalse(StringUtils.isEmailFormat("@example.com"));
	}
}
