/*
 * Scores label candidates so a labeling algorithm can prefer some positions over others. The
 * constructor finds the largest candidate box area as a normalizer and gives every candidate a
 * dense index and a link to its group. It then precomputes two per-candidate scores: one for
 * closeness to the preferred edge distance and one for fit to the preferred placement. The
 * package-level add methods then add overlap ratios into per-candidate arrays. getProfit folds all
 * of these into a weighted average, optionally blended with a delegate model, so it reflects only
 * the add calls made before it runs.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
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
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every array field below is indexed by the number stored for a candidate in candidateIndices, so
 * all arrays share the same length and order. Any candidate passed to getProfit or an add method
 * must have come from the groups given to the constructor; otherwise the index lookup yields null
 * and unboxing throws a NullPointerException.
 */
class LabelProfitModel implements IProfitModel {
    static final double haloThreshold = 10.0D;
    static final double maxLabelDistance = 100.0D;
    static final double defaultGap = 50.0D;
    static final double overlapTolerance = 5.0D;
    /**
     * Same value as the literal 800 upper bound that placementDistance applies to its result.
     */
    private static final double maxProfitDistance = 800.0D;
    /**
     * Maps each edge to a double array; placementDistance reads entries 0 to 3 and throws
     * IllegalStateException when an edge has no entry.
     */
    private final IEdgeMap edgeDistanceMap;
    private double nodeOverlapWeight;
    private double nodeBoundsWeight;
    private double edgeOverlapWeight;
    private double labelNodeWeight;
    private double areaWeight;
    private double countWeight;
    private double sideWeight;
    private double centerWeight;
    private double customWeight;
    /**
     * Share of the delegate's profit in getProfit; setBlendFactor keeps it within 0 to 1.
     */
    private double blendFactor;
    private static final double TOLERANCE = 0.51D;
    private static final int defaultNegativeDistance = 40;
    /**
     * Keys are the candidates themselves, so lookups depend on LabelCandidate equality and
     * hashing.
     */
    private Map<Object, Object> candidateIndices;
    private Map<Object, Object> candidateGroups;
    /**
     * Running sums of overlap ratios, all starting at 0; in getProfit any sum above 1 removes its
     * term entirely.
     */
    private double[] nodeOverlaps;
    /**
     * Sum of new minus old overlap ratios, so it can be negative when nodes move away from a
     * label.
     */
    private double[] nodeMoveDeltas;
    private double[] edgeOverlaps;
    private double[] labelOverlaps;
    /**
     * Area of the largest candidate box, used to scale the area term of getProfit.
     */
    private double totalArea;
    /**
     * Filled once by fillCandidateMetrics from preferredDistanceProfit, or set to 1 for fixed
     * groups.
     */
    private double[] edgeProfits;
    /**
     * Filled once by fillCandidateMetrics from placementProfit, or set to 1 for fixed groups.
     */
    private double[] sideProfits;
    private IProfitModel delegate;
    private static final double DEFAULT_DISTANCE_CAP = 100.0D;

    public double getBlendFactor() {
        return blendFactor;
    }

    public void setBlendFactor( double blendFactor ) {
        // Out-of-range values are clamped rather than rejected: 1.5 becomes 1.0 and -0.2 becomes
        // 0.0.
        if (blendFactor < 0.0D) {
            this.blendFactor = 0.0D;
        } else if (blendFactor > 1.0D) {
            this.blendFactor = 1.0D;
        } else {
            this.blendFactor = blendFactor;
        }

    }

    /**
     * The order matters: indexCandidates must run before the arrays are sized from its count.
     * fillCandidateMetrics runs last because it looks up those indices and writes into edgeProfits
     * and sideProfits.
     */
    public LabelProfitModel( CandidateGroup[] groups, LayoutGraph graph, IEdgeMap edgeDistanceMap ) {
        this.nodeOverlapWeight = 3.0D;
        this.nodeBoundsWeight = 3.0D;
        this.edgeOverlapWeight = 1.5D;
        this.labelNodeWeight = 1.0D;
        this.areaWeight = 1.0D;
        this.countWeight = 2.0D;
        this.sideWeight = 1.0D;
        this.centerWeight = 1.0D;
        this.customWeight = 1.0D;
        this.blendFactor = 0.1D;
        this.edgeDistanceMap = edgeDistanceMap;
        this.candidateIndices = new HashMap<>();
        this.candidateGroups = new HashMap<>();
        this.totalArea = this.maxCandidateArea( groups );
        int count = this.indexCandidates( groups );
        this.nodeOverlaps = new double[ count ];
        this.nodeMoveDeltas = new double[ count ];
        this.edgeOverlaps = new double[ count ];
        this.labelOverlaps = new double[ count ];
        this.edgeProfits = new double[ count ];
        this.sideProfits = new double[ count ];
        this.fillCandidateMetrics( groups, graph );
    }

