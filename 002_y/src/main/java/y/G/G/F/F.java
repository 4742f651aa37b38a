/*
 * Holds the options for one layout pass (spacing, flat mode, port settings, route style,
 * constraints, groupings, post processor, time limit) and runs the pass in Ă(mA) from those
 * values, so every setter must be called before Ă to take effect. Ă swaps the context's
 * "PARTITION_ORIENTATION_DPKEY" entry for one built from the constructor's graph, creates
 * temporary node and edge maps, wires an A_2 instance and a y.G.G.C.L placer together through
 * those maps, runs the placer, then frees the maps in roughly reverse order and restores the old
 * orientation entry. The nested ExtentMerger raises minimum segment lengths on adjacent nodes
 * while A_2 works.
 */
package y.G.G.F;

import y.A.J;
import y.A.L;
import y.E.I;
import y.G.CA;
import y.G.G.C.H;
import y.G.G.C.K;
import y.G.G.C.M;
import y.G.G.C.P;
import y.G.G.D.R;
import y.G.H.W;
import y.G.H.X;
import y.G.H.c;
import y.G.h;
import y.G.mA;
import y.G.y_2;

public class F implements y_2, E
{

  /**
   * Set only by the constructor; during Ă it is passed through I.ā to replace the orientation
   * entry for the length of the run.
   */
  private CA graph;
  private int partitionSpacing;
  private boolean preserveOrder;
  private int batchSize;
  private boolean flatMode;
  private boolean mirrored;
  private boolean clustered;
  protected short portStart;
  protected short portStartOffset;
  protected short portEnd;
  protected short portEndOffset;
  private short portKind;
  protected y.G.G.D.L routeStyle;
  /**
   * Both keys are read from the context under D_2.ć and D_2.Ć at each Ă call and handed to
   * labaLayouter, so they are null until Ă has run once.
   */
  private L firstKey;
  private L secondKey;
  private boolean cornerFixed;
  private boolean runPostStep;
  private boolean directed;
  private boolean compactLayout;
  private M constraints;
  private H nodeGrouping;
  private K edgeGrouping;
  private y.G.G.C.D_2 postProcessor;
  private boolean groupingEnabled;
  private y.G.G.D_2 nodeData;
  /**
   * Defaults to Long.MAX_VALUE and reaches the run only through placer.č in Ă.
   */
  private long timeLimit;

  private static final String ORIENTATION_KEY = "PARTITION_ORIENTATION_DPKEY";


  /**
   * Defaults: spacing 25, batch size 50, port kind 2, port start and end 1 with offsets 0, and a
   * new y.G.G.D.G route style. Constraints, groupings, nodeData and the post processor stay null;
   * Ă skips the first three and the post processor when null, while nodeData is passed to the
   * placer as is.
   */
  public F(CA graph)
  {
    this.timeLimit = Long.MAX_VALUE;
    
    this.partitionSpacing = 25;
    this.flatMode = false;
    this.preserveOrder = true;
    this.batchSize = 50;
    this.portStart = 1;
    this.portStartOffset = 0;
    this.portEnd = 1;
    this.portEndOffset = 0;
    this.portKind = 2;
    this.routeStyle = new y.G.G.D.G();
    this.cornerFixed = false;
    this.runPostStep = true;
    this.directed = false;
    this.compactLayout = false;
    this.groupingEnabled = false;
    this.graph = graph;
  }



  public long getTimeLimit() {
    return this.timeLimit;
  }

  


  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  


  public y.G.G.D_2 getNodeData() {
    return this.nodeData;
  }

  


  public void ā(y.G.G.D_2 nodeData) {
    this.nodeData = nodeData;
  }

  


  public boolean isGroupingEnabled() {
    return this.groupingEnabled;
  }

  


  public void setGroupingEnabled(boolean groupingEnabled) {
    this.groupingEnabled = groupingEnabled;
  }

  


  public boolean isCompactLayout() {
    return this.compactLayout;
  }

  


  public void setCompactLayout(boolean compactLayout) {
    this.compactLayout = compactLayout;
  }

  


  public boolean isClustered() {
    return this.clustered;
  }

  


  public void setClustered(boolean clustered) {
    this.clustered = clustered;
  }

  


  public boolean isMirrored() {
    return this.mirrored;
  }

  


  public void setMirrored(boolean mirrored) {
    this.mirrored = mirrored;
  }

  


  public int getPartitionSpacing() {
    return this.partitionSpacing;
  }

  




  public void setPartitionSpacing(int partitionSpacing)
  {
    this.partitionSpacing = partitionSpacing;
  }

  



