/*
 * Keeps per-node and per-edge working state for routing one graph, created on demand in maps
 * obtained from that graph, and wraps queries on the router given to setRouter. Many edge getters
 * first switch to getOpposite(a) when isRouted(a) holds, so an edge and its routed counterpart
 * read the same state. partitionEdges fills each node's in and out lists from the node info's
 * parent relation. resolveEdge, sortEdges and splitPathAtNode then rely on those lists. The
 * remapper delegates to resolveEdge, and the static flag is read by the other routing classes to
 * cut loops short.
 */
package y.G.G.A.B;

import java.util.Comparator;

import y.A.V;
import y.A.X;
import y.G.H.Z;
import y.G.mA;

/**
 * 节点属性管理
 */
public class RoutingHelper {
  /**
   * A nonzero value ends loops early here and in ConnectorRouter, RouteAssigner and
   * TraversalRouter; splitPathAtNode can increment it.
   */
  public static int flag;

  /**
   * The main graph.
   */
  y.A.E graph;

  /**
   * The router working on the main graph.
   */
  y.G.H.F router;

  /**
   * Used Node Info.
   */
  private y.G.G.A.A.O nodeInfo;

  /**
   * Node Map.
   */
  private y.A.K nodeStates;

  /**
   * Edge Map.
   */
  private y.A.M edgeStates;

  /**
   * Lets the router map an edge through resolveEdge; installRemapper makes it the router's
   * successor and splitPath passes it to the router.
   */
  private final y.G.H.J remapper = new y.G.H.J() {
    public y.A.J ā(final y.A.J a) {
      return resolveEdge(a);
    }
  };

  /**
   * Both state maps come from mainGraph; clearStates passes each back to graph.ā.
   */
  public RoutingHelper(final mA mainGraph, final y.G.G.A.A.O info) {
    graph = mainGraph;
    nodeInfo = info;
    nodeStates = mainGraph.ē();
    edgeStates = mainGraph.ġ();
  }

  public void setRouter(final y.G.H.F router) {
    this.router = router;
  }

  public void clearStates() {
    graph.ā(nodeStates);
    graph.ā(edgeStates);
  }

  public y.G.G.A.A.O getNodeInfo() {
    return nodeInfo;
  }

  public y.G.H.F getRouter() {
    return router;
  }

  public y.A.E getGraph() {
    return graph;
  }


  // edge routing

  public boolean isRouted(final y.A.J a) {
    return router.ć(a);
  }

  public void setRouted(final y.A.J a, final boolean b) {
    router.ā(a, b);
  }

  public y.G.H.P getRouterPath(final y.A.J a) {
    return router.Ą(a);
  }

  public y.A.J getOpposite(final y.A.J a) {
    return router.Ċ(a);
  }

  public void replaceEdge(final y.A.J a, final y.A.J b) {
    router.ā(a, b);
  }

  public Z getLayout() {
    return router.ď();
  }

  public void installRemapper() {
    router.setSuccessor(remapper);
  }


  /**
   * A null chain clears flagged so getChain returns null; a non-null chain sets it. The chain goes
   * into the data slot that setLink and setEdgeList also write, so an edge should carry only one
   * of the three.
   */
  public void setChain(final y.A.J a, final y.A.A_2 chain) {
    if (chain == null) {
      setFlagged(a, false);
      if (flag != 0) {
        setFlagged(a, true);
      }
    } else {
      setFlagged(a, true);
    }

    getEdgeState(a).data = chain;
  }

  public y.A.A_2 getChain(final y.A.J a) {
    // Reads state from getOpposite(a) whenever isRouted(a) holds, while setChain stores on the
    // edge exactly as given.
    final y.A.J aHat = router.ć(a) ? router.Ċ(a) : a;
    return !isFlagged(aHat) ? null :
        (y.A.A_2) getEdgeState(aHat).data;
  }

  public void setNextLink(final y.A.J a, final y.A.J nextLink) {
    getEdgeState(a).nextLink = nextLink;
  }

  public y.A.J getNextLink(final y.A.J a) {
    final y.A.J aHat = router.ć(a) ? router.Ċ(a) : a;
    return getEdgeState(aHat).nextLink;
  }


