/*
 * Sorts a List in place by recursive quicksort, ordering with the subclass's compare and reporting
 * progress through two hooks. sort partitions the whole list around its first element and hands
 * each side to qsort, which works on half-open ranges. onObjectSortStart fires only for elements
 * visited in that first partition. For lists of two or more elements, each element reaches
 * onObjectSortFinished once with its final index, either as a pivot or as a one-element range.
 */
package com.zalteno.eform.base;

import java.util.Collections;
import java.util.List;

/**
 * Quick Sort For Abstract Object
 */
public abstract class EmsSort<T> {

	public final void swap(List<T> aList, int index1, int index2) {
		if (index1 != index2) {
			Collections.swap(aList, index1, index2);
		}
	}

	public final void sort(List<T> aList) {
		if (aList == null) {
			return;
		}
		int size = aList.size();
		if (size < 2) {
			return;
		}
		int i = 0;
		int j = size;
		T first_node = aList.get(i);
		onObjectSortStart(first_node, i);
		while (true) {
			for (i = i + 1; i < j;) {
				T search_node = aList.get(i);
				onObjectSortStart(search_node, i);
				int compare_value = compare(search_node, first_node);
				if (compare_value > 0) {
					break;
				}
				i++;
			}
			for (j = j - 1; j > i;) {
				T search_node = aList.get(j);
				onObjectSortStart(search_node, j);
				int compare_value = compare(search_node, first_node);
				if (compare_value < 0) {
					break;
				}
				j--;
			}
			if (i >= j) {
				break;
			}
			swap(aList, i, j);
		}
		// When the scans meet on an element greater than the pivot, the pivot goes one slot left.
		// For [2, 3], i and j both stop at 1, so j becomes 0 and the swap does nothing.
		if (i == j) {
			j = j - 1;
		}
		swap(aList, 0, j);
		onObjectSortFinished(first_node, j);
		qsort(aList, 0, j);
		qsort(aList, j + 1, size);
	}

	private final void qsort(List<T> aList, int index1, int index2) {
		// index2 is exclusive
		if (index1 < index2) {
			int i = index1;
			int j = index2;
			T first_node = aList.get(index1);
			if (index2 - index1 == 1) {
				onObjectSortFinished(first_node, index1);
				return;
			}
			while (true) {
				for (i = i + 1; i < j;) {
					T search_node = aList.get(i);
					int compare_value = compare(search_node, first_node);
					if (compare_value > 0) {
						break;
					}
					i++;
				}
				for (j = j - 1; j > i;) {
					T search_node = aList.get(j);
					int compare_value = compare(search_node, first_node);
					if (compare_value < 0) {
						break;
					}
					j--;
				}
				if (i >= j) {
					break;
				}
				swap(aList, i, j);
			}
			if (i == j) {
				j = j - 1;
			}
			swap(aList, index1, j);
			onObjectSortFinished(first_node, j);
			qsort(aList, index1, j);
			qsort(aList, j + 1, index2);
		}

	}

	public abstract int compare(T aCompareNode1, T aCompareNode2);

	public abstract void onObjectSortStart(T aListNode, int aNodeIndex);

	public abstract void onObjectSortFinished(T aListNode, int aNodeIndex);
}
