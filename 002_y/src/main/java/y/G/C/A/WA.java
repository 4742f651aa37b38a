/*
 * Keeps one edge's geometry as source, bends and target, and derives per-element data from it.
 * Every change to the end points, the bends or the found path goes through pathChanged. That
 * method reallocates the segment and cell arrays, discarding any segments set before, and fills
 * the cell arrays only once a path is known. The static ā builds one passage per cell of a found
 * path, counts the bends each cell needs from its enter and exit directions, and can register each
 * passage with its cell's channel.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The path of one routed edge: its end points and bends, the cells it passes, the segments of
 * each path element and the cell passages of its labels.
 */
class WA {
  /**
   * The path found by the path search for the edge, or null.
   */
  QA đ;

  /**
   * For each path element, the cell its start point lies in (null where none is known).
   */
  e[] ĉ;

  /**
   * For each path element, the cell its end point lies in (null where none is known).
   */
  e[] Ă;

  /**
   * The offsets ({@link Double}) of the segments of a fixed edge, in path order, or null.
   */
  List ą;

  private final y.A.J edge;
  private final BA descriptor;
  private y.I.O source;
  private y.I.O target;
  /**
   * Never null: the constructor keeps the empty list when given null, and Ă(List) always copies.
   */
  private List bends = new ArrayList();
  private List mappedPoints;
  private XA[] segments;
  private final Map labelPassages = new HashMap();

  /**
   * Creates the path of the edge from the given end points and bends ({@link y.I.O}).
   */
  WA(final y.A.J edge, final BA descriptor, final y.I.O source, final y.I.O target,
      final List bends) {
    this.edge = edge;
    this.descriptor = descriptor;
    this.source = source;
    this.target = target;
    if (bends != null) {
      // Copied so that later changes to the caller's list leave this path alone.
      this.bends = new ArrayList(bends);
    }
    // Sizes the arrays to the number of bends plus one; đ is still null here, so the cell arrays
    // stay filled with null.
    pathChanged();
  }

  /**
   * The edge of this path.
   */
  y.A.J getEdge() {
    return edge;
  }

  /**
   * Sets the source point.
   */
  void ā(final y.I.O source) {
    this.source = source;
    pathChanged();
  }

  /**
   * Sets the target point.
   */
  void Ă(final y.I.O target) {
    this.target = target;
    pathChanged();
  }

  /**
   * Replaces the bends of the path by the given points ({@link y.I.O}); these are kept as the
   * mapped points of the path (see {@link #getMappedPoints()}).
   */
  void Ă(final List points) {
    this.bends = new ArrayList(points);
    this.mappedPoints = new ArrayList(points);
    pathChanged();
  }

  /**
   * The path elements from the source point over the bends to the target point.
   */
  y.I.I[] Ă() {
    // n bends give n + 1 elements; with no bends, the single element runs straight from source to
    // target.
    final y.I.I[] elements = new y.I.I[bends.size() + 1];
    y.I.O from = source;
    for (int i = 0; i < bends.size(); i++) {
      final y.I.O to = (y.I.O) bends.get(i);
      elements[i] = new y.I.I(from, to);
      from = to;
    }
    elements[bends.size()] = new y.I.I(from, target);
    return elements;
  }

  /**
   * The segment of the path element with the given index; created from the element's direction
   * if none has been set.
   */
  XA ā(final int index) {
    // index must be below the number of bends plus one; a lazily made segment is kept until the
    // path next changes.
    if (segments[index] == null) {
      final y.I.I element = Ă()[index];
      segments[index] = new XA(edge, index, direction(element), null);
    }
    return segments[index];
  }

  /**
   * Sets the segment of the path element with the given index.
   */
  void ā(final int index, final XA segment) {
    segments[index] = segment;
  }

  /**
   * The points the path has to pass, given by the descriptor of the edge, or null.
   */
  List č() {
    return descriptor != null ? descriptor.Č() : null;
  }

  /**
   * The points last given to {@link #Ă(List)}, or null.
   */
  List getMappedPoints() {
    return mappedPoints;
  }

  /**
   * The cell passage of the given label entrance, or null.
   */
  pA ā(final a label) {
    return (pA) labelPassages.get(label);
  }

  /**
   * Sets the cell passage of the given label entrance.
   */
  void ā(final a label, final pA passage) {
    labelPassages.put(label, passage);
  }

  /**
   * Sets the cells the path elements start and end in, taken from the cells of the found path.
   */
  private void pathChanged() {
    final int count = bends.size() + 1;
    segments = new XA[count];
    ĉ = new e[count];
    Ă = new e[count];
    // Without a found path or without both end points, the cells stay null, which ĉ and Ă allow.
    if (đ == null || source == null || target == null) {
      return;
    }
    final y.I.I[] elements = Ă();
    for (int i = 0; i < count; i++) {
      ĉ[i] = cellAt(elements[i].getSource());
      Ă[i] = cellAt(elements[i].getTarget());
    }
  }

  private e cellAt(final y.I.O point) {
    // Returns the first cell in path order whose bounds contain the point, or null if none does.
    for (int i = 0; i < đ.Ă(); i++) {
      final e cell = đ.ā(i).getCell();
      if (cell.getBounds().contains(point)) {
        return cell;
      }
    }
    return null;
  }

  /**
   * Sets the path found for the edge and updates the cells of the path elements.
   */
  void ā(final QA path) {
    this.đ = path;
    pathChanged();
  }

  /**
   * The direction from the start to the end of the element: ā down, ă up, Ą left, Ă right.
   */
  private static y.G.YA direction(final y.I.I element) {
    final double dx = element.ƶ();
    final double dy = element.Ƹ();
    // Ties go horizontal, so a zero-length element counts as Ă. Example: dx = -5, dy = 3 gives Ą.
    if (Math.abs(dx) >= Math.abs(dy)) {
      return dx < 0 ? y.G.YA.Ą : y.G.YA.Ă;
    }
    return dy < 0 ? y.G.YA.ă : y.G.YA.ā;
  }

  /**
   * The passages of the found path through its cells, one per cell. If <code>registry</code> is
   * given, each passage is registered with the channel of its cell for <code>layout</code>.
   */
  static pA[] ā(final QA path, final EdgeLayout layout, final vA candidates, final y.A.E registry) {
    final int count = path.Ă();
    final pA[] passages = new pA[count];
    for (int i = 0; i < count; i++) {
      final a entrance = path.ā(i);
      // The last cell has no next entrance, so its exit direction and exit interval are null and
      // it gets 0 bends.
      final a next = i + 1 < count ? path.ā(i + 1) : null;
      final y.G.YA enter = entrance.getEnterDirection();
      final y.G.YA exit = next != null ? next.getEnterDirection() : null;
      // The same direction in and out needs no bend; an exit equal to enter.Ć() gives 2, and any
      // other change gives 1.
      final int bends = enter == null || exit == null || enter == exit ? 0
          : exit == enter.Ć() ? 2 : 1;
      passages[i] = new pA(layout.getEdge(), entrance.getCell(), entrance.getEnterInterval(),
          next != null ? next.getEnterInterval() : null, enter, exit, bends);
      // Registration happens only when a registry is given and the cell has a channel; the passage
      // is returned either way.
      if (registry != null && entrance.getCell().getChannel() != null) {
        entrance.getCell().getChannel().ā(passages[i], layout, registry);
      }
    }
    return passages;
  }
}
