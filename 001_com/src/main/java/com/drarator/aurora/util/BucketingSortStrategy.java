/*
 * Sorts a list in place by each element's comparable basis. When the distinct values number fewer
 * than a tenth of the list size, it sorts only those values and rebuilds the list from their
 * groups; otherwise it uses Collections.sort with the comparator.
 */
package com.drarator.aurora.util;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BucketingSortStrategy<T> {
	public static final boolean DEBUG_CHECK_ORDER=false;

	public void sort(List<T> target, DirectComparisonComparator<T> comparator) {
		Multimap<Comparable,T> valueMap=ArrayListMultimap.create();
		
		for (T targetEl:target) {
			Comparable compVal=comparator.getComparableBasis(targetEl);
			valueMap.put(compVal,targetEl);
		}
		// For example, 1000 elements with 50 distinct values take the bucket path, while 100
		// distinct values do not, since 100 < 100 is false.
		if (valueMap.keySet().size()<target.size()/10) { // bucket sort
			performBucketSort(valueMap,target,comparator);
		} else { // use normal sort
			Collections.sort(target,comparator);
		}
	}

	protected void performBucketSort(Multimap<Comparable, T> valueMap, List<T> target,
			DirectComparisonComparator<T> comparator) {
		List<Comparable> values=new ArrayList<Comparable>(valueMap.keySet().size());
		values.addAll(valueMap.keySet());
		Collections.sort(values);
		
		target.clear();
		for (Comparable value:values) {
			// ArrayListMultimap keeps insertion order within a key, so equal elements keep their
			// relative order.
			target.addAll(valueMap.get(value));
		}
	}
}
