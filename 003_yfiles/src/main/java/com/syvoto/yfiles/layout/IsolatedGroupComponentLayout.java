/*
 * Merges the components found by ComponentLayout wherever a node and the node
 * GroupingSupport.getRepresentative returns for it lie in different components, using a union-find
 * over component indices. Ungrouped graphs keep the base components, and the GroupingSupport is
 * disposed even when merging throws.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component layout for grouped graphs: all nodes inside one top level group node belong to one
 * component together with the group node, and the edges between components decide the rest.
 */
public class IsolatedGroupComponentLayout extends ComponentLayout {

  public IsolatedGroupComponentLayout() {
  }

  public IsolatedGroupComponentLayout(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  @Override
  protected List<NodeList> findComponents(LayoutGraph graph) {
    List<NodeList> components = super.findComponents(graph);
    if (!GroupingSupport.isGrouped(graph)) {
      return components;
    }
    GroupingSupport grouping = new GroupingSupport(graph);
    try {
      // union the components that share a top level ancestor
      Map<Node, Integer> componentOf = new LinkedHashMap<Node, Integer>();
      // parent[i] is the union-find link of component i; each component starts as its own root.
      int[] parent = new int[components.size()];
      for (int i = 0; i < parent.length; i++) {
        parent[i] = i;
        for (INodeCursor nc = components.get(i).nodes(); nc.ok(); nc.next()) {
          componentOf.put(nc.node(), i);
        }
      }
      for (Map.Entry<Node, Integer> entry : componentOf.entrySet()) {
        Node top = grouping.getRepresentative(entry.getKey());
        Integer other = top != null ? componentOf.get(top) : null;
        if (other != null) {
          // Hangs one root under the other; this changes nothing when both already share a root. A
          // node whose representative is null or in no component stays where it is.
          parent[find(parent, entry.getValue())] = find(parent, other);
        }
      }
      // Insertion order keeps the merged lists in the order their first node was met.
      Map<Integer, NodeList> merged = new LinkedHashMap<Integer, NodeList>();
      for (Map.Entry<Node, Integer> entry : componentOf.entrySet()) {
        int root = find(parent, entry.getValue());
        NodeList list = merged.get(root);
        if (list == null) {
          list = new NodeList();
          merged.put(root, list);
        }
        list.add(entry.getKey());
      }
      return new ArrayList<NodeList>(merged.values());
    } finally {
      grouping.dispose();
    }
  }

  private static int find(int[] parent, int i) {
    while (parent[i] != i) {
      // Path halving points each visited entry at its grandparent, shortening later lookups.
      parent[i] = parent[parent[i]];
      i = parent[i];
    }
    return i;
  }
}
