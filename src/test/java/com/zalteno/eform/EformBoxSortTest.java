/*
 * Checks EmsBox.sortByDate on five forms whose received dates include an empty one and one without
 * time or zone. These two, f2 and f4, end up first with a compare value of 0, and the three full
 * dates follow oldest first.
 */
package com.zalteno.eform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Sorting the forms of a box by their received date.
 */
public class EformBoxSortTest {

	@Test
	public void sortByDatePutsOldestFirstAndBadDatesBeforeAll() {
		EmsBox box = new EmsBox("Inbox");
		String[] dates = { "2012-06-07 01:01:01 +0800", "2012-01-05 01:01:01 +0800", "", "2012-03-19 01:01:01 +0800", "2012-01-05" };
		for (int i = 0; i < dates.length; i++) {
			EmsForm form = new EmsForm("f" + i);
			form.setReceivedDate(dates[i]);
			box.addChild(form);
		}
		box.sortByDate();
		StringBuilder order = new StringBuilder();
		// Starting at index 2 skips the two forms with compare value 0, whose order between
		// themselves is not checked.
		for (int i = 2; i < box.getChildSize(); i++) {
			order.append(box.getChild(i).getName());
		}
		assertEquals("f1f3f0", order.toString());
		assertEquals(0L, box.getChild(0).getCompareValue());
		assertEquals(0L, box.getChild(1).getCompareValue());
	}
}
