package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.DefaultEdgeLabelLayout;
import com.syvoto.yfiles.layout.DefaultEdgeLayout;
import com.syvoto.yfiles.layout.DefaultNodeLayout;
import com.syvoto.yfiles.layout.DiscreteEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.DiscreteEdgeLabelPositions;
import com.syvoto.yfiles.layout.EdgeLabelCandidate;
import com.syvoto.yfiles.layout.FreeEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds label candidates for one edge label, either by sampling positions along the edge path or
 * by asking a label model. Only static members are used; the private constructor prevents
 * instances.
 */
class EdgeLabelCandidateBuilder
{
  private EdgeLabelCandidateBuilder()
  {
  }

  /**
   * Shared epsilon. It is the size of the substitute node used when one node encloses the other,
   * the slack for path-in-node tests, the band in which a segment counts as horizontal, and the
   * tolerance for the profit distance match.
   */
  private static final double TOLERANCE = 0.001;
  /**
   * Side kinds are compared by value only. SIDE_BASE and SIDE_ALT both hold 0, so they are
   * interchangeable in every comparison on SideSpec.kind.
   */
  private static final byte SIDE_BASE = 0;
  private static final byte ON_EDGE = 1;
  private static final byte SIDE_ALT = 0;
  private static final byte SIDE_OPPOSITE = 1;
  private static final byte SIDE_BOTH = 2;
  /**
   * Probe labels, 5 x 5 each, at several offsets around the probe edge. A model passes the probe
   * only if it places every one of them overlapping the spot it was asked for.
   */
  private static final YOrientedRectangle[] testBoxes = {
      new YOrientedRectangle(-300.0, 50.0, 5.0, 5.0, 0, -1),
      new YOrientedRectangle(0, 80.0, 5.0, 5.0, 0, -1),
      new YOrientedRectangle(-150.0, 110.0, 5.0, 5.0, 0, -1),
      new YOrientedRectangle(400.0, 150.0, 5.0, 5.0, 0, -1)
  };
  /**
   * Probe nodes are 10 x 10, centred on the two ends of the vertical probe edge from (0,0) to
   * (0,200).
   */
  private static final INodeLayout sourceNodeLayout = new DefaultNodeLayout(-5.0, -5.0, 10.0, 10.0);
  private static final INodeLayout targetNodeLayout = new DefaultNodeLayout(-5.0, 195.0, 10.0, 10.0);
  /**
   * Set once in the static block below and never changed afterwards, so all probe calls see the
   * same edge.
   */
  private static final IEdgeLayout defaultEdgeLayout;

  static {
    defaultEdgeLayout = new DefaultEdgeLayout();
    defaultEdgeLayout.setSourcePoint(new YPoint(0.0, 0.0));
    defaultEdgeLayout.setTargetPoint(new YPoint(0, 200.0));
  }

  /**
   * Returns whether the model places each test box so that it intersects the requested box.
   * Models that do not support this test are treated as not intersecting.
   */
  private static boolean intersectsTestBoxes(IEdgeLabelLayoutModel model)
  {
    // A free model can place a label anywhere, so it passes without probing.
    if (model instanceof FreeEdgeLabelLayoutModel) {
      return true;
    }
    try {
      for (int i = 0; i < testBoxes.length; i++) {
        // A parameter is derived from the probe box, then resolved back into a box. If the model
        // can express arbitrary positions, the round trip lands on the probe box again.
        Object modelParameter = model.createModelParameter(testBoxes[i], defaultEdgeLayout, sourceNodeLayout, targetNodeLayout);
        YOrientedRectangle label = model.getLabelPlacement(testBoxes[i].getSize(), defaultEdgeLayout, sourceNodeLayout, targetNodeLayout, modelParameter);
        // One miss means the model snaps labels to fixed spots, so its own candidates are used
        // instead of path sampling.
        if (!YRectangle.intersects(testBoxes[i].getBoundingBox(), label.getBoundingBox())) {
          return false;
        }
      }
    } catch (UnsupportedOperationException e) {
      // Models that cannot derive a parameter from a box count as snapping models.
      return false;
    }
    return true;
  }


    /**
     * Screen-up direction (y grows downward). Used for absolute rotations and as the fallback
     * direction of zero-length segments.
     */
    static final private YVector upDirection = new YVector(0.0d, -1.0d);
    static final private YPoint origin = new YPoint(0.0d, 0.0d);

    /**
     * Computes a list of label candidates for a given label.
     */

    final static YList createCandidates(LayoutGraph graph, Edge edge, IEdgeLabelLayout label, IEdgeLabelLayoutModel discreteModel, boolean considerGivenPlacement, boolean considerX, boolean autoFlip, IEdgeMap spc) {
        //create empty list of candidates:
        YList result = new YList();

        //what are the layouts of the affected edges and nodes?
        IEdgeLayout layout = graph.getEdgeLayout(edge);
        // Node layouts are passed to every model call because models place labels relative to the
        // clipped edge ends.
        INodeLayout fromLayout = graph.getNodeLayout(edge.source());
        INodeLayout toLayout = graph.getNodeLayout(edge.target());


        // The label's own model. The result always holds parameters of this model, even when
        // candidates are sampled with another one.
        IEdgeLabelLayoutModel freeModel = label.getLabelModel();


        //simulate the placement of the old label(s)!

        //old model parameter
        Object param = (label.getModelParameter() == null ? freeModel.getDefaultParameter() : label.getModelParameter());

        //oriented rectangle of old label
        YOrientedRectangle oldPlacement = (freeModel == null ? label.getOrientedBox() : freeModel.getLabelPlacement(label.getOrientedBox().getSize(), layout, fromLayout, toLayout, param));

        // The given placement is kept as the only candidate and is marked internal (the final
        // true).
        if (considerGivenPlacement) {
            //only the old label is returned as candidate
            result.add(new EdgeLabelCandidate(oldPlacement, param, label, true));
            return result;
        }

        //we have received a different LabelModel, so with this create
        // modified candidates: the candidates are computed with the new
        // labelModel and then converted back to the label's own model.
        boolean differentModel = (discreteModel != null && discreteModel != freeModel) ;
        // Candidates are sampled with the other model from the label's current position. Each one
        // is then converted to a box and parameter of the label's own model, so the result is
        // usable with the label as-is.
        if (differentModel) {
            //old label's placement parameter
            Object discreteParam = discreteModel.createModelParameter(oldPlacement, layout, fromLayout, toLayout);

            //now create a label layout with the received label size, but with the new
            //model parameter:
            IEdgeLabelLayout newLabel = createLabelLayout(label.getOrientedBox(), discreteModel, discreteParam,
                    label.getPreferredPlacementDescriptor());

            //Get a list of candidates with the new labelModel!
            YList discreteCandidates = getLabelCandidates(graph, edge, newLabel, discreteModel, considerX, autoFlip, spc);

            //recompute all candidates with placements of the label's own model
            for (ICursor iter = discreteCandidates.cursor(); iter.ok(); iter.next()) {
                // Candidates from getLabelCandidates are EdgeLabelCandidate instances; the cast
                // depends on that.
                EdgeLabelCandidate candidate = (EdgeLabelCandidate) iter.current();

                //this will create a relocated candidate label which belongs to the specified
                //edge label!
                EdgeLabelCandidate relocatedCandidate = relocateCandidate(candidate, label, freeModel, layout, fromLayout, toLayout);
                // Insertion order of the sampled candidates is kept.
                result.add(relocatedCandidate);
            }
        } else {
            //create the candidate placements with the label's own model
            result.addAll(getLabelCandidates(graph, edge, label, freeModel, considerX, autoFlip, spc));
        }
        return result;
    }


