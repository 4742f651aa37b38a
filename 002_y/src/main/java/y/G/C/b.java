/*
 * Pairs per-edge weights, which subclasses supply through abstract getters, with routing state the
 * router fills in as it works. Only the movable flag is fixed at construction; the marked flag,
 * flagged list, kept path and label list have plain setters, while per-label facts (segment index,
 * blocked, moved) and per-segment directions live in maps keyed by boxed integer indices. Setting
 * the label list to null also empties the three label maps.
 */
package y.G.C;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The routing settings and the routing state of one edge. Subclasses give the weights of the
 * penalties; this class keeps what the router finds out about the edge while it works: whether
 * the edge is marked for rerouting, which of its segments are flagged, its label candidates and
 * the segments they belong to.
 */
public abstract class b {
  private final boolean movable;
  private boolean marked;
  private ArrayList flagged;
  private y.I.R originalPath;
  private ArrayList labels;
  /**
   * Keyed by label index; a missing key reads as segment 0 or as not moved, so no per-label setup
   * is needed.
   */
  private final HashMap labelSegments = new HashMap();
  private final HashMap blockedLabels = new HashMap();
  private final HashMap movedLabels = new HashMap();
  /**
   * Keyed by segment index, not label index, so clearing the labels leaves it untouched.
   */
  private final HashMap longSegments = new HashMap();

  /**
   * Creates the settings of an edge; <code>movable</code> tells whether the router may change
   * the route of the edge.
   */
  protected b(boolean movable) {
    this.movable = movable;
  }

  /**
   * Whether the router may change the route of the edge.
   */
  public boolean isMovable() {
    return movable;
  }

  /**
   * Whether the edge is marked for rerouting.
   */
  public boolean isMarked() {
    return marked;
  }

  public void setMarked(boolean marked) {
    this.marked = marked;
  }

  /**
   * The flagged segments (or other items) of the edge, or null.
   */
  public ArrayList getFlagged() {
    return flagged;
  }

  /**
   * The list is stored by reference, so the caller's later changes to it show up here.
   */
  public void setFlagged(ArrayList flagged) {
    this.flagged = flagged;
  }

  /**
   * Keeps the path the edge had when its segments were flagged.
   */
  public void setOriginalPath(y.I.R path) {
    this.originalPath = path;
  }

  /**
   * The label candidates of the edge, or null.
   */
  public ArrayList getLabels() {
    return labels;
  }

  public void ā(ArrayList labels) {
    this.labels = labels;
    // Only null clears the maps; a new non-null list keeps the old per-label entries, which then
    // apply to the new list by index.
    if (labels == null) {
      labelSegments.clear();
      blockedLabels.clear();
      movedLabels.clear();
    }
  }

  /**
   * The index of the segment the label candidate with the given index belongs to, 0 if none has
   * been set.
   */
  public int Ą(int label) {
    // Example: after ā(3, 5), Ą(3) gives 5; Ą(4) gives 0, the same as a label set to segment 0.
    final Integer segment = (Integer) labelSegments.get(new Integer(label));
    return segment != null ? segment.intValue() : 0;
  }

  public void ā(int label, int segment) {
    labelSegments.put(new Integer(label), new Integer(segment));
  }

  /**
   * Records whether the label candidate with the given index sits at a segment that may not move.
   */
  public void ā(int label, boolean blocked) {
    blockedLabels.put(new Integer(label), Boolean.valueOf(blocked));
  }

  /**
   * Records whether the label candidate with the given index has to be placed anew.
   */
  public void Ă(int label, boolean move) {
    movedLabels.put(new Integer(label), Boolean.valueOf(move));
  }

  /**
   * Whether the label candidate with the given index has to be placed anew.
   */
  public boolean ā(int label) {
    // Boolean.TRUE.equals treats a missing entry and a recorded false alike, both giving false.
    return Boolean.TRUE.equals(movedLabels.get(new Integer(label)));
  }

  /**
   * Records the direction of a long segment of the edge.
   */
  public void ā(int segment, y.G.YA direction) {
    longSegments.put(new Integer(segment), direction);
  }

  /**
   * The direction recorded for the long segment with the given index, or null.
   */
  public y.G.YA ă(int segment) {
    return (y.G.YA) longSegments.get(new Integer(segment));
  }

  /**
   * Whether segments next to flagged ones are flagged too.
   */
  public abstract boolean ċ();

  /**
   * Whether a segment inside the tight box of a node counts as crossing it.
   */
  protected abstract boolean Č();

  protected abstract double Ĉ();

  protected abstract double ĕ();

  /**
   * The padding around the segments of the edge.
   */
  protected abstract double Ĕ();

  protected abstract double đ();

  protected abstract double Ċ();

  protected abstract double ā();

  protected abstract double Ą();

  protected abstract double č();

  protected abstract double ē();

  protected abstract double Ć();

  protected abstract double ć();

  protected abstract double ď();

  protected abstract double Ď();

  protected abstract double ą();

  protected abstract double Ă();
}
