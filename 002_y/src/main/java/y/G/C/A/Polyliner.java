package y.G.C.A;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.G.Q_2;

/**
 * Computes the offsets of the segments of edge paths by solving a constraint
 * graph for each of the two segment orientations.
 */
class Polyliner{

  /**
   * Tolerance used for length comparisons.
   */
  private static final double EPSILON = 1.0E-6;

  /**
   * The square root of 2.0.
   */
  private static final double SQRT2 = Math.sqrt(2);

  private static final double FOUR = 4.0;

  /**
   * Offsets of non-merged segments below this value are snapped to zero.
   */
  private static final double SCALED_LIMIT = FOUR / SQRT2;

  //edge weighting policy; min
  private static final int WEIGHT_MIN = 1;

  //edge weight policy; low
  private static final int WEIGHT_LOW = 10;

  //edge weight policy: high
  private static final int WEIGHT_HIGH = 100;

  //edge weight policy: infinite
  private static final int WEIGHT_INFINITE = 100000;

  //key used to store the minimum edge length in segment constraint graphs
  private static final Object MIN_EDGE_LENGTH_KEY = "y.layout.router.polyline.Polyliner.MIN_EDGE_LENGTH_DPKEY";

  //key used to store the edge weights in segment constraint graphs
  private static final Object EDGE_WEIGHT_KEY = "y.layout.router.polyline.Polyliner.EDGE_WEIGHT_DPKEY";

  //the context - set only while {@link #route} is active
  private L context;

  //the maximum coordinate for layout; default is {@link Long#MAX_VALUE}.
  long maxCoordinate = Long.MAX_VALUE;

  //helper point for coordinate transformations
  private Point2D tmpPoint = new Point2D.Double();

  /**
   * Returns the factor applied to path element lengths to limit segment offsets
   * of the specified edge.
   */
  private double getOffsetFactor(y.A.J spedge) {
    // Only valid while route runs, because context is null otherwise; SegmentBuilder relies on
    // this too.
    return context.getState().Ċ(spedge).č();
  }

  /**
   * Returns the line width of the specified edge.
   */
  private double getLineWidth(y.A.J spedge) {
    return context.getState().Ċ(spedge).Ĉ();
  }

  /**
   * Creates segments for the paths of all edges of the graph, computes their
   * offsets and writes the resulting points back for the specified
   * <code>edges</code>. Segments of edges that are not contained in
   * <code>edges</code> keep their predefined offsets.
   */
  public void route(y.A.A_2 edges, eA spec,
                    L context, HashMap pointMap) {
    //fix context hint
    this.context = context;
    final y.G.mA cgc = context.getGraph();
    //stores the segment builder for each processed edge
    final y.A.M edge2SegmentBuilderMap = y.E.g.Ă();
    //all vertical segments independently from the rendering order
    final y.A.b verticalSegments = new y.A.b();
    //all horizontal segments independently from the rendering order
    final y.A.b horizontalSegments = new y.A.b();
    // Edges of the graph that are not in this set still take part as fixed segments.
    final HashSet edgeSet = new HashSet(edges);

    //create segments for all processable edges
    for(y.A.X eC = cgc.ą();
            eC.ă();) {
      final y.A.J spedge = eC.ċ();
      final WA edgeSpec = spec.Ă(spedge);
      if(edgeSpec != null) {
        // Mapped points may replace the path before it is checked, so this must run first.
        applyMappedPoints(edgeSpec, pointMap);
        final boolean isFixed = !edgeSet.contains(spedge);
        // An edge whose elements cannot all be made positive gets no builder and no points written
        // back.
        if(prepareSegments(edgeSpec, cgc)) {
          final SegmentBuilder sb = new SegmentBuilder(edgeSpec, isFixed);
          //build segments for this edge
          edge2SegmentBuilderMap.ā(spedge, sb);
          for(Iterator it = sb.getSegments().iterator(); it.hasNext();) {
            final AbstractSegment segment = (AbstractSegment) it.next();
            if(segment.isHorizontal()) {
              horizontalSegments.add(segment);
            } else {
              verticalSegments.add(segment);
            }
          }
        }
      }
      eC.Ă();
    }

    //calculate concrete positions
    AffineTransform rightCoordinate = new AffineTransform();
    // A shear of (1, 0) maps (x, y) to x + y, so horizontal segments are ordered along that
    // diagonal; for example (3, 5) becomes 8. The direction test in addSegmentConstraints (dx + dy
    // > 0) uses the same measure, so the two must change together.
    rightCoordinate.shear(1, 0);
    solveSide(horizontalSegments, rightCoordinate);
    AffineTransform leftCoordinate = new AffineTransform();
    // A shear of (-1, 0) maps (x, y) to x - y, so (3, 5) becomes -2. It matches the dx - dy test
    // used for non-horizontal segments in addSegmentConstraints.
    leftCoordinate.shear(-1, 0);
    solveSide(verticalSegments, leftCoordinate);

    //write positions back to edge specs
    for(y.A.X eC = edges.ƕ();
            eC.ă();) {
      final y.A.J spedge = eC.ċ();
      SegmentBuilder builder = (SegmentBuilder) edge2SegmentBuilderMap.Ą(spedge);
      if(builder != null) {
        cgc.ā(spedge, builder.getPoints());
      }
      eC.Ă();
    }

    //clean up context hint
    this.context = null;
  }

  /**
   * Ensures that all path elements of the specified <code>edgeSpec</code> have
   * a positive length, taking the edge's values from the graph if necessary.
   */
  private static boolean prepareSegments(final WA edgeSpec,
                                         final y.G.mA cgc) {
    if(allPositive(edgeSpec)) {
      return true;
    }
    //some path element has zero length; retry with the values from the graph
    final y.A.J e = edgeSpec.getEdge();
    // The values are replaced from the graph, and the check is repeated once.
    edgeSpec.ā(cgc.Ĕ(e));
    edgeSpec.Ă(cgc.Đ(e));
    return allPositive(edgeSpec);
  }

  /**
   * Determines if all path segments have a positive non-zero length.
   */
  private static boolean allPositive(WA edgeSpec) {
    final y.I.I[] widths = edgeSpec.Ă();
    for(int i = 0; i < widths.length; i++) {
      final double d = widths[i].Ʋ();
      // Negative values and values shorter than EPSILON both fail.
      if(d < EPSILON) {
        return false;
      }
    }
    return true;
  }

