package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.layout.ILabelLayout;
import com.syvoto.yfiles.layout.LabelCandidate;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A labeling algorithm that chooses one candidate per label greedily: the labels with the fewest
 * candidates first, each one at the candidate with the best rating, where the rating is the profit
 * minus penalties for overlaps with nodes, edges and the labels placed before. The weights of the
 * penalties follow the {@link OptimizationStrategy}.
 */
public class GenericLabeling extends AbstractLabeling {

  private static final double STRONG = 4.0;

  private OptimizationStrategy optimizationStrategy = OptimizationStrategy.BALANCED;
  private long maximumDuration = Long.MAX_VALUE;
  private boolean deterministicModeEnabled;

  public GenericLabeling() {
  }

  public OptimizationStrategy getOptimizationStrategy() {
    return optimizationStrategy;
  }

  public void setOptimizationStrategy(OptimizationStrategy strategy) {
    this.optimizationStrategy = strategy;
  }

  /**
   * Returns the time in milliseconds the placement may take; labels not reached in time keep
   * their current position. The default is {@link Long#MAX_VALUE}.
   */
  public long getMaximumDuration() {
    return maximumDuration;
  }

  public void setMaximumDuration(long duration) {
    if (duration < 0) {
      throw new IllegalArgumentException("The maximum duration is negative: " + duration);
    }
    this.maximumDuration = duration;
  }

  /**
   * Returns whether the result depends on the input only, that is, the placement ignores the
   * {@link #getMaximumDuration() maximum duration}, so that the same input always gives the same
   * labels whatever the speed of the machine.
   */
  public boolean isDeterministicModeEnabled() {
    return deterministicModeEnabled;
  }

  public void setDeterministicModeEnabled(boolean enabled) {
    this.deterministicModeEnabled = enabled;
  }

  @Override
  void placeCandidates(LayoutGraph graph, CandidateGroup[] groups) {
    // Tests the headroom first so that now plus the duration cannot overflow a long; for example,
    // the default Long.MAX_VALUE always gives no deadline.
    long deadline = deterministicModeEnabled || maximumDuration >= Long.MAX_VALUE - System.currentTimeMillis()
        ? Long.MAX_VALUE : System.currentTimeMillis() + maximumDuration;
    computeOverlapPenalties(graph, groups);
    if (isNodeOverlapsRemovalEnabled()) {
      removeNodeOverlaps(graph, groups);
    }
    if (isEdgeOverlapsRemovalEnabled()) {
      removeEdgeOverlaps(graph, groups);
    }
    // Only the weight named by the strategy is raised to 4; BALANCED leaves all four at 1.
    double nodeWeight = optimizationStrategy == OptimizationStrategy.NODE_OVERLAP ? STRONG : 1;
    double edgeWeight = optimizationStrategy == OptimizationStrategy.EDGE_OVERLAP ? STRONG : 1;
    double labelWeight = optimizationStrategy == OptimizationStrategy.LABEL_OVERLAP ? STRONG : 1;
    double profitWeight = optimizationStrategy == OptimizationStrategy.PREFERRED_PLACEMENT ? STRONG : 1;

    List<YOrientedRectangle> placed = new ArrayList<YOrientedRectangle>();
    // fixed labels are obstacles from the start
    for (CandidateGroup group : groups) {
      if (group.isFixed()) {
        placed.add(group.getLabel().getOrientedBox());
      }
    }
    // Sorts a copy, so the caller's array keeps its order, which the group indices refer to.
    CandidateGroup[] order = groups.clone();
    // Arrays.sort on objects is stable, so groups with equal candidate counts keep their input
    // order and the result stays repeatable.
    Arrays.sort(order, (a, b) -> Integer.compare(a.getCandidateList().size(), b.getCandidateList().size()));
    for (CandidateGroup group : order) {
      // The deadline is tested only between labels; once it has passed, all remaining labels keep
      // their place.
      if (System.currentTimeMillis() >= deadline) {
        break;
      }
      // Fixed groups are already obstacles; a label without candidates keeps its place.
      if (group.isFixed() || group.getCandidateList().isEmpty()) {
        continue;
      }
      LabelCandidate best = null;
      // Starts below any finite rating, so the first candidate is taken; later ones win only if
      // strictly better, so ties keep the earlier one.
      double bestRating = -Double.MAX_VALUE;
      for (ICursor c = group.getCandidateList().cursor(); c.ok(); c.next()) {
        LabelCandidate candidate = (LabelCandidate) c.current();
        double rating = profitWeight * getProfit(candidate)
            - nodeWeight * candidate.getNodeOverlapPenalty()
            - edgeWeight * candidate.getEdgeOverlapPenalty();
        for (YOrientedRectangle box : placed) {
          if (YOrientedRectangle.intersects(box, candidate.getBox(), 0)) {
            // Each placed box the candidate hits costs labelWeight once; for example two hits
            // under LABEL_OVERLAP subtract 8.
            rating -= labelWeight;
          }
        }
        if (rating > bestRating) {
          bestRating = rating;
          best = candidate;
        }
      }
      if (best != null) {
        apply(group.getLabel(), best);
        // The chosen box becomes an obstacle for every label that follows.
        placed.add(best.getBox());
      }
    }
  }

