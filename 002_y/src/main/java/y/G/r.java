package y.G;

import java.util.ArrayList;
import java.util.List;

import y.A.J;
import y.A.V;
import y.I.M;
import y.I.N;
import y.I.O;

/**
 * A labeling stage: it lets its core lay out the graph and then places the labels. Each label gets
 * the place its model offers ({@link d}, {@link k}) that overlaps the fewest nodes, edges and
 * already placed labels; among places with equal overlaps the one with the highest profit
 * ({@link b}) wins. Labels in focus ({@link h#œ}) are placed first. If the graph carries the
 * selection providers {@link h#Ŕ} or {@link h#ŕ}, only the labels they mark are placed; the others
 * stay where they are and count as obstacles.
 * <p>
 * After this greedy placement, optional improvement passes move labels to places with fewer
 * overlaps until a pass changes nothing or the maximum duration has passed.
 */
public class r extends XA {

  /** Cost of one overlap with a node. */
  private static final double NODE_OVERLAP_COST = 3.0;

  /** Cost of one overlap with an edge segment. */
  private static final double EDGE_OVERLAP_COST = 1.5;

  /** Cost of one overlap with another label. */
  private static final double LABEL_OVERLAP_COST = 2.0;

  private b profitModel;
  private boolean edgeLabelsInFocusOnly;
  private boolean nodeLabelsInFocusOnly;
  private boolean nodeLabelsAsObstacles = true;
  private boolean nodeOverlapsRemoved = true;
  private boolean edgeOverlapsRemoved = true;
  private boolean nodeLabelsPlaced = true;
  private boolean edgeLabelsPlaced = true;

  /** Whether improvement passes run after the greedy placement. */
  protected boolean optimized;

  /** The time the improvement passes may take, in milliseconds. */
  protected long maximumDuration = Long.MAX_VALUE;

  public r() {
  }

  public r(final y_2 core) {
    super(core);
  }

  /** Sets the model that rates the places; <code>null</code> rates all places alike. */
  public void setProfitModel(final b profitModel) {
    this.profitModel = profitModel;
  }

  /** Sets whether only the edge labels in focus ({@link h#œ}) are placed. */
  public void setEdgeLabelsInFocusOnly(final boolean inFocusOnly) {
    this.edgeLabelsInFocusOnly = inFocusOnly;
  }

  /** Sets whether only the node labels in focus ({@link h#œ}) are placed. */
  public void setNodeLabelsInFocusOnly(final boolean inFocusOnly) {
    this.nodeLabelsInFocusOnly = inFocusOnly;
  }

  /** Sets whether node labels that are not placed count as obstacles for the placed labels. */
  public void setNodeLabelsAsObstacles(final boolean obstacles) {
    this.nodeLabelsAsObstacles = obstacles;
  }

  /**
   * Sets whether places that overlap a node are dropped, as long as the label has a place that
   * does not.
   */
  public void setNodeOverlapsRemoved(final boolean removed) {
    this.nodeOverlapsRemoved = removed;
  }

  /**
   * Sets whether places that overlap an edge are dropped, as long as the label has a place that
   * does not.
   */
  public void setEdgeOverlapsRemoved(final boolean removed) {
    this.edgeOverlapsRemoved = removed;
  }

  /** Sets whether node labels are placed. */
  public void setNodeLabelsPlaced(final boolean placed) {
    this.nodeLabelsPlaced = placed;
  }

  /** Sets whether edge labels are placed. */
  public void setEdgeLabelsPlaced(final boolean placed) {
    this.edgeLabelsPlaced = placed;
  }

  public boolean ā(final mA graph) {
    return ƀ(graph);
  }

  public void Ă(final mA graph) {
    Ɓ(graph);
    placeLabels(graph);
  }