    public double getNodeOverlapWeight() {
        return this.nodeOverlapWeight;
    }

    public void setNodeOverlapWeight( double weight ) {
        this.nodeOverlapWeight = weight;
    }

    public double getCenterWeight() {
        return this.centerWeight;
    }

    public void setCenterWeight( double centerWeight ) {
        this.centerWeight = centerWeight;
    }

    public double getEdgeOverlapWeight() {
        return this.edgeOverlapWeight;
    }

    public void setEdgeOverlapWeight( double weight ) {
        this.edgeOverlapWeight = weight;
    }

    public double getAreaWeight() {
        return this.areaWeight;
    }

    public void setAreaWeight( double weight ) {
        this.areaWeight = weight;
    }

    public double getCountWeight() {
        return this.countWeight;
    }

    public void setCountWeight( double weight ) {
        this.countWeight = weight;
    }

    public double getSideWeight() {
        return this.sideWeight;
    }

    public void setSideWeight( double weight ) {
        this.sideWeight = weight;
    }

    public double getCustomWeight() {
        return this.customWeight;
    }

    public void setCustomWeight( double weight ) {
        this.customWeight = weight;
    }

    public double getNodeBoundsWeight() {
        return this.nodeBoundsWeight;
    }

    public void setNodeBoundsWeight( double nodeBoundsWeight ) {
        this.nodeBoundsWeight = nodeBoundsWeight;
    }

    public double getLabelNodeWeight() {
        return this.labelNodeWeight;
    }

    public void setLabelNodeWeight( double labelNodeWeight ) {
        this.labelNodeWeight = labelNodeWeight;
    }

    @Override
    public double getProfit( LabelCandidate candidate ) {
        // Sum of the largest contribution each term can normally make, so dividing by it scales
        // the profit. With default weights and both penalties 1 it is 3 + 1.5 + 1 + 2 + 1 + 1 + 1
        // + 3 + 1 = 14.5. Returning 0 for a zero sum avoids a division by zero.
        double weightSum = this.nodeOverlapWeight * candidate.getNodeOverlapPenalty() + this.edgeOverlapWeight * candidate.getEdgeOverlapPenalty() + this.sideWeight + this.countWeight + this.areaWeight + this.centerWeight + this.customWeight + this.nodeBoundsWeight + this.labelNodeWeight;
        if( weightSum == 0.0D ) {
            return 0.0D;
        }

        int index = ( ( Number )this.candidateIndices.get( candidate ) ).intValue();
        // Custom, placement-side and preferred-distance terms; the last uses centerWeight as its
        // weight.
        double value = candidate.getCustomProfit() * this.customWeight + this.sideProfits[ index ] * this.sideWeight + this.edgeProfits[ index ] * this.centerWeight;

        // each accumulated overlap reduces its share; overlaps above 1 cancel it completely
        double factor;
        if( this.edgeOverlaps[ index ] > 1.0D ) {
            factor = 0.0D;
        } else {
            // Example: an accumulated edge overlap of 0.3 gives factor 0.7, adding 0.7 * 1.5 *
            // penalty with the default weight.
            factor = 1.0D - this.edgeOverlaps[ index ];
        }

        value += factor * this.edgeOverlapWeight * candidate.getEdgeOverlapPenalty();
        if( this.nodeOverlaps[ index ] > 1.0D ) {
            factor = 0.0D;
        } else {
            factor = 1.0D - this.nodeOverlaps[ index ];
        }

        value += factor * this.nodeOverlapWeight * candidate.getNodeOverlapPenalty();
        // A negative move delta makes this factor exceed 1, so the node-bounds term can contribute
        // more than its weight.
        if( this.nodeMoveDeltas[ index ] > 1.0D ) {
            factor = 0.0D;
        } else {
            factor = 1.0D - this.nodeMoveDeltas[ index ];
        }

        value += factor * this.nodeBoundsWeight;
        if( this.labelOverlaps[ index ] > 1.0D ) {
            factor = 0.0D;
        } else {
            factor = 1.0D - this.labelOverlaps[ index ];
        }

        value += factor * this.labelNodeWeight;
        // Candidates with fewer alternatives score higher: a group of 4 adds 0.25 * countWeight,
        // which is 0.5 by default.
        value += 1.0D / ( ( CandidateGroup )this.candidateGroups.get( candidate ) ).getCandidateList().size() * this.countWeight;
        double vBox = candidate.getBox().getHeight() * candidate.getBox().getWidth();
        // Example: a 20 by 10 box with the largest box at 400 adds 200 / 400 * areaWeight = 0.5.
        value += vBox / this.totalArea * this.areaWeight;
        value /= weightSum;
        // mix in the delegate model's profit according to the blend factor
        return this.delegate != null && this.blendFactor > 0.0D ? this.delegate.getProfit( candidate ) * this.blendFactor + value * ( 1.0D - this.blendFactor ) : value;
    }