  public y.A.A_2 getNextChain(final y.A.J a) {
    final y.A.J aHat = router.ć(a) ? router.Ċ(a) : a;

    final y.A.J nextEdge = getNextLink(aHat);
    return nextEdge != null ? getChain(nextEdge) : null;
  }

  /**
   * 获取前一个边
   */
  public y.A.J getPrevOnPath(final y.A.J a) {
    final y.A.J aHat = router.ć(a) ? router.Ċ(a) : a;

    // path is the position stored by setPath. Null is returned when no position was stored or the
    // position has no previous neighbour; getNextOnPath does the same toward the next neighbour.
    final y.A.P pathLoc = getEdgeState(aHat).path;
    if (pathLoc == null) {
      return null;
    }

    final y.A.P prevLoc = pathLoc.getPrev();
    return prevLoc == null ? null : (y.A.J) prevLoc.getInfo();
  }

  /**
   * 获取路由Path的下一个边
   */
  public y.A.J getNextOnPath(final y.A.J a) {
    final y.A.J aHat = router.ć(a) ? router.Ċ(a) : a;

    final y.A.P pathLoc = getEdgeState(aHat).path;
    if (pathLoc == null) {
      return null;
    }

    final y.A.P nextLoc = pathLoc.getNext();
    return nextLoc == null ? null : (y.A.J) nextLoc.getInfo();
  }

  public void setPrevLink(final y.A.J a, final y.A.J prevLink) {
    getEdgeState(a).prevLink = prevLink;
  }

  public y.A.J getPrevLink(final y.A.J a) {
    final y.A.J aHat = router.ć(a) ? router.Ċ(a) : a;
    return getEdgeState(aHat).prevLink;
  }

  public void setPath(final y.A.J a, final y.A.P path) {
    getEdgeState(a).path = path;
  }

  public y.A.P getPath(final y.A.J a) {
    return getEdgeState(a).path;
  }

  /**
   * 创建与edge方向相反的反向边
   */
  public y.A.J createOppositeEdge(final y.A.J a) {
    // The result of router.Ċ(a) is discarded. b runs from a's target to a's source, is paired with
    // a through router.ā (the call replaceEdge uses), and is then passed to router.Č.
    router.Ċ(a);
    final y.A.J b = graph.ā(a.target(), a.source());
    router.ā(a, b);
    router.Č(b);
    return b;
  }

  /**
   * Returns the edge next to the opposite of the given edge in the
   * edge list of its target node.
   */
  public y.A.J resolveEdge(final y.A.J a) {
    // The ring is taken at a's target. It is the target's out list when the target's info is the
    // parent of the source's info, otherwise the target's in list. The returned edge is the entry
    // aRing.Ć yields from the position of getOpposite(a) in that ring.
    final y.G.G.A.A.B_2 vInfo = nodeInfo.ā(a.target());
    final y.G.G.A.A.F uInfo = nodeInfo.ā(a.source());
    final y.A.J aHat = router.Ċ(a);
    y.A.A_2 aRing;

    if (vInfo == uInfo.getParent()) {
      aRing = getOutEdges(a.target());
      if (flag != 0) {
        aRing = getInEdges(a.target());
      }
    } else {
      aRing = getInEdges(a.target());
    }

    final y.A.P aHatFinder = aRing.ē(aHat);

    return (y.A.J) aRing.Ć(aHatFinder).getInfo();
  }

  public void mark(final y.A.J a) {
    getEdgeState(a).marked = true;
  }

  public boolean isMarked(final y.A.J a) {
    return getEdgeState(a).marked;
  }

  public void setTagged(final y.A.J a) {
    getEdgeState(a).tagged = true;
  }

  public boolean isTagged(final y.A.J a) {
    return getEdgeState(a).tagged;
  }

  public void setProcessed(final y.A.J a) {
    getEdgeState(a).processed = true;
  }

  public boolean isProcessed(final y.A.J a) {
    return getEdgeState(a).processed;
  }

  public void setFixed(final y.A.J a) {
    getEdgeState(a).fixed = true;
  }

  public boolean isFixed(final y.A.J a) {
    return getEdgeState(a).fixed;
  }

  public void setSelected(final y.A.J a) {
    getEdgeState(a).selected = true;
  }

