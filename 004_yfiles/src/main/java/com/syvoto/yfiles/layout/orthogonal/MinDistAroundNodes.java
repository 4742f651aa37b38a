package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Manages minimum distances (margins) around nodes. The margins are rounded up so that the top
 * and bottom margins, as well as the left and right margins, add up to an even number of grid
 * units.
 */
class MinDistAroundNodes {

  // Data provider key for retrieving a mindist container for a node
  public static final NodeDpKey<MinDist> MIN_DIST_KEY = new NodeDpKey<MinDist>(MinDistAroundNodes.class, "MinDistDpKey");

  private int gridSize;
  private LayoutGraph graph;
  private INodeMap minDistMap;

  // save the directions to restore them later
  private IEdgeMap startDirections;
  private IEdgeMap endDirections;
  private IEdgeMap sourcePoints;
  private IEdgeMap targetPoints;

  /**
   * Constructs a MinDist algorithm object
   */
  public MinDistAroundNodes(LayoutGraph graph, int gridSize){
    this.graph = graph;
    this.gridSize = gridSize;
    this.startDirections = this.graph.createEdgeMap();
    this.endDirections = this.graph.createEdgeMap();
    this.sourcePoints = this.graph.createEdgeMap();
    this.targetPoints = this.graph.createEdgeMap();
    this.minDistMap = this.graph.createNodeMap();
    this.graph.addDataProvider(MIN_DIST_KEY, this.minDistMap);
  }


  /**
   * Creates a MinDist object for the node node
   * and saves the margins in bottom, top, left and right
   * @param node node for which the margins will be saved
   * @param top margin of that node
   * @param bottom margin of that node
   * @param left margin of that node
   * @param right margin of that node
   * @return returns a MinDist object that saves all the margins
   */
  public MinDist createMinDist(Node node, double top, double bottom, double left, double right) {
    // Once restore has run, the maps are gone and no margins can be added.
    if (this.minDistMap == null) {
        return null;
    }
    MinDist md = new MinDist(this, node, top, bottom, left, right);
    this.minDistMap.set(node, md);

    // set node size
    YDimension bbsize = md.getBoundingBoxSize();
    this.graph.setSize(node, bbsize);
    return md;
  }

  /**
   * Disposes the maps and removes the data provider.
   */
  private void disposeMaps()
  {
    this.graph.disposeEdgeMap(this.startDirections);
    this.graph.disposeEdgeMap(this.endDirections);
    this.graph.disposeEdgeMap(this.sourcePoints);
    this.graph.disposeEdgeMap(this.targetPoints);
    this.graph.removeDataProvider(MIN_DIST_KEY);
    this.graph.disposeNodeMap(this.minDistMap);
  }

  // Helper Method for getting the direction of the given edge
  private EdgeDirection getEdgeDirection(Edge e, boolean start)
  {
    YList path = graph.getPathList(e);
    if(!start)
     path.reverse();

    // Calculate Direction
    YPoint p1 = (YPoint)path.pop();
    YPoint p2 = (YPoint)path.pop();

    // A vertical segment counts as UP or DOWN. Otherwise the direction comes from x alone, so a
    // slanted segment counts as LEFT or RIGHT.
    if(p1.getX() == p2.getX())
    {
      if(p1.getY() < p2.getY()) return EdgeDirection.DOWN;
      return EdgeDirection.UP;
    }

    if(p1.getX() < p2.getX()) return EdgeDirection.RIGHT;
    return EdgeDirection.LEFT;

  }

  /**
   * Same as {@link #createMinDist(Node, double, double, double, double)}.
   */
  public MinDist b(Node node, double top, double bottom, double left, double right) {
    return createMinDist(node, top, bottom, left, right);
  }

  /**
   * Same as {@link #restore()}.
   */
  public void b() {
    restore();
  }

  /**
   * Restores the original size of all nodes with margin information and moves the end points
   * of their edges accordingly.
   */
  public void restore() {
    if (this.minDistMap == null) {
      return;
    }

    // Directions and end points of all edges are saved before any node is shrunk, since shrinking
    // moves the nodes.
    for(IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      this.startDirections.set(e, this.getEdgeDirection(e, true));
      this.endDirections.set(e, this.getEdgeDirection(e, false));
      this.sourcePoints.set(e, this.graph.getSourcePointAbs(e));
      this.targetPoints.set(e, this.graph.getTargetPointAbs(e));
    }

    for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      MinDist md = (MinDist) this.minDistMap.get(node);
      if (md != null) {
  	    md.restoreOrigNodeSize();
      }
    }