    /**
     * Returns 0 for labels not owned by an edge. For edge labels it takes the smallest value b.b
     * gives over every path segment and every box point from calcPoints. That minimum is compared
     * with the preferred distance to the edge, and the profit falls off linearly to 0 over a gap
     * of 100. Example: minimum 30 and preferred 10 give a gap of 20 and a profit of 0.8.
     */
    private double preferredDistanceProfit( LayoutGraph graph, LabelCandidate candidate ) {
        ILabelLayout owner = candidate.getOwner();
        if( !( owner instanceof IEdgeLabelLayout ) ) {
            return 0.0D;
        } else {
            YPoint[] candidateVertices = YOrientedRectangle.calcPoints( candidate.getBox() );
            double minDistance = Double.MAX_VALUE;
            IPointCursor cursor = graph.getPath( ownerEdge( owner, graph ) ).points();
            // The first point starts the first segment; each loop pass forms a segment from the
            // previous point to the current one. A path with a single point never enters the loop,
            // so minDistance stays at Double.MAX_VALUE and the profit is 0.
            YPoint lastSegmentEndPoint = cursor.point();
            cursor.next();

            double distanceFromPreferred;
            while( cursor.ok() ) {
                LineSegment segment = new LineSegment( lastSegmentEndPoint, cursor.point() );

                for( int i = 0; i < candidateVertices.length; ++i ) {
                    double distance = b.b( segment, candidateVertices[ i ] );
                    if( distance < minDistance ) {
                        minDistance = distance;
                    }
                }

                lastSegmentEndPoint = cursor.point();
                cursor.next();
            }

            double desiredDistance = ( ( IEdgeLabelLayout )owner ).getPreferredPlacementDescriptor().getDistanceToEdge();
            // A negative preferred distance is treated as 0.
            distanceFromPreferred = Math.abs( minDistance - Math.max( 0.0D, desiredDistance ) );
            return distanceFromPreferred > 100.0D ? 0.0D : 1.0D - distanceFromPreferred / 100.0D;
        }
    }

    private static Edge ownerEdge( ILabelLayout label, LayoutGraph graph ) {
        return graph.getOwner( ( IEdgeLabelLayout )label );
    }

    /**
     * Chooses which of the edge's four stored distances applies to the placement. A port flag set
     * without its matching end flag picks entries 0 and/or 2. Otherwise a source or target flag
     * picks entries 1 and/or 3, and with no such flags the result stays 0. A center placement
     * raises the floor to 0.3 of the edge path length but at least 100, and the final value is
     * capped at 800.
     */
    static final double placementDistance( LayoutGraph graph, Edge edge, PreferredPlacementDescriptor placement, IEdgeMap edgeDistanceMap ) {
        double[] distances = ( double[] )edgeDistanceMap.get( edge );
        if( distances == null ) {
            throw new IllegalStateException( "No distances found!" );
        } else {
            double result = 0.0D;
            if( placement.isAtSourcePort() && !placement.isAtSource() || placement.isAtTargetPort() && !placement.isAtTarget() ) {
                if( placement.isAtSourcePort() && placement.isAtTargetPort() ) {
                    result = Math.max( distances[ 0 ], distances[ 2 ] );
                } else if( placement.isAtSourcePort() ) {
                    result = distances[ 0 ];
                } else {
                    result = distances[ 2 ];
                }
            } else if( placement.isAtSource() || placement.isAtTarget() ) {
                // With both source and target port allowed, the larger of entries 1 and 3 is used.
                if( placement.isAtSource() && placement.isAtTargetPort() ) {
                    result = Math.max( distances[ 1 ], distances[ 3 ] );
                } else if( placement.isAtSource() ) {
                    result = distances[ 1 ];
                } else {
                    result = distances[ 3 ];
                }
            }

            double maxInitialLabelDistance = 0.0D;
            if( placement.isAtCenter() ) {
                // Example: a path length of 500 gives 150, while a path length of 200 gives the
                // floor of 100.
                maxInitialLabelDistance = Math.max( AbstractLabeling.getEdgePathLength( graph, edge ) * 0.3D, 100.0D );
            }

            return Math.min( Math.max( result, maxInitialLabelDistance ), 800.0D );
        }
    }

