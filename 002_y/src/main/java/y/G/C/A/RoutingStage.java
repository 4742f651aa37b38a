/*
 * Runs the setup and teardown of a routing pass over a spatial partition owned by a Q, and
 * forwards cell events to registered listeners. ā(L) stores the context, derives the channel
 * spacing, lets C_2 listeners prepare, then passes the registered items and a padded bounding box
 * to the owner. Cell events reach the listeners in reverse registration order, and a newly created
 * cell first receives a new ChannelPlanner. Ć() undoes the setup in reverse order and clears the
 * context, so the methods that use the context need a new ā(L) first.
 */
package y.G.C.A;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RoutingStage implements kA, JA, JA.A_2 {

  private final Q owner;
  /**
   * Kept in registration order; the event methods walk it from the end, so the latest listener
   * hears first.
   */
  private final List listeners;
  /**
   * Maps each holder object to the bA item registered for it.
   */
  private final HashMap nodeMap;
  /**
   * Every registered item, in registration order; the owner receives this list together with the
   * bounds.
   */
  private final ArrayList items;
  private double maxValue;
  private L context;
  private final static double MARGIN = 100;

  public RoutingStage(final Q owner) {
    this.owner = owner;
    items = new ArrayList();
    listeners = new ArrayList();
    nodeMap = new HashMap();
  }

  protected Q getOwner() {
    return owner;
  }

  /**
   * The largest minimum edge to edge distance of the routed edges, computed when the partition is
   * built; the channel planners of the cells use it as their spacing.
   */
  public double getMaxValue() {
    return maxValue;
  }

  @Override
  public void ā(final JA.A_2 listener) {
    listeners.add(listener);
  }

  @Override
  public void Ă(final JA.A_2 listener) {
    listeners.remove(listener);
  }

  @Override
  public void ā(final L context) {
    // Both fields must be set before any cell is created through ā(e), which reads them.
    this.context = context;
    maxValue = computeMaxValue();
    if (owner instanceof JA) {
      ((JA) owner).ā(this);
    }
    for (int i = 0; i < listeners.size(); i++) {
      if (listeners.get(i) instanceof C_2) {
        ((C_2) listeners.get(i)).ā(context, this);
      }
    }
    final y.I.M bounds = computeBounds(context.getGraph(), items);
    this.owner.ā(items, bounds);
  }

  /**
   * Returns the box of the graph's nodes and the unfiltered edges, grown to cover each item's
   * bounds and then padded by computeMargin() on every side. Example: a 200 by 100 box with margin
   * 110 becomes 420 by 320, shifted 110 up and to the left.
   */
  y.I.M computeBounds(final y.G.mA graph, final List items) {
    final y.A.A_2 collection = new y.A.A_2();
    context.getRouter();
    final h filter = context.getState();
    for (final y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      final y.A.J e = it.ċ();
      if (!filter.Č(e)) {
        collection.add(e);
      }
    }
    Rectangle2D cr = y.G.ZA.ā(graph, graph.Ď(), collection.ƕ());
    for (Iterator iterator = items.iterator(); iterator.hasNext();) {
      final bA bA = (bA) iterator.next();
      final y.I.M item = bA.getBounds();
      Rectangle2D.union(cr, new Rectangle2D.Double(item.ǁ(), item.ǂ(), item.ƿ(),
                                                   item.ǀ()), cr);
    }
    final double margin = computeMargin();
    return new y.I.M(cr.getX() - margin, cr.getY() - margin,
                         cr.getWidth() + 2 * margin,
                         cr.getHeight() + 2 * margin);
  }

  /**
   * Starts from the router's minimum node-to-edge distance. It raises this to the two values of
   * each edge the state's Č test accepts and to the four values of any node's nA entry, then adds
   * MARGIN. Example: a distance of 10 and a largest value of 25 give 125.
   */
  double computeMargin() {
    final y.G.mA g = context.getGraph();
    final _A _A = context.getRouter();
    double dist = _A.getMinimumNodeToEdgeDistance();
    final h h = context.getState();
    for (final y.A.X it = g.ą(); it.ă(); it.Ă()) {
      final y.A.J e = it.ċ();
      if (h.Č(e)) {
        final BA BA = _A.ħ(e);
        dist = Math.max(Math.max(dist,
                                 BA.Ċ()), BA.ă());
      }
    }

    // The node pass is skipped when g.Ă returns null for the key nA.ā.
    final y.A.L px = g.Ă(y.G.nA.ā);
    if (px != null) {
      for (final y.A.F nx = g.Ď(); nx.ă(); nx.Ă()) {
        final y.A.V n = nx.ĉ();
        final y.G.nA nA = (y.G.nA) px.Ą(n);
        if (nA != null) {
          dist = Math.max(dist, nA.Ć);
          dist = Math.max(dist, nA.Ą);
          dist = Math.max(dist, nA.Ă);
          dist = Math.max(dist, nA.ą);
        }
      }
    }
    dist += MARGIN;
    return dist;
  }

  @Override
  public List Ą(final e node) {
    return owner.Ą(node);
  }

  /**
   * Keeps only the cell's items whose data is a y.A.V; a null or empty list gives an empty result.
   */
  @Override
  public List Ć(final e node) {
    final List tmp = owner.ą(node);
    final List nodeList = new ArrayList();
    if (tmp != null && !tmp.isEmpty()) {
      for (int i = 0; i < tmp.size(); i++) {
        final bA item = (bA) tmp.get(i);
        if (item.getData() instanceof y.A.V) {
          nodeList.add(item.getData());
        }
      }
    }
    return nodeList;
  }

  public List ć(final e node) {
    return owner.ą(node);
  }

  /**
   * Only holders registered through ā(geom, holder) are found; any other raises
   * IllegalArgumentException.
   */
  @Override
  public List ā(final y.A.V node) {
    final bA item = (bA) nodeMap.get(node);
    if (item != null) {
      return owner.ā(item);
    } else {
      throw new IllegalArgumentException("Unknown node");
    }
  }

  @Override
  public List ā(final y.I.M area) {
    return owner.ā(area);
  }

  @Override
  public y.I.M ā() {
    return owner.ā();
  }

  @Override
  public void Ć() {
    // Listeners tear down first; the owner link, state, context and items go next, and the owner
    // is reset last.
    for (int i = 0; i < listeners.size(); i++) {
      if (listeners.get(i) instanceof C_2) {
        ((C_2) listeners.get(i)).Č();
      }
    }
    if (owner instanceof JA) {
      ((JA) owner).Ă(this);
    }
    context.getState().Ă();
    context = null;
    nodeMap.clear();
    items.clear();
    owner.Ă();
  }

  public void ā(final e nodePlacement, final List edgePlacements) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ((JA.A_2) listeners.get(i)).ā(nodePlacement, edgePlacements);
    }
  }

  public void Ă(final e nodePlacement) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ((JA.A_2) listeners.get(i)).Ă(nodePlacement);
    }
  }

  public void ă(final e nodePlacement) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ((JA.A_2) listeners.get(i)).ă(nodePlacement);
    }
  }

  /**
   * The channel is set before the listeners are told, so they can read it from the cell.
   */
  public void ā(final e nodePlacement) {
    final ChannelPlanner cTx = new ChannelPlanner(nodePlacement, maxValue, context.getRouter().getGrid());
    nodePlacement.setChannel(cTx);

    for (int i = listeners.size() - 1; i >= 0; i--) {
      ((JA.A_2) listeners.get(i)).ā(nodePlacement);
    }

  }

  /**
   * Largest value over the edges from Ĩ(); 0 when there are none.
   */
  private double computeMaxValue() {
    double result = 0;
    final _A _A = context.getRouter();
    for (final y.A.X xi = context.getGraph().Ĩ().ƕ(); xi.ă(); xi.Ă()) {
      result = Math.max(result, _A.ħ(xi.ċ()).Ă());
    }
    return result;
  }

  /**
   * A holder registered twice maps to the newer item, while both items stay in items.
   */
  public bA ā(final y.I.M geom, final Object holder) {
    final bA item = new bA(geom, holder);
    nodeMap.put(holder, item);
    items.add(item);
    return item;
  }

  public bA ā(final Object holder) {
    return (bA) nodeMap.get(holder);
  }
}
