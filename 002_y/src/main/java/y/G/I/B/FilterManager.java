/*
 * Builds an ordered list of filters, one for each nonzero style in the settings holder E, and all
 * of them share one membership map. apply prepares the graph and then runs each filter's ā(graph)
 * in list order. The preparation captures movable state, replaces the parent id and node id
 * providers, and handles each edge with negative directedness, swapping its group ids. restore,
 * update and finish call the filters back to front. revert undoes the filters, releases the
 * providers, handles the recorded edges again and drops the membership map. revert depends on
 * state created in apply, so apply must come first.
 */
package y.G.I.B;

import java.util.ArrayList;
import java.util.Iterator;

import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.X;
import y.E.D_2;
import y.E.P;
import y.E.g;
import y.G.I.E;
import y.G.O_2;
import y.G.S.N;
import y.G.ZA;
import y.G.mA;
import y.G.y_2;

public class FilterManager {
  /**
   * apply registers a map under this key, and the parent id provider it installs reads that map
   * before the original provider.
   */
  static final Object NEW_PARENT_ID_DPKEY = "FilterManager.NEW_PARENT_ID_DPKEY";
  /**
   * The MovableProvider sits under this key only while the filters run in apply; it is removed
   * right after.
   */
  static final Object MOVABLE_ELEMENTS_DPKEY = "FilterManager.MOVABLE_ELEMENTS_DPKEY";

  /**
   * The order is fixed by createFilters. apply walks it forward, while restore, update, finish and
   * revert's second pass walk it backward.
   */
  private final ArrayList filters;
  /**
   * Created anew in each apply that has filters, and used by revert, which would fail if apply had
   * not run.
   */
  private y.E.I.E providers;
  /**
   * Edges whose directedness was negative in apply; revert passes each to graph.Ą and ZA.ā, then
   * empties the list.
   */
  private final y.A.A_2 reversedEdges;
  private P helper;
  /**
   * Shared by every filter; revert sets it to null, after which isMember always returns false.
   */
  private K membership;

  /**
   * When set, nearly every loop stops after its first pass, and apply returns right after the
   * first filter, skipping the movable restore.
   */
  public static boolean trace = false;

  public FilterManager(final E dataHolder) {
    this.filters = createFilters(dataHolder);
    reversedEdges = new y.A.A_2();
  }

  private ArrayList createFilters(final E dpHolder) {
    final ArrayList result = new ArrayList();
    membership = g.ă();

    // If every style is 0, the list stays empty, and apply, restore, update, finish and revert
    // return at once.
    if (dpHolder.getGroupSubstructureScope() != 0) {
      result.add(new GroupSubstructureFinder(dpHolder, membership));
    }
    if (dpHolder.getCycleStyle() != 0) {
      result.add(new O(dpHolder, membership));
    }
    if (dpHolder.getParallelStyle() != 0) {
      result.add(new SubstructureFinder(dpHolder, membership));
    }
    if (dpHolder.getStarStyle() != 0) {
      result.add(new ProxyLayoutProvider(dpHolder, membership));
    }
    if (dpHolder.getTreeStyle() != 0) {
      result.add(new k(dpHolder, membership));
    }
    if (dpHolder.getChainStyle() != 0) {
      result.add(new ChainFilter(dpHolder, membership));
    }

    return result;
  }

  ArrayList getFilters() {
    return filters;
  }

  public boolean hasFilters() {
    return !filters.isEmpty();
  }

