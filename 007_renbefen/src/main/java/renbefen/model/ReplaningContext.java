package renbefen.model;

import renbefen.planner.Plan;

/**
 * What the planner needs to plan again in the middle of an execution: the state reached (its time
 * random variable holds the elapsed time), the plan being executed and how many of its steps are
 * done. The planner keeps the rest of that plan when it still reaches the goal from here.
 */
public class ReplaningContext {
	private final State initState;
	private final Plan previousPlan;
	private final int executedSteps;

	/**
	 * Nothing is checked or copied; the plan object is shared with the caller.
	 */
	public ReplaningContext(State initState, Plan previousPlan, int executedSteps) {
		this.initState = initState;
		this.previousPlan = previousPlan;
		this.executedSteps = executedSteps;
	}

	public State getInitState() {
		return initState;
	}

	public Plan getPreviousPlan() {
		return previousPlan;
	}

	public int getExecutedSteps() {
		return executedSteps;
	}
}
