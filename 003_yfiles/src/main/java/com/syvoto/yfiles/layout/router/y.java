package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Replaces the {@link BusDescriptor edge descriptors} of a graph for the run of a {@link BusRouter} by a
 * cleaned copy: descriptors without a bus id are left out, and edges outside the scope of the router keep
 * their paths, so their descriptors are marked fixed. {@link #cleanUp(LayoutGraph)} removes the copy again;
 * the router then registers the original descriptors anew.
 */
class y {
  private final BusRouter router;
  private IEdgeMap descriptors;

  /**
   * Creates the cleaner for the given router.
   */
  y(BusRouter router) {
    this.router = router;
  }

  /**
   * Registers the cleaned copy of the given descriptors with the graph in place of them.
   * @param graph the graph
   * @param descriptorDp the original descriptors
   */
  void b(LayoutGraph graph, IDataProvider descriptorDp) {
    // A new map is made on every call; cleanUp disposes of it, so each call to b needs a matching
    // cleanUp.
    descriptors = graph.createEdgeMap();
    final IDataProvider affectedEdges = graph.getDataProvider(router.getAffectedEdgesDpKey());
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final BusDescriptor descriptor = (BusDescriptor) descriptorDp.get(edge);
      // Edges with no descriptor or no bus id get no entry, so during the run they read as having
      // no descriptor.
      if (descriptor == null || descriptor.getBusId() == null) {
        continue;
      }
      // An edge outside the router's scope gets a new fixed descriptor with the same bus and group
      // ids, and the original object is left unchanged. Descriptors that are already fixed, and
      // those of affected edges, are shared as they are.
      if (!descriptor.isFixed() && !router.isAffectedEdge(edge, affectedEdges)) {
        descriptors.set(edge, new BusDescriptor(descriptor.getBusId(), true,
            descriptor.getSourceGroupId(), descriptor.getTargetGroupId()));
      } else {
        descriptors.set(edge, descriptor);
      }
    }
    // The original provider is removed first so that the copy takes its key.
    graph.removeDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY);
    graph.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, descriptors);
  }

  /**
   * Removes the cleaned copy from the graph.
   */
  void cleanUp(LayoutGraph graph) {
    // The null check turns cleanUp into a no-op when b never ran. Resetting the field makes a
    // second call harmless.
    if (descriptors != null) {
      graph.removeDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY);
      graph.disposeEdgeMap(descriptors);
      descriptors = null;
    }
  }
}
