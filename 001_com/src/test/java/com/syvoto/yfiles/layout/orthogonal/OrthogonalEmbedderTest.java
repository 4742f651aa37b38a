/*
 * Embeds a square with one diagonal while one corner node is marked. No marked edge map is given.
 * The test checks that the node comes back and that the face count fits a planar embedding.
 */
package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** The embedder that the orthogonal layout planarizes the graph with. */
public class OrthogonalEmbedderTest {

  @Test
  public void markedNodesWithoutAMarkedEdgeMapAreInsertedAgain() {
    // a square with a diagonal; one corner is taken out first and inserted again
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[4];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 10, 10);
      // Centres for i = 0..3: (0,0), (100,0), (100,100), (0,100), which form a square.
      graph.setCenter(node[i], i == 1 || i == 2 ? 100 : 0, i >= 2 ? 100 : 0);
    }
    // The four sides plus the diagonal 0–2 make five edges.
    int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}};
    for (int[] e : edges) {
      graph.createEdge(node[e[0]], node[e[1]]);
    }
    PlanarInformation planarInfo = new PlanarInformation(graph);
    INodeMap marked = graph.createNodeMap();
    // Only corner 3 is marked.
    marked.setBool(node[3], true);
    OrthogonalEmbedder embedder = new OrthogonalEmbedder();
    embedder.setPlanarInformation(planarInfo);
    // No marked edge map is set, which is the case under test.
    embedder.setMarkedNodes(marked);

    embedder.embed();

    // all nodes are back, each edge beside its reverse, and 4 nodes and 5 edges bound 3 faces
    assertEquals(4, graph.nodeCount());
    // Five edges, each with its reverse, give 10.
    assertEquals(10, graph.edgeCount());
    // By Euler's formula V − E + F = 2, so 4 − 5 + F = 2 and F = 3.
    assertEquals(3, planarInfo.faceCount());
  }
}
