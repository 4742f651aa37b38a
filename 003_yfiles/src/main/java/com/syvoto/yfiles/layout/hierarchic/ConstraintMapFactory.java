package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Map;

/**
 * Access to the layering constraints of a graph, the lists of constraints kept per node id in the data map
 * registered under {@link LayererDataKeys#DATA_MAP_KEY}.
 */
final class ConstraintMapFactory
{
  /**
   * Only static access is offered, so the constructor stays private and the class is never
   * instantiated.
   */
  private ConstraintMapFactory()
  {
  }

  /**
   * Returns the data map of the layering constraints of the graph, or <code>null</code> if there is none.
   */
  static IDataMap getConstraintMap(LayoutGraph graph)
  {
    return w.b(graph);
  }

  /**
   * Moves the constraints of each id of the given list that is integrated into another node (a key of
   * <code>idMap</code>) to the id of that node. Returns what is needed to undo this with
   * {@link #restoreConstraints(IDataMap, ArrayList)}, or <code>null</code> if there is no constraint map.
   */
  static ArrayList integrateConstraints(ArrayList ids, IDataMap constraintMap, Map idMap)
  {
    // Without a constraint map there is nothing to move, so null is returned and the helper is not
    // called.
    return constraintMap != null ? w.b(ids, constraintMap, idMap) : null;
  }

  /**
   * Undoes {@link #integrateConstraints(ArrayList, IDataMap, Map)}.
   */
  static void restoreConstraints(IDataMap constraintMap, ArrayList saved)
  {
    // The saved value is the one returned by integrateConstraints for the same map.
    w.b(constraintMap, saved);
  }
}