  public void apply(final mA graph) {
    if (!hasFilters()) {
      return;
    }

    providers = new y.E.I.E(graph);

    // helper exists only when the graph has a y_2.Ą provider; revert calls its Ď.
    if (graph.Ă(y_2.Ą) != null) {
      helper = new P(g.ă(), graph, y_2.Ą);
    }

    // perform preprocessing
    final L original = graph.Ă(E.र);
    // collects the movable state set through the MOVABLE_ELEMENTS_DPKEY provider
    final K mapping = g.ă();
    // The wrapper stores boolean writes in mapping and answers reads from mapping first, falling
    // back to original.
    if (original != null) {
      graph.ā(MOVABLE_ELEMENTS_DPKEY, new MovableProvider(original, mapping));
    }

    // With no movable provider, ZA.Ć runs on the whole graph; otherwise ZA.ă runs only on edges
    // that have an end original reports as true.
    if (original == null) {
      ZA.Ć(graph);
    } else {
      for (X it = graph.ą(); it.ă(); it.Ă()) {
        final J edge = it.ċ();
        if (original.Ă(edge.source()) ||
            original.Ă(edge.target())) {
          ZA.ă(graph, edge);
        }
        if (FilterManager.trace) { break; }
      }
    }
    final boolean parentNodeIdsDefined = N.ă(graph);

    // The id providers are replaced only when N.ă reports true for the graph.
    if (parentNodeIdsDefined) {
      final K newParents = g.ă();
      graph.ā(NEW_PARENT_ID_DPKEY, newParents);

      final L origParentNodeIdDP = graph.Ă(y.G.S.D_2.Ă);
      // Parent ids a filter stored in newParents win; any other element gets the original value.
      providers.ā(y.G.S.D_2.Ă, new D_2() {
        public Object Ą(final Object dataHolder) {
          final Object tmp = newParents.Ą(dataHolder);
          if (tmp != null) {
            return tmp;
          }

          return origParentNodeIdDP.Ą(dataHolder);
        }
      });

      final L origNodeIdDP = graph.Ă(y.G.S.D_2.ą);
      // Falls back to the element itself, so every element has a non-null id even when no original
      // provider exists.
      providers.ā(y.G.S.D_2.ą, new D_2() {
        public Object Ą(final Object dataHolder) {
          final Object tmp = origNodeIdDP == null ? null : origNodeIdDP.Ą(dataHolder);
          return tmp == null ? dataHolder : tmp;
        }
      });
    }

    final L origEdgeDirectednessDP = graph.Ă(E.व);
    if (origEdgeDirectednessDP != null) {
      final M reversedEdgeMap = g.Ă();

      for (X it = graph.ą(); it.ă(); it.Ă()) {
        final J edge = it.ċ();
        final double d = origEdgeDirectednessDP.ă(edge);
        // For example, an edge with directedness -1 is passed to graph.Ą and recorded both in
        // reversedEdges and in reversedEdgeMap.
        if (d < 0.0) {
          graph.Ą(edge);
          reversedEdges.add(edge);
          reversedEdgeMap.ā(edge, true);
        }
        if (FilterManager.trace) { break; }
      }
      // Directedness is reported as 0.0 or 1.0: 0 stays 0, and any other value, including the
      // original -1, becomes 1.0.
      providers.ā(E.व, new D_2() {
        public double ă(final Object dataHolder) {
          return origEdgeDirectednessDP.ă(dataHolder) == 0.0 ? 0.0 : 1.0;
        }
      });

      if (!reversedEdges.isEmpty()) {
        final L origSourceGroupIdDP = graph.Ă(O_2.ㄐ);
        final L origTargetGroupIdDP = graph.Ă(O_2.ㄓ);

        // swap source and target group ids of reversed edges
        if (origSourceGroupIdDP != null || origTargetGroupIdDP != null) {
          providers.ā(O_2.ㄐ, new D_2() {
            public Object Ą(final Object dataHolder) {
              if (reversedEdgeMap.Ă(dataHolder)) {
                return origTargetGroupIdDP == null ? null : origTargetGroupIdDP.Ą(dataHolder);
              } else {
                return origSourceGroupIdDP == null ? null : origSourceGroupIdDP.Ą(dataHolder);
              }
            }
          });
          providers.ā(O_2.ㄓ, new D_2() {
            public Object Ą(final Object dataHolder) {
              if (reversedEdgeMap.Ă(dataHolder)) {
                return origSourceGroupIdDP == null ? null : origSourceGroupIdDP.Ą(dataHolder);
              } else {
                return origTargetGroupIdDP == null ? null : origTargetGroupIdDP.Ą(dataHolder);
              }
            }
          });
        }
      }
    }

    // Filters run in creation order, each seeing the graph as changed by the ones before it.
    for (Iterator filterIt = filters.iterator(); filterIt.hasNext();) {
      m filter =
          (m) filterIt.next();
      filter.ā(graph);
      if (FilterManager.trace) { return; }
    }

    // Once the filters are done, the key is removed, and a movable value a filter wrote overrides
    // the original one.
    if (original != null) {
      graph.ą(MOVABLE_ELEMENTS_DPKEY);
      providers.ā(E.र, new D_2() {
        public boolean Ă(final Object dataHolder) {
          if (mapping.Ą(dataHolder) != null) {
            return mapping.Ă(dataHolder);
          } else {
            return original.Ă(dataHolder);
          }
        }
      });
    }
  }