    /**
     * Returns 0 for labels not owned by an edge. Otherwise it scores only the kinds of placement
     * the descriptor restricts. When both position and side are restricted, the side score counts
     * twice: a port score of 0.4 and a segment score of 1 give (0.4 + 2) / 3 = 0.8. When neither
     * is restricted the candidate gets the full 1.
     */
    private double placementProfit( LayoutGraph graph, LabelCandidate candidate ) {
        ILabelLayout owner = candidate.getOwner();
        if( !( owner instanceof IEdgeLabelLayout ) ) {
            return 0.0D;
        } else {
            PreferredPlacementDescriptor placement = ( ( IEdgeLabelLayout )owner ).getPreferredPlacementDescriptor();
            Edge edge = ownerEdge( owner, graph );
            // a placement allowing every position along (or beside) the edge counts as unrestricted
            boolean atEndPoint = !( placement.isAtSource() && placement.isAtCenter() && placement.isAtTarget() ) && ( placement.isAtSource() || placement.isAtCenter() || placement.isAtTarget() || placement.isAtSourcePort() || placement.isAtTargetPort() );
            // Same rule for sides: all three side flags set, or none set, counts as unrestricted.
            boolean isLeftRight = !( placement.isLeftOfEdge() && placement.isRightOfEdge() && placement.isOnEdge() ) && ( placement.isLeftOfEdge() || placement.isRightOfEdge() || placement.isOnEdge() );
            if( atEndPoint && isLeftRight ) {
                return ( portProfit( graph, edge, candidate, placement ) + 2.0D * segmentProfit( graph, edge, candidate, placement ) ) / 3.0D;
            } else if( atEndPoint ) {
                return portProfit( graph, edge, candidate, placement );
            } else {
                return isLeftRight ? segmentProfit( graph, edge, candidate, placement ) : 1.0D;
            }
        }
    }

    /**
     * Starts a product at 1 and, for each allowed anchor closer than labelLength, multiplies in
     * distance / labelLength; it returns 1 minus the product, so closer anchors give a higher
     * profit. Example: labelLength 100 and a source-port distance of 25 give a product of 0.25 and
     * a profit of 0.75. If the only allowed anchor is beyond labelLength, the product stays 1 and
     * the profit is 0.
     */
    private double portProfit( LayoutGraph graph, Edge edge, LabelCandidate candidate, PreferredPlacementDescriptor placement ) {
        double profit = 1.0D;
        // Threshold for the node halo checks: a value up to 10 returns the full profit at once.
        double minOverlapDistance = 10.0D;
        YPoint edgeEndPoint;
        double distance;
        double labelLength = placementDistance( graph, edge, placement, this.edgeDistanceMap );
        YOrientedRectangle labelBox = candidate.getBox();
        if( placement.isAtSourcePort() ) {
            // The path is clipped on both node bounds with no inset, so its first point lies on
            // the source node's border. When clipping leaves no points, the absolute source point
            // is used instead.
            YPointPath edgePath = LayoutGraphUtilities.clipEdgePathOnBounds( graph.getEdgeLayout( edge ), graph.getNodeLayout( edge.source() ), graph.getNodeLayout( edge.target() ), 0.0D );
            if( edgePath.length() > 0 ) {
                edgeEndPoint = edgePath.getFirst();
            } else {
                edgeEndPoint = graph.getSourcePointAbs( edge );
            }

            distance = b.b( labelBox, edgeEndPoint );
            // A port within 5 in absolute terms counts as touching and returns the full profit
            // without checking other anchors.
            if( Math.abs( distance ) <= 5.0D ) {
                return 1.0D;
            }

            if( distance < labelLength ) {
                profit *= distance / labelLength;
            }
        }

        if( placement.isAtTargetPort() ) {
            YPointPath edgePath = LayoutGraphUtilities.clipEdgePathOnBounds( graph.getEdgeLayout( edge ), graph.getNodeLayout( edge.source() ), graph.getNodeLayout( edge.target() ), 0.0D );
            if( edgePath.length() > 0 ) {
                edgeEndPoint = edgePath.getLast();
            } else {
                edgeEndPoint = graph.getTargetPointAbs( edge );
            }

            distance = b.b( labelBox, edgeEndPoint );
            if( Math.abs( distance ) <= 5.0D ) {
                return 1.0D;
            }

            if( distance < labelLength ) {
                profit *= distance / labelLength;
            }
        }

        if( placement.isAtSource() ) {
            distance = b.b( NodeHalo.getHaloBox( graph, edge.source() ), labelBox );
            if( distance <= minOverlapDistance ) {
                return 1.0D;
            }

            if( distance < labelLength ) {
                profit *= distance / labelLength;
            }
        }

        if( placement.isAtTarget() ) {
            distance = b.b( NodeHalo.getHaloBox( graph, edge.target() ), labelBox );
            if( distance <= minOverlapDistance ) {
                return 1.0D;
            }

            if( distance < labelLength ) {
                profit *= distance / labelLength;
            }
        }

        if( placement.isAtCenter() ) {
            YPointPath edgePath = graph.getPath( edge );
            // Picks the middle segment of the path: a path of length 5 gives index 2, and a path
            // of length 4 gives index 1.
            double relativeCenterSegmentIndex = Math.floor( ( double )( edgePath.length() - 1 ) * 0.5D );
            LineSegment centerSegment = edgePath.getLineSegment( ( int )relativeCenterSegmentIndex );
            distance = b.b( labelBox, YPoint.midPoint( centerSegment.getFirstEndPoint(), centerSegment.getSecondEndPoint() ) );
            if( distance < labelLength ) {
                profit *= distance / labelLength;
            }
        }

        return 1.0D - profit;
    }

