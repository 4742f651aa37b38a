/*
 * Builds a second graph from the orthogonal representation and later copies its coordinates back.
 * In that graph, each node with more than four outgoing edges becomes a cycle of new nodes, one
 * per outgoing edge, linked by extra edges, and every other node keeps a single copy. Each
 * original edge gets one copy between the nodes chosen for its two ends. Faces are rebuilt on the
 * copy, and the ports formed by the cycles are flagged in a per-port map attached to the new
 * graph. The calls must run in order: set the representation, build the split graph, then transfer
 * the coordinates, which sets node boxes and edge paths in one of two modes.
 */
package y.G.G.E;

import java.util.Comparator;
import java.util.List;

import y.A.I;
import y.A.J;
import y.A.K;
import y.A.M;
import y.A.V;
import y.A.W;
import y.A.X;
import y.A.b;
import y.E.g;
import y.G.H.P;
import y.G.H.Z;
import y.G.RA;
import y.G.mA;
import y.I.O;
import y.I.R;

/**
 * Replaces nodes of high degree by cycles of dummy nodes in a separate graph and
 * transfers the coordinates computed there back to the original nodes and edges.
 */
public class C_2 implements y.G.G.C.F {
  // mode: node bounds span the coordinates of all its copies
  public static final short Ġ = 0;
  // mode: node of half grid size placed at the median of its side coordinates
  public static final short ģ = 1;

  private mA graph;
  private y.G.H.A_2 orthogonalRep;
  private mA newGraph;
  private y.G.H.F splitGraph;
  private K nodeCopies;
  private M edgeCopies;
  private M startNodes;
  private M endNodes;

  private short mode;
  private int gridSize;
  private y.G.G.C.D_2 layouter;

  /**
   * Sets the orthogonal representation whose graph is split.
   */
  public void ā(y.G.H.F rep) {
    this.graph = (mA) rep.getGraph();
    this.orthogonalRep = rep;
  }

  /**
   * Sets the mode, {@link #Ġ} or {@link #ģ}.
   */
  public void Ă(short mode) {
    this.mode = mode;
  }

  /**
   * Sets the grid size.
   */
  public void ā(int gridSize) {
    this.gridSize = gridSize;
  }

  /**
   * Returns the representation of the split graph.
   */
  public y.G.H.F Ă() {
    return splitGraph;
  }

  public void ā(y.G.G.C.D_2 layouter) {
    this.layouter = layouter;
  }

  /**
   * Builds the split graph, in which every node of out-degree above 4 is replaced
   * by a cycle of dummy nodes, one per outgoing edge.
   */
  public void ă() {

    // The outer face's first edge is read before anything is built, because its copy later selects
    // the outer face of the split graph.
    J sourceEdge = this.orthogonalRep.getOuterFace().ā().ċ();

    this.newGraph = new RA();
    this.splitGraph = new y.G.H.F(newGraph);

    this.nodeCopies = g.ā(new Object[graph.Ĝ()]);
    this.edgeCopies = g.Ă(new Object[graph.ė()]);
    // map low degree nodes

    for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      V node = nodes.ĉ();
      // Nodes of out-degree four or less get their single copy here, and getNodeFor reads it back.
      if (node.outDegree() < 5) {
        V newNode = newGraph.ć();
        nodeCopies.ā(node, newNode);
      }
    }

    startNodes = g.Ă(new Object[graph.ė()]);
    endNodes = g.Ă(new Object[graph.ė()]);
    // Must follow the loop above, since getNodeFor takes low-degree copies from nodeCopies;
    // high-degree sources get a new node per outgoing edge instead.
    mapEdgeEnds(startNodes, endNodes);

    // create associated edges for high degree nodes

