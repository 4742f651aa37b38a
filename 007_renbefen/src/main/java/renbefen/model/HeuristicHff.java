package renbefen.model;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Deque;

/**
 * h-FF: the cost of a relaxed plan, built backwards from the goal by taking for each needed fact
 * the action that reaches it cheapest under h-add; each action counts once.
 */
public class HeuristicHff extends RelaxedHeuristic {

	public HeuristicHff() {
		super(true);
	}

	@Override
	public double estimate(State s) {
		// consumers.length is the number of facts when init ran.
		int[] supporters = new int[consumers.length];
		double[] cost = factCosts(s, supporters);
		BitSet used = new BitSet();
		BitSet seen = new BitSet();
		Deque<Integer> open = new ArrayDeque<>();
		for (int g : goal.facts) {
			// An unreachable goal fact makes the state a dead end.
			if (Double.isInfinite(cost[g])) {
				return Double.POSITIVE_INFINITY;
			}
			open.push(g);
		}
		double h = 0;
		while (!open.isEmpty()) {
			int f = open.pop();
			// A fact needed by several actions is expanded once.
			if (seen.get(f)) {
				continue;
			}
			seen.set(f);
			int a = supporters[f];
			// Facts of s have no supporter and cost nothing; an action supporting several needed
			// facts is counted once.
			if (a < 0 || used.get(a)) {
				continue;
			}
			used.set(a);
			h += actions.get(a).cost;
			for (int p : actions.get(a).pre) {
				open.push(p);
			}
		}
		return h;
	}
}
