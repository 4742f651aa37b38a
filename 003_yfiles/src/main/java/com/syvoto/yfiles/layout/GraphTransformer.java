package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.AffineTransform;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Point2D;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Helper class capable of performing one of several standard transformations of a graph layout.
 * <p>
 * The available <em>operations</em> are mirroring at the x- or y-axis, rotation, scaling, and
 * translation. Exactly one operation, the one set by {@link #setOperation(OperationType)},
 * is performed on the layout computed by the core layout.
 *
 * <p>
 * Besides a fixed rotation angle, this class supports rotating a graph such that it best fits
 * the layout size given by {@link #preferredLayoutSize(double,double)}, also known as 'best-fit'-rotation.
 * Furthermore, it allows to {@link com.syvoto.yfiles.layout.GraphTransformer#setNodeSizeScalingEnabled(boolean) scale node sizes}.
 *
 * <p>
 * For grouped graphs, a prepended stage applies a recursive group layout after the transformation.
 */
public class GraphTransformer extends MultiStageLayout implements ILayoutStage {

  private OperationType operation = OperationType.SCALE;
  private double rotationAngle;
  private boolean nodeSizeScalingEnabled;
  private double scaleFactorX=1;
  private double scaleFactorY=1;
  private double translateX;
  private double translateY;
  private boolean bestFitRotationEnabled;
  /**
   * The default preferred aspect is 1.41 : 1, wider than tall.
   */
  private double preferredWidth=1.41;
  private double preferredHeight=1.00;

  private ILayoutAlgorithm coreLayout;

  /**
   * Initializes a new instance of GraphTransformer with component layout, self-loop routing,
   * parallel edge routing and the hide-groups stage disabled.
   */
  public GraphTransformer() {
    setComponentLayoutEnabled(false);
    setSelfLoopRouterEnabled(false);
    setParallelEdgeRouterEnabled(false);
    setHideGroupsStageEnabled(false);

    // The prepended stage wraps the transformation. After it runs, a grouped graph gets a
    // recursive group layout.
    prependStage(new RecursiveGroupingStage());
  }

  /**
   * Gets the correct layout style responsible for core layout calculation.
   */
  @Override
  public ILayoutAlgorithm getCoreLayout() {
    return coreLayout;
  }

  /**
   * Sets the correct layout style responsible for core layout calculation. The core layout is
   * the layout style whose result gets transformed by this class.
   */
  @Override
  public void setCoreLayout(ILayoutAlgorithm value) {
    coreLayout = value;
  }

  /**
   * Gets the operation type that is currently performed.
   * @return the operation type.
   * @see com.syvoto.yfiles.layout.GraphTransformer#setOperation(OperationType)
   */
  @Nonnull
  public OperationType getOperation() {
    return operation;
  }

  /**
   * Sets the operation type that will be performed in {@link #applyLayoutCore(LayoutGraph)}.
   * The default value is {@link com.syvoto.yfiles.layout.OperationType#SCALE}.
   * @param value the operation to be used.
   */
  public void setOperation(@Nonnull OperationType value) {
    // Only the five listed operations are accepted. Any other value throws before the field
    // changes.
    switch(value) {      
      case ROTATE:
      case TRANSLATE:
      case MIRROR_X_AXIS:
      case MIRROR_Y_AXIS:
      case SCALE:
          operation = value;
          break;   
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Gets the angle by which the laid-out graph will be rotated in degrees.
   * @see com.syvoto.yfiles.layout.GraphTransformer#setOperation(OperationType)
   * @see #setRotationAngle
   */
  public double getRotationAngle() {
    return rotationAngle;
  }

  /**
   * Sets the angle by which the laid-out graph will be rotated in degrees. This will
   * only have effect if {@link com.syvoto.yfiles.layout.GraphTransformer#getOperation()} is set to {@link com.syvoto.yfiles.layout.OperationType#ROTATE}.
   * @param value the rotation angle in degrees.
   * @see com.syvoto.yfiles.layout.GraphTransformer#getOperation()
   * @see #getRotationAngle
   */
  public void setRotationAngle(double value) {
    rotationAngle = value;
  }

  /**
   * Determines whether the best fit rotation angle is calculated (otherwise, the 
   * user defined angle is applied).
   */
  public boolean isBestFitRotationEnabled() {
    return bestFitRotationEnabled;
  }

  /**
   * Determines whether the best fit rotation angle shall be calculated (otherwise, 
   * the user defined angle is applied).
   */
  public void setBestFitRotationEnabled(boolean value) {
    bestFitRotationEnabled = value;
  }

  /**
   * Sets the size for the layout that is performed.
   * @param width the desired width of the layout.
   * @param height the desired height of the layout.
   * This size is used to calculate the {@link #setBestFitRotationEnabled(boolean) best fit rotation}.
   */
  public void preferredLayoutSize(double width, double height) {
    // Zero is allowed, negative sizes are rejected. Both values are checked before either is
    // stored, so a failed call changes nothing.
    if(width < 0 || height < 0) {
      throw new IllegalArgumentException();
    }
    this.preferredWidth = width;
    this.preferredHeight = height;
  }

  /**
   * Gets the height for the layout that is performed.
   * @return the desired height of the layout.
   * This size is used to calculate the {@link #setBestFitRotationEnabled(boolean) best fit rotation}.
   */
  public double getPreferredHeight() {
    return preferredHeight;
  }

  /**
   * Sets the height for the layout that is performed.
   * @param value the desired height of the layout. The default is 1.0.
   * This size is used to calculate the {@link #setBestFitRotationEnabled(boolean) best fit rotation}.
   */
  public void setPreferredHeight(double value) {
    if(value < 0) {
      throw new IllegalArgumentException("Preferred height should be non-negative: " + value);
    }
    this.preferredHeight = value;
  }

  /**
   * Gets the width for the layout that is performed.
   * @return the desired width
   * This size is used to calculate the {@link #setBestFitRotationEnabled(boolean) best fit rotation}.
   */
  public double getPreferredWidth() {
    return preferredWidth;
  }

  /**
   * Sets the width for the layout that is performed.
   * @param value The desired width of the layout. The default is 1.41.
   * This size is used to calculate the {@link #setBestFitRotationEnabled(boolean) best fit rotation}.
   */
  public void setPreferredWidth(double value) {
    if(value < 0) {
      throw new IllegalArgumentException();
    }
    this.preferredWidth = value;
  }

  /**
   * Determines whether or not node sizes and other related properties should be scaled
   * accordingly when scaling the graph layout.
   * @see com.syvoto.yfiles.layout.GraphTransformer#setNodeSizeScalingEnabled(boolean)
   */
  public boolean isNodeSizeScalingEnabled() {
    return nodeSizeScalingEnabled;
  }

  /**
   * Sets whether or not node sizes and other related properties should be scaled accordingly
   * when scaling the graph layout. The default is <code>false</code>.
   * @param value <code>true</code> if node sizes and other related properties should be scaled
   * accordingly when scaling the graph layout; <code>false</code> if the scale factor has no influence
   * on properties of graph elements.
   * @see com.syvoto.yfiles.layout.GraphTransformer#isNodeSizeScalingEnabled()
   */
  public void setNodeSizeScalingEnabled(boolean value) {
    nodeSizeScalingEnabled = value;
  }

  /**
   * Sets scaling factor by which the complete graph layout will be multiplied if the
   * requested {@link #getOperation() transformation} is {@link com.syvoto.yfiles.layout.OperationType#SCALE}.
   * @param value the uniform scaling factor to apply for both x- and y-direction.
   */
  public void setScaleFactor(double value) {
    // The factor must be strictly positive. Zero or a negative value throws and leaves both
    // factors unchanged.
    if(value <= 0) {
      throw new IllegalArgumentException();
    }
    scaleFactorX = scaleFactorY = value;
  }

  /**
   * Sets the scaling factor by which the complete graph layout will be multiplied in x-
   * and y-direction if the requested {@link #getOperation() transformation} is {@link com.syvoto.yfiles.layout.OperationType#SCALE}.
   * @param xValue the scaling factor in x-direction.
   * @param yValue the scaling factor in y-direction.
   * @see #setScaleFactorX
   * @see #setScaleFactorY
   */
  public void setScaleFactors(double xValue, double yValue) {
    // Both values are checked before either is stored.
    if(xValue <= 0 || yValue <= 0) {
      throw new IllegalArgumentException();
    }
    scaleFactorX = xValue;
    scaleFactorY = yValue;
  }

  /**
   * Determines the scaling factor by which the complete graph layout will be multiplied
   * in y-direction when the {@link #getOperation() operation type} is set to {@link com.syvoto.yfiles.layout.OperationType#SCALE}.
   * Value must not be less or equal to zero. The default value is 1.0.
   * @see #setScaleFactorY
   */
  public double getScaleFactorY() {
    return scaleFactorY;
  }

  /**
   * Sets the scaling factor by which the complete graph layout gets multiplied in y-direction
   * when the {@link #getOperation() operation type} is set to {@link com.syvoto.yfiles.layout.OperationType#SCALE}.
   * Value must not be less or equal to zero. The default value is 1.0.
   * @param value the scaling factor in y-direction.
   * @see com.syvoto.yfiles.layout.GraphTransformer#getScaleFactorY()
   * @see #setOperation(OperationType)
   */
  public void setScaleFactorY(double value) {
    if(value <= 0) {
      throw new IllegalArgumentException("Scaling factor should be greater than zero: " + value);
    }
    scaleFactorY = value;
  }

  /**
   * Gets scaling factor by which the complete graph layout will be multiplied in
   * x-direction. The default value is 1.0.
   * @see #setScaleFactorX
   */
  public double getScaleFactorX() {
    return scaleFactorX;
  }

  /**
   * Sets scaling factor by which the complete graph layout will be multiplied in x-direction
   * if the requested {@link #getOperation() transformation} is {@link com.syvoto.yfiles.layout.OperationType#SCALE}.
   * Value must not be less or equal to zero. The default is 1.0.
   * @param value the scaling factor in x-direction.
   * @see com.syvoto.yfiles.layout.GraphTransformer#getScaleFactorX()
   * @see #setOperation(OperationType)
   */
  public void setScaleFactorX(double value) {
    if(value <= 0) {
      throw new IllegalArgumentException();
    }
    scaleFactorX = value;
  }

  /**
   * Gets the amount the complete graph layout gets translated in x-direction.
   * @see com.syvoto.yfiles.layout.GraphTransformer#setTranslateX(double)
   * @see com.syvoto.yfiles.layout.GraphTransformer#getTranslateY()
   * @see com.syvoto.yfiles.layout.GraphTransformer#setTranslateY(double)
   * @see com.syvoto.yfiles.layout.GraphTransformer#getOperation()
   * @see com.syvoto.yfiles.layout.GraphTransformer#setOperation(OperationType)
   */
  public double getTranslateX() {
    return translateX;
  }

  /**
   * Sets the amount of the translation in x-direction when the 
   * {@link #getOperation() operation type} is  {@link com.syvoto.yfiles.layout.OperationType#TRANSLATE}.
   * @see com.syvoto.yfiles.layout.GraphTransformer#getTranslateX()
   * @see com.syvoto.yfiles.layout.GraphTransformer#setTranslateY(double)
   * @see com.syvoto.yfiles.layout.GraphTransformer#getTranslateY()
   * @see com.syvoto.yfiles.layout.GraphTransformer#getOperation()
   * @see com.syvoto.yfiles.layout.GraphTransformer#setOperation(OperationType)
   */
  public void setTranslateX(double value) {
    translateX = value;
  }

  /**
   * Gets the amount the complete graph layout gets translated in y-direction.
   * @see com.syvoto.yfiles.layout.GraphTransformer#setTranslateX(double)
   * @see com.syvoto.yfiles.layout.GraphTransformer#getTranslateX()
   * @see com.syvoto.yfiles.layout.GraphTransformer#setTranslateY(double)
   * @see com.syvoto.yfiles.layout.GraphTransformer#getOperation()
   * @see com.syvoto.yfiles.layout.GraphTransformer#setOperation(OperationType)
   */
  public double getTranslateY() {
    return translateY;
  }

  /**
   * Sets the amount of the translation in y-direction when the 
   * {@link #getOperation() operation type} is {@link com.syvoto.yfiles.layout.OperationType#TRANSLATE}.
   * @see com.syvoto.yfiles.layout.GraphTransformer#getTranslateX()
   * @see com.syvoto.yfiles.layout.GraphTransformer#setTranslateX(double)
   * @see com.syvoto.yfiles.layout.GraphTransformer#getTranslateY()
   * @see com.syvoto.yfiles.layout.GraphTransformer#getOperation()
   * @see com.syvoto.yfiles.layout.GraphTransformer#setOperation(OperationType)
   */
  public void setTranslateY(double value) {
    translateY = value;
  }

  /**
   * Performs the graph layout considering the specified {@link #getOperation() operation} and
   * its additional parameters, like a {@link #getRotationAngle() rotation angle}, {@link #getTranslateX() translation}, etc. 
   */
  @Override
  public void applyLayoutCore(@Nonnull LayoutGraph graph) {
    // A null core layout is allowed, and then the existing layout is transformed as is.
    if(getCoreLayout() != null)
      getCoreLayout().applyLayout(graph);

    final Rectangle bounds = graph.getBoundingBoxInternal();
    // A layout with zero width or height is treated as empty and left untouched. This also keeps
    // the centre computations below from working on degenerate bounds.
    if(bounds.width <=0 || bounds.height <= 0){
      //the graph is empty, nothing to transform
      return;
    }

    switch (operation) {

      case MIRROR_X_AXIS :
        for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
          Node v =  nodes.node();
          YPoint center = graph.getCenter(v);
          graph.setCenter(v,mirrorPointAcrossXAxis(center, bounds) );
        }
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge e =  ec.edge();
          YPoint p = graph.getSourcePointRel(e);
          // Port offsets are stored relative to the node centre, so negating their y mirrors them
          // without using the bounds.
          graph.setSourcePointRel(e,new YPoint(p.getX(), -p.getY()));
          p = graph.getTargetPointRel(e);
          graph.setTargetPointRel(e,new YPoint(p.getX(), -p.getY()));

          List<YPoint> path = new ArrayList<YPoint>();
          for (IPointCursor pc = graph.getPoints(e).points(); pc.ok(); pc.next()) {
            path.add(mirrorPointAcrossXAxis(pc.point(), bounds));
          }
          graph.setPoints(e,new YPointPath(path));
        }
        break;
      case MIRROR_Y_AXIS :
        for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
          Node v =  nodes.node();
          YPoint center = graph.getCenter(v);
          graph.setCenter(v, mirrorPointAcrossYAxis(center, bounds));
        }
        // One list is reused for all edges and cleared per edge. This is fine because YPointPath
        // is built from it before the next edge starts.
        List<YPoint> path = new ArrayList<YPoint>();
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge e =  ec.edge();
          YPoint p = graph.getSourcePointRel(e);
          // Port offsets are relative to the node centre, so negating x is the whole mirror for
          // them.
          graph.setSourcePointRel(e, new YPoint(-p.getX(), p.getY()));
          p = graph.getTargetPointRel(e);
          graph.setTargetPointRel(e, new YPoint(-p.getX(), p.getY()));

          path.clear();
          for (IPointCursor pc = graph.getPoints(e).points(); pc.ok(); pc.next()) {
            path.add(mirrorPointAcrossYAxis(pc.point(), bounds));
          }
          graph.setPoints(e,new YPointPath(path));
        }
        break;
      case ROTATE :
        // In best-fit mode the fixed rotationAngle is ignored, and the angle is derived from
        // preferredWidth and preferredHeight.
        if (bestFitRotationEnabled) {
          applyBestFitRotationAngle(graph, preferredWidth, preferredHeight);
        } else {
          rotateGraph(graph, rotationAngle, bounds);
        }
        break;
      case TRANSLATE :
        // Moves all nodes by the configured offsets. Whether bends move depends on moveSubgraph.
        LayoutGraphUtilities.moveSubgraph(graph,graph.getNodeCursor(),getTranslateX(),getTranslateY());
        break;
      case SCALE:
      
        AffineTransform transform = new AffineTransform();
        double centerX = bounds.x + (bounds.width / 2);
        double centerY = bounds.y + (bounds.height / 2);
        Point2D pt = new Point2D();
        // The order matters here. The transform first moves the bounds centre to the origin, then
        // scales, then moves back, so the bounds centre stays fixed. For example, with centre
        // (50,50) and factor 2, the point (60,50) becomes (70,50).
        transform.translate(centerX, centerY);
        transform.scale(scaleFactorX, scaleFactorY);
        transform.translate(-centerX, -centerY);


      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node v =  nc.node();
        //transform current node position
        pt.setLocation(graph.getCenterX(v), graph.getCenterY(v));
        // Transforms pt in place, so pt holds the new centre until setCenter below.
        transform.transform(pt, pt);

        //modify node size if desired
        if (nodeSizeScalingEnabled) {
          // scale width and height
          double width = graph.getWidth(v);
          double height = graph.getHeight(v);
          // Node sizes scale by the same per-axis factors as positions, so relative port offsets
          // are scaled to match.
          graph.setSize(v, width * scaleFactorX, height * scaleFactorY);

          //scale source and target ports of the polylines connected to this node
          for (IEdgeCursor iec = v.getEdgeCursor(); iec.ok(); iec.next()) {
            Edge e = iec.edge();
            Node s = e.source();
            // Source and target are both checked without else, so a self-loop on v gets both its
            // ports scaled.
            if (s == v) {
              YPoint sPort = graph.getSourcePointRel(e);
              graph.setSourcePointRel(e,
                      new YPoint(sPort.x * scaleFactorX, sPort.y * scaleFactorY));
            }
            Node t = e.target();
            if (t == v) {
              YPoint tPort = graph.getTargetPointRel(e);
              graph.setTargetPointRel(e, new YPoint(tPort.x * scaleFactorX, tPort.y * scaleFactorY));
            }
          }
        }

        //assign new node center
        graph.setCenter(v, pt.getX(), pt.getY());
      }

      // Bends are absolute coordinates and go through the full transform. Ports were scaled above
      // only when node size scaling is on.
      List<YPoint> path1 = new ArrayList<YPoint>();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e =  ec.edge();
        //transform all bend positions
        path1.clear();
        for (IPointCursor pc = graph.getPoints(e).points(); pc.ok(); pc.next()) {
          YPoint p = pc.point();
          pt.setLocation(p.getX(), p.getY());
          transform.transform(pt, pt);
          path1.add(new YPoint(pt.getX(), pt.getY()));
        }
        graph.setPoints(e,new YPointPath(path1));
      }
      break;
    }
  }

    // rotates the graph by the specified angle (in degrees) around
    // the bounds center
    private static void rotateGraph(LayoutGraph graph, double theAngle,
                                  Rectangle bounds) {

    AffineTransform transform = new AffineTransform();
    // The rotation is about the centre of the given bounds, so the bounds centre stays fixed.
    double w2 = bounds.x + (bounds.width / 2);
    double h2 = bounds.y + (bounds.height / 2);

    Point2D pt = new Point2D();
    transform.translate(w2, h2);
    // theAngle is in degrees and is converted here. The sign follows AffineTransform.rotate in the
    // y-down layout space.
    transform.rotate(Geom.toRadians(theAngle));
    transform.translate(-w2, -h2);

    // Only centres and bends are transformed. Port offsets relative to the centre are left
    // unrotated.
    for (INodeCursor nq = graph.getNodeCursor(); nq.ok(); nq.next()) {
      Node v =  nq.node();
      pt.setLocation(graph.getCenterX(v), graph.getCenterY(v));
      transform.transform(pt, pt);
      graph.setCenter(v, pt.getX(), pt.getY());
    }

    List<YPoint> path = new ArrayList<YPoint>();
    for (IEdgeCursor eq = graph.getEdgeCursor(); eq.ok(); eq.next()) {
      Edge e =  eq.edge();
      path.clear();
      for (final IPointCursor pc = graph.getPoints(e).points(); pc.ok(); pc.next()) {
        YPoint p = pc.point();
        pt.setLocation(p.getX(), p.getY());
        transform.transform(pt, pt);
        path.add(new YPoint(pt.getX(), pt.getY()));
      }
      graph.setPoints(e,new YPointPath(path));
    }
  }


  /**
   * Rotates the graph layout according to the best-fit rotation algorithm.
   * <p>
   * This method tests rotation angles in steps of 10 degrees and in each step compares the extent of the
   * rotated layout with the preferred bounds. The best-fit rotation angle is the one whose rotated layout's
   * aspect ratio best matches the aspect ratio of the preferred bounds.
   *
   * @return the rotation angle in degrees
   */
  public static final double applyBestFitRotationAngle(@Nonnull LayoutGraph graph, double preferredWidth, double preferredHeight) {
    double angle = findBestFitRotationAngle(graph, preferredWidth, preferredHeight);    
    // The bounds are read after the angle is found. The rotation is about the centre of the
    // current layout.
    rotateGraph(graph, angle, graph.getBoundingBoxInternal());
    return angle;
  }
  
  public static final double findBestFitRotationAngle(@Nonnull LayoutGraph graph, double preferredWidth, double preferredHeight) {
    // With zero or one node no rotation can change the aspect ratio meaningfully, so 0 is
    // returned.
    if (graph.nodeCount() > 1) {
      YList convexHull = convexHullOfLayout(graph);
      double bestFit = Double.MAX_VALUE;
      double currentAngle;
      double bestAngle = 0;

      // Tests 36 candidate angles, 0, 10, ... 350. The result is always a multiple of 10.
      for (double angle = 0; angle < 360; angle += 10) {
        YDimension d = extentAtAngle(convexHull, angle);
        //cross-multiplied difference of the aspect ratios, 0 if they match exactly
        double magnitude = Math.abs(
            d.getWidth() * preferredHeight - (preferredWidth) * d.getHeight());

        currentAngle = angle;

        // Strict less-than keeps the smallest angle among equal fits, so 0 wins ties with later
        // angles.
        if (magnitude < bestFit) {
          bestFit = magnitude;
          bestAngle = currentAngle;
        }
      }
      return bestAngle;
    } else {
      return 0;
    }
  }

  /**
   * Scales and moves the graph such that its bounding rectangle complies with
   * the newBounds if it does not fit.
   * @param graph The graph to calculate the new bounds for.
   * @param x The x-coordinate of the new bound
   * @param y The y-coordinate of the new bounds
   * @param w The width of the new bounds
   * @param h The height of the new bounds
   */
  public static final void setMaximalBounds(@Nonnull LayoutGraph graph, double x, double y, double w, double h) {
    Rectangle2D newBounds =  new Rectangle2D(x, y, w, h);
    // An empty graph has no bounds to fit, so nothing is done.
    if (graph.nodeCount() == 0) {
      return;
    }
    //calculate bounds of graph based on node centers
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
      Node v =  nodes.node();
      //a node larger than the new bounds cannot be fitted
      if (graph.getWidth(v) > w || graph.getHeight(v) > h) {
        return;
      }
      minX = Math.min(minX, graph.getCenterX(v));
      minY = Math.min(minY, graph.getCenterY(v));
      maxX = Math.max(maxX, graph.getCenterX(v));
      maxY = Math.max(maxY, graph.getCenterY(v));
    }
    // This centre is of the node centres only, not of full node boxes or bends.
    double graphCenterX = minX + (maxX - minX) / 2;
    double graphCenterY = minY + (maxY - minY) / 2;
    // These are half extents, since distances are measured from the centre to each side.
    double neededWidth = (w / 2);
    double neededHeight = (h / 2);

    //now try to find a shrink factor for the graph

    //first find minimal needed shrink for x and y-direction, respectively
    double fx = 1.0;
    double fy = 1.0;
    for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
      Node v =  nodes.node();
      //calculate maximal distance of node to graph center, in x and y-direction
      double xDist = Math.abs(graphCenterX - graph.getCenterX(v));
      double yDist = Math.abs(graphCenterY - graph.getCenterY(v));

      // This is the room left for the node centre after keeping half the node inside. For example,
      // w = 100 gives 50, minus half of a 20 wide node gives 40. A centre 80 away then needs
      // factor 40/80 = 0.5.
      double maxNeededWidth = neededWidth - graph.getWidth(v) / 2.0;
      double maxNeededHeight = neededHeight - graph.getHeight(v) / 2.0;
      //the shrink factor of the graph layout in x and y-direction, respectively
      double dx = maxNeededWidth / xDist;
      double dy = maxNeededHeight / yDist;
      //take minimal scale factors
      fx = Math.min(fx, dx);
      fy = Math.min(fy, dy);
    }
    //now scale the graph according to the new scale factors
    if (fx < 1 || fy < 1) {
      GraphTransformer transformer = new GraphTransformer();
      transformer.setOperation(OperationType.SCALE);
      transformer.scaleFactorX = fx;
      transformer.scaleFactorY = fy;
      transformer.setNodeSizeScalingEnabled(false);
      // A fresh transformer has no core layout, so this call performs only the scale about the
      // bounds centre. Node sizes stay unchanged.
      transformer.applyLayoutCore(graph);
    }
    //calculate new bounds because the layout changed by scaling
    Rectangle2D currentBounds = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor(), graph.getEdgeCursor());
    // The layout is moved only when it is not already inside. It is then centred on the target
    // rectangle and not scaled again.
    if (!newBounds.contains(currentBounds)) {
      double trX = newBounds.getCenterX() - currentBounds.getCenterX();
      double trY = newBounds.getCenterY() - currentBounds.getCenterY();
      LayoutGraphUtilities.moveSubgraph(graph, graph.getNodeCursor(), trX, trY);
    }
  }

  
  /**
   * Moves every node centre and bend by (x, y). Ports are relative to node centres and so need no
   * change.
   */
  public static final void translate(@Nonnull LayoutGraph graph, double x, double y) {
    for(INodeCursor nq = graph.getNodeCursor(); nq.ok(); nq.next()) {
      Node v = nq.node();
      graph.setCenter(v, graph.getCenterX(v)+x, graph.getCenterY(v)+y);
    }
    
    List<YPoint> path = new ArrayList<YPoint>();
    for(IEdgeCursor eq = graph.getEdgeCursor(); eq.ok(); eq.next()) {
      Edge e = eq.edge();
      path.clear();
      for (final IPointCursor pc = graph.getPoints(e).points(); pc.ok(); pc.next()) {
        YPoint pt = pc.point();
        path.add(new YPoint(pt.x+x, pt.y+y));
      }
      graph.setPoints(e, new YPointPath(path));
    }
  }

  private static YPoint mirrorPointAcrossXAxis(YPoint point, Rectangle bounds) {
    // Reflects y about the horizontal centre line of the bounds, y' = 2*bounds.y + bounds.height -
    // y. For example, with bounds.y = 10 and height = 20, a point at y = 12 maps to 28, and the
    // centre line y = 20 stays fixed. The bounds therefore map onto themselves.
    return new YPoint(point.x, 2*bounds.y+bounds.height-point.y);
  }

  private static YPoint mirrorPointAcrossYAxis(YPoint point, Rectangle bounds) {
    // Reflects x about the vertical centre line of the bounds, x' = 2*bounds.x + bounds.width - x.
    // For example, with bounds.x = 0 and width = 100, x = 30 maps to 70.
    return new YPoint(2*bounds.x+bounds.width-point.x, point.y);
  }

  private static final class RecursiveGroupingStage extends AbstractLayoutStage {
    public RecursiveGroupingStage() {
      // Built with no core layout; the enclosing stage chain supplies the work done by
      // applyLayoutCore.
      super((ILayoutAlgorithm)null);
    }

    @Override
    public void applyLayout(LayoutGraph graph) {
      super.applyLayoutCore(graph);
      // The extra group layout runs only for graphs that contain groups.
      if(!GroupingSupport.isFlat(graph)) {
        new RecursiveGroupLayout((ILayoutAlgorithm)null).applyLayout(graph);
      }
    }
  }

  // retrieves the convex hull of the node centers and edge points of the layout
  private static YList convexHullOfLayout(LayoutGraph graph) {
    YList hull = new YList();
    //collect the node centers
    for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      INodeLayout pn = graph.getLayout(nc.node());
      //only the node center counts...
      hull.add(new YPoint(pn.getX() + pn.getWidth() / 2, pn.getY() + pn.getHeight() / 2));
    }

    //collect the edge points
    for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      IEdgeLayout ep = graph.getLayout(ec.edge());
        for (int i = 0;  i < ep.pointCount(); i++) {
          hull.add(ep.getPoint(i));
        }
    }

    // Only hull vertices can be extreme after rotation, so using the hull cuts the work per angle
    // without changing the extent.
    return Geom.calcConvexHull(hull);
  }

  // determines the dimension that the convex hull would take at the specified angle
  private static YDimension extentAtAngle(YList list, double angleInDegrees) {
    // determines the min/max coordinates of the points rotated by the
    // specified angle d:
    // x' = p.x*cos(d) - p.y*sin(d), y' = p.x*sin(d) + p.y*cos(d)

    double angle = Geom.toRadians(angleInDegrees);
    // The extremes start at +/-MAX_VALUE, so the first point sets both min and max. An empty list
    // would yield negative dimensions.
    double minX = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    double x;
    double y;
    for (ICursor cursor = list.cursor(); cursor.ok(); cursor.next()) {
      YPoint p = (YPoint) cursor.current();
      // Standard rotation of p by the angle about the origin. For example, at 90 degrees, (1,0)
      // becomes (0,1). Rotating about the origin rather than the centre does not change the
      // extent's width or height.
      x = p.getX() * cos - p.getY() * sin;
      y = p.getX() * sin + p.getY() * cos;
      if (x < minX) minX = x;
      if (y < minY) minY = y;
      if (x > maxX) maxX = x;
      if (y > maxY) maxY = y;
    }
    // For example, points (0,0) and (10,5) at 0 degrees give a 10x5 extent.
    return new YDimension(maxX - minX, maxY - minY);
  }

}
