package renbefen.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

import renbefen.planner.AbstractHeuristic;

/**
 * Base of the heuristics computed on the relaxed problem (delete effects ignored): the cost of
 * every fact from a state, found by a Dijkstra-like propagation in which an action's
 * preconditions cost their maximum (h-max) or their sum (h-add).
 */
public abstract class RelaxedHeuristic extends AbstractHeuristic {
	protected World world;
	protected Goal goal;
	protected List<Action> actions;
	/** For each fact, the actions that need it. */
	protected int[][] consumers;
	private final boolean sum;

	protected RelaxedHeuristic(boolean sum) {
		this.sum = sum;
	}

	@Override
	public void init(World world, Goal goal, List<Action> actions) {
		this.world = world;
		this.goal = goal;
		this.actions = actions;
		int nbFacts = world.nbFacts();
		List<List<Integer>> cons = new ArrayList<>();
		for (int f = 0; f < nbFacts; f++) {
			cons.add(new ArrayList<>());
		}
		for (int i = 0; i < actions.size(); i++) {
			for (int p : actions.get(i).pre) {
				cons.get(p).add(i);
			}
		}
		consumers = new int[nbFacts][];
		for (int f = 0; f < nbFacts; f++) {
			consumers[f] = cons.get(f).stream().mapToInt(Integer::intValue).toArray();
		}
	}

	/**
	 * The relaxed cost of every fact from {@code s} (infinite when unreachable). When
	 * {@code supporters} is given, it receives for each fact the action that reached it cheapest
	 * (-1 for the facts of {@code s}).
	 */
	protected double[] factCosts(State s, int[] supporters) {
		int nbFacts = consumers.length;
		double[] cost = new double[nbFacts];
		Arrays.fill(cost, Double.POSITIVE_INFINITY);
		if (supporters != null) {
			Arrays.fill(supporters, -1);
		}
		// missing[i] counts the preconditions of action i not yet reached; the action fires when
		// it drops to zero.
		int[] missing = new int[actions.size()];
		double[] preCost = new double[actions.size()];
		// Entries are {cost, fact}; the fact number is held exactly as a double.
		PriorityQueue<double[]> queue = new PriorityQueue<>((x, y) -> Double.compare(x[0], y[0]));
		for (int f = s.facts.nextSetBit(0); f >= 0 && f < nbFacts; f = s.facts.nextSetBit(f + 1)) {
			cost[f] = 0;
			queue.add(new double[] {0, f});
		}
		for (int i = 0; i < missing.length; i++) {
			missing[i] = actions.get(i).pre.length;
			if (missing[i] == 0) {
				// Actions without preconditions fire at once, at their own cost.
				reach(i, 0, cost, supporters, queue);
			}
		}
		while (!queue.isEmpty()) {
			double[] top = queue.poll();
			int f = (int) top[1];
			// A stale entry for a fact that was later queued cheaper. Skipping it keeps each
			// fact's consumers decremented once, provided action costs are non-negative.
			if (top[0] > cost[f]) {
				continue;
			}
			for (int i : consumers[f]) {
				// For example, preconditions costing 2 and 3 give 5 under h-add and 3 under h-max.
				preCost[i] = sum ? preCost[i] + cost[f] : Math.max(preCost[i], cost[f]);
				if (--missing[i] == 0) {
					reach(i, preCost[i], cost, supporters, queue);
				}
			}
		}
		return cost;
	}

	private void reach(int i, double pre, double[] cost, int[] supporters, PriorityQueue<double[]> queue) {
		Action a = actions.get(i);
		double c = pre + a.cost;
		for (int q : a.add) {
			// The strict comparison keeps the first cheapest supporter.
			if (c < cost[q]) {
				cost[q] = c;
				if (supporters != null) {
					supporters[q] = i;
				}
				queue.add(new double[] {c, q});
			}
		}
	}

	/** The goal facts' costs combined like preconditions (maximum or sum). */
	protected double goalCost(double[] cost) {
		// An empty goal gives 0; any unreachable goal fact gives infinity in both modes.
		double h = 0;
		for (int g : goal.facts) {
			h = sum ? h + cost[g] : Math.max(h, cost[g]);
		}
		return h;
	}
}