    /**
     * Re-expresses a candidate in freeModel. The box is whatever freeModel yields for the derived
     * parameter, which may differ from the candidate box if freeModel cannot reproduce it exactly.
     * The internal flag is carried over.
     */
    private static EdgeLabelCandidate relocateCandidate(EdgeLabelCandidate labelCandidate, IEdgeLabelLayout label, IEdgeLabelLayoutModel freeModel, IEdgeLayout layout, INodeLayout fromLayout, INodeLayout toLayout) {

        //create the model parameter for the freeModel:
        Object param = freeModel.createModelParameter(labelCandidate.getBox(), layout, fromLayout, toLayout);

        //oriented rectangle data for the candidate, computed by the given model!
        //this is the oriented rectangle to be set to the given edge label.
        YOrientedRectangle candidateRect = freeModel.getLabelPlacement(labelCandidate.getBox().getSize(), layout, fromLayout, toLayout, param);

        //Create a candidate for the given label at the placement of the current candidate box
        return new EdgeLabelCandidate(candidateRect, param, label, labelCandidate.isInternal());
    }

    private static IEdgeLabelLayout createLabelLayout(YOrientedRectangle labelRect, IEdgeLabelLayoutModel discreteModel, Object modelParameter, PreferredPlacementDescriptor pD) {
        DefaultEdgeLabelLayout result = new DefaultEdgeLabelLayout();

        result.setLabelModel(discreteModel);
        result.setModelParameter(modelParameter);
        result.setPreferredPlacementDescriptor(pD);
        result.setOrientedBox(labelRect);

        return result;
    }

    /**
     * Path sampling is used when there is no model or when the model passed the probe (can place
     * labels freely). Otherwise the model's own discrete candidates are used.
     */
    private static YList getLabelCandidates(LayoutGraph graph, Edge edge, IEdgeLabelLayout label, IEdgeLabelLayoutModel model, boolean considerX, boolean autoFlip, IEdgeMap spc) {
        IEdgeLayout layout = graph.getEdgeLayout(edge);
        INodeLayout fromLayout = graph.getNodeLayout(edge.source());
        INodeLayout toLayout = graph.getNodeLayout(edge.target());

        //if there is no model or the model places labels where they are requested,
        // the candidates are created along the edge path by ourselves

        if (model == null || intersectsTestBoxes(model)) {
            //create candidates by ourselves:
            //---
            return createPathCandidates(graph, edge, label, considerX, autoFlip, spc);
        } else {
            //otherwise we ask the model for candidates for this label:
            //---
            return model.getLabelCandidates(label, layout, fromLayout, toLayout);
        }
    }


    /**
     * Source labels use the source-side model, all others the target-side model. These two
     * instances are shared and are reconfigured (distance, rotation, angle) before each use.
     */
    private static DiscreteEdgeLabelLayoutModel getDiscreteModel(boolean isSourceLabel) {
        return discreteModels[isSourceLabel ? 0 : 1];
    }

    /**
     * Each model allows the head, centre and tail positions at one end of the edge.
     */
    private static final DiscreteEdgeLabelLayoutModel[] discreteModels = {
        new DiscreteEdgeLabelLayoutModel(DiscreteEdgeLabelPositions.fromOrdinal(DiscreteEdgeLabelPositions.SOURCE_HEAD.value() | DiscreteEdgeLabelPositions.SOURCE_CENTER.value() | DiscreteEdgeLabelPositions.SOURCE_TAIL.value())),
        new DiscreteEdgeLabelLayoutModel(DiscreteEdgeLabelPositions.fromOrdinal(DiscreteEdgeLabelPositions.TARGET_HEAD.value() | DiscreteEdgeLabelPositions.TARGET_CENTER.value() | DiscreteEdgeLabelPositions.TARGET_TAIL.value()))
    };


    /**
     * Creates candidate placements for the label along the path of the associated edge.
     *
     * @return a YList of label placement candidates
     */


