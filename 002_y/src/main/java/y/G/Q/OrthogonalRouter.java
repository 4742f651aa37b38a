/*
 * Routes the edges of a layered drawing orthogonally: each edge end is put on a track along one
 * side of its node, the layers are moved apart, and bend points are written into the edge paths.
 * The constructor puts its own copies of the end-port data under the graph's port keys. layout
 * then sorts the edges at each node, fills the tracks and inserts dummy nodes. releaseLayoutData
 * moves the layers, routes the channels between them and rewrites each edge's points. Much of the
 * work goes to router, postProcessor and auxRouter, which share bendsA and bendsB; dispose puts
 * the original port data back.
 */
package y.G.Q;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import y.G.GA;
import y.G.O_2;
import y.G.T_2;
import y.G.ZA;
import y.G.mA;
import y.G.w;

/**
 * Holds the state for one routing run. dispose clears almost every field, so setters that forward
 * to router throw NullPointerException after it.
 */
class OrthogonalRouter {

  private mA graph;
  /**
   * Layer value of each node. computeLayers uses it as an array index, so it must lie in
   * 0..layerCount-1.
   */
  private y.A.K nodeLayer;
  /**
   * For a split node, holds the edge it stands for. A non-null value is how mapDummyEdges and
   * computeCoordinates tell split nodes from real ones.
   */
  private y.A.K originalNodes;
  /**
   * Decides per edge whether the sub-port data is crossed over in computeLayers.
   */
  private y.A.M edgeSelector;
  private y.A.K nodeIds;
  private y.A.L nodeWidths;
  private y.A.M nodeKeys;
  private y.A.L nodeHeights;

  /**
   * When true, the channel routing in placeSegments passes all edges leaving one group node with
   * one shared object.
   */
  private boolean useCentreBends;
  /**
   * Fixed at construction: hasPorts is true when either end-port key has data, and hasSubPorts
   * when either sub-port key does.
   */
  private boolean hasPorts;
  private boolean hasSubPorts;

  /**
   * One NodeInfo per segment, in segment order. computeCoordinates builds it and placeSegments
   * reads it.
   */
  private y.A.b segmentEntries;
  private boolean compact = false;
  private double spacing = 20;
  private double padding = 0.5; // Padding before the first and after the last edge on a side, in gaps

  private J router;
  private B_2 postProcessor;
  private f auxRouter;

  /**
   * Per-node extents of sides 3 and 1, registered with the graph in createCoordMaps.
   */
  private y.A.K xPositions;
  private y.A.K yPositions;
  /**
   * Room kept on sides 0 and 2 of each node. placeSegments subtracts offsetA above a node and adds
   * offsetB below it.
   */
  private y.A.K offsetA;
  private y.A.K offsetB;
  /**
   * Maps each dummy created in computeCoordinates to the real node it serves. A non-null value is
   * how later loops skip dummies.
   */
  private y.A.K dummyToSource;
  /**
   * The graph's port data from before initPortBends replaced it. restorePorts puts it back, and
   * restoreEdges reads it.
   */
  private y.A.L savedPortsA;
  private y.A.L savedPortsB;
  /**
   * Working copies of the end-port data, registered under the same keys. Entries in A are read for
   * the source end and entries in B for the target end.
   */
  private y.A.M bendsA;
  private y.A.M bendsB;
  /**
   * Extra points collected per edge during placeSegments. They are added to the edge paths at its
   * end and then dropped.
   */
  private y.E.q edgeLines;
  private y.A.L labelLayoutA;
  private y.A.L labelLayoutB;
  private y.A.M auxBendsA;
  private y.A.M auxBendsB;
  private y.A.K nodeKinds;
  /**
   * Track box of each real node that is not a split node. It is made in computeCoordinates and
   * moved to the final bounds in placeSegments.
   */
  private y.A.K nodeBoxes;
  /**
   * Port points saved when an edge is moved onto a dummy: savedBendsB holds the source-side point
   * and savedBendsA the target-side point. The assign methods restore them for ends with fixed
   * bends.
   */
  private y.A.M savedBendsB;
  private y.A.M savedBendsA;
  private y.A.b edgeList;

  /**
   * When true, computeCoordinates gives ends with no bend, or with a ਝ bend, a bend derived from
   * the neighbouring ends.
   */
  private boolean reverseBends;
  private boolean allowBends;

  /**
   * Returned by getBendA and getBendB for every edge when no port data exists.
   */
  private static final w DEFAULT_A = w.Ő((byte)2);
  private static final w DEFAULT_B = w.Ő((byte)1);
  /**
   * Used as edgeBox and packBox for nodes that lack such boxes. No edges are added to its tracks
   * here, so it adds nothing to the per-side edge counts.
   */
  private static Box EMPTY_BOX = new Box(0, 0, 0, 0);

  /**
   * baseGap is the least margin kept at nodes and boxed layers; extraGap is the wider gap used
   * between layers in placeSegments.
   */
  private double baseGap;
  private double extraGap;

  /**
   * initPortBends must run before auxRouter and router are built, because both receive bendsA and
   * bendsB. Without port keys these stay null, and getBendA and getBendB fall back to the
   * defaults.
   */
  public OrthogonalRouter(mA graph, y.A.K nodeLayer, y.A.K originalNodes, y.A.M edgeSelector, y.A.b edgeList) {
    useCentreBends = true;
    reverseBends = false;
    allowBends = true;
    this.graph = graph;
    this.edgeList = edgeList;
    this.nodeLayer = nodeLayer;
    this.originalNodes = originalNodes;
    this.edgeSelector = edgeSelector;
    this.nodeKinds = F.ĕ(graph);

    // Check for port constraints on either end
    hasPorts = graph.Ă(O_2.ㄔ) != null || graph.Ă(O_2.ㄕ) != null;
    hasSubPorts = graph.Ă(O_2.ㄐ) != null || graph.Ă(O_2.ㄓ) != null;


    if (hasPorts || hasSubPorts) {
      initPortBends();
    }

    // Initialize aux router
    if (hasSubPorts) {
      // Separate maps for sub-port data. They are filled in computeLayers and passed to auxRouter
      // along with the end-port maps.
      auxBendsA = graph.ġ();
      auxBendsB = graph.ġ();
      auxRouter = new f(graph, nodeLayer, edgeList, originalNodes, auxBendsA, auxBendsB, bendsA, bendsB);
    }

    router = new J(graph, nodeKinds, nodeLayer, edgeList, originalNodes, edgeSelector, bendsA, bendsB);
    // allowBends is true here; setAllowBends forwards later changes.
    router.ā(allowBends);
    postProcessor = new B_2(graph, this);
  }

  /**
   * Read only in computeCoordinates, so it must be set before layout to take effect.
   */
  public void setStraightenBends(boolean b) {
    this.reverseBends = b;
  }

  public void setAllowBends(boolean allowBends) {
    this.allowBends = allowBends;
    router.ā(allowBends);
  }

  /**
   * Stores the node data and forwards it to whichever routers exist. auxRouter exists only when
   * sub-port keys were present at construction.
   */
  public void setNodeData(y.A.K nodeIds, y.A.L nodeWidths, y.A.M nodeKeys, y.A.L nodeHeights) {
    this.nodeIds = nodeIds;
    this.nodeKeys = nodeKeys;
    this.nodeWidths = nodeWidths;
    this.nodeHeights = nodeHeights;

    if (auxRouter != null) {
      auxRouter.ā(nodeIds, nodeWidths, nodeKeys, nodeHeights);
    }

    if (router != null) {
      router.ā(nodeIds, nodeWidths, nodeKeys, nodeHeights);
    }
  }

  /**
   * Read by gapFor, which counts the padding in gaps at each end of a side. For example, 0.5
   * leaves half a gap before the first edge and after the last.
   */
  public void setPadding(double padding) {
    this.padding = padding;
  }

  /**
   * Also used as the distance between neighbouring ends on one track and between channel tracks in
   * placeSegments. For that reason it is forwarded to both helpers.
   */
  public void setSpacing(double spacing) {
    this.spacing = spacing;
    router.Ă(spacing);
    postProcessor.Ă(spacing);
	}

  public double getSpacing() {
    return spacing;
  }

  /**
   * Read in placeSegments. When true, bending edges get channel tracks between layers, and no
   * extra border points are added at the layer top and bottom.
   */
  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  public boolean isCompact() {
    return this.compact;
  }

  /**
   * With port data, any end whose bend is missing or not strong gets its port reset to y.I.O.Ă, so
   * only fixed ends keep their points. Without port data, ZA.Ĉ handles the whole graph.
   * postProcessor.Ą runs in both cases.
   */
  public void finishRouting() {
    if (hasPorts) {
      for (y.A.X ea = graph.ą(); ea.ă(); ea.Ă()) {
        y.A.J e = (y.A.J)ea.ċ();
        w bend = getBendA(e);
        if (bend == null || bend.isStrong() == false) {
          graph.ā(e, y.I.O.Ă);
        }
        bend = getBendB(e);
        if (bend == null || bend.isStrong() == false) {
          graph.ă(e, y.I.O.Ă);
        }
      }
    } else {
      ZA.Ĉ(graph);
    }
    postProcessor.Ą();
  }

  /**
   * For each listed edge, swaps its two port points and crosses over the saved original data:
   * bendsA takes the saved target-side value and bendsB the saved source-side value. A missing
   * saved map gives null. result passes through unchanged.
   */
  public int restoreEdges(int result, y.A.A_2 routeSegments) {
    if (hasPorts) {
      // Swap the ports of the given edges
      for (y.A.P nd = routeSegments.getFirst(); nd != null; nd = nd.getNext()) {
        y.A.J e = (y.A.J)nd.getInfo();
        y.I.O temp = graph.ď(e);
        graph.ā(e, graph.Ė(e));
        graph.ă(e, temp);
        if (bendsA != null && bendsB != null) {
          bendsA.ā(e, savedPortsB != null ? savedPortsB.Ą(e) : null);
          bendsB.ā(e, savedPortsA != null ? savedPortsA.Ą(e) : null);
        }
      }
    }

    router.Ă();
    return result;
  }

  /**
   * Only with sub-port data can the layer count change. Without it, the count is returned as
   * given.
   */
  public int adjustLayers(int layerCount) {
    // Compute where the aux routers should reside
    if (auxRouter != null) {
      layerCount = computeLayers(layerCount);
    }
    return layerCount;
  }

  public int afterLayering(int layerCount) {
    // Copy the port bends onto the edges of split nodes
    mapDummyEdges();
    return layerCount;
  }

  /**
   * The layer count returned by router.ā becomes the result.
   */
  public int routeLayers(int layerCount) {
    return router.ā(layerCount);
  }

  /**
   * The array is wrapped in a list for router.Ă, and the returned array is rebuilt from that list,
   * so its length follows whatever the list holds afterwards. The three postProcessor calls run in
   * a fixed order after it.
   */
  public y.A.W[] postLayout(y.A.W segments[]) {
    y.A.b allSegments = new y.A.b(segments);

    router.Ă(allSegments);
    postProcessor.ă();
    postProcessor.Ă();
    postProcessor.Ą();

    y.A.W[] result = new y.A.W[allSegments.size()];
    return (y.A.W[])allSegments.toArray(result);
  }

  /**
   * mapDummyEdges runs first so split-node pieces carry bends before router.ă works on the layers.
   * createCoordMaps must come before computeCoordinates, whose setNodeCoords writes into those
   * maps.
   */
  public y.A.W[] layout(y.A.W segments[]) {
    y.A.b allSegments = new y.A.b(segments);

    // Copy the port bends onto the edges of split nodes
    mapDummyEdges();

    // Layout the layers
    router.ă(allSegments);

    // Intercept and insert aux segments
    if (auxRouter != null) {
      auxRouter.Ă(allSegments);
    }

    createCoordMaps();

    // Assign the edges to the tracks around the nodes
    computeCoordinates(allSegments);

    y.A.W[] result = new y.A.W[allSegments.size()];
    return (y.A.W[])allSegments.toArray(result);
  }

  public y.A.W[] passThrough(y.A.W segments[]) {
    return segments;
  }

  /**
   * Must follow layout, because placeSegments reads segmentEntries, nodeBoxes, dummyToSource and
   * the offset maps made there. disposeCoordMaps comes last for the same reason. The segments
   * argument is not read.
   */
  public void releaseLayoutData(y.A.W segments[]) {
    placeSegments();

    // Get rid of the coordinate maps
    disposeCoordMaps();
  }

  public void clearState() {
  }

