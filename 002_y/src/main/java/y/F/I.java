package y.F;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.K;
import y.A.V;

/**
 * Partitions the nodes of a graph by its biconnected components.
 */
public class I {
  private I() {
  }

  /**
   * Stores in <code>groups</code> for every node the index of a group: the nodes of a biconnected
   * component share a group, a node that belongs to several components joins the largest of
   * them, and a node without edges forms a group of its own. Returns the number of groups.
   */
  public static int ā(E graph, K groups) {
    A_2[] components = U.Ą(graph);
    // -1 means no group yet.
    int[] group = new int[graph.Ĝ()];
    int[] size = new int[graph.Ĝ()];
    for (int i = 0; i < group.length; i++) {
      group[i] = -1;
    }
    for (int i = 0; i < components.length; i++) {
      A_2 component = components[i];
      for (y.A.X it = component.ƕ(); it.ă(); it.Ă()) {
        J e = it.ċ();
        V[] ends = {e.source(), e.target()};
        for (int k = 0; k < ends.length; k++) {
          int index = ends[k].index();
          // Sizes count the edges of a component. A node in several components moves only to a
          // strictly larger one, so on a tie it stays with the first; a node in components of 3
          // and 5 edges joins the 5.
          if (group[index] < 0 || size[index] < component.size()) {
            group[index] = i;
            size[index] = component.size();
          }
        }
      }
    }
    // Nodes in no component get new indexes after the components, so all groups lie in 0 to
    // count-1.
    int count = components.length;
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      V v = it.ĉ();
      if (group[v.index()] < 0) {
        group[v.index()] = count++;
      }
      groups.ā(v, group[v.index()]);
    }
    return count;
  }
}
