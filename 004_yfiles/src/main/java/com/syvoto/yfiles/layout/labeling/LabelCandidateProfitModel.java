/*
 * Scores label candidates for a labeling search by blending geometric quality terms into one
 * profit between weighted parts. The constructor assigns every candidate of the given groups a
 * dense array index, records its group, and precomputes two per-candidate scores from the edge
 * path: distance to the preferred edge distance, and fit to the preferred placement along and
 * beside the edge. The package-level add methods then accumulate overlap and conflict ratios into
 * the other per-candidate arrays. getProfit reads all arrays, so it reflects only what has been
 * added before the call, and it can blend in an optional base model.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.ILabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.IProfitModel;
import com.syvoto.yfiles.layout.LabelCandidate;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * A profit model which takes into account geometric properties of label candidates
 */
class LabelCandidateProfitModel implements IProfitModel {
  /**
   * Added to the preferred edge distance in haloScore; a candidate closer than the sum to a node
   * halo counts as a full match.
   */
  static final double baseDistance = 15.0;
  /**
   * Deviation from the preferred edge distance at which distanceToPreferredScore falls to 0; the
   * score drops linearly up to it.
   */
  static final double maxDistance = 100;
  private double nodeOverlapWeight = 3;
  private double secondaryWeight = 3;
  private double edgeOverlapWeight = 1.5;
  private double sideWeight = 1;
  private double areaWeight = 1;
  private double densityWeight = 2;
  private double pathOverlapWeight = 1;
  private double preferredPlacementWeight = 1;
  private double customProfitWeight = 1;
  /**
   * Share of the base profit model in getProfit's result, kept in [0, 1] by setProfitModelBlend.
   */
  private double profitModelBlend = 0.1;

  public double getProfitModelBlend() {
    return profitModelBlend;
  }

  /**
   * Out-of-range values are clamped rather than rejected, for example 1.5 becomes 1 and -0.2
   * becomes 0.
   */
  public void setProfitModelBlend(double value) {
    if(value < 0) {
      profitModelBlend = 0;
      return;
    }
    if(value > 1) {
      profitModelBlend = 1;
      return;
    }
    profitModelBlend = value;
  }

  /**
   * Order matters: indexCandidates must fill the maps and return the count before the arrays are
   * sized, and computeCandidateScores needs both. The overlap arrays start at zero and are filled
   * only by the add methods.
   */
  public LabelCandidateProfitModel(CandidateGroup[] model, LayoutGraph graph) {
    this.maxLabelArea = maxCandidateArea(model);
    int countCandidates = indexCandidates(model);
    nodeOverlaps = new double[countCandidates];
    haloOverlapChanges = new double[countCandidates];
    edgeOverlaps = new double[countCandidates];
    sideScores = new double[countCandidates];
    preferredDistanceScores = new double[countCandidates];
    pathPlacementScores = new double[countCandidates];
    computeCandidateScores(model, graph);
  }

  public double getNodeOverlapWeight() {
    return nodeOverlapWeight;
  }

  public void setNodeOverlapWeight(double newnodeOverlapWeight) {
    nodeOverlapWeight = newnodeOverlapWeight;
  }

  public double getPreferredPlacementWeight() {
    return preferredPlacementWeight;
  }

  public void setPreferredPlacementWeight(double newpreferredPlacementWeight) {
    preferredPlacementWeight = newpreferredPlacementWeight;
  }

  public double getEdgeOverlapWeight() {
    return edgeOverlapWeight;
  }

  public void setEdgeOverlapWeight(double newedgeOverlapWeight) {
    edgeOverlapWeight = newedgeOverlapWeight;
  }

  public double getAreaWeight() {
    return areaWeight;
  }

  public void setAreaWeight(double newareaWeight) {
    areaWeight = newareaWeight;
  }

  public double getDensityWeight() {
    return densityWeight;
  }

  public void setDensityWeight(double newdensityWeight) {
    densityWeight = newdensityWeight;
  }