    /**
     * For a path with several segments, the best score over all segments wins. A segment qualifies
     * when b.b gives less than labelSize, its bounds meet the candidate's bounding box, and it
     * lies on an allowed side. A qualifying segment scores 1 when it runs along the box and 0.5
     * otherwise. A single-segment path scores 1 or 0 on the side test alone.
     */
    private double segmentProfit( LayoutGraph graph, Edge edge, LabelCandidate candidate, PreferredPlacementDescriptor placement ) {
        YPointPath edgePath = graph.getPath( edge );
        if( edgePath.getLineSegmentCount() > 1 ) {
            double segmentProfit = 0.0D;
            int index = 0;
            // A negative preferred distance falls back to 40; otherwise a small margin is added,
            // so a preferred distance of 10 gives 11.02.
            double labelSize = placement.getDistanceToEdge() < 0.0D ? 40.0D : placement.getDistanceToEdge() + 1.02D;
            ILineSegmentCursor cursor = edgePath.lineSegments();

            while( cursor.ok() ) {
                LineSegment segment = cursor.lineSegment();
                double distance = b.b( candidate.getBox(), segment );
                if( distance < labelSize && intersectsBounds( candidate.getBoundingBox(), segment ) && isSegmentOnAllowedSide( candidate, segment ) ) {
                    if( isSegmentAlongBox( segment, candidate ) ) {
                        segmentProfit = Math.max( segmentProfit, 1.0D );
                    } else {
                        segmentProfit = Math.max( segmentProfit, 0.5D );
                    }
                }

                cursor.next();
                ++index;
            }

            return segmentProfit;
        } else {
            return isSegmentOnAllowedSide( candidate, edgePath.getLineSegment( 0 ) ) ? 1.0D : 0.0D;
        }
    }

    /**
     * Checks overlap of the two bounding intervals on each axis; touching counts when the label
     * bounds start first (>=) but not when the segment starts first or at the same coordinate (>).
     * Segments narrower than 0.51 in width need only a y overlap, and those flatter than 0.51 need
     * only an x overlap. Any other segment passes if either axis overlaps.
     */
    private static boolean intersectsBounds( YRectangle bounds, LineSegment segment ) {
        YRectangle segmentBounds = segment.getBoundingBox();
        boolean intersectsY;
        if( bounds.getY() < segmentBounds.getY() ) {
            intersectsY = bounds.getY() + bounds.getHeight() >= segmentBounds.getY();
        } else {
            intersectsY = segmentBounds.getY() + segmentBounds.getHeight() > bounds.getY();
        }

        boolean intersectsX;
        if( bounds.getX() < segmentBounds.getX() ) {
            intersectsX = bounds.getX() + bounds.getWidth() >= segmentBounds.getX();
        } else {
            intersectsX = segmentBounds.getX() + segmentBounds.getWidth() > bounds.getX();
        }

        if( segmentBounds.getWidth() < 0.51D ) {
            return intersectsY;
        } else if( segmentBounds.getHeight() < 0.51D ) {
            return intersectsX;
        } else {
            return intersectsX || intersectsY;
        }
    }