    private static YList createPathCandidates(LayoutGraph graph, Edge edge, IEdgeLabelLayout label, boolean considerX, boolean autoFlip, IEdgeMap spc) {
        // Each branch below assigns path, both node layouts and both halo boxes exactly once.
        final YPointPath path; //will be set shortly...
        final INodeLayout fromLayout, toLayout;
        final YRectangle fromNodeHaloBox, toNodeHaloBox;


        //what is the layout of the edge, incident to the examined
        // label?
        IEdgeLayout orgEdge = graph.getEdgeLayout(edge);
        // The original edge and node layouts are kept. Final parameters are always computed
        // against them, not against the modified copy below.
        INodeLayout sourceLayout = graph.getNodeLayout(edge.source());
        INodeLayout targetLayout = graph.getNodeLayout(edge.target());
        // Working copy, so the source or target point can be changed without touching the graph.
        IEdgeLayout layout = new DefaultEdgeLayout(orgEdge);


        //is the source or target node containing the edge?
        if (isNodeContained(sourceLayout, targetLayout) &&
                isPathInsideNode(graph, sourceLayout, edge))
        {
            //the target node and the whole path lie inside the source node:
            // the source node is replaced by a tiny node at the source point.
            YPoint start = graph.getSourcePointAbs(edge);
            // Tiny TOLERANCE-sized node centred on the source port. Otherwise clipping and
            // distances would use the enclosing node's whole area.
            fromLayout = new DefaultNodeLayout(
                    start.x - TOLERANCE / 2.0d, start.y - TOLERANCE / 2.0d,
                    TOLERANCE, TOLERANCE);
            // The substitute node has no halo; its halo box is its own bounds.
            fromNodeHaloBox = new YRectangle(fromLayout.getX(), fromLayout.getY(), fromLayout.getWidth(), fromLayout.getHeight());

            toLayout = graph.getNodeLayout(edge.target());
            toNodeHaloBox = NodeHalo.getHaloBox(graph, edge.target());

            // The port is now the centre of the substitute node, so the relative source point
            // becomes the origin.
            layout.setSourcePoint(YPoint.ORIGIN);

            // The unclipped path is used, because clipping against an enclosing node would remove
            // the whole path.
            path = graph.getPath(edge);

        } else if (isNodeContained(targetLayout, sourceLayout) &&
                isPathInsideNode(graph, targetLayout, edge)) {
            //the source node and the whole path lie inside the target node:
            // the target node is replaced by a tiny node at the target point.
            fromLayout = graph.getNodeLayout(edge.source());
            fromNodeHaloBox = NodeHalo.getHaloBox(graph, edge.source());

            // Mirror of the source case for a target node that encloses the source node and the
            // path.
            YPoint target = graph.getTargetPointAbs(edge);
            toLayout = new DefaultNodeLayout(
                    target.x - TOLERANCE / 2.0d, target.y - TOLERANCE / 2.0d,
                    TOLERANCE, TOLERANCE);
            toNodeHaloBox = new YRectangle(toLayout.getX(), toLayout.getY(), toLayout.getWidth(), toLayout.getHeight());


            // The port becomes the centre of the substitute node, so the relative target point is
            // set to the origin.
            layout.setTargetPoint(YPoint.ORIGIN);

            // The path is used unclipped, as in the source case.
            path = graph.getPath(edge);

        } else {
            //the normal case:
            fromLayout = graph.getNodeLayout(edge.source());
            // Halo boxes are used for the nearness tests below, so halos count towards the
            // distance to a node.
            fromNodeHaloBox = NodeHalo.getHaloBox(graph, edge.source());
            toLayout = graph.getNodeLayout(edge.target());
            toNodeHaloBox = NodeHalo.getHaloBox(graph, edge.target());

            // clip the edge's path on the bounds of its source and
            // target nodes. the clipped path starts at the intersection point
            // with the source node's bounds and ends at the intersection
            // point with the target node's bounds.
            path = LayoutGraphUtilities.clipEdgePathOnBounds(layout, fromLayout, toLayout, 0);
        }


        // this list will finally hold the candidate labels that are returned by
        // this algorithm.
        YList pathResult = new YList();

        if (path.length() == 0) {
            return pathResult;
        }


        //get the oriented rectangle of the label, the placement of which has to be computed
        YOrientedRectangle labelBox = label.getOrientedBox();
        // A label with zero width or height is not sampled. Only its current placement is
        // returned, in the else branch.
        if (!(labelBox.getWidth() == 0 || labelBox.getHeight() == 0)) {
            PreferredPlacementDescriptor pD = label.getPreferredPlacementDescriptor();


            // maximum number of samples per line segment
            int sampleCount = computeSampleCount(graph, path);


            // process the firstPathLineSegment

            final LineSegment firstPathLineSegment = path.getLineSegment(0);
            // Source-end candidates: the head, centre and tail positions of the source-side model
            // on the first segment, for each allowed side and rotation.
            if (firstPathLineSegment.length() > 0.0d) {
                // candidates for source labels
                if (pD.isAtSource() || pD.isAtSourcePort()) {
                    //create array sides of SideSpecs
                    SideSpec sides[] = createSideSpecs(pD, firstPathLineSegment, considerX);

                    for (int j = 0; j < sides.length; j++) {


                        // the side which the label will be placed on
                        final SideSpec side = sides[j];

                        // the appropriate label model
                        final DiscreteEdgeLabelLayoutModel model = getDiscreteModel(true);
                        // Side distance and angle are written into the shared model just before it
                        // derives a parameter, so every candidate sees its own values.
                        model.setDistance(side.distance);
                        // Rotation comes only from setAngle below, not from the segment direction.
                        model.setAutoRotationEnabled(false);


                        // parameters for rotated box
                        final YOrientedRectangle[] dstRects = createRectangles(label, firstPathLineSegment, side);


                        for (int i = 0; i < dstRects.length; i++) {
                            // rotated box
                            final YOrientedRectangle dstRect = dstRects[i];

                            // position of the given rotated and sized
                            // box on the first line segment of the edge at
                            // the source node.
                            positionBox(dstRect, firstPathLineSegment, firstPathLineSegment.getFirstEndPoint(), side);

                            // Flipping happens before the angle is read, so the model receives the
                            // flipped orientation.
                            if (autoFlip) {
                                LayoutGraphUtilities.autoFlipBox(dstRect);
                            }


                            // add a candidate label to the result, which will be rotated
                            // or not, depending on the result of the corresponding
                            // autoFlipBox.
                            model.setAngle(2 * (Math.PI) - dstRect.getAngle());
                            // The model snaps the box to its nearest allowed position.
                            Object param = model.createModelParameter(dstRect, layout, fromLayout, toLayout);

                            //create the oriented rectangle of the candidate box as placed by the model
                            YOrientedRectangle labelCandidateRect = model.getLabelPlacement(dstRect.getSize(), layout, fromLayout, toLayout, param);

                            //the label's own model
                            IEdgeLabelLayoutModel discreteModel = label.getLabelModel();

                            //get the placement parameter in terms of discreteModel
                            param = discreteModel == null ? null : discreteModel.createModelParameter(labelCandidateRect, orgEdge, sourceLayout, targetLayout);

                            EdgeLabelCandidate candidate = new EdgeLabelCandidate(labelCandidateRect, param, label, pD.isOnEdge());
                            pathResult.add(candidate);
                            // The profit is 1 for sides at the preferred distance and 0 for the
                            // others.
                            double profitModificator = customProfit(pD, side);
                            candidate.setCustomProfit(profitModificator);
                        }
                    }
                }
            }


            // process the lastPathLineSegment
            final LineSegment lastPathLineSegment = path.getLineSegment(path.length() - 2);
            // The last segment ends at the target port. Index length-2 is the last segment because
            // there is one point more than segments.
            if (lastPathLineSegment.length() > 0.0d) {
                // candidates for target labels
                if (pD.isAtTarget() || pD.isAtTargetPort()) {

                    SideSpec sides[] = createSideSpecs(pD, lastPathLineSegment, considerX);
                    for (int j = 0; j < sides.length; j++) {
                        // the side which the label will be placed on
                        final SideSpec side = sides[j];

                        // the appropriate label model
                        final DiscreteEdgeLabelLayoutModel model = getDiscreteModel(false);
                        model.setDistance(side.distance);
                        model.setAutoRotationEnabled(false);


                        // parameters for rotated box
                        final YOrientedRectangle[] dstRects = createRectangles(label, lastPathLineSegment, side);


                        for (int i = 0; i < dstRects.length; i++) {
                            // rotated box
                            final YOrientedRectangle dstRect = dstRects[i];

                            // position the given rotated and sized box
                            // on the last line segment of the edge at
                            // the target node.
                            positionBox(dstRect, lastPathLineSegment, lastPathLineSegment.getSecondEndPoint(), side);

                            if (autoFlip) {
                                LayoutGraphUtilities.autoFlipBox(dstRect);
                            }


                            // add a candidate label to the result, which will be rotated
                            // or not, depending on the result of the corresponding
                            // autoFlipBox.
                            model.setAngle(2 * (Math.PI) - dstRect.getAngle());
                            // As for the source end, the model snaps the box to its nearest
                            // target-side position.
                            Object param = model.createModelParameter(dstRect, layout, fromLayout, toLayout);

                            //create the oriented rectangle of the candidate box as placed by the model
                            YOrientedRectangle labelCandidateRect = model.getLabelPlacement(dstRect.getSize(), layout, fromLayout, toLayout, param);

                            //the label's own model
                            IEdgeLabelLayoutModel discreteModel = label.getLabelModel();

                            //get the placement parameter in terms of discreteModel
                            param = discreteModel == null ? null : discreteModel.createModelParameter(labelCandidateRect, orgEdge, sourceLayout, targetLayout);

                            EdgeLabelCandidate candidate = new EdgeLabelCandidate(labelCandidateRect, param, label, pD.isOnEdge());
                            pathResult.add(candidate);
                            double profitModificator = customProfit(pD, side);
                            candidate.setCustomProfit(profitModificator);
                        }
                    }
                }
            }


            // process all line segments and compute possible positions
            // for the given label along them.
            YPoint sourcePort = path.getFirst();
            YPoint targetPort = path.getLast();


            // Every segment with nonzero length is sampled, including the first and last ones
            // already used for end candidates.
            for (int k = 0; k < path.length() - 1; k++) {

                final LineSegment pathLineSegment = path.getLineSegment(k);
                if (pathLineSegment.length() > 0.0d) {

                    SideSpec sides[] = createSideSpecs(pD, pathLineSegment, considerX);


                    // iterate all sides
                    for (int i = 0; i < sides.length; i++) {

                        // the side which the label will be placed on
                        final SideSpec side = sides[i];


                        //we created the oriented rectangle which we want to place on the
                        // Path Segment:
                        final YOrientedRectangle[] dstRects = createRectangles(label, pathLineSegment, side);


                        // iterate over all boxes
                        for (int j = 0; j < dstRects.length; j++) {
                            // retrieve rotated and sized box
                            final YOrientedRectangle labelBox1 = dstRects[j];

                            // compute all offsets for the label box.
                            double[] offsets = computeOffsets(labelBox1, pathLineSegment, side, sampleCount);

                            // Each offset is a fraction of the segment: 0 is its first point, 1
                            // its second.
                            for (int u = 0; u < offsets.length; u++) {
                                // get a copy of the labelBox, where the specified
                                // position will be set:
                                YOrientedRectangle placementableBox = new YOrientedRectangle(labelBox1);

                                // the position to place the label on
                                YVector diffVector = pathLineSegment.toYVector();
                                // Example: for a segment from (0,0) to (100,0) and offset 0.25,
                                // the position is (25,0).
                                diffVector.scale(offsets[u]);
                                final YPoint pos = YVector.add(pathLineSegment.getFirstEndPoint(), diffVector);


                                // position the given rotated and sized box
                                // on the given path line segment
                                positionBox(placementableBox, pathLineSegment, pos, side);

                                if (autoFlip) {
                                    LayoutGraphUtilities.autoFlipBox(placementableBox);
                                }


                                // labels preferred at the center accept every position
                                boolean isCentralCandidate = pD.isAtCenter();

                                // otherwise the box must be nearer to the preferred
                                // source/target node or port than the allowed distance.
                                boolean candidateIsNearEnough = false;
                                if (!isCentralCandidate) {
                                    // The smallest distance to any preferred anchor (node halo or
                                    // port) decides. If no anchor flag is set it stays at
                                    // MAX_VALUE and the candidate is dropped.
                                    double computedMaxDistance = Double.MAX_VALUE;

                                    if (pD.isAtSource())
                                    {
                                        computedMaxDistance = Math.min(computedMaxDistance, distanceBetweenBoxes(fromNodeHaloBox, placementableBox));
                                    }

                                    if (pD.isAtTarget()) {
                                        computedMaxDistance = Math.min(computedMaxDistance, distanceBetweenBoxes(toNodeHaloBox, placementableBox));
                                    }

                                    if (pD.isAtSourcePort()) {
                                        computedMaxDistance = Math.min(computedMaxDistance, LabelGeometry.pointDistance(placementableBox, sourcePort));
                                    }

                                    if (pD.isAtTargetPort()) {
                                        computedMaxDistance = Math.min(computedMaxDistance, LabelGeometry.pointDistance(placementableBox, targetPort));
                                    }


                                    // The candidate must be strictly closer than the allowed
                                    // maximum.
                                    candidateIsNearEnough = (computedMaxDistance < PlacementDistances.getMaxDistance(graph, edge, pD, spc)) ? true : false;
                                }


                                if (isCentralCandidate || candidateIsNearEnough) {
                                    // The sampled box is kept as is, not snapped by a model. Only
                                    // the parameter is derived from it.
                                    Object param = label.getLabelModel() == null ? null : label.getLabelModel().createModelParameter(placementableBox, orgEdge, sourceLayout, targetLayout);


                                    //---
                                    EdgeLabelCandidate candidate = new EdgeLabelCandidate(placementableBox, param, label, pD.isOnEdge());
                                    double profitModificator = customProfit(pD, side);
                                    candidate.setCustomProfit(profitModificator);
                                    pathResult.add(candidate);
                                }
                            }
                        }
                    }
                }
            }


        } else {

            //no candidates have to be computed:
            YDimension labelSize = label.getOrientedBox().getSize();
            // The box is rebuilt from the label's current model parameter. It is not marked
            // internal.
            Object param = label.getModelParameter();
            YOrientedRectangle currentBox = label.getLabelModel().getLabelPlacement(labelSize, orgEdge, sourceLayout, targetLayout, param);
            EdgeLabelCandidate candidate = new EdgeLabelCandidate(currentBox, param, label, false);
            pathResult.add(candidate);
        }

        return pathResult;
    }