  public boolean isFlatMode() {
    return this.flatMode;
  }

  





  /**
   * Chooses the branch in Ă: true builds an X line creator and a y.G.G.D.M port assigner over one
   * temporary map; false builds nodeBox, three maps and a C_2 assigner. The value also goes to
   * labaLayouter.ā.
   */
  public void setFlatMode(boolean flatMode)
  {
    this.flatMode = flatMode;
  }

  


  public void setPortStart(short portStart) {
    this.portStart = portStart;
  }

  



  public short getPortStart() {
    return this.portStart;
  }

  



  public short getPortStartOffset() {
    return this.portStartOffset;
  }

  




  public void setPortStartOffset(short portStartOffset)
  {
    this.portStartOffset = portStartOffset;
  }

  





  public short getPortEnd() {
    return this.portEnd;
  }

  


  public void setPortEnd(short portEnd) {
    this.portEnd = portEnd;
  }

  



  public void setPortEndOffset(short portEndOffset) {
    this.portEndOffset = portEndOffset;
  }

  




  public short getPortEndOffset()
  {
    return this.portEndOffset;
  }

  


  public void ā(short portKind) {
    this.portKind = portKind;
  }

  



  public short getPortKind() {
    return this.portKind;
  }

  



  public boolean isPreserveOrder() {
    return this.preserveOrder;
  }

  







  /**
   * Read only when flat mode is off, where it becomes setRecurse on the line creator.
   */
  public void setPreserveOrder(boolean preserveOrder)
  {
    this.preserveOrder = preserveOrder;
  }

  


  public int getBatchSize() {
    return this.batchSize;
  }

  


  /**
   * Used only when flat mode is off, as setThreshold on the line creator.
   */
  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  



  public y.G.G.D.L getRouteStyle() {
    return this.routeStyle;
  }

  


  public void ā(y.G.G.D.L routeStyle) {
    this.routeStyle = routeStyle;
  }

  


  public void setCornerFixed(boolean cornerFixed) {
    this.cornerFixed = cornerFixed;
  }

  



  /**
   * When true, Ă calls labaLayouter.ā(aContext, oldHandledEdgeMap) after the placer has run and
   * before any temporary map is freed.
   */
  public void setRunPostStep(boolean runPostStep) {
    this.runPostStep = runPostStep;
  }

  





  /**
   * Only the non-flat branch reads this, passing it to C_2 through Ą.
   */
  public void setDirected(boolean directed)
  {
    this.directed = directed;
  }

  





  /**
   * Accepts any context, including null, since the argument is never read.
   */
  public boolean ā(mA context)
  {
    return true;
  }

  


  public void ā(M constraints)
  {
    this.constraints = constraints;
  }

  



  public M getConstraints()
  {
    return this.constraints;
  }

  


  public H getNodeGrouping()
  {
    return this.nodeGrouping;
  }

  


  public void ā(H nodeGrouping)
  {
    this.nodeGrouping = nodeGrouping;
  }

  


  public K getEdgeGrouping()
  {
    return this.edgeGrouping;
  }

  


  public void ā(K edgeGrouping)
  {
    this.edgeGrouping = edgeGrouping;
  }

  



  /**
   * A non-null post processor is used twice in Ă: its ă() result goes to the edge router before
   * the run, and its Ă(aContext) is the very last step, after the orientation entry has been
   * restored.
   */
  public void ā(y.G.G.C.D_2 postProcessor)
  {
    this.postProcessor = postProcessor;
  }

  



  public y.G.G.C.D_2 getPostProcessor()
  {
    return this.postProcessor;
  }

