/*
 * Scores label candidates and combines the scores into one weighted profit value. The constructor
 * numbers every candidate in the given groups, records the largest box area, and precomputes two
 * proximity terms for each candidate against its owner edge. Callers then feed overlap amounts
 * through the add methods, which accumulate them in arrays indexed by that number. getProfit reads
 * these arrays, weights and normalizes them, and may blend in a delegate's profit. Every candidate
 * passed to an add method or to getProfit must have been in the constructor's groups, because
 * index lookups are unboxed without a null check.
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
 * Profit model that computes the profit of a label candidate from several
 * sub-rules. Each sub-rule is weighted and the weighted profits are combined
 * linearly; optionally the result is blended with the profit of a delegate
 * model.
 */

class k implements IProfitModel
{
	
	/**
	 * In portProximityScore, a value from b.b between a node's halo box and the label box that is
	 * at most 10 makes the score 1.0 at once.
	 */
	static final double SMALL_DISTANCE = 10;
	/**
	 * computePathTerm maps the deviation from the preferred edge distance linearly: 0 gives 1.0,
	 * 50 gives 0.5, and anything above 100 gives 0.
	 */
	static final double MAX_EDGE_DISTANCE = 100.0d;
	static final double DEFAULT_RADIUS = 50;
	/**
	 * A port counts as touched when the absolute value from b.b is within 5, so slightly negative
	 * values also qualify.
	 */
	static final double OVERLAP_TOLERANCE = 5;
	/**
	 * Upper cap on preferredDistance; a center placement with a 30% share of 5000 (1500) is cut to
	 * 800.
	 */
	private static final double MAX_PROFIT_DISTANCE = 800.0d;
	/**
	 * Maps each edge to a double[] read at indices 0 to 3 by preferredDistance; an edge with no
	 * entry makes that method throw IllegalStateException.
	 */
	private final IEdgeMap edgeDistances;
	/**
	 * Each weight scales one term in getProfit and is also added to the normalizing sum W there;
	 * the node and edge overlap weights enter W scaled by the candidate's own penalties.
	 */
	private double nodeOverlapWeight = 3.0d;
	private double nodeHaloWeight = 3.0d;
	private double edgeOverlapWeight = 1.5d;
	private double sideAlignmentWeight = 1.0d;
	private double labelDistanceWeight = 1.0d;
	private double segmentWeight = 1.0d;
	private double pathOverlapWeight = 1.0d;
	private double areaWeight = 1.0d;
	private double densityWeight = 2.0d;
	private double edgeDirectionWeight = 1.0d;
	private double edgeAlignmentWeight = 1.0d;
	private double customProfitWeight = 1.0d;
	/**
	 * Kept within [0, 1] by setDelegateWeight; the default 0.1 keeps 90% of this model's own
	 * profit when a delegate is set.
	 */
	private double delegateWeight = 0.1;
	
	/**
	 * Shared tolerance with three uses: the width or height below which a segment box counts as
	 * axis-aligned, the angle in degrees for alignment, and the y-delta below which a segment
	 * counts as horizontal.
	 */
	private static final double TOLERANCE = 0.51;
	/**
	 * Reach used by segmentProximityScore when the descriptor's distance to the edge is negative.
	 */
	private static final int MAX_SEGMENT_DISTANCE = 40;
	
	/**
	 * Candidate to Integer position into every per-candidate array, assigned in group order and
	 * then list order by indexCandidates.
	 */
	private Map<Object, Object> candidateIndices;
	/**
	 * Candidate to its owning group; getProfit divides by the size of that group's list for the
	 * density term.
	 */
	private Map<Object, Object> candidateGroups;

	/**
	 * Accumulators that start at 0 and grow only through the add methods; getProfit turns a value
	 * v into 1 - v when v is at most 1, else 0.
	 */
	private double[] nodeOverlapArea;
	private double[] nodeHaloArea;
	private double[] edgeOverlapArea;
	private double[] rectangleOverlap;

	private double[] segmentOverlap;
	private double[] boundsOverlap;
	private double[] nodeBoundsOverlap;
	/**
	 * Largest width times height over all candidates; stays 0.0 when there are none.
	 */
	private double maxLabelArea;
	/**
	 * Filled by computePathTerm, or set to 1 for groups whose b() is true; getProfit weights it
	 * with edgeAlignmentWeight.
	 */
	private double[] edgeProximity;
	/**
	 * Filled by computeSideProximity, or set to 1 for groups whose b() is true; getProfit weights
	 * it with edgeDirectionWeight.
	 */
	private double[] sideProximity;
	private IProfitModel delegate;
	/**
	 * Floor for the preferred distance of center placements, applied together with 30% of
	 * AbstractLabeling.j.
	 */
	private static final double MIN_CENTER_DISTANCE = 100;
	
