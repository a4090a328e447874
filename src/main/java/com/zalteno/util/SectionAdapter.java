/*
 * Maps a list organised as sections of rows onto the flat positions a BaseAdapter uses. Subclasses
 * supply section and row counts plus per-row items, ids and views. getCount caches each section's
 * row count in _list_data. Every final position-based method turns its position into a section and
 * row through getIndexPath, then delegates to the section-based counterpart.
 */
package com.zalteno.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter extends BaseAdapter {
	/**
	 * Filled only by getCount, so getIndexPath uses the counts from the latest getCount call and
	 * maps every position to section 0, row 0 before the first one.
	 */
	List<SectionObject> _list_data = new ArrayList<SectionObject>();

	public abstract Object getSectionItem(int aSection, int aRow);

	public abstract long getSectionItemId(int aSection, int aRow);

	public abstract View getRowView(int aSection, int aRow, View convertView, ViewGroup parent);

	public abstract int getRowCount(int aSection);

	public abstract int getSectionCount();

	public View getHeaderView(int aSection, View convertView, ViewGroup parent) {
		return null;
	};

	public View getFooterView(int aSection, View convertView, ViewGroup parent) {
		return null;
	};

	public boolean containsHeaderViewInSection(int aSection) {
		return false;
	}

	public boolean containsFooterViewInSection(int aSection) {
		return false;
	}

	public boolean isEnabled(int aSection, int aRow) {
		return true;
	}

	public int getItemViewType(int aSection, int aRow) {
		return 1;
	}

	/**
	 * Subtracts each section's row count until the remainder fits. With sections of 2 and 3 rows,
	 * position 3 becomes 3 - 2 = 1, giving {1, 1}. A position at or past the total falls through
	 * and yields {0, 0}.
	 */
	public int[] getIndexPath(int aPosition) {
		int position = aPosition;
		int section = 0;
		int row = 0;
		int len = _list_data.size();
		for (int i = 0; i < len; i++) {
			SectionObject section_obj = _list_data.get(i);
			if (section_obj.rowCount > position) {
				section = i;
				row = position;
				break;
			} else {
				position -= section_obj.rowCount;
			}
		}
		return new int[] { section, row };
	}

	@Override
	public final int getCount() {
		int section_count = getSectionCount();
		int count = 0;
		// Cleared and rebuilt on every call so the cached counts follow changes in the subclass
		// data.
		_list_data.clear();
		for (int i = 0; i < section_count; i++) {
			int row_count = getRowCount(i);
			SectionObject s = new SectionObject();
			s.rowCount = row_count;
			_list_data.add(s);
			count += row_count;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		int[] index_path = getIndexPath(position);
		int section = index_path[0];
		int row = index_path[1];
		return getSectionItem(section, row);
	}

	@Override
	public final long getItemId(int position) {
		int[] index_path = getIndexPath(position);
		int section = index_path[0];
		int row = index_path[1];
		return getSectionItemId(section, row);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int[] index_path = getIndexPath(position);
		int section = index_path[0];
		int row = index_path[1];
		return getRowView(section, row, convertView, parent);
	}

	@Override
	public final boolean isEnabled(int position) {
		int[] index_path = getIndexPath(position);
		int section = index_path[0];
		int row = index_path[1];
		return isEnabled(section, row);
	}

	@Override
	public final int getItemViewType(int position) {
		int[] index_path = getIndexPath(position);
		int section = index_path[0];
		int row = index_path[1];
		return getItemViewType(section, row);
	}

	class SectionObject {
		public int rowCount;
	}
}