  public boolean isSelected(final y.A.J a) {
    return getEdgeState(a).selected;
  }

  /**
   * flagged tells getChain that data holds a chain; setChain also writes it.
   */
  public void setFlagged(final y.A.J a, final boolean b) {
    getEdgeState(a).flagged = b;
  }

  public boolean isFlagged(final y.A.J a) {
    return getEdgeState(a).flagged;
  }

  public void setHasLink(final y.A.J a, final boolean b) {
    getEdgeState(a).hasLink = b;
  }

  public boolean hasLink(final y.A.J a) {
    return getEdgeState(a).hasLink;
  }

  /**
   * Mirrors setChain for a single edge, guarded by hasLink instead of flagged.
   */
  public void setLink(final y.A.J a, final y.A.J b) {
    if (b == null) {
      getEdgeState(a).hasLink = false;
      if (flag != 0) {
        getEdgeState(a).hasLink = true;
      }
    } else {
      getEdgeState(a).hasLink = true;
    }

    getEdgeState(a).data = b;
  }

  public y.A.J getLink(final y.A.J a) {
    // Null whenever hasLink is false, even if data was filled by setChain or setEdgeList.
    return !getEdgeState(a).hasLink ? null : (y.A.J) getEdgeState(a).data;
  }

  public void setHasEdgeList(final y.A.J a, final boolean b) {
    getEdgeState(a).hasEdgeList = b;
  }

  public boolean hasEdgeList(final y.A.J a) {
    return getEdgeState(a).hasEdgeList;
  }

  public void setEdgeList(final y.A.J a, final y.A.A_2 aList) {
    if (aList == null) {
      getEdgeState(a).hasEdgeList = false;
      if (flag != 0) {
        getEdgeState(a).hasEdgeList = true;
      }
    } else {
      getEdgeState(a).hasEdgeList = true;
    }

    getEdgeState(a).data = aList;
  }

  public y.A.A_2 getEdgeList(final y.A.J a) {
    return !getEdgeState(a).hasEdgeList ? null :
        (y.A.A_2) getEdgeState(a).data;
  }

  /**
   * count starts at 0 in a new EdgeState and is not bounded, so decrementCount can take it below
   * zero.
   */
  public void incrementCount(final y.A.J a) {
    getEdgeState(a).count++;
  }

  public void decrementCount(final y.A.J a) {
    getEdgeState(a).count--;
  }

  public void setCount(final y.A.J a, final int count) {
    getEdgeState(a).count = count;
  }

  public int getCount(final y.A.J a) {
    return getEdgeState(a).count;
  }

  /**
   * An EdgeState is created and stored the first time an edge is asked about, so every getter on
   * an unknown edge sees Java defaults: false, null and 0.
   */
  private EdgeState getEdgeState(final y.A.J a) {
    EdgeState aState = (EdgeState) edgeStates.Ą(a);
    if (aState == null) {
      aState = newEdgeState();
      edgeStates.ā(a, aState);
    }

    return aState;
  }

  private EdgeState newEdgeState() {
    return new EdgeState();
  }


  public y.A.A_2 getInEdges(final V a) {
    return getNodeState(a).inEdges;
  }

  public void setInEdges(final V a, final y.A.A_2 aInEdges) {
    getNodeState(a).inEdges = aInEdges;
  }

  /**
   * Lists from getNodeState are never null, but setInEdges(null) would make this call fail.
   */
  public void removeInEdge(final V a, final y.A.J aHat) {
    getInEdges(a).remove(aHat);
  }

  /**
   * ä is passed to ā together with e's position from ē; e stays in the list, whereas moveInEdge
   * removes it afterwards.
   */
  public void replaceInEdge(final V a, final y.A.J e, final y.A.J ä) {
    final y.A.A_2 aInEdges = getInEdges(a);
    aInEdges.ā(ä, aInEdges.ē(e));
  }

  public void insertInEdge(final V a, final y.A.J aHat, final y.A.J ehat) {
    final y.A.A_2 aInEdges = getInEdges(a);
    aInEdges.Ă(ehat, aInEdges.ē(aHat));
  }