	public double getDelegateWeight( )
	{
		return delegateWeight;
	}
	

	/**
	 * Clamps to [0, 1]: -0.2 becomes 0.0 and 1.5 becomes 1.0.
	 */
	public void setDelegateWeight( double value )
	{
		if (value < 0)
		{
			delegateWeight = 0.0;
		}
		else if (value > 1)
		{
			delegateWeight = 1.0;
		}
		else
		{
			delegateWeight = value;
		}
	}
	

	/**
	 * Initializes the Profit model.
	 * 
	 */
	public k( g[] candidateGroups, LayoutGraph graph, IEdgeMap distances )
	{
		edgeDistances = distances;
		this.candidateIndices = new HashMap<Object,Object>( );
		this.candidateGroups = new HashMap<Object,Object>( );
		// The largest area must be known before any profit is asked for, because the area term
		// divides by it.
		maxLabelArea = computeMaxArea( candidateGroups );
		// Indexing must run first: its count sizes the arrays below, and computeCandidateMetrics
		// looks up those indices.
		int count = indexCandidates( candidateGroups );
		this.nodeOverlapArea = new double[count];
		this.nodeHaloArea = new double[count];
		this.edgeOverlapArea = new double[count];
		this.rectangleOverlap = new double[count];
		this.edgeProximity = new double[count];
		this.segmentOverlap = new double[count];
		this.boundsOverlap = new double[count];
		this.nodeBoundsOverlap = new double[count];
		this.sideProximity = new double[count];

		computeCandidateMetrics( candidateGroups, graph );
	}

	public double getNodeOverlapWeight( )
	{
		return nodeOverlapWeight;
	}

	public void setNodeOverlapWeight( double nodeOverlapWeight )
	{
		this.nodeOverlapWeight = nodeOverlapWeight;
	}

	public double getEdgeAlignmentWeight( )
	{
		return edgeAlignmentWeight;
	}

	public void setEdgeAlignmentWeight( double edgeAlignmentWeight )
	{
		this.edgeAlignmentWeight = edgeAlignmentWeight;
	}

	public double getEdgeOverlapWeight( )
	{
		return edgeOverlapWeight;
	}

	public void setEdgeOverlapWeight( double edgeOverlapWeight )
	{
		this.edgeOverlapWeight = edgeOverlapWeight;
	}

	public double getAreaWeight( )
	{
		return areaWeight;
	}

	public void setAreaWeight( double areaWeight )
	{
		this.areaWeight = areaWeight;
	}

	public double getDensityWeight( )
	{
		return densityWeight;
	}

	public void setDensityWeight( double densityWeight )
	{
		this.densityWeight = densityWeight;
	}

	public double getEdgeDirectionWeight( )
	{
		return edgeDirectionWeight;
	}

	public void setEdgeDirectionWeight( double edgeDirectionWeight )
	{
		this.edgeDirectionWeight = edgeDirectionWeight;
	}

	public double getCustomProfitWeight( )
	{
		return customProfitWeight;
	}

	public void setCustomProfitWeight( double customProfitWeight )
	{
		this.customProfitWeight = customProfitWeight;
	}

	public double getNodeHaloWeight( )
	{
		return nodeHaloWeight;
	}

	public void setNodeHaloWeight( double nodeHaloWeight )
	{
		this.nodeHaloWeight = nodeHaloWeight;
	}

	public double getSideAlignmentWeight( )
	{
		return sideAlignmentWeight;
	}

	public void setSideAlignmentWeight( double sideAlignmentWeight )
	{
		this.sideAlignmentWeight = sideAlignmentWeight;
	}

	public double getLabelDistanceWeight( )
	{
		return labelDistanceWeight;
	}

	public void setLabelDistanceWeight( double labelDistanceWeight )
	{
		this.labelDistanceWeight = labelDistanceWeight;
	}

	public double getSegmentWeight( )
	{
		return segmentWeight;
	}

	public void setSegmentWeight( double segmentWeight )
	{
		this.segmentWeight = segmentWeight;
	}

	public double getPathOverlapWeight( )
	{
		return pathOverlapWeight;
	}

	public void setPathOverlapWeight( double pathOverlapWeight )
	{
		this.pathOverlapWeight = pathOverlapWeight;
	}