    for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      V node = nodes.ĉ();
      // The walk starts one edge past the first and stops after wrapping back to it, so
      // consecutive start nodes are linked once each, e.g. a→b, b→c, c→a. For low-degree nodes all
      // start nodes coincide, so createEdge adds nothing.
      if (node.outDegree() != 0) {
        X eit = node.outEdges();
        J start = eit.ċ();

        V startNode = (V) startNodes.Ą(start);
        for (eit.Ċ(); eit.ă(); eit.Ċ()) {
          J next = eit.ċ();

          V nextStartNode = (V) startNodes.Ą(next);
          V nextEndNode = (V) endNodes.Ą(next);

          J newEdge = createEdge(startNode, nextStartNode);
          // Each iteration overwrites the entry, so the cycle edge created last is kept and
          // replaced by its port once faces exist.
          if (node.outDegree() > 4) {
            nodeCopies.ā(node, newEdge);
          }
          startNode = (V) startNodes.Ą(next);

          // create copies of real edges
          J e = newGraph.ā(nextStartNode, nextEndNode);
          edgeCopies.ā(next, e);

          if (next == start) {
            break;
          }
        }

      }
    }

    // create faces
    for (X eit = graph.ą(); eit.ă(); eit.Ă()) {
      // The copy takes over the representation's per-edge flag and is paired with the copy of the
      // edge's partner.
      J edge = eit.ċ();
      if (this.orthogonalRep.ć(edge)) {
        splitGraph.Č((J) edgeCopies.Ą(edge));
      } else {
        splitGraph.Ĕ((J) edgeCopies.Ą(edge));
      }

      J opposite = this.orthogonalRep.Ċ(edge);
      splitGraph.ā((J) edgeCopies.Ą(edge), (J) edgeCopies.Ą(opposite));
    }

