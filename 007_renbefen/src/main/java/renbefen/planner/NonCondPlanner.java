package renbefen.planner;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import renbefen.model.Action;
import renbefen.model.Goal;
import renbefen.model.ReplaningContext;
import renbefen.model.State;
import renbefen.model.SuccessorsGenerator;
import renbefen.model.World;

/**
 * Non-conditional planner: a forward weighted A* search (cost so far plus weighted heuristic) that
 * returns one sequence of actions. The time at which a state is reached is random; a state is kept
 * only if it is reached before {@link #maxHorizonPlan} with probability {@link #alpha}. Several
 * threads take states from the shared open list and expand them; the search stops at the first
 * goal state taken from the list, or when {@code maxStates} or {@code maxPlanningTime} is reached. A goal
 * state is taken only when no other thread is still expanding a state, whose children may cost less.
 */
public class NonCondPlanner extends Planner {
	/** Probability with which the plan must end within the horizon. */
	public double alpha = 0.9;
	/** The -fcmmode setting ("both" by default); printed with the settings, the search does not use it. */
	public String fcmmode = "both";
	/** Latest time at which the goal may be reached. */
	public double maxHorizonPlan = Double.POSITIVE_INFINITY;
	/** The states from the initial state to {@link #lastState}, after a successful search. */
	public List<AbstractState> lastPathStates = new ArrayList<>();

	/** Number of states generated and expanded by the last search. */
	public int lastNbGenerated;
	public int lastNbExpanded;

	/**
	 * Ties on f go to the smaller unweighted h, then to the earlier insertion order.
	 */
	private static final class Node {
		final State state;
		final double f;
		final double h;
		final long order;

		Node(State state, double h, double weightedH, long order) {
			this.state = state;
			this.h = h;
			// For example, a cost so far of 4, an h of 3 and a weight of 2 give f = 4 + 2 × 3 =
			// 10.
			this.f = state.costTotal + weightedH;
			this.order = order;
		}
	}

	// Search data shared by the worker threads, guarded by lock.
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition changed = lock.newCondition();
	private PriorityQueue<Node> open;
	private Map<BitSet, Double> bestCost;
	/**
	 * The number of workers expanding a node outside the lock; their children are not yet in the
	 * open list.
	 */
	private int busy;
	private boolean done;
	private State found;
	private String stopReason;
	private long order;

	@Override
	public Plan generatePlan(World world, State initialState, Goal goal, AbstractHeuristic heuristic,
			SuccessorsGenerator succsgen, ReplaningContext context) {
		long start = System.currentTimeMillis();
		lastState = null;
		lastPathStates = new ArrayList<>();
		debug(2, "Planning with " + heuristic + ", " + nbMaxThreads + " thread(s), alpha " + alpha + ", horizon "
				+ maxHorizonPlan + ", fcm mode " + fcmmode);

		Plan plan = null;
		// The rest of the previous plan is kept when it still works; otherwise a new search runs.
		if (context != null) {
			plan = keepPreviousPlan(initialState, goal, context);
		}
		if (plan == null) {
			plan = search(world, initialState, goal, heuristic, succsgen, start);
		}
		lastPlanningDuration = System.currentTimeMillis() - start;
		if (plan.isFound()) {
			lastState = plan.getFinalState();
			lastPathStates = lastState.getPathFromRoot();
		}
		debug(1, (plan.isFound() ? "Plan found" : "No plan found") + " in " + lastPlanningDuration + " ms ("
				+ lastNbExpanded + " states expanded, " + lastNbGenerated + " generated)");
		return plan;
	}

	/** The rest of the plan being executed, if it still reaches the goal within the horizon. */
	private Plan keepPreviousPlan(State current, Goal goal, ReplaningContext context) {
		Plan previous = context.getPreviousPlan();
		if (previous == null || !previous.isFound()) {
			return null;
		}
		// A fresh state roots the replayed path, so the returned plan lists only the remaining
		// actions.
		State s = new State(current.world, current.getFacts());
		s.costTotal = current.costTotal;
		s.initRanVars(current.getTimeMean(), current.getTimeVariance());
		List<Action> actions = previous.getActions();
		// Steps before getExecutedSteps() have already been carried out.
		for (int i = context.getExecutedSteps(); i < actions.size(); i++) {
			if (!actions.get(i).isApplicable(s.getFacts())) {
				return null;
			}
			s = s.apply(actions.get(i));
		}
		if (!goal.isSatisfiedBy(s) || !withinHorizon(s)) {
			return null;
		}
		// Zeroed so the summary reports that no search ran.
		lastNbExpanded = 0;
		lastNbGenerated = 0;
		debug(2, "The rest of the previous plan still reaches the goal");
		return new Plan(s, alpha);
	}

	private boolean withinHorizon(State s) {
		return s.timeQuantile(alpha) <= maxHorizonPlan;
	}

