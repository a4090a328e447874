/*
 * Holds forms as children of a box node and reorders them by received date, title or priority.
 * Each child element met while building the box is wrapped as an EmsForm under its own name, so
 * the sort hooks and comparators can cast children to EmsForm. Each sort method takes the list
 * from getAllChilds and hands it to an EmsSort subclass. That subclass's onObjectSortStart stores
 * a long per form with setCompareValue, and its compare reads those longs back, either as the only
 * key or as the tie-breaker after title or priority. Two helpers compare two forms' titles and
 * reduce the result to -1, 0 or 1.
 */
package com.zalteno.eform;

import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsSort;
import com.zalteno.eform.base.EmsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;

public class EmsBox extends EmsNode
	{
	public EmsBox()
		{
		}

	public EmsBox(final String aName)
		{
		super(aName);
		}

	public EmsBox(final EmsNode aBox)
		{
		super(aBox);
		}

	@Override
	public EmsNode createChild(final String aChildName, final Attributes aAttributeSet)
		{
		// Every child becomes an EmsForm whatever its tag name, and the attribute set is not read
		// here. A child of any other class would make the EmsForm casts in the sort code throw
		// ClassCastException.
		final EmsNode child_node = new EmsForm(aChildName);
		addChild(child_node);

		return child_node;
		}

	/**
	 * Orders forms with the newest received date first. If getAllChilds gives null, the method
	 * returns without sorting.
	 */
	public void sortByDateInverse()
		{
		final List<EmsNode> childs = getAllChilds();
		if (childs != null)
			{
			final EmsSort<EmsNode> sorter = new EmsSort<EmsNode>()
				{
				@Override
				public void onObjectSortStart(final EmsNode aObj, final int aIndex)
					{
					final EmsForm form = (EmsForm)aObj;
					final String attribute_value = form.getReceivedDate();
					// A missing or empty receivedDate gets compare value 0, as an unparsable one
					// does below. That is the epoch, so such forms count as oldest: they sort last
					// here and first in sortByDate.
					if ( (attribute_value != null) && (attribute_value.length() != 0))
						{
						// e.g. 2011-12-23 16:46:29 +0800
						final SimpleDateFormat formatter = new SimpleDateFormat(EmsDefs.DEFAULT_DATE_FORMAT);
						try
							{
							// The text must match DEFAULT_DATE_FORMAT, including the zone offset.
							// On a ParseException the stack trace is printed and the form falls
							// back to 0, so one bad date does not stop the sort.
							final Date date = formatter.parse(attribute_value);
							form.setCompareValue(date.getTime());
							}
						catch (final ParseException e)
							{
							e.printStackTrace();
							form.setCompareValue(0L);
							}
						}
					else
						{
						form.setCompareValue(0L);
						}
					}

				@Override
				public void onObjectSortFinished(final EmsNode aObj, final int aIndex)
					{
					}

				@Override
				public int compare(final EmsNode obj1, final EmsNode obj2)
					{
					int result = 0;

					// The subtraction order is the reverse of sortByDate's, which gives descending
					// order. Example: obj1 at 1000 ms and obj2 at 2000 ms give 2000 - 1000 = 1000
					// > 0, so 1 is returned and obj2 goes ahead of obj1. The long difference is
					// reduced to -1, 0 or 1, not cast to int.
					final long compare_result = obj2.getCompareValue() - obj1.getCompareValue();
					if (compare_result > 0L)
						{
						result = 1;
						}
					else if (compare_result < 0L)
						{
						result = -1;
						}

					return result;
					}
				};
			sorter.sort(childs);
			}
		}

	/**
	 * Uses the same date hook as sortByDateInverse, but compare subtracts in natural order. The
	 * oldest receivedDate comes first, led by forms stored at 0.
	 */
	public void sortByDate()
		{
		final List<EmsNode> childs = getAllChilds();
		if (childs != null)
			{
			final EmsSort<EmsNode> sorter = new EmsSort<EmsNode>()
				{
				@Override
				public void onObjectSortStart(final EmsNode aObj, final int aIndex)
					{
					final EmsForm form = (EmsForm)aObj;
					final String attribute_value = form.getReceivedDate();
					if ( (attribute_value != null) && (attribute_value.length() != 0))
						{
						final SimpleDateFormat formatter = new SimpleDateFormat(EmsDefs.DEFAULT_DATE_FORMAT);
						try
							{
							final Date date = formatter.parse(attribute_value);
							form.setCompareValue(date.getTime());
							}
						catch (final ParseException e)
							{
							e.printStackTrace();
							form.setCompareValue(0L);
							}
						}
					else
						{
						form.setCompareValue(0L);
						}
					}

				@Override
				public void onObjectSortFinished(final EmsNode aObj, final int aIndex)
					{
					}

				@Override
				public int compare(final EmsNode obj1, final EmsNode obj2)
					{
					int result = 0;

					final long compare_result = obj1.getCompareValue() - obj2.getCompareValue();
					if (compare_result > 0L)
						{
						result = 1;
						}
					else if (compare_result < 0L)
						{
						result = -1;
						}

					return result;
					}
				};
			sorter.sort(childs);
			}
		}

	/**
	 * Sorts by EmsUtils.compareString on the titles; equal titles fall back to received date,
	 * oldest first. That is why this hook still fills the date compare values.
	 */
	public void sortByTitle()
		{
		final List<EmsNode> childs = getAllChilds();
		if (childs != null)
			{
			final EmsSort<EmsNode> sorter = new EmsSort<EmsNode>()
				{
				@Override
				public void onObjectSortStart(final EmsNode aObj, final int aIndex)
					{
					final EmsForm form = (EmsForm)aObj;
					final String attribute_value = form.getReceivedDate();
					if ( (attribute_value != null) && (attribute_value.length() != 0))
						{
						final SimpleDateFormat formatter = new SimpleDateFormat(EmsDefs.DEFAULT_DATE_FORMAT);
						try
							{
							final Date date = formatter.parse(attribute_value);
							form.setCompareValue(date.getTime());
							}
						catch (final ParseException e)
							{
							e.printStackTrace();
							form.setCompareValue(0L);
							}
						}
					else
						{
						form.setCompareValue(0L);
						}
					}

				@Override
				public void onObjectSortFinished(final EmsNode aObj, final int aIndex)
					{
					}

				@Override
				public int compare(final EmsNode obj1, final EmsNode obj2)
					{
					int result = 0;

					final EmsForm form1 = (EmsForm)obj1;
					final EmsForm form2 = (EmsForm)obj2;

					// The compareString result is kept unclamped, and only a result of 0 lets the
					// received date decide.
					result = EmsUtils.compareString(form1.getTitle(), form2.getTitle());
					if (result == 0)
						{
						final long compare_value = obj1.getCompareValue() - obj2.getCompareValue();
						if (compare_value > 0L)
							{
							result = 1;
							}
						else if (compare_value < 0L)
							{
							result = -1;
							}
						else
							{
							result = 0;
							}
						}

					return result;
					}

				};
			sorter.sort(childs);
			}
		}

	/**
	 * Reverses both keys of sortByTitle: titles go in descending compareString order, and on equal
	 * titles the newest date comes first.
	 */
	public void sortByTitleInverse()
		{
		final List<EmsNode> childs = getAllChilds();
		if (childs != null)
			{
			final EmsSort<EmsNode> sorter = new EmsSort<EmsNode>()
				{
				@Override
				public void onObjectSortStart(final EmsNode aObj, final int aIndex)
					{
					final EmsForm form = (EmsForm)aObj;
					final String attribute_value = form.getReceivedDate();
					if ( (attribute_value != null) && (attribute_value.length() != 0))
						{
						final SimpleDateFormat formatter = new SimpleDateFormat(EmsDefs.DEFAULT_DATE_FORMAT);
						try
							{
							final Date date = formatter.parse(attribute_value);
							form.setCompareValue(date.getTime());
							}
						catch (final ParseException e)
							{
							e.printStackTrace();
							form.setCompareValue(0L);
							}
						}
					else
						{
						form.setCompareValue(0L);
						}
					}

				@Override
				public void onObjectSortFinished(final EmsNode aObj, final int aIndex)
					{
					}

				@Override
				public int compare(final EmsNode obj1, final EmsNode obj2)
					{
					int result = 0;

					final EmsForm form1 = (EmsForm)obj1;
					final EmsForm form2 = (EmsForm)obj2;

					// Negating flips the title order. The tie-break below swaps obj1 and obj2 to
					// flip the date order the same way.
					result = -EmsUtils.compareString(form1.getTitle(), form2.getTitle());
					if (result == 0)
						{
						final long compare_value = obj2.getCompareValue() - obj1.getCompareValue();
						if (compare_value > 0L)
							{
							result = 1;
							}
						else if (compare_value < 0L)
							{
							result = -1;
							}
						else
							{
							result = 0;
							}
						}

					return result;
					}

				};
			sorter.sort(childs);
			}
		}

	/**
	 * Puts the highest priority number first; equal priorities go oldest received date first.
	 */
	public void sortByPriority()
		{
		final List<EmsNode> childs = getAllChilds();
		if (childs != null)
			{
			final EmsSort<EmsNode> sorter = new EmsSort<EmsNode>()
				{
				@Override
				public void onObjectSortStart(final EmsNode aObj, final int aIndex)
					{
					final EmsForm form = (EmsForm)aObj;
					final String attribute_value = form.getReceivedDate();
					if ( (attribute_value != null) && (attribute_value.length() != 0))
						{
						final SimpleDateFormat formatter = new SimpleDateFormat(EmsDefs.DEFAULT_DATE_FORMAT);
						try
							{
							final Date date = formatter.parse(attribute_value);
							form.setCompareValue(date.getTime());
							}
						catch (final ParseException e)
							{
							e.printStackTrace();
							form.setCompareValue(0L);
							}
						}
					else
						{
						form.setCompareValue(0L);
						}
					}

				@Override
				public void onObjectSortFinished(final EmsNode aObj, final int aIndex)
					{
					}

				@Override
				public int compare(final EmsNode obj1, final EmsNode obj2)
					{
					int result = 0;

					final EmsForm form1 = (EmsForm)obj1;
					final EmsForm form2 = (EmsForm)obj2;

					// Example: form1 at priority 2 and form2 at 0 give 2 - 0 = 2, negated to -2,
					// so form1 sorts ahead.
					result = form1.getPriority() - form2.getPriority();
					result = -result;
					if (result == 0)
						{
						final long compare_value = obj1.getCompareValue() - obj2.getCompareValue();
						if (compare_value > 0L)
							{
							result = 1;
							}
						else if (compare_value < 0L)
							{
							result = -1;
							}
						else
							{
							result = 0;
							}
						}

					return result;
					}

				};
			sorter.sort(childs);
			}
		}

	/**
	 * Puts the lowest priority number first; equal priorities go newest received date first.
	 */
	public void sortByPriorityInverse()
		{
		final List<EmsNode> childs = getAllChilds();
		if (childs != null)
			{
			final EmsSort<EmsNode> sorter = new EmsSort<EmsNode>()
				{
				@Override
				public void onObjectSortStart(final EmsNode aObj, final int aIndex)
					{
					final EmsForm form = (EmsForm)aObj;
					final String attribute_value = form.getReceivedDate();
					if ( (attribute_value != null) && (attribute_value.length() != 0))
						{
						final SimpleDateFormat formatter = new SimpleDateFormat(EmsDefs.DEFAULT_DATE_FORMAT);
						try
							{
							final Date date = formatter.parse(attribute_value);
							form.setCompareValue(date.getTime());
							}
						catch (final ParseException e)
							{
							e.printStackTrace();
							form.setCompareValue(0L);
							}
						}
					else
						{
						form.setCompareValue(0L);
						}
					}

				@Override
				public void onObjectSortFinished(final EmsNode aObj, final int aIndex)
					{
					}

				@Override
				public int compare(final EmsNode obj1, final EmsNode obj2)
					{
					int result = 0;

					final EmsForm form1 = (EmsForm)obj1;
					final EmsForm form2 = (EmsForm)obj2;

					// form2 - form1 negated equals form1 - form2. Priorities 0 and 2 give 2, then
					// -2, so the priority-0 form comes first.
					result = form2.getPriority() - form1.getPriority();
					result = -result;
					if (result == 0)
						{
						final long compare_value = obj2.getCompareValue() - obj1.getCompareValue();
						if (compare_value > 0L)
							{
							result = 1;
							}
						else if (compare_value < 0L)
							{
							result = -1;
							}
						else
							{
							result = 0;
							}
						}

					return result;
					}

				};
			sorter.sort(childs);
			}
		}

	/**
	 * Returns 1 when the first title sorts before the second by EmsUtils.compareString, -1 when it
	 * sorts after, and 0 when they are equal. This is the reverse of compareTitle.
	 */
	public int compareTitleInverse(final EmsForm aForm1, final EmsForm aForm2)
		{
		int result = 0;

		final String str1 = aForm1.getTitle();
		final String str2 = aForm2.getTitle();

		result = EmsUtils.compareString(str1, str2);
		if (result < 0)
			{
			result = 1;
			}
		else if (result > 0)
			{
			result = -1;
			}

		return result;
		}

	/**
	 * Reduces EmsUtils.compareString to -1, 0 or 1 in the same direction; for example, a result of
	 * 7 becomes 1.
	 */
	public int compareTitle(final EmsForm aForm1, final EmsForm aForm2)
		{
		int result = 0;

		final String str1 = aForm1.getTitle();
		final String str2 = aForm2.getTitle();

		result = EmsUtils.compareString(str1, str2);
		if (result > 0)
			{
			result = 1;
			}
		else if (result < 0)
			{
			result = -1;
			}

		return result;
		}
	}