  /**
   * Only the two-argument ā(J, J[]) does work; the other three callbacks of c are empty, so those
   * events leave the node data unchanged.
   */
  private class ExtentMerger
  implements c
  {
    private final mA context;
    private final y.A.M nodeMap;

    private ExtentMerger(mA context, y.A.M nodeMap) {
      this.context = context;
      this.nodeMap = nodeMap;
    }

    public void ā(J node, y.G.H.P[] outEdges, y.G.H.P[] inEdges) {}

    /**
     * Looks up the data of node in nodeMap and, if present, raises each adjacent node's minimum
     * segment length to at least node's value, for example 4 and 10 give 10 while 15 stays 15. The
     * first adjacent node also takes the larger first-segment length and the last takes the larger
     * last-segment length; with one adjacent node both apply. An adjacent node without data
     * instead gets the result of nodeData_edge.Ă(). A node without data changes nothing.
     */
    public void ā(J node, J[] adjacentNodes)
    {
      boolean guard = A_2.Ą;
      y.G.G.D_2 nodeData_edge = (y.G.G.D_2)this.nodeMap.Ą(node);
      if (nodeData_edge != null) {
        for (int i = 0; i < adjacentNodes.length; i++) {
          J adjacentNode = adjacentNodes[i];
          y.G.G.D_2 nodeData_adjNode = (y.G.G.D_2)this.nodeMap.Ą(adjacentNode);
          if (nodeData_adjNode != null) {
            nodeData_adjNode.setMinimumSegmentLength(Math.max(nodeData_adjNode.getMinimumSegmentLength(), nodeData_edge.getMinimumSegmentLength()));
            if (i == 0) {
              nodeData_adjNode.setMinimumFirstSegmentLength(Math.max(nodeData_adjNode.getMinimumFirstSegmentLength(), nodeData_edge.getMinimumFirstSegmentLength()));
            }
            if (i == adjacentNodes.length - 1) {
              nodeData_adjNode.setMinimumLastSegmentLength(Math.max(nodeData_adjNode.getMinimumLastSegmentLength(), nodeData_edge.getMinimumLastSegmentLength()));
            }
            if (guard) this.nodeMap.ā(adjacentNode, nodeData_edge.Ă());
          } else {
            this.nodeMap.ā(adjacentNode, nodeData_edge.Ă());
          }
          if (guard)
          {
            return;
          }
        }
      }
    }
    public void ā(J[] adjacentNodes, J node) {}
    public void Ă(J node, y.G.H.P[] outEdges, y.G.H.P[] inEdges) {} }