	@Override
	public double getProfit( LabelCandidate candidate )
	{
		// W is the sum of the effective weights, which makes profit / W a weighted average. With
		// default weights and both penalties at 1, W = 3 + 1.5 + 1 + 2 + 1 + 1 + 1 + 3 + 1 + 1 + 1
		// + 1 = 17.5.
		double W = 0;
		
		W += nodeOverlapWeight * candidate.getNodeOverlapPenalty( );
		W += edgeOverlapWeight * candidate.getEdgeOverlapPenalty( );
		W += edgeDirectionWeight;
		W += densityWeight;
		W += areaWeight;
		W += edgeAlignmentWeight;
		W += customProfitWeight;
		W += nodeHaloWeight;
		W += sideAlignmentWeight;
		W += getLabelDistanceWeight( );
		W += getSegmentWeight( );
		W += getPathOverlapWeight( );
		
		
		// Returns 0 instead of dividing by zero when all weights, or weights and penalties, cancel
		// to zero.
		if( W == 0)
		{
			return 0;
		}

		double profit = 0;

		profit += candidate.getCustomProfit( ) * customProfitWeight;

		// A candidate missing from the constructor's groups makes get return null, and the
		// unboxing then throws NullPointerException.
		int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );

		profit += this.sideProximity[ index ] * edgeDirectionWeight;
		profit += this.edgeProximity[ index ] * edgeAlignmentWeight;

		// Example: an accumulated 0.25 adds 0.75 times the weight and penalty; anything above 1.0
		// adds nothing.
		profit += ( this.edgeOverlapArea[ index ] > 1.0 ? 0 : 1 - this.edgeOverlapArea[ index ] )
				* edgeOverlapWeight * candidate.getEdgeOverlapPenalty( );

		profit += ( this.nodeOverlapArea[ index ] > 1.0 ? 0 : 1 - this.nodeOverlapArea[ index ] )
				* nodeOverlapWeight * candidate.getNodeOverlapPenalty( );

		profit += ( this.nodeHaloArea[ index ] > 1.0 ? 0 : 1 - this.nodeHaloArea[ index ] )
				* nodeHaloWeight;

		profit += ( this.rectangleOverlap[ index ] > 1.0 ? 0 : 1 - this.rectangleOverlap[ index ] )
				* sideAlignmentWeight;

		// segmentOverlap is weighted by labelDistanceWeight and boundsOverlap by segmentWeight.
		profit += ( this.segmentOverlap[ index ] > 1.0 ? 0
				: 1 - this.segmentOverlap[ index ] )
				* getLabelDistanceWeight( );

		profit += ( this.boundsOverlap[ index ] > 1.0 ? 0 : 1 - this.boundsOverlap[ index ] )
				* getSegmentWeight( );

		// Unlike the other accumulators, nodeBoundsOverlap is added unclamped and not inverted, so
		// larger values raise the profit.
		profit += this.nodeBoundsOverlap[ index ] * getPathOverlapWeight( );

		// Density term: a group of 4 candidates adds 0.25 times densityWeight, so the score falls
		// as the group's list grows.
		profit += 1.0 / ( (g) this.candidateGroups
				.get( candidate ) ).d( ).size( ) * densityWeight;
		// Box area relative to the largest candidate: a 20 by 10 box with a maximum of 400
		// contributes 0.5 times areaWeight.
		profit += areaWeight * ( candidate.getBox( ).getHeight( ) * candidate.getBox( )
				.getWidth( ) / maxLabelArea );

		profit /= W;
		
		if (delegate != null && delegateWeight > 0.0) {
			// Example: own profit 0.8, delegate 0.4 and weight 0.1 give 0.72 + 0.04 = 0.76.
			profit = profit * (1 - delegateWeight) + delegate.getProfit(candidate) * delegateWeight;
		}

