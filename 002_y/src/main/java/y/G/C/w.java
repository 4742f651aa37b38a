package y.G.C;

import java.util.ArrayList;
import java.util.Collection;

import y.G.Q_2;
import y.G.mA;

/**
 * Access to the port candidates of edges.
 */
final class w {

  private w() {
  }

  /**
   * Returns a copy of the source (when <code>source</code> is true) or target port candidates of
   * the edge, so callers can change the list without touching the provider's collection. Returns
   * null when no provider is registered or it holds no collection for the edge.
   */
  static Collection Ă(mA graph, y.A.J e, boolean source) {
    // The source key or the target key is chosen here, so both ends are read through the same
    // code.
    y.A.L provider = graph.Ă(source ? Q_2.Ą : Q_2.č);
    if (provider != null) {
      // A value that is not a Collection makes this cast throw.
      Collection collection = (Collection) provider.Ą(e);
      if (collection != null) {
        // The copy keeps later changes away from the provider's collection.
        return new ArrayList(collection);
      }
    }
    return null;
  }
}