  public double getPathOverlapWeight() {
    return pathOverlapWeight;
  }

  public void setPathOverlapWeight(double newpathOverlapWeight) {
    pathOverlapWeight = newpathOverlapWeight;
  }

  public double getCustomProfitWeight() {
    return customProfitWeight;
  }

  public void setCustomProfitWeight(double newcustomProfitWeight) {
    customProfitWeight = newcustomProfitWeight;
  }

  public double getSecondaryWeight() {
    return secondaryWeight;
  }

  public void setSecondaryWeight(double newsecondaryWeight) {
    secondaryWeight = newsecondaryWeight;
  }

  public double getSideWeight() {
    return sideWeight;
  }

  public void setSideWeight(double newsideWeight) {
    sideWeight = newsideWeight;
  }

  @Override
  public double getProfit(LabelCandidate lc) {
    // The denominator sums every weight, with the two overlap weights scaled by the candidate's
    // own penalties, so terms scoring 1 each give a profit of 1. With defaults and penalties of 1
    // it is 3 + 1.5 + 1 + 2 + 1 + 1 + 1 + 3 + 1 = 14.5.
    double totalWeights = nodeOverlapWeight * lc.getNodeOverlapPenalty() + edgeOverlapWeight
        * lc.getEdgeOverlapPenalty() + pathOverlapWeight
        + densityWeight + areaWeight + preferredPlacementWeight
        + customProfitWeight + secondaryWeight + sideWeight;
    if(totalWeights == 0) {
      return 0;
    }
    double profit = customProfitWeight * lc.getCustomProfit();
    // A candidate not present in the constructor's groups has no index, and unboxing the missing
    // entry throws a NullPointerException.
    int ind = ((Number) indexByCandidate.get(lc)).intValue();
    profit += pathPlacementScores[ind] * pathOverlapWeight;
    profit += preferredDistanceScores[ind] * preferredPlacementWeight;
    // Accumulated ratios above 1 give 0 instead of a negative term; a ratio of 0.3 contributes 0.7
    // times its weight.
    profit += ((edgeOverlaps[ind] > 1) ? 0 : (1 - edgeOverlaps[ind])) * edgeOverlapWeight
        * lc.getEdgeOverlapPenalty();
    profit += ((nodeOverlaps[ind] > 1) ? 0 : (1 - nodeOverlaps[ind])) * nodeOverlapWeight
        * lc.getNodeOverlapPenalty();
    profit += ((haloOverlapChanges[ind] > 1) ? 0 : (1 - haloOverlapChanges[ind])) * secondaryWeight;
    profit += ((sideScores[ind] > 1) ? 0 : (1 - sideScores[ind])) * sideWeight;
    CandidateGroup group = (CandidateGroup) groupByCandidate.get(lc);
    // Candidates in smaller groups score higher on density, for example 1/4 of the weight for a
    // group of four.
    profit += (1.0 / group.getCandidateList().size()) * densityWeight;
    // Area is measured against the largest first-candidate area found in maxCandidateArea.
    profit += (lc.getBox().getHeight() * lc.getBox().getWidth() / maxLabelArea) * areaWeight;
    profit = profit / totalWeights;
    if(baseProfitModel != null && profitModelBlend > 0) {
      double baseProfit = baseProfitModel.getProfit(lc);
      // Linear mix: with blend 0.1, base profit 0.8 and own profit 0.5 the result is 0.08 + 0.45 =
      // 0.53.
      profit = baseProfit * profitModelBlend + profit * (1 - profitModelBlend);
    }
    return profit;
  }