  /**
   * Applies the mapped points to the specified <code>edgeSpec</code>.
   */
  private void applyMappedPoints(WA edgeSpec, HashMap pointMap) {
    s info = null;

    if(pointMap != null) {
      info = (s) pointMap.get(edgeSpec.getEdge());
    }
    if(info == null) {
      return;
    }
    List evs = info.Ė();
    // A single entry is not enough to replace the path.
    if(evs == null || evs.size() <= 1) {
      return;
    }

    List points = null;
    for(Iterator it2 = evs.iterator(); it2.hasNext();) {
      EdgeLayout ev = (EdgeLayout) it2.next();
      if(ev.getSourceNode().getData() instanceof E.A_2) {
        vA s = ev.getPath();
        List handles = s.ā(true);
        if(handles != null && !handles.isEmpty()) {
          Q_2 sg = (Q_2) handles.get(0);
          y.I.O point = s.ā(sg, true);
          if(points == null) {
            points = new ArrayList();
          }
          points.add(point);
        }
      }
    }
    // The existing points are kept when no handle was found.
    if(points != null) {
      edgeSpec.Ă(points);
    }
  }

  /**
   * Finds a least-cost solution for the specified segment assignments.
   *
   * @param segments a collection of {@link AbstractSegment} instances
   * @param transform the transform to be used to convert segment bounds into
   * equivalence classes/graph nodes - either to the right or to the left
   */
  private void solveSide(y.A.b segments, AffineTransform
                               transform) {
    // With no segments nothing is solved, and positions keep their previous values.
    if(segments == null || segments.isEmpty()) {
      return;
    }
    final y.A.E graph = new y.A.E();
    final y.A.V constraintGraphOrigin =
            buildConstraintGraph(graph, segments, transform);

    final y.A.K coordinateNode2Coordinate = y.E.g.ă();
    final y.A.M edge2MinLength = (y.A.M) graph.Ă(MIN_EDGE_LENGTH_KEY);
    final y.A.M edge2Weight = (y.A.M) graph.Ă(EDGE_WEIGHT_KEY);
    y.F.Q.ā(context.getGraph(), graph);
    // coordinateNode2Coordinate starts empty and is passed to nothing else, so every coordinate
    // read below comes from this call. It is a different map from the one of the same name inside
    // buildConstraintGraph, which holds the rounded input coordinates.
    y.F.O.ā(graph, coordinateNode2Coordinate,
        edge2Weight, edge2MinLength, maxCoordinate);
    // Positions are measured from the solved coordinate of the start node, which
    // buildConstraintGraph placed at transformX(0, 0), so the solver's overall shift cancels out.
    final int base = coordinateNode2Coordinate.ā(constraintGraphOrigin);

    //assign pos values to all segments
    for(y.A.I sn = segments.Ɔ(); sn.ă();) {
      final AbstractSegment segment = (AbstractSegment) sn.Ą();
      if (!segment.isFixed()) {
        //convert features to coordinates
        double pos = coordinateNode2Coordinate.ā(segment.vertex) - base
                     - segment.transformedX;

        // Left and bottom segments are offset toward negative coordinates, so only the magnitude
        // is kept.
        if(pos < 0) {
          pos = -pos;
        }
        if(!(segment instanceof MergedSegment)) {
          // SCALED_LIMIT is 4 / sqrt(2), about 2.83, so a single segment solved at 2.5 is put back
          // on its corner. Merged segments keep small offsets because their bounds start at
          // minOffset.
          pos = pos >= SCALED_LIMIT ? pos : 0;
        }
        //respect variable bound constraints
        segment.setPosition(Math.min(Math.max(pos,
          segment.getMinOffset()), segment.getMaxOffset()));
      }
      sn.Ă();
    }
  }