    // After this the object can't be used again; later calls of createMinDist return null and
    // restore does nothing.
    disposeMaps();
  }

  /**
   * Creates, saves, manages and stores margin information for one node.
   */
  public static class MinDist {
    private static final byte TOP = 0; // represents the top distance
    private static final byte BOTTOM = 1; // represents the bottom distance
    private static final byte LEFT = 2; // represents the left distance
    private static final byte RIGHT = 3; // represents the right distance


    private Node node;
    private int[] distances; // contains following values, index 0 => top,
                             // index 1 => bottom, index 2 => left, index 3 => right
    private YDimension origSize;

    private final MinDistAroundNodes owner;

    /**
    * Creates a MinDist Object with the given parameters
    * and rounds the margins up to multiples of the grid size.
    * @param owner Algorithm instance
    * @param node For which this Min Dist is created
    * @param top minimum margin
    * @param bottom minimum margin
    * @param left minimum margin
    * @param right minimum margin
    */
    public MinDist(final MinDistAroundNodes owner, Node node, double top, double bottom, double left, double right){
        this.owner = owner;

        // initialise the node and the margin array
        this.node = node;
        this.distances = new int[4];

        // calculate the grid multiple margins and save them in the MinDist
        int tDist = Math.max(0, (int) Math.ceil(top));
        int bDist = Math.max(0, (int) Math.ceil(bottom));
        int lDist = Math.max(0, (int) Math.ceil(left));
        int rDist = Math.max(0, (int) Math.ceil(right));

        // compute vertical extra offsets
        int tOffset = tDist % this.owner.gridSize == 0 ? 0 : this.owner.gridSize - tDist % this.owner.gridSize;
        int bOffset = bDist % this.owner.gridSize == 0 ? 0 : this.owner.gridSize - bDist % this.owner.gridSize;

        // add one more grid unit, if the margins add up to an odd number of grid units
        if((tDist + tOffset + bDist + bOffset)/this.owner.gridSize % 2 == 1) {
          if (tOffset > bOffset) {
            bOffset += this.owner.gridSize;
          } else {
            tOffset += this.owner.gridSize;
          }
        }

        // compute horizontal extra offsets
        int lOffset = lDist % this.owner.gridSize == 0 ? 0 : this.owner.gridSize - lDist % this.owner.gridSize;
        int rOffset = rDist % this.owner.gridSize == 0 ? 0 : this.owner.gridSize - rDist % this.owner.gridSize;

        // add one more grid unit, if the margins add up to an odd number of grid units
        if((lDist + lOffset + rDist + rOffset)/this.owner.gridSize % 2 == 1) {
        if (lOffset > rOffset) {
          rOffset += this.owner.gridSize;
        } else {
          lOffset += this.owner.gridSize;
        }
        }

        // assign final margins
        this.distances[TOP] = tDist + tOffset;
        this.distances[BOTTOM] = bDist + bOffset;
        this.distances[LEFT] = lDist + lOffset;
        this.distances[RIGHT] = rDist + rOffset;
        // The size is read here, before createMinDist grows the node, so this is the original
        // size.
        this.origSize = this.owner.graph.getSize(node);
    }

    /**
     * @return top distance
     */
    public int getTopDist(){
      return this.distances[TOP];
    }

    /**
     * @return bottom distance
     */
    public int getBottomDist(){
      return this.distances[BOTTOM];
    }

    /**
     * @return left distance
     */
    public int getLeftDist(){
      return this.distances[LEFT];
    }

    /**
     * @return right distance
     */
    public int getRightDist(){
      return this.distances[RIGHT];
    }

    /**
     * @return size with margin
     */
    public YDimension getBoundingBoxSize()
    {
      // Uses the node's current size, so calling this after the node was enlarged adds the margins
      // a second time.
      LayoutGraph g = (LayoutGraph) this.node.getGraph();
      double width = g.getWidth(this.node);
      double height = g.getHeight(this.node);
      for(int i = 0; i < distances.length; i++)
      {
        if(i == TOP || i == BOTTOM) height += distances[i];
        else width += distances[i];
      }
      return new YDimension(width, height);
    }

    /**
     * Restores the original node size and moves all incident edges.
     */
    public void restoreOrigNodeSize()
    {
      // With all margins at 0, the node was never enlarged, so there is nothing to undo.
      if(!areMinDistSet()) return;
        YPoint loc1 = this.owner.graph.getLocation(this.node);

        // compute location of the original node
        YPoint loc2 =  new YPoint(loc1.getX()+ getLeftDist(), loc1.getY() + getTopDist());

        // set node location and size
        this.owner.graph.setSize(this.node, this.origSize);
        this.owner.graph.setLocation(this.node, loc2);

        // define cursors for moving edges
        IEdgeCursor outEdgeCursor = node.getOutEdgeCursor();
        boolean hasNext = false;

        // move outgoing edges first
        boolean firstIteration = true;

        // Outgoing edges move their source points and incoming edges move their target points. A
        // self-loop is visited in both passes.
        while(true)
        {
          // on first iteration do outgoing edges
          if(firstIteration)
          {
            if(outEdgeCursor.ok())
            {
              Edge e = outEdgeCursor.edge();
              YPoint sourceP = (YPoint)this.owner.sourcePoints.get(e);
              EdgeDirection startD = (EdgeDirection)this.owner.startDirections.get(e);

              // An end leaving upward started on the top border of the enlarged node, so it moves
              // down by the top margin to touch the original node. The other directions move
              // inward the same way.
              if(startD.isSameAs(EdgeDirection.UP))
              {
                this.owner.graph.setSourcePointAbs(e, new YPoint(sourceP.getX(), sourceP.getY() + getTopDist()));
              }
              else if (startD.isSameAs(EdgeDirection.DOWN)) {
                this.owner.graph.setSourcePointAbs(e, new YPoint(sourceP.getX(), sourceP.getY() - getBottomDist()));
              }
              else if (startD.isSameAs(EdgeDirection.LEFT)) {
                this.owner.graph.setSourcePointAbs(e, new YPoint(sourceP.getX() + getLeftDist(), sourceP.getY()));
              }
              else if (startD.isSameAs(EdgeDirection.RIGHT)) {
                this.owner.graph.setSourcePointAbs(e, new YPoint(sourceP.getX()  - getRightDist(), sourceP.getY()));
              }
              outEdgeCursor.next();
            }
            else
            {
              outEdgeCursor = node.getInEdgeCursor();
              firstIteration = false;
            }
          }
          else
          {
            // finally do incoming edges
            hasNext = outEdgeCursor.ok();
            if(hasNext)
            {
              Edge e = outEdgeCursor.edge();
              YPoint targetP = (YPoint)this.owner.targetPoints.get(e);
              EdgeDirection endD = (EdgeDirection)this.owner.endDirections.get(e);

              if (endD.isSameAs(EdgeDirection.UP)) {
                this.owner.graph.setTargetPointAbs(e, new YPoint(targetP.getX(), targetP.getY() + getTopDist()));
              }
              else if (endD.isSameAs(EdgeDirection.DOWN)) {
                this.owner.graph.setTargetPointAbs(e, new YPoint(targetP.getX(),  targetP.getY() - getBottomDist()));
              }
              else if (endD.isSameAs(EdgeDirection.LEFT)) {
                this.owner.graph.setTargetPointAbs(e, new YPoint(targetP.getX() + getLeftDist(), targetP.getY()));
              }
              else if (endD.isSameAs(EdgeDirection.RIGHT)) {
                this.owner.graph.setTargetPointAbs(e, new YPoint(targetP.getX() - getRightDist(), targetP.getY()));
              }

              outEdgeCursor.next();
            }
            else return;
          }
        }
    }

    public YDimension getOrigNodeSize()
    {
      return this.origSize;
    }

    /**
    * @return Returns true, if at least one of the margins is greater than zero.
    * Can be used to test if a MinDist could be generated for the node
    */
    public boolean areMinDistSet(){
      for(int i = 0; i < this.distances.length; i++)
      {
        if(this.distances[i] > 0) return true;
      }
      return false;
    }
  }
}
