package renbefen.model;

import java.util.BitSet;

import renbefen.planner.AbstractState;
import stats.Distribution;

/**
 * A state of the world: the dynamic facts that hold, the total cost paid to reach it, and the time
 * at which it is reached. That time is a random variable (the sum of the random durations of the
 * actions leading to it), kept as its mean and variance.
 */
public class State extends AbstractState {
	public final World world;
	/**
	 * Equality and hash use only these facts, so states with equal facts but different cost, time
	 * or parent are equal.
	 */
	final BitSet facts;
	public double costTotal;
	private double timeMean;
	private double timeVariance;

	public State(World world, BitSet facts) {
		this.world = world;
		this.facts = facts;
	}

	/** Sets the time random variable of this state: its mean and its variance. */
	public void initRanVars(double mean, double variance) {
		this.timeMean = mean;
		this.timeVariance = variance;
	}

	public double getTimeMean() {
		return timeMean;
	}

	public double getTimeVariance() {
		return timeVariance;
	}

	/**
	 * The time by which this state is reached with probability {@code alpha}, taking the sum of
	 * durations as normal (central limit).
	 */
	public double timeQuantile(double alpha) {
		// Constant durations give zero variance: the time is certain and equals the mean for every
		// alpha.
		if (timeVariance == 0) {
			return timeMean;
		}
		// For example, mean 10, variance 4 and alpha 0.95 give 10 + 1.645 * 2, about 13.29.
		return timeMean + Distribution.normalQuantile(alpha) * Math.sqrt(timeVariance);
	}

	public boolean holds(int fact) {
		return facts.get(fact);
	}

	/** A copy of the facts that hold. */
	public BitSet getFacts() {
		// A clone, so callers cannot change the facts, which would change the state's hash.
		return (BitSet) facts.clone();
	}

	/** The state reached by {@code a}, which must be applicable here. */
	public State apply(Action a) {
		// Applicability is not checked here.
		State next = new State(world, a.apply(facts));
		next.costTotal = costTotal + a.cost;
		// Means and variances add, which treats the action durations as independent.
		next.timeMean = timeMean + a.duration.mean();
		next.timeVariance = timeVariance + a.duration.variance();
		next.parent = this;
		next.lastAction = a;
		return next;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof State && ((State) o).facts.equals(facts);
	}

	@Override
	public int hashCode() {
		return facts.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("State [time=" + timeMean + ", cost=" + costTotal + "]:");
		for (int f = facts.nextSetBit(0); f >= 0; f = facts.nextSetBit(f + 1)) {
			s.append(' ').append(world.factName(f));
		}
		return s.toString();
	}
}
