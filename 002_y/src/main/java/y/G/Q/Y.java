package y.G.Q;

import y.A.F;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.V;
import y.A.W;
import y.G.mA;

/**
 * Assigns values to the nodes of node orders depending on the sizes of
 * neighboring nodes in the order and on their edges.
 */
class Y {
  /**
   * Value given to a node when it and its successor in the order are both wider than 1.
   */
  double upper;
  /**
   * Value used for narrow pairs and for every mixed case not set to zero.
   */
  double lower;
  public Y() {
  }
  public void setUpper(double upper) {
    this.upper = upper;
  }
  public void setLower(double lower) {
    this.lower = lower;
  }
  /**
   * Assigns a value to every node of each node order except the last one,
   * depending on its size, the size of the following node and their degrees.
   * @param graph the Graph for which the layout is performed
   * @param newNodeOrders the current NodeOrder
   * @param yInt receives the values of the nodes.
   */
  public void ā(mA graph, W[] newNodeOrders, K yInt) {
    for (int i = 0; i < newNodeOrders.length; ++i) {
      F nodeOrderIter = newNodeOrders[i].Ƙ();
      // An empty order is skipped; the last node of each order never receives a value from this
      // pass.
      if (nodeOrderIter.ă()) {
        V lastNode = nodeOrderIter.ĉ();
        double currentNodeWidth = graph.ę(lastNode);
        nodeOrderIter.Ă();
        while (nodeOrderIter.ă()) {
          //determine the size of the currently inspected node
          V currentNode = nodeOrderIter.ĉ();
          double nextNodeWidth = graph.ę(currentNode);
          if (nextNodeWidth > 1 && currentNodeWidth > 1) {
            yInt.ā(lastNode, upper);
          }
          else if (nextNodeWidth < 1 && currentNodeWidth < 1) {
            yInt.ā(lastNode, lower);
          }
          else if (currentNodeWidth < 1 && lastNode.degree() == 0) {
            yInt.ā(lastNode, 0.0);
          }
          else if (nextNodeWidth < 1 && currentNode.degree() == 0) {
            yInt.ā(lastNode, 0.0);
          }
          else {
            yInt.ā(lastNode, lower);
          }
          lastNode = currentNode;
          currentNodeWidth = nextNodeWidth;
          nodeOrderIter.Ă();
        }
      }
    }
  }
  /**
   * Assigns the values of the first pass and then lowers the value of small
   * neighboring nodes whose single incoming or outgoing edges lead to the
   * same node.
   * @param graph the Graph for which the layout is performed
   * @param newNodeOrders the current NodeOrder
   * @param tailPriorities nodes with a non-null value are followed along
   * their edge chains
   * @param yInt Values for the Y axis, This array is used to both read and write
   * the y values of the layout.
   */
  public void ā(mA graph,
                           W[] newNodeOrders,
                           L tailPriorities,
                           K yInt) {
    //first pass
    ā(graph, newNodeOrders, yInt);
    // for every edge of a chain, the edge of the chain that is adjacent to
    // the node without value the chain starts (arcsOutUp) or ends (arcsOutDown) at
    J[] arcsOutUp = new J[graph.ė()];
    J[] arcsOutDown = new J[graph.ė()];
    for (F nodeIter = graph.Ď();
         nodeIter.ă();
         nodeIter.Ă()) {
      V nodeInner = nodeIter.ĉ();
      Object priorityNode = tailPriorities.Ą(nodeInner);
      if (priorityNode == null) {
        //in
        for (J previousEdge = nodeInner.firstInEdge();
             previousEdge != null; previousEdge = previousEdge.nextInEdge()) {
          J usePrevious = previousEdge;
          V currentNode = usePrevious.source();
          // Follows the chain while nodes have a value; each chain edge records the edge leaving
          // the node without value, and the walk assumes every such node has an in edge.
          while (tailPriorities.Ą(currentNode) != null) {
            arcsOutDown[usePrevious.index()] = previousEdge;
            usePrevious = currentNode.firstInEdge();
            currentNode = usePrevious.source();
          }
        }
        //out
        for (J nextEdge = nodeInner.firstOutEdge();
             nextEdge != null; nextEdge = nextEdge.nextOutEdge()) {
          J useNext = nextEdge;
          V currentNode = useNext.target();
          while (tailPriorities.Ą(currentNode) != null) {
            arcsOutUp[useNext.index()] = nextEdge;
            useNext = currentNode.firstOutEdge();
            currentNode = useNext.target();
          }
        }
      }
    }
    for (int i = 0; i < newNodeOrders.length; ++i) {
      F nodeOrderIter = newNodeOrders[i].Ƙ();
      if (nodeOrderIter.ă()) {
        V lastNode = nodeOrderIter.ĉ();
        double currentNodeWidth = graph.Ē(lastNode);
        nodeOrderIter.Ă();
        while (nodeOrderIter.ă()) {
          //determine the size of the currently inspected node
          V currentNode = nodeOrderIter.ĉ();
          double nextNodeWidth = graph.Ē(currentNode);
          // Only pairs of nodes no wider than 1 can be placed closer than the first pass allowed.
          if (nextNodeWidth <= 1 && currentNodeWidth <= 1) {
            boolean stacked = false;
            //check ingoing arcs
            if (currentNode.inDegree() == 1 && lastNode.inDegree() == 1) {
              J currentIn = currentNode.firstInEdge();
              J lastIn = lastNode.firstInEdge();
              //use the edges at the start of the chains if both nodes are part of one
              if (tailPriorities.Ą(currentNode) != null &&
                  tailPriorities.Ą(lastNode) != null) {
                // For chain nodes the comparison uses the edges at the start of their chains, so
                // two chains from the same node count as siblings.
                currentIn = arcsOutUp[currentIn.index()];
                lastIn = arcsOutUp[lastIn.index()];
              }

              if (currentIn.source() == lastIn.source()) {
                //calculate space that is available or needed
                double len = Math.
                    abs(graph.ď(currentIn).ā - graph.ď(lastIn).ā) -
                    0.5 * (nextNodeWidth + currentNodeWidth);
                // The value is only ever lowered here, never raised above the first-pass value.
                if (yInt.ă(lastNode) > len) {
                  yInt.ā(lastNode, len);
                }
                stacked = true;
              }
            }
            //check outgoing arcs
            if (currentNode.outDegree() == 1 && lastNode.outDegree() == 1) {
              J currentOut = currentNode.firstOutEdge();
              J lastOut = lastNode.firstOutEdge();
              //use the edges at the end of the chains if both nodes are part of one
              if (tailPriorities.Ą(currentNode) != null &&
                  tailPriorities.Ą(lastNode) != null) {
                currentOut = arcsOutDown[currentOut.index()];
                lastOut = arcsOutDown[lastOut.index()];
              }
              if (currentOut.target() == lastOut.target()) {
                double len = Math.
                    abs(graph.Ė(currentOut).ā - graph.Ė(lastOut).ā) -
                    0.5 * (nextNodeWidth + currentNodeWidth);
                double oldVal = yInt.ă(lastNode);
                if (stacked) {
                  // When the incoming side already lowered the value, the outgoing side may not
                  // lower it further.
                  len = Math.max(len, oldVal);
                }
                if (len < oldVal) {
                  yInt.ā(lastNode, len);
                }
              }
            }
          }
          lastNode = currentNode;
          currentNodeWidth = nextNodeWidth;
          nodeOrderIter.Ă();
        }
      }
    }
  }
}