    /**
     * Returns whether the second node layout lies inside the first one.
     * @param nodeLayout1 the enclosing node layout
     * @param nodeLayout2 the node layout to test
     * @return true if nodeLayout2 is contained in nodeLayout1
     */
    private static boolean isNodeContained(INodeLayout nodeLayout1, INodeLayout nodeLayout2) {
        // Both rectangles are axis-aligned, so containing the top-left and bottom-right corners
        // means containing the whole rectangle. The false argument seems to exclude the border, so
        // touching edges do not count.
        if (YRectangle.contains(nodeLayout1.getX(), nodeLayout1.getY(), nodeLayout1.getWidth(), nodeLayout1.getHeight(), nodeLayout2.getX(), nodeLayout2.getY(), false)) //top left
        {
            if (YRectangle.contains(nodeLayout1.getX(), nodeLayout1.getY(), nodeLayout1.getWidth(), nodeLayout1.getHeight(), nodeLayout2.getX() + nodeLayout2.getWidth(), nodeLayout2.getY() + nodeLayout2.getHeight(), false)) //bottom right
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether all segments of the given edge's path are contained in the given node.
     * @param graph graph
     * @param node the node
     * @param edge edge in question
     * @return if the path is inside the given node
     */
    private static boolean isPathInsideNode(LayoutGraph graph, INodeLayout node, Edge edge) {
        // The node is grown by TOLERANCE on each side, so segments lying on the border still count
        // as inside.
        YRectangle r = new YRectangle(node.getX() - TOLERANCE,
                node.getY() - TOLERANCE, node.getWidth() + 2.0d * TOLERANCE, node.getHeight() + 2.0d * TOLERANCE);

        for (ILineSegmentCursor lsc = graph.getPath(edge).lineSegments(); lsc.ok(); lsc.next()) {
            if (!r.contains(lsc.lineSegment().getBoundingBox())) {
                return false;
            }
        }
        return true;
    }


    /**
     * Computes the maximum number of samples per segment.
     * The number depends on the number of path segments and the number of edges in the graph,
     * but is at least 5.
     */
    private static int computeSampleCount(LayoutGraph graph, YPointPath path) {
        // path.length() counts points, so the divisor is the number of segments. Example: 4 points
        // give 3 segments and floor(30/3) = 10. The same path gives 5 above 100 edges and
        // floor(10/3) = 3 above 500 edges, which is raised to 5.
        int result = (int) Math.floor(30.0d / ((double) path.length() - 1));
        if (graph.edgeCount() > 100) {
            result = (int) Math.floor(15.0d / ((double) path.length() - 1));
        }
        if (graph.edgeCount() > 500) {
            result = (int) Math.floor(10.0d / ((double) path.length() - 1));
        }

        // At least 5 samples per segment, regardless of graph size.
        return Math.max(result, 5);
    }


    /**
     * Computes a list with side specification, factor line spacing of the
     * selected sides, factor of first offset, and the distance to <tt>pathLineSegment</tt>.
     * @param descr the preferred placement descriptor of the label
     * @param pathLineSegment the path on which the given label should be placed
     * @param considerX - whether the direction of the pathLineSegment
     *                  should be considered, or ignored
     * @return the side specifications
     */
    private static SideSpec[] createSideSpecs(PreferredPlacementDescriptor descr, LineSegment pathLineSegment, boolean considerX) {

        // The helpers below fill in per-side values by array position, so they depend on the order
        // buildSideSpecs produces.
        SideSpec sideSpecs[] = buildSideSpecs(descr, pathLineSegment, considerX);


        //spacingFactor of selected sides
        setSpacingFactors(sideSpecs);

        //set the first offsets
        setIndices(sideSpecs);

        //set the distances between labels and edge
        setDistances(sideSpecs, descr);


        return sideSpecs;
    }


    /**
     * Computes on which sides of the edge segment the label may be placed.
     * Each specification element contains which side to use and whether this side should be mirrored.
     * @param descr - the preferred placement descriptor
     * @param pathLineSegment current line segment
     * @param considerX - whether the segment's direction is considered
     */
    private static SideSpec[] buildSideSpecs(PreferredPlacementDescriptor descr, LineSegment pathLineSegment, boolean considerX) {
        // Direction along x uses an exact 0 threshold, while direction along y uses TOLERANCE. A
        // segment with |dy| <= TOLERANCE counts as horizontal.
        boolean goesX = pathLineSegment.getDeltaX() < 0.0d;
        boolean goesX2 = pathLineSegment.getDeltaX() > 0.0d;
        boolean goesY = pathLineSegment.getDeltaY() < -TOLERANCE;
        boolean goesY2 = pathLineSegment.getDeltaY() > TOLERANCE;

        //both booleans below cannot be true at the same time
        boolean isHorizontal = (!goesY) && (!goesY2);


        boolean leftOfSegmentFlow = descr.isLeftOfEdge();
        boolean rightOfSegmentFlow = descr.isRightOfEdge();
        boolean onEdge = descr.isOnEdge();
        boolean alternateSidesAccordingToSegmentFlow = descr.isSideRelativeToEdgeFlow();
        boolean leftAbsolute = descr.isSideAbsoluteWithLeftInNorth();
        boolean rightAbsolute = descr.isSideAbsoluteWithRightInNorth();

        //create the side specifications, at most five.
        //if no side is selected, all sides are used.
        SideSpec specNew[] = new SideSpec[5];

        //number of sides added so far
        int currentIndex = 0;


        if (onEdge) {
            // An on-edge entry always comes first, so index 0 is the on-edge side whenever it is
            // requested.
            specNew[currentIndex++] = new SideSpec(ON_EDGE, false);}
        if (rightOfSegmentFlow &&
                ((considerX && (goesY2 || isHorizontal))
                || (!considerX && (
                (goesY2 && (leftAbsolute || rightAbsolute))
                || (goesX2 && isHorizontal && rightAbsolute)
                || (goesX && isHorizontal && leftAbsolute)))))
                { //Rule for right base Side of Segment
                // Sides are added in pairs. setDistances gives the first entry of a pair distance
                // 0 and the second the template distance.
                specNew[currentIndex++] = new SideSpec(SIDE_BASE, true);
                specNew[currentIndex++] = new SideSpec(SIDE_BASE, true);}


        else if (leftOfSegmentFlow &&
                ((considerX && goesY)
                || (!considerX &&
                (alternateSidesAccordingToSegmentFlow
                || (goesY && (leftAbsolute || rightAbsolute))
                || (goesX2 && isHorizontal && leftAbsolute)
                || (goesX && isHorizontal && rightAbsolute)))))
        { //Rule for left base Side of Segment
            specNew[currentIndex++] = new SideSpec(SIDE_BASE, false);
            specNew[currentIndex++] = new SideSpec(SIDE_BASE, false);

        }


        if (rightOfSegmentFlow &&
                ((considerX && goesY)
                || (!considerX &&
                (alternateSidesAccordingToSegmentFlow
                || (goesY && (leftAbsolute || rightAbsolute))
                || (goesX2 && isHorizontal && leftAbsolute)
                || (goesX && isHorizontal && rightAbsolute)))))
        { //Rule for right alternative Side of Segment
            specNew[currentIndex++] = new SideSpec(SIDE_BOTH, false);
            specNew[currentIndex++] = new SideSpec(SIDE_BOTH, false);}


        else if (leftOfSegmentFlow &&
                ((considerX && (goesY2 || isHorizontal))
                || (!considerX && (
                (goesY2 && (leftAbsolute || rightAbsolute))
                || (goesX2 && isHorizontal && rightAbsolute)
                || (goesX && isHorizontal && leftAbsolute)))))
        { //Rule for left alternative Side of Segment
            specNew[currentIndex++] = new SideSpec(SIDE_BOTH, true);
            specNew[currentIndex++] = new SideSpec(SIDE_BOTH, true);}

        // Without any matching side, all five sides are used in a fixed order, which the 5-element
        // branches of the setters rely on.
        if (currentIndex == 0) {
            //no side specified. Default it is to take all sides!
            specNew[currentIndex++] = new SideSpec(ON_EDGE, false);
            specNew[currentIndex++] = new SideSpec(SIDE_BASE, false);
            specNew[currentIndex++] = new SideSpec(SIDE_BASE, false);
            specNew[currentIndex++] = new SideSpec(SIDE_BOTH, false);
            specNew[currentIndex++] = new SideSpec(SIDE_BOTH, false);
            return specNew;
        }

        // Exactly five entries already fill the array, so no trimming copy is needed.
        if (currentIndex >= 5) {
            return specNew;
        }
        // The array is trimmed to the number of entries actually added.
        SideSpec[] spec = new SideSpec[currentIndex];

        for (int i = 0; i < spec.length; i++) {
            spec[i] = specNew[i];
        }

        return spec;
    }


    /**
     * Set the required distance between label and edge for every side.
     * @param sides sides
     * @param descr the descriptor for the label
     */
    private static void setDistances(SideSpec sides[], PreferredPlacementDescriptor descr) {
        // A non-positive distance falls back to 40. Fractional distances round up, e.g. 7.2 gives
        // 8.
        int templateDistance = (descr.getDistanceToEdge() <= 0 ? 40 : (int) Math.ceil(descr.getDistanceToEdge()));

        // With an odd count the first entry is the on-edge side at distance 0. Example for five
        // sides with template 40: 0, 0, 40, 0, 40.
        if (sides.length == 1) {
            sides[0].distance = 0;
        } else if (sides.length == 2) {
            sides[0].distance = 0;
            sides[1].distance = templateDistance;
        } else if (sides.length == 3) {
            sides[0].distance = 0;
            sides[1].distance = 0;
            sides[2].distance = templateDistance;
        } else if (sides.length == 4) {
            sides[0].distance = 0;
            sides[1].distance = templateDistance;
            sides[2].distance = 0;
            sides[3].distance = templateDistance;
        } else if (sides.length == 5) {
            sides[0].distance = 0;
            sides[1].distance = 0;
            sides[2].distance = templateDistance;
            sides[3].distance = 0;
            sides[4].distance = templateDistance;
        }
    }


    /**
     * Sets the spacing factor for every side.
     * @param sides - the side specifications created by createSideSpecs
     */
    private static void setSpacingFactors(SideSpec sides[]) {

        // Below five sides every entry gets spacing 1. With five, the far entry of each pair gets
        // 2, so it is sampled half as densely.
        if (sides.length < 5) {

            //fill in a default of 1.0d for every side.
            for (int j = 0; j < sides.length; j++) {
                sides[j].spacing = 1.0d;
            }
        } else if (sides.length == 5) {
            sides[0].spacing = 1.0d;
            sides[1].spacing = 1.0d;
            sides[2].spacing = 2.0d;
            sides[3].spacing = 1.0d;
            sides[4].spacing = 2.0d;
        }
    }


    /**
     * Set the first index for every side.
     * @param sides - the side specifications created by createSideSpecs
     */
    private static void setIndices(SideSpec sides[]) {
        // With five sides, the near entry of each pair starts at index 1 and the on-edge and far
        // entries at 0. computeOffsets uses this to keep the near ones off the segment ends.
        if (sides.length < 5) {
            for (int j = 0; j < sides.length; j++) {
                sides[j].firstIndex = 0;
            }

        } else if (sides.length == 5) {
            sides[0].firstIndex = 0;
            sides[1].firstIndex = 1;

            sides[2].firstIndex = 0;
            sides[3].firstIndex = 1;

            sides[4].firstIndex = 0;
        }
    }


    /**
     * Returns the distance between two rectangles.
     * @param rect1 rect1
     * @param rect2 rect2
     * @return distance between rect1 and rect2
     */
    private static double distanceBetweenBoxes(YRectangle rect1, YOrientedRectangle rect2) {
        // Distance from a halo box to the oriented candidate box.
        return LabelGeometry.boxDistance(rect1, rect2);
    }


    /**
     * Computes the custom profit of a candidate on the given side.
     * @param descr given descriptor of the label
     * @param side given sides
     * @return custom profit
     */
    private static double customProfit(PreferredPlacementDescriptor descr, SideSpec side) {
        //first special case:
        if (descr.getDistanceToEdge() < 0) {
            // A negative descriptor distance gives every side full profit.
            return 1.0d;
        }

        //on-edge sides of on-edge labels prefer distance 0
        double preferredDistance = (side.kind == ON_EDGE && descr.isOnEdge()) ? 0.0d : descr.getDistanceToEdge();

        // side.distance is an integer, so it matches the descriptor only within TOLERANCE of a
        // whole number.
        if (Math.abs(preferredDistance - side.distance) < TOLERANCE) {
            //the side has the preferred distance
            return 1.0d;
        } else {
            return 0.0d;
        }
    }

    /**
     * Rotates the label box by the given rotation angle.
     * @param size the label's size
     * @param diffVector vector that gives the up direction of the box
     * @param rotation rotation angle specification
     * @return A rotated YOrientedRectangle
     */

    private static YOrientedRectangle createRotatedBox(YDimension size, YVector diffVector, double rotation)
    {
      // create rotated box dimension
      YVector v = (rotation != 0.0d) ? diffVector.rotate(rotation) : diffVector;

      // The box sits at the origin; positionBox moves it into place later.
      return new YOrientedRectangle(origin, size, v);
    }


    /**
     * Creates rotated label box dimensions
     * on the basis of the label, the line segment, and the label side specification.
     * @param label the label
     * @param pathLineSegment the path segment
     * @param side the label's desired side
     * @return A list of YOrientedRectangles
     */
    private static YOrientedRectangle[] createRectangles(IEdgeLabelLayout label, LineSegment pathLineSegment, SideSpec side) {

        final List boxes = new ArrayList();

        //rotated box
        final YDimension size = label.getOrientedBox().getSize();

        //fixed
        YVector diffVector = pathLineSegment.toYVector();

        //zero-length segments use the up direction
        if (diffVector.length() == 0.0d) {
            // Fallback for zero-length segments, so the rotation below has a defined direction.
            diffVector = upDirection;
        }

        PreferredPlacementDescriptor pld = label.getPreferredPlacementDescriptor();
        //the additional rotation angle
        double rotation = pld.getAngle();


        //up direction relative to the segment
        YVector pos = diffVector.rotate(-Math.PI / 2.0d);
        pos.norm();


        // The on-edge side, the unmirrored base side and the mirrored both-side use the plain
        // angle. Every other side applies the right-side rotation and 180° offset preferences.
        if (side.kind == ON_EDGE || (side.kind == SIDE_BASE && !side.mirrored) || (side.kind == SIDE_BOTH && side.mirrored)) {
            // these labels only use the given rotation

            if (pld.isAngleAbsolute()) {
                boxes.add(createRotatedBox(size, upDirection, rotation));
            }

            if (pld.isAngleRelativeToEdgeFlow()) {
                boxes.add(createRotatedBox(size, pos, rotation));
            }

        } else {
            // these labels consider the right side rotation preferences

            if (pld.isAngleAbsolute() &&
                    pld.isAngleOnRightSideCoRotating() &&
                    pld.isAngleOffsetOnRightSideZero()) {
                boxes.add(createRotatedBox(size, upDirection, rotation));
            }

            if (pld.isAngleAbsolute() &&
                    pld.isAngleOnRightSideCoRotating() &&
                    pld.isAngleOffsetOnRightSide180()) {
                // The 180° offset turns the label upside down on the right side.
                boxes.add(createRotatedBox(size, upDirection, rotation + Math.PI));
            }

            if (pld.isAngleAbsolute() &&
                    pld.isAngleOnRightSideCounterRotating() &&
                    pld.isAngleOffsetOnRightSideZero()) {
                // Counter-rotating negates the angle on the right side.
                boxes.add(createRotatedBox(size, upDirection, -rotation));
            }

            if (pld.isAngleAbsolute() &&
                    pld.isAngleOnRightSideCounterRotating() &&
                    pld.isAngleOffsetOnRightSide180()) {
                boxes.add(createRotatedBox(size, upDirection, -rotation + Math.PI));
            }


            if (pld.isAngleRelativeToEdgeFlow() &&
                    pld.isAngleOnRightSideCoRotating() &&
                    pld.isAngleOffsetOnRightSideZero()) {
                boxes.add(createRotatedBox(size, pos, rotation));
            }

            if (pld.isAngleRelativeToEdgeFlow() &&
                    pld.isAngleOnRightSideCoRotating() &&
                    pld.isAngleOffsetOnRightSide180()) {
                boxes.add(createRotatedBox(size, pos, rotation + Math.PI));
            }

            if (pld.isAngleRelativeToEdgeFlow() &&
                    pld.isAngleOnRightSideCounterRotating() &&
                    pld.isAngleOffsetOnRightSideZero()) {
                boxes.add(createRotatedBox(size, pos, -rotation));
            }

            if (pld.isAngleRelativeToEdgeFlow() &&
                    pld.isAngleOnRightSideCounterRotating() &&
                    pld.isAngleOffsetOnRightSide180()) {
                boxes.add(createRotatedBox(size, pos, -rotation + Math.PI));
            }

        }
        //end of specifications


        if (boxes.size() == 0) {
            //-- as fallback we do not mirror rotated labels
            return new YOrientedRectangle[]{createRotatedBox(size, upDirection, rotation)};
        }

        YOrientedRectangle[] boxArray = new YOrientedRectangle[boxes.size()];
        return (YOrientedRectangle[]) boxes.toArray(boxArray);
    }


    /**
     * Positions the given rotated and sized box on the given path line
     * segment. The position is defined by a point and the side (e.g. base side)
     * of the line on which a label shall be placed.
     * @param rect the rect box
     * @param pathLineSegment the path
     * @param pos the position (point) on the line where the box should be placed
     * @param side the label desired side
     */
    private static void positionBox(YOrientedRectangle rect, LineSegment pathLineSegment, YPoint pos, SideSpec side) {
        // on-edge labels are centered on the position
        if (side.kind == ON_EDGE) {
            // On-edge boxes are centred on the position and ignore side.distance.
            rect.setCenter(pos.x, pos.y);
            return;
        }

        // Unit normal of the segment. Its sign is inverted below for the base side, so the two
        // kinds land on opposite sides.
        YVector v = YVector.orthoNormal(pathLineSegment.toYVector());

        // for side.kind == SIDE_BASE invert vector
        if (side.kind == SIDE_BASE) {
            v = new YVector(-v.getX(), -v.getY());
        }

        // apply distance
        v.scale(side.distance + rect.getWidth() + rect.getHeight());

        YPoint posCopy = YVector.add(pos, v);
        rect.setCenter(posCopy.x, posCopy.y);

        // now compute distance between rotated box and segment.
        // we then shift the box back towards the segment so that
        // it keeps the specified distance
        double distance = distanceToPoints(pathLineSegment, YOrientedRectangle.calcPoints(rect));

        YVector v2 = new YVector(-v.getX(), -v.getY());
        v2.norm();
        // Move back so the nearest corner lies exactly side.distance from the line. Example: side
        // distance 10, nearest corner 70 away: move back 60.
        v2.scale(distance - Math.abs(side.distance));

        posCopy = YVector.add(posCopy, v2);
        rect.setCenter(posCopy.x, posCopy.y);
    }


    /**
     * Returns the minimum distance between all specified points and the line through the given segment.
     */
    private static double distanceToPoints(LineSegment lineSegment, YPoint[] points) {
        // Despite its name this holds the running minimum. With no points it returns MAX_VALUE.
        double max = Double.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            double distance = distanceToPoint(lineSegment, points[i]);
            if (distance < max) {
                max = distance;
            }
        }

        return max;
    }


    /**
     * Returns offset factors along the line segment. How many
     * positions are to be computed depends on the length of the line segment
     * and the box size, but never exceeds <code>maxCount</code> (rounded up to an odd number).
     *
     * @param rect the rectangle box - on the basis of its size the label positions are calculated
     * @param pathLineSegment the path on which the new label should be placed
     * @param side desired label position
     * @param maxCount maximum number of candidates
     */
    private static double[] computeOffsets(YOrientedRectangle rect, LineSegment pathLineSegment, SideSpec side, int maxCount) {
        // determine spacing between center and outside of rect in direction of
        // pathLineSegment.
        YPoint centre = rect.getCenter();

        YVector v = pathLineSegment.toYVector();
        v.norm();
        v.scale(Math.max(rect.getWidth(), rect.getHeight()));
        final YPoint a = YVector.add(centre, v);

        // The ray from the centre along the segment direction is long enough to leave the box, so
        // cut is the box border in that direction.
        YPoint cut = YOrientedRectangle.intersectionPoint(rect, new LineSegment(centre, a), 0.0d);
        //no intersection: use a spacing of 1
        double space = (cut != null ? 2.0d * YPoint.distance(centre, cut) : 1.0d);

        //estimated potential samples
        int count = (int) Math.floor(pathLineSegment.length() / (space * side.spacing));
        // Example: segment length 100, extent 20, spacing 1 gives 5 samples. With spacing 2 it
        // gives floor(100/40) = 2, which is raised to 3.
        count = Math.min(Math.max(count, 3), // minimum of 3 positions
                maxCount); //maximum of [maxCount] positions

        //ensure that an odd number of samples has been computed!
        if (count % 2 == 0) {
            // An odd count puts a sample exactly at the segment middle. An even maxCount can
            // therefore be exceeded by one.
            count++;
        }

        // For firstIndex 0 and count 5: step 1/4, giving offsets 0, 0.25, 0.5, 0.75, 1. For
        // firstIndex 1: step 1/6, giving 1/6 to 5/6, which stays clear of both segment ends.
        final double step = 1.0d / (count - 1 + 2 * side.firstIndex);
        final double[] offsets = new double[count];
        for (int i = 0, j = side.firstIndex; j < count + side.firstIndex; i++, j++) {
            offsets[i] = step * j;
        }

        //sides starting at offset 0 also end exactly at the segment's end
        if (side.firstIndex == 0) {
            // Sets the last offset to exactly 1, removing floating-point error in step * j.
            offsets[count - 1] = 1.0d;
        }

        return offsets;
    }


    /**
     * Returns the Euclidean distance from the line through the given segment to the specified point.
     */
    private static double distanceToPoint(LineSegment lineSegment, YPoint p) {
        YPoint s = lineSegment.getFirstEndPoint();
        YPoint t = lineSegment.getSecondEndPoint();

        // The distance is to the infinite line, not the segment. c2 is zero for a zero-length
        // segment; callers pass only segments of positive length.
        final double vx = t.x - s.x, vy = t.y - s.y;
        final double wx = p.x - s.x, wy = p.y - s.y;
        final double c1 = wx * vx + wy * vy;
        final double c2 = vx * vx + vy * vy;
        // Squared length of the point vector minus the squared projection onto the line. Example:
        // s=(0,0), t=(10,0), p=(3,4): 25 - 9 = 16, so the distance is 4.
        final double pb2 = wx * wx + wy * wy - c1 * c1 / c2;  // squared distance (Pythagoras)

        // round-off errors may make the value slightly negative
        if (pb2 < 0) {
            // Clamping keeps sqrt from returning NaN.
            return 0.0d;
        } else {
            return Math.sqrt(pb2);
        }
    }

    /**
     * Utility class that specifies the side of the edge segment, the label has to be placed on.
     * It contains information which side to use and whether it should be mirrored.
     */
    private static class SideSpec {
        /**
         * Type of side specification.
         */
        byte kind;

        /**
         * Whether kind is mirrored or not.
         */
        boolean mirrored;

        /**
         * The spacing factor of the selected side. The larger this value, the
         * greater the offset between candidates placed along this side.
         */
        double spacing;


        /**
         * Offset start index, which is either <code>0</code> or
         * <code>1</code>.
         */
        int firstIndex;


        /**
         * The distance between label and edge.
         */
        int distance;


        /**
         * Creates a new SideSpec representing the given side.
         * @param side side to select, one of ON_EDGE, SIDE_BASE and SIDE_BOTH
         * @param mirroringRequested whether the side is mirrored
         */
        SideSpec(byte side, boolean mirroringRequested) {
            // Spacing, firstIndex and distance keep their defaults until createSideSpecs sets
            // them.
            this.kind = side;
            this.mirrored = mirroringRequested;
        }
    }
}