    private static boolean isSegmentAlongBox( LineSegment segm, LabelCandidate candidate ) {
        YOrientedRectangle box = candidate.getBox();
        // An unrotated box, whose up vector is (0, -1), counts as along any segment.
        if( box.getUpX() == 0.0D && box.getUpY() == -1.0D ) {
            return true;
        } else {
            // (-upY, upX) is the box's width direction. The segment counts as parallel when the
            // angle is within 0.51 degrees of 0, 180 or 360.
            double angle = Geom.toDegrees( YVector.angle( segm.toYVector(), new YVector( -box.getUpY(), box.getUpX() ) ) );
            return angle < 0.51D || Math.abs( angle - 180.0D ) < 0.51D || Math.abs( angle - 360.0D ) < 0.51D;
        }
    }

    /**
     * Labels not owned by an edge always pass. A box that the segment intersects under the -1.02
     * argument passes only for on-edge placements. Otherwise the test depends on whether the
     * segment is horizontal and on the descriptor's side flags. Relative-to-flow modes also look
     * at the direction in which the segment runs.
     */
    private static boolean isSegmentOnAllowedSide( LabelCandidate candidate, LineSegment segm ) {
        if( !( candidate.getOwner() instanceof IEdgeLabelLayout ) ) {
            return true;
        } else {
            PreferredPlacementDescriptor placement = ( ( IEdgeLabelLayout )candidate.getOwner() ).getPreferredPlacementDescriptor();
            YOrientedRectangle box = candidate.getBox();
            YPoint center = box.getCenter();
            boolean passingTheLabelLeft = segm.getDeltaX() < 0.0D;
            boolean passingTheLabelRight = segm.getDeltaX() > 0.0D;
            boolean passingTheLabelTop = segm.getDeltaY() < -0.51D;
            boolean passingTheLabelBottom = segm.getDeltaY() > 0.51D;
            // Horizontal here means the y change is at most 0.51 in either direction, so nearly
            // horizontal segments are included. Vertical and oblique segments take the orientation
            // branch.
            boolean isSegmHorizontal = !passingTheLabelTop && !passingTheLabelBottom;
            boolean sideRelativeToEdgeFlow = placement.isSideRelativeToEdgeFlow();
            boolean sideAbsoluteWithLeftInNorth = placement.isSideAbsoluteWithLeftInNorth();
            boolean sideAbsoluteWithRightInNorth = placement.isSideAbsoluteWithRightInNorth();
            boolean leftOfEdge = placement.isLeftOfEdge();
            boolean rightOfEdge = placement.isRightOfEdge();
            boolean onEdge = placement.isOnEdge();
            if( YOrientedRectangle.intersects( box, segm, -1.02D ) ) {
                return onEdge;
            } else if( isSegmHorizontal ) {
                double segmY = segm.getFirstEndPoint().getY();
                double boxY = center.getY();
                // The box centre's y is compared with the segment's first endpoint; smaller y is
                // above. Example: a segment from (0,50) to (100,50) with a box centre at y 30
                // passes for leftOfEdge with sideRelativeToEdgeFlow, since the segment runs
                // rightwards and the box is above.
                return leftOfEdge && sideAbsoluteWithLeftInNorth && boxY < segmY || leftOfEdge && sideAbsoluteWithRightInNorth && boxY > segmY || leftOfEdge && sideRelativeToEdgeFlow && passingTheLabelRight && boxY < segmY || leftOfEdge && sideRelativeToEdgeFlow && passingTheLabelLeft && boxY > segmY || rightOfEdge && sideAbsoluteWithLeftInNorth && boxY > segmY || rightOfEdge && sideAbsoluteWithRightInNorth && boxY < segmY || rightOfEdge && sideRelativeToEdgeFlow && passingTheLabelRight && boxY > segmY || rightOfEdge && sideRelativeToEdgeFlow && passingTheLabelLeft && boxY < segmY;
            } else {
                YPoint higherPoint;
                // higherPoint is the endpoint with the smaller y: the first endpoint when the
                // segment runs upward, otherwise the second.
                if( passingTheLabelTop ) {
                    higherPoint = segm.getFirstEndPoint();
                } else {
                    higherPoint = segm.getSecondEndPoint();
                }

                YPoint lowerPoint;
                if( passingTheLabelTop ) {
                    lowerPoint = segm.getSecondEndPoint();
                } else {
                    lowerPoint = segm.getFirstEndPoint();
                }

                // Example: for a segment from (0,0) down to (0,10), a centre at (5,5) gives
                // orientation 1 and belowLeft true, while a centre at (-5,5) gives -1.
                boolean belowLeft = orientation( higherPoint.x, higherPoint.y, lowerPoint.x, lowerPoint.y, center.x, center.y ) > 0;
                // In both absolute modes belowLeft pairs with leftOfEdge and its negation with
                // rightOfEdge. In relative mode the pairing flips with the segment's vertical
                // direction.
                return belowLeft && sideAbsoluteWithLeftInNorth && leftOfEdge || belowLeft && sideAbsoluteWithRightInNorth && leftOfEdge || belowLeft && sideRelativeToEdgeFlow && passingTheLabelTop && leftOfEdge || belowLeft && sideRelativeToEdgeFlow && passingTheLabelBottom && rightOfEdge || !belowLeft && sideAbsoluteWithLeftInNorth && rightOfEdge || !belowLeft && sideAbsoluteWithRightInNorth && rightOfEdge || !belowLeft && sideRelativeToEdgeFlow && passingTheLabelTop && rightOfEdge || !belowLeft && sideRelativeToEdgeFlow && passingTheLabelBottom && leftOfEdge;
            }
        }
    }