  /**
   * Only edge labels get a nonzero score. The smallest b.b value over every pair of path segment
   * and candidate point is compared with the preferred edge distance, negatives taken as 0. For a
   * smallest value of 30 and a preferred distance of 10, the deviation 20 gives 1 - 20/100 = 0.8.
   */
  private double distanceToPreferredScore(LayoutGraph graph, LabelCandidate lc) {
    ILabelLayout owner = lc.getOwner();
    if(owner instanceof IEdgeLabelLayout) {
      YPoint[] candidatePoints = YOrientedRectangle.calcPoints(lc.getBox());
      double distance = Double.MAX_VALUE;
      YPointPath path = graph.getPath(ownerEdge(owner, graph));
      IPointCursor segCursor = path.points();
      // The first point only seeds lastPoint; each later point closes one segment with its
      // predecessor.
      YPoint lastPoint = segCursor.point();
      segCursor.next();
      for(; segCursor.ok(); lastPoint = segCursor.point(), segCursor.next()) {
        LineSegment ls = new LineSegment(lastPoint, segCursor.point());
        for(int i = 0; i < candidatePoints.length; i++) {
          double minDistance = b.b(ls, candidatePoints[i]);
          if(minDistance < distance) {
            distance = minDistance;
          }
        }
      }
      distance = Math.abs(
          distance - Math.max(0, ((IEdgeLabelLayout)owner).getPreferredPlacementDescriptor()
              .getDistanceToEdge()));
      if(distance > maxDistance) {
        return 0.0;
      }
      return 1 - distance / maxDistance;
    }
    return 0;
  }

  private double pathLength(LayoutGraph graph, Edge edge) {
    double result = 0;
    YPointPath path = graph.getPath(edge);
    for(ILineSegmentCursor e = path.lineSegments(); e.ok(); e.next()) {
      result += e.lineSegment().length();
    }
    return result;
  }

  private static Edge ownerEdge(ILabelLayout lc, LayoutGraph graph) {
    return graph.getOwner((IEdgeLabelLayout)lc);
  }

  /**
   * A group of flags counts as constrained only when some but not all of its three flags are set;
   * all set or none set means any placement is acceptable. Both groups constrained average the two
   * scores, one constrained uses its score alone, neither gives 1.0, and non-edge labels get 0.
   */
  private double placementScore(LayoutGraph graph, LabelCandidate lc) {
    ILabelLayout owner = lc.getOwner();
    if(owner instanceof IEdgeLabelLayout) {
      PreferredPlacementDescriptor pp = ((IEdgeLabelLayout)owner).getPreferredPlacementDescriptor();
      Edge e = ownerEdge(owner, graph);
      boolean halo = !((pp.isAtSource() && pp.isAtCenter() && pp.isAtTarget())
          || (!pp.isAtSource() && !pp.isAtCenter() && !pp.isAtTarget()));
      boolean side = !((pp.isLeftOfEdge() && pp.isRightOfEdge() && pp.isOnEdge())
          || (!pp.isLeftOfEdge() && !pp.isRightOfEdge() && !pp.isOnEdge()));
      if(halo && side) {
        return (haloScore(graph, e, lc, pp) + segmentScore(graph, e, lc, pp)) * 0.5;
      } else {
        if(halo) {
          return haloScore(graph, e, lc, pp);
        } else {
          if(side) {
            return segmentScore(graph, e, lc, pp);
          } else {
            return 1.0;
          }
        }
      }
    }
    return 0;
  }

