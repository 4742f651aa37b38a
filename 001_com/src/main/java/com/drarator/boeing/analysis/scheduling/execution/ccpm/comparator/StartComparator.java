package com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.Comparator;

/**
 * Compares activities by start date. It does <b>not</b> guarantee a unique ordering; e.g. it
 * should not be used to sort TreeSets.
 */
public class StartComparator implements Comparator<CriticalChainActivity> {

		public int compare(CriticalChainActivity act1, CriticalChainActivity act2) {
		// Equal start dates compare as 0, so a TreeSet keeps only one of them.
		return act1.getStartDate().compareTo(act2.getStartDate());
		}

}