    // sign of the cross product of (x1,y1)-(x,y) and (x2,y2)-(x,y); collinear points are resolved by their position along the line
    static final int orientation( double x, double y, double x1, double y1, double x2, double y2 ) {
        double x01 = x1 - x;
        double y01 = y1 - y;
        double x02 = x2 - x;
        double y02 = y2 - y;
        // Cross product with (x, y) as the origin; its sign tells on which side of the ray to (x1,
        // y1) the point (x2, y2) lies.
        double s = x02 * y01 - y02 * x01;
        // Collinear case: a negative dot product means the second point lies behind the origin,
        // giving -1. Otherwise the second point is compared with the first along the line, and
        // anything not beyond the first gives 0. Example with origin (0,0) and first point (2,0):
        // (1,0) gives 0, (3,0) gives 1 and (-1,0) gives -1.
        if( s == 0.0D ) {
            s = x02 * x01 + y02 * y01;
            if( s > 0.0D ) {
                s = (x02 - x01) * x01 + (y02 - y01) * y01;
                if( s < 0.0D ) {
                    s = 0.0D;
                }
            }
        }

        return s < 0.0D ? -1 : s > 0.0D ? 1 : 0;
    }

    /**
     * Walks every candidate of every group and writes its two precomputed scores at its index. It
     * needs indexCandidates to have filled candidateIndices first.
     */
    private void fillCandidateMetrics( CandidateGroup[] candidateGroups, LayoutGraph graph ) {
        for( int i = 0; i < candidateGroups.length; ++i ) {
            CandidateGroup group = candidateGroups[ i ];
            boolean edgeOverlapFree = group.isFixed();
            ICursor cursor = group.getCandidateList().cursor();

            while( cursor.ok() ) {
                LabelCandidate candidate = ( LabelCandidate )cursor.current();
                int index = ( ( Number )this.candidateIndices.get( candidate ) ).intValue();
                // Groups flagged by isFixed() get full center and side profits without measuring.
                if( edgeOverlapFree ) {
                    this.edgeProfits[ index ] = 1.0D;
                    this.sideProfits[ index ] = 1.0D;
                } else {
                    this.edgeProfits[ index ] = this.preferredDistanceProfit( graph, candidate );
                    this.sideProfits[ index ] = this.placementProfit( graph, candidate );
                }

                cursor.next();
            }
        }

    }

    /**
     * Numbers candidates from 0 in group order, then list order, and returns how many were
     * visited. A candidate that appears twice keeps the later index and group, but both visits are
     * counted, so the arrays get one unused slot.
     */
    private int indexCandidates( CandidateGroup[] candidateGroups ) {
        int index = 0;

        for( int i = 0; i < candidateGroups.length; ++i ) {
            CandidateGroup group = candidateGroups[ i ];

            for( ICursor cursor = group.getCandidateList().cursor(); cursor.ok(); cursor.next() ) {
                LabelCandidate candidate = ( LabelCandidate )cursor.current();
                this.candidateIndices.put( candidate, Integer.valueOf( index++ ) );
                this.candidateGroups.put( candidate, group );
            }
        }

        return index;
    }

    /**
     * Adds the overlap ratio of the candidate's box with the obstacle. Repeated calls accumulate,
     * and once the sum exceeds 1 the node-overlap term of getProfit drops out.
     */
    void addNodeOverlap( LabelCandidate candidate, Node occluding, YRectangle obstacleBounds ) {
        int index = ( ( Number )this.candidateIndices.get( candidate ) ).intValue();
        double overlapArea = LabelOverlapGeometry.overlapRatioWithRect( candidate.getBox(), obstacleBounds );
        this.nodeOverlaps[ index ] += overlapArea;
    }