  public void moveInEdge(final V node, final y.A.J ehat, final y.A.J aHat) {
    final y.A.A_2 aInEdges = getInEdges(node);
    aInEdges.ā(aHat, aInEdges.ē(ehat));
    aInEdges.remove(ehat);
  }


  public y.A.A_2 getOutEdges(final V a) {
    return getNodeState(a).outEdges;
  }

  public void setOutEdges(final V a, final y.A.A_2 aOutEdges) {
    getNodeState(a).outEdges = aOutEdges;
  }

  public void removeOutEdge(final V a, final y.A.J b) {
    getOutEdges(a).remove(b);
  }

  public void replaceOutEdge(final V a, final y.A.J e, final y.A.J ä) {
    final y.A.A_2 aOutEdges = getOutEdges(a);
    aOutEdges.ā(ä, aOutEdges.ē(e));
  }

  public void insertOutEdge(final V a, final y.A.J b, final y.A.J e) {
    final y.A.A_2 aOutEdges = getOutEdges(a);
    aOutEdges.Ă(e, aOutEdges.ē(b));
  }

  public void moveOutEdge(final V node, final y.A.J e, final y.A.J b) {
    final y.A.A_2 aOutEdges = getOutEdges(node);
    aOutEdges.ā(b, aOutEdges.ē(e));
    aOutEdges.remove(e);
  }


  public void setMarked(final V a) {
    getNodeState(a).status = NodeState.STATUS_MARKED;
  }

  public boolean isMarked(final V a) {
    return getNodeState(a).status == NodeState.STATUS_MARKED;
  }

  public boolean isNew(final V a) {
    return getNodeState(a).status == NodeState.STATUS_NEW;
  }

  public void setDone(final V a) {
    getNodeState(a).status = NodeState.STATUS_DONE;
  }

  public boolean isDone(final V a) {
    return getNodeState(a).status == NodeState.STATUS_DONE;
  }

  public int getStatus(final V a) {
    return getNodeState(a).status;
  }

  public void setTempEdges(final V a, final y.A.A_2 aTempEdges) {
    getNodeState(a).tempEdges = aTempEdges;
  }

  public y.A.A_2 getTempEdges(final V a) {
    return getNodeState(a).tempEdges;
  }

  /**
   * A new node state starts with empty in and out lists, STATUS_NEW and no temp edges.
   */
  private NodeState getNodeState(final V a) {
    NodeState aState = (NodeState) nodeStates.Ą(a);
    if (aState == null) {
      aState = new NodeState();
      aState.inEdges = new y.A.A_2();
      aState.outEdges = new y.A.A_2();
      aState.status = NodeState.STATUS_NEW;
      aState.tempEdges = null;
      nodeStates.ā(a, aState);
    }
    return aState;
  }

