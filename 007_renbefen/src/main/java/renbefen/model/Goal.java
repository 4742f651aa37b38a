package renbefen.model;

/**
 * A conjunction of dynamic facts to reach. Goal atoms on static facts were settled by the
 * problem parser.
 */
public class Goal {
	public final World world;
	public final int[] facts;

	public Goal(World world, int[] facts) {
		this.world = world;
		this.facts = facts;
	}

	/**
	 * An empty goal is satisfied by every state.
	 */
	public boolean isSatisfiedBy(State s) {
		for (int f : facts) {
			if (!s.holds(f)) {
				return false;
			}
		}
		return true;
	}

	/** The number of goal facts that do not hold in {@code s}. */
	public int countUnsatisfied(State s) {
		// Zero exactly when isSatisfiedBy is true.
		int n = 0;
		for (int f : facts) {
			if (!s.holds(f)) {
				n++;
			}
		}
		return n;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("Goal:");
		for (int f : facts) {
			s.append(' ').append(world.factName(f));
		}
		return s.toString();
	}
}