  /**
   * Places the labels of the graph.
   */
  private void placeLabels(final mA graph) {
    final y.A.L focus = graph.Ă(h.œ);
    final y.A.L edgeSelection = graph.Ă(h.Ŕ);
    final y.A.L nodeSelection = graph.Ă(h.ŕ);

    final List items = new ArrayList();
    final List fixedBoxes = new ArrayList();

    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      final V v = nc.ĉ();
      final x[] labels = graph.ė(v);
      for (int i = 0; i < labels.length; i++) {
        final x label = labels[i];
        final boolean placed = nodeLabelsPlaced && label instanceof dA
            && (nodeSelection == null || nodeSelection.Ă(label))
            && (!nodeLabelsInFocusOnly || (focus != null && focus.Ă(label)));
        if (placed) {
          items.add(new Item(label, v, null, focus != null && focus.Ă(label)));
        } else if (nodeLabelsAsObstacles) {
          fixedBoxes.add(label.getOrientedBox().ā());
        }
      }
    }
    for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final J e = ec.ċ();
      final J_2[] labels = graph.Ď(e);
      for (int i = 0; i < labels.length; i++) {
        final J_2 label = labels[i];
        final boolean placed = edgeLabelsPlaced
            && (edgeSelection == null || edgeSelection.Ă(label))
            && (!edgeLabelsInFocusOnly || (focus != null && focus.Ă(label)));
        if (placed) {
          items.add(new Item(label, null, e, focus != null && focus.Ă(label)));
        } else {
          fixedBoxes.add(label.getOrientedBox().ā());
        }
      }
    }
    if (items.isEmpty()) {
      return;
    }

    // labels in focus first, otherwise in graph order
    final List ordered = new ArrayList(items.size());
    for (int i = 0; i < items.size(); i++) {
      if (((Item) items.get(i)).inFocus) {
        ordered.add(items.get(i));
      }
    }
    for (int i = 0; i < items.size(); i++) {
      if (!((Item) items.get(i)).inFocus) {
        ordered.add(items.get(i));
      }
    }

    for (int i = 0; i < ordered.size(); i++) {
      final Item item = (Item) ordered.get(i);
      item.candidates = candidates(graph, item);
      item.chosen = best(graph, item, ordered, fixedBoxes, i);
      apply(item);
    }

    if (optimized) {
      final long start = System.currentTimeMillis();
      boolean changed = true;
      while (changed && System.currentTimeMillis() - start <= maximumDuration) {
        changed = false;
        for (int i = 0; i < ordered.size(); i++) {
          final Item item = (Item) ordered.get(i);
          final Place old = item.chosen;
          final double oldCost = old != null ? cost(graph, item, old, ordered, fixedBoxes, -1) : 0;
          final Place better = best(graph, item, ordered, fixedBoxes, -1);
          if (better != null && better != old
              && cost(graph, item, better, ordered, fixedBoxes, -1) < oldCost) {
            item.chosen = better;
            apply(item);
            changed = true;
          }
        }
      }
    }
  }

  /**
   * Returns the places the model of the label offers.
   */
  private List candidates(final mA graph, final Item item) {
    final List result = new ArrayList();
    if (item.edge != null) {
      final J_2 label = (J_2) item.label;
      final y.A.b places = label.getLabelModel().ā(label, graph.Ē(item.edge),
          graph.Ę(item.edge.source()), graph.Ę(item.edge.target()));
      for (final java.util.Iterator it = places.iterator(); it.hasNext();) {
        final Object o = it.next();
        if (o instanceof HA) {
          result.add(new Place(((HA) o).getBox(), ((HA) o).getParameter()));
        }
      }
    } else {
      final x label = (x) item.label;
      final y.A.b places = label.getLabelModel().getCandidates(label, graph.Ę(item.node));
      for (final java.util.Iterator it = places.iterator(); it.hasNext();) {
        final Object o = it.next();
        if (o instanceof OA) {
          result.add(new Place(((OA) o).getBox(), ((OA) o).getParameter()));
        }
      }
    }
    return result;
  }

  /**
   * Returns the cheapest place of the item. The boxes of the items before <code>upTo</code> (all
   * other items if <code>upTo</code> is negative) count as placed labels.
   */
  private Place best(final mA graph, final Item item, final List items, final List fixedBoxes,
      final int upTo) {
    Place bestPlace = null;
    double bestCost = Double.MAX_VALUE;
    int bestRank = 0;
    for (int i = 0; i < item.candidates.size(); i++) {
      final Place place = (Place) item.candidates.get(i);
      final M bounds = place.box.ā();
      // A place without a dropped kind of overlap beats any place with one; a place without a
      // dropped node overlap beats any place with one, whatever its edge overlaps.
      final int rank = (nodeOverlapsRemoved && nodeOverlaps(graph, item, bounds) > 0 ? 2 : 0)
          + (edgeOverlapsRemoved && edgeOverlaps(graph, item, bounds) > 0 ? 1 : 0);
      final double c = cost(graph, item, place, items, fixedBoxes, upTo);
      if (bestPlace == null || rank < bestRank || (rank == bestRank && c < bestCost)) {
        bestPlace = place;
        bestCost = c;
        bestRank = rank;
      }
    }
    return bestPlace;
  }

  private double cost(final mA graph, final Item item, final Place place, final List items,
      final List fixedBoxes, final int upTo) {
    final M bounds = place.box.ā();
    double c = NODE_OVERLAP_COST * nodeOverlaps(graph, item, bounds)
        + EDGE_OVERLAP_COST * edgeOverlaps(graph, item, bounds);
    for (int i = 0; i < fixedBoxes.size(); i++) {
      if (M.intersects(bounds, (M) fixedBoxes.get(i))) {
        c += LABEL_OVERLAP_COST;
      }
    }
    final int end = upTo >= 0 ? upTo : items.size();
    for (int i = 0; i < end; i++) {
      final Item other = (Item) items.get(i);
      if (other != item && other.chosen != null && M.intersects(bounds, other.chosen.box.ā())) {
        c += LABEL_OVERLAP_COST;
      }
    }
    if (profitModel != null) {
      c -= profitModel.ā(new Z(place.box, place.parameter, item.label));
    }
    return c;
  }

  /** Counts the nodes the box overlaps; a node label does not count its own node. */
  private static int nodeOverlaps(final mA graph, final Item item, final M bounds) {
    int count = 0;
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      final V v = nc.ĉ();
      if (v == item.node) {
        continue;
      }
      final GA n = graph.Ę(v);
      if (M.intersects(bounds, new M(n.getX(), n.getY(), n.getWidth(), n.getHeight()))) {
        count++;
      }
    }
    return count;
  }

  /** Counts the edge segments the box overlaps; an edge label does not count its own edge. */
  private static int edgeOverlaps(final mA graph, final Item item, final M bounds) {
    int count = 0;
    for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final J e = ec.ċ();
      if (e == item.edge) {
        continue;
      }
      final y.A.b points = graph.č(e);
      O prev = null;
      for (final java.util.Iterator it = points.iterator(); it.hasNext();) {
        final O p = (O) it.next();
        if (prev != null && y.I.I.ā(bounds, prev, p)) {
          count++;
        }
        prev = p;
      }
    }
    return count;
  }

  private static void apply(final Item item) {
    if (item.chosen == null) {
      return;
    }
    if (item.label instanceof J_2) {
      ((J_2) item.label).setModelParameter(item.chosen.parameter);
    } else {
      ((dA) item.label).setModelParameter(item.chosen.parameter);
    }
  }

  /** A label to place: a node label (with its node) or an edge label (with its edge). */
  private static final class Item {
    final Object label;
    final V node;
    final J edge;
    final boolean inFocus;
    List candidates;
    Place chosen;

    Item(final Object label, final V node, final J edge, final boolean inFocus) {
      this.label = label;
      this.node = node;
      this.edge = edge;
      this.inFocus = inFocus;
    }
  }

  /** A place of a label: its box and the model parameter naming it. */
  private static final class Place {
    final N box;
    final Object parameter;

    Place(final N box, final Object parameter) {
      this.box = box;
      this.parameter = parameter;
    }
  }
}