	private Plan search(World world, State init, Goal goal, AbstractHeuristic heuristic, SuccessorsGenerator succsgen,
			long start) {
		heuristic.init(world, goal, succsgen.getActions(world));
		open = new PriorityQueue<>((a, b) -> a.f != b.f ? Double.compare(a.f, b.f)
				: a.h != b.h ? Double.compare(a.h, b.h) : Long.compare(a.order, b.order));
		bestCost = new HashMap<>();
		busy = 0;
		done = false;
		found = null;
		stopReason = null;
		order = 0;
		lastNbExpanded = 0;
		// The root counts as generated.
		lastNbGenerated = 1;

		// The search starts from a copy, so the caller's state keeps no parent link.
		State root = new State(world, init.getFacts());
		root.costTotal = init.costTotal;
		root.initRanVars(init.getTimeMean(), init.getTimeVariance());
		double h = heuristic.estimate(root);
		if (Double.isInfinite(h)) {
			return new Plan("the goal cannot be reached from the initial state");
		}
		if (!withinHorizon(root)) {
			return new Plan("the initial state is already past the horizon");
		}
		open.add(new Node(root, h, heuristic.evaluate(root), order++));
		// Keyed by the set of facts alone: two states with the same facts but different times
		// share one entry, and only their costs are compared.
		bestCost.put(root.getFacts(), root.costTotal);

		long deadline = start + maxPlanningTime;
		// At least one worker runs, even when nbMaxThreads is 0 or negative.
		int nbThreads = Math.max(1, nbMaxThreads);
		List<Thread> workers = new ArrayList<>();
		for (int t = 0; t < nbThreads; t++) {
			Thread w = new Thread(() -> work(goal, heuristic, succsgen, deadline), "planner-" + t);
			workers.add(w);
			w.start();
		}
		for (Thread w : workers) {
			try {
				w.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag; stop sets done so that the workers leave their
				// loops.
				Thread.currentThread().interrupt();
				stop("interrupted");
			}
		}
		if (found != null) {
			return new Plan(found, alpha);
		}
		return new Plan(stopReason != null ? stopReason : "every reachable state was explored");
	}

	private void work(Goal goal, AbstractHeuristic heuristic, SuccessorsGenerator succsgen, long deadline) {
		while (true) {
			Node node;
			lock.lock();
			try {
				// Waits while another worker is expanding and the list is empty or its best node
				// is a goal, because that worker may still add a cheaper node. The timed wait lets
				// the deadline be checked even without a signal.
				while (!done && busy > 0 && (open.isEmpty() || goal.isSatisfiedBy(open.peek().state))) {
					changed.await(50, TimeUnit.MILLISECONDS);
					checkDeadline(deadline);
				}
				if (done) {
					return;
				}
				// An empty list with no busy worker means every reachable state was explored.
				// signalAll wakes the waiting workers so they see done.
				if (open.isEmpty()) {
					done = true;
					changed.signalAll();
					return;
				}
				checkDeadline(deadline);
				if (done) {
					return;
				}
				node = open.poll();
				// A stale entry: a cheaper path to the same facts was queued after this node. The
				// strict < lets through the node that set bestCost.
				Double best = bestCost.get(node.state.getFacts());
				if (best != null && best < node.state.costTotal) {
					continue;
				}
				// Goals are tested when a node is taken, not when it is generated, so a cheaper
				// goal path still in the list is not skipped.
				if (goal.isSatisfiedBy(node.state)) {
					found = node.state;
					done = true;
					changed.signalAll();
					return;
				}
				// Counted before the lock is released, so waiting workers know more children may
				// come.
				busy++;
				lastNbExpanded++;
				if (debugLevel >= 2 && lastNbExpanded % 10000 == 0) {
					System.out.println(lastNbExpanded + " states expanded, f=" + node.f + ", open list " + open.size());
				}
			} catch (InterruptedException e) {
				stop("interrupted");
				return;
			} finally {
				lock.unlock();
			}

			if (debugLevel >= 3) {
				System.out.println("Expanding (f=" + node.f + ", h=" + node.h + ") " + node.state);
			}
			// Successors and their estimates are computed outside the lock, in parallel.
			List<Node> children = new ArrayList<>();
			try {
				for (State child : succsgen.generateSuccessors(node.state)) {
					if (!withinHorizon(child)) {
						continue;
					}
					double ch = heuristic.estimate(child);
					if (!Double.isInfinite(ch)) {
						// The order is a placeholder; the real one is assigned under the lock
						// below. Children with an infinite estimate are pruned.
						children.add(new Node(child, ch, heuristic.weight * ch, 0));
					}
				}
			} catch (RuntimeException e) {
				// The other workers must not wait for this one: the search ends with the error.
				stop("error while expanding a state: " + e);
				// Nothing partial is added. busy is still decremented below, so no worker is left
				// waiting.
				children.clear();
			}

			lock.lock();
			try {
				for (Node c : children) {
					BitSet key = c.state.getFacts();
					Double best = bestCost.get(key);
					// <= also drops children that only tie the best known cost.
					if (best != null && best <= c.state.costTotal) {
						continue;
					}
					// Counted with the root; for example, with maxStates 1000, at most 999
					// children are ever added.
					if (lastNbGenerated >= maxStates) {
						stop("the limit of " + maxStates + " states was reached");
						break;
					}
					bestCost.put(key, c.state.costTotal);
					// c.f minus the cost so far recovers the weighted estimate.
					open.add(new Node(c.state, c.h, c.f - c.state.costTotal, order++));
					lastNbGenerated++;
				}
				// Decremented and signalled even after a stop, so waiting workers re-check their
				// condition.
				busy--;
				changed.signalAll();
			} finally {
				lock.unlock();
			}
		}
	}

	// Called with the lock held.
	private void checkDeadline(long deadline) {
		if (System.currentTimeMillis() > deadline) {
			stop("the planning time limit of " + maxPlanningTime + " ms was reached");
		}
	}

	/**
	 * Only the first reason is kept; later calls just wake the workers again.
	 */
	private void stop(String reason) {
		lock.lock();
		try {
			if (!done) {
				done = true;
				stopReason = reason;
			}
			changed.signalAll();
		} finally {
			lock.unlock();
		}
	}
}
