package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Redirects the layering constraints of nodes that are hidden during the layering to the nodes that stand for
 * them, and puts them back afterwards. The constraints are the lists kept per node key in the data map registered
 * under {@link LayererDataKeys#DATA_MAP_KEY}.
 */
final class w {

  private w() {
  }

  /**
   * Returns the data map of the layering constraints of the graph, or <code>null</code> if there is none.
   */
  static IDataMap b(LayoutGraph graph) {
    final IDataProvider dp = graph.getDataProvider(LayererDataKeys.DATA_MAP_KEY);
    // The cast expects the value stored under the graph to be an IDataMap.
    return dp != null ? (IDataMap) dp.get(graph) : null;
  }

  /**
   * Moves the constraints of each of the given keys that has a representative in <code>representatives</code> to
   * the representative's key: the representative gets a new list with its own and the moved constraints, the key
   * itself none. Returns the replaced values, as pairs of key and old value, for {@link #b(IDataMap, ArrayList)}.
   */
  static ArrayList b(List keys, IDataMap constraints, Map representatives) {
    final ArrayList saved = new ArrayList();
    for (Object key : keys) {
      final Object representative = representatives.get(key);
      final Object moved = constraints.get(key);
      // Keys without a representative, or whose value is not a YList, are left unchanged and are
      // not recorded.
      if (representative == null || !(moved instanceof YList)) {
        continue;
      }
      final Object own = constraints.get(representative);
      // A new list, so the representative's old list stays intact for the restore.
      final YList merged = own instanceof YList ? new YList((YList) own) : new YList();
      merged.addAll((YList) moved);
      // Two pairs per moved key, the representative's first, so saved grows by 4 entries each
      // time.
      saved.add(representative);
      saved.add(own);
      saved.add(key);
      saved.add(moved);
      constraints.set(representative, merged);
      constraints.set(key, null);
    }
    return saved;
  }

  /**
   * Puts back the values replaced by {@link #b(List, IDataMap, Map)}, the last replaced first.
   */
  static void b(IDataMap constraints, ArrayList saved) {
    // A null map or list leaves everything as it is.
    if (constraints == null || saved == null) {
      return;
    }
    // Going backward matters when several keys share a representative: its first recorded value,
    // the original one, is set last.
    for (int i = saved.size() - 2; i >= 0; i -= 2) {
      constraints.set(saved.get(i), saved.get(i + 1));
    }
  }
}
