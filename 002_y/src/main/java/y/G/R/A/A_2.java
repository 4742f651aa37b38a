/*
 * Collects distance constraints between pairs of boxes and repairs them by shifting positions held
 * in per-element State copies, writing new bounds back only to elements that moved. The constraint
 * method adds one constraint for every pair of a "from" element and a "to" element. Ă() first
 * creates a State for every listed element and every constrained element, then runs rounds of
 * repairs, then writes the results back. Positions are read from the elements only when Ă()
 * starts, so each call begins from the boxes as they are then.
 */
package y.G.R.A;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves boxes ({@link C_2}) so that given minimum distances between them hold. A distance is
 * given from a list of elements to another list in one direction (0 along x, 1 along y): each
 * element of the second list has to begin at least the distance after the end of each element of
 * the first list. Distances that are too small are repaired by moving the element with the
 * smaller weight (the later one forwards, the earlier one backwards); fixed elements and elements
 * the strategy does not select stay where they are.
 */
public class A_2 {

  /** Selects the elements the layout may move. */
  public interface S {
    /** Returns whether the layout may move the element. */
    boolean ā(C_2 element);
  }

  private final y.E.M elements;
  private final List constraints = new ArrayList();
  private S strategy;

  /** Creates the layout for the given elements ({@link C_2}). */
  public A_2(y.E.M elements) {
    this.elements = elements;
  }

  /** Sets the strategy that selects the movable elements; null allows all that are not fixed. */
  public void setStrategy(S strategy) {
    this.strategy = strategy;
  }

  /**
   * Requires each element of <code>to</code> to begin at least <code>distance</code> after the end
   * of each element of <code>from</code> in the given direction (0 along x, 1 along y).
   */
  public void ā(y.E.M from, y.E.M to, byte direction, double distance) {
    // Every pair of from and to gets its own constraint, so lists of 3 and 4 elements add 12
    // constraints; an empty list adds none.
    for (int i = 0; i < from.ă(); i++) {
      for (int j = 0; j < to.ă(); j++) {
        constraints.add(new Constraint((C_2) from.Ă(i), (C_2) to.Ă(j), direction, distance));
      }
    }
  }

  /** Moves the elements until all distances hold, or until no further repair helps. */
  public void Ă() {
    Map states = new IdentityHashMap();
    for (int i = 0; i < elements.ă(); i++) {
      C_2 element = (C_2) elements.Ă(i);
      states.put(element, new State(element));
    }
    for (int i = 0; i < constraints.size(); i++) {
      Constraint c = (Constraint) constraints.get(i);
      // Constrained elements outside the element list still get a State so the repair loop can
      // read their box; they are written back too if they move.
      if (!states.containsKey(c.from)) {
        states.put(c.from, new State(c.from));
      }
      if (!states.containsKey(c.to)) {
        states.put(c.to, new State(c.to));
      }
    }

    // each round repairs every distance once; with cycles of distances the rounds are limited
    int rounds = states.size() + 1;
    boolean changed = true;
    for (int round = 0; changed && round < rounds; round++) {
      changed = false;
      for (int i = 0; i < constraints.size(); i++) {
        Constraint c = (Constraint) constraints.get(i);
        State from = (State) states.get(c.from);
        State to = (State) states.get(c.to);
        // Example along x: from at 0 with width 10, distance 5 and to at 12 give 0 + 10 + 5 - 12 =
        // 3, so 3 is missing.
        double missing = from.pos[c.direction] + from.size[c.direction] + c.distance - to.pos[c.direction];
        // The small tolerance keeps rounding leftovers from counting as a change and prolonging
        // the rounds.
        if (missing <= 1e-9) {
          continue;
        }
        boolean moveTo = isMovable(c.to);
        boolean moveFrom = isMovable(c.from);
        // The later element moves when it is movable and either the earlier one is not, or its ć()
        // value is not larger than the earlier one's; ties move the later element. If neither
        // element is movable, the distance stays too small.
        if (moveTo && (!moveFrom || c.to.ć() <= c.from.ć())) {
          to.pos[c.direction] += missing;
          to.moved = true;
          changed = true;
        } else if (moveFrom) {
          // Moving the earlier element back by the full shortfall meets this distance exactly, but
          // it can break distances already checked in this round; the next round revisits them.
          from.pos[c.direction] -= missing;
          from.moved = true;
          changed = true;
        }
      }
    }

    // Only the box of a moved element is replaced, and the new box keeps the size read at the
    // start.
    for (Object value : states.values()) {
      State state = (State) value;
      if (state.moved) {
        state.element.ā(new y.I.M(state.pos[0], state.pos[1], state.size[0], state.size[1]));
      }
    }
  }

  private boolean isMovable(C_2 element) {
    return !element.ď() && (strategy == null || strategy.ā(element));
  }

  private static final class Constraint {
    final C_2 from;
    final C_2 to;
    final int direction;
    final double distance;

    Constraint(C_2 from, C_2 to, byte direction, double distance) {
      this.from = from;
      this.to = to;
      // Any direction other than 0 is stored as 1, so it can always index the two-element arrays.
      this.direction = direction == 0 ? 0 : 1;
      this.distance = distance;
    }
  }

  // the position and size of an element while the layout runs
  private static final class State {
    final C_2 element;
    final double[] pos = new double[2];
    final double[] size = new double[2];
    boolean moved;

    State(C_2 element) {
      this.element = element;
      // An element without a box starts at the origin with size zero.
      y.I.M box = element.ā();
      if (box != null) {
        pos[0] = box.ʵ;
        pos[1] = box.ʷ;
        size[0] = box.ʴ;
        size[1] = box.ʳ;
      }
    }
  }
}
