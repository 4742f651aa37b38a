/*
 * Builds the candidate positions among which an edge label's final placement is chosen, for one
 * label on one edge of a LayoutGraph. getLabelCandidates is the entry point. It either returns the
 * current placement alone, or goes through getModelCandidates. getModelCandidates asks the label
 * model for its own candidates when the model cannot round-trip arbitrary boxes
 * (isPlacementClear). Otherwise it samples boxes along the clipped edge path in getPathCandidates.
 * Path sampling chains createSlotSpecs, createCandidateBoxes, positionBox and computeOffsets, and
 * reconfigures two static discrete models before every use, so those models carry state from call
 * to call.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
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

/**
 * Holds only static members, and its constructor is private, so it is used purely through its
 * package-level getLabelCandidates.
 */
class EdgeLabelCandidateFactory {
    private static final double SIDE_TOLERANCE = 0.001;
    private static final byte SOURCE_SIDE = 0;
    private static final byte ON_EDGE_SIDE = 1;
    private static final byte TARGET_SIDE = 2;
    /**
     * Fixed test boxes in the same coordinate frame as the test edge and node layouts below;
     * isPlacementClear feeds each one through a model and checks that the placement it gets back
     * still overlaps the box.
     */
    private static final YOrientedRectangle[] PROBE_BOXES = new YOrientedRectangle[]{new YOrientedRectangle(-300.0, 50.0, 5.0, 5.0, 0.0, -1.0), new YOrientedRectangle(0.0, 80.0, 5.0, 5.0, 0.0, -1.0), new YOrientedRectangle(-150.0, 110.0, 5.0, 5.0, 0.0, -1.0), new YOrientedRectangle(400.0, 150.0, 5.0, 5.0, 0.0, -1.0)};
    /**
     * The source and target node layouts and DEFAULT_EDGE_LAYOUT form a fixed straight test edge
     * that is used only as input for isPlacementClear.
     */
    private static final INodeLayout SOURCE_NODE_LAYOUT = new DefaultNodeLayout(-5.0, -5.0, 10.0, 10.0);
    private static final INodeLayout TARGET_NODE_LAYOUT = new DefaultNodeLayout(-5.0, 195.0, 10.0, 10.0);
    private static final IEdgeLayout DEFAULT_EDGE_LAYOUT = new DefaultEdgeLayout();
    private static final YVector UP_VECTOR = new YVector(0.0, -1.0);
    private static final YPoint ORIGIN = new YPoint(0.0, 0.0);
    private static final byte SOURCE_SIDE_REVERSED = 0;
    private static final byte ON_EDGE_SIDE_REVERSED = 1;
    /**
     * Two shared discrete models: index 0 allows only the three source positions, index 1 only the
     * three target positions. getPathCandidates changes their distance, auto-rotation and angle on
     * every use.
     */
    private static final DiscreteEdgeLabelLayoutModel[] DISCRETE_MODELS;

    static {
        // The test edge runs straight down from the origin to (0,200), between the centers of the
        // two 10x10 test nodes.
        DEFAULT_EDGE_LAYOUT.setSourcePoint(new YPoint(0.0, 0.0));
        DEFAULT_EDGE_LAYOUT.setTargetPoint(new YPoint(0.0, 200.0));
        DISCRETE_MODELS = new DiscreteEdgeLabelLayoutModel[]{new DiscreteEdgeLabelLayoutModel(DiscreteEdgeLabelPositions.fromOrdinal(DiscreteEdgeLabelPositions.SOURCE_HEAD.value() | DiscreteEdgeLabelPositions.SOURCE_CENTER.value() | DiscreteEdgeLabelPositions.SOURCE_TAIL.value())), new DiscreteEdgeLabelLayoutModel(DiscreteEdgeLabelPositions.fromOrdinal(DiscreteEdgeLabelPositions.TARGET_HEAD.value() | DiscreteEdgeLabelPositions.TARGET_CENTER.value() | DiscreteEdgeLabelPositions.TARGET_TAIL.value()))};
    }

    private EdgeLabelCandidateFactory() {
    }