  /**
   * Builds a constraint graph for the specified
   * <code>segments</code>.
   *
   * @param graph the graph to be filled
   * @param segments the segments to make constraints for
   * @param transform the transform to be used to convert segment bounds into
   * equivalence classes/graph nodes - either to the right or to the left
   */
  private y.A.V buildConstraintGraph(y.A.E graph,
                                             y.A.b segments,
                                             AffineTransform transform) {
    //create graph data structures for edge weight policy and length policy
    final y.A.M edge2MinLength = y.E.g.Ă();
    graph.ā(MIN_EDGE_LENGTH_KEY, edge2MinLength);
    final y.A.M edge2Weight = y.E.g.Ă();
    graph.ā(EDGE_WEIGHT_KEY, edge2Weight);

    //build equivalence classes from all segment bounds coordinates
    //(graph nodes)
    final y.A.W coordinates2Node = new y.A.W();
    final y.A.K coordinateNode2Coordinate = y.E.g.ă();
    //coordinate to node lookup
    final HashMap coordinate2Node = new HashMap();
    //the start node
    final y.A.V startNode = graph.ć();
    coordinates2Node.add(startNode);
    // Both shears map the origin to 0, so the start node sits at coordinate 0.
    final int base = (int) Math.ceil(transformX(0, 0, transform));
    coordinateNode2Coordinate.ā(startNode, base);
    coordinate2Node.put(new Integer(base), startNode);
    final y.A.K segmentRep2TransformedXPos = y.E.g.ă();
    for(y.A.I sn = segments.Ɔ(); sn.ă();) {
      final AbstractSegment segment = (AbstractSegment) sn.Ą();
      final double segmentX = segment.getX();
      final double segmentY = segment.getY();
      final double x = transformX(segmentX, segmentY, transform);
      //also cache this value for later use
      segment.transformedX = x;
      final double minSegmentX = segment.getMinX();
      final double minSegmentY = segment.getMinY();
      // Each bound node sits at the midpoint between the origin and the min corner. The rounding
      // direction is flipped for left segments, and the max corner uses the opposite direction.
      Integer minId = new Integer(roundedX((segmentX + minSegmentX) / 2.0,
                                           (segmentY + minSegmentY) / 2.0,
                                           transform,
                                           !segment.isLeft()));
      y.A.V minNode = null;
      if (!segment.isFixed()) {
        minNode = (y.A.V) coordinate2Node.get(minId);
        if(minNode == null) {
          minNode = graph.ć();
          coordinate2Node.put(minId, minNode);
          coordinateNode2Coordinate.ā(minNode, minId.intValue());
          coordinates2Node.add(minNode);
        }
      }
      final double maxSegmentX = segment.getMaxX();
      final double maxSegmentY = segment.getMaxY();
      Integer maxId = new Integer(roundedX((segmentX + maxSegmentX) / 2.0,
                                           (segmentY + maxSegmentY) / 2.0,
                                           transform,
                                           segment.isLeft()));
      y.A.V maxNode = (y.A.V) coordinate2Node.get(maxId);
      if(maxNode == null) {
        maxNode = graph.ć();
        coordinate2Node.put(maxId, maxNode);
        coordinateNode2Coordinate.ā(maxNode, maxId.intValue());
        coordinates2Node.add(maxNode);
      }
      //create a node representing the segment's position
      y.A.V booked = graph.ć();
      // Stores the rounded max coordinate of each segment node. addSegmentConstraints compares
      // these values to decide which of two segments of different type comes first.
      segmentRep2TransformedXPos.ā(booked, maxId.intValue());
      //associate feature node with segment representation
      segment.vertex = booked;

      //  connect min and max node with booked pos node
      if(segment.isFixed()) {
        // Fixed segments have minOffset equal to maxOffset and get no min node. The booked node is
        // tied to the max node with infinite weight, and solveSide never reads their positions
        // back.
        y.A.J spe = graph.ā(maxNode, booked);
        edge2Weight.ā(spe, 100000);
      } else if (minId.intValue() - maxId.intValue() == 0) {
        y.A.J spe = graph.ā(minNode, booked);
        edge2Weight.ā(spe, 100000);
      } else {
        y.A.V middle = graph.ć();
        y.A.J principalSpe;
        y.A.J pos0ConsistencySpe;
        // The sign of poscons decides the edge directions, so the booked node always lies between
        // its min and max nodes. The consistency edge keeps them apart by at most the bound
        // distance.
        final int poscons = minId.intValue() - maxId.intValue();
        if (poscons > 0) {
          graph.ā(booked, minNode);
          graph.ā(maxNode, middle);
          principalSpe = graph.ā(middle, booked);
          pos0ConsistencySpe = graph.ā(middle, minNode);
        } else {
          graph.ā(minNode, booked);
          graph.ā(middle, maxNode);
          principalSpe = graph.ā(booked, middle);
          pos0ConsistencySpe = graph.ā(minNode, middle);
        }
        edge2Weight.ā(principalSpe, WEIGHT_MIN);
        //limit the length by the preferred position range
        edge2MinLength.ā(pos0ConsistencySpe,
           Math.min(roundedX(
                segment.getMaxPosition() - segment.getMinOffset(),
                0, transform, true),
                Math.abs(poscons)));
        edge2Weight.ā(pos0ConsistencySpe, WEIGHT_MIN);
      }
      sn.Ă();
    }
    addOrderingEdges(graph, coordinates2Node, coordinateNode2Coordinate);
    addSegmentConstraints(segments, graph, edge2MinLength,
        edge2Weight, segmentRep2TransformedXPos);
    return startNode;
  }

  private int roundedX(double x, double y,
                                AffineTransform transform, boolean roundUp) {
    final double dx = transformX(x, y, transform);
    return roundUp ? (int) Math.ceil(dx) : (int) Math.floor(dx);
  }

  private double transformX(double x, double y,
                                     AffineTransform transform) {
    tmpPoint.setLocation(x, y);
    transform.transform(tmpPoint, tmpPoint);
    return tmpPoint.getX();
  }

  /**
   * Adds the necessary ordering edges to
   * <code>segmentConstraintGraph</code>.
   */
  private void addOrderingEdges(y.A.E segmentConstraintGraph,
                                        y.A.W coordinates2Node,
                                        final y.A.K
                                                   coordinateNode2Coordinate) {
    // coordinate2Node gives one node per rounded coordinate, including the start node. After
    // sorting, neighbours therefore differ by at least 1, and every ordering edge has a positive
    // minimum length.
    coordinates2Node.sort(
        new Comparator() {
          public int compare(Object o, Object o1) {
            final int x = coordinateNode2Coordinate.ā(o);
            final int y = coordinateNode2Coordinate.ā(o1);
            if(x < y) {
              return -1;
            } else if (x > y) {
              return 1;
            } else {
              return 0;
            }
          }
        });
    //edge 2 minlength policy edgemap
    final y.A.M edge2MinLength =
            (y.A.M) segmentConstraintGraph.Ă(MIN_EDGE_LENGTH_KEY);
    //edge weight policy edgemap
    final y.A.M edge2Weight =
            (y.A.M) segmentConstraintGraph.Ă(EDGE_WEIGHT_KEY);

    y.A.V prev = null;
    for(y.A.F nIt = coordinates2Node.Ƙ();
           nIt.ă();) {
      y.A.V curr = nIt.ĉ();
      if(prev != null) {
        //connect both nodes
        y.A.J spe = segmentConstraintGraph.ā(prev, curr);
        edge2Weight.ā(spe, WEIGHT_INFINITE);
        //ensure relative position
        edge2MinLength.ā(spe, coordinateNode2Coordinate.ā(curr)
                          - coordinateNode2Coordinate.ā(prev));
      }
      prev = curr;
      nIt.Ă();
    }
  }

