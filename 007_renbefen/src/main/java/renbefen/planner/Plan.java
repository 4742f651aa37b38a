package renbefen.planner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import renbefen.model.Action;
import renbefen.model.State;

/**
 * The result of a search: the actions from the initial state to a goal state with their expected
 * start times, or, when no plan was found, the reason.
 */
public class Plan {
	private final List<Action> actions = new ArrayList<>();
	private final List<Double> startTimes = new ArrayList<>();
	private final State finalState;
	private final double alpha;
	private final String failure;

	/** A plan made of the actions leading to {@code finalState}. */
	public Plan(State finalState, double alpha) {
		this.finalState = finalState;
		this.alpha = alpha;
		this.failure = null;
		for (AbstractState s : finalState.getPathFromRoot()) {
			if (s.getLastAction() != null) {
				actions.add(s.getLastAction());
				// States in these paths have State parents.
				startTimes.add(((State) s.getParent()).getTimeMean());
			}
		}
	}

	/** No plan, for the given reason. */
	public Plan(String failure) {
		this.finalState = null;
		this.alpha = 0;
		this.failure = failure;
	}

	public boolean isFound() {
		return failure == null;
	}

	public String getFailure() {
		return failure;
	}

	public List<Action> getActions() {
		return Collections.unmodifiableList(actions);
	}

	public State getFinalState() {
		return finalState;
	}

	public double getCost() {
		// A failed plan costs infinity, so it ranks after any found plan.
		return finalState == null ? Double.POSITIVE_INFINITY : finalState.costTotal;
	}

	@Override
	public String toString() {
		if (failure != null) {
			return "No plan: " + failure;
		}
		StringBuilder s = new StringBuilder();
		// Locale.ROOT keeps "." as the decimal point whatever the default locale is.
		s.append("Plan: ").append(actions.size()).append(" actions, cost ").append(finalState.costTotal)
				.append(String.format(Locale.ROOT, ", expected duration %.3f (%.3f with probability %s)",
						finalState.getTimeMean(), finalState.timeQuantile(alpha), alpha));
		for (int i = 0; i < actions.size(); i++) {
			s.append(String.format(Locale.ROOT, "%n%8.3f: %s", startTimes.get(i), actions.get(i)));
		}
		return s.toString();
	}
}
