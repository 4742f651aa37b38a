/*
 * Keeps two maps keyed by edge, one for found paths and one for path data, and links them
 * whichever is stored first. Storing a path passes it to existing data, and storing data passes it
 * an existing path. Either way the data ends up with the path, whatever order the two store calls
 * come in.
 */
package y.G.C.A;

import java.util.HashMap;
import java.util.Map;

/**
 * The results of a path search run: the path found for each edge and the path data
 * ({@link WA}) the later phases work on.
 */
class eA {
  private final Map paths = new HashMap();
  private final Map pathData = new HashMap();

  /**
   * The path found for the edge, or null.
   */
  QA ā(final y.A.J e) {
    return (QA) paths.get(e);
  }

  /**
   * The path data of the edge, or null.
   */
  WA Ă(final y.A.J e) {
    return (WA) pathData.get(e);
  }

  /**
   * Stores the path found for the edge and hands it to the path data of the edge, if any.
   */
  void ā(final y.A.J e, final QA path) {
    // A later path for the same edge replaces the stored one and is handed to the data again.
    paths.put(e, path);
    final WA data = Ă(e);
    if (data != null) {
      data.ā(path);
    }
  }

  /**
   * Stores the path data of its edge; a path found before is handed to it.
   */
  void ā(final WA data) {
    // Keyed by the data's own edge, so storing new data for an edge replaces the previous data.
    pathData.put(data.getEdge(), data);
    final QA path = ā(data.getEdge());
    if (path != null) {
      data.ā(path);
    }
  }
}