    /**
     * Measures the given labelBox rather than the candidate's own box, and adds to the same sum
     * that scales the label-node term.
     */
    void addLabelOverlap( LabelCandidate candidate, YOrientedRectangle labelBox, YRectangle obstacleBounds ) {
        int index = ( ( Number )this.candidateIndices.get( candidate ) ).intValue();
        double overlapArea = LabelOverlapGeometry.overlapRatioWithRect( labelBox, obstacleBounds );
        this.labelOverlaps[ index ] += overlapArea;
    }

    /**
     * Adds the change in overlap ratio caused by the node move. Example: a ratio going from 0.2 to
     * 0.5 adds 0.3, while a move away subtracts.
     */
    void addNodeMove( LabelCandidate candidate, Node occluding, YRectangle oldNodeBounds, YRectangle newNodeBounds ) {
        int index = ( ( Number )this.candidateIndices.get( candidate ) ).intValue();
        YOrientedRectangle labelRectangle = candidate.getBox();
        double oldIntersection = LabelOverlapGeometry.overlapRatioWithRect( labelRectangle, oldNodeBounds );
        double newIntersection = LabelOverlapGeometry.overlapRatioWithRect( labelRectangle, newNodeBounds );
        this.nodeMoveDeltas[ index ] += newIntersection - oldIntersection;
    }

    void addEdgeOverlap( LabelCandidate candidate, Edge crossingEdge, LineSegment segment ) {
        int index = ( ( Number )this.candidateIndices.get( candidate ) ).intValue();
        double overlap = LabelOverlapGeometry.segmentOverlapRatio( candidate.getBox(), segment );
        // overlaps with the label's own edge count half
        if( candidate.getOwner() != null && candidate.getOwner() instanceof IEdgeLabelLayout && crossingEdge.getGraph() != null && crossingEdge.getGraph() instanceof LayoutGraph && crossingEdge.equals( ( ( LayoutGraph )crossingEdge.getGraph() ).getOwner( ( IEdgeLabelLayout )candidate.getOwner() ) ) ) {
            overlap /= 2.0D;
        }

        this.edgeOverlaps[ index ] += overlap;
    }

    /**
     * Goes into labelOverlaps at full weight for edge labels and at 0.33 for node labels; other
     * owners add nothing. The index lookup runs first, so an unknown candidate throws even then.
     */
    void addSegmentOverlap( LabelCandidate candidate, YOrientedRectangle labelBounds, LineSegment ls ) {
        double overlap = LabelOverlapGeometry.segmentOverlapRatio( labelBounds, ls );
        int index = ( ( Number )this.candidateIndices.get( candidate ) ).intValue();
        if( candidate.getOwner() instanceof IEdgeLabelLayout ) {
            this.labelOverlaps[ index ] += overlap;
        } else if( candidate.getOwner() instanceof INodeLabelLayout ) {
            this.labelOverlaps[ index ] += overlap * 0.33D;
        }

    }

    /**
     * Only overlaps above 0.5 count, and each adds a flat 0.1 to both candidates. Conflicts alone
     * push a sum above 1, which cancels the label-node term, only after eleven such calls.
     */
    void addConflict( LabelCandidate candidate, LabelCandidate victim, double overlap ) {
        if( overlap > 0.5D ) {
            this.labelOverlaps[ ( ( Number )this.candidateIndices.get( candidate ) ).intValue() ] += 0.1D;
            this.labelOverlaps[ ( ( Number )this.candidateIndices.get( victim ) ).intValue() ] += 0.1D;
        }

    }

    /**
     * Returns the largest width times height over all candidates, or 0 when there are none.
     */
    private double maxCandidateArea( CandidateGroup[] candidateGroups ) {
        double max = 0.0D;

        for( int i = 0; i < candidateGroups.length; ++i ) {
            YList candidates = candidateGroups[ i ].getCandidateList();
            if( !candidates.isEmpty() ) {
                Iterator iter = candidates.iterator();

                while( iter.hasNext() ) {
                    LabelCandidate candidate = ( LabelCandidate )iter.next();
                    double candidateArea = candidate.getBox().getHeight() * candidate.getBox().getWidth();
                    if( candidateArea > max ) {
                        max = candidateArea;
                    }
                }
            }
        }

        return max;
    }

    /**
     * Passing null turns blending off; blending also needs a blend factor above 0.
     */
    public void setDelegate( IProfitModel delegate ) {
        this.delegate = delegate;
    }
}
