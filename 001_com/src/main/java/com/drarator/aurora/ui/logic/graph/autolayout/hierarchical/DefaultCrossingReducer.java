/*
 * Reduces edge crossings of a ProperHierarchy in two phases, reporting progress and stopping on
 * cancellation through the Arranger. Phase 1 sweeps levels down with colOrdering and up with
 * rowOrdering until a full pass reorders nothing or its iteration limit is reached. Phase 2 tries
 * rowReversion upwards and colReversion downwards, rerunning phase 1 after each reversion that
 * reports a change. With tracking on, the hierarchy's best snapshot is returned instead of the
 * input.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.view.arrangement.Arranger;

public class DefaultCrossingReducer implements CrossingReducer
{
	private final boolean _trackMinCrossings;
	private int _phase1Iterations = 1;
	private int _phase2Iterations = 1;
	private final Arranger _arranger;
	/**
	 * Shares of the reported percentage: phase 1 progress is worth 5 points and phase 2 progress
	 * 95.
	 */
	private final static double PHASE1_PORTION = 0.05;
	private final static double PHASE2_PORTION = 0.95;

	public DefaultCrossingReducer(int phase1Iterations, int phase2Iterations, boolean trackMinCrossings, Arranger arranger)
	{
		_phase1Iterations = phase1Iterations;
		_phase2Iterations = phase2Iterations;
		_trackMinCrossings = trackMinCrossings;
		_arranger = arranger;
	}

	@Override
	public boolean isTrackMinCrossings()
	{
		return _trackMinCrossings;
	}

	@Override
	public ProperHierarchy reduceCrossing(ProperHierarchy hierarchy)
	{
		long startTime = System.currentTimeMillis();
		reduceCrossingPhase1(hierarchy, true);
		long endTime = System.currentTimeMillis();
		System.out.println("reduce crossing phase1 took " + (endTime - startTime) / 1000.0);

		updateProgress(1);

		startTime = System.currentTimeMillis();
		reduceCrossingPhase2(hierarchy);
		endTime = System.currentTimeMillis();
		System.out.println("reduce crossing phase2 took " + (endTime - startTime) / 1000.0);

		updateProgress(1, 1);

		ProperHierarchy result = hierarchy;
		if (_trackMinCrossings)
		{
			result = hierarchy.best;
			System.out.println("minimum number of crossings = " + result.minTotalCrossings);
		}

		// With tracking, the stored count of the best hierarchy is printed; otherwise crossings
		// are recounted.
		System.out.println("final number of crossings = " + (_trackMinCrossings ? result.totalCrossings : result.getTotalNumberOfCrossings()));
		return result;
	}

	private void reduceCrossingPhase1(ProperHierarchy hierarchy, boolean updateProgress)
	{
		for (int i = 0; i < _phase1Iterations && !_arranger.isCanceled(); i++)
		{
			if (updateProgress)
				updateProgress((double) i / (double) _phase1Iterations);

			// downward iteration
			int l = 0;
			boolean reordered = false;
			while (l < hierarchy.getLevelCount() - 1)
			{
				reordered |= hierarchy.colOrdering(l++);
			} /* while */

			// upward iteration
			l--;
			while (l >= 0)
			{
				reordered |= hierarchy.rowOrdering(l--);
			} /* while */

			if (!reordered)
			{
				break;
			}
		} /* for */
	}

	private void reduceCrossingPhase2(ProperHierarchy hierarchy)
	{
		double progressPerIteration = 1.0 / (double) _phase2Iterations;

		for (int i = 0; i < _phase2Iterations && !_arranger.isCanceled(); i++)
		{
			updateProgress(1, progressPerIteration * i);

			// row reversion (upwards)
			int l = hierarchy.getLevelCount() - 2;
			int initialL = l;
			int iterations = 0;

			while (l >= 0 && !_arranger.isCanceled())
			{
				// The upward sweep fills the first half of this iteration's share of phase 2 and
				// the downward sweep the second half.
				double progress = progressPerIteration * (i + calculateProgress(initialL, l, 0, iterations++) / 2);
				updateProgress(1, progress);

				if (hierarchy.rowReversion(l--))
				{
					reduceCrossingPhase1(hierarchy, false);
				}
			} /* while */

			// col reversion (downwards)
			l++;
			initialL = l;
			iterations = 0;

			while (l < hierarchy.getLevelCount() - 1 && !_arranger.isCanceled())
			{
				double progress = progressPerIteration * (i + 0.5 + calculateProgress(initialL, l, hierarchy.getLevelCount() - 1, iterations++) / 2);
				updateProgress(1, progress);

				if (hierarchy.colReversion(l++))
				{
					reduceCrossingPhase1(hierarchy, false);
				}
			} /* while */
		}
	}

	/**
	 * Estimates the finished fraction of a sweep by extrapolating steps per iteration; e.g.
	 * initial 8, current 5, target 0 after 3 iterations is mirrored to 3 steps at 1 per iteration
	 * with 5 left, giving 3 / 8 = 0.375.
	 */
	private static double calculateProgress(int initial, int current, int target, int iterations)
	{
		if (iterations == 0)
			return 0;

		if (target < initial)
		{
			target = -target;
			initial = -initial;
			current = -current;
		}

		double progress = current - initial;
		double progressPerIteration = progress / iterations;
		double remaining = target - current;
		double iterationsRemaining = remaining / progressPerIteration;
		return iterations / (iterations + iterationsRemaining);
	}

	private void updateProgress(double phase1Progress)
	{
		updateProgress(phase1Progress, 0);
	}

	private void updateProgress(double phase1Progress, double phase2Progress)
	{
		String description = String.format("Reduce crossings phase %d", phase1Progress < 1 ? 1 : 2);

		// E.g. phase 1 done and phase 2 half done gives (int) (100 * (0.05 + 0.475)) = 52.
		int percentComplete = (int) (100.0 * (PHASE1_PORTION * phase1Progress + PHASE2_PORTION * phase2Progress));
		_arranger.fireArrangeUpdate(description, 4, percentComplete);
	}
}