  /**
   * Adds separation and alignment constraints for the pairs of
   * <code>segments</code> reported by {@link y.I.E}.
   */
  private void addSegmentConstraints(y.A.b segments,
          y.A.E segmentConstraintGraph,
          final y.A.M edge2MinLength,
          final y.A.M edge2Weight,
          final y.A.L segmentRep2TransformedMaxPointX) {
    y.I.E.ā(
        segments, new y.I.E.D_2() {
      public void ā(Object o1, Object o2) {
        final AbstractSegment s1 = (AbstractSegment) o1;
        final AbstractSegment s2 = (AbstractSegment) o2;
        //fixed segments are not constrained to each other
        if(s1.isFixed() && s2.isFixed()) {
          return;
        }
        final y.A.V s1Node = s1.vertex;
        final y.A.V s2Node = s2.vertex;
        //fixed segments get lower weight/priority
        final int weight = s1.isFixed() || s2.isFixed() ?
                WEIGHT_LOW : WEIGHT_HIGH;
        //adding direct alignment constraint if both segments have the same
        //owner
        if(s1.getOwner() != null && s1.getOwner() == s2.getOwner()) {
          final y.A.V newAlignNode = segmentConstraintGraph.ć();
          //create align edges
          y.A.J alignSpe1 = segmentConstraintGraph.ā(s1Node, newAlignNode);
          y.A.J alignSpe2 = segmentConstraintGraph.ā(s2Node, newAlignNode);
          edge2MinLength.ā(alignSpe1, 0);
          edge2Weight.ā(alignSpe1, weight);
          edge2MinLength.ā(alignSpe2, 0);
          edge2Weight.ā(alignSpe2, weight);
          return;
        }

        //create new constraint nodes and edges
        final y.A.V newMinNode = segmentConstraintGraph.ć();
        //minimum distance edges (-> length only)
        y.A.J minSpe1 = segmentConstraintGraph.ā(s1Node, newMinNode);
        y.A.J minSpe2 = segmentConstraintGraph.ā(s2Node, newMinNode);

        //max distance edges (-> length + direction)
        final y.A.V newMaxNode = segmentConstraintGraph.ć();
        y.A.J maxSpe1 = segmentConstraintGraph.ā(s1Node, newMaxNode);
        y.A.J maxSpe2 = segmentConstraintGraph.ā(s2Node, newMaxNode);

        // The separation is rounded up so the integer constraint never falls below the larger
        // required distance of the two edges.
        final int minSpace = (int) Math.ceil(getSeparation(s1, s2));
        if(s1.getType() == s2.getType()) {
          final double dx = s2.getX() - s1.getX();
          final double dy = s2.getY() - s1.getY();
          // Same-type segments are ordered by their input positions along the transformed axis.
          // The segment further along keeps its side, and the full separation goes on the edge of
          // the segment that comes first.
          if((s1.isHorizontal() && dx + dy > 0) || (
              !s1.isHorizontal() && dx - dy > 0)) {
            //impose direction and separation
            edge2MinLength.ā(minSpe1, minSpace);
            edge2MinLength.ā(minSpe2, 0);
            edge2Weight.ā(minSpe2, WEIGHT_LOW);
            //impose weak direction
            edge2Weight.ā(maxSpe2, weight);
            return;
          }
          //impose direction and separation
          edge2MinLength.ā(minSpe2, minSpace);
          edge2MinLength.ā(minSpe1, 0);
          edge2Weight.ā(minSpe1, WEIGHT_LOW);
          //impose weak direction
          edge2Weight.ā(maxSpe1, weight);
          return;
        }

        //different types: segments sharing a node are not constrained
        final List s1Nodes = s1.getNodes();
        final List s2Nodes = s2.getNodes();
        // Segments of different type that share a node are left unconstrained.
        if(!s1Nodes.isEmpty() && !s2Nodes.isEmpty()) {
          for(Iterator it2 = s1Nodes.iterator();
              it2.hasNext();) {
            Object o = it2.next();
            if(s2Nodes.contains(o)) {
              return;
            }
          }
        }
        //test if max pos point is left to the other
        final boolean s1Before = segmentRep2TransformedMaxPointX.ā(s1Node)
            < segmentRep2TransformedMaxPointX.ā(s2Node);

        if(s1.isLeft()) {
          if(s1Before) {
            edge2MinLength.ā(minSpe1, minSpace);
            edge2MinLength.ā(minSpe2, 0);
            edge2Weight.ā(minSpe2, WEIGHT_LOW);
            edge2Weight.ā(maxSpe2, WEIGHT_HIGH);
            return;
          }
          edge2MinLength.ā(minSpe2, minSpace);
          edge2MinLength.ā(minSpe1, 0);
          edge2Weight.ā(minSpe1, WEIGHT_LOW);
          edge2Weight.ā(maxSpe1, WEIGHT_HIGH);
          return;
        }
        //honour placement order
        if(!s1Before) {
          edge2MinLength.ā(minSpe2, minSpace);
          edge2MinLength.ā(minSpe1, 0);
          edge2Weight.ā(minSpe1, WEIGHT_LOW);
          edge2Weight.ā(maxSpe1, WEIGHT_HIGH);
          return;
        }

        edge2MinLength.ā(minSpe1, minSpace);
        edge2MinLength.ā(minSpe2, 0);
        edge2Weight.ā(minSpe2, WEIGHT_LOW);
        edge2Weight.ā(maxSpe2, WEIGHT_HIGH);
      }
    });
  }

  /**
   * Determines the minimum separation for the specified segments.
   */
  private double getSeparation(final AbstractSegment s1, final AbstractSegment s2) {
    // The larger of the two edges' values is used, so the wider requirement wins.
    final BA info1 = context.getRouter().ħ(s1.getEdge());
    final BA info2 = context.getRouter().ħ(s2.getEdge());
    return Math.max(info1.Ă(), info2.Ă());
  }

  /**
   * A segment associated to an edge.
   */
  static abstract class AbstractSegment implements y.I.F{
    /**
     * Segment with offsets towards smaller y and larger x.
     */
    public static final byte TYPE_0 = 0;
    /**
     * Segment with offsets towards smaller y and smaller x.
     */
    public static final byte TYPE_1 = 1;
    /**
     * Segment with offsets towards larger y and larger x.
     */
    public static final byte TYPE_2 = 2;
    /**
     * Segment with offsets towards larger y and smaller x.
     */
    public static final byte TYPE_3 = 3;
    //segment type
    private final byte type;
    //parent edge
    private final y.A.J edge;
    //x coordinate of the segment
    private final double x;
    //y coordinate of the segment
    private final double y;
    //transformed x coordinate of the segment's origin
    double transformedX;
    //the node representing this segment in the constraint graph
    y.A.V vertex;
    //indicates if this segment has a fixed position (and cannot be moved)
    private boolean fixed;
    //variable lower bound value used either as weak or strong constraint
    private double minOffset;
    //variable upper bound value used either as weak or strong constraint
    private double maxOffset;
    //position used during segment placement
    private double position;
    //preferred maximum position of the segment
    private double maxPosition;

    /**
     * Creates a new segment.
     * @param edge the associated edge
     * @param x the segment's x coordinate
     * @param y the segment's y coordinate
     * @param type the segment's type
     */
    protected AbstractSegment(y.A.J edge, double x,double y,
                              byte type) {
      this.edge = edge;
      this.x =x;
      this.y = y;
      this.type = type;
    }