  /**
   * Starts at 1 and shrinks the product for each requested anchor, returning 1 - product. For a
   * path length of 1000 the penalty distance is 200; with a preferred distance of 5, maxDist is
   * 20, and a b.b value of 50 at the source leaves 0.25, scoring 0.75.
   */
  private double haloScore(LayoutGraph graph, Edge em, LabelCandidate lc,
      PreferredPlacementDescriptor pp) {
    double result = 1;
    double pathLength = pathLength(graph, em);
    double maxDist = baseDistance + Math.max(0, pp.getDistanceToEdge());
    double penaltyDistance = Math.max(100, pathLength * 0.2);
    YOrientedRectangle orectLc = lc.getBox();
    if(pp.isAtSource()) {
      YRectangle nodeHalo = NodeHalo.getHaloBox(graph, em.source());
      double dist = b.b(nodeHalo, orectLc);
      // Being close enough to any requested end node returns the full score immediately, skipping
      // the later checks.
      if(dist <= maxDist) {
        return 1;
      }
      if(dist < penaltyDistance) {
        result *= dist / penaltyDistance;
      }
    }
    if(pp.isAtTarget()) {
      YRectangle nodeHalo = NodeHalo.getHaloBox(graph, em.target());
      double dist = b.b(nodeHalo, orectLc);
      if(dist <= maxDist) {
        return 1;
      }
      if(dist < penaltyDistance) {
        result *= dist / penaltyDistance;
      }
    }
    if(pp.isAtCenter()) {
      YPointPath path = graph.getPath(em);
      // Picks the middle segment by index floor((length - 1) / 2), so a length of 5 uses index 2.
      LineSegment center = path.getLineSegment((int)Math.floor((path.length() - 1) * 0.5));
      YPoint centerP = YPoint.midPoint(center.getFirstEndPoint(), center.getSecondEndPoint());
      double distance = b.b(orectLc, centerP);
      result *= distance / penaltyDistance;
    }
    return 1.0 - result;
  }

  /**
   * For multi-segment paths the best segment wins: a segment passing the distance, bounding-box
   * and side tests scores 1 if the label is aligned with it, else 0.5, and 0 if none pass. A
   * single-segment path only checks the side rule.
   */
  private double segmentScore(LayoutGraph graph, Edge e, LabelCandidate lc,
      PreferredPlacementDescriptor pp) {
    YPointPath path = graph.getPath(e);
    if(path.getLineSegmentCount() > 1) {
      double result = 0.0;
      int idx = 0;
      // A negative preferred distance falls back to a fixed 40 instead of the descriptor value.
      double maxDist = (pp.getDistanceToEdge() < 0) ? 40 : pp.getDistanceToEdge() + 1.02;
      for(ILineSegmentCursor cursor = path.lineSegments(); cursor.ok(); cursor.next(), ++idx) {
        LineSegment seg = cursor.lineSegment();
        double dist = b.b(lc.getBox(), seg);
        if(dist < maxDist) {
          if(intersectsSegmentBox(lc.getBoundingBox(), seg) && isSegmentSideValid(lc, seg)) {
            if(isAlignedWithSegment(seg, lc)) {
              result = Math.max(result, 1);
            } else {
              result = Math.max(result, 0.5);
            }
          }
        }
      }
      return result;
    } else {
      return isSegmentSideValid(lc, path.getLineSegment(0)) ? 1 : 0;
    }
  }

  /**
   * Shared threshold, used both in coordinate units and, in isAlignedWithSegment, in degrees.
   */
  private static final double tolerance = 0.51;

  /**
   * hit tests overlap of the y ranges, hit2 overlap of the x ranges. A segment narrower than the
   * tolerance, nearly vertical, relies on the y test only; a nearly horizontal one on the x test
   * only; other segments need either.
   */
  private static boolean intersectsSegmentBox(YRectangle bb1, LineSegment ls) {
    YRectangle bb2 = ls.getBoundingBox();
    boolean hit = false;
    if(bb1.getY() < bb2.getY()) {
      if(bb1.getY() + bb1.getHeight() >= bb2.getY()) {
        hit = true;
      }
    } else {
      if(bb2.getY() + bb2.getHeight() > bb1.getY()) {
        hit = true;
      }
    }
    boolean hit2 = false;
    if(bb1.getX() < bb2.getX()) {
      if(bb1.getX() + bb1.getWidth() >= bb2.getX()) {
        hit2 = true;
      }
    } else {
      if(bb2.getX() + bb2.getWidth() > bb1.getX()) {
        hit2 = true;
      }
    }
    if(bb2.getWidth() < tolerance) {
      return hit;
    }
    if(bb2.getHeight() < tolerance) {
      return hit2;
    }
    return hit || hit2;
  }

