package renbefen.planner;

import java.util.LinkedList;
import java.util.List;

import renbefen.model.Action;

/**
 * A node of the search: the state it was reached from and the action that led to it.
 */
public abstract class AbstractState {
	/**
	 * Null for the initial state, which ends the walk in getPathFromRoot.
	 */
	protected AbstractState parent;
	protected Action lastAction;

	public AbstractState getParent() {
		return parent;
	}

	/** The action that led to this state; null for the initial state. */
	public Action getLastAction() {
		return lastAction;
	}

	/** The states from the initial state to this one, both included. */
	public List<AbstractState> getPathFromRoot() {
		LinkedList<AbstractState> path = new LinkedList<>();
		// Walks the parent links up to the root; addFirst puts the root first. The time taken
		// grows with the depth.
		for (AbstractState s = this; s != null; s = s.parent) {
			path.addFirst(s);
		}
		return path;
	}
}