    /**
     * Retrieves the segment type (TYPE_0, TYPE_1, TYPE_2, TYPE_3).
     */
    public byte getType() {
      return type;
    }

    public boolean isLeft() {
      return type == TYPE_1 || type == TYPE_3;
    }

    public boolean isBottom() {
      return type == TYPE_0 || type == TYPE_1;
    }

    /**
     * Determines whether a segment is horizontal.
     */
    public boolean isHorizontal() {
      return type == TYPE_1 || type == TYPE_2;
    }

    /**
     * Retrieves the associated edge.
     */
    public y.A.J getEdge() {
      return edge;
    }

    /**
     * The x value of the segment's origin.
     */
    public double getX() {
      return x;
    }

    /**
     * The y value of the segment's origin.
     */
    public double getY() {
      return y;
    }

    /**
     * Retrieves the minimum x coordinate of the segment.
     * @return the minimum x coordinate of the segment.
     */
    public double getMinX() {
      // Left segments subtract the offset. For example, x 10 with minOffset 2 gives 8 when left
      // and 12 otherwise.
      if(isLeft()) {
        return x - minOffset;
      } else {
        return x + minOffset;
      }
    }

    /**
     * Retrieves the minimum y coordinate of the segment.
     * @return the minimum y coordinate of the segment.
     */
    public double getMinY() {
      if(isBottom()) {
        return y - minOffset;
      } else {
        return y + minOffset;
      }
    }

    /**
     * Retrieves the maximum x coordinate of the segment.
     * @return the maximum x coordinate of the segment.
     */
    public double getMaxX() {
      if(isLeft()){
        return x - maxOffset;
      } else {
        return x + maxOffset;
      }
    }

    /**
     * Retrieves the maximum y coordinate of the segment.
     * @return the maximum y coordinate of the segment.
     */
    public double getMaxY() {
      if(isBottom()){
        return y - maxOffset;
      } else {
        return y + maxOffset;
      }
    }

    /**
     * Retrieves the minimum offset that can be applied to this segment for
     * placement.
     * @return the minimum offset that can be applied to this segment for
     * placement
     *
     * @see #getPosition
     */
    protected double getMinOffset() {
      return minOffset;
    }

    /**
     * Sets the minimum offset that can be applied to this segment for
     * placement.
     * @param minOffset the minimum offset that can be applied to this segment for
     * placement
     *
     * @see #getPosition
     */
    protected void setMinOffset(double minOffset) {
      this.minOffset = minOffset;
    }

    /**
     * Retrieves the maximum offset that can be applied to this segment for
     * placement.
     * @return the maximum offset that can be applied to this segment for
     * placement
     *
     * @see #getPosition
     */
    protected double getMaxOffset() {
      return maxOffset;
    }

    /**
     * Sets the maximum offset that can be applied to this segment for
     * placement.
     * @param maxOffset the maximum offset that can be applied to this
     * segment for placement
     *
     * @see #getPosition
     */
    protected void setMaxOffset(double maxOffset) {
      this.maxOffset = maxOffset;
    }

    /**
     * Retrieves the position of this segment.
     * @return the position of this segment.
     *
     * @see #setPosition
     * @see #getMinOffset
     * @see #getMaxOffset
     */
    public double getPosition() {
      return position;
    }

    /**
     * Assigns a position for this segment.
     * @param position a position for this segment
     *
     * @see #getPosition
     * @see #getMaxOffset
     */
    public void setPosition(double position) {
      this.position = position;
    }

    /**
     * Retrieves the preferred maximum position of the segment.
     * @see #setMaxPosition
     */
    public double getMaxPosition() {
      return maxPosition;
    }

    /**
     * Sets the preferred maximum position of the segment.
     * @see #getMaxPosition
     */
    public void setMaxPosition(double maxPosition) {
      this.maxPosition = maxPosition;
    }

    /**
     * Retrieves the owner of this segment; segments with the same owner are
     * aligned.
     *
     * @see #getNodes
     */
    public Object getOwner() {
      return null;
    }

    /**
     * Retrieves the nodes associated with this segment.
     *
     * @see #getOwner
     */
    public List getNodes() {
      return Collections.EMPTY_LIST;
    }

    /**
     * Determines if the segment has a fixed position.
     * @return true if the segment has a fixed position; false otherwise
     *
     * @see #getPosition
     */
    public boolean isFixed() {
      return fixed;
    }

    /**
     * Sets if the segment has a fixed position.
     * @param fixed true if the segment has a fixed position; false
     * otherwise
     *
     * @see #isFixed
     */
    protected void setFixed(boolean fixed) {
      this.fixed = fixed;
    }

    /**
     * Returns the points describing this segment.
     * @return the points describing this segment
     */
    public abstract y.A.b toPoints();

    /**
     * Retrieves the segment type for the specified path elements.
     * @return the segment type for the specified path elements
     */
    public static byte getSegmentType(final y.I.I startEdge,
                                      final y.I.I endEdge) {
      // Both tests include the EPSILON tolerance, so nearly equal values count as neither
      // clockwise nor verticalStart. The four combinations map to TYPE_0 through TYPE_3 in order.
      boolean clockwise =
              Math.min(endEdge.getSource().Ą,
              endEdge.getTarget().Ą) + EPSILON
              < startEdge.getSource().Ą;
      boolean verticalStart =
              Math.min(startEdge.getSource().ā,
              startEdge.getTarget().ā) + EPSILON
              < endEdge.getSource().ā;
      if(clockwise && !verticalStart) {
        return TYPE_0;
      } else if(clockwise) {
        return TYPE_1;
      } else if(!verticalStart) {
        return TYPE_2;
      } else {
        return TYPE_3;
      }
    }
  }

  /**
   * A segment merged from two consecutive segments of an edge.
   */
  public static class MergedSegment extends AbstractSegment{
    //the first merged segment
    private Segment first;
    //the second merged segment
    private Segment second;
    //the cached bounds
    private y.I.M bounds;