  private static boolean isAlignedWithSegment(LineSegment ls, LabelCandidate lc) {
    YOrientedRectangle orectLc = lc.getBox();
    // An up vector of (0, -1) is the unrotated orientation and is treated as aligned with every
    // segment.
    if(orectLc.getUpX() == 0 && orectLc.getUpY() == -1) {
      return true;
    }
    YVector segmentVector = ls.toYVector();
    // The label's reading direction is the up vector turned by 90 degrees, compared to the segment
    // direction at 0, 180 or 360 degrees within the tolerance.
    YVector alignedVector = new YVector(-orectLc.getUpY(), orectLc.getUpX());
    double angle = Geom.toDegrees(YVector.angle(segmentVector, alignedVector));
    return angle < tolerance || Math.abs(angle - 180) < tolerance
        || Math.abs(angle - 360) < tolerance;
  }

  /**
   * Checks whether the candidate lies on a side of the segment that the preferred placement
   * allows. Non-edge labels always pass, and a box crossing the segment passes only when on-edge
   * placement is allowed.
   */
  private static boolean isSegmentSideValid(LabelCandidate lc, LineSegment ls) {
    ILabelLayout owner = lc.getOwner();
    if(!(owner instanceof IEdgeLabelLayout)) {
      return true;
    }
    PreferredPlacementDescriptor pp = ((IEdgeLabelLayout)owner).getPreferredPlacementDescriptor();
    YOrientedRectangle orectLc = lc.getBox();
    YPoint lcc = orectLc.getCenter();
    boolean segmentHorizontalLeft = ls.getDeltaX() < 0;
    boolean segmentHorizontalRight = ls.getDeltaX() > 0;
    boolean segmentVerticalUp = ls.getDeltaY() < -tolerance;
    boolean segmentVerticalDown = ls.getDeltaY() > tolerance;
    // Segments whose vertical change is within the tolerance are treated as horizontal, and the
    // label center's y is compared with the first endpoint's y.
    boolean segmentIsHorizontal = !segmentVerticalUp && !segmentVerticalDown;
    boolean sideFollow = pp.isSideRelativeToEdgeFlow();
    boolean sideLeft = pp.isSideAbsoluteWithLeftInNorth();
    boolean sideRight = pp.isSideAbsoluteWithRightInNorth();
    boolean placeLeft = pp.isLeftOfEdge();
    boolean placeRight = pp.isRightOfEdge();
    boolean placeOnEdge = pp.isOnEdge();
    if(YOrientedRectangle.intersects(orectLc, ls, -1.02)) {
      return placeOnEdge;
    }
    if(segmentIsHorizontal) {
      double yp = ls.getFirstEndPoint().getY();
      double ylcc = lcc.getY();
      return (placeLeft && sideLeft && ylcc < yp) || (placeLeft && sideRight && ylcc > yp)
          || (placeLeft && sideFollow && segmentHorizontalRight && ylcc < yp)
          || (placeLeft && sideFollow && segmentHorizontalLeft && ylcc > yp)
          || (placeRight && sideLeft && ylcc > yp) || (placeRight && sideRight && ylcc < yp)
          || (placeRight && sideFollow && segmentHorizontalRight && ylcc > yp)
          || (placeRight && sideFollow && segmentHorizontalLeft && ylcc < yp);
    }
    // The endpoints are ordered so p1 to p2 always runs toward smaller y; orientation then returns
    // 1 for points with smaller x on that line. Absolute sides map left to placeLeft, while
    // edge-flow sides swap with the segment direction.
    YPoint p1 = segmentVerticalUp ? ls.getFirstEndPoint() : ls.getSecondEndPoint();
    YPoint p2 = segmentVerticalUp ? ls.getSecondEndPoint() : ls.getFirstEndPoint();
    boolean leftSide = orientation(p1.x, p1.y, p2.x, p2.y, lcc.x, lcc.y)
    > 0;
    if(leftSide) {
      if((sideLeft && placeLeft) || (sideRight && placeLeft)
          || (sideFollow && segmentVerticalUp && placeLeft)
          || (sideFollow && segmentVerticalDown && placeRight)) {
        return true;
      }
    } else {
      if((sideLeft && placeRight) || (sideRight && placeRight)
          || (sideFollow && segmentVerticalUp && placeRight)
          || (sideFollow && segmentVerticalDown && placeLeft)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the sign of the cross product of (p1 - p0) and (p2 - p0). For p0 = (0, 0), p1 = (0,
   * -1), the point (-1, 0) gives 1 and (1, 0) gives -1.
   */
  static final int orientation(double x0, double y0, double x1, double y1, double x2, double y2) {
    final double EPSILON = 0;
    // translate start of segment to origin
    double bx = x1 - x0;
    double by = y1 - y0;
    double cx = x2 - x0;
    double cy = y2 - y0;
    // calculate z of cross product v x w
    double s = cx * by - cy * bx;
    // For collinear points the sign comes from the position along the line: with b = (0, -1), c =
    // (0, -0.5) lies between the endpoints and gives 0, (0, -2) lies beyond p1 and gives 1, and
    // (0, 1) lies behind p0 and gives -1.
    if(s == 0.0) {
      // c is colinear, overwrite s with dot product v dot w
      s = cx * bx + cy * by;
      if(s > 0.0) {
        s = (cx - bx) * bx + (cy - by) * by;
        if(s < 0.0) {
          s = 0.0;
        }
      }
    }
    return s < -EPSILON ? -1 : s > EPSILON ? 1 : 0;
  }

  private IProfitModel baseProfitModel;

  /**
   * Optional; getProfit uses it only when it is set and the blend is positive.
   */
  public void setBaseProfitModel(IProfitModel pmodel) {
    baseProfitModel = pmodel;
  }

  /**
   * Fills only the two path-based scores, using the graph geometry present when the model is
   * built.
   */
  private void computeCandidateScores(CandidateGroup[] model, LayoutGraph graph) {
    {
      for(int i = 0; i < model.length; i++) {
        CandidateGroup f = model[i];
        for(ICursor cursor = f.getCandidateList().cursor(); cursor.ok(); cursor.next()) {
          LabelCandidate lc = (LabelCandidate)cursor.current();
          int ind = ((Number) indexByCandidate.get(lc)).intValue();
          this.preferredDistanceScores[ind] = distanceToPreferredScore(graph, lc);
          this.pathPlacementScores[ind] = placementScore(graph, lc);
        }
      }
    }
  }

  /**
   * Indices run consecutively across groups in array order. A candidate appearing twice keeps its
   * later index and group, while the count still includes both entries.
   */
  private int indexCandidates(CandidateGroup[] model) {
    {
      int currentIndex = 0;
      for(int ii = 0; ii < model.length; ) {
        {
          CandidateGroup f = model[ii];
          for(ICursor cursor = f.getCandidateList().cursor(); cursor.ok(); cursor.next()) {
            LabelCandidate lc = (LabelCandidate)cursor.current();
            indexByCandidate.put(lc, currentIndex++);
            groupByCandidate.put(lc, f);
          }
          ii++;
        }
      }
      return currentIndex;
    }
  }

  private Map<Object, Object> indexByCandidate = new HashMap<Object, Object>();
  private Map<Object, Object> groupByCandidate = new HashMap<Object, Object>();
  private double[] nodeOverlaps;
  private double[] haloOverlapChanges;
  private double[] edgeOverlaps;
  private double[] sideScores;
  private double maxLabelArea;
  private double[] preferredDistanceScores;
  private double[] pathPlacementScores;

  /**
   * Adds the overlap ratio of the candidate box with a node box; repeated calls sum, and getProfit
   * caps the penalty term at 0 once the sum exceeds 1.
   */
  void addNodeOverlap(LabelCandidate nandidate, Node currentNode, YRectangle nodeBox) {
    int ind = ((Number) indexByCandidate.get(nandidate)).intValue();
    double area = LabelOverlapGeometry.overlapRatioWithRect(nandidate.getBox(), nodeBox);
    nodeOverlaps[ind] += area;
  }

  /**
   * The ratio is taken between the two given boxes, not the candidate box, and is added to the
   * side score.
   */
  void addBoxOverlap(LabelCandidate candidate, YOrientedRectangle superBox, YRectangle subBox) {
    int ind = ((Number) indexByCandidate.get(candidate)).intValue();
    double area = LabelOverlapGeometry.overlapRatioWithRect(superBox, subBox);
    sideScores[ind] += area;
  }

  void addHaloChange(LabelCandidate candidate, Node currentNode, YRectangle beforeHalo,
      YRectangle afterHalo) {
    int ind = ((Number) indexByCandidate.get(candidate)).intValue();
    YOrientedRectangle orectLabel = candidate.getBox();
    double beforeOverlap = LabelOverlapGeometry.overlapRatioWithRect(orectLabel, beforeHalo);
    double afterOverlap = LabelOverlapGeometry.overlapRatioWithRect(orectLabel, afterHalo);
    // The increment is the change in overlap, so a smaller overlap after the halo change lowers
    // the stored value and can make it negative.
    haloOverlapChanges[ind] += afterOverlap - beforeOverlap;
  }

  void addEdgeOverlap(LabelCandidate candidate, Edge currentEdge, LineSegment segment) {
    int ind = ((Number) indexByCandidate.get(candidate)).intValue();
    double area = LabelOverlapGeometry.segmentOverlapRatio(candidate.getBox(), segment);
    if(candidate.getOwner() != null && candidate.getOwner() instanceof IEdgeLabelLayout) {
      IEdgeLabelLayout tmpOwner = (IEdgeLabelLayout)candidate.getOwner();
      if(currentEdge.getGraph() != null && currentEdge.getGraph() instanceof LayoutGraph
          && currentEdge.equals(((LayoutGraph)currentEdge.getGraph()).getOwner(tmpOwner))) {
        // Overlap with the label's own edge counts half, so a ratio of 0.4 adds 0.2.
        area /= 2;
      }
    }
    edgeOverlaps[ind] += area;
  }

  /**
   * Edge labels take the full ratio and node labels a third of it; labels of any other owner type
   * add nothing.
   */
  void addSegmentSide(LabelCandidate candidate, YOrientedRectangle orectLabel, LineSegment segment) {
    double areaSide = LabelOverlapGeometry.segmentOverlapRatio(orectLabel, segment);
    int ind = ((Number) indexByCandidate.get(candidate)).intValue();
    if(candidate.getOwner() instanceof IEdgeLabelLayout) {
      sideScores[ind] += areaSide;
      return;
    }
    if(candidate.getOwner() instanceof INodeLabelLayout) {
      sideScores[ind] += areaSide * 0.33;
      return;
    }
  }

  /**
   * Both candidates of a conflict above weight 0.5 get 0.1 added, so three such conflicts lower
   * the side term to 0.7 of its weight.
   */
  void addConflictPenalty(LabelCandidate candidate, LabelCandidate otherCandidate, double weight) {
    if(weight > 0.5) {
      sideScores[((Number) indexByCandidate.get(candidate)).intValue()] += 0.1;
      sideScores[((Number) indexByCandidate.get(otherCandidate)).intValue()] += 0.1;
    }
  }

  /**
   * Only the first candidate of each group is measured, empty groups are skipped, and the result
   * stays 0 when all groups are empty.
   */
  private double maxCandidateArea(CandidateGroup[] model) {
    double maxArea = 0;
    for(int i = 0; i < model.length; i++) {
      CandidateGroup f = model[i];
      YList candidateList = f.getCandidateList();
      if(candidateList.isEmpty()) {
        continue;
      }
      LabelCandidate lc = (LabelCandidate)candidateList.first();
      double area = lc.getBox().getHeight() * lc.getBox().getWidth();
      if(area > maxArea) {
        maxArea = area;
      }
    }
    return maxArea;
  }

}