		return profit;
	}


	/**
	 * For edge labels, takes the smallest b.b value between any corner of the candidate box and
	 * any segment of the owner edge's path. It subtracts the preferred distance to the edge
	 * (negative values treated as 0) and maps the absolute deviation to [0, 1]; labels not owned
	 * by an edge get 0.
	 */
	private double computePathTerm(LayoutGraph graph, LabelCandidate candidate) {
		ILabelLayout owner = candidate.getOwner();
		if (owner instanceof IEdgeLabelLayout) {
				YOrientedRectangle box = candidate.getBox();

				YPoint[] pa = YOrientedRectangle.calcPoints(box);

				double distance = Double.MAX_VALUE;

				Edge edge = findOwnerEdge(owner, graph);
				IPointCursor points = graph.getPath(edge).points();
				YPoint last = points.point();
				points.next();
				// If the path yields no second point the loop never runs, distance stays
				// Double.MAX_VALUE, and the result is 0.
				while (points.ok()) {
					LineSegment segments = new LineSegment(last, points
							.point());
					for (int l = 0; l < pa.length; ++l) {
						double dist = b.b(segments, pa[l]);
						if (dist < distance) {
							distance = dist;
						}
					}
					last = points.point();
					points.next();
				}
				// Example: smallest value 30 and preferred distance 10 give a deviation of 20, so
				// the result is 1 - 20/100 = 0.8.
				distance = Math.abs(distance - Math.max(0, ((IEdgeLabelLayout)owner).getPreferredPlacementDescriptor().getDistanceToEdge()));
				if (distance > MAX_EDGE_DISTANCE) {
					return 0;
				}
				return 1.0 - distance / MAX_EDGE_DISTANCE;

		} else {
			return 0;
		}
	}

   /**
    * Finds the edge that is assigned as owner of the given IEdgeLabelLayout
    */
   private static Edge findOwnerEdge(ILabelLayout owner, LayoutGraph graph) {
      // The cast needs an edge label owner; both callers check instanceof IEdgeLabelLayout first.
      return graph.getOwner((IEdgeLabelLayout) owner);
   }


   /**
    * Returns the distance at which a label should be placed with respect to the specified descriptor
    * and the precomputed edge distances
    */
	static final double preferredDistance(LayoutGraph graph, Edge edge, PreferredPlacementDescriptor descriptor, IEdgeMap edgeDistances)
   {
      // Port flags without the matching end flag select d[0] for the source and d[2] for the
      // target. Otherwise the source or target flags select d[1] or d[3]. A center flag then
      // raises the value to a floor, and the result is capped at 800.
      double distance = 0.0;

      double[] d = (double[]) edgeDistances.get(edge);
      if (d == null)
         throw new IllegalStateException("No distances found!");
      // && binds tighter than ||, so each port flag is paired with the negation of its own end
      // flag.
      if (descriptor.isAtSourcePort() && !descriptor.isAtSource() || descriptor.isAtTargetPort() && !descriptor.isAtTarget()) {
           if (descriptor.isAtSourcePort() && descriptor.isAtTargetPort()) {
            // use maximum
            distance = Math.max(d[0], d[2]);
         } else if (descriptor.isAtSourcePort()) {
            distance = d[0];
         } else {
            distance = d[2];
         }
      } else if (descriptor.isAtSource() || descriptor.isAtTarget()) {
           if (descriptor.isAtSource() && descriptor.isAtTargetPort()) {
            // use maximum
            distance = Math.max(d[1], d[3]);
         } else if (descriptor.isAtSource()) {
            distance = d[1];
         } else {
            distance = d[3];
         }
      }
      
      double minDist = 0;
      if (descriptor.isAtCenter()) {
         // Example: a value of 1000 from AbstractLabeling.j gives max(300, 100) = 300 as the
         // floor.
         minDist = Math.max(AbstractLabeling.j(graph, edge) * 0.3, MIN_CENTER_DISTANCE);
      }
      // Example: a port distance of 50 with a center floor of 300 gives 300; nothing returned
      // exceeds 800.
      return Math.min(Math.max(distance, minDist), MAX_PROFIT_DISTANCE);
   }

	/**
	 * Scores how well an edge label matches its descriptor's preferences along the edge and beside
	 * it. A descriptor that allows every along-edge position, or every side, counts as having no
	 * preference on that axis. If neither axis has a preference the result is 1.0; node labels get
	 * 0.
	 */
	private double computeSideProximity(LayoutGraph graph, LabelCandidate candidate) {
		ILabelLayout owner = candidate.getOwner();
		if (owner instanceof IEdgeLabelLayout) {
			PreferredPlacementDescriptor descriptor = ((IEdgeLabelLayout) owner).getPreferredPlacementDescriptor();
			Edge edge = findOwnerEdge(owner, graph);

			// a descriptor allowing source, center and target at once does not prefer any position
			boolean hasAlongEdgePlacement = !(descriptor.isAtSource() && descriptor.isAtCenter() && descriptor.isAtTarget())
					&& (descriptor.isAtSource() || descriptor.isAtCenter()
					|| descriptor.isAtTarget() || descriptor.isAtSourcePort() || descriptor.isAtTargetPort());
			// a descriptor allowing left, right and on edge at once does not prefer any side
			boolean hasSideOfEdgePlacement = !(descriptor.isLeftOfEdge() && descriptor.isRightOfEdge() && descriptor.isOnEdge())
					&& (descriptor.isLeftOfEdge() || descriptor.isRightOfEdge() || descriptor.isOnEdge());

			if (hasAlongEdgePlacement && hasSideOfEdgePlacement) {
				// Example: a port score of 0.6 and a segment score of 0.9 give (0.6 + 1.8) / 3 =
				// 0.8, so side placement counts twice as much.
				return (portProximityScore(graph, edge, candidate, descriptor) + 2 * segmentProximityScore(graph, edge,
						candidate, descriptor)) / 3d;
			} else if (hasAlongEdgePlacement) {
				return portProximityScore(graph, edge, candidate, descriptor);
			} else if (hasSideOfEdgePlacement){
				return segmentProximityScore(graph, edge, candidate, descriptor);
			}
			else
			{
				return 1.0;
			}
		
		} else {
			return 0;
		}
	}

	/**
	 * Starts at score 1.0 and multiplies in value / distance for each requested anchor that the
	 * box is nearer to than the preferred distance. Touching any port, or being within 10 of an
	 * end node's halo, returns 1.0 at once. The result is 1 - score: with only the source port
	 * requested, distance 40 and value 10, the score is 0.25 and the result 0.75. Anchors at or
	 * beyond the distance leave the result at 0.
	 */
	private double portProximityScore(LayoutGraph graph, Edge edge, LabelCandidate candidate, PreferredPlacementDescriptor descriptor) {
		double distance = preferredDistance(graph, edge, descriptor,
				edgeDistances);
		
		final double smallDistance = SMALL_DISTANCE;

		YOrientedRectangle box = candidate.getBox();
		double score = 1.0;
		if (descriptor.isAtSourcePort()) {
			// The path is clipped at both node layouts with zero inset; if nothing remains, the
			// absolute source point is used instead.
			YPointPath path = LayoutGraphUtilities.clipEdgePathOnBounds(graph.getEdgeLayout(edge), graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), 0);
			YPoint source = path.length() > 0 
			? path.getFirst()
			: graph.getSourcePointAbs(edge) ;
		
			double outside = b.b(box, source);
			
			// the candidate touches the source port
			if( (Math.abs(outside) <= OVERLAP_TOLERANCE))
			{
				return 1.0;
			}
				
			if( outside < distance)
			{
				score *= outside/distance;
			}
						
		}

		if (descriptor.isAtTargetPort()) {
			YPointPath path = LayoutGraphUtilities.clipEdgePathOnBounds(graph.getEdgeLayout(edge), graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), 0);
			YPoint target = path.length() > 0 
			? path.getLast()
			: graph.getTargetPointAbs(edge);			
			
			double outside = b.b(box, target);
			
			// the candidate touches the target port
			if( (Math.abs(outside) <= OVERLAP_TOLERANCE))
			{
				return 1.0;
			}
			
			if( (outside < distance))
			{
				score *= outside/distance;
			}			
		}

		if (descriptor.isAtSource()) {
			// The source anchor is the node's halo box, not the plain node layout.
			YRectangle source = NodeHalo.getHaloBox(graph, edge.source());
			double outside = b.b(source, box);
			
			if (outside <= smallDistance)
			{
				return 1.0;
			}
			if( outside < distance)
			{
				score *= (1.0 * outside)/distance;	
			}
		}

		if (descriptor.isAtTarget()) {
			YRectangle target = NodeHalo.getHaloBox(graph, edge.target());

			double outside = b.b(target, box);
			
			if (outside <= smallDistance)
			{
				return 1.0;
			}
			
			if( outside < distance)
			{
				score *= outside/distance;
			}
			
				
		}
		
		if( descriptor.isAtCenter())
		{
			//calculate center of the path
			YPointPath points = graph.getPath(edge);
			// Picks the middle segment: a length() of 4 gives floor(1.5) = 1, so segment index 1
			// is used.
			int index = (int) Math.floor((points.length() - 1)*0.5);
			LineSegment segment = points.getLineSegment(index);			
			double dist = b.b(box, YPoint.midPoint(segment.getFirstEndPoint(), segment.getSecondEndPoint()));
			
			if( dist < distance)
			{
				score *= dist/distance;
			}
		}
		//return inverse score
		return  (1.0 - score);
	}

	/**
	 * For paths with more than one segment, returns the best match over all segments. A segment
	 * within reach that overlaps the box's projection and has the box on the preferred side scores
	 * 1.0 when aligned with the box, otherwise 0.5; with no such segment the result is 0. A
	 * single-segment path is decided by the side test alone.
	 */
	private double segmentProximityScore(LayoutGraph graph, Edge edge,
			LabelCandidate candidate, PreferredPlacementDescriptor descriptor) {
		YPointPath points = graph.getPath(edge);
		//if path consists only of a single segment we can decide immediately
		if (points.getLineSegmentCount() > 1) {
			double result = 0;
			
			// Example: distanceToEdge 5 gives a reach of 6.02; a negative value falls back to 40.
			double maxDist = (descriptor.getDistanceToEdge() < 0.0)? MAX_SEGMENT_DISTANCE : descriptor.getDistanceToEdge() + 1.02;
				
			//test each segment
			for (ILineSegmentCursor cursor = points.lineSegments(); cursor.ok(); cursor.next()) {
				LineSegment segment = cursor.lineSegment();
				double dist = b.b(candidate.getBox(), segment);
				if (dist < maxDist && intersectsSegmentBox(candidate.getBoundingBox(), segment)) {
					if (isOnPreferredSide(candidate, segment))
					{		
						if (isAlignedWithBox(segment, candidate)) {
							result = Math.max(result, 1.0);
						} else {
							result = Math.max(result, 0.5);
						}
					}
				}
			}
			return result;
		}
		else
		{
			return isOnPreferredSide(candidate, points.getLineSegment(0)) ? 1 : 0;
		}
	}

	/**
	 * Return whether the rectangle intersects part of the rectangle 
	 * given by the vertical or horizontal projection
	 * of the line segment.
	 * 
	 * @param rectangle the rectangle
	 * @param segment the segment
	 */
	private static boolean intersectsSegmentBox(YRectangle rectangle,
			LineSegment segment) {
		// Tests whether the intervals overlap on each axis. Touching counts when the rectangle
		// starts before the segment box, but not when it starts at or after it. A nearly vertical
		// segment (width < 0.51) uses only the vertical test, a nearly horizontal one only the
		// horizontal test, and otherwise either axis suffices.
		YRectangle segBox = segment.getBoundingBox();
		boolean vOverlap, hOverlap;
		if (rectangle.getY() < segBox.getY()) {
			vOverlap = rectangle.getY() + rectangle.getHeight() >= segBox.getY();
		} else {
			vOverlap = segBox.getY() + segBox.getHeight() > rectangle.getY();
		}
		if (rectangle.getX() < segBox.getX()) {
			hOverlap = rectangle.getX() + rectangle.getWidth() >= segBox.getX();
		} else {
			hOverlap = segBox.getX() + segBox.getWidth() > rectangle.getX();
		}
		
		if (segBox.getWidth() < TOLERANCE)
			return vOverlap;
		if (segBox.getHeight() < TOLERANCE)
			return hOverlap;
		
		return vOverlap || hOverlap;
	}

	/**
	 * Return whether the segment aligns with an edge of the label box.
	 * 
	 * @return <code>true</code>, if the segment is parallel to an edge
	 */
	private static boolean isAlignedWithBox(LineSegment segment,
			LabelCandidate candidate) {
		YOrientedRectangle box = candidate.getBox();
		// An up vector of (0, -1) is an unrotated box, which counts as aligned with any segment.
		if (box.getUpX() == 0 && box.getUpY() == -1)
			return true;
		
		YVector vec = segment.toYVector();
		// (-upY, upX) is perpendicular to the up vector, which is the box's reading direction; an
		// angle within 0.51 degrees of 0, 180 or 360 means the segment is parallel to it.
		double angle = YVector.angle(vec, new YVector(-box.getUpY(), box.getUpX()));
		angle = Geom.toDegrees(angle);
		if (angle < TOLERANCE || Math.abs(angle - 180) < TOLERANCE || Math.abs(angle - 360) < TOLERANCE)
			return true;
		return false;
	}

	/**
	 * Returns whether the candidate's center is on the preferred side of the given segment.
	 * 
	 * @param candidate the candidate to test
	 * @param segment the segment
	 * @return true, if the candidate is on the preferred side of the segment
	 */
	private static boolean isOnPreferredSide(LabelCandidate candidate,
			LineSegment segment) {
		// Labels not owned by an edge pass the side test.
		if (!(candidate.getOwner() instanceof IEdgeLabelLayout))
			return true;
		PreferredPlacementDescriptor d = ((IEdgeLabelLayout) candidate.getOwner()
				).getPreferredPlacementDescriptor();
		
		YOrientedRectangle box = candidate.getBox();
		YPoint center = box.getCenter();
		// Only dy decides horizontal: a segment with |dy| <= 0.51 is horizontal even when dx is 0.
		boolean left   = segment.getDeltaX() < 0;
		boolean right  = segment.getDeltaX() > 0;
		boolean top    = segment.getDeltaY() < -TOLERANCE;
		boolean bottom = segment.getDeltaY() > TOLERANCE;
		boolean horizontal = !top && !bottom;
		
		boolean sideRelative = d.isSideRelativeToEdgeFlow();
		boolean sideAbsoluteWithLeftInNorth  = d.isSideAbsoluteWithLeftInNorth();
		boolean sideAbsoluteWithRightInNorth = d.isSideAbsoluteWithRightInNorth();
		
		boolean onLeftOfEdge  = d.isLeftOfEdge();
		boolean rightOfEdge   = d.isRightOfEdge();
		boolean onEdge        = d.isOnEdge();
		
		// the label box crosses the segment
		if (YOrientedRectangle.intersects(box, segment, -1.02))
			return onEdge;

		// Compares the center's y with the first endpoint's y. In relative mode the direction of
		// travel flips the sides: for a segment from (0,0) to (100,0), a center at y = -20
		// satisfies left-of-edge.
		if (horizontal) {
			double segY = segment.getFirstEndPoint().getY();
			double centerY = center.getY();
			return	
					onLeftOfEdge && sideAbsoluteWithLeftInNorth && centerY < segY ||
					onLeftOfEdge && sideAbsoluteWithRightInNorth && centerY > segY ||
					onLeftOfEdge && sideRelative && right && centerY < segY ||
					onLeftOfEdge && sideRelative && left && centerY > segY ||
					rightOfEdge && sideAbsoluteWithLeftInNorth && centerY > segY ||
					rightOfEdge && sideAbsoluteWithRightInNorth && centerY < segY ||
					rightOfEdge && sideRelative && right && centerY > segY ||
					rightOfEdge && sideRelative && left && centerY < segY;						
		} else {
			// Orders the endpoints so that upperPoint has the smaller y; the sign of orientation
			// then tells which side of the segment the center lies on.
			YPoint upperPoint = top ? segment.getFirstEndPoint() : segment.getSecondEndPoint();
			YPoint lowerPoint = top ? segment.getSecondEndPoint() : segment.getFirstEndPoint();
			boolean centerLeftOfSegment = orientation(upperPoint.x, upperPoint.y, 
					lowerPoint.x, lowerPoint.y, center.x, center.y) > 0;
			
			if (centerLeftOfSegment)
			{
				// Both absolute modes accept the same side here; only relative mode depends on
				// whether the segment runs up or down.
				if (sideAbsoluteWithLeftInNorth && onLeftOfEdge || 
						sideAbsoluteWithRightInNorth && onLeftOfEdge ||
						sideRelative && top && onLeftOfEdge ||
						sideRelative && bottom && rightOfEdge)
					return true;
				
				return false;
			} else {
				if (sideAbsoluteWithLeftInNorth && rightOfEdge || 
						sideAbsoluteWithRightInNorth && rightOfEdge ||
						sideRelative && top && rightOfEdge ||
						sideRelative && bottom && onLeftOfEdge)
					return true;

				return false;
			}
		}
	}

	/**
	 * Returns the sign of ux*py - uy*px, the cross product of (q - p1) with (p2 - p1). Example: p1
	 * (0,0), p2 (10,0) and q (0,5) give -50, so -1; q (0,-5) gives +1. For collinear q the result
	 * is 0 between or on the endpoints, -1 before p1 and +1 beyond p2.
	 */
	final static int orientation(double p1x, double p1y, double p2x, double p2y, double qx, double qy)
   {
      double px = p2x - p1x;
      double py = p2y - p1y;
      double ux = qx - p1x;
      double uy = qy - p1y;
      double test1 = ux * py - uy * px;
      if (test1 == 0) {
         // Test whether q is between p1 and p2
         test1 = ux * px + uy * py;
         if (test1 > 0) {
            // Reached only when q projects past p1; a negative value means q lies before p2, so it
            // counts as on the segment.
            test1 = (ux - px) * px + (uy - py) * py;
            if (test1 < 0) {
               test1 = 0;
            }
         }
      }

      if (test1 < 0) {
         return -1;
      } else if (test1 > 0) {
         return +1;
      } else {
         return 0;
      }
   }

	/**
	 * Needs candidateIndices to be filled already. Groups whose b() is true get 1 for both
	 * proximity terms without any geometry; all others are computed against the graph.
	 */
	private void computeCandidateMetrics(g[] candidateGroups,
			LayoutGraph graph) {
		for (int l = 0; l < candidateGroups.length; ++l) {
			g cand = candidateGroups[l];
			boolean free = cand.b();
			for (ICursor cur = cand.d().cursor(); cur.ok(); cur
					.next()) {
				LabelCandidate candidate = (LabelCandidate) cur.current();
				int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
				
				if (free)
				{
					edgeProximity[index] = 1;
					sideProximity[index] = 1;
				}
				else
				{
					edgeProximity[index] = computePathTerm(graph, candidate);
					sideProximity[index] = computeSideProximity(graph, candidate);
				}
			}
		}
	}


	/**
	 * Numbers candidates consecutively across all groups and returns the total. A candidate listed
	 * twice keeps its last index and group but still uses up two numbers, so one array slot is
	 * left unused.
	 */
	private int indexCandidates(g[] candidateGroups) {
		int number = 0;		
		for (int l = 0; l < candidateGroups.length; ++l) {
			g candidate = candidateGroups[l];
			
			for (ICursor cur = candidate.d().cursor(); cur.ok(); cur.next()) {
				LabelCandidate cand = (LabelCandidate) cur.current();
				this.candidateIndices.put(cand,  number++);
				this.candidateGroups.put( cand, candidate );
			}
		}
		
		return number;
	}

	/**
	 * Each add method adds the l.b value for the candidate into its own array, so repeated calls
	 * accumulate.
	 */
	void addNodeOverlap(LabelCandidate candidate, Node node, YRectangle rect) {
		int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
		double value = l.b(candidate.getBox(), rect);
		this.nodeOverlapArea[index] += value;
	}

	
	void addRectangleOverlap(LabelCandidate candidate, YOrientedRectangle rect, YRectangle obstacle) {
		int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
		double value = l.b(rect, obstacle);
		this.rectangleOverlap[index] += value;
	}
	
	/**
	 * Adds the difference after - before, so the total can fall: values of 0.4 before and 0.1
	 * after subtract 0.3.
	 */
	void addHaloChange(LabelCandidate candidate, Node node, YRectangle oldRect, YRectangle newRect) {
		int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
		YOrientedRectangle box = candidate.getBox();
		double before = l.b(box, oldRect);
		double after = l.b(box, newRect);
		this.nodeHaloArea[index] += after - before;
	}
	
	void addSegmentOverlap(LabelCandidate candidate, LineSegment segment) {
		int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
		double value = l.b(candidate.getBox(), segment);
		this.segmentOverlap[index] += value;
	}
	
	void addBoundsOverlap(LabelCandidate candidate, YRectangle pathBox) {
		int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
		double value = l.b(candidate.getBox(), pathBox);
		this.boundsOverlap[index] += value;
	}
	
	void addNodeBoundsOverlap(LabelCandidate candidate, YRectangle bounds) {
		int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
		double value = l.b(candidate.getBox(), bounds);
		this.nodeBoundsOverlap[index] += value;
	}
	
	/**
	 * The value is halved when the segment's edge is the label's own owner edge: 0.6 becomes 0.3.
	 */
	void addEdgeOverlap(LabelCandidate candidate, Edge edge, LineSegment segment) {
		int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
		double value = l.b(candidate.getBox(), segment);
		
		if (candidate.getOwner() != null && candidate.getOwner() instanceof IEdgeLabelLayout
				&& edge.getGraph() != null && edge.getGraph() instanceof LayoutGraph
				&& edge.equals(((LayoutGraph)edge.getGraph()).getOwner((IEdgeLabelLayout) candidate.getOwner()))) {
			value = value / 2;
		}
		this.edgeOverlapArea[index] += value;
	}
	
	/**
	 * Edge labels add the full value and node labels a third of it (0.33); other owner types add
	 * nothing.
	 */
	void addSideOverlap(LabelCandidate candidate, YOrientedRectangle box, LineSegment segment) {
		double value = l.b(box, segment);
		int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
		if (candidate.getOwner() instanceof IEdgeLabelLayout) {
			this.rectangleOverlap[index] += value;
		} else if (candidate.getOwner() instanceof INodeLabelLayout) {
			this.rectangleOverlap[index] += value * 0.33;
		}
	}
	
	void addConflict(LabelCandidate candidate, LabelCandidate minCandidate,
			double distance) {
		// Each conflict above 0.5 adds 0.1 to both candidates, so ten such conflicts take a
		// candidate's term to 1.0, where its contribution to the profit reaches 0.
		if (distance > 0.5) {
			int index = ( (Number) this.candidateIndices.get( candidate ) ).intValue( );
			this.rectangleOverlap[index] += 0.1;
			index = ( (Number) this.candidateIndices.get( minCandidate ) ).intValue( );
			this.rectangleOverlap[index] += 0.1;
		}
	}

	/**
	 * Scans every candidate for the largest width times height; returns 0.0 when all groups are
	 * empty.
	 */
	private double computeMaxArea(g[] candidateGroups) {
		double max = 0.0;
		for( int l = 0; l < candidateGroups.length; ++l )
		{
			YList group = candidateGroups[l].d( );
			if( !group.isEmpty( ) )
			{
				for( Iterator it = group.iterator( ); it.hasNext( ); )
				{
					LabelCandidate candidate = (LabelCandidate) it.next( );
					
					double area = candidate.getBox( ).getHeight( ) * candidate.getBox( ).getWidth( );
					if( area > max )
					{
						max = area;
					}
				}
			}
		}
		return max;
	}


	/**
	 * Blending happens only while this is non-null and delegateWeight is positive.
	 */
	public void setDelegate(IProfitModel delegate) {
		this.delegate = delegate;
	}
}
