package renbefen.planner;

import java.util.List;

import renbefen.model.Action;
import renbefen.model.Goal;
import renbefen.model.State;
import renbefen.model.World;

/**
 * An estimate of the cost still to pay from a state to the goal. The planner orders the states by
 * cost so far plus {@link #weight} times this estimate.
 */
public abstract class AbstractHeuristic {
	/** Factor applied to the estimate (1 keeps it as is; above 1 trades plan cost for speed). */
	public double weight = 1.0;

	/** Prepares the heuristic for one problem; called once before the search. */
	public abstract void init(World world, Goal goal, List<Action> actions);

	/**
	 * The estimate for {@code s}, or {@link Double#POSITIVE_INFINITY} when the goal cannot be
	 * reached from it. Called from several threads at once.
	 */
	public abstract double estimate(State s);

	/** The weighted estimate. */
	public double evaluate(State s) {
		double h = estimate(s);
		// Infinity is returned unweighted: a weight of 0 would otherwise turn it into NaN.
		return Double.isInfinite(h) ? h : weight * h;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " (weight " + weight + ")";
	}
}
