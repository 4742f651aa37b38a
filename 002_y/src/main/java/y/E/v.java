package y.E;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.E;
import y.A.L;
import y.A.V;

/**
 * Shows a graph one partition at a time. The partition of every node is read once, when this
 * view is created, from the given provider. Hiding a node hides its edges; showing a partition
 * brings back its nodes and the edges between visible nodes.
 */
public class v {
  private final E graph;
  private final a hider;
  private final Map partitions = new HashMap();
  private final List allNodes = new ArrayList();

  /** Creates the view for the graph with the partition ids given by the provider. */
  public v(E graph, L partitionIds) {
    this.graph = graph;
    this.hider = new a(graph);
    V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      // Ids are read only here, so later changes in the provider do not move nodes. Ids are
      // HashMap keys and need consistent equals and hashCode; a null id forms a partition of its
      // own.
      Object id = partitionIds.Ą(nodes[i]);
      List members = (List) partitions.get(id);
      if (members == null) {
        members = new ArrayList();
        partitions.put(id, members);
      }
      members.add(nodes[i]);
      // allNodes lets ą hide every node, whichever partitions are shown.
      allNodes.add(nodes[i]);
    }
  }

  /** Hides all partitions. */
  public void ą() {
    for (int i = 0; i < allNodes.size(); i++) {
      hider.Ă((V) allNodes.get(i));
    }
  }

  /** Shows the partition with the given id, in addition to those already shown. */
  public void ă(Object id) {
    List members = (List) partitions.get(id);
    if (members != null) {
      for (int i = 0; i < members.size(); i++) {
        // Each node comes back only with hidden edges whose other end is present, so edges to
        // partitions still hidden stay hidden until those are shown.
        hider.ā((V) members.get(i), true);
      }
    }
  }

  /** Hides the partition with the given id. */
  public void Ă(Object id) {
    List members = (List) partitions.get(id);
    if (members != null) {
      for (int i = 0; i < members.size(); i++) {
        hider.Ă((V) members.get(i));
      }
    }
  }

  /** Shows only the partition with the given id. */
  public void ā(Object id) {
    // Hiding everything first leaves the given partition as the only one shown.
    ą();
    ă(id);
  }

  /** Shows the whole graph again. */
  public void Ĉ() {
    hider.Ċ();
  }
}