  public void partitionAllNodes() {
    final y.A.F nodes = graph.Ď();
    while (nodes.ă()) {
      partitionEdges(nodes.ĉ());
      nodes.Ă();
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * Both lists are cleared, then refilled from a's out edges. An edge goes to the out list when
   * a's info is the parent of its target's info, and to the in list otherwise, so the split
   * follows the tree relation rather than edge direction.
   */
  public void partitionEdges(final V a) {
    final y.A.A_2 inRing = getInEdges(a);
    inRing.clear();

    final y.A.A_2 outRing = getOutEdges(a);
    outRing.clear();

    final X IEs = a.outEdges();
    while (IEs.ă()) {
      final V v = IEs.ċ().target();
      final y.G.G.A.A.F vInfo = nodeInfo.ā(v);
      if (nodeInfo.ā(a) != vInfo.getParent()) {
        inRing.ĕ(IEs.ċ());
        if (flag != 0) {
          outRing.ĕ(IEs.ċ());
        }
      } else {
        outRing.ĕ(IEs.ċ());
      }
      IEs.Ă();
      if (flag != 0) {
        break;
      }
    }
  }

  public void sortAllNodes() {
    final y.A.F nodes = graph.Ď();
    while (nodes.ă()) {
      sortEdges(nodes.ĉ());
      nodes.Ă();
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * a's out edges are reordered so those in its out list come first, then those in its in list,
   * each keeping its list order.
   */
  public void sortEdges(final V a) {
    final y.A.A_2 order = new y.A.A_2();
    order.ā(getOutEdges(a).ƕ());
    order.ā(getInEdges(a).ƕ());
    a.sortOutEdges(new EdgeOrder(order));
  }

  /**
   * The old path leaves router.Ģ before the halves are built from a and from its opposite. Both
   * calls share one visited array sized by graph.ė(), so marks made by the first are seen by the
   * second.
   */
  public y.G.H.P[] splitPath(final y.G.H.P aPath, final y.A.J a) {
    router.Ģ.remove(aPath);

    final y.G.H.P[] aHalves = new y.G.H.P[2];
    final boolean[] visited = new boolean[graph.ė()];
    aHalves[0] = router.ā(a, remapper, visited);
    aHalves[1] = router.ā(getOpposite(a), remapper, visited);
    return aHalves;
  }

  public y.G.H.P[] splitPathAtNode(final y.G.H.P aPath, final y.A.J primaryEdge, final V node) {
    // e is primaryEdge unless primaryEdge ends at node, in which case its opposite is used. In
    // node's in list, rest is the opposite of the entry Ć gives from e's position, and middle is
    // the entry Ć gives from there.
    final y.A.J e = primaryEdge.target() != node ? primaryEdge : getOpposite(primaryEdge);
    final y.A.A_2 edges = getInEdges(node);

    final y.A.P ePos = edges.Ć(edges.ē(e));
    final y.A.J rest = getOpposite((y.A.J) ePos.getInfo());
    final y.A.P prevPos = edges.Ć(ePos);
    final y.A.J middle = (y.A.J) prevPos.getInfo();

    y.A.J aMiddle;
    y.A.J iMiddle = null;
    final X iPath = aPath.ā();
    // The scan stops at the first path edge running from middle's target to rest's source.
    while (true) {
      if (iPath.ă()) {
        iMiddle = iPath.ċ();
        aMiddle = iMiddle;
        if (flag != 0) {
          break;
        }
        if (iMiddle.source() != middle.target() || iMiddle.target() != rest.source()) {
          iPath.Ă();
          if (flag == 0) {
            continue;
          }
        }
      }
      // the opposite of the matching (or last visited) edge
      aMiddle = getOpposite(iMiddle);
      break;
    }

    // The router path of aMiddle receives aMiddle, rest and middle through Ă. rest and middle are
    // then tied to it with router.ā before aPath is split at primaryEdge.
    final y.G.H.P newPath = getRouterPath(aMiddle);
    newPath.Ă(aMiddle, rest, middle);
    router.ā(rest, newPath);
    router.ā(middle, newPath);

    final y.G.H.P[] halves = splitPath(aPath, primaryEdge);
    if (y.A.E.ĉ != 0) {
      flag++;
    }
    return halves;
  }

  /**
   * A simple order comparator for edges.
   */
  static class EdgeOrder implements Comparator {
    private y.A.A_2 order;

    EdgeOrder(final y.A.A_2 order) {
      this.order = order;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
      final y.A.J u = (y.A.J) o1;
      final y.A.J v = (y.A.J) o2;
      return y.E.Z.ā(order.indexOf(u), order.indexOf(v));
    }
  }

  /**
   * Class used to specify additional data for the nodes of the graph.
   * An instance of this class is created on demand for a node.
   */
  private static class NodeState {
    private static final int STATUS_NEW = 0;
    private static final int STATUS_MARKED = 1;
    private static final int STATUS_DONE = 2;

    /**
     * Holds STATUS_NEW, STATUS_MARKED or STATUS_DONE, tested by isNew, isMarked(V) and isDone.
     */
    int status;
    y.A.A_2 inEdges;
    y.A.A_2 outEdges;
    y.A.A_2 tempEdges;
  }

  /**
   * Used to specify additional data on edges.
   */
  private static class EdgeState extends y.G.H.A_2.A_3 {
    /**
     * Slot shared by chain, link and edge list; flagged, hasLink and hasEdgeList decide which
     * getter may read it.
     */
    Object data;
    y.A.J nextLink;
    y.A.J prevLink;
    y.A.P path;
    boolean marked;
    boolean tagged;
    boolean processed;
    boolean fixed;
    boolean selected;
    boolean flagged;
    boolean hasLink;
    boolean hasEdgeList;
    int count = 0;
  }
}
