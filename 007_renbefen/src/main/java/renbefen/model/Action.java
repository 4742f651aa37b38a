package renbefen.model;

import java.util.BitSet;

import stats.Distribution;

/**
 * A ground action: an operator with objects in place of its parameters. Its conditions and
 * effects are fact numbers of the world; preconditions on static facts were checked when it was
 * built and are not kept.
 */
public class Action {
	public final Operator operator;
	public final String[] args;
	/**
	 * Fact numbers of the world; pre holds only dynamic facts, and an empty pre makes the action
	 * always applicable.
	 */
	public final int[] pre;
	public final int[] add;
	public final int[] del;
	public final double cost;
	public final Distribution duration;

	public Action(Operator operator, String[] args, int[] pre, int[] add, int[] del) {
		this.operator = operator;
		this.args = args;
		this.pre = pre;
		this.add = add;
		this.del = del;
		// Copied from the operator when the action is built; later changes to the operator do not
		// reach this action.
		this.cost = operator.cost;
		this.duration = operator.duration;
	}

	public boolean isApplicable(BitSet facts) {
		for (int p : pre) {
			if (!facts.get(p)) {
				return false;
			}
		}
		return true;
	}

	/** Facts after the action: deletes first, then adds, so an atom both deleted and added stays. */
	public BitSet apply(BitSet facts) {
		// A clone, so the given facts are left unchanged.
		BitSet next = (BitSet) facts.clone();
		for (int d : del) {
			next.clear(d);
		}
		for (int a : add) {
			next.set(a);
		}
		return next;
	}

	@Override
	public String toString() {
		return "(" + Atom.key(operator.name, args) + ")";
	}
}