    /**
     * Creates a new merged segment for the specified arguments.
     * @param first the first segment included in the set of merges
     * @param second the second segment included in the set of merges
     * @param fixed if the segments to be merged have a fixed position
     */
    public MergedSegment(Segment first,
                         Segment second, boolean fixed ) {
      super(first.getEdge(), first.getX(), first.getY(), first.getType());

      this.first = first;
      this.second = second;
      setFixed(fixed);

      // min0 is the Ʋ() value of the shared path element. For example, with min0 10, second max 4
      // and first max 8: minOffset is 6, max1 is 2, and the preferred position is max(6, min(8,
      // 5)) = 6.
      double min0 = first.endEdge.Ʋ();
      double min1 = min0 - second.getMaxOffset();
      setMinOffset(min1);

      double max0 = first.getMaxOffset();
      setMaxOffset(max0);

      double max1 = max0 - min1;
      //preferred position is half the shared path element length, clamped to
      //the offset range
      double maxValue =
              Math.max(min1, Math.min(max0, min0 / 2.0));
      setMaxPosition(maxValue);

      if(_A.ĉ(first.endEdge)) {
        double y = Math.min(first.endEdge.getSource().ā(),
            first.endEdge.getTarget().ā());
        if(isBottom()) {
          bounds = new y.I.M(y,
              getY() - max0,
              min0,
              min0 + max1);
        } else {
          bounds = new y.I.M(y,
              getY() - min0 + min1,
              min0,
              min0 + max1);
        }
      } else {
        double x =
            Math.min(first.endEdge.getSource().Ă(),
                first.endEdge.getTarget().Ă());
        if(isLeft()) {
          bounds = new y.I.M(
              getX() - max0,
              x,
              min0 + max1,
              min0);
        } else {
          bounds = new y.I.M(
              getX() - min0 + min1,
              x,
              min0 + max1,
              min0);
        }
      }
    }

    /**
     * Cached bounds information.
     *
     * @see y.I.F#ā
     */
    public y.I.M ā() {
      return bounds;
    }

    /**
     * Retrieves the owner of the first merged segment.
     * @see AbstractSegment#getOwner
     */
    public Object getOwner() {
      return first.getOwner();
    }

    /**
     * Retrieves the nodes of both merged segments.
     * @see AbstractSegment#getNodes
     */
    public List getNodes() {
      List n1 = first.getNodes();
      List n2 = second.getNodes();
      if(n1.isEmpty()) {
        return n2;
      }
      if(n2.isEmpty()) {
        return n1;
      }
      List result = new ArrayList(n1.size() + n2.size());
      result.addAll(n1);
      result.addAll(n2);
      return result;
    }

    /**
     * Retrieves the points that describe this segment.
     * @see AbstractSegment#toPoints
     */
    public y.A.b toPoints() {
      y.A.b result = new y.A.b();
      final double offset = getPosition();
      final double x = getX();
      final double y = getY();
      y.I.I endSegment = first.endEdge;
      // The second point is offset by offset - min0, so a larger offset pulls the other corner
      // inward. For example, offset 7 with min0 10 gives -3.
      final double startOffset = offset - endSegment.Ʋ();

      if(!_A.ĉ(endSegment)) {
        result.add(new y.I.O
            (
            x + (isLeft() ? -offset : offset),
            y));
        result.add(new y.I.O
            (
            x + (isLeft() ? -startOffset : startOffset),
            second.getY()));
      } else {
        result.add(new y.I.O
            (
            x,
            y + (isBottom() ? -offset : offset)));
        result.add(new y.I.O
            (
            second.getX(),
            y + (isBottom() ? -startOffset : startOffset)));

      }
      return result;
    }
  }

  /**
   * A single segment associated with an edge.
   */
  static class Segment extends AbstractSegment {
    //the associated path
    private WA path;
    //path element at the start of the segment
    final y.I.I startEdge;
    //path element at the end of the segment
    final y.I.I endEdge;
    //segment index within the path
    private int index;
    //the non-null nodes of the path elements at the segment's index and the
    //following one
    private List nodes;
    //the node of the path element following this segment's index
    private Object owner;
    //the cached bounds
    private y.I.M bounds;


    /**
     * Creates a new <code>Segment</code> for the specified arguments.
     * @param startEdge the segment's starting edge
     * @param endEdge the segment's end edge
     * @param path the associated path
     * @param index the segment's index within the path
     * @param segmentCount the number of path elements minus one
     * @param calc the context used to measure distances
     * @return the newly created segment for the specified arguments
     */
    public static Segment create(final y.I.I
                              startEdge, final y.I.I endEdge,
                              WA path, final int index,
                              final int segmentCount, final L calc) {
      final Segment segment = createInternal(startEdge, endEdge,
          path, index, false);
      //calculate length if free segment
      final double lo = segment.getLength(segmentCount, calc);
      // A free segment keeps minOffset 0 and may move up to its computed length.
      segment.setMaxOffset(lo);
      return segment;
    }

    /**
     * Creates a new <code>Segment</code> for the specified arguments.
     * @param startEdge the segment's starting edge
     * @param endEdge the segment's end edge
     * @param path the associated path
     * @param index the segment's index within the path
     * @param fixedWidth the fixed width of the segment
     * @return the newly created segment for the specified arguments
     */
    public static Segment create(final y.I.I
          startEdge, final y.I.I endEdge,
          WA path, final int index,
          final double fixedWidth) {
      final Segment segment = createInternal(startEdge, endEdge,
          path, index, true);
      final double offset = fixedWidth;
      // Position, minOffset and maxOffset are equal, so the clamp in solveSide leaves a fixed
      // segment in place.
      segment.setPosition(offset);
      segment.setMinOffset(offset);
      segment.setMaxOffset(offset);
      return segment;
    }

    /**
     * Creates a new <code>Segment</code> for the specified arguments.
     * @param startEdge the segment's starting edge
     * @param endEdge the segment's end edge
     * @param path the associated path
     * @param index the segment's index within the path
     * @param fixed if the segment has a fixed position
     * @return the newly created segment for the specified arguments
     */
    private static Segment createInternal(final y.I.I
          startEdge, final y.I.I endEdge,
          WA path, int index,
          final boolean fixed) {
      final y.I.I fromEdge;
      final y.I.I toEdge;
      //retrieve edges for points
      if(_A.ĉ(startEdge)) {
         fromEdge = startEdge;
      } else {
         fromEdge = endEdge;
      }
      if(_A.Ĉ(startEdge)) {
         toEdge = startEdge;
      } else {
         toEdge = endEdge;
      }
      // x-value of the segment
      final double x = toEdge.getSource().ā;
      //y-Value of the segment
      final double y = fromEdge.getSource().Ą;
      final byte segmentType = AbstractSegment.
              getSegmentType(fromEdge, toEdge);

      return new Segment(startEdge, endEdge, path,
          index, x, y, segmentType, fixed);
    }

