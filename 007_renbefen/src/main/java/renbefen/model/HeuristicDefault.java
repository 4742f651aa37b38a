package renbefen.model;

import java.util.List;

import renbefen.planner.AbstractHeuristic;

/**
 * The default heuristic: the number of goal facts still false times the cost of the cheapest
 * action (each missing fact needs at least one action).
 */
public class HeuristicDefault extends AbstractHeuristic {
	private Goal goal;
	private double minCost;

	@Override
	public void init(World world, Goal goal, List<Action> actions) {
		this.goal = goal;
		// With no actions, minCost stays infinite, so any state missing a goal fact estimates as
		// infinite.
		minCost = Double.POSITIVE_INFINITY;
		for (Action a : actions) {
			minCost = Math.min(minCost, a.cost);
		}
	}

	@Override
	public double estimate(State s) {
		int missing = goal.countUnsatisfied(s);
		// The zero case avoids 0 times infinity, which is NaN, when there are no actions.
		return missing == 0 ? 0 : missing * minCost;
	}
}