  /**
   * Sets the node and the edge overlap penalty of each candidate of the movable labels: 1 if it
   * overlaps a node (an edge) as the overlap handlers of the base class decide, 0 otherwise.
   */
  private void computeOverlapPenalties(LayoutGraph graph, CandidateGroup[] groups) {
    YList nodeBoxes = new YList();
    YList edgeBoxes = new YList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      nodeBoxes.add(new NodeRectangle(graph.getBoundingBox(nc.node()), nc.node()));
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      // Each segment of the clipped path becomes its own box, tagged with its edge.
      for (ILineSegmentCursor lsc = LayoutGraphUtilities.clipEdgePathOnBounds(graph, ec.edge()).lineSegments();
           lsc.ok(); lsc.next()) {
        edgeBoxes.add(new EdgeSegment(lsc.lineSegment(), ec.edge()));
      }
    }
    List<LabelCandidate> candidates = new ArrayList<LabelCandidate>();
    for (CandidateGroup group : groups) {
      // The isFixed test in the loop condition skips fixed groups entirely, so their candidates
      // keep their former penalties.
      for (ICursor c = group.getCandidateList().cursor(); c.ok() && !group.isFixed(); c.next()) {
        LabelCandidate candidate = (LabelCandidate) c.current();
        // Candidates with zero width or height are left out and keep their former penalties.
        if (candidate.getWidth() > 0 && candidate.getHeight() > 0) {
          candidates.add(candidate);
        }
      }
    }
    // Candidates go into both lists so that the intersection reports their overlaps with nodes and
    // with edge segments.
    nodeBoxes.addAll(candidates);
    edgeBoxes.addAll(candidates);
    IDataMap nodeOverlaps = Maps.createHashedDataMap();
    IDataMap edgeOverlaps = Maps.createHashedDataMap();
    IntersectionAlgorithm.intersect(nodeBoxes, new NodeOverlapHandler(graph, groupingSupport, nodeOverlaps));
    IntersectionAlgorithm.intersect(edgeBoxes, new EdgeOverlapHandler(graph, isEdgeGroupOverlapAllowed(), edgeOverlaps));
    for (LabelCandidate candidate : candidates) {
      // The penalty is 0 or 1, not a count of overlaps.
      candidate.setNodeOverlapPenalty(nodeOverlaps.getBool(candidate) ? 1 : 0);
      candidate.setEdgeOverlapPenalty(edgeOverlaps.getBool(candidate) ? 1 : 0);
    }
  }

  /**
   * Moves the label to the candidate: its box and its model parameter.
   */
  private static void apply(ILabelLayout label, LabelCandidate candidate) {
    // Copies the values into the label's own box rather than replacing the box.
    label.getOrientedBox().adoptValues(candidate.getBox());
    label.setModelParameter(candidate.getModelParameter());
  }
}
