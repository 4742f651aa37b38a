/*
 * Routes two edges that share a source group id and are given their own edge layout descriptors.
 * The test checks that the router leaves the caller's descriptor provider registered once it is
 * done.
 */
package com.syvoto.yfiles.layout.router.polyline;

import static org.junit.Assert.assertSame;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.PortConstraintKeys;

import org.junit.Test;

/**
 * Routing edges with port group ids leaves the edge layout descriptors the caller registered.
 */
public class GroupedEdgeExtensionTest {

  @Test
  public void routingGroupedEdgesKeepsTheRegisteredLayoutDescriptors() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode(), b = graph.createNode(), c = graph.createNode();
    for (Node n : new Node[]{a, b, c}) {
      graph.setSize(n, 30, 30);
    }
    // a is on the left, with b above and c below on the right, so the two grouped edges fan out
    // from a.
    graph.setLocation(a, 0, 0);
    graph.setLocation(b, 300, -60);
    graph.setLocation(c, 300, 60);
    Edge ab = graph.createEdge(a, b);
    Edge ac = graph.createEdge(a, c);
    // Both edges get the same source group id "g", registered under SOURCE_GROUP_ID_DPKEY.
    IEdgeMap groupIds = Maps.createHashedEdgeMap();
    groupIds.set(ab, "g");
    groupIds.set(ac, "g");
    graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, groupIds);
    IEdgeMap descriptors = Maps.createHashedEdgeMap();
    EdgeLayoutDescriptor descriptor = new EdgeLayoutDescriptor();
    // One descriptor instance, with a minimum first segment length of 50, is shared by both edges.
    descriptor.setMinimumFirstSegmentLength(50);
    descriptors.set(ab, descriptor);
    descriptors.set(ac, descriptor);
    graph.addDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY, descriptors);

    new EdgeRouter().applyLayout(graph);

    // assertSame checks that afterwards the same map object is registered under the key, not
    // merely one with equal content.
    assertSame(descriptors, graph.getDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY));
  }
}
