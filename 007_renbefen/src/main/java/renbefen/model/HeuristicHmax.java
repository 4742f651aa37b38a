package renbefen.model;

/**
 * h-max: the cost of the most expensive goal fact in the relaxed problem, where an action needs
 * its most expensive precondition. It never overestimates, so with weight 1 the plans are optimal.
 */
public class HeuristicHmax extends RelaxedHeuristic {

	public HeuristicHmax() {
		// False: preconditions and goal facts take their maximum cost.
		super(false);
	}

	@Override
	public double estimate(State s) {
		return goalCost(factCosts(s, null));
	}
}