  /**
   * auxRouter.Ą runs only when auxRouter.ā() returns true. Without sub-port data nothing happens.
   */
  public void runAuxiliary() {
    if (auxRouter != null) {
      if (auxRouter.ā()) {
        auxRouter.Ą();
      }
    }
  }

  /**
   * The helpers are shut down first, then restorePorts puts the graph's original port data back.
   * Afterwards graph and most fields are null, so the instance cannot run again.
   */
  public void dispose() {
    if (router != null) {
      router.Ą();
      router = null;
    }

    if (postProcessor != null) {
      postProcessor.Ć();
      postProcessor = null;
    }

    if (auxRouter != null) {
      auxRouter.ą();
      graph.ā(auxBendsA);
      graph.ā(auxBendsB);
      auxBendsB = null;
      auxBendsA = null;
      auxRouter = null;
    }
    if (dummyToSource != null) {
      graph.ā(dummyToSource); dummyToSource = null;
    }

    restorePorts();

    nodeLayer = null;
    edgeList = null;
    nodeBoxes = null;
    dummyToSource = null;
    savedBendsB = null;
    savedBendsA = null;
    segmentEntries = null;
    graph = null;
    nodeKinds = null;
    nodeKeys = null;
    nodeHeights = null;
    nodeIds = null;
    nodeWidths = null;
  }

  // Determine the aux segments and use their positions to compute the final layer count
  private int computeLayers(int layerCount) {
    // Sub-port data for the two ends; either key may have no data.
    y.A.L spA = graph.Ă(O_2.ㄐ);
    y.A.L spB = graph.Ă(O_2.ㄓ);

    for (y.A.X ee = graph.ą(); ee.ă(); ee.Ă()) {
      y.A.J e = (y.A.J)ee.ċ();
      boolean middle = edgeSelector.Ă(e);

      // Selected edges get their sub port bends swapped
      if (middle) {
        // Example: a selected edge whose spA entry is p gets p in auxBendsB, and its spB entry
        // goes into auxBendsA.
        if (spA != null) auxBendsB.ā(e, spA.Ą(e));
        if (spB != null) auxBendsA.ā(e, spB.Ą(e));
      }
      else {
        if (spA != null) auxBendsA.ā(e, spA.Ą(e));
        if (spB != null) auxBendsB.ā(e, spB.Ą(e));
      }
    }

    // Generate layers for all auxilary structure as well
    y.A.W[] layers = new y.A.W[layerCount];
    // One list per layer. Nodes are added in graph order, so that order is kept inside each layer.
    for (int i = layers.length-1; i >= 0; --i) {
      layers[i] = new y.A.W();
    }

    // Now assign to segments
    for (y.A.F nd = graph.Ď(); nd.ă(); nd.Ă()) {
      y.A.V node = nd.ĉ();
      // A layer value outside 0..layerCount-1 throws ArrayIndexOutOfBoundsException here.
      int layer = nodeLayer.ā(node);
      layers[layer].add(node);
    }

    // And create the layers
    if (auxRouter != null) {
      y.A.b allSegments = new y.A.b(layers);
      auxRouter.ā(allSegments);
      // auxRouter.ā may change the list, and its size becomes the new layer count.
      return allSegments.size();
    }

    return layers.length;
  }

  /**
   * Puts fresh maps under the end-port keys and copies any existing entries into them. Later
   * writes then go to the copies, and the original data is kept for restorePorts. If neither key
   * had data, nothing is copied.
   */
  private void initPortBends() {
    if (bendsA == null) {
      bendsA = graph.ġ();
    }

    if (bendsB == null) {
      bendsB = graph.ġ();
    }

    savedPortsA = graph.Ă(O_2.ㄔ);
    savedPortsB = graph.Ă(O_2.ㄕ);

    graph.ā(O_2.ㄔ, bendsA);
    graph.ā(O_2.ㄕ, bendsB);

    if (savedPortsA != null || savedPortsB != null) {
      for (y.A.X ee = graph.ą(); ee.ă(); ee.Ă()) {
        y.A.J e = (y.A.J)ee.ċ();
        if (savedPortsA != null) bendsA.ā(e, savedPortsA.Ą(e));
        if (savedPortsB != null) bendsB.ā(e, savedPortsB.Ą(e));
      }
    }
  }

  y.A.M getBendsA() {
    return bendsA;
  }

  y.A.M getBendsB() {
    return bendsB;
  }

  /**
   * Takes this instance's maps off the keys and puts back what was saved; a key that had no data
   * before stays empty. The working maps are then passed back to the graph.
   */
  private void restorePorts() {
    graph.ą(O_2.ㄔ);
    if (savedPortsA != null) {
      graph.ā(O_2.ㄔ, savedPortsA);
      savedPortsA = null;
    }

    graph.ą(O_2.ㄕ);
    if (savedPortsB != null) {
      graph.ā(O_2.ㄕ, savedPortsB);
      savedPortsB = null;
    }

    if (bendsA != null) {
      graph.ā(bendsA);
      bendsA = null;
    }

    if (bendsB != null) {
      graph.ā(bendsB);
      bendsB = null;
    }
  }

  /**
   * Copies fixed-end data from the original edge of a split node onto its pieces. If only the
   * source is a split node, the piece takes the original's target-side entry unless it already has
   * one. If only the target is a split node, the piece takes the source-side entry. Pieces with
   * both or neither end split are left alone.
   */
  private void mapDummyEdges() {
    // Without port data, bendsA and bendsB are null, so there is nothing to copy.
    if (!hasPorts) return;

    for (y.A.X ea = graph.ą(); ea.ă(); ea.Ă()) {
      y.A.J e = (y.A.J)ea.ċ();
      boolean mapA = originalNodes.Ą(e.source()) != null;
      boolean mapB = originalNodes.Ą(e.target()) != null;
      if (mapA && !mapB) {
        y.A.J srcEdge = (y.A.J)originalNodes.Ą(e.source());
        if (bendsB.Ą(e) == null) {
          bendsB.ā(e, bendsB.Ą(srcEdge));
        }
      } else if (!mapA && mapB) {
        y.A.J tgtEdge = (y.A.J)originalNodes.Ą(e.target());
        if (bendsA.Ą(e) == null) {
          bendsA.ā(e, bendsA.Ą(tgtEdge));
        }
      }
    }
  }

