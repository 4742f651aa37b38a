package renbefen.model;

/**
 * h-add: the sum of the goal facts' costs in the relaxed problem, where an action needs the sum of
 * its preconditions' costs. Better informed than h-max but may overestimate.
 */
public class HeuristicHadd extends RelaxedHeuristic {

	public HeuristicHadd() {
		// True: preconditions and goal facts sum their costs.
		super(true);
	}

	@Override
	public double estimate(State s) {
		return goalCost(factCosts(s, null));
	}
}