    /**
     * Creates a new <code>Segment</code> for the specified arguments.
     * @param startEdge the segment's starting edge
     * @param endEdge the segment's end edge
     * @param path the associated path
     * @param index the segment's index within the path
     * @param x the x coordinate of the segment's origin
     * @param y the y coordinate of the segment's origin
     * @param type the segment's type
     * @param fixed if the segment has a fixed position
     */
    Segment(final y.I.I startEdge, final y.I.I
                 endEdge, WA path,
                 final int index, final double x,
          final double y, final byte type, final boolean fixed) {
      super(path.getEdge(), x, y, type);

      this.path = path;
      this.startEdge = startEdge;
      this.endEdge = endEdge;
      this.index = index;
      setFixed(fixed);

      k offsetStartNode =
              (path.ā(index)).getGroup();
      k offsetEndNode =
              (path.ā(index + 1)).getGroup();
      owner = offsetEndNode;
      //cache the end nodes
      if(offsetStartNode == null && offsetEndNode == null) {
        nodes = Collections.EMPTY_LIST;
      } else {
        nodes = new ArrayList();
      }
      if(offsetStartNode != null) {
        nodes.add(offsetStartNode);
      }
      if(offsetEndNode != null) {
        nodes.add(offsetEndNode);
      }
    }

    /**
     * The node of the path element following this segment.
     * @see AbstractSegment#getOwner
     */
    public Object getOwner() {
      return owner;
    }

    /**
     * The nodes of the path elements of this segment.
     * @see AbstractSegment#getNodes
     */
    public List getNodes() {
      return nodes;
    }

    /**
     * Computes the bounds of this segment.
     * @return the bounds of this segment
     */
    private y.I.M computeBounds() {
      final double w = getMaxOffset();
      double xx = getX();
      double yy = getY();
      return new y.I.M(
        xx - (isLeft() ? w : 0),
        yy - (isBottom() ? w : 0),
        w,
        w);
    }

    /**
     * Lazily computed bounds of this segment.
     * @see y.I.F#ā
     */
    public y.I.M ā() {
      if(bounds == null) {
        bounds = computeBounds();
      }
      return bounds;
    }

    /**
     * Calculates the maximum offset of a segment using the information from
     * the specified <code>calc</code>.
     */
    private double getLength(final int segmentCount,
                                                final L calc) {
      //check offsets
      double length0 = startEdge.Ʋ();
      //check if this segment is an edge start
      if(index == 0) {
        y.G.nA to = y.G.nA.Ă(calc.getGraph(), getEdge().source());
        double additional = Math.max(calc.getRouter().ħ(getEdge()).Ċ(),
           calc.getRouter().getMinimumNodeToEdgeDistance());
        if(startEdge.ƶ() > EPSILON) {
          additional += to.Ą;
        } else if(startEdge.ƶ() < -EPSILON) {
          additional += to.ą;
        } else if(startEdge.Ƹ() > EPSILON) {
          additional += to.Ă;
        } else {
          additional += to.Ć;
        }
        length0 = Math.max(0, length0 - additional);
      }
      double length1 = endEdge.Ʋ();

      //check if this segment is an edge end
      if(index == segmentCount - 1) {
        y.G.nA to = y.G.nA.Ă(calc.getGraph(), getEdge().target());
        double additional = Math.max(calc.getRouter().ħ(getEdge()).ă(),
           calc.getRouter().getMinimumNodeToEdgeDistance());
        if(endEdge.ƶ() > EPSILON) {
          additional += to.ą;
        } else if(endEdge.ƶ() < -EPSILON) {
          additional += to.Ą;
        } else if (endEdge.Ƹ() > EPSILON) {
          additional += to.Ć;
        } else {
          additional += to.Ă;
        }
        length1 = Math.max(0, length1 - additional);
      }

      //limit the lengths by the path's points lying on the path elements
      List points = collectPoints(path);
      if(points != null) {
        for(Iterator pointIt = points.iterator(); pointIt.hasNext();) {
          y.I.O point = (y.I.O) pointIt.next();
          if(startEdge.Ą(point)) {
            length0 = Math.min(length0, startEdge.getTarget().ā(point));
          }
          if(endEdge.Ą(point)) {
            length1 = Math.min(length1, endEdge.getSource().ā(point));
          }
        }
      }
      double minLength = Math.min(length0, length1);

      //limit the length by the bounds stored at this segment's index
      e startBounds = path.ĉ[index];
      e endBounds = path.Ă[index];
      if(startBounds != null) {
        double border0 = Math.abs(getY() - startBounds.Ć());
        double border1 = Math.abs(getY() - startBounds.Ĉ());
        double other;
        if(isBottom()) {
          minLength = Math.min(minLength, border0);
          other = border1;
        } else {
          minLength = Math.min(minLength, border1);
          other = border0;
        }
        double d;
        // The bound side used depends on the segment's direction, so left segments compare their x
        // coordinate with the other side of the box than right segments do.
        if(isLeft()) {
          d = Math.abs(getX() - startBounds.Ą());
        } else {
          d = Math.abs(getX() - startBounds.ć());
        }
        minLength = Math.min(minLength, d + other);
      }
      if(endBounds != null) {
        double border0 = Math.abs(getX() - endBounds.Ą());
        double border1 = Math.abs(getX() - endBounds.ć());
        double other;
        if(isLeft()) {
          minLength = Math.min(minLength, border0);
          other = border1;
        } else {
          minLength = Math.min(minLength, border1);
          other = border0;
        }
        double d;
        if(isBottom()) {
          d = Math.abs(getY() - endBounds.Ć());
        } else {
          d = Math.abs(getY() - endBounds.Ĉ());
        }
        minLength = Math.min(minLength, d + other);
      }
      return minLength;
    }

    private List collectPoints(final WA path) {
      List points0 = path.č();
      List points1 = path.getMappedPoints();
      List points = null;
      if(points0 != null) {
        if (points1 == null) {
          return points0;
        }
        points = new ArrayList(points0);
      }
      if(points1 != null) {
        if(points == null) {
          return points1;
        }
        points.addAll(points1);
        return points;
      }
      return null;
    }