  // Assign the edges to the tracks around each node
  private void computeCoordinates(y.A.b segments) {
    // These maps are created here and read by placeSegments, which passes nodeBoxes and the
    // saved-bend maps back at its end.
    dummyToSource = graph.ē();
    nodeBoxes = graph.ē();
    savedBendsB = graph.ġ();
    savedBendsA = graph.ġ();

    // Create helper structures
    y.A.A_2 slA = new y.A.A_2();
    y.A.A_2 slB = new y.A.A_2();
    segmentEntries = new y.A.b();

    // Determine the relative node orders within a segment
    y.A.K nodeLoc = graph.ē();

    for (y.A.P nit = segments.getFirst(); nit != null; nit = nit.getNext()) {
      y.A.W seg = (y.A.W) nit.getInfo();

      int found = 0;
      for (y.A.P nit2 = seg.getFirst(); nit2 != null; nit2 = nit2.getNext(), ++found) {
        y.A.V node = (y.A.V) nit2.getInfo();
        nodeLoc.ā(node, (double) found);
      }
    }

    // Cache the comparators for performance reasons
    Comparator outOrder = new k(nodeLoc, (byte) 0);
    Comparator inOrder = new k(nodeLoc, (byte) 1);

    Comparator basicOutOrder = new OutEdgeOrder(outOrder, new k(nodeLoc, (byte) 3));
    Comparator basicInOrder = new InEdgeOrder(inOrder, new k(nodeLoc, (byte) 4));

    int layerCount = 0;

    // Iterate through all segments
    for (y.A.P nit = segments.getFirst(); nit != null; nit = nit.getNext(), ++layerCount) {
      y.A.W seg = (y.A.W) nit.getInfo();

      // npred.height keeps the tallest node height in the segment.
      NodeInfo npred = new NodeInfo(seg);
      segmentEntries.add(npred);
      for (y.A.P nit2 = seg.getFirst(); nit2 != null; nit2 = nit2.getNext()) {
        y.A.V node = (y.A.V) nit2.getInfo();

        // Skip the dummy nodes inserted by this pass
        if (dummyToSource.Ą(node) != null) {
          continue;
        }

        GA bounds = graph.ć((Object) node);
        npred.height = Math.max(npred.height, bounds.getHeight());

        // Split nodes count toward the height but get no box, no edge sorting and no tracks.
        if (originalNodes.Ą(node) != null) {
          continue;
        }

        Box box = new Box(bounds);
        nodeBoxes.ā(node, box);

        // After sorting, in-edges with strong target-side bends come first, and likewise out-edges
        // with strong source-side bends. The reordering below depends on this.
        node.sortOutEdges(basicOutOrder);
        node.sortInEdges(basicInOrder);

        // Move edges without fixed bend in front of the first edge with a fixed bend, keeping their order
        if (node.inDegree() > 1) {
          // Runs only when the last in-edge is free and the first is fixed, so the list holds both
          // kinds.
          y.A.J last = node.lastInEdge();
          w lBend = getBendB(last);
          y.A.J first = node.firstInEdge();
          w fBend = getBendB(first);
          if (lBend == null || lBend.isStrong() == false) {
            if (fBend != null && fBend.isStrong()) {
              // Find the start of the trailing run of edges without fixed bend
              y.A.J prev = last.prevInEdge();
              while (prev != null && !hasBendB(prev)) {
                last = prev;
                prev = prev.prevInEdge();
              }
              // Each free edge in turn, from the start of the trailing run to the end of the list,
              // gets the insertion point among the edges before it that leaves the fewest pairs
              // out of inOrder.
              while (last != null) {
                int order = 0;
                int min = 0;
                y.A.J minEdge = first;
                // order adds -1 for each earlier edge that inOrder puts before the moving one and
                // +1 for each it puts after. The cut after the lowest prefix sum wins, and the
                // first such cut is taken. Example: results <, >, < give sums -1, 0, -1, so the
                // edge goes right after the first edge.
                for (y.A.J orig = first; orig != last; orig = orig.nextInEdge()) {
                  int bend = inOrder.compare(orig, last);
                  if (bend < 0) {
                    order--;
                    if (order < min) {
                      min = order;
                      minEdge = orig.nextInEdge();
                    }
                  }
                  else if (bend > 0) {
                    order++;
                  }
                }
                y.A.J orig = last;
                // The next edge is taken before the graph.ā call relinks this one.
                last = last.nextInEdge();
                if (minEdge != orig) {
                  graph.ā(orig, orig.source(), orig.prevOutEdge(), 0, node, minEdge, 1);
                }
              }
            }
          }
        }

        // Same reordering for out-edges, using outOrder and the source-side bends.
        if (node.outDegree() > 1) {
          y.A.J last = node.lastOutEdge();
          w lBend = getBendA(last);
          y.A.J first = node.firstOutEdge();
          w fBend = getBendA(first);
          if (lBend == null || lBend.isStrong() == false) {
            if (fBend != null && fBend.isStrong()) {
              // Find the start of the trailing run of edges without fixed bend
              y.A.J prev = last.prevOutEdge();
              while (prev != null && !hasBendA(prev)) {
                last = prev;
                prev = prev.prevOutEdge();
              }
              while (last != null) {
                int order = 0;
                int min = 0;
                y.A.J minEdge = first;
                for (y.A.J orig = first; orig != last; orig = orig.nextOutEdge()) {
                  int bend = outOrder.compare(orig, last);
                  if (bend < 0) {
                    order--;
                    if (order < min) {
                      min = order;
                      minEdge = orig.nextOutEdge();
                    }
                  }
                  else if (bend > 0) {
                    order++;
                  }
                }
                y.A.J orig = last;
                last = last.nextOutEdge();
                if (minEdge != orig) {
                  graph.ā(orig, node, minEdge, 1, orig.target(), orig.prevInEdge(), 0);
                }
              }
            }
          }
        }

        // Create arrays describing the order of edges
        slA.clear();
        slB.clear();

        // FOR SOURCES
        double startCoord = nodeLoc.ă(node);

        w prevBend = null;
        for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          w bend = getBendA(e);
          // Derives a bend from the neighbouring ends. mapBend turns each neighbour's side into
          // 0..3, with 2 as the default for the previous end and 1 for the next, and both are
          // turned by +3 mod 4. With no neighbours, 2 and 1 become 1 and 0, the first test gives
          // mnDir 1, and the bend becomes w.Ő((byte)2).
          if (reverseBends && (bend == null || bend.ਝ())) {
            int dirPrevLeft = prevBend != null ? mapBend(prevBend.getSide(), 2) : 2;
            dirPrevLeft = (dirPrevLeft+3) % 4;
            w next = null;
            for (y.A.J ne = e.nextOutEdge(); ne != null && next == null; ne = ne.nextOutEdge()) {
              next = getBendA(ne);
            }
            int dirNextLeft = next != null ? mapBend(next.getSide(), 1) : 1;
            dirNextLeft = (dirNextLeft+3) % 4;

            // If both values exceed 1, the smaller wins; otherwise the larger wins, unless the
            // first test already chose 1. Example: 3 and 2 give 2, so the bend becomes
            // w.Ő((byte)8).
            int mnDir = (dirPrevLeft >= 1 && dirNextLeft <= 1) ? 1 : ((dirPrevLeft > 1 && dirNextLeft > 1) ? Math.min(dirPrevLeft, dirNextLeft) : Math.max(dirPrevLeft, dirNextLeft));
            if (mnDir == 1) {
              bend = w.Ő((byte)2);
            } else if (mnDir == 2) {
              bend = w.Ő((byte)8);
            } else if (mnDir == 0) {
              bend = w.Ő((byte)4);
            } else {
              bend = w.Ő((byte)1);
            }
          }

          // prevBend keeps the derived bend rather than the stored one, so later free ends follow
          // the earlier choice.
          prevBend = bend;

          // A missing, ਝ or ਗ bend puts the out-edge on the second track of side 2. ਙ, ਚ and ਘ put
          // it on a side track and into slB or slA, which later gives it a dummy node.
          if (bend == null || (bend.ਝ() || bend.ਗ())) {
            box.secondTrack(2).edges.Ē(e);
          }
          else if (bend.ਙ()) {
            box.thirdTrack(1).edges.add(e);
            slB.Ē(e);
          }
          else if (bend.ਚ()) {
            box.firstTrack(3).edges.Ē(e);
            slA.add(e);
          }
          else if (bend.ਘ()) {
            box.firstTrack(0).edges.Ē(e);
            slA.add(e);
          }
        }

        // FOR TARGETS
        prevBend = null;
        for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
          w bend = getBendB(e);
          // Same derivation for in-edges, with a +2 turn instead of +3. With no neighbours, 2 and
          // 1 become 0 and 3, the first test gives 2, and the bend becomes w.Ő((byte)1).
          if (reverseBends && (bend == null || bend.ਝ())) {
            int dirPrevLeft = prevBend != null ? mapBend(prevBend.getSide(), 2) : 2;
            dirPrevLeft = (dirPrevLeft+2) % 4;
            w next = null;
            for (y.A.J ne = e.nextInEdge(); ne != null && next == null; ne = ne.nextInEdge()) {
              next = getBendB(ne);
            }
            int dirNextLeft = next != null ? mapBend(next.getSide(), 1) : 1;
            dirNextLeft = (dirNextLeft+2) % 4;

            // Example: 3 and 0 fail both earlier tests and give max 3, so the bend becomes
            // w.Ő((byte)4).
            int mnDir = (dirPrevLeft <= 2 && dirNextLeft >= 2) ? 2 : ((dirPrevLeft > 2 && dirNextLeft > 2) ? Math.min(dirPrevLeft, dirNextLeft) : Math.max(dirPrevLeft, dirNextLeft));
            if (mnDir == 2) {
              bend = w.Ő((byte)1);
            } else if (mnDir == 3) {
              bend = w.Ő((byte)4);
            } else if (mnDir == 0) {
              bend = w.Ő((byte)2);
            } else {
              bend = w.Ő((byte)8);
            }
          }

          prevBend = bend;

          // A missing, ਘ or ਝ bend puts the in-edge on the second track of side 0. ਙ, ਚ and ਗ
          // choose a side track and a dummy list.
          if (bend != null && !bend.ਘ() && !bend.ਝ()) {
            if (bend.ਙ()) {
              box.firstTrack(1).edges.add(e);
              slB.Ē(e);
            }
            else if (bend.ਚ()) {
              box.thirdTrack(3).edges.Ē(e);
              slA.add(e);
            }
            else if (bend.ਗ()) {
              box.thirdTrack(2).edges.Ē(e);
              slA.add(e);
            }
          } else {
            box.secondTrack(0).edges.add(e);
          }
        }

        // Nodes without extra boxes share the empty box
        Box edgeBox = EMPTY_BOX;
        Box packBox = EMPTY_BOX;

        boolean innerBox = false;
        boolean outerBox = false;

        // postProcessor decides whether the node gets an inner edge box and router whether it gets
        // an outer pack box. The pack box is also handed back to router.
        if (postProcessor.ā(node)) {
          innerBox = true;
          edgeBox = postProcessor.Ă(node);
        }

        if (router.ă(node)) {
          outerBox = true;
          packBox = router.Ă(node);
          router.ā(node, (J.A_2)packBox);
        }

        // Most difficult case: determine the possible gaps
        double gap = 0;
        double edgeGap = getSpacing(); // spacing between edges on the same track
        // Counts the ends on all nine tracks of a side across the three boxes. gapFor then gives
        // the step between them and the offset of the first. Example: side length 100 with 3 ends
        // and padding 0.5 gives step 33.33 and offset 16.67, so the ends sit at 16.67, 50 and
        // 83.33.
        for (int side = 3; side >= 0; --side) {
          Track etrack = edgeBox.firstTrack(side);
          Track etrackH = edgeBox.secondTrack(side);
          Track ptrack = packBox.firstTrack(side);
          Track btrack = box.firstTrack(side);
          Track btrackH = box.secondTrack(side);
          Track ptrackH = packBox.secondTrack(side);
          Track ptrackH2 = packBox.thirdTrack(side);
          Track btrackH2 = box.thirdTrack(side);
          Track etrackH2 = edgeBox.thirdTrack(side);
          int numEdgesOnSide = etrack.edges.size() + etrackH.edges.size() + btrack.edges.size() + ptrack.edges.size() + btrackH.edges.size() + ptrackH.edges.size() + ptrackH2.edges.size() + btrackH2.edges.size() + etrackH2.edges.size();

          gap = gapFor(box.sideSize(side), numEdgesOnSide);
          double gap2 = gapFor(box.sideSize(side), numEdgesOnSide, gap);

          btrackH2.step = gap;
          btrackH.step = gap;
          btrack.step = gap;

          if (innerBox) {
            etrackH2.step = gap;
            etrackH.step = gap;
            etrack.step = gap;
          }

          if (outerBox) {
            ptrackH2.step = gap;
            ptrackH.step = gap;
            ptrack.step = gap;
          }

          // On odd sides, the first and third box tracks start one edge gap nearer the node, but
          // never below 0: baseGap 30 and spacing 20 give 10. The second track gets distance 0 and
          // spacing 0.
          if (side % 2 == 1) {
            btrack.setPosition(Math.max(baseGap-edgeGap, 0), edgeGap);
            btrackH.setPosition(0, 0);
            btrackH2.setPosition(Math.max(baseGap-edgeGap, 0), edgeGap);
          } else {
            btrack.setPosition(baseGap, edgeGap);
            btrackH.setPosition(0, 0);
            btrackH2.setPosition(baseGap, edgeGap);
          }

          etrack.setPosition(baseGap, edgeGap);
          etrackH.setPosition(baseGap, 0);
          etrackH2.setPosition(baseGap, edgeGap);
          ptrack.setPosition(baseGap, edgeGap);
          if (side % 2 == 1) {
            ptrackH.setPosition(Math.max(baseGap-edgeGap, 0), 0);
          } else {
            ptrackH.setPosition(baseGap, 0);
          }
          ptrackH2.setPosition(baseGap, edgeGap);

          // Stack the tracks of the first half of the side
          double pos = gap2;
          // Each setRange starts a track where the previous one ends, so positions run on across
          // tracks. Example: with offset 16.67 and step 33.33, two ends on btrack sit at 16.67 and
          // 50, and btrackH starts at 83.33.
          if (innerBox) {
            etrack.setRange(pos, 0);
            pos = etrack.baseAfterAll();
          }
          // On odd sides the pack track comes before the box track along the side; on even sides
          // it comes after.
          if (side % 2 == 1) {
            if (outerBox) {
              ptrack.setRange(pos, 0);
              pos = ptrack.baseAfterAll();
            }
            // The distance is set again here with spacing 0, which replaces the edgeGap spacing
            // given above.
            btrack.setPosition(Math.max(baseGap-edgeGap, 0), 0);
            btrack.setRange(pos, 0);
            pos = btrack.baseAfterAll();
          } else {
            btrack.setRange(pos, 0);
            pos = btrack.baseAfterAll();
            if (outerBox) {
              ptrack.setRange(pos, 0);
              pos = ptrack.baseAfterAll();
            }
          }
          if (innerBox) {
            etrackH.setRange(pos, 0);
            pos = etrackH.baseAfterAll();
          }
          btrackH.setRange(pos, 0);
          if (outerBox) {
            ptrackH.setRange(btrackH.baseAfterAll(), 0);
          }

          // Stack the tracks of the second half of the side
          pos = gap2;
          if (innerBox) {
            etrackH2.setRange(pos, 0);
            pos = etrackH2.baseAfterAll();
          }
          if (side % 2 == 1) {
            if (outerBox) {
              ptrackH2.setRange(pos, 0);
              pos = ptrackH2.baseAfterAll();
            }
            btrackH2.setPosition(Math.max(baseGap-edgeGap, 0), 0);
            btrackH2.setRange(pos, 0);
          } else {
            btrackH2.setRange(pos, 0);
            if (outerBox) {
              ptrackH2.setRange(btrackH2.baseAfterAll(), 0);
            }
          }

          // Pack-box tracks take their points in order from their positions. The box's second
          // track is spread between fixed ends by assignTargetLeft.
          if (outerBox) {
            assignSourceLeft(ptrack, node);
            assignSourceLeft(ptrackH, node);
            assignSourceLeft(ptrackH2, node);
          }

          assignTargetLeft(btrackH, node);
        }

        // Outward extent of each side, computed only when the node has an inner or outer box.
        double[] xPacks = new double[4];
        if (innerBox || outerBox) {
          if (innerBox) {
            postProcessor.ă(node);
          }
          for (int side = 3; side >= 0; --side) {
            Track etrack = edgeBox.firstTrack(side);
            Track btrack = box.firstTrack(side);
            Track ptrack = packBox.firstTrack(side);
            Track btrackH = box.secondTrack(side);
            Track etrackH = edgeBox.secondTrack(side);
            Track ptrackH = packBox.secondTrack(side);
            Track ptrackH2 = packBox.thirdTrack(side);
            Track btrackH2 = box.thirdTrack(side);
            Track etrackH2 = edgeBox.thirdTrack(side);

            // Each track's least distance starts where the inner track's cursor or ends stop, so
            // the rings stack outward from the node in the order that suits the side.
            if (side % 2 == 1) {
              if (outerBox) {
                ptrack.setMinPos(etrack.cursor);
                ptrackH2.setMinPos(etrackH2.cursor);
                btrack.setMinPos(ptrack.endOfEdges());
                btrackH2.setMinPos(ptrackH2.endOfEdges());
              } else {
                btrack.setMinPos(etrack.cursor);
                btrackH2.setMinPos(etrackH2.cursor);
              }
              xPacks[side] = Math.max(btrack.endOfEdges(), btrackH2.endOfEdges());
            } else {
              btrack.setMinPos(etrack.cursor);
              btrackH2.setMinPos(etrackH2.cursor);
              if (outerBox) {
                ptrack.setMinPos(btrack.endOfEdges());
                ptrackH2.setMinPos(btrackH2.endOfEdges());
                J.A_2 pack = (J.A_2) packBox;
                // pack.ć entries are start indices for endFor: side 0 uses the first two entries
                // and side 2 the last two.
                if (side == 0) {
                  xPacks[side] = Math.max(ptrack.endFor(pack.ć[0]), ptrackH2.endFor(pack.ć[1]));
                } else {
                  xPacks[side] = Math.max(ptrack.endFor(pack.ć[2]), ptrackH2.endFor(pack.ć[3]));
                }
                if (ptrack.edges.size() > 0 || ptrackH2.edges.size() > 0) {
                  // When a pack track holds ends, the extent is at least baseGap minus one
                  // spacing.
                  xPacks[side] = Math.max(baseGap - getSpacing(), xPacks[side]);
                }
              } else {
                xPacks[side] = Math.max(btrack.endOfEdges(), btrackH2.endOfEdges());
                if (innerBox) {
                  xPacks[side] = Math.max(xPacks[side], etrackH.cursor);
                }
              }
            }
            // Ends on the edge box's second track push the extent one spacing past their last
            // distance.
            if (etrackH.edges.size() > 0) {
              xPacks[side] = Math.max(xPacks[side], etrackH.endOfEdges() + getSpacing());
            }
            // The second tracks start outside the extent of the other tracks of that side.
            btrackH.setMinPos(xPacks[side]);
            if (outerBox) {
              ptrackH.setMinPos(xPacks[side]);
            }
          }
        }

        // Stores the room needed on sides 0 and 2 in offsetA and offsetB, and the extents of sides
        // 3 and 1 in xPositions and yPositions. A pack box adds its pack.Ć entries as whole
        // spacings.
        if (outerBox) {
          J.A_2 pack = (J.A_2) packBox;
          double extraA = pack.Ć[1] * getSpacing();
          double extraB = pack.Ć[0] * getSpacing();
          setNodeCoords(node, xPacks[0], xPacks[2], packBox.maxBase(3) + extraA, packBox.maxBase(1) + extraB);
        } else {
          setNodeCoords(node, box.maxEnd(0), box.maxEnd(2), box.maxBase(3), box.maxBase(1));
        }

        npred.height = Math.max(npred.height, bounds.getHeight());

        // Give the collected edges a dummy node of their own in this segment
        Object defaultOrder = nodeLayer.Ą(node);
        double count = 0;
        double idx = 0;
        // slA dummies get positions from index-0.4 upward in steps of 0.1/count, and slB dummies
        // from index+0.1. Example: a node at 3 with two slA ends gets 2.6 and 2.65. slB is walked
        // from its end, so with three slB ends the last gets 3.1, then 3.133 and 3.167.
        if (!slA.isEmpty()) {
          count = 0.1 / slA.size();
          idx = startCoord - 0.4;
          for (y.A.P ne = slA.getFirst(); ne != null; ne = ne.getNext()) {
            y.A.J e = (y.A.J)ne.getInfo();
            y.A.V node2 = graph.ć();
            nodeKinds.ā(node2, F.ㄾ);
            graph.ā(node2, 1.0, 0.5);
            nodeLayer.ā(node2, defaultOrder);

            // The edge is moved onto the dummy: its port point at this end is saved, reset to
            // y.I.O.Ă, and the node end is replaced by node2. The assign methods in placeSegments
            // reverse this.
            if (e.source() == node) {
              dummyToSource.ā(node2, e.source());
              savedBendsB.ā(e, graph.ď(e));
              graph.ā(e, y.I.O.Ă);
              graph.Ă(e, node2, e.target());
            }
            else {
              dummyToSource.ā(node2, e.target());
              savedBendsA.ā(e, graph.Ė(e));
              graph.ă(e, y.I.O.Ă);
              graph.Ă(e, e.source(), node2);
            }

            // Instead of regular position map it to fractional position
            nodeLoc.ā(node2, idx);
            // The dummy is inserted next to nit2. When the loop reaches it, the dummyToSource
            // check skips it.
            seg.Ă(node2, nit2);
            idx += count;
          }
        }

        if (!slB.isEmpty()) {
          count = 0.1 / slB.size();
          idx = startCoord + 0.1;
          for (y.A.P ne = slB.getLast(); ne != null; ne = ne.getPrev()) {
            y.A.J e = (y.A.J)ne.getInfo();
            y.A.V node2 = graph.ć();
            nodeKinds.ā(node2, F.ㄾ);
            graph.ā(node2, 1.0, 0.5);
            nodeLayer.ā(node2, defaultOrder);

            if (e.source() == node) {
              dummyToSource.ā(node2, e.source());
              savedBendsB.ā(e, graph.ď(e));
              graph.ā(e, y.I.O.Ă);
              graph.Ă(e, node2, e.target());
            }
            else {
              dummyToSource.ā(node2, e.target());
              savedBendsA.ā(e, graph.Ė(e));
              graph.ă(e, y.I.O.Ă);
              graph.Ă(e, e.source(), node2);
            }

            // Instead of regular position map it to fractional position
            nodeLoc.ā(node2, idx);
            // nit2 moves to the returned entry, so the node loop goes on past the inserted
            // dummies.
            nit2 = seg.ā(node2, nit2);
            idx += count;
          }
        }
      }
    }

    // Remove structure from node' pointers
    graph.ā(nodeLoc);
  }

  /**
   * Writes x0 and y0 into offsetA and offsetB, and width and height into xPositions and
   * yPositions. Each map is skipped until created.
   */
  private void setNodeCoords(y.A.V node, double x0, double y0, double width, double height) {
    if (offsetA != null) offsetA.ā(node, x0);
    if (offsetB != null) offsetB.ā(node, y0);

    if (xPositions != null) xPositions.ā(node, width);
    if (xPositions != null) xPositions.ā(node, width);
    if (yPositions != null) yPositions.ā(node, height);
  }

  /**
   * xPositions and yPositions are registered with the graph under two keys so code that reads
   * those keys sees the extents. The offset maps are not registered.
   */
  private void createCoordMaps() {
    xPositions = graph.ē();
    yPositions = graph.ē();
    graph.ā(g.ʵ, xPositions);
    graph.ā(g.ʴ, yPositions);

    offsetA = graph.ē();
    offsetB = graph.ē();
  }

  /**
   * Keys are removed before their maps are passed back. Each map is handled only while set, so a
   * second call does nothing.
   */
  private void disposeCoordMaps() {
    if (xPositions != null) {
      graph.ą(g.ʵ);
      graph.ā(xPositions);
      xPositions = null;
    }

    if (yPositions != null) {
      graph.ą(g.ʴ);
      graph.ā(yPositions);
      yPositions = null;
    }

    if (offsetA != null) {
      graph.ā(offsetA);
      offsetA = null;
    }

    if (offsetB != null) {
      graph.ā(offsetB);
      offsetB = null;
    }
  }

  /**
   * Example: height 60 with 4 ends and padding 0.5 gives 60 / (3 + 1) = 15. Zero or one end gives
   * 0.
   */
  public double gapFor(double height, int edgeNum) {
    if (edgeNum <= 1) {
      return 0;
    } else {
      // edgeNum - 1 gaps plus padding spacing at the top and bottom
      double maxGap = height / (edgeNum-1 + 2*padding);

      return maxGap;
    }
  }

  /**
   * Offset of the first end so the run sits centred on the side: (height - (n-1)*gap)/2. Example:
   * height 60, 4 ends and gap 15 give (60 - 45)/2 = 7.5, so the ends sit at 7.5, 22.5, 37.5 and
   * 52.5. With one end or none, the result is half the side.
   */
  public double gapFor(double height, int edgeNum, double gap) {
    if (edgeNum <= 1) {
      return 0.5*height;
    } else {
      double maxGap = (height - (edgeNum-1)*gap);
      maxGap *= 0.5;
      return maxGap;
    }
  }

  // Move the layers apart, route the channels between them and write the edge paths
  private void placeSegments() {
    edgeLines = new y.E.q();
    router.ā(segmentEntries);

    // shift is the total downward move so far. Each layer's nodes are moved by it, and it then
    // grows by that layer's channel height.
    double shift = 0;
    y.G.C.d channel = new y.G.C.d(-1000.0, 1000.0);
    int layerIndex = 0;
    double edgeGap = getSpacing();

    for (y.A.P nit = segmentEntries.getFirst(); nit != null; nit = nit.getNext(), ++layerIndex) {
      NodeInfo info = (NodeInfo) nit.getInfo();
      y.A.W seg = info.segment;
      double minY = Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;
      double maxBottom = -Double.MAX_VALUE;
      // maxBottom uses the unshifted bounds. minY and maxY use the shifted bounds, widened by
      // offsetA above and offsetB below.
      for (y.A.P sn = seg.getFirst(); sn != null; sn = sn.getNext()) {
        y.A.V node = (y.A.V) sn.getInfo();
        GA bounds = graph.ć((Object) node);
        maxBottom = Math.max(maxBottom, bounds.getY() + bounds.getHeight());
        bounds.setLocation(bounds.getX(), bounds.getY() + shift);
        minY = Math.min(minY, bounds.getY() - offsetA.ă(node));
        maxY = Math.max(maxY, bounds.getY() + bounds.getHeight() + offsetB.ă(node));
      }
      Object kind = F.Ą(seg, nodeKinds);
      // bottomSpace is the room kept below the layer's lowest node: the largest offsetB reach plus
      // bottomMargin.
      double bottomSpace = maxY - (maxBottom + shift) + info.bottomMargin;
      double needed = bottomSpace;
      info.minY = minY;
      info.maxY = maxY;

      if (nit.getNext() == null) {
        // Last layer: keep at least the base gap below it
        info.maxY += bottomSpace < baseGap ? baseGap - bottomSpace : 0.0;
        continue;
      }

      NodeInfo next = (NodeInfo) nit.getNext().getInfo();
      NodeInfo afterNext = nit.getNext().getNext() != null ? (NodeInfo) nit.getNext().getNext().getInfo() : null;
      Integer layerKey = new Integer(layerIndex + 1);
      boolean auxA = false;
      boolean auxB = false;
      // auxA means the next layer is in auxRouter.ă(), and auxB means a layer is in auxRouter.Ă().
      // When the next two layers match both, the channel spans both.
      if (auxRouter != null && auxRouter.ă().contains(layerKey)) {
        auxA = true;
        auxB = afterNext != null && auxRouter.Ă().contains(new Integer(layerIndex + 2));
      } else if (auxRouter != null && auxRouter.Ă().contains(layerKey)) {
        auxB = true;
      }

      // The layer below the channel, behind any aux layers
      NodeInfo target;
      // layerIndex skips the aux layers so the keys checked on the next pass match.
      if (auxA && auxB) {
        target = (NodeInfo) nit.getNext().getNext().getNext().getInfo();
        layerIndex += 2;
      } else if (auxA || auxB) {
        target = (NodeInfo) nit.getNext().getNext().getInfo();
        layerIndex++;
      } else {
        target = next;
      }

      Object targetKind = F.Ą(target.segment, nodeKinds);
      double minGap = 0;
      double targetMargin = 0;
      double sourceMargin = 0;
      boolean notBothBoxed = true;
      // When neither kind is F.ㄬ, each F.ㅁ layer adds max(baseGap, extraGap/2), and two F.ㅁ layers
      // use max(baseGap, extraGap). Example: baseGap 10 and extraGap 30 give 15 for one such layer
      // and 30 for both.
      if (kind != F.ㄬ && targetKind != F.ㄬ) {
        if (kind == F.ㅁ) {
          minGap = Math.max(baseGap, 0.5 * extraGap);
        }
        if (targetKind == F.ㅁ) {
          minGap += Math.max(baseGap, 0.5 * extraGap);
          if (kind == targetKind) {
            minGap = Math.max(baseGap, extraGap);
            notBothBoxed = false;
          }
        }
      }
      boolean sourceBoxed = kind == F.ㅁ;
      if (sourceBoxed) {
        sourceMargin = baseGap;
      }
      boolean targetBoxed = targetKind == F.ㅁ;
      if (targetBoxed) {
        targetMargin = baseGap;
      }

      double targetTop = Double.MAX_VALUE;
      double targetTopOuter = Double.MAX_VALUE;
      for (y.A.P sn = target.segment.getFirst(); sn != null; sn = sn.getNext()) {
        y.A.V node = (y.A.V) sn.getInfo();
        GA bounds = graph.ć(sn.getInfo());
        targetTop = Math.min(targetTop, bounds.getY());
        targetTopOuter = Math.min(targetTopOuter, bounds.getY() - offsetA.ă(node));
      }
      double topSpace = targetTop - targetTopOuter + target.topMargin;
      needed += topSpace;

      // Pads make up any shortfall of the spaces against baseGap for F.ㅁ layers. Example: baseGap
      // 10 and bottomSpace 4 give bottomPad 6.
      double bottomPad = bottomSpace < sourceMargin ? sourceMargin - bottomSpace : 0.0;
      double topPad = topSpace < targetMargin ? targetMargin - topSpace : 0.0;
      // Clears the channel left from the previous layer.
      channel.ā(-1000.0, 1000.0, (byte) 1);

      if (!auxA && !auxB) {
        if (compact) {
          // Route the bending edges through a channel between the layers
          for (y.A.P sn = seg.getFirst(); sn != null; sn = sn.getNext()) {
            for (y.A.J e = ((y.A.V) sn.getInfo()).firstOutEdge(); e != null; e = e.nextOutEdge()) {
              y.I.O src = graph.Ĕ(e);
              y.I.O tgt = graph.Đ(e);
              if (src.ā != tgt.ā) {
                channel.ā(e, new y.I.O(src.ā, -2000.0), new y.I.O(tgt.ā, 2000.0));
              }
            }
          }
          channel.Ă();
          int tracks = channel.getTrackCount();
          // The height needed is both spaces, plus (tracks-1) gaps, plus the pads. Example: 3
          // tracks, gap 20 and no spaces or fixed margins give pads of 20 each, so 40 + 40 = 80.
          if (tracks > 0) {
            bottomPad = Math.max(bottomPad, sourceBoxed ? Math.max(baseGap, edgeGap) : edgeGap);
            topPad = Math.max(topPad, targetBoxed ? Math.max(baseGap, edgeGap) : edgeGap);
            needed += (tracks - 1) * edgeGap + bottomPad + topPad;
          } else {
            bottomPad = 0;
            topPad = 0;
            // With no tracks, one gap is kept only when a layer reserves space next to the
            // channel.
            if (topSpace > 0 || bottomSpace > 0) {
              needed += edgeGap;
            }
          }
          double channelY;
          // When short of minGap, the shortfall is added to shift and half of it is put above the
          // channel. Example: needed 80 and minGap 100 put the channel 10 lower and add 20 to
          // shift.
          if (needed < minGap) {
            channelY = targetTop + shift + bottomSpace + bottomPad + (minGap - needed) * 0.5;
            shift += minGap - needed;
          } else {
            channelY = targetTop + shift + bottomSpace + bottomPad;
          }
          for (Iterator it = channel.Ą(); it.hasNext();) {
            y.A.J e = (y.A.J) it.next();
            y.I.O src = graph.Ĕ(e);
            y.I.O tgt = graph.Đ(e);
            // Each edge gets a horizontal run at channelY plus its track index times the gap, from
            // its source x to its target x.
            double y1 = channelY + channel.Ă(e) * edgeGap;
            y.A.b list = edgeLine(e);
            list.add(new y.I.O(src.ā, y1));
            list.add(new y.I.O(tgt.ā, y1));
          }
        } else {
          // Without compact mode: unless both layers are F.ㅁ, extraGap applies when any out-edge
          // of the layer shifts more than 2 in x. Otherwise minGap keeps its kind-based value.
          if (notBothBoxed) {
            // Any edge that is not straight needs the extra gap
            boolean straight = true;
            // The outer loop stops after the first bending edge.
            for (y.A.P sn = seg.getFirst(); sn != null && straight; sn = sn.getNext()) {
              for (y.A.J e = ((y.A.V) sn.getInfo()).firstOutEdge(); e != null; e = e.nextOutEdge()) {
                y.I.O src = graph.Ĕ(e);
                y.I.O tgt = graph.Đ(e);
                if (Math.abs(src.ā - tgt.ā) > 2.0) {
                  straight = false;
                  break;
                }
              }
            }
            if (!straight) {
              minGap = extraGap;
            }
          } else {
            minGap = Math.max(baseGap, extraGap);
          }
          needed += minGap;
        }
      } else if (auxA && auxB) {
        // Both aux layers leave segmentEntries, so the second pass does not visit them; layerIndex
        // was already raised by two.
        segmentEntries.ā(nit.getNext().getNext());
        segmentEntries.ā(nit.getNext());

        for (y.A.P sn = next.segment.getFirst(); sn != null; sn = sn.getNext()) {
          y.A.V node = (y.A.V) sn.getInfo();
          // A node of degree 2 never counts as a group node. Otherwise auxRouter.ā gives its
          // group, and null means none.
          Object group = node.degree() == 2 ? null : auxRouter.ā(node);
          if (group == null) {
            // A chain node outside any group carries one edge straight on. It enters the channel
            // with the x of its in-edge's source end and of its successor's out-edge target end.
            y.A.V succ = node.firstOutEdge().target();
            if ((succ.degree() == 2 ? null : auxRouter.ā(succ)) == null) {
              y.I.O src = graph.Ĕ(node.firstInEdge());
              y.I.O tgt = graph.Đ(succ.firstOutEdge());
              if (src.ā != tgt.ā) {
                channel.ā(node.firstInEdge(), new y.I.O(src.ā, -2000.0), new y.I.O(tgt.ā, 2000.0));
              }
            }
          } else {
            // For a group node, in-edges run to the node's x and share the group object in the
            // channel; out-edges run from that x.
            double x = graph.Ĕ(node);
            y.I.O top = new y.I.O(x, -2000.0);
            for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
              y.I.O src = graph.Ĕ(e);
              if (src.ā != top.ā) {
                channel.ā(e, group, new y.I.O(src.ā, -2000.0), top);
              }
            }
            // With useCentreBends, all out-edges of this node share one new object in the channel.
            Object bus = null;
            if (useCentreBends) {
              bus = new Object();
            }
            for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              y.A.V succ = e.target();
              y.I.O start = new y.I.O(x, -2000.0);
              Object succGroup = succ.degree() == 2 ? null : auxRouter.ā(succ);
              if (succGroup == null) {
                y.I.O tgt = graph.Đ(succ.firstOutEdge());
                if (tgt.ā != start.ā) {
                  y.I.O end = new y.I.O(tgt.ā, 2000.0);
                  if (useCentreBends) {
                    channel.ā(e, bus, start, end);
                  } else {
                    channel.ā(e, start, end);
                  }
                }
              } else if (!succGroup.equals(group)) {
                y.I.O end = new y.I.O(graph.Ĕ(succ), 2000.0);
                if (start.ā != end.ā) {
                  channel.ā(e, start, end);
                }
              }
            }
          }
        }

        // Group nodes in the second aux layer: out-edges leave from the node's x, and in-edges
        // from non-group predecessors are routed by the predecessor's own in-edge.
        for (y.A.P sn = afterNext.segment.getFirst(); sn != null; sn = sn.getNext()) {
          y.A.V node = (y.A.V) sn.getInfo();
          Object group = node.degree() == 2 ? null : auxRouter.ā(node);
          if (group != null) {
            double x = graph.Ĕ(node);
            y.I.O bottom = new y.I.O(x, 2000.0);
            for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              y.I.O tgt = graph.Đ(e);
              if (bottom.ā != tgt.ā) {
                channel.ā(e, group, bottom, new y.I.O(tgt.ā, 2000.0));
              }
            }
            y.I.O end = new y.I.O(x, 2000.0);
            Object bus = null;
            if (useCentreBends) {
              bus = new Object();
            }
            for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
              y.A.V pred = e.source();
              if ((pred.degree() == 2 ? null : auxRouter.ā(pred)) == null) {
                y.A.J predEdge = pred.firstInEdge();
                y.I.O src = graph.Ĕ(predEdge);
                if (src.ā != end.ā) {
                  y.I.O start = new y.I.O(src.ā, -2000.0);
                  if (useCentreBends) {
                    channel.ā(predEdge, bus, start, end);
                  } else {
                    channel.ā(predEdge, start, end);
                  }
                }
              }
            }
          }
        }
        channel.Ă();
        int tracks = channel.getTrackCount();
        if (tracks > 0) {
          bottomPad = Math.max(bottomPad, edgeGap);
          topPad = Math.max(topPad, edgeGap);
          needed += (tracks - 1) * edgeGap + bottomPad + topPad;
        } else {
          bottomPad = 0;
          topPad = 0;
          if (topSpace > 0 || bottomSpace > 0) {
            needed += edgeGap;
          }
        }
        double channelY;
        if (needed < minGap) {
          channelY = targetTop + shift + bottomSpace + bottomPad + (minGap - needed) * 0.5;
          shift += minGap - needed;
        } else {
          channelY = targetTop + shift + bottomSpace + bottomPad;
        }

        // Moves each node of the first aux layer to channelY and writes channel heights into the
        // edge ends. A straight-through chain has both of its nodes placed at their edge x.
        for (y.A.P sn = next.segment.getFirst(); sn != null; sn = sn.getNext()) {
          y.A.V node = (y.A.V) sn.getInfo();
          double x = graph.Ĕ(node);
          graph.Ą(node, x, channelY);
          Object group = node.degree() == 2 ? null : auxRouter.ā(node);
          if (group == null) {
            y.A.V succ = node.firstOutEdge().target();
            if ((succ.degree() == 2 ? null : auxRouter.ā(succ)) == null) {
              y.A.J e = node.firstInEdge();
              y.I.O src = graph.Ĕ(e);
              y.I.O tgt = graph.Đ(succ.firstOutEdge());
              graph.Ą(node, src.ā, channelY);
              graph.Ą(succ, tgt.ā, channelY);
              if (src.ā != tgt.ā) {
                double y1 = channelY + channel.Ă(e) * edgeGap;
                graph.Ą(e, new y.I.O(src.ā, y1));
                graph.Ă(succ.firstOutEdge(), new y.I.O(tgt.ā, y1));
              }
              graph.Ă(node.firstOutEdge(), graph.Đ(e));
              graph.Ą(node.firstOutEdge(), graph.Ĕ(succ.firstOutEdge()));
            }
          } else {
            // A group with a channel slot puts its node at that slot, and in-edges arriving at the
            // node's x end there.
            if (channel.ă(group)) {
              double groupY = channelY + channel.ą(group) * edgeGap;
              graph.Ą(node, x, groupY);
              for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
                y.I.O src = graph.Ĕ(e);
                if (src.ā != x) {
                  double y1 = channelY + channel.Ă(e) * edgeGap;
                  graph.Ą(e, new y.I.O(src.ā, y1));
                } else {
                  graph.Ą(e, new y.I.O(src.ā, groupY));
                }
              }
            }
            for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              y.A.V succ = e.target();
              Object succGroup = succ.degree() == 2 ? null : auxRouter.ā(succ);
              if (succGroup == null) {
                y.I.O tgt = graph.Đ(succ.firstOutEdge());
                graph.Ą(succ, x, channelY);
                if (tgt.ā != x) {
                  double y1 = channelY + channel.Ă(e) * edgeGap;
                  graph.Ą(e, new y.I.O(x, y1));
                  graph.Ă(succ.firstOutEdge(), new y.I.O(tgt.ā, y1));
                }
              } else {
                double succX = graph.Ĕ(succ);
                graph.Ą(succ, succX, channelY);
                // An edge between different groups at different x gets a two-point run in
                // edgeLines.
                if (!succGroup.equals(group) && x != succX) {
                  double y1 = channelY + channel.Ă(e) * edgeGap;
                  y.A.b list = edgeLine(e);
                  list.add(new y.I.O(x, y1));
                  list.add(new y.I.O(succX, y1));
                }
              }
            }
          }
        }

        // Places the group nodes of the second aux layer. Those without a slot sit at channelY,
        // and predecessor edges end at channel height.
        for (y.A.P sn = afterNext.segment.getFirst(); sn != null; sn = sn.getNext()) {
          y.A.V node = (y.A.V) sn.getInfo();
          Object group = node.degree() == 2 ? null : auxRouter.ā(node);
          if (group != null) {
            double x = graph.Ĕ(node);
            if (channel.ă(group)) {
              double groupY = channelY + channel.ą(group) * edgeGap;
              graph.Ą(node, x, groupY);
              for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                y.I.O tgt = graph.Đ(e);
                if (tgt.ā != x) {
                  double y1 = channelY + channel.Ă(e) * edgeGap;
                  graph.Ă(e, new y.I.O(tgt.ā, y1));
                } else {
                  graph.Ă(e, new y.I.O(tgt.ā, groupY));
                }
              }
            } else {
              graph.Ą(node, x, channelY);
            }
            for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
              y.A.V pred = e.source();
              if ((pred.degree() == 2 ? null : auxRouter.ā(pred)) == null) {
                y.A.J predEdge = pred.firstInEdge();
                y.I.O src = graph.Ĕ(predEdge);
                if (src.ā != x) {
                  double y1 = channelY + channel.Ă(predEdge) * edgeGap;
                  graph.Ą(predEdge, new y.I.O(src.ā, y1));
                  graph.Ă(e, new y.I.O(x, y1));
                }
              }
            }
          }
        }
      } else if (auxA) {
        // Only the next layer is aux. Its group nodes collect in-edges from above and spread their
        // out-edges below.
        segmentEntries.ā(nit.getNext());

        for (y.A.P sn = next.segment.getFirst(); sn != null; sn = sn.getNext()) {
          y.A.V node = (y.A.V) sn.getInfo();
          Object group = node.degree() == 2 ? null : auxRouter.ā(node);
          if (group == null) {
            y.I.O src = graph.Ĕ(node.firstInEdge());
            y.I.O tgt = graph.Đ(node.firstOutEdge());
            if (src.ā != tgt.ā) {
              channel.ā(node.firstInEdge(), new y.I.O(src.ā, -2000.0), new y.I.O(tgt.ā, 2000.0));
            }
          } else {
            double x = graph.Ĕ(node);
            y.I.O top = new y.I.O(x, -2000.0);
            for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
              y.I.O src = graph.Ĕ(e);
              if (src.ā != top.ā) {
                channel.ā(e, group, new y.I.O(src.ā, -2000.0), top);
              }
            }
            Object bus = null;
            if (useCentreBends) {
              bus = new Object();
            }
            for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              y.I.O start = new y.I.O(x, -2000.0);
              y.I.O tgt = graph.Đ(e);
              if (tgt.ā != start.ā) {
                y.I.O end = new y.I.O(tgt.ā, 2000.0);
                if (useCentreBends) {
                  channel.ā(e, bus, start, end);
                } else {
                  channel.ā(e, start, end);
                }
              }
            }
          }
        }
        channel.Ă();
        int tracks = channel.getTrackCount();
        if (tracks > 0) {
          bottomPad = Math.max(bottomPad, edgeGap);
          topPad = Math.max(topPad, edgeGap);
          needed += (tracks - 1) * edgeGap + bottomPad + topPad;
        } else {
          bottomPad = 0;
          topPad = 0;
          if (topSpace > 0 || bottomSpace > 0) {
            needed += edgeGap;
          }
        }
        double channelY;
        if (needed < minGap) {
          channelY = targetTop + shift + bottomSpace + bottomPad + (minGap - needed) * 0.5;
          shift += minGap - needed;
        } else {
          channelY = targetTop + shift + bottomSpace + bottomPad;
        }

        for (y.A.P sn = next.segment.getFirst(); sn != null; sn = sn.getNext()) {
          y.A.V node = (y.A.V) sn.getInfo();
          Object group = node.degree() == 2 ? null : auxRouter.ā(node);
          if (group == null) {
            y.A.J e = node.firstInEdge();
            y.I.O src = graph.Ĕ(e);
            y.I.O tgt = graph.Đ(node.firstOutEdge());
            graph.Ą(node, src.ā, channelY);
            if (src.ā != tgt.ā) {
              double y1 = channelY + channel.Ă(e) * edgeGap;
              graph.Ą(e, new y.I.O(src.ā, y1));
              graph.Ă(node.firstOutEdge(), new y.I.O(tgt.ā, y1));
            }
          } else {
            double x = graph.Ĕ(node);
            if (channel.ă(group)) {
              double groupY = channelY + channel.ą(group) * edgeGap;
              graph.Ą(node, x, groupY);
              for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
                y.I.O src = graph.Ĕ(e);
                if (src.ā != x) {
                  double y1 = channelY + channel.Ă(e) * edgeGap;
                  graph.Ą(e, new y.I.O(src.ā, y1));
                } else {
                  graph.Ą(e, new y.I.O(src.ā, groupY));
                }
              }
            } else {
              graph.Ą(node, x, channelY);
            }
            for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              y.I.O tgt = graph.Đ(e);
              if (tgt.ā != x) {
                double y1 = channelY + channel.Ă(e) * edgeGap;
                y.A.b list = edgeLine(e);
                list.add(new y.I.O(x, y1));
                list.add(new y.I.O(tgt.ā, y1));
              }
            }
          }
        }
      } else {
        // Only the next layer is aux, with the direction reversed from the auxA case: group nodes
        // gather out-edges to their x, and in-edges are spread across the channel.
        segmentEntries.ā(nit.getNext());

        for (y.A.P sn = next.segment.getFirst(); sn != null; sn = sn.getNext()) {
          y.A.V node = (y.A.V) sn.getInfo();
          Object group = node.degree() == 2 ? null : auxRouter.ā(node);
          if (group == null) {
            y.I.O src = graph.Ĕ(node.firstInEdge());
            y.I.O tgt = graph.Đ(node.firstOutEdge());
            if (src.ā != tgt.ā) {
              channel.ā(node.firstOutEdge(), new y.I.O(src.ā, -2000.0), new y.I.O(tgt.ā, 2000.0));
            }
          } else {
            double x = graph.Ĕ(node);
            y.I.O bottom = new y.I.O(x, 2000.0);
            for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              y.I.O tgt = graph.Đ(e);
              if (bottom.ā != tgt.ā) {
                channel.ā(e, group, bottom, new y.I.O(tgt.ā, 2000.0));
              }
            }
            Object bus = null;
            if (useCentreBends) {
              bus = new Object();
            }
            for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
              y.I.O end = new y.I.O(x, 2000.0);
              y.I.O src = graph.Ĕ(e);
              if (src.ā != end.ā) {
                y.I.O start = new y.I.O(src.ā, -2000.0);
                if (useCentreBends) {
                  channel.ā(e, bus, start, end);
                } else {
                  channel.ā(e, start, end);
                }
              }
            }
          }
        }
        channel.Ă();
        int tracks = channel.getTrackCount();
        if (tracks > 0) {
          bottomPad = Math.max(bottomPad, edgeGap);
          topPad = Math.max(topPad, edgeGap);
          needed += (tracks - 1) * edgeGap + bottomPad + topPad;
        } else {
          bottomPad = 0;
          topPad = 0;
          if (topSpace > 0 || bottomSpace > 0) {
            needed += edgeGap;
          }
        }
        double channelY;
        if (needed < minGap) {
          channelY = targetTop + shift + bottomSpace + bottomPad + (minGap - needed) * 0.5;
          shift += minGap - needed;
        } else {
          channelY = targetTop + shift + bottomSpace + bottomPad;
        }

        for (y.A.P sn = next.segment.getFirst(); sn != null; sn = sn.getNext()) {
          y.A.V node = (y.A.V) sn.getInfo();
          Object group = node.degree() == 2 ? null : auxRouter.ā(node);
          if (group == null) {
            y.A.J e = node.firstOutEdge();
            y.I.O tgt = graph.Đ(e);
            y.I.O src = graph.Ĕ(node.firstInEdge());
            graph.Ą(node, src.ā, channelY);
            if (src.ā != tgt.ā) {
              double y1 = channelY + channel.Ă(e) * edgeGap;
              graph.Ą(node.firstInEdge(), new y.I.O(src.ā, y1));
              graph.Ă(e, new y.I.O(tgt.ā, y1));
            }
          } else {
            double x = graph.Ĕ(node);
            if (channel.ă(group)) {
              double groupY = channelY + channel.ą(group) * edgeGap;
              graph.Ą(node, x, groupY);
              for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                y.I.O tgt = graph.Đ(e);
                if (tgt.ā != x) {
                  double y1 = channelY + channel.Ă(e) * edgeGap;
                  graph.Ă(e, new y.I.O(tgt.ā, y1));
                } else {
                  graph.Ă(e, new y.I.O(tgt.ā, groupY));
                }
              }
            } else {
              graph.Ą(node, x, channelY);
            }
            for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
              y.I.O src = graph.Ĕ(e);
              if (src.ā != x) {
                double y1 = channelY + channel.Ă(e) * edgeGap;
                y.A.b list = edgeLine(e);
                list.add(new y.I.O(src.ā, y1));
                list.add(new y.I.O(x, y1));
              }
            }
          }
        }
      }
      // The next layer moves down by this channel's height plus the current gap between the source
      // bottom and the target top.
      shift += needed + (targetTop - maxBottom);
    }

    postProcessor.ă();
    postProcessor.ą();

    // Route the edges from the layer borders to the node tracks
    for (y.A.P nit = segmentEntries.getFirst(); nit != null; nit = nit.getNext()) {
      NodeInfo info = (NodeInfo) nit.getInfo();
      y.A.W seg = info.segment;
      // bottom and top are the layer's outer limits, margins included.
      double bottom = info.maxY + info.bottomMargin;
      double top = info.minY - info.topMargin;
      for (y.A.P sn = seg.getFirst(); sn != null; sn = sn.getNext()) {
        y.A.V node = (y.A.V) sn.getInfo();
        if (dummyToSource.Ą(node) != null) {
          continue;
        }
        Box box = (Box) nodeBoxes.Ą(node);
        if (box != null) {
          // Box tracks move to the node's final bounds before any point is read from them.
          box.relocate(graph.ć((Object) node));
          if (!compact) {
            for (y.A.P ea = box.secondTrack(0).edges.getFirst(); ea != null; ea = ea.getNext()) {
              y.A.J e = (y.A.J) ea.getInfo();
              y.I.O tgt = graph.Đ(e);
              // A point at the layer top is added only when the port lies more than 12 below it.
              // With top 100, a port at y 115 adds (x, 100), and one at 110 adds none.
              if (top + 12.0 < tgt.Ą) {
                edgeLine(e).ĕ(new y.I.O(tgt.ā, top));
              }
            }
            for (y.A.P ea = box.secondTrack(2).edges.getFirst(); ea != null; ea = ea.getNext()) {
              y.A.J e = (y.A.J) ea.getInfo();
              y.I.O src = graph.Ĕ(e);
              if (bottom - 12.0 > src.Ą) {
                edgeLine(e).Ē(new y.I.O(src.ā, bottom));
              }
            }
          }
          // These tracks hold the ends that were moved onto dummies. Each assign call moves the
          // end back to node and routes it past the layer limit.
          assignSourceRightDown(node, box.firstTrack(0), bottom);
          assignSourceRightDown(node, box.thirdTrack(0), bottom);
          assignTargetRightDown(node, box.firstTrack(2), top);
          assignTargetRightDown(node, box.thirdTrack(2), top);
          assignSourceRight(node, box.thirdTrack(1), bottom);
          assignTargetLeftUp(node, box.firstTrack(1), top);
          assignSourceRight(node, box.firstTrack(3), bottom);
          assignTargetLeftUp(node, box.thirdTrack(3), top);
        } else if (!compact) {
          for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
            y.I.O tgt = graph.Đ(e);
            if (top + 12.0 < tgt.Ą) {
              edgeLine(e).ĕ(new y.I.O(tgt.ā, top));
            }
          }
          for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            y.I.O src = graph.Ĕ(e);
            if (bottom - 12.0 > src.Ą) {
              edgeLine(e).Ē(new y.I.O(src.ā, bottom));
            }
          }
        }
      }
    }
    router.ă();
    router.Ą(segmentEntries);

    // Write the collected points into the edge paths
    for (Iterator it = edgeLines.ā(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      y.A.J key = (y.A.J) entry.getKey();
      y.A.b list = (y.A.b) entry.getValue();
      T_2 info = graph.Ċ(key);
      for (y.A.P iter = list.getFirst(); iter != null; iter = iter.getNext()) {
        y.I.O point = (y.I.O)iter.getInfo();
        info.addPoint(point.ā, point.Ą);
      }
    }
    edgeLines = null;
    graph.ā(nodeBoxes);
    graph.ā(savedBendsB);
    graph.ā(savedBendsA);
  }

  /**
   * For each end: reads the dummy's x from the current source port, reattaches the source to node,
   * and passes the dummy to graph.ă. A fixed source bend restores the saved port; any other end
   * takes the next track point. The path gets (dummy x, limit) and (dummy x, port y). The
   * parameter x holds the layer's bottom y.
   */
  private void assignSourceRight(y.A.V node, Track track, double x) {
    for (y.A.P ea = track.edges.getFirst(); ea != null; ea = ea.getNext()) {
      y.A.J e = (y.A.J)ea.getInfo();
      y.A.b list = edgeLine(e);
      y.A.V op = e.source();
      double x1 = graph.Ĕ(e).ā; // Stored x coord of dummy node
      graph.Ă(e, node, e.target());

      double y1 = 0;
      if (hasBendA(e)) {
        graph.ā(e, (y.I.O) savedBendsB.Ą(e)); // Restore old port
        y1 = graph.Ĕ(e).Ą;
      } else {
        y.I.O p = track.pointAt(track.advance(), 0);
        graph.Ă(e, p);
        y1 = p.Ą;
      }

      list.Ē(new y.I.O(x1, x));
      list.Ē(new y.I.O(x1, y1));

      graph.ă(op);
    }
  }

  /**
   * Mirror of assignSourceRight for target ends: it uses the target port, savedBendsA, and the
   * layer top passed in x.
   */
  private void assignTargetLeftUp(y.A.V node, Track track, double x) {
    for (y.A.P ea = track.edges.getFirst(); ea != null; ea = ea.getNext()) {
      y.A.J e = (y.A.J)ea.getInfo();
      y.A.b list = edgeLine(e);
      y.A.V op = e.target();
      double x1 = graph.Đ(e).ā; // Stored x coord of dummy node
      graph.Ă(e, e.source(), node);

      double y1 = 0;
      if (hasBendB(e)) {
        graph.ă(e, (y.I.O) savedBendsA.Ą(e)); // Restore old port
        y1 = graph.Đ(e).Ą;
      } else {
        y.I.O p = track.pointAt(track.advance(), 0);
        graph.Ą(e, p);
        y1 = p.Ą;
      }

      list.ĕ(new y.I.O(x1, x));
      list.ĕ(new y.I.O(x1, y1));

      graph.ă(op);
    }
  }

  /**
   * Like assignSourceRight, with a middle leg. y1 comes from nextCursor, so each further edge lies
   * one spacing further out, and the path turns at y1 toward the port's x, held in y2.
   */
  private void assignSourceRightDown(y.A.V node, Track track, double x) {
    for (y.A.P ea = track.edges.getFirst(); ea != null; ea = ea.getNext()) {
      y.A.J e = (y.A.J)ea.getInfo();
      y.A.b list = edgeLine(e);
      double y1 = track.coordAtC(0, track.nextCursor());
      y.A.V op = e.source();
      double x1 = graph.Ĕ(e).ā; // Stored x coord of dummy node
      graph.Ă(e, node, e.target());

      double y2 = 0;
      if (hasBendA(e)) {
        graph.ā(e, (y.I.O) savedBendsB.Ą(e)); // Restore old port
        y2 = graph.Ĕ(e).ā;
      } else {
        y.I.O p = track.pointAt(track.advance(), 0);
        graph.Ă(e, p);
        y2 = p.ā;
      }

      list.Ē(new y.I.O(x1, x));
      list.Ē(new y.I.O(x1, y1));
      list.Ē(new y.I.O(y2, y1));

      graph.ă(op);
    }
  }

  /**
   * Target-end mirror of assignSourceRightDown, starting from the layer top.
   */
  private void assignTargetRightDown(y.A.V node, Track track, double x) {
    for (y.A.P ea = track.edges.getFirst(); ea != null; ea = ea.getNext()) {
      y.A.J e = (y.A.J)ea.getInfo();
      y.A.b list = edgeLine(e);
      double y1 = track.coordAtC(0, track.nextCursor());
      y.A.V op = e.target();
      double x1 = graph.Đ(e).ā; // Stored x coord of dummy node
      graph.Ă(e, e.source(), node);

      double y2 = 0;
      if (hasBendB(e)) {
        graph.ă(e, (y.I.O) savedBendsA.Ą(e)); // Restore old port
        y2 = graph.Đ(e).ā;
      } else {
        y.I.O p = track.pointAt(track.advance(), 0);
        graph.Ą(e, p);
        y2 = p.ā;
      }

      list.ĕ(new y.I.O(x1, x));
      list.ĕ(new y.I.O(x1, y1));
      list.ĕ(new y.I.O(y2, y1));

      graph.ă(op);
    }
  }

  /**
   * Returns the edge's point list, creating it on first use. edgeLines exists only during
   * placeSegments.
   */
  private y.A.b edgeLine(y.A.J e) {
    y.A.b list = (y.A.b)edgeLines.ă(e);
    if (list == null) {
      list = new y.A.b();
      edgeLines.ā(e, list);
    }
    return list;
  }

  /**
   * Ends owned by the node use source data and the source point, and the rest use target data.
   * Only free ends take the next track point, so fixed ends use no slot.
   */
  private void assignSourceLeft(Track track, y.A.V defaultSource) {
    boolean hasDummy = false;
    for(y.A.P ea = track.edges.getFirst(); ea != null; ea = ea.getNext()) {
      y.A.J e = (y.A.J) ea.getInfo();
      // When graph.ă(e) is false, graph.ā(e) runs before the point is set and graph.ĉ(e) after it,
      // once per edge.
      if (!graph.ă(e)) {
        graph.ā(e);
        hasDummy = true;
      }

      if (e.source() == defaultSource) {
        if (!hasBendA(e)) graph.Ă(e, track.pointAt(track.advance(), 0));
      } else {
        if (!hasBendB(e)) graph.Ą(e, track.pointAt(track.advance(), 0));
      }

      if (hasDummy) {
        hasDummy = false;
        graph.ĉ(e);
      }
    }
  }

  /**
   * Spreads the free ends evenly between fixed ones, which keep their points.
   */
  private void assignTargetLeft(Track track, y.A.V defaultTarget) {
    if (track.edges.size() < 1) {
      return;
    }

    int num[] = new int[1];
    double coords[] = new double[2];
    double base = track.base;
    double end = track.lastBase();

    y.A.P ea = null;
    // Example: with free, free, fixed, findSpan returns the third with num 2, so edgeNum is 2 and
    // the step is (fixed position - base)/2. With four free ends, num is 4 and edgeNum is 3,
    // spreading them from base to lastBase.
    y.A.P temp = findSpan(track.edges.getFirst(), defaultTarget, num);
    int edgeNum = num[0] - (temp != null ? 0 : 1);
    coords[0] = base;
    coords[1] = end;
    setBounds(ea, temp, track, defaultTarget, coords);

    if (edgeNum > 0) {
      track.step = (coords[1] - coords[0]) / edgeNum;
    }
    track.setBase(coords[0]);

    boolean hasDummy = false;
    for (y.A.P ed = track.edges.getFirst(); ed != null; ed = ed.getNext()) {
      y.A.J e = (y.A.J) ed.getInfo();
      if (!graph.ă(e)) {
        graph.ā(e);
        hasDummy = true;
      }

      boolean fixed = e.source() == defaultTarget ? hasBendA(e) : hasBendB(e);
      if (fixed) {
        // Spread the following edges up to the next fixed one
        y.A.P pred = ed;
        y.A.P succ = findSpan(ed.getNext(), defaultTarget, num);
        // Counts the gaps from this fixed end to the next. Example: fixed at 10, next fixed at 40
        // and two free ends between give spanNum 3 and step 10, so the free ends sit at 20 and 30.
        int spanNum = num[0] + (pred != null ? 1 : 0) + (succ != null ? 1 : 0) - 1;

        coords[0] = base;
        coords[1] = end;
        setBounds(pred, succ, track, defaultTarget, coords);

        if (spanNum > 0) {
          track.step = (coords[1] - coords[0]) / spanNum;
          track.setBase(coords[0]+track.step);
        }
      } else if (e.source() == defaultTarget) {
        graph.Ă(e, track.pointAt(track.advance(), 0));
      } else {
        graph.Ą(e, track.pointAt(track.advance(), 0));
      }

      if (hasDummy) {
        hasDummy = false;
        graph.ĉ(e);
      }

    } // For all edges in track
  }

  /**
   * Turns the current end points of the two edges into positions along the track. A null bound
   * keeps the value already in coords.
   */
  private void setBounds(y.A.P ed, y.A.P ea, Track track, y.A.V defaultTarget, double[] coords) {
    if (ea != null) {
      y.A.J e = (y.A.J) ea.getInfo();
      y.I.O p = defaultTarget == e.source() ? graph.Ĕ(e) : graph.Đ(e);
      coords[1] = track.coordAt(p.ā, p.Ą);
    }
    if (ed != null) {
      y.A.J e = (y.A.J) ed.getInfo();
      y.I.O p = defaultTarget == e.source() ? graph.Ĕ(e) : graph.Đ(e);
      coords[0] = track.coordAt(p.ā, p.Ą);
    }
  }

  // Find the next edge with a fixed bend; num receives the number of edges skipped
  private y.A.P findSpan(y.A.P ea, y.A.V defaultSource, int[] num) {
    // Example: free, free, fixed returns the third entry with num 2; free, free and then the end
    // returns null with num 2; a fixed first entry returns itself with num 0.
    if (ea == null) {
      num[0] = 0;
      return null;
    }

    y.A.J e = (y.A.J)ea.getInfo();
    boolean bend = e.source() == defaultSource ? hasBendA(e) : hasBendB(e);
    if (bend) {
      num[0] = 0;
      return ea;
    }

    int edgeNum = 0;
    while (!bend) {
      ea = ea.getNext();
      ++edgeNum;
      if (ea == null) {
        num[0] = edgeNum;
        return null;
      }
      e = (y.A.J)ea.getInfo();
      bend = e.source() == defaultSource ? hasBendA(e) : hasBendB(e);
    }

    num[0] = edgeNum;
    return ea;
  }

  public y.A.A_2 getResult() {
    return router.ą();
  }

  private w getNodeBend(y.A.V node) {
    if (hasBendA(node)) {
      return getBendA(node.firstOutEdge());
    } else {
      return getBendB(node.firstInEdge());
    }
  }

  /**
   * May return null for an edge with no entry in bendsA.
   */
  w getBendA(y.A.J e) {
    // Return default bend
    if (bendsA == null) return DEFAULT_A;
    return (w) bendsA.Ą(e);
  }

  w getBendB(y.A.J e) {
    // Return default bend
    if (bendsB == null) return DEFAULT_B;
    return (w) bendsB.Ą(e);
  }

  /**
   * A null edge, a missing bend or a bend that is not strong all count as free.
   */
  private boolean hasBendA(y.A.J e) {
    if (e == null) return false;
    w bend = getBendA(e);
    return (bend != null) && bend.isStrong();
  }

  private boolean hasBendB(y.A.J e) {
    if (e == null) return false;
    w bend = getBendB(e);
    return (bend != null) && bend.isStrong();
  }

  /**
   * These node overloads test only for a single out-edge or a single in-edge.
   */
  private boolean hasBendA(y.A.V node) {
    return node.outDegree() == 1;
  }

  private boolean hasBendB(y.A.V node) {
    return node.inDegree() == 1;
  }

  // Return the number of nodes in a segment that have exactly one incoming edge.
  private int countSingleIn(y.A.W seg) {
    int numSingles = 0;
    for (y.A.P sn = seg.getFirst(); sn != null; sn = sn.getNext()) {
      y.A.V singleNode = (y.A.V)sn.getInfo();
      if (hasBendB(singleNode)) {
        ++numSingles;
      }
    }
    return numSingles;
  }

  /**
   * Maps byte 1 to 0, 2 to 2, 4 to 1 and 8 to 3; any other value gives min.
   */
  static int mapBend(byte bend, int min) {
    switch (bend) {
      case 1: return 0;
      case 2: return 2;
      case 4: return 1;
      case 8: return 3;
    }
    return min;
  }

  public double getBaseGap() {
    return baseGap;
  }

  /**
   * Also forwarded to router and postProcessor, which read it in their own steps.
   */
  public void setBaseGap(double baseGap) {
    this.baseGap = baseGap;
    router.ā(baseGap);
    postProcessor.ā(baseGap);
  }

  /**
   * Read only by placeSegments when it sizes the gaps between layers.
   */
  public void setExtraGap(double extraGap) {
    this.extraGap = extraGap;
  }

  public boolean isUseCentreBends() {
    return useCentreBends;
  }

  public void setUseCentreBends(boolean useCentreBends) {
    this.useCentreBends = useCentreBends;
  }

  /**
   * Per-segment data for placeSegments. minY and maxY are set there, while topMargin and
   * bottomMargin are read there and default to 0.
   */
  static final class NodeInfo {

    public double minY;
    public double maxY;
    public double topMargin;
    public double bottomMargin;
    public double height;
    public y.A.W segment;
    public NodeInfo(y.A.W segment) {this.segment = segment;}
  }

  /**
   * Ends with strong target-side bends sort before all others. tieOrder decides among the strong
   * ones and baseOrder among the rest. Example: a strong, b weak and c strong sort as a and c in
   * tieOrder order, then b.
   */
  class InEdgeOrder implements Comparator, y.E.Z.E {
    Comparator baseOrder;
    Comparator tieOrder;
    InEdgeOrder(Comparator baseOrder, Comparator tieOrder) {
      this.baseOrder = baseOrder;
      this.tieOrder = tieOrder;
    }
    public int compare(Object o1, Object o2) {
      w bend1 = getBendB((y.A.J)o1);
      w bend2 = getBendB((y.A.J)o2);
      if (bend1 != null && bend1.isStrong()) {
        if (bend2 != null && bend2.isStrong()) {
          // Both are special edges. Order by tie order
          return tieOrder.compare(o1, o2);
        } else {
          // First is special edge, prefer left
          return -1;
        }
      } else if (bend2 != null && bend2.isStrong()) {
        // Second is special edge, prefer left
        return 1;
      } else {
        // Else apply base order
        return baseOrder.compare(o1, o2);
      }
    }
  }

  /**
   * Same ordering as InEdgeOrder, using the source-side bends.
   */
  class OutEdgeOrder implements Comparator, y.E.Z.E {
    Comparator baseOrder;
    Comparator tieOrder;
    OutEdgeOrder(Comparator baseOrder, Comparator tieOrder) {
      this.baseOrder = baseOrder;
      this.tieOrder = tieOrder;
    }
    public int compare(Object o1, Object o2) {
      w bend1 = getBendA((y.A.J)o1);
      w bend2 = getBendA((y.A.J)o2);
      if (bend1 != null && bend1.isStrong()) {
        if (bend2 != null && bend2.isStrong()) {
          // Both are special edges. Order by tie order
          return tieOrder.compare(o1, o2);
        } else {
          // First is special edge, prefer left
          return -1;
        }
      } else if (bend2 != null && bend2.isStrong()) {
        // Second is special edge, prefer left
        return 1;
      } else {
        // Else apply base order
        return baseOrder.compare(o1, o2);
      }
    }
  }

  /**
   * Three tracks per side, at tracks[3*side] to tracks[3*side+2]. On each side the first two start
   * at one corner, and the third, mirrored, starts at the next corner, taking the corners in the
   * order (x,y), (x+w,y), (x+w,y+h), (x,y+h).
   */
  public static class Box {
    public Track[] tracks = new Track[12];
    private double width;
    private double height;
    public y.A.b pending = new y.A.b();
    public Box(GA box) {
      this(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }

    public Box(double x, double y, double width, double height) {
      tracks[0] = new Track(x, y, 0, false);
      tracks[1] = new Track(x, y, 0, false);
      tracks[2] = new Track(x+width, y, 0, true);
      tracks[3] = new Track(x+width, y, 1, false);
      tracks[4] = new Track(x+width, y, 1, false);
      tracks[5] = new Track(x+width, y+height, 1, true);
      tracks[6] = new Track(x+width, y+height, 2, false);
      tracks[7] = new Track(x+width, y+height, 2, false);
      tracks[8] = new Track(x, y+height, 2, true);
      tracks[9] = new Track(x, y+height, 3, false);
      tracks[10] = new Track(x, y+height, 3, false);
      tracks[11] = new Track(x, y, 3, true);

      this.width = width;
      this.height = height;
    }
    public void reset() {
      for(int i = 11; i>= 0; --i) tracks[i].reset();
    }
    /**
     * Moves only the origins and keeps the ends, steps and cursors, so points read afterwards
     * follow the node's new bounds.
     */
    public void relocate(GA box) {
      double x2 = box.getX();
      double y2 = box.getY();
      double wd = box.getWidth();
      double ht = box.getHeight();

      tracks[0].originX = x2;
      tracks[0].originY = y2;

      tracks[1].originX = x2;
      tracks[1].originY = y2;

      tracks[2].originX = x2+wd;
      tracks[2].originY = y2;

      tracks[3].originX = x2+wd;
      tracks[3].originY = y2;

      tracks[4].originX = x2+wd;
      tracks[4].originY = y2;

      tracks[5].originX = x2+wd;
      tracks[5].originY = y2+ht;

      tracks[6].originX = x2+wd;
      tracks[6].originY = y2+ht;

      tracks[7].originX = x2+wd;
      tracks[7].originY = y2+ht;

      tracks[8].originX = x2;
      tracks[8].originY = y2+ht;

      tracks[9].originX = x2;
      tracks[9].originY = y2+ht;

      tracks[10].originX = x2;
      tracks[10].originY = y2+ht;

      tracks[11].originX = x2;
      tracks[11].originY = y2;
    }
    /**
     * (side+4)&3 wraps -1 to side 3 and leaves 0..3 as they are. For example, side 1 maps to
     * tracks 3, 4 and 5.
     */
    public Track firstTrack(int side) {
      return tracks[((side+4) & 3) * 3];
    }
    public Track thirdTrack(int side) {
      return tracks[2 + ((side+4) & 3) * 3];
    }
    public Track secondTrack(int side) {
      return tracks[1 + ((side+4) & 3) * 3];
    }

    /**
     * Odd sides measure the height and even sides the width.
     */
    public double sideSize(int side) {
      return (((side+4) & 3) & 1) == 1 ? height : width;
    }
    public double maxCursor(int side) {
      side = (side+4) & 3;
      side *= 3;
      return Math.max(tracks[side++].cursor, Math.max(tracks[side++].cursor, tracks[side++].cursor));
    }
    public double maxEnd(int side) {
      side = (side+4) & 3;
      side *= 3;
      return Math.max(tracks[side++].endOfAll(), Math.max(tracks[side++].endOfAll(), tracks[side++].endOfAll()));
    }
    public double maxBase(int side) {
      side = (side+4) & 3;
      side *= 3;
      return Math.max(tracks[side++].endOfEdges(), Math.max(tracks[side++].endOfEdges(), tracks[side++].endOfEdges()));
    }
    /**
     * Sets all three cursors of a side to the largest cursor plus the largest spacing. Example:
     * cursors 10, 30 and 20 with spacings of 20 give 50.
     */
    public double settle(int side) {
      side = (side+4) & 3;
      side *= 3;

      double max = Math.max(tracks[side].spacing, Math.max(tracks[side+1].spacing, tracks[side+2].spacing));
      double cursor = Math.max(tracks[side].cursor + max, Math.max(tracks[side+1].cursor + max, tracks[side+2].cursor + max));

      tracks[side++].setCursor(cursor);
      tracks[side++].setCursor(cursor);
      tracks[side++].setCursor(cursor);

      return cursor;
    }
    public int countEdges(int side) {
      side = (side+4) & 3;
      side *= 3;
      return tracks[side++].edges.size() + tracks[side++].edges.size() + tracks[side++].edges.size();
    }

  }

  /**
   * A run of positions along one side of a box. start and step give positions along the side
   * through advance, while cursor, spacing and maxEnd give distances outward through nextCursor. A
   * mirrored track measures along the side from the other corner.
   */
  public static class Track {

    public void setStart(double start) {
      this.start = start;
    }

    /**
     * Returns the y of pointAt for the same along and outward distances.
     */
    public double coordAtC(double x, double y) {
      if (!mirrored) {
        switch (side) {
          case 0:
            return originY - y;
          case 1:
            return originY + x;
          case 2:
            return originY + y;
          case 3:
            return originY - x;
          default:
            throw new RuntimeException("Cannot be!");
        }
      } else {
        switch (side) {
          case 0:
            return originY - y;
          case 1:
            return originY - x;
          case 2:
            return originY + y;
          case 3:
            return originY + x;
          default:
            throw new RuntimeException("Cannot be!");
        }
      }
    }

    /**
     * Outward distance of a point from the side, ignoring mirroring. Example: on side 0 it is
     * originY - y.
     */
    public double coordAtB(double x, double y) {
      switch (side) {
        case 0:
          return originY - y;
        case 1:
          return x - originX;
        case 2:
          return y - originY;
        case 3:
          return originX - x;
        default:
          throw new RuntimeException("Cannot be!");
      }
    }

    /**
     * Returns the x of pointAt for the same along and outward distances.
     */
    public double coordAtD(double x, double y) {
      if (!mirrored) {
        switch (side) {
          case 0:
            return originX + x;
          case 1:
            return originX + y;
          case 2:
            return originX - x;
          case 3:
            return originX - y;
          default:
            throw new RuntimeException("Cannot be!");
        }
      } else {
        switch (side) {
          case 0:
            return originX - x;
          case 1:
            return originX + y;
          case 2:
            return originX + x;
          case 3:
            return originX - y;
          default:
            throw new RuntimeException("Cannot be!");
        }
      }
    }

    /**
     * Distance along the side, the inverse of pointAt's first argument. setBounds uses it to place
     * fixed ends on the track.
     */
    public double coordAt(double x, double y) {
      if (!mirrored) {
        switch (side) {
          case 0:
            return x - originX;
          case 1:
            return y - originY;
          case 2:
            return originX - x;
          case 3:
            return originY - y;
          default:
            throw new RuntimeException("Cannot be!");
        }
      } else {
        switch (side) {
          case 0:
            return originX - x;
          case 1:
            return originY - y;
          case 2:
            return x - originX;
          case 3:
            return y - originY;
          default:
            throw new RuntimeException("Cannot be!");
        }
      }
    }

    /**
     * The first argument is the distance along the side, the second the distance outward. Example:
     * an unmirrored side 0 at origin (10, 20) gives (15, 17) for pointAt(5, 3).
     */
    public y.I.O pointAt(double x, double y) {
      if (!mirrored) {
        switch (side) {
          case 0:
            return new y.I.O(originX + x, originY - y);
          case 1:
            return new y.I.O(originX + y, originY + x);
          case 2:
            return new y.I.O(originX - x, originY + y);
          case 3:
            return new y.I.O(originX - y, originY - x);
          default:
            throw new RuntimeException("Cannot be!");
        }
      } else {
        switch (side) {
          case 0:
            return new y.I.O(originX - x, originY - y);
          case 1:
            return new y.I.O(originX + y, originY - x);
          case 2:
            return new y.I.O(originX + x, originY + y);
          case 3:
            return new y.I.O(originX - y, originY + x);
          default:
            throw new RuntimeException("Cannot be!");
        }
      }
    }

    int side;
    double originX;
    double originY;
    public double start;
    public double cursor;
    public y.A.A_2 edges;
    boolean mirrored;
    /**
     * maxEnd, step and spacing stay at 20 until setPosition, setBase or setStep change them.
     */
    double base = 0;
    double maxEnd = 20;
    double minPos = 0;
    double step = 20;
    double spacing = 20;

    public void setStep(double step) {
      this.step = step;
    }

    Track(double originX, double originY, int side, boolean mirrored) {
      this.edges = new y.A.A_2();
      this.side = side;
      this.mirrored = mirrored;
      this.originX = originX;
      this.originY = originY;
    }

    /**
     * Returns the next position along the side. setBase leaves start one step back, so the first
     * call returns base. Example: base 10 and step 5 give 10, 15, 20.
     */
    public double advance() {
      return start += step;
    }

    /**
     * Next outward distance: the first call jumps to at least maxEnd, and later calls add spacing.
     * Example: cursor 0, maxEnd 20 and spacing 20 give 20, then 40.
     */
    public double nextCursor() {
      if (cursor < maxEnd) cursor = Math.max(cursor+spacing, maxEnd);
      else cursor += spacing;

      return cursor;
    }
    public void setCursor(double cursor) {
      this.cursor = cursor;
    }

    public void setPosition(double base) {
      setPosition(base, base);
    }

    /**
     * Sets spacing and the first outward distance maxEnd; base is left alone.
     */
    public void setPosition(double base, double spacing) {
      this.spacing = spacing;
      setMaxEnd(base);
    }

    public void setRange(double baseZero, double minPos) {
      setBase(baseZero);
      setMinPos(minPos);
    }

    /**
     * Also resets cursor, so any earlier nextCursor progress is dropped.
     */
    public void setMinPos(double minPos) {
      this.minPos = minPos;
      this.cursor = minPos;
    }

    public void setBase(double base) {
      // Set this to the last possible assigned dummy position
      this.base = base;
      start = base-step;
    }

    public void reset() {
      setMinPos(minPos);
      setBase(base);
    }

    public void setMaxEnd(double maxEnd) {
      this.maxEnd = maxEnd;
    }

    /**
     * Position of the last end. Example: base 10, step 5 and 3 ends give 20.
     */
    public double lastBase() {
      return edges.size() < 1 ? base : base + step*(edges.size()-1);
    }

    /**
     * Position just past the last end, where the next track starts. Example: base 10, step 5 and 3
     * ends give 25.
     */
    public double baseAfterAll() {
      return edges.size() < 1 ? base : base + step*edges.size();
    }

    /**
     * Outward end after all ends: minPos plus one spacing per end, or maxEnd plus one spacing for
     * each end after the first, whichever is larger. Example: minPos 0, maxEnd 20, spacing 20 and
     * 3 ends give max(60, 60) = 60.
     */
    public double endOfAll() {
      return edges.size() < 1 ? minPos : Math.max(minPos + spacing * edges.size(), maxEnd + spacing*(edges.size()-1));
    }

    /**
     * Same formula counting only the first startingIndex ends, so endFor(0) is minPos.
     */
    public double endFor(int startingIndex) {
      return startingIndex == 0 ? minPos : Math.max(minPos + spacing * startingIndex, maxEnd + spacing*(startingIndex-1));
    }

    public double endOfEdges() {
      return edges.size() == 0 ? minPos : Math.max(minPos + spacing * edges.size(), maxEnd + spacing*(edges.size()-1));
    }
  }

}