// Add a structure to the graph to be able to query whether a certain port is part of an original node.
    y.G.H.D_2 faces = splitGraph.Ď();
    // D_2 reads this map back under the same key to find cycle ports.
    newGraph.ā("y.layout.orthogonal.general.NodeSplitter.NODE_FACES", faces);
    splitGraph.ē();

    J firstEdge = (J) edgeCopies.Ą(sourceEdge);
    splitGraph.setOuterFace(splitGraph.Ą(firstEdge));

    // All ports start unflagged; only the port on the stored cycle edge of each high-degree node
    // is flagged below.
    for (Z pit = splitGraph.ď(); pit.ă(); pit.Ă()) {
      faces.ā(pit.ĕ(), false);
    }

    for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      V node = nodes.ĉ();
      if (node.outDegree() > 4) {
        J nodeCopy = (J) nodeCopies.Ą(node);
        P port = splitGraph.Ą(nodeCopy);
        // From here on nodeCopies maps each high-degree node to a port instead of an edge, and the
        // transfer method depends on that.
        nodeCopies.ā(node, port);
        faces.ā(port, true);
      }
    }

    // Every edge around a flagged port is handed, together with its paired edge, to the two
    // setters used on the copies earlier.
    for (Z pit = splitGraph.ď(); pit.ă(); pit.Ă()) {
      P port = (P) pit.Ą();
      if (faces.Ă(port)) {
        X portEdges = port.ā();
        for (; portEdges.ă(); portEdges.Ă()) {
          J node = portEdges.ċ();
          splitGraph.Č(splitGraph.Ċ(node));
          splitGraph.Ĕ(node);
        }
      }
    }
  }

  /**
   * Adds the cycle edge from startNode to nextStartNode plus a reverse edge, which is placed
   * relative to an outgoing edge of nextStartNode when one exists. It pairs the two edges and
   * returns the reverse one. It returns null when both ends are the same node.
   */
  private J createEdge(V startNode, V nextStartNode) {
    if (startNode.equals(nextStartNode))
      return null;

    J newEdge = newGraph.ā(startNode, nextStartNode);

    X it = nextStartNode.outEdges();
    J dummy;
    if (it.ă()) {
      it.Ċ();
      J temp = it.ċ();
      dummy = newGraph.ā(nextStartNode, temp, startNode, null, 1, 0);
    } else {
      dummy = newGraph.ā(nextStartNode, startNode);
    }
    this.splitGraph.ā(newEdge, dummy);

    return dummy;
  }

  /**
   * Edge ends are derived from pairs: if e is paired with f, then end(e) = start(f) and end(f) =
   * start(e).
   */
  private void mapEdgeEnds(M startNodes, M endNodes) {
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      V start = nit.ĉ();

      for (X eit = start.outEdges(); eit.ă(); eit.Ă()) {
        J edge = eit.ċ();
        startNodes.ā(edge, getNodeFor(edge));
      }
    }

    for (X eit = graph.ą(); eit.ă(); eit.Ă()) {
      J edge = eit.ċ();
      J opposite = this.orthogonalRep.Ċ(edge);
      endNodes.ā(edge, startNodes.Ą(opposite));
      endNodes.ā(opposite, startNodes.Ą(edge));
    }
  }

  /**
   * A high-degree source gets a fresh node on every call, so each edge must be looked up exactly
   * once.
   */
  private V getNodeFor(J edge) {
    return edge.source().outDegree() < 5
            ? (V) nodeCopies.Ą(edge.source())
            : newGraph.ć();
  }

  /**
   * Transfers the coordinates of the split graph to the nodes and edges of the original graph.
   */
  public void ā() {
    // Reads nodeCopies as ă leaves it, so ă must run first.
    K coordLists = graph.ē();

    // compute coordinate lists

    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      // High-degree nodes collect one position per cycle node, namely the sources of their port's
      // edges; others collect the position of their one copy.
      V node = nit.ĉ();
      b list = new b();

      if (node.outDegree() > 4) {
        for (X eit = ((P) nodeCopies.Ą(node)).ā(); eit.ă(); eit.Ă()) {
          J edge = eit.ċ();
          list.add(newGraph.đ(edge.source()));
        }
      } else {
        V newNode = (V) nodeCopies.Ą(node);
        list.add(newGraph.đ(newNode));
      }

      coordLists.ā(node, list);
    }

    // compute exact node coordinates

    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      V node = nit.ĉ();
      // The extreme start values let the first coordinate set both the minimum and the maximum.
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;

      b coordList = (b) coordLists.Ą(node);
      for (I it = coordList.Ɔ();
           it.ă(); it.Ă()) {
        O coord = (O) it.Ą();

        if (coord.ā() < minX)
          minX = (int) coord.ā();
        if (coord.Ă() < minY)
          minY = (int) coord.Ă();

        if (coord.ā() > maxX)
          maxX = (int) coord.ā();
        if (coord.Ă() > maxY)
          maxY = (int) coord.Ă();
      }

      // Every node gets half a grid in each dimension, e.g. 5 by 5 for gridSize 10. Low-degree
      // nodes sit at their copy's minimum, and high-degree nodes at a point taken from cycle nodes
      // on the box sides.
      if (this.mode == ģ) {
        graph.ā(node, this.gridSize * 0.5, this.gridSize * 0.5);
        W bottomXCoords = new W();
        W topXCoords = new W();
        W leftYCoords = new W();
        W rightYCoords = new W();
        int xCoord, yCoord;

        if (node.outDegree() <= 4)
          graph.Ą(node, minX, minY);

        else {
          for (X eit = ((P) nodeCopies.Ą(node)).ā(); eit.ă(); eit.Ă()) {
            final J edge = eit.ċ();
            final O coord = newGraph.đ(edge.source());
            // Only cycle nodes strictly between the corners count: x values on the bottom (min y)
            // or top (max y) side, and y values on the left or right side.
            if (coord.ā() > minX) {
              if (coord.ā() < maxX) {
                if (coord.Ă() == minY)
                  bottomXCoords.add(new Integer((int) coord.ā()));
                if (coord.Ă() == maxY)
                  topXCoords.add(new Integer((int) coord.ā()));
              }
            }

            if (coord.Ă() > minY)
              if (coord.Ă() < maxY) {
                if (coord.ā() == minX)
                  leftYCoords.add(new Integer((int) coord.Ă()));
                if (coord.ā() == maxX)
                  rightYCoords.add(new Integer((int) coord.Ă()));
              }
          }

          // With no side values on either side, e.g. range 0..50, the midpoint 25 is used.
          xCoord = computeCoordinate(bottomXCoords, topXCoords, minX, maxX);
          yCoord = computeCoordinate(leftYCoords, rightYCoords, minY, maxY);

          graph.Ą(node, xCoord, yCoord);

        }
      }
      // For example, copies spanning x from 100 to 160 with gridSize 20 give width 60 + 10 = 70
      // and left edge 100 − 5 = 95, a quarter grid beyond the copies on each side.
      if (this.mode == Ġ) {
        // size spans the coordinate range, location lies at its minimum
        graph.ā(node, (maxX - minX) + this.gridSize * 0.5, (maxY - minY) +  this.gridSize * 0.5);
        graph.Ă(node, minX - this.gridSize * 0.25, minY - this.gridSize * 0.25);
      }
    }
    splitGraph.ĝ();

    // Each path is the bend list of the copied edge, extended at a high-degree end by the position
    // of the cycle node where the copy starts or ends; two further per-edge values are then set to
    // the point (0, 0).
    if (this.mode == ģ) {
      for (X eit = graph.ą(); eit.ă(); eit.Ă()) {
        J edge = eit.ċ();
        List path = newGraph.ē((J) edgeCopies.Ą(edge)).Ă();

        if (edge.source().outDegree() > 4)
          path.add(0, newGraph.đ((V) startNodes.Ą(edge)));
        if (edge.target().outDegree() > 4)
          path.add(newGraph.đ((V) endNodes.Ą(edge)));

        this.graph.Ă(edge, new R(path));
        graph.ā(edge, new O(0.0, 0.0));
        graph.ă(edge, new O(0.0, 0.0));
      }
    }

    // Endpoints come from the start and end nodes chosen by mapEdgeEnds; the path comes from the
    // copied edge.
    if (this.mode == Ġ) {
      // first, create a proper path
      for (X eit = graph.ą();
           eit.ă(); eit.Ă()) {
        J edge = eit.ċ();
        graph.Ă(edge, newGraph.đ((V) startNodes.Ą(edge)));
        graph.Ą(edge, newGraph.đ((V) endNodes.Ą(edge)));
        graph.Ă(edge, newGraph.ē((J) edgeCopies.Ą(edge)));
      }
    }

    graph.ā(coordLists);
  }

  /**
   * Returns the midpoint of the range when both sides are empty, the median of the only non-empty
   * side, or the median of both sides merged.
   */
  private int computeCoordinate(b xCoords, b yCoords, int min, int max) {
    b coords = new b();
    if (xCoords.size() == 0 && yCoords.size() == 0) {
      return (min + max) / 2;
    } else if (xCoords.size() > 0 && yCoords.size() == 0) {
      return median(xCoords);
    } else if (xCoords.size() == 0 && yCoords.size() > 0) {
      return median(yCoords);
    }

    for (I it = xCoords.Ɔ(); it.ă(); it.Ă()) {
      coords.add((Integer) it.Ą());
    }
    for (I it = yCoords.Ɔ(); it.ă(); it.Ă()) {
      coords.add((Integer) it.Ą());
    }
    return median(coords);
  }

  /**
   * Reorders the caller's list, then advances the iterator size/2 times; with four entries it
   * returns the third after sorting. It is only called with non-empty lists.
   */
  private int median(b list) {
    list.sort(new Comparator() {
      public int compare(Object op1, Object op2) {
        Integer i1 = (Integer) op1;
        Integer i2 = (Integer) op2;
        return y.E.Z.ā(i1.intValue(), i2.intValue());
      }
    });

    Object median = list.Ɔ();

    for (int i = 0; i < list.size() / 2; i++) {
      ((I) median).Ă();
    }
    return (Integer) ((I) median).Ą();
  }
}