    /**
     * Returns the points describing this segment.
     * @return the points describing this segment
     *
     * @see AbstractSegment#toPoints
     */
    public y.A.b toPoints() {
      y.A.b result = new y.A.b();
      double x = getX();
      double y = getY();
      final double width = getPosition();
      //add hook point
      if(width < EPSILON) {
        result.add(new y.I.O
        (
        x,
        y));
        return result;
      }
      double x1 = x,
             y1 = isBottom() ? y - width : y + width,
             x2 = isLeft() ? x - width : x + width,
             y2 = y;
      // Both points are cut back from the corner by width along each axis. Their order depends on
      // the start element so that they follow the path.
      if(_A.Ĉ(startEdge)) {
        result.add(new y.I.O(x1, y1));
        result.add(new y.I.O(x2, y2));
      } else {
        result.add(new y.I.O(x2, y2));
        result.add(new y.I.O(x1, y1));
      }
      return result;
    }
  }

  /**
   * Builder for segments of an edge's path.
   */
  class SegmentBuilder {
    //all segments built by this builder
    private final List segments;

    /**
     * Creates the segments of a given <code>edgeSpec</code> with either fixed
     * or with variable width according to the <code>fixedConfig</code>.
     */
    SegmentBuilder( WA edgeSpec, boolean fixedConfig) {
      final y.I.I[] widths = edgeSpec.Ă();
      final List result = new ArrayList();
      // Half the line width times sqrt(2). For a line width of 4 this gives about 2.83, the
      // preferred maximum position of every free single segment.
      double maxCorrection = (getLineWidth(edgeSpec.getEdge()) / 2.0) * SQRT2;
      //segment that may still be merged with its successor
      Segment toCompare = null;
      //predefined offsets of fixed segments
      final Iterator offsetIt = fixedConfig && edgeSpec.ą != null
          ? edgeSpec.ą.iterator() : Collections.EMPTY_LIST.iterator();

      //first generate segments and then (optionally) merge
      Segment currentSegment;
      for(int i = 0; i < widths.length - 1; i++) {
        final y.I.I startEdge = widths[i];
        final y.I.I endEdge = widths[i + 1];
        //only path elements of different orientation form a segment
        final boolean endHook = _A.ĉ(startEdge);
        // Two consecutive path elements of the same orientation form no corner, so no segment is
        // created.
        if(endHook == _A.ĉ(endEdge)) {
          continue;
        }
        if(fixedConfig) {
          currentSegment = Polyliner.Segment.
            create(startEdge, endEdge, edgeSpec, i,
            offsetIt.hasNext() ? ((Double) offsetIt.next()).doubleValue()
                   : 0.0d);
        } else {
          currentSegment = Polyliner.Segment.
            create(startEdge, endEdge, edgeSpec, i,
            widths.length - 1, context);
          currentSegment.setMaxPosition(maxCorrection);
        }
        boolean merge = canMerge(toCompare, currentSegment);
        //try to merge this segment with the previous one
        if(merge) {
          // For a merged pair, the first segment is clamped only at its start element and the
          // second only at its end element. The shared element between them is covered by
          // MergedSegment instead.
          if(!fixedConfig) {
            //clamp offsets to be correct
            clampOffset(toCompare, true, false);
            clampOffset(currentSegment, false, true);
          }
          result.add(new Polyliner.MergedSegment(toCompare,
              currentSegment, fixedConfig));
          // After a merge, the following segment starts a new pair. A segment is merged at most
          // once, and three segments never combine.
          toCompare = null;
        } else {
          if(toCompare != null) {
            if(!fixedConfig) {
              // An unmerged segment is clamped on both sides before it is added.
              clampOffset(toCompare, true, true);
            }
            result.add(toCompare);
            toCompare = currentSegment;
          } else {
            toCompare = currentSegment;
          }
        }
      }
      // The last pending segment would otherwise be dropped.
      if(toCompare != null) {
        if(!fixedConfig) {
          clampOffset(toCompare, true, true);
        }
        result.add(toCompare);
      }
      this.segments = result;
    }

    /**
     * Determines if <code>candidate</code> can be merged with
     * <code>parent</code>.
     */
    private boolean canMerge(final Polyliner.Segment parent,
          final Polyliner.Segment candidate) {
      // The two segments must share the same path element object; equal coordinates alone do not
      // count.
      if(!(parent != null && parent.endEdge ==
          candidate.startEdge)) {
        return false;
      }
      double splitSize = parent.endEdge.Ʋ();
      double factor = getOffsetFactor(parent.getEdge());
      double maxLeft =
              Math.min(parent.getMaxOffset(),
              parent.startEdge.Ʋ() *
              factor);
      double maxRight =
              Math.min(candidate.getMaxOffset(),
              candidate.endEdge.Ʋ() * factor);
      //the shared path element must not be longer than the line width and
      //must be covered by both offsets
      if(splitSize > getLineWidth(parent.getEdge())
          || (maxLeft + maxRight < splitSize)) {
        return false;
      }
      //merge only segments that differ in both directions
      if(parent.isBottom() == candidate.isBottom()
        || parent.isLeft() == candidate.isLeft()) {
        return false;
      }
      return true;
    }

    /**
     * Clamps the maximum offset of the segment to the lengths of its start
     * and/or end path element scaled by the edge's offset factor.
     */
    private void clampOffset(Polyliner.Segment parent,
                              boolean leftClamp, boolean rightClamp) {
      // If neither side is clamped, factor times MAX_VALUE may become infinite, but Math.min keeps
      // the current maxOffset.
      double clampValue = Double.MAX_VALUE;
      if(leftClamp) {
        clampValue = parent.startEdge.Ʋ();
      }
      if(rightClamp) {
        clampValue = Math.min(clampValue, parent.endEdge.Ʋ());
      }
      double factor = getOffsetFactor(parent.getEdge());
      parent.setMaxOffset(
          Math.min(factor * clampValue,
              parent.getMaxOffset()));
    }

    public List getSegments() {
      return segments;
    }

    /**
     * Returns the points defined by the segments.
     * @return the points defined by the segments
     */
    public y.A.b getPoints() {
      y.A.b points = new y.A.b();
      if(segments == null || segments.isEmpty()) {
        return points;
      }
      for(Iterator itr = segments.iterator(); itr.hasNext();) {
        AbstractSegment segment = (AbstractSegment) itr.next();
        points.ā(segment.toPoints());
      }
      return points;
    }
  }
}