  /**
   * Returns true as soon as any filter's Č holds an A_2. ChainFilter builds those for style 2 or
   * for chains shorter than four nodes.
   */
  public boolean hasChainEdge() {
    for (Iterator it = filters.iterator(); it.hasNext();) {
      final m filter = (m) it.next();
      for (Iterator it2 = filter.Č.iterator(); it2.hasNext();) {
        final Object item = it2.next();
        if (item instanceof A_2) {
          return true;
        }
        if (FilterManager.trace) { break; }
      }
      if (FilterManager.trace) { break; }
    }
    return false;
  }

  public void restore() {
    if (!hasFilters()) {
      return;
    }

    int num = filters.size();
    // Back to front, so the filter applied last is handled first.
    for (int i = num - 1; i >= 0; i--) {
      m filter = (m) filters.get(i);
      filter.Ą();
      if (FilterManager.trace) { break; }
    }
  }


  public void update(final K layout) {
    if (!hasFilters()) {
      return;
    }

    int num = filters.size();
    for (int i = num - 1; i >= 0; i--) {
      m filter = (m) filters.get(i);
      filter.ā(layout);
      if (FilterManager.trace) { break; }
    }
  }

  public void finish() {
    if (!hasFilters()) {
      return;
    }

    int num = filters.size();
    for (int i = num - 1; i >= 0; i--) {
      m filter = (m) filters.get(i);
      filter.ā();
      if (FilterManager.trace) { break; }
    }
  }

  public boolean isMember(final V node) {
    return membership != null && membership.Ą(node) != null;
  }

  public void revert(final mA graph) {
    if (!hasFilters()) {
      return;
    }

    // revert structural changes
    int num = filters.size();
    // First pass: Ă on each filter front to back. For example, with three filters, Ă runs on 0, 1
    // and 2. Then i reaches 3, is set to 2, and the second loop runs ă on 2, 1 and 0.
    int i = 0;
    do {
      if (i < num) {
        m filter = (m) filters.get(i);
        filter.Ă();
        i++;
        if (FilterManager.trace) { break; }
      } else {
        i = num - 1;
        break;
      }
    } while (!FilterManager.trace);

    for (; i >= 0; i--) {
      m filter = (m) filters.get(i);
      filter.ă();
      if (FilterManager.trace) { break; }
    }
    // The providers are released only after every filter has run ă.
    providers.ā();

    // cleanup temporary data structures that we have created in apply
    if (graph.Ă(NEW_PARENT_ID_DPKEY) != null) {
      graph.ą(NEW_PARENT_ID_DPKEY);
    }

    if (helper != null) {
      helper.Ď();
    }

    // Each recorded edge is passed to graph.Ą again, and ZA.ā gets graph.Ē of that edge.
    for (X it = reversedEdges.ƕ(); it.ă(); it.Ă()) {
      final J edge = it.ċ();
      graph.Ą(edge);

      ZA.ā(graph.Ē(edge));
      if (FilterManager.trace) { break; }
    }
    reversedEdges.clear();
    membership = null;
  }

  /**
   * Supports only boolean writes, which go into movable, and boolean reads, which prefer a value
   * in movable over fallback; all other accessors throw UnsupportedOperationException.
   */
  private static class MovableProvider implements y.A.O {
    private final L fallback;
    private final K movable;

    MovableProvider(final L fallback,
                    final K movable) {
      this.fallback = fallback;
      this.movable = movable;
    }

    public void ā(final Object dataHolder, final Object data) {
      throw new UnsupportedOperationException();
    }

    public void ā(final Object dataHolder, final int value) {
      throw new UnsupportedOperationException();
    }

    public void ā(final Object dataHolder, final double value) {
      throw new UnsupportedOperationException();
    }

    public void ā(final Object dataHolder, final boolean value) {
      movable.ā(dataHolder, value);
    }

    public Object Ą(final Object dataHolder) {
      throw new UnsupportedOperationException();
    }

    public int ā(final Object dataHolder) {
      throw new UnsupportedOperationException();
    }

    public double ă(final Object dataHolder) {
      throw new UnsupportedOperationException();
    }

    public boolean Ă(final Object dataHolder) {
      try {
        if (movable.Ą(dataHolder) != null) {
          return movable.Ă(dataHolder);
        } else {
          return fallback.Ă(dataHolder);
        }
      } catch (UnsupportedOperationException ex) {
        throw ex;
      }
    }
  }

}