  /**
   * Every temporary map created here is released before return, and the orientation entry is
   * restored last, so an exception midway leaves the context altered.
   */
  public void Ă(mA aContext) {
    boolean guard = A_2.Ą;

    // the orientation provider is swapped for the layout run and restored afterwards
    CA oldOrientation = (CA)aContext.Ă("PARTITION_ORIENTATION_DPKEY").Ą(aContext);
    aContext.ā("PARTITION_ORIENTATION_DPKEY", I.ā(this.graph));

    // Constraints and groupings are prepared before any helper is built, so the placer receives
    // them in that prepared state.
    if (this.constraints != null) {
      this.constraints.Ą(aContext);
    }
    if (this.nodeGrouping != null) {
      this.nodeGrouping.ă();
    }
    if (this.edgeGrouping != null) {
      this.edgeGrouping.ă();
    }

    // edgeMap is registered under y.G.G.D.I.Ր for the whole run and holds 5 for each edge that pe
    // yields; it is removed and freed at the end of Ă.
    y.A.K edgeMap = aContext.ē();
    aContext.ā(y.G.G.D.I.Ր, edgeMap);
    y.A.F pe = aContext.Ď();
    while (pe.ă()) {
      edgeMap.ā(pe.ĉ(), 5);
      pe.Ă();
      if (guard) {
        y.A.E.ĉ++;

        break;
      }
    }


    A_2 labaLayouter = new A_2();
    // The context must hold a y.A.M under y.G.G.B_2.ס, or the cast fails; ExtentMerger reads and
    // writes node data through it.
    y.A.M oldNodeMap = (y.A.M)aContext.Ă(y.G.G.B_2.ס);

    labaLayouter.ā(new ExtentMerger(aContext, oldNodeMap));
    labaLayouter.ā(this.flatMode);

    this.firstKey = aContext.Ă(D_2.ć);
    this.secondKey = aContext.Ă(D_2.Ć);
    // Shared by labaLayouter, both non-flat creators and the post step, so it is freed only after
    // labaLayouter.ā(aContext, oldHandledEdgeMap) has run.
    y.A.K oldHandledEdgeMap = aContext.ē();
    labaLayouter.ā(aContext, oldHandledEdgeMap, this.firstKey, this.secondKey, edgeMap);


    y.G.G.C.L placer = new y.G.G.C.L();
    placer.Đ(this.partitionSpacing);
    placer.Ļ(isClustered());
    placer.ă(this.nodeData);
    placer.Ă(this.postProcessor);
    placer.Ă(this.constraints);
    placer.Ă(this.nodeGrouping);
    placer.Ă(this.edgeGrouping);
    placer.č(this.timeLimit);

    y.A.M flatEdgeMap = null;
    y.A.M updatedFlatEdgeCountMap = null;
    y.G.G.F.A.H nodeBox = null;
    y.A.M sources = null;
    y.A.M targets = null;

    W lineCreator;
    y.G.G.C.I portAssigner;
    // Flat mode uses fixed values 100 and 20 on the port assigner; none of the port, ordering,
    // batch or route settings reach this branch.
    if (this.flatMode) {
      flatEdgeMap = aContext.ġ();
      X bpLineCreator = new X();
      bpLineCreator.ď(true);
      bpLineCreator.Č(flatEdgeMap);
      lineCreator = bpLineCreator;

      y.G.G.D.M widths = new y.G.G.D.M();
      widths.Ă(flatEdgeMap);
      widths.ă(100);
      widths.Ă(20);

      portAssigner = widths;
    } else {
      // labaLayouter.ā fills nodeBox, sources and targets before both creators are given them, so
      // this call must stay ahead of the creator setup. Both creators share the same maps and
      // labaLayouter.Ă() result.
      nodeBox = new y.G.G.F.A.H(aContext);
      updatedFlatEdgeCountMap = aContext.ġ();
      sources = aContext.ġ();
      targets = aContext.ġ();

      labaLayouter.ā(aContext, nodeBox, sources, oldHandledEdgeMap, targets);
      y.G.G.F.A.B_2 bpLineCreator = new y.G.G.F.A.B_2();
      bpLineCreator.ā(nodeBox);
      bpLineCreator.setEdgeCosts(sources);
      bpLineCreator.setEnabled(true);
      bpLineCreator.setNodeMap(oldHandledEdgeMap);
      bpLineCreator.setBendMap(updatedFlatEdgeCountMap);
      bpLineCreator.setPortMap(targets);
      bpLineCreator.setRecurse(this.preserveOrder);
      bpLineCreator.setFlagMap(labaLayouter.Ă());
      bpLineCreator.setThreshold(this.batchSize);
      lineCreator = bpLineCreator;

      C_2 bLineCreator = new C_2();
      bLineCreator.Ą(this.directed);
      bLineCreator.Ă(nodeBox);
      bLineCreator.Ą(sources);
      bLineCreator.ą(this.mirrored);
      bLineCreator.ā(updatedFlatEdgeCountMap);
      bLineCreator.ā(oldHandledEdgeMap);
      bLineCreator.ć(targets);
      bLineCreator.Ć(labaLayouter.Ă());
      bLineCreator.ā(this.routeStyle);
      portAssigner = bLineCreator;
    }


    // Takes the spacing, both port offsets and the port kind from this object; portStart and
    // portEnd are not passed here.
    y.G.G.D.I spaceFiller = new y.G.G.D.I();
    spaceFiller.đ(getPartitionSpacing());
    spaceFiller.ĉ(this.portStartOffset);
    spaceFiller.Ċ(this.portEndOffset);
    spaceFiller.Ĕ(this.portKind);
    spaceFiller.ł(true);
    spaceFiller.ă(this.postProcessor);

    // The placer receives line creator, port assigner, space filler and edge router, then Ȋ() is
    // called before Ă(aContext) starts the run.
    placer.ā(lineCreator);
    placer.ā(portAssigner);
    placer.ā(spaceFiller);

    R edgeRouter = new R();

    placer.ā(edgeRouter);
    if (this.postProcessor != null) {
      edgeRouter.ā(this.postProcessor.ă());
    }
    // True exactly when the context has any value under h.Ŕ.
    placer.ļ((aContext.Ă(h.Ŕ) != null));
    placer.ĺ(this.compactLayout);
    placer.Ȋ();

    placer.Ă(aContext);


    if (this.runPostStep) labaLayouter.ā(aContext, oldHandledEdgeMap);

    // Cleanup follows the branch taken earlier: flat mode frees its single map, otherwise
    // nodeBox.Ĉ() runs and the three maps are freed.
    if (this.flatMode) {
      aContext.ā(flatEdgeMap);
    }
    if (!this.flatMode || guard) {
      nodeBox.Ĉ();
      aContext.ā(updatedFlatEdgeCountMap);
      aContext.ā(sources);
      aContext.ā(targets);
    }

    aContext.ā(oldHandledEdgeMap);
    labaLayouter.ā(aContext);

    // The y.G.G.D.I.Ր entry is removed before edgeMap itself is freed, then the saved orientation
    // goes back in.
    aContext.ą(y.G.G.D.I.Ր);
    aContext.ā(edgeMap);
    aContext.ā("PARTITION_ORIENTATION_DPKEY", I.ā(oldOrientation));
    if (this.postProcessor != null)
      this.postProcessor.Ă(aContext);
  }
  /**
   * The remaining interface methods do nothing, and œ always returns 0.
   */
  public void ā(P context) {} public void ŝ() {} public int œ() {
    return 0;
  }
}
