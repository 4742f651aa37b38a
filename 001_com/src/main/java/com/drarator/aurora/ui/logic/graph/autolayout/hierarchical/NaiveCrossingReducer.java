/*
 * Repeats sweeps over the hierarchy: column ordering runs down through the levels, then row
 * ordering runs back up. It stops after 200 sweeps, or once more than 3 sweeps in a row fail to
 * lower minTotalCrossings. It returns hierarchy.best, which is the hierarchy itself unless a
 * better copy was stored. It returns null if any exception occurs.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reduces crossings by repeated layer sweeps
 */
public class NaiveCrossingReducer implements CrossingReducer {
	private static final Logger LOGGER = LoggerFactory.getLogger(NaiveCrossingReducer.class); 
	//maximum number of successive sweeps without improvement in the number of crossings
	private final static int THRESHOLD = 3; 
	private final static int MAX_ITERATION = 200;
	PrintStream ps;
	
	@Override
	public ProperHierarchy reduceCrossing(ProperHierarchy hierarchy) {
		try {
			long t = System.currentTimeMillis();
			int pass = 0, lastBest = hierarchy.minTotalCrossings;
			for (int i = 0; i < MAX_ITERATION; i++) { 
				sweep(hierarchy);
				if (hierarchy.minTotalCrossings < lastBest) {
					pass = 0;
					lastBest = hierarchy.minTotalCrossings;
				} else {
					// pass counts sweeps in a row without improvement, so the fourth such sweep
					// ends the loop.
					if (++pass > THRESHOLD)
						break;
				}
			}
			long t2 = System.currentTimeMillis();
			System.out.println("No. of crossings = " + hierarchy.best.minTotalCrossings);
			System.out.println("reduce crossings took " + (t2 - t) / 1000.0);
			return hierarchy.best;
		} catch (Exception ex) {
			LOGGER.error("Unexpected exception", ex); 
			return null;
		}
	}

	// down sweep ordering columns, then up sweep ordering rows
	private void sweep(ProperHierarchy hierarchy) {
		// Uses levels 0 to count-2, since each ordering works on a layer and the one below it.
		for (int i = 0; i < hierarchy.getLevelCount()-1; i++)
			hierarchy.colOrdering(i);
		for (int i = hierarchy.getLevelCount()-2; i >= 0; i--)
			hierarchy.rowOrdering(i);
	}

	@Override
	public boolean isTrackMinCrossings() { return true; }
}
