package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;

import java.util.Collection;

/**
 * This layout stage resolves port constraints for edges from the given port constraints and
 * single port candidates, and temporarily replaces the source and target port constraint providers
 * in the layout graph with providers that contain the resolution results while the core layout runs.
 * @see com.syvoto.yfiles.layout.PortCandidate
 * @see com.syvoto.yfiles.layout.PortConstraint
 */
class jc extends AbstractLayoutStage {
  // ordinal of the layout orientation
  private byte ppb = (byte)LayoutOrientation.TOP_TO_BOTTOM.value();

  public jc() {
    super((ILayoutAlgorithm) null);
  }

  /**
   * Registers the resolved port constraints and runs the core layout.
   */
  @Override
  public void applyLayout(LayoutGraph graph) {
    boolean isAlwaysInRightOperandProgressState = NodeDataType.b();
    if (getCoreLayout() instanceof MultiStageLayout) {
      // Offsets and directions are interpreted in the core layout's orientation. Other cores use
      // top to bottom.
      this.ppb = (byte)((MultiStageLayout) getCoreLayout()).getLayoutOrientation().value();
    }
    // the candidate providers for source/target ports
    IDataProvider sourceCandidates = graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    IDataProvider targetCandidates = graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    // some port candidates are necessary to do something
    if (sourceCandidates == null && targetCandidates == null) {
      // otherwise, simply run the core layout
      getCoreLayout().applyLayout(graph);
      if(isAlwaysInRightOperandProgressState){
        return;
      }
    }

    // store existing port constraints for the given edges... 
    IDataProvider sourcePortConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    IDataProvider targetPortConstraints = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);

    // ...and substitute them with temporary maps
    IEdgeMap srcPortMap = graph.createEdgeMap();
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, srcPortMap);
    IEdgeMap tgtPortMap = graph.createEdgeMap();
    graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, tgtPortMap);

    // assign the resolved port constraints to the source/target maps, then perform the core layout
    IEdgeCursor edges = graph.getEdgeCursor();
    while (true) {
      if (edges.ok()) {
        Edge edge = edges.edge();

        // Both endpoints of every edge get an entry, which may be null, so the temporary maps
        // cover all edges.
        srcPortMap.set(edge, d(edge, true, sourcePortConstraints, targetPortConstraints, sourceCandidates, targetCandidates, graph));
        tgtPortMap.set(edge, d(edge, false, sourcePortConstraints, targetPortConstraints, sourceCandidates, targetCandidates, graph));
        edges.next();

        if(!isAlwaysInRightOperandProgressState) {
          break;
        }
        continue;
      }

      // The core layout runs while the temporary providers are registered and so sees the resolved
      // constraints.
      getCoreLayout().applyLayout(graph);
      break;
    }

    // hand back the original port constraint providers, or remove the temporary ones
    if (sourcePortConstraints != null) {
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, sourcePortConstraints);
      if(!isAlwaysInRightOperandProgressState) {
        graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      }
    } else {
      graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    }
    graph.disposeEdgeMap(srcPortMap);

    if (targetPortConstraints != null) {
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, targetPortConstraints);
      if(!isAlwaysInRightOperandProgressState) {
        graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
      }
    } else {
      graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    }
    graph.disposeEdgeMap(tgtPortMap);
  }

  /**
   * Resolves the <code>PortConstraint</code> for the given endpoint of <code>edge</code>.
   * The constraint is
   * <ol>
   * <li>the constraint given by the passed port constraint provider of the endpoint, or</li>
   * <li>if there is exactly one candidate for the passed endpoint, the constraint of that candidate;
   * if the candidate is fixed, its offset also becomes the relative port location of the edge.</li>
   * </ol>
   */
  private PortConstraint d(Edge edge, boolean sourceGroupingNodeMerged,
                                       IDataProvider sourcePort,
                                       IDataProvider targetPort,
                                       IDataProvider sourceCandidates,
                                       IDataProvider targetCandidates, LayoutGraph graph) {
    boolean isAlwaysInRightOperandProgressState = NodeDataType.b();

    PortConstraint result = null;
    // A constraint from the original provider always wins over candidates.
    if (sourceGroupingNodeMerged && sourcePort != null) {
      result = (PortConstraint) sourcePort.get(edge);
    } else if (!sourceGroupingNodeMerged && targetPort != null) {
      result = (PortConstraint) targetPort.get(edge);
    }
    if(result == null) {
      if (sourceGroupingNodeMerged && sourceCandidates != null) {
          Collection candidates = (Collection) sourceCandidates.get(edge);
          // single candidate?
          if (candidates != null && candidates.size() == 1) {
            PortCandidate c = (PortCandidate) candidates.iterator().next();
            // fixed location candidate?
            if (c.isFixed()) {
              // The offsets are converted for the orientation only, without a mirror mode.
              double x = c.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(ppb));
              double y = c.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(ppb));
              graph.setSourcePointRel(edge, new YPoint(x, y));
            }
            // There is only one candidate - use it as constraint
            result = c.toPortConstraintForLayoutOrientation(LayoutOrientation.fromOrdinal(ppb));
          }
          if(isAlwaysInRightOperandProgressState){
            return result;
          }
      }
      if (!sourceGroupingNodeMerged && targetCandidates != null) {
          Collection candidates = (Collection) targetCandidates.get(edge);
          // single candidate?
          if (candidates != null && candidates.size() == 1) {
            PortCandidate c = (PortCandidate) candidates.iterator().next();
            // fixed location candidate?
            if (c.isFixed()) {
              double x = c.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(ppb));
              double y = c.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(ppb));
              graph.setTargetPointRel(edge, new YPoint(x, y));
            }
            // There is only one candidate - use it as constraint
            result = c.toPortConstraintForLayoutOrientation(LayoutOrientation.fromOrdinal(ppb));
          }
      }
    }
    return result;
  }
}