    /**
     * Tests whether a model can reproduce arbitrary positions. Each probe box is turned into a
     * model parameter and back into a placement. Any placement whose bounding box misses its probe
     * gives false. A FreeEdgeLabelLayoutModel gives true without probing. Any
     * UnsupportedOperationException raised while probing reaches the outer catch and also gives
     * false, including the one rethrown by the inner catch.
     */
    private static boolean isPlacementClear(IEdgeLabelLayoutModel model) {
        String[] guard = AbstractLabeling.a();

        try {
            if (model instanceof FreeEdgeLabelLayoutModel) {
                return true;
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        try {
            for (int i = 0; i < PROBE_BOXES.length; ++i) {
                Object mp = model.createModelParameter(PROBE_BOXES[i], DEFAULT_EDGE_LAYOUT, SOURCE_NODE_LAYOUT, TARGET_NODE_LAYOUT);
                YOrientedRectangle labelPlacement = model.getLabelPlacement(PROBE_BOXES[i].getSize(), DEFAULT_EDGE_LAYOUT, SOURCE_NODE_LAYOUT, TARGET_NODE_LAYOUT, mp);

                try {
                    if (!YRectangle.intersects(PROBE_BOXES[i].getBoundingBox(), labelPlacement.getBoundingBox())) {
                        return false;
                    }
                } catch (UnsupportedOperationException ex) {
                    throw unwrapException(ex);
                }

                if (guard != null) {
                    break;
                }
            }

            return true;
        } catch (UnsupportedOperationException ex) {
            return false;
        }
    }

    /**
     * Returns the candidate list for one label. With forPreferredOnly it returns only the current
     * placement. When curModel is set and differs from the label's own model, it generates
     * candidates in curModel and relocates each into the label's model. Otherwise it delegates to
     * getModelCandidates with the label's model.
     */
    static final YList getLabelCandidates(LayoutGraph g, Edge edge, IEdgeLabelLayout label, IEdgeLabelLayoutModel curModel, boolean forPreferredOnly, boolean reverseRotation, boolean considerNodes, IEdgeMap labelerData) {
        YList candidates = new YList();
        IEdgeLayout el = g.getEdgeLayout(edge);
        INodeLayout sourceLayout = g.getNodeLayout(edge.source());
        String[] guard = AbstractLabeling.a();
        INodeLayout targetLayout = g.getNodeLayout(edge.target());
        IEdgeLabelLayoutModel labelModel = label.getLabelModel();

        Object mp;
        try {
            // A label without its own model parameter falls back to the model's default parameter,
            // so curPlacement below always has a parameter to evaluate.
            if (label.getModelParameter() == null) {
                mp = labelModel.getDefaultParameter();
            } else {
                mp = label.getModelParameter();
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        YOrientedRectangle curPlacement;
        try {
            // Without a label model the stored oriented box is taken as is. With a model the box
            // is recomputed from the parameter, so the result matches what the model would
            // actually render.
            if (labelModel == null) {
                curPlacement = label.getOrientedBox();
            } else {
                curPlacement = labelModel.getLabelPlacement(label.getOrientedBox().getSize(), el, sourceLayout, targetLayout, mp);
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        try {
            if (forPreferredOnly) {
                candidates.add(new EdgeLabelCandidate(curPlacement, mp, label, true));
                if (guard == null) {
                    return candidates;
                }
            }

            if (curModel != null && curModel != labelModel) {
                // The current placement is expressed in curModel and wrapped in a temporary
                // DefaultEdgeLabelLayout that keeps the label's box and preferred placement
                // descriptor. curModel can then generate candidates as if it owned the label.
                Object newCandidateParameter = curModel.createModelParameter(curPlacement, el, sourceLayout, targetLayout);
                YList newCandidates = getModelCandidates(g, edge, createEdgeLabelLayout(label.getOrientedBox(), curModel, newCandidateParameter, label.getPreferredPlacementDescriptor()), curModel, reverseRotation, considerNodes, labelerData);
                ICursor cursor = newCandidates.cursor();

                while (cursor.ok()) {
                    EdgeLabelCandidate candidate = (EdgeLabelCandidate) cursor.current();

                    // Candidates from curModel are snapped back into the label's own model, so
                    // each stored parameter belongs to the model the label really uses.
                    candidates.add(relocateCandidate(candidate, label, labelModel, el, sourceLayout, targetLayout));
                    cursor.next();
                    if (guard != null) {
                        return candidates;
                    }
                }

                if (guard == null) {
                    return candidates;
                }
            }

            // Reached when curModel is null or is the label's own model, so the candidates come
            // straight from that model or from the path sampler.
            candidates.addAll(getModelCandidates(g, edge, label, labelModel, reverseRotation, considerNodes, labelerData));
            return candidates;
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Converts the candidate's box into a parameter of labelModel and evaluates that parameter
     * again. The returned box is therefore a position labelModel can represent, which may differ
     * from the input box. The candidate's internal flag is kept.
     */
    private static EdgeLabelCandidate relocateCandidate(EdgeLabelCandidate candidate, IEdgeLabelLayout label, IEdgeLabelLayoutModel labelModel, IEdgeLayout el, INodeLayout sourceLayout, INodeLayout targetLayout) {
        Object newCandidateParameter = labelModel.createModelParameter(candidate.getBox(), el, sourceLayout, targetLayout);
        YOrientedRectangle curPlacement = labelModel.getLabelPlacement(candidate.getBox().getSize(), el, sourceLayout, targetLayout, newCandidateParameter);
        return new EdgeLabelCandidate(curPlacement, newCandidateParameter, label, candidate.isInternal());
    }

    /**
     * Builds a throwaway label layout that carries the given model, parameter, descriptor and box.
     * getModelCandidates and model.getLabelCandidates need a label object, not loose values.
     */
    private static IEdgeLabelLayout createEdgeLabelLayout(YOrientedRectangle box, IEdgeLabelLayoutModel model, Object param, PreferredPlacementDescriptor ppd) {
        DefaultEdgeLabelLayout curLayout = new DefaultEdgeLabelLayout();
        curLayout.setLabelModel(model);
        curLayout.setModelParameter(param);
        curLayout.setPreferredPlacementDescriptor(ppd);
        curLayout.setOrientedBox(box);
        return curLayout;
    }

    private static YList getModelCandidates(LayoutGraph g, Edge edge, IEdgeLabelLayout label, IEdgeLabelLayoutModel labelModel, boolean reverseRotation, boolean considerNodes, IEdgeMap labelerData) {
        IEdgeLayout el = g.getEdgeLayout(edge);
        INodeLayout sourceLayout = g.getNodeLayout(edge.source());
        INodeLayout targetLayout = g.getNodeLayout(edge.target());

        try {
            // A non-null model that fails isPlacementClear supplies its own candidates. A null
            // model, or one that passes the probe, gets geometric candidates sampled along the
            // edge path instead.
            return labelModel != null && !isPlacementClear(labelModel) ? labelModel.getLabelCandidates(label, el, sourceLayout, targetLayout) : getPathCandidates(g, edge, label, reverseRotation, considerNodes, labelerData);
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    private static DiscreteEdgeLabelLayoutModel selectDiscreteModel(boolean forSource) {
        try {
            // true selects the source-side model (index 0), false the target-side model (index 1).
            int index = forSource ? 0 : 1;
            return DISCRETE_MODELS[index];
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * True when either endpoint's bounding box contains the other one, as with an edge between a
     * group node and a node inside it.
     */
    private static boolean areNodesNested(Edge edge, LayoutGraph g) {
        YRectangle srcBox = g.getBoundingBox(edge.source());
        YRectangle tgtBox = g.getBoundingBox(edge.target());

        try {
            return srcBox.contains(tgtBox) || tgtBox.contains(srcBox);
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Samples candidate boxes along the edge path. Source-end and target-end candidates are
     * snapped through the discrete models. Candidates along every segment are filtered by distance
     * to the preferred reference when the descriptor does not ask for the center. A label with
     * zero width or height gets only its current model placement.
     */
    private static YList getPathCandidates(LayoutGraph g, Edge edge, IEdgeLabelLayout label, boolean reverseRotation, boolean considerNodes, IEdgeMap labelerData) {
        // Halo boxes, that is node bounds plus halo, are used only as distance references for the
        // closeness test in the segment loop.
        YRectangle sourceNodeBounds = NodeHalo.getHaloBox(g, edge.source());
        YRectangle targetNodeBounds = NodeHalo.getHaloBox(g, edge.target());
        String[] guard = AbstractLabeling.a();
        INodeLayout sl = g.getNodeLayout(edge.source());
        INodeLayout tl = g.getNodeLayout(edge.target());
        IEdgeLayout el = g.getEdgeLayout(edge);
        YPointPath path;
        // Nested nodes would leave nothing useful after clipping against their bounds, so the
        // unclipped path is used. Otherwise the path is clipped on the node bounds with no extra
        // inset.
        if (areNodesNested(edge, g)) {
            path = g.getPath(edge);
        } else {
            path = LayoutGraphUtilities.clipEdgePathOnBounds(el, sl, tl, 0.0);
        }

        YList candidates = new YList();

        try {
            // A path with no points yields an empty list.
            if (path.length() == 0) {
                return candidates;
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        YOrientedRectangle box = label.getOrientedBox();

        try {
            // A zero-sized label cannot be sampled, so the else branch returns the label's current
            // placement from its model as the only candidate.
            if (box.getWidth() != 0.0 && box.getHeight() != 0.0) {
                PreferredPlacementDescriptor ppd = label.getPreferredPlacementDescriptor();
                // Computed once per edge and used as the upper bound for samples per slot in
                // computeOffsets.
                int count = sampleCount(g, path);

                Object newCandidateParameter;
                CandidateSlot[] slotSpecs;
                LineSegment firstSegment = path.getLineSegment(0);

                try {
                    // Source-end candidates are produced only when the first segment has length
                    // and the descriptor prefers the source or the source port. The
                    // positive-length check also keeps distanceToSegment from dividing by zero.
                    if (firstSegment.length() > 0.0 && (ppd.isAtSource() || ppd.isAtSourcePort())) {
                        slotSpecs = createSlotSpecs(ppd, firstSegment, reverseRotation);
                        int slotIndex = 0;

                        while (slotIndex < slotSpecs.length) {
                            CandidateSlot slot = slotSpecs[slotIndex];
                            // Distance and auto-rotation are reset on the shared model before each
                            // slot, because values from a previous slot or call would otherwise
                            // remain.
                            DiscreteEdgeLabelLayoutModel discrete = selectDiscreteModel(true);
                            discrete.setDistance(slot.distance);
                            discrete.setAutoRotationEnabled(false);
                            YOrientedRectangle[] originalCandidates = createCandidateBoxes(label, firstSegment, slot);

                            for (int j = 0; j < originalCandidates.length; ++j) {
                                YOrientedRectangle originalCandidate = originalCandidates[j];
                                // Each box is placed against the first endpoint of the first
                                // segment before being snapped.
                                positionBox(originalCandidate, firstSegment, firstSegment.getFirstEndPoint(), slot);
                                if (guard != null) {
                                    break;
                                }

                                if (considerNodes) {
                                    try {
                                        LayoutGraphUtilities.autoFlipBox(originalCandidate);
                                    } catch (UnsupportedOperationException ex) {
                                        throw unwrapException(ex);
                                    }
                                }

                                try {
                                    // The discrete model's angle is set to 2π minus the box angle,
                                    // so the placement it returns keeps the orientation of the box
                                    // just computed.
                                    discrete.setAngle(6.283185307179586 - originalCandidate.getAngle());
                                    newCandidateParameter = discrete.createModelParameter(originalCandidate, el, sl, tl);
                                    YOrientedRectangle box1 = discrete.getLabelPlacement(originalCandidate.getSize(), el, sl, tl, newCandidateParameter);
                                    // The snapped box is re-expressed in the label's own model.
                                    // With no model the parameter is null and only the box is
                                    // meaningful.
                                    Object newCandidateParameter1 = label.getLabelModel() == null ? null : label.getLabelModel().createModelParameter(box1, el, sl, tl);
                                    EdgeLabelCandidate newCandidate = new EdgeLabelCandidate(box1, newCandidateParameter1, label, ppd.isOnEdge());
                                    candidates.add(newCandidate);
                                    newCandidate.setCustomProfit(computeProfit(ppd, slot));
                                } catch (UnsupportedOperationException ex) {
                                    throw unwrapException(ex);
                                }
                            }

                            ++slotIndex;
                            if (guard != null) {
                                break;
                            }
                        }
                    }
                } catch (UnsupportedOperationException ex) {
                    throw unwrapException(ex);
                }

                // length() counts points, so the last segment has index length()-2. On a two-point
                // path this is the same segment as the first.
                LineSegment lastSegment = path.getLineSegment(path.length() - 2);

                try {
                    if (lastSegment.length() > 0.0 && (ppd.isAtTarget() || ppd.isAtTargetPort())) {
                        slotSpecs = createSlotSpecs(ppd, lastSegment, reverseRotation);
                        int slotIndex = 0;

                        while (slotIndex < slotSpecs.length) {
                            CandidateSlot slot = slotSpecs[slotIndex];
                            DiscreteEdgeLabelLayoutModel discrete = selectDiscreteModel(false);
                            discrete.setDistance(slot.distance);
                            discrete.setAutoRotationEnabled(false);
                            YOrientedRectangle[] rotatedCandidates = createCandidateBoxes(label, lastSegment, slot);

                            for (int j = 0; j < rotatedCandidates.length; ++j) {
                                YOrientedRectangle rotatedCandidate = rotatedCandidates[j];
                                // Target-end boxes are anchored at the segment's second endpoint,
                                // which is the end at the target.
                                positionBox(rotatedCandidate, lastSegment, lastSegment.getSecondEndPoint(), slot);
                                if (guard != null) {
                                    break;
                                }

                                if (considerNodes) {
                                    try {
                                        LayoutGraphUtilities.autoFlipBox(rotatedCandidate);
                                    } catch (UnsupportedOperationException ex) {
                                        throw unwrapException(ex);
                                    }
                                }

                                try {
                                    discrete.setAngle(6.283185307179586 - rotatedCandidate.getAngle());
                                    newCandidateParameter = discrete.createModelParameter(rotatedCandidate, el, sl, tl);
                                    YOrientedRectangle box1 = discrete.getLabelPlacement(rotatedCandidate.getSize(), el, sl, tl, newCandidateParameter);
                                    Object newCandidateParameter1 = label.getLabelModel() == null ? null : label.getLabelModel().createModelParameter(box1, el, sl, tl);
                                    EdgeLabelCandidate newCandidate = new EdgeLabelCandidate(box1, newCandidateParameter1, label, ppd.isOnEdge());
                                    candidates.add(newCandidate);
                                    newCandidate.setCustomProfit(computeProfit(ppd, slot));
                                } catch (UnsupportedOperationException ex) {
                                    throw unwrapException(ex);
                                }
                            }

                            ++slotIndex;
                            if (guard != null) {
                                break;
                            }
                        }
                    }
                } catch (UnsupportedOperationException ex) {
                    throw unwrapException(ex);
                }

                // Path endpoints serve as the source and target port points for the port-distance
                // tests below.
                YPoint tail = path.getFirst();
                YPoint head = path.getLast();

                for (int i = 0; i < path.length() - 1; ++i) {
                    LineSegment segment = path.getLineSegment(i);

                    try {
                        // Zero-length segments are skipped. They have no direction to sample
                        // along, and distanceToSegment would divide by zero on them.
                        if (!(segment.length() > 0.0)) {
                            continue;
                        }
                    } catch (UnsupportedOperationException ex) {
                        throw unwrapException(ex);
                    }

                    slotSpecs = createSlotSpecs(ppd, segment, reverseRotation);
                    int slotIndex = 0;

                    while (slotIndex < slotSpecs.length) {
                        CandidateSlot slot = slotSpecs[slotIndex];
                        YOrientedRectangle[] rotatedCandidates = createCandidateBoxes(label, segment, slot);

                        for (int j = 0; j < rotatedCandidates.length; ++j) {
                            YOrientedRectangle rotatedCandidate = rotatedCandidates[j];
                            // Each entry is a fraction of the segment. It is scaled onto the
                            // segment vector and added to the first endpoint to get the anchor.
                            // For example, 0.5 on a segment from (0,0) to (100,0) anchors at
                            // (50,0).
                            double[] offsets = computeOffsets(rotatedCandidate, segment, slot, count);

                            for (int offsetIndex = 0; offsetIndex < offsets.length; ++offsetIndex) {
                                // A fresh copy per offset, so every candidate owns its box and the
                                // rotated template stays unmoved.
                                YOrientedRectangle newCandidateBox = new YOrientedRectangle(rotatedCandidate);
                                YVector offset = segment.toYVector();
                                offset.scale(offsets[offsetIndex]);
                                YPoint anchorPoint = YVector.add(segment.getFirstEndPoint(), offset);
                                positionBox(newCandidateBox, segment, anchorPoint, slot);
                                if (considerNodes) {
                                    try {
                                        LayoutGraphUtilities.autoFlipBox(newCandidateBox);
                                    } catch (UnsupportedOperationException ex) {
                                        throw unwrapException(ex);
                                    }
                                }

                                // Center placement keeps every sample. For the other placements a
                                // sample is kept only if it lies nearer than PlacementDistances'
                                // maximum to at least one of the references the descriptor
                                // selects.
                                boolean close = true;
                                if (!ppd.isAtCenter()) {
                                    close = false;
                                    double minDistance = Double.MAX_VALUE;
                                    // Each enabled reference lowers minDistance: source or target
                                    // halo box via boxDistance, or the source or target port
                                    // point. With none enabled it stays Double.MAX_VALUE and the
                                    // sample passes only if the threshold is larger.
                                    if (ppd.isAtSource()) {
                                        minDistance = Math.min(minDistance, boxDistance(sourceNodeBounds, newCandidateBox));
                                    }

                                    if (ppd.isAtTarget()) {
                                        minDistance = Math.min(minDistance, boxDistance(targetNodeBounds, newCandidateBox));
                                    }

                                    if (ppd.isAtSourcePort()) {
                                        minDistance = Math.min(minDistance, b.b(newCandidateBox, tail));
                                    }

                                    if (ppd.isAtTargetPort()) {
                                        minDistance = Math.min(minDistance, b.b(newCandidateBox, head));
                                    }

                                    try {
                                        double threshold = PlacementDistances.getMaxDistance(g, edge, ppd, labelerData);
                                        if (minDistance < threshold) {
                                            close = true;
                                        }
                                    } catch (UnsupportedOperationException ex) {
                                        throw unwrapException(ex);
                                    }
                                }

                                if (close) {
                                    newCandidateParameter = label.getLabelModel() == null ? null : label.getLabelModel().createModelParameter(newCandidateBox, el, sl, tl);
                                    EdgeLabelCandidate newCandidate = new EdgeLabelCandidate(newCandidateBox, newCandidateParameter, label, ppd.isOnEdge());
                                    // The profit depends only on the slot and the descriptor, so
                                    // every sample from one slot scores the same.
                                    newCandidate.setCustomProfit(computeProfit(ppd, slot));
                                    candidates.add(newCandidate);
                                }
                            }
                        }

                        ++slotIndex;
                        if (guard != null) {
                            return candidates;
                        }
                    }

                    if (guard != null) {
                        return candidates;
                    }
                }

                return candidates;
            } else {
                YDimension dimension = label.getOrientedBox().getSize();
                Object modelParameter = label.getModelParameter();
                YOrientedRectangle curPlacement = label.getLabelModel().getLabelPlacement(dimension, el, sl, tl, modelParameter);
                EdgeLabelCandidate curCandidate = new EdgeLabelCandidate(curPlacement, modelParameter, label, false);
                candidates.add(curCandidate);
                return candidates;
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Splits a budget of samples across the path's segments. It uses 30 per path, or 15 for graphs
     * with more than 100 edges, and never returns less than 5. Example: a 4-point path (3
     * segments) in a small graph gives floor(30/3)=10. An 8-point path gives floor(30/7)=4, raised
     * to 5.
     */
    private static int sampleCount(LayoutGraph g, YPointPath path) {
        String[] guard = AbstractLabeling.a();
        int count = (int) Math.floor(30.0 / (double) (path.length() - 1));

        try {
            if (g.edgeCount() > 100) {
                count = (int) Math.floor(15.0 / (double) (path.length() - 1));
                if (guard == null) {
                    return Math.max(count, 5);
                }
            }

            if (g.edgeCount() > 500) {
                count = (int) Math.floor(10.0 / (double) (path.length() - 1));
            }

            return Math.max(count, 5);
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Builds the slot list for one segment. Side slots come first because scales, offsets and
     * distances are assigned by the array length and position that step produces.
     */
    private static CandidateSlot[] createSlotSpecs(PreferredPlacementDescriptor ppd, LineSegment segment, boolean reverseRotation) {
        CandidateSlot[] slotSpecs = createSideSlots(ppd, segment, reverseRotation);
        assignScales(slotSpecs);
        assignOffsets(slotSpecs);
        assignDistances(slotSpecs, ppd);
        return slotSpecs;
    }

    /**
     * Chooses the slots for one segment from its direction and the descriptor. An on-edge slot
     * comes first, then at most one pair of kind 0 and at most one pair of kind 2. That makes at
     * most 5 entries; with none chosen, a fixed 5-slot default is used. The array is trimmed to
     * the number filled.
     */
    private static CandidateSlot[] createSideSlots(PreferredPlacementDescriptor ppd, LineSegment segment, boolean reverseRotation) {
        CandidateSlot[] specs = null;
        String[] guard = AbstractLabeling.a();
        boolean leftward = false;

        try {
            // Left and right use an exact zero test on deltaX. Up and down use a 0.001 tolerance
            // on deltaY, so an almost flat segment counts as horizontal.
            leftward = segment.getDeltaX() < 0.0;
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        boolean rightward = false;

        try {
            rightward = segment.getDeltaX() > 0.0;
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        boolean upward = false;

        try {
            upward = segment.getDeltaY() < -0.001;
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        boolean downward = false;

        try {
            downward = segment.getDeltaY() > 0.001;
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        boolean horizontal = false;

        try {
            horizontal = !upward && !downward;
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        boolean isLeftOfEdge = ppd.isLeftOfEdge();
        boolean isRightOfEdge = ppd.isRightOfEdge();
        boolean isOnEdge = ppd.isOnEdge();
        boolean isSideRelativeToEdgeFlow = ppd.isSideRelativeToEdgeFlow();
        boolean isSideAbsoluteWithLeftInNorth = ppd.isSideAbsoluteWithLeftInNorth();
        boolean isSideAbsoluteWithRightInNorth = ppd.isSideAbsoluteWithRightInNorth();
        specs = new CandidateSlot[5];
        int index = 0;

        try {
            if (isOnEdge) {
                // Kind 1 is the on-edge slot. positionBox centers it on the anchor, and
                // createCandidateBoxes treats it as the non-right side.
                specs[index++] = new CandidateSlot((byte) 1, false);
            }

            boolean added = false;
            // Right-of-edge on a downward or horizontal segment (under reverseRotation) or in the
            // listed absolute-side cases gives a pair of kind 0 slots with outward set. Those are
            // positioned on the kind-0 side, but angled with the right-side rules.
            if (isRightOfEdge && (reverseRotation && (downward || horizontal) || !reverseRotation && (downward && (isSideAbsoluteWithLeftInNorth || isSideAbsoluteWithRightInNorth) || rightward && horizontal && isSideAbsoluteWithRightInNorth || leftward && horizontal && isSideAbsoluteWithLeftInNorth))) {
                specs[index++] = new CandidateSlot((byte) 0, true);
                specs[index++] = new CandidateSlot((byte) 0, true);
                added = guard == null;
            }

            // Left-of-edge in the mirrored cases gives a kind 0 pair without outward. This is also
            // the branch that any edge-relative side setting takes when reverseRotation is off.
            if (!added && isLeftOfEdge && (reverseRotation && upward || !reverseRotation && (isSideRelativeToEdgeFlow || upward && (isSideAbsoluteWithLeftInNorth || isSideAbsoluteWithRightInNorth) || rightward && horizontal && isSideAbsoluteWithLeftInNorth || leftward && horizontal && isSideAbsoluteWithRightInNorth))) {
                specs[index++] = new CandidateSlot((byte) 0, false);
                specs[index++] = new CandidateSlot((byte) 0, false);
            }

            added = false;
            // The second test covers the other side of the edge with kind 2 slots. For
            // right-of-edge these are not outward, so they use the right-side angle rules.
            if (isRightOfEdge && (reverseRotation && upward || !reverseRotation && (isSideRelativeToEdgeFlow || upward && (isSideAbsoluteWithLeftInNorth || isSideAbsoluteWithRightInNorth) || rightward && horizontal && isSideAbsoluteWithLeftInNorth || leftward && horizontal && isSideAbsoluteWithRightInNorth))) {
                specs[index++] = new CandidateSlot((byte) 2, false);
                specs[index++] = new CandidateSlot((byte) 2, false);
                added = guard == null;
            }

            // Left-of-edge placed on the kind-2 side gets outward slots. Outward flips the kind 2
            // side to the non-right angle rules in createCandidateBoxes.
            if (!added && isLeftOfEdge && (reverseRotation && (downward || horizontal) || !reverseRotation && (downward && (isSideAbsoluteWithLeftInNorth || isSideAbsoluteWithRightInNorth) || rightward && horizontal && isSideAbsoluteWithRightInNorth || leftward && horizontal && isSideAbsoluteWithLeftInNorth))) {
                specs[index++] = new CandidateSlot((byte) 2, true);
                specs[index++] = new CandidateSlot((byte) 2, true);
            }

            // When the descriptor matched none of the cases, every position is offered: on edge
            // plus both side pairs, all without outward.
            if (index == 0) {
                specs[index++] = new CandidateSlot((byte) 1, false);
                specs[index++] = new CandidateSlot((byte) 0, false);
                specs[index++] = new CandidateSlot((byte) 0, false);
                specs[index++] = new CandidateSlot((byte) 2, false);
                specs[index++] = new CandidateSlot((byte) 2, false);
                return specs;
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        try {
            if (index >= 5) {
                return specs;
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        CandidateSlot[] result = new CandidateSlot[index];

        try {
            for (int i = 0; i < index; ++i) {
                result[i] = specs[i];
                if (guard != null) {
                    return specs;
                }
            }

            return result;
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Slot distances follow a fixed pattern by length, which matches the layout createSideSlots
     * produces. The on-edge slot sits at 0, and each side pair gets one slot at 0 and one at the
     * edge distance. Length 3 gives [0,0,d]; length 5 gives [0,0,d,0,d].
     */
    private static void assignDistances(CandidateSlot[] slotSpecs, PreferredPlacementDescriptor ppd) {
        String[] guard = AbstractLabeling.a();
        double ceiledDistance;

        try {
            // A non-positive preferred distance is replaced by 40. A positive one is rounded up,
            // so 12.3 becomes 13.
            if (ppd.getDistanceToEdge() <= 0.0) {
                ceiledDistance = 40.0;
            } else {
                ceiledDistance = Math.ceil(ppd.getDistanceToEdge());
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        int distance = (int) ceiledDistance;

        try {
            if (slotSpecs.length == 1) {
                slotSpecs[0].distance = 0;
                if (guard == null) {
                    return;
                }
            }

            if (slotSpecs.length == 2) {
                slotSpecs[0].distance = 0;
                slotSpecs[1].distance = distance;
                if (guard == null) {
                    return;
                }
            }

            if (slotSpecs.length == 3) {
                slotSpecs[0].distance = 0;
                slotSpecs[1].distance = 0;
                slotSpecs[2].distance = distance;
                if (guard == null) {
                    return;
                }
            }

            if (slotSpecs.length == 4) {
                slotSpecs[0].distance = 0;
                slotSpecs[1].distance = distance;
                slotSpecs[2].distance = 0;
                slotSpecs[3].distance = distance;
                if (guard == null) {
                    return;
                }
            }

            if (slotSpecs.length == 5) {
                slotSpecs[0].distance = 0;
                slotSpecs[1].distance = 0;
                slotSpecs[2].distance = distance;
                slotSpecs[3].distance = 0;
                slotSpecs[4].distance = distance;
            }

        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Only the full 5-slot layout varies the scale. Its two far slots (indices 2 and 4) get 2,
     * which halves the number of samples computeOffsets takes for them.
     */
    private static void assignScales(CandidateSlot[] slotSpecs) {
        String[] guard = AbstractLabeling.a();

        try {
            if (slotSpecs.length < 5) {
                for (int i = 0; i < slotSpecs.length; ++i) {
                    slotSpecs[i].scale = 1.0;
                    if (guard != null) {
                        break;
                    }
                }

                return;
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        try {
            if (slotSpecs.length == 5) {
                slotSpecs[0].scale = 1.0;
                slotSpecs[1].scale = 1.0;
                slotSpecs[2].scale = 2.0;
                slotSpecs[3].scale = 1.0;
                slotSpecs[4].scale = 2.0;
            }

        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Only the full 5-slot layout shifts sampling. The near slot of each side pair gets offset 1,
     * so its samples fall between the segment's ends rather than on them.
     */
    private static void assignOffsets(CandidateSlot[] slotSpecs) {
        String[] guard = AbstractLabeling.a();

        try {
            if (slotSpecs.length < 5) {
                for (int i = 0; i < slotSpecs.length; ++i) {
                    slotSpecs[i].offset = 0;
                    if (guard != null) {
                        break;
                    }
                }

                return;
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        try {
            if (slotSpecs.length == 5) {
                slotSpecs[0].offset = 0;
                slotSpecs[1].offset = 1;
                slotSpecs[2].offset = 0;
                slotSpecs[3].offset = 1;
                slotSpecs[4].offset = 0;
            }

        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Gives the distance between a node's halo box and a candidate box, as used by the closeness
     * test in getPathCandidates.
     */
    private static double boxDistance(YRectangle r, YOrientedRectangle o) {
        return b.b(r, o);
    }

    /**
     * Scores a slot 1 when its distance matches the desired one within 0.001, and 0 otherwise. A
     * negative preferred distance scores every slot 1. Example: preferred distance 13, slot at 13
     * gives 1, slot at 0 gives 0. A preferred distance of 12.3 gives 0 even at 13, because the
     * slot distance was rounded up.
     */
    private static double computeProfit(PreferredPlacementDescriptor ppd, CandidateSlot slot) {
        String[] guard = AbstractLabeling.a();

        try {
            if (ppd.getDistanceToEdge() < 0.0) {
                return 1.0;
            } else {
                double desiredDistance = 0.0;

                try {
                    // For an on-edge slot of a descriptor that allows on-edge placement, the
                    // desired distance stays 0, since that slot sits on the path.
                    if (slot.kind != 1 || !ppd.isOnEdge() || guard != null) {
                        desiredDistance = ppd.getDistanceToEdge();
                    }
                } catch (UnsupportedOperationException ex) {
                    throw unwrapException(ex);
                }

                try {
                    return Math.abs(desiredDistance - (double) slot.distance) < 0.001 ? 1.0 : 0.0;
                } catch (UnsupportedOperationException ex) {
                    throw unwrapException(ex);
                }
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Creates an origin-centered box whose up vector is the given vector turned by angleOffset.
     * positionBox moves it later. With a zero offset the vector is used without rotation.
     */
    private static YOrientedRectangle createRotatedBox(YDimension size, YVector vector, double angleOffset) {
        YVector rotated = vector;

        try {
            if (angleOffset != 0.0) {
                rotated = vector.rotate(angleOffset);
            }

            return new YOrientedRectangle(ORIGIN, size, rotated);
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Gives the orientations to try for one slot, all centered at the origin. Non-right slots get
     * at most one absolute and one edge-relative box. Right slots can get up to four of each, from
     * the co-rotating and counter-rotating and 0 and 180 offset choices. If nothing is enabled,
     * one absolute box with the descriptor angle is returned.
     */
    private static YOrientedRectangle[] createCandidateBoxes(IEdgeLabelLayout label, LineSegment segment, CandidateSlot slot) {
        ArrayList boxes = new ArrayList();
        String[] guard = AbstractLabeling.a();
        YDimension size = label.getOrientedBox().getSize();
        YVector slotVector = segment.toYVector();
        // A zero-length segment falls back to the up vector, so the edge-relative orientation
        // stays defined.
        if (slotVector.length() == 0.0) {
            slotVector = UP_VECTOR;
        }

        PreferredPlacementDescriptor descriptor = label.getPreferredPlacementDescriptor();
        double angleOffset = descriptor.getAngle();
        // Turning the segment direction by -π/2 gives the up vector for labels oriented relative
        // to the edge flow.
        YVector rotatedVector = slotVector.rotate(-1.5707963267948966);
        rotatedVector.norm();

        try {
            // The on-edge slot, kind 0 without outward and kind 2 with outward count as the
            // non-right side. Kind 0 with outward and kind 2 without it use the right-side angle
            // rules.
            boolean rightSide = !(slot.kind == 1 || slot.kind == 0 && !slot.outward || slot.kind == 2 && slot.outward);
            if (!rightSide) {
                if (descriptor.isAngleAbsolute()) {
                    boxes.add(createRotatedBox(size, UP_VECTOR, angleOffset));
                }

                if (descriptor.isAngleRelativeToEdgeFlow()) {
                    boxes.add(createRotatedBox(size, rotatedVector, angleOffset));
                    rightSide = guard != null;
                }
            }

            if (rightSide) {
                if (descriptor.isAngleAbsolute()) {
                    if (descriptor.isAngleOnRightSideCoRotating()) {
                        if (descriptor.isAngleOffsetOnRightSideZero()) {
                            boxes.add(createRotatedBox(size, UP_VECTOR, angleOffset));
                        }

                        if (descriptor.isAngleOffsetOnRightSide180()) {
                            // Adding π gives the upside-down variant. Counter-rotating variants
                            // below negate the offset before adding it.
                            boxes.add(createRotatedBox(size, UP_VECTOR, angleOffset + Math.PI));
                        }
                    }

                    if (descriptor.isAngleOnRightSideCounterRotating()) {
                        if (descriptor.isAngleOffsetOnRightSideZero()) {
                            boxes.add(createRotatedBox(size, UP_VECTOR, -angleOffset));
                        }

                        if (descriptor.isAngleOffsetOnRightSide180()) {
                            boxes.add(createRotatedBox(size, UP_VECTOR, -angleOffset + Math.PI));
                        }
                    }
                }

                if (descriptor.isAngleRelativeToEdgeFlow()) {
                    if (descriptor.isAngleOnRightSideCoRotating()) {
                        if (descriptor.isAngleOffsetOnRightSideZero()) {
                            boxes.add(createRotatedBox(size, rotatedVector, angleOffset));
                        }

                        if (descriptor.isAngleOffsetOnRightSide180()) {
                            boxes.add(createRotatedBox(size, rotatedVector, angleOffset + Math.PI));
                        }
                    }

                    if (descriptor.isAngleOnRightSideCounterRotating()) {
                        if (descriptor.isAngleOffsetOnRightSideZero()) {
                            boxes.add(createRotatedBox(size, rotatedVector, -angleOffset));
                        }

                        if (descriptor.isAngleOffsetOnRightSide180()) {
                            boxes.add(createRotatedBox(size, rotatedVector, -angleOffset + Math.PI));
                        }
                    }
                }
            }

            if (boxes.size() == 0) {
                boxes.add(createRotatedBox(size, UP_VECTOR, angleOffset));
                return (YOrientedRectangle[]) boxes.toArray(new YOrientedRectangle[boxes.size()]);
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        return (YOrientedRectangle[]) boxes.toArray(new YOrientedRectangle[boxes.size()]);
    }

    /**
     * Moves a box so that it is centered on the anchor (on-edge slot), or so that its nearest
     * corner lies exactly slot.distance from the segment's line, on the side chosen by the slot
     * kind.
     */
    private static void positionBox(YOrientedRectangle box, LineSegment segment, YPoint anchor, CandidateSlot slot) {
        String[] guard = AbstractLabeling.a();

        try {
            if (slot.kind == 1) {
                box.setCenter(anchor.x, anchor.y);
                if (guard == null) {
                    return;
                }
            }
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }

        // Kind 0 uses the negated unit normal, so kinds 0 and 2 fall on opposite sides of the
        // segment.
        YVector outward = YVector.orthoNormal(segment.toYVector());
        if (slot.kind == 0) {
            outward = new YVector(-outward.getX(), -outward.getY());
        }

        // Pushing the center out by distance + width + height puts the whole box clear of the
        // line, since that exceeds half of any box diagonal. The nearest-corner measurement then
        // lies on the right side.
        double alpha = (double) slot.distance + box.getWidth() + box.getHeight();
        outward.scale(alpha);
        YPoint origCenter = YVector.add(anchor, outward);
        box.setCenter(origCenter.x, origCenter.y);
        double boxDist = distanceToSegment(segment, YOrientedRectangle.calcPoints(box));
        YVector inward = new YVector(-outward.getX(), -outward.getY());
        inward.norm();
        // Pulls the box back by the surplus. Example: a horizontal segment, an axis-aligned 20x10
        // box and distance 10. The center is pushed 40 out, so the nearest corners are at 35. It
        // then moves in by 25, to a center at 15 with the corners at 10.
        inward.scale(boxDist - Math.abs((double) slot.distance));
        YPoint shiftedCenter = YVector.add(origCenter, inward);
        box.setCenter(shiftedCenter.x, shiftedCenter.y);
    }

    /**
     * Gives the smallest line distance over the given points. positionBox passes the box's
     * corners, so the result is the gap between the box and the line.
     */
    private static double distanceToSegment(LineSegment segment, YPoint[] points) {
        double result = Double.MAX_VALUE;
        String[] guard = AbstractLabeling.a();

        try {
            for (int i = 0; i < points.length; ++i) {
                double dist = distanceToSegment(segment, points[i]);
                if (guard != null) {
                    return dist;
                }

                if (dist < result) {
                    result = dist;
                }

                if (guard != null) {
                    break;
                }
            }

            return result;
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Gives the fractions of the segment at which to anchor samples. The count depends on how many
     * box lengths fit on the segment, divided by slot.scale. It is clamped between 3 and
     * maxCandidateCount and then made odd, so it can exceed the maximum by one.
     */
    private static double[] computeOffsets(YOrientedRectangle orientedBox, LineSegment segment, CandidateSlot slot, int maxCandidateCount) {
        YPoint origin = orientedBox.getCenter();
        YVector vector = segment.toYVector();
        String[] guard = AbstractLabeling.a();
        vector.norm();
        // A ray from the box center along the segment, at least as long as the box, always leaves
        // the box. Twice the distance to where it crosses the border is the box's extent along the
        // segment.
        vector.scale(Math.max(orientedBox.getWidth(), orientedBox.getHeight()));
        YPoint end = YVector.add(origin, vector);
        YPoint intersectionPoint = YOrientedRectangle.intersectionPoint(orientedBox, new LineSegment(origin, end), 0.0);
        double apothem = 1.0;

        try {
            if (intersectionPoint != null) {
                // If no crossing is found the extent stays 1, which yields many samples that the
                // clamp to maxCandidateCount then limits.
                apothem = 2.0 * YPoint.distance(origin, intersectionPoint);
            }

            int candidateCount = (int) Math.floor(segment.length() / (apothem * slot.scale));
            candidateCount = Math.min(Math.max(candidateCount, 3), maxCandidateCount);
            // An odd count puts one sample exactly at the segment midpoint when offset is 0.
            if (candidateCount % 2 == 0) {
                ++candidateCount;
            }

            // Example: a 100-long segment, extent 20, scale 1, maximum 10 gives 5 samples. With
            // offset 0 the step is 1/4, giving 0, .25, .5, .75, 1. With offset 1 the step is 1/6,
            // giving 1/6 to 5/6 and skipping the endpoints.
            double step = 1.0 / (double) ((candidateCount - 1) + 2 * slot.offset);
            double[] offsets = new double[candidateCount];
            int count = 0;
            int i = slot.offset;

            while (i < candidateCount + slot.offset) {
                offsets[count++] = step * (double) i++;
                if (guard != null) {
                    return offsets;
                }
            }

            // The last fraction is set to exactly 1.0 so that rounding in step * i cannot leave
            // the sample short of the endpoint.
            if (slot.offset == 0) {
                offsets[candidateCount - 1] = 1.0;
            }

            return offsets;
        } catch (UnsupportedOperationException ex) {
            throw unwrapException(ex);
        }
    }

    /**
     * Perpendicular distance from the point to the infinite line through the segment, not to the
     * segment itself: the squared distance to the first endpoint minus the squared projection.
     * Example: from (0,0) to (10,0), the point (3,4) gives 25 - 900/100 = 16, so 4. The point
     * (20,4) also gives 4.
     */
    private static double distanceToSegment(LineSegment segment, YPoint point) {
        YPoint start1 = segment.getFirstEndPoint();
        YPoint end1 = segment.getSecondEndPoint();
        double r_numerator = (point.x - start1.x) * (end1.x - start1.x) + (point.y - start1.y) * (end1.y - start1.y);
        double r_denom = (end1.x - start1.x) * (end1.x - start1.x) + (end1.y - start1.y) * (end1.y - start1.y);
        double dist = (point.x - start1.x) * (point.x - start1.x) + (point.y - start1.y) * (point.y - start1.y) - r_numerator * r_numerator / r_denom;
        // Floating-point cancellation can make the difference slightly negative for points on the
        // line. Clamping to zero keeps sqrt from returning NaN.
        if (dist < 0.0) {
            dist = 0.0;
        }

        return Math.sqrt(dist);
    }

    /**
     * Returns its argument unchanged, so every catch block in this class rethrows the very
     * exception it caught.
     */
    private static UnsupportedOperationException unwrapException(UnsupportedOperationException e) {
        return e;
    }

    /**
     * Describes one placement slot: which side or on-edge position it uses, and how it is sampled
     * and scored.
     */
    private static class CandidateSlot {
        /**
         * 0 and 2 are the two sides of the segment, and 1 is on the edge. This matches the byte
         * values createSideSlots passes in.
         */
        byte kind;
        /**
         * Selects the right-side angle rules in createCandidateBoxes for kind 0, and the non-right
         * rules for kind 2.
         */
        boolean outward;
        /**
         * Divides the number of samples along the segment in computeOffsets. It is 1 except for
         * the far slots of the 5-slot layout.
         */
        double scale;
        /**
         * 0 samples from end to end of the segment; 1 shifts the samples inward by one step.
         */
        int offset;
        /**
         * Target gap between the box and the segment line that positionBox enforces; computeProfit
         * compares it against the preferred distance.
         */
        int distance;

        CandidateSlot(byte kind, boolean outward) {
            this.kind = kind;
            this.outward = outward;
        }
    }
}
