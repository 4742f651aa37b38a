/*
 * Moves labels that use free node or edge label models to nearby spots where they cover fewer
 * nodes, edge segments and other labels, working on a coarse grid of cells. placeLabels wraps each
 * non-group node, each edge segment and each node and edge label as a LabelCandidate2, then counts
 * pairwise conflicts through IntersectionChecker and sorts the movable labels by descending
 * conflict count. For each label, tryPlace rasterizes the nearby candidates into an obstacle
 * OccupancyGrid and the label itself into a mask grid, then moves the mask outward ring by ring
 * until a shift with no or fewest shared cells is found. The chosen cell shift is turned back into
 * world coordinates and written through the label model, so later labels see the new position. The
 * graph and grouping fields are only valid during a placeLabels call.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.FreeEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.FreeNodeLabelLayoutModel;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayoutModel;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.BitSet;
import java.util.Comparator;

/**
 * Holds the tuning values plus the per-run graph, candidate list and grouping support that the
 * nested helper classes read through their back reference.
 */
class FreeLabelPlacer {

  /**
   * Set at the start of placeLabels; LabelCandidate2 and IntersectionChecker read it through their
   * placer reference.
   */
  private LayoutGraph graph;
  /**
   * Every candidate built by collectCandidates; collectNeighbours scans it linearly for each label
   * that is placed.
   */
  private YList candidates;

  /**
   * World units per grid cell; every coordinate is divided by it before rasterizing, so a smaller
   * value gives a finer but larger grid.
   */
  private double cellSize = 15.0;
  /**
   * In world units; tryPlace turns it into a ring count, for example floor(60 / 15) = 4 rings with
   * the defaults.
   */
  private double searchRadius = 60.0;
  /**
   * Sets the step between tried rings as max(1, ceil(spacing / cellSize)); with the defaults
   * ceil(5 / 15) = 1, so every ring is tried.
   */
  private double spacing = 5.0;
  /**
   * Passed as exactMode to searchSpiral: true counts shared cells and falls back to the
   * least-conflicting shift, false accepts only a shift with no overlap.
   */
  private boolean commitPlacement = true;
  /**
   * Passed to collectPlaceable; when true only labels that already have at least one conflict are
   * moved.
   */
  private boolean avoidCrossings = true;
  /**
   * When true, edge labels preferring the on-edge side are not moved and left or right labels get
   * a shortened search box.
   */
  private boolean preferSideOfEdge = true;

  /**
   * Non-null only while placeLabels runs on a graph that carries group data; used to skip group
   * nodes.
   */
  private GroupingSupport grouping;

  public boolean getPreferSideOfEdge() {
    return this.preferSideOfEdge;
  }

  public void setPreferSideOfEdge(boolean preferSideOfEdge) {
    this.preferSideOfEdge = preferSideOfEdge;
  }

  public double getSpacing() {
    return spacing;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  public boolean getAvoidCrossings() {
    return avoidCrossings;
  }

  public void setAvoidCrossings(boolean avoidCrossings) {
    this.avoidCrossings = avoidCrossings;
  }

  public double getSearchRadius() {
    return searchRadius;
  }

  public void setSearchRadius(double searchRadius) {
    this.searchRadius = searchRadius;
  }

  public boolean getCommitPlacement() {
    return commitPlacement;
  }

  public void setCommitPlacement(boolean commitPlacement) {
    this.commitPlacement = commitPlacement;
  }

  public double getCellSize() {
    return cellSize;
  }

  /**
   * Used as a divisor when mapping coordinates to cells, so it must be positive.
   */
  public void setCellSize(double cellSize) {
    this.cellSize = cellSize;
  }

  /**
   * Treats every label with a free model as eligible, since a null provider selects all labels.
   */
  public void placeLabels(LayoutGraph graph) {
    placeLabels(graph, null);
  }

  /**
   * Labels not selected by elementsToProcess are still collected, so they act as obstacles without
   * being moved.
   */
  public void placeLabels(LayoutGraph graph, IDataProvider elementsToProcess) {
    int[] guard = AbstractLabeling.getGuard();

    this.graph = graph;

    if (this.graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null) {
      this.grouping = new GroupingSupport(this.graph);
    }

    // Must run before collectPlaceable, which counts conflicts over the list built here.
    collectCandidates(elementsToProcess);

    YList candidateList = collectPlaceable(avoidCrossings);
    // Most conflicted labels go first and claim free space; candidate boxes are recomputed from
    // the label model on each call, so labels moved earlier are seen at their new place by later
    // ones, while conflict counts are not refreshed.
    candidateList.sort(new CandidateComparator());

    AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
    for (ICursor labelCandidate = candidateList.cursor(); labelCandidate.ok(); labelCandidate.next()) {
      LabelCandidate2 currentCandidate = ((LabelCandidate2)labelCandidate.current());

      // Once the abort handler reports true, the remaining labels keep their current positions.
      if (abortHandler.check()) {
        break;
      }

      tryPlace(currentCandidate);

      if (guard != null) {
        break;
      }
    }
    if (grouping != null) {
        // Released and cleared so a later call on a graph without group data does not reuse it.
        grouping.dispose();
        grouping = null;
    }
  }

  private boolean isFreeNodeLabel(INodeLabelLayout label) {
    return label.getLabelModel() instanceof FreeNodeLabelLayoutModel;
  }

  private boolean isFreeEdgeLabel(IEdgeLabelLayout label) {
    return label.getLabelModel() instanceof FreeEdgeLabelLayoutModel;
  }

  /**
   * Returns true only when the label's current placement box lies inside the node bounds and the
   * label model is not a free node model.
   */
  private boolean fitsInsideNode(Node node, INodeLabelLayout label) {
    YRectangle box = getPlacementBox(label, node);
    INodeLabelLayoutModel model = ((label == null) ? ((INodeLabelLayoutModel) null) : label.getLabelModel());
    return (this.graph.getBoundingBox(node)).contains(box) && !(model instanceof FreeNodeLabelLayoutModel);
  }

  /**
   * Builds a fresh list, so conflict counts from an earlier run never carry over. Labels that are
   * not placeable still enter the list so that they count as obstacles for the ones that are
   * moved.
   */
  private void collectCandidates(IDataProvider elementsToProcess) {
    this.candidates = new YList();

    int[] guard = AbstractLabeling.getGuard();

    for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();

      if (guard == null) {
          // group nodes are not considered
          if (grouping != null && grouping.isGroupNode(n)) {
              continue;
          }

          // For a node the payload and the element are the same node object; IntersectionChecker
          // relies on this to skip a label paired with its own node.
          this.candidates.add(new LabelCandidate2(this, n, n, LabelCandidate2.NODE_KIND, false));

          INodeLabelLayout[] incidentLabels = this.graph.getNodeLabelLayout(n);
          for (int i = 0; i < incidentLabels.length; i++) {
            INodeLabelLayout label = incidentLabels[i];
            YOrientedRectangle box = label.getOrientedBox();
            // Labels with zero width or height are left out entirely, so they are neither moved
            // nor treated as obstacles.
            if ((box.getWidth() > 0) && (box.getHeight() > 0)) {
              // A node label is movable only if it is selected (or no selection is given), uses a
              // free model and does not already sit inside its node.
              boolean placeable = ((elementsToProcess == null) || elementsToProcess.getBool(label)) && isFreeNodeLabel(label) && !fitsInsideNode(n, label);
              this.candidates.add(new LabelCandidate2(this, label, n, LabelCandidate2.NODE_LABEL_KIND, placeable));
            }

            if (guard != null) {
              break;
            }
          }
      }

      if (guard != null) {
        break;
      }
    }

    for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // A path with n points gives n - 1 segment candidates, one per consecutive pair of points.
      IPointCursor pc = this.graph.getPath(e).points();

      // The first point is read before the loop so that each segment joins the previous point to
      // the current one.
      YPoint lastPoint = pc.point();

      for (pc.next(); pc.ok(); pc.next()) {
        YPoint newPoint = pc.point();
        LineSegment segment = new LineSegment(lastPoint, newPoint);
        this.candidates.add(new LabelCandidate2(this, segment, e, LabelCandidate2.SEGMENT_KIND, false));
        lastPoint = newPoint;

        if (guard != null) {
          break;
        }
      }

      IEdgeLabelLayout[] incidentLabels = this.graph.getEdgeLabelLayout(e);
      for (int i = 0; i < incidentLabels.length; i++) {
        IEdgeLabelLayout edgeLabel = incidentLabels[i];
        if (guard == null) {
            // Unlike node labels, edge labels are not filtered by size and have no inside test;
            // selection and a free model decide.
            boolean placeable = ((elementsToProcess == null) || elementsToProcess.getBool(edgeLabel)) && isFreeEdgeLabel(edgeLabel);
            this.candidates.add(new LabelCandidate2(this, edgeLabel, e, LabelCandidate2.EDGE_LABEL_KIND, placeable));
        }

        if (guard != null) {
          break;
        }
      }

      if (guard != null) {
        break;
      }
    }
  }

  /**
   * Adds half the box diagonal to one cell size; for a 30 by 40 label with cellSize 15 the
   * diagonal is 50, giving 15 + 25 = 40.
   */
  private double candidateRadius(LabelCandidate2 candidate) {
    YDimension b = candidate.getBoundingBox();
    double d = Math.sqrt(b.getWidth() * b.getWidth() + b.getHeight() * b.getHeight());
    return cellSize + d * 0.5;
  }

  /**
   * Collects every other candidate near the search box, testing segments by their own geometry and
   * other kinds by their bounding box, with candidateRadius as the tolerance argument. The
   * candidate itself is excluded so its own box is not marked as an obstacle.
   */
  private YList collectNeighbours(YOrientedRectangle searchBox, LabelCandidate2 candidate) {
    YList neighbours = new YList();

    int[] guard = AbstractLabeling.getGuard();

    double d = candidateRadius(candidate);

    ICursor it = candidates.cursor();
    while (it.ok()) {
      LabelCandidate2 current = (LabelCandidate2)it.current();
      if (current != candidate) {

        if (current.kind == LabelCandidate2.SEGMENT_KIND) {
          if (YOrientedRectangle.intersects(searchBox, (LineSegment)current.payload, d)) {
            neighbours.add(current);
          }
        } else if (YOrientedRectangle.intersects(searchBox, current.getBoundingBox(), d)) {
          neighbours.add(current);
        }
      }

      it.next();

      if (guard != null) {
        break;
      }
    }

    return neighbours;
  }

  /**
   * IntersectionAlgorithm reports candidate pairs to IntersectionChecker, which raises
   * conflictCount on both members; the loop then keeps label candidates flagged placeable, and
   * with crossingsOnly only those whose count is above zero.
   */
  private YList collectPlaceable(boolean crossingsOnly) {
    YList placeable = new YList();

    IntersectionAlgorithm.intersect(this.candidates, new IntersectionChecker(this));

    int[] guard = AbstractLabeling.getGuard();
    
    for (ICursor labelCandidate = this.candidates.cursor(); labelCandidate.ok(); labelCandidate.next()) {
      LabelCandidate2 currentCandidate = (LabelCandidate2)labelCandidate.current();

      if (currentCandidate.isLabelCandidate() && currentCandidate.placeable) {
        if (!crossingsOnly || currentCandidate.conflictCount > 0)
          placeable.add(currentCandidate);
      }

      if (guard != null) {
        break;
      }
    }

    return placeable;
  }

  /**
   * Labels are pulled toward this point: for edge labels it is the nearest point on the edge path
   * to the label center, for node labels the node center, and for any other kind the center of its
   * own box.
   */
  private YPoint getAnchor(LabelCandidate2 candidate) {
    YRectangle r = candidate.getBoundingBox();
    YPoint anchor = new YPoint(r.getX() + r.getWidth() * 0.5, r.getY() + r.getHeight() * 0.5);

    if (candidate.kind == LabelCandidate2.EDGE_LABEL_KIND) {
      Edge edge = ((Edge)candidate.element);
      YPointPath path = this.graph.getPath(edge);
      double[] p = PathProjection.nearestPointOnPath(path, anchor);
      // The first two entries of the projection result are the x and y of the nearest point.
      anchor = new YPoint(p[0], p[1]);
    } else if (candidate.kind == LabelCandidate2.NODE_LABEL_KIND) {
      Node node = ((Node)candidate.element);
      anchor = this.graph.getCenter(node);
    }

    return anchor;
  }

  /**
   * Returns null for on-edge labels when preferSideOfEdge is set, which makes tryPlace leave the
   * label alone.
   */
  private YOrientedRectangle createSearchBox(YPoint center, YPoint anchor, ILabelLayout label) {
    int[] guard = AbstractLabeling.getGuard();
    // calculates a box where a label may lie
    if (preferSideOfEdge && isOnEdge(label)) {
      return null;
    }
    // A label centered on its anchor has no direction to orient by, so the search area is a square
    // of side 2 * searchRadius around the center.
    if (center.equals(anchor)) {
      YOrientedRectangle square = new YOrientedRectangle(center.getX() - searchRadius, center.getY() + searchRadius, 2 * searchRadius, 2 * searchRadius);
      if (guard == null) {
        return square;
      }
    }
    // YVector(a, b) is a minus b, so dir points from the label center toward the anchor and its
    // length is the distance between them.
    YVector dir = new YVector(anchor, center);
    double distanceFromNode = dir.length();
    // How far the label is closer than searchRadius to its anchor; the box is pushed away from the
    // anchor by this amount and lengthened by it.
    double overlap = Math.max(searchRadius - distanceFromNode, 0);
    dir.norm();

    YVector orthDir = YVector.orthoNormal(dir);

    // Starts the box corner searchRadius to one side of the center, perpendicular to dir, so the
    // box spans 2 * searchRadius across that direction.
    YPoint origin = YVector.add(center, new YVector(-orthDir.getX() * searchRadius, -orthDir.getY() * searchRadius));
    if (overlap > 0) {
      origin = YVector.add(origin, new YVector(-dir.getX() * overlap, -dir.getY() * overlap));
    }

    YOrientedRectangle box = new YOrientedRectangle(origin, new YDimension(searchRadius + overlap, 2 * searchRadius), dir);
    // With overlap = searchRadius - distance, the first dimension distance + overlap equals
    // searchRadius; for searchRadius 60 and distance 20 the box becomes 60 long instead of 100.
    if (preferSideOfEdge && (searchRadius > distanceFromNode && isLeftOrRightOfEdge(label))) {

      return new YOrientedRectangle(origin, new YDimension((distanceFromNode + overlap), 2 * searchRadius), dir);
    }

    return box;
  }

  /**
   * Compares the side-of-edge value of the preferred placement descriptor with the left and right
   * constants; node labels yield false.
   */
  private boolean isLeftOrRightOfEdge(ILabelLayout label) {
    if (label instanceof IEdgeLabelLayout) {
      byte placement = (byte) ((IEdgeLabelLayout)label).getPreferredPlacementDescriptor().getSideOfEdge().value();
      return (placement == (byte) LabelPlacements.LEFT_OF_EDGE.value())
          || (placement == (byte) LabelPlacements.RIGHT_OF_EDGE.value());
    }
    return false;
  }

  private boolean isOnEdge(ILabelLayout label) {
    if (label instanceof IEdgeLabelLayout) {
      byte placement = (byte) ((IEdgeLabelLayout)label).getPreferredPlacementDescriptor().getSideOfEdge().value();
      return placement == (byte) LabelPlacements.ON_EDGE.value();
    }
    return false;
  }

  /**
   * Returns true only when a new position was found and applied; null search boxes and failed
   * searches leave the label unchanged.
   */
  private boolean tryPlace(LabelCandidate2 candidate) {
    ILabelLayout ll = (ILabelLayout)candidate.payload;
    YRectangle b = candidate.getBoundingBox();
    YPoint center = new YPoint(b.getX() + b.getWidth() * 0.5, b.getY() + b.getHeight() * 0.5);

    YPoint anchor = getAnchor(candidate);
    YOrientedRectangle searchBox = createSearchBox(center, anchor, ll);

    if (searchBox == null) {
      return false;
    }

    // Shadows the field with only the nearby candidates, so the obstacle grid stays as small as
    // the local area.
    YList candidates = collectNeighbours(searchBox, candidate);
    OccupancyGrid anchorMap = buildGrid(candidates);
    // The mask is rasterized from the oriented box, so rotated labels occupy only the cells they
    // really cover.
    OccupancyGrid maskMap = rasterize(getPlacedBox(candidate), cellSize);

    // The search box is scaled into cell coordinates to match the grids; the up vector is a
    // direction and stays as it is.
    searchBox = new YOrientedRectangle(searchBox.getAnchorX() / cellSize,
                                       searchBox.getAnchorY() / cellSize,
                                       searchBox.getWidth() / cellSize,
                                       searchBox.getHeight() / cellSize,
                                       searchBox.getUpX(),
                                       searchBox.getUpY());

    // The spiral is centered on the cell holding the label center; with the defaults rings 0 to 3
    // are tried in steps of one.
    boolean fits = maskMap.searchSpiral(anchorMap,
                                        (int)Math.floor((center.x / cellSize)),
                                        (int)Math.floor((center.y / cellSize)),
                                        (int)Math.max(1, Math.ceil(spacing / cellSize)),
                                        (int)Math.floor(searchRadius / cellSize),
                                        searchBox,
                                        this.commitPlacement);

    if (fits) {
      // The shift is in cells and includes the small move that centered the mask on that cell; for
      // a shift of (2, -1) and cellSize 15 the center moves by +30 and -15.
      applyPosition(ll, center.getX() + (maskMap.getShiftX() * cellSize), 
                    center.getY() + (maskMap.getShiftY() * cellSize),
                    candidate.element);
    }

    return fits;
  }

  /**
   * Copies the label's box before moving its center, so the label itself changes only after the
   * model has produced a parameter. The model turns the moved box into a parameter, then the
   * placement is recomputed from that parameter and both are stored, keeping parameter and box
   * consistent.
   */
  private void applyPosition(ILabelLayout label, double x, double y, Object element) {
    int[] guard = AbstractLabeling.getGuard();
    
    if (label instanceof IEdgeLabelLayout) {
      IEdgeLabelLayout el = (IEdgeLabelLayout)label;
      IEdgeLabelLayoutModel lm = el.getLabelModel();

      Edge edge = (Edge)element;
      IEdgeLayout lel = this.graph.getEdgeLayout(edge);
      INodeLayout nl1 = this.graph.getNodeLayout(edge.source());
      INodeLayout nl2 = this.graph.getNodeLayout(edge.target());
      YOrientedRectangle box = new YOrientedRectangle(label.getOrientedBox());
      box.setCenter(x, y);

      // Edge models need the edge layout and both end node layouts to express the box as a
      // parameter.
      Object mp = lm.createModelParameter(box, lel, nl1, nl2);
      YOrientedRectangle layout = lm.getLabelPlacement(box.getSize(), lel, nl1, nl2, mp);

      el.setModelParameter(mp);
      el.getOrientedBox().adoptValues(layout);

      if (guard == null) {
        return;
      }
    }
    if (label instanceof INodeLabelLayout) {
      INodeLabelLayout nl = (INodeLabelLayout)label;

      YOrientedRectangle box = new YOrientedRectangle(label.getOrientedBox());
      box.setCenter(x, y);

      INodeLabelLayoutModel lm = nl.getLabelModel();
      INodeLayout nodeLayout = this.graph.getNodeLayout((Node) element);

      Object mp = lm.createModelParameter(box, nodeLayout);
      YOrientedRectangle layout = lm.getLabelPlacement(box.getSize(), nodeLayout, mp);
      nl.setModelParameter(mp);
      nl.getOrientedBox().adoptValues(layout);
    }
  }


  /**
   * Returns the axis-aligned bounds of the label as its model places it with the current
   * parameter, or null for other label types; candidate bounding boxes come from here, so they
   * follow labels moved by applyPosition.
   */
  final YRectangle getPlacementBox(ILabelLayout label, Object candidate) {
    if (label instanceof IEdgeLabelLayout) {
      IEdgeLabelLayout el = (IEdgeLabelLayout)label;
      Edge edge = (Edge)candidate;
      IEdgeLabelLayoutModel lm = el.getLabelModel();
      YOrientedRectangle placeBox = lm.getLabelPlacement(el.getOrientedBox().getSize(),
                                                         this.graph.getEdgeLayout(edge),
                                                         this.graph.getNodeLayout(edge.source()),
                                                         this.graph.getNodeLayout(edge.target()),
                                                         el.getModelParameter());
      return placeBox.getBoundingBox();
    }
    if (label instanceof INodeLabelLayout) {
      INodeLabelLayout nl = (INodeLabelLayout)label;
      Node node = (Node)candidate;
      INodeLabelLayoutModel lm = nl.getLabelModel();
      YOrientedRectangle placeBox = lm.getLabelPlacement(nl.getOrientedBox().getSize(),
                                                         this.graph.getNodeLayout(node),
                                                         nl.getModelParameter());
      return placeBox.getBoundingBox();
    }
    return null;
  }

  /**
   * Unlike getPlacementBox this keeps the oriented box, which rasterize needs to mark rotated
   * labels precisely; nodes and segments yield null.
   */
  private YOrientedRectangle getPlacedBox(LabelCandidate2 candidate) {
    if (!candidate.isLabelCandidate()) {
      return null;
    } else if (candidate.payload instanceof IEdgeLabelLayout) {
      IEdgeLabelLayout el = (IEdgeLabelLayout)candidate.payload;
      Edge edge = (Edge)candidate.element;
      YDimension size = el.getOrientedBox().getSize();
      return el.getLabelModel().getLabelPlacement(size, this.graph.getEdgeLayout(edge),
                                                  this.graph.getNodeLayout(edge.source()),
                                                  this.graph.getNodeLayout(edge.target()),
                                                  el.getModelParameter());
    } else if (candidate.payload instanceof INodeLabelLayout) {
      INodeLabelLayout nl = (INodeLabelLayout)candidate.payload;
      Node node = (Node)candidate.element;
      YDimension size = nl.getOrientedBox().getSize();
      return nl.getLabelModel().getLabelPlacement(size, this.graph.getNodeLayout(node),
                                                  nl.getModelParameter());
    } else {
      return null;
    }
  }

  /**
   * The first pass finds the cell range covering all obstacle bounding boxes, and the grid created
   * afterwards adds two cells of padding on each side; for boxes spanning cells 3 to 7 the grid
   * starts at 1 and is 8 cells wide.
   */
  private OccupancyGrid buildGrid(YList candidates) {
    int minX = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxY = Integer.MIN_VALUE;

    int[] guard = AbstractLabeling.getGuard();
    
    Rectangle2D r = new Rectangle2D();

    for (ICursor obstacles = candidates.cursor(); obstacles.ok(); obstacles.next()) {
      LabelCandidate2 currentObstacle = (LabelCandidate2)obstacles.current();

      YRectangle b = currentObstacle.getBoundingBox();

      r.setFrame(b.getX(), b.getY(), b.getWidth(), b.getHeight());

      minX = Math.min((int)Math.floor(r.x / cellSize), minX);
      minY = Math.min((int)Math.floor(r.y / cellSize), minY);
      maxX = Math.max((int)Math.floor((r.x + r.width) / cellSize), maxX);
      maxY = Math.max((int)Math.floor((r.y + r.height) / cellSize), maxY);
      
      if (guard != null) {
        break;
      }
    }

    // create grid and "pad" 2 cells on each side
    OccupancyGrid grid = new OccupancyGrid(minX - 2, minY - 2, maxX + 2 - (minX - 2), maxY + 2 - (minY - 2));

    // The second pass marks obstacles by kind: segments as a traced line of cells, nodes as a
    // filled axis-aligned box, labels as a filled oriented outline.
    for (ICursor obstacles = candidates.cursor(); obstacles.ok(); obstacles.next()) {
      LabelCandidate2 currentObstacle = (LabelCandidate2)obstacles.current();

      if (currentObstacle.kind == LabelCandidate2.SEGMENT_KIND) {
        markSegment(grid, (LineSegment)currentObstacle.payload, cellSize);
      } else if (currentObstacle.kind == LabelCandidate2.NODE_KIND) {
        // nodes are marked by their bounding box
        markBox(grid, currentObstacle.getBoundingBox(), cellSize);
        
        if (guard != null) {
          markRectangle(grid, getPlacedBox(currentObstacle), cellSize);
        }
      } else { //kind -> NODE_LABEL || EDGE_LABEL
        // Labels go through markRectangle, which grows the grid when a rotated outline plus its
        // own padding reaches past the current bounds.
        markRectangle(grid, getPlacedBox(currentObstacle), cellSize);
      }

      if (guard != null) {
        break;
      }
    }

    return grid;
  }

  /**
   * Rasterizes into a separate grid and merges it, so the target grid is resized to fit when
   * needed.
   */
  final static void markRectangle(OccupancyGrid grid, YOrientedRectangle rectangle, double cellSize) {
    grid.mergeWith(rasterize(rectangle, cellSize));
  }

  /**
   * The result grid covers the bounding box plus two padding cells per side; a box from x 10 to 40
   * with cellSize 15 gives columns -2 up to 4, a width of 6. The four outline edges are traced and
   * the enclosed cells filled.
   */
  final static OccupancyGrid rasterize(YOrientedRectangle rectangle, double cellSize) {
    YRectangle b = rectangle.getBoundingBox();
    int padding = 2;
    int minX = (int) (Math.floor(b.x / cellSize) - padding);
    int minY = (int) (Math.floor(b.y / cellSize) - padding);
    int maxX = (int) (Math.floor((b.x + b.width) / cellSize) + padding);
    int maxY = (int) (Math.floor((b.y + b.height) / cellSize) + padding);

    OccupancyGrid grid = new OccupancyGrid(minX, minY, maxX - minX, maxY - minY);

    YPoint[] points = YOrientedRectangle.calcPoints(rectangle);
    markLine(grid, points[0], points[1], cellSize);
    markLine(grid, points[1], points[2], cellSize);
    markLine(grid, points[2], points[3], cellSize);
    markLine(grid, points[3], points[0], cellSize);
    grid.fillInterior();

    return grid;
  }

  /**
   * fillRect uses exclusive upper bounds, so one is added to include the last cell; a box from x 0
   * to 30 with cellSize 15 fills columns 0 to 2 and passes 3 as the bound.
   */
  final static void markBox(OccupancyGrid grid, YRectangle box, double cellSize) {
    Rectangle2D r = new Rectangle2D();
    r.setFrame(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    grid.fillRect((int)Math.floor(r.x / cellSize),
                  (int)Math.floor(r.y / cellSize),
                  +1 + (int)Math.floor((r.x + r.width) / cellSize),
                  +1 + (int)Math.floor((r.y + r.height) / cellSize));
  }

  final static void markSegment(OccupancyGrid grid, LineSegment segment, double cellSize) {
    markLine(grid, segment.getFirstEndPoint(), segment.getSecondEndPoint(), cellSize);
  }

  /**
   * Marks every cell that the segment from s to e passes through, stepping along the axis with the
   * larger extent. Cells outside the grid make setCell throw, so the grid must already cover both
   * end points.
   */
  static final void markLine(OccupancyGrid grid, YPoint s, YPoint e, double cellSize) {
    int[] guard = AbstractLabeling.getGuard();
    
    double x1 = s.x;
    double y1 = s.y;
    double x2 = e.x;
    double y2 = e.y;
    double dx = x2 - x1;
    double dy = y2 - y1;
    double epsX;
    if (cellSize > 1) {
      // One division by ten per decimal digit of the rounded cell size plus one; for cellSize 15
      // the value 16 has two digits, giving 0.001, which the clamp below lowers to 0.00001.
      int s1 = (1 + (int)Math.rint(cellSize));
      epsX = 0.1;
      // calculate epsilon based on the cellSize. one for every digit in the number of cellSize
      while (s1 > 0) {
        epsX /= 10.0;
        s1 /= 10;
        
        if (guard != null) {
          break;
        }
      }
    } else {
      epsX = 0.1;
    }
    // clamp epsX s.t. problems with dx become small
    epsX = Math.min(epsX, 0.00001);
    double epsY;
    if (cellSize > 1) {
      int s1 = (1 + (int)Math.rint(cellSize));
      epsY = 0.1;
      // calculate epsilon based on the cellSize. one for every digit in the number of cellSize
      while (s1 > 0) {
        epsY /= 10.0;
        s1 /= 10;
        
        if (guard != null) {
          break;
        }
      }
    } else {
      epsY = 0.1;
    }
    // clamp epsY s.t. problems with dy become small
    epsY = Math.min(epsY, 0.00001);

    int gx1 = (int)Math.floor(x1 / cellSize);
    int gy1 = (int)Math.floor(y1 / cellSize);
    int gx2 = (int)Math.floor(x2 / cellSize);
    int gy2 = (int)Math.floor(y2 / cellSize);
    int cdx = gx2 - gx1;
    int cdy = gy2 - gy1;

    // A segment that stays in one column or is almost vertical fills the column from the lower to
    // the higher row, both inclusive.
    if (cdx == 0 || Math.abs(dx) < epsX) {
      grid.fillRect(gx1, Math.min(gy1, gy2), gx1 + 1, Math.max(gy1, gy2) + 1);
      
      if (guard == null) {
        return;
      }
    }

    // Likewise a segment in one row or almost horizontal fills that row between its end columns.
    if (cdy == 0 || Math.abs(dy) < epsY) {
      grid.fillRect(Math.min(gx1, gx2), gy1, Math.max(gx1, gx2) + 1, gy1 + 1);
      
      if (guard == null) {
        return;
      }
    }

    // The x-major case: for each column the y at the column start (yy) and at the next boundary
    // (nyy) are floored to rows and both rows are marked when they differ, with nyy advanced by
    // slope times cellSize per column.
    if (Math.abs(dx) > Math.abs(dy)) {
      // When the segment runs right to left the walk starts from e, so columns are always visited
      // in increasing order.
      if (gx1 > gx2) {
        double m = dy / dx;
        double yy = y2;
        double nyy = y2 + m * (Math.floor(x2 / cellSize) + 1 - gx2);
        double mm = m * cellSize;

        for (int i = gx2; i < gx1; i++) {
          int ygi1 = (int)Math.floor(yy / cellSize);
          int ygi2 = (int) Math.floor(nyy / cellSize);
          grid.setCell(i, ygi1, true);
          if (ygi1 != ygi2 && i < gx1) {
            grid.setCell(i, ygi2, true);
          }
          yy = nyy;
          nyy += mm;
          
          if (guard != null) {
            break;
          }
        }

        // After the loop the last column is marked at the final y and at the end point's own cell,
        // so the end cell is set even if rounding missed it.
        int ygi1 = (int)Math.floor(yy / cellSize);
        grid.setCell(gx1, ygi1, true);
        if (ygi1 != gy1) {
          grid.setCell(gx1, gy1, true);
        }
      } else {
        double m = dy / dx;
        double yy = y1;
        double nyy = y1 + m * (Math.floor(x1 / cellSize) + 1 - gx1);
        double mm = m * cellSize;

        for (int i = gx1; i < gx2; i++) {
          int ygi1 = (int)Math.floor(yy / cellSize);
          int ygi2 = (int) Math.floor(nyy / cellSize);
          grid.setCell(i, ygi1, true);
          if (ygi1 != ygi2) {
            grid.setCell(i, ygi2, true);
          }
          yy = nyy;
          nyy += mm;
          
          if (guard != null) {
            break;
          }
        }

        int ygi1 = (int)Math.floor(yy / cellSize);
        grid.setCell(gx2, ygi1, true);
        if (ygi1 != gy2) {
          grid.setCell(gx2, gy2, true);
        }
      }
    } else {
      // The y-major case mirrors the above with x and y swapped, walking rows and marking the
      // columns of the x values at each row boundary.
      if (gy1 > gy2) {
        double m = dx / dy;
        double xx = x2;
        double nxx = x2 + m * (Math.floor(y2 / cellSize) + 1 - gy2);
        double mm = m * cellSize;

        for (int i = gy2; i < gy1; i++) {
          int xgi1 = (int)Math.floor(xx / cellSize);
          int xgi2 = (int) Math.floor(nxx / cellSize);
          grid.setCell(xgi1, i, true);
          if (xgi1 != xgi2) {
            grid.setCell(xgi2, i, true);
          }
          xx = nxx;
          nxx += mm;
          
          if (guard != null) {
            break;
          }
        }

        // Despite its name this holds the column of the final x, which is marked in the last row
        // together with the end point's cell.
        int ygi1 = (int)Math.floor(xx / cellSize);
        grid.setCell(ygi1, gy1, true);
        if (ygi1 != gx1) {
          grid.setCell(gx1, gy1, true);
        }
      } else {
        double m = dx / dy;
        double xx = x1;
        double nxx = x1 + m * (Math.floor(y1 / cellSize) + 1 - gy1);
        double mm = m * cellSize;

        for (int i = gy1; i < gy2; i++) {
          int xgi1 = (int)Math.floor(xx / cellSize);
          int xgi2 = (int) Math.floor(nxx / cellSize);
          grid.setCell(xgi1, i, true);
          if (xgi1 != xgi2) {
            grid.setCell(xgi2, i, true);
          }
          xx = nxx;
          nxx += mm;
          
          if (guard != null) {
            break;
          }
        }

        int ygi1 = (int)Math.floor(xx / cellSize);
        grid.setCell(ygi1, gy2, true);
        if (ygi1 != gx2) {
          grid.setCell(gx2, gy2, true);
        }
      }
    }
  }

  /**
   * A window of cells in shared cell coordinates, one bit per cell stored row by row at index (y -
   * originY) * width + (x - originX). shiftX and shiftY sum every move of the window so tryPlace
   * can read the total offset, and the best-cost fields are scratch state for one exact-mode
   * searchSpiral call.
   */
  static final class OccupancyGrid {
    private BitSet cells;

    int originX;
    int originY;
    int width;
    int height;

    int shiftX;
    int shiftY;

    private int bestCost;
    private int bestDx, bestDy;

    OccupancyGrid(int originX, int originY, int w, int h) {
      this.width = w;
      this.height = h;
      this.originX = originX;
      this.shiftX = 0;
      this.originY = originY;
      this.shiftY = 0;

      this.cells = new BitSet(w * h);
    }

    final int getShiftX() {
      return this.shiftX;
    }

    final int getShiftY() {
      return this.shiftY;
    }

    /**
     * Fills columns minX up to but not including xmax in rows minY up to but not including ymax;
     * setCells throws when the range leaves the grid.
     */
    final void fillRect(int minX, int minY, int xmax, int ymax) {
      int[] guard = AbstractLabeling.getGuard();
      
      for (int y = minY; y < ymax; ++y) {
        setCells(minX, xmax, y, true);
        
        if (guard != null) {
          break;
        }
      }
    }

    /**
     * Fills the inside of an outline by recording, per row, the leftmost and rightmost set column
     * and, per column, the topmost and bottommost set row. A cell is set when it lies between its
     * row's extremes and its column's vertical span covers the row, which fills convex outlines
     * such as the traced label rectangles. Rows with no set cell keep min = width and max = -1, so
     * their loop does nothing.
     */
    final void fillInterior() {
      int[] minXs = new int[height];
      int[] guard = AbstractLabeling.getGuard();
      int[] maxXs = new int[height];
      int[] minYs = new int[width];
      int[] maxYs = new int[width];
      // initialize minima and maxima
      for (int i = 0; i < minXs.length; ++i) {
        minXs[i] = this.width;
        maxXs[i] = -1;
        
        if (guard != null) {
          break;
        }
      }

      for (int i = 0; i < minYs.length; ++i) {
        minYs[i] = this.height;
        maxYs[i] = -1;
        
        if (guard != null) {
          break;
        }
      }

      // retrieve minima and maxima for all rows & columns
      int idx = this.cells.nextSetBit(0);
      // Only set bits are visited, so the cost follows the number of outline cells, not the grid
      // area.
      while (idx >= 0) {
        int x = idx % this.width;
        int y = idx / this.width;
        minXs[y] = Math.min(minXs[y], x);
        minYs[x] = Math.min(minYs[x], y);
        maxXs[y] = Math.max(maxXs[y], x);
        maxYs[x] = Math.max(maxYs[x], y);
        
        idx = this.cells.nextSetBit(idx + 1);

        if (guard != null) {
          break;
        }
      }
      // fill "inside"
      idx = 0;
      // idx is moved to the start of each row in the loop step, after r has been increased.
      for (int r = 0; r < height; ++r, idx = r * width) {
        for (int i = minXs[r]; i < maxXs[r]; ++i) {
          if (minYs[i] <= r && maxYs[i] >= r) {
            // extend the run over all following columns whose vertical span covers this row
            int end = i + 1;
            // For an outline row with set columns 2 and 6, the run from 2 grows column by column
            // while each column's vertical span still covers the row.
            while (width > end) {
              if (minYs[end] > r || maxYs[end] < r) {
                break;
              }
              end++;
              
              if (guard != null) {
                break;
              }
            }
            this.cells.set(idx + i, idx + end);
          }
        }
      }
    }

    /**
     * First centers the window on cell (cx, cy), then tries rings 0, step, 2 * step and so on
     * while below maxSteps. A hit in ring 0 returns false because the label may stay where it is;
     * any later hit returns true with the shift already applied. If no ring hits, exact mode
     * applies the least-conflicting offset seen, unless that offset is (0, 0), while the other
     * mode returns false. The centering move stays in shiftX and shiftY even when false is
     * returned.
     */
    final boolean searchSpiral(OccupancyGrid obstacles, int cx, int cy, int step, int maxSteps, YOrientedRectangle searchBox, boolean exactMode) {
      bestCost = Integer.MAX_VALUE;
      bestDx = 0;
      bestDy = 0;

      // move this window to the center of the clip
      int ox = originX + width / 2;
      
      int[] guard = AbstractLabeling.getGuard();
      
      int oy = originY + height / 2;

      translate(cx - ox, cy - oy);

      // try all 'rings'
      boolean success = exactMode;
      // In exact mode success starts as true so the best-cost fallback below can apply; in the
      // other mode it starts as false.
      for (int k = 0; k < maxSteps; k += step) {
        boolean found = searchRing(obstacles, 0, 0, k, searchBox, exactMode);
        if (guard != null) {
          success = found;
          break;
        }
        if (found) {
          if (k == 0) {
            return false;
          }
          return true;
        }
      }

      if (!success) {
        return false;
      } else if (bestDx != 0 || bestDy != 0) {
        originX += bestDx;
        originY += bestDy;
        shiftX += bestDx;
        shiftY += bestDy;
      } else {
        return false;
      }
      return true;
    }

    /**
     * Searches a single ring with no search box.
     */
    final boolean searchPlacement(OccupancyGrid obstacles, int dx, int dy, int radius) {
      return searchPlacement(obstacles, dx, dy, radius, false);
    }

    final boolean searchPlacement(OccupancyGrid obstacles, int dx, int dy, int radius, boolean done) {
      return searchRing(obstacles, dx, dy, radius, null, done);
    }

    /**
     * Tries the cells at distance about radius from (dx, dy) with a midpoint-circle walk over one
     * eighth of the ring, mirroring each step into eight offsets and stopping at the first
     * accepted cell. For radius 2, dd and shift start at 4: step one tries (±2, 0) and (0, ±2),
     * then shift drops to 2 with x = 1, y = 1; step two tries (±1, ±1), then y becomes 2 and the
     * loop ends. Offsets with y = 0 or x = y are tried twice, which only repeats a check.
     */
    final boolean searchRing(OccupancyGrid obstacles, int dx, int dy, int radius, YOrientedRectangle searchBox, boolean exactMode) {
      int[] guard = AbstractLabeling.getGuard();
      if (radius == 0) {
        return tryCellAt(obstacles, dx, dy, searchBox, exactMode);
      }
      int x = radius;
      int y = 0;
      int dd = radius * radius;
      int shift = dd;
      // iterate over an eighth of the ring since we try eight cells at each step
      while (x >= y) {
        if (tryCellAt(obstacles, dx + x, dy + y, searchBox, exactMode)) {
          return true;
        }
        
        if (guard != null) {
          break;
        }
        if (tryCellAt(obstacles, dx + x, dy - y, searchBox, exactMode)) {
          return true;
        }
        if (tryCellAt(obstacles, dx - x, dy + y, searchBox, exactMode)) {
          return true;
        }
        if (tryCellAt(obstacles, dx - x, dy - y, searchBox, exactMode)) {
          return true;
        }

        if (tryCellAt(obstacles, dx + y, dy + x, searchBox, exactMode)) {
          return true;
        }
        if (tryCellAt(obstacles, dx + y, dy - x, searchBox, exactMode)) {
          return true;
        }

        if (tryCellAt(obstacles, dx - y, dy + x, searchBox, exactMode)) {
          return true;
        }

        if (tryCellAt(obstacles, dx - y, dy - x, searchBox, exactMode)) {
          return true;
        }

        // shift tracks the squared-radius error: below dd only y advances, otherwise x also moves
        // inward.
        if ((shift) < dd) {
          shift += (1 + 2 * y++);
        } else {
          shift += (2 - 2 * x-- + 2 * y++);
        }
      }
      return false;
    }

    private boolean tryCellAt(OccupancyGrid obstacles, int dx, int dy, boolean done) {
      return tryCellAt(obstacles, dx, dy, null, done);
    }

    /**
     * The test point is the window center after the offset, in cell coordinates like the scaled
     * search box, and one cell of tolerance is passed to the containment test. In exact mode the
     * window is moved only to count conflicts and is moved back unless the cost is zero.
     */
    private boolean tryCellAt(OccupancyGrid obstacles, int dx, int dy, YOrientedRectangle searchBox, boolean exactMode) {
      YPoint p = new YPoint(dx + originX + (width * 0.5), dy + originY + (height * 0.5));
      if (searchBox != null && !YOrientedRectangle.contains(searchBox, p, 1.0)) {
        return false;
      }

      // needs conflict check
      if (!exactMode) {
        return tryShiftBy(obstacles, dx, dy);
      }

      originX += dx;
      originY += dy;
      int cost = countConflicts(obstacles);

      // remember the best cost
        if (cost < bestCost) {
          bestCost = cost;
          bestDx = dx;
          bestDy = dy;
        }
        // abort on success
        if (cost == 0) {
          shiftX += dx;
          shiftY += dy;
          return true;
        }

      originX -= dx;
      originY -= dy;

      return false;
    }

    /**
     * Keeps the move and adds it to the shift only when no set cell coincides with an obstacle;
     * otherwise restores the origin.
     */
    private boolean tryShiftBy(OccupancyGrid obstacles, int dx, int dy) {
      originX += dx;
      originY += dy;

      if (!overlaps(obstacles)) {
        shiftX += dx;
        shiftY += dy;
        return true;
      }

      originX -= dx;
      originY -= dy;

      return false;
    }

    /**
     * Counts cells set in both grids over the overlap of their extents, which costs one check per
     * cell of that area.
     */
    private int countConflicts(OccupancyGrid obstacles) {
      int xstart = Math.max(this.originX, obstacles.originX);
      
      int[] guard = AbstractLabeling.getGuard();
      
      int xfin = Math.min(this.originX + this.width, obstacles.originX + obstacles.width);
      int ystart = Math.max(this.originY, obstacles.originY);
      int yfin = Math.min(this.originY + this.height, obstacles.originY + obstacles.height);
      int conflicts = 0;

      for (int x = xstart; x < xfin; ++x) {
        if (guard != null) {
          return ystart;
        }
        for (int y = ystart; y < yfin; ++y) {
          if (isSet(x, y) && obstacles.isSet(x, y)) {
            ++conflicts;
          }
        }
      }

      return conflicts;
    }

    /**
     * Cells outside the window count as free.
     */
    public final boolean isSet(int x, int y) {
      if (x >= this.originX && x < ((this.originX + this.width)) &&
          y >= this.originY && y < ((this.originY + this.height))) {
        return this.cells.get(((y - this.originY) * this.width) + x - this.originX);
      }
      return false;
    }

    /**
     * Throws IndexOutOfBoundsException for cells outside the window, so callers must size the grid
     * to cover everything they mark.
     */
    public final void setCell(int x, int y, boolean b) {
      int[] guard = AbstractLabeling.getGuard();
      
      if (x >= this.originX && x < ((this.originX + this.width)) &&
          y >= this.originY && y < ((this.originY + this.height))) {

        final int index = ((y - this.originY) * this.width) + x - this.originX;
        if (b) {
          this.cells.set(index);
          if (guard == null) {
            return;
          }
        }
        this.cells.clear(index);
      } else {
        throw new IndexOutOfBoundsException();
      }
    }

    /**
     * Sets or clears columns xmin up to but not including xmax in row y; xmax itself must be
     * strictly inside the window or the call throws.
     */
    public final void setCells(int xmin, int xmax, int y, boolean b) {
      int[] guard = AbstractLabeling.getGuard();

      if (xmin >= this.originX && xmax < ((this.originX + this.width)) &&
          y >= this.originY && y < ((this.originY + this.height))) {
        final int index1 = ((y - this.originY) * this.width) + xmin - this.originX;
        final int index2 = ((y - this.originY) * this.width) + xmax - this.originX;
        if (b) {
          this.cells.set(index1, index2);
          if (guard == null) {
            return;
          }
        }
        this.cells.clear(index1, index2);
      } else {
        throw new IndexOutOfBoundsException();
      }
    }

    /**
     * Moves the window without touching the bits, so all set cells move with it and the move is
     * recorded in the shift.
     */
    public final void translate(int dx, int dy) {
      this.originX += dx;
      this.originY += dy;
      this.shiftX += dx;
      this.shiftY += dy;
    }

    /**
     * Grows this grid to the union of both extents when other does not fit inside, then sets each
     * cell that is set in other at the same cell coordinates.
     */
    public final void mergeWith(OccupancyGrid other) {
      int[] guard = AbstractLabeling.getGuard();
      
      // is other entirely inside us?
      if (!(other.originX >= this.originX && other.originX < ((this.originX + this.width)) &&
          other.originY >= this.originY && other.originY < ((this.originY + this.height)) &&
          ((other.originX + other.width) <= (this.originX + this.width)) &&
          ((other.originY + other.height) <= (this.originY + this.height)))) {
        // resize this grid s.t. other fits into the span
        resize(Math.min(other.originX, this.originX),
               Math.min(other.originY, this.originY),
               Math.max(other.originX + other.width, this.originX + this.width),
               Math.max(other.originY + other.height, this.originY + this.height));
      }

      // Each set bit is turned from other's local index into cell coordinates and then into this
      // grid's index.
      int i = other.cells.nextSetBit(0);
      while (i >= 0) {
        int ox = (i % other.width) + other.originX;
        int oy = (i / other.width) + other.originY;
        int index = (ox - this.originX) + ((oy - this.originY) * this.width);
        this.cells.set(index);
        i = other.cells.nextSetBit(i + 1);
        
        if (guard != null) {
          break;
        }
      }
    }

    /**
     * Copies every set cell to its index under the new origin and width; the new bounds must
     * contain the old ones.
     */
    final void resize(int xmin, int ymin, int xmax, int ymax) {
      int newWidth = xmax - xmin;
      BitSet newCells = new BitSet(newWidth * (ymax - ymin));

      int[] guard = AbstractLabeling.getGuard();
      
      int i = this.cells.nextSetBit(0);
      while (i >= 0) {
        int ox = (i % this.width) + this.originX;
        int oy = (i / this.width) + this.originY;
        int index = (ox - xmin) + ((oy - ymin) * newWidth);
        newCells.set(index);
        i = this.cells.nextSetBit(i + 1);
        
        if (guard != null) {
          return;
        }
      }

      this.cells = newCells;
      this.originX = xmin;
      this.originY = ymin;
      this.width = newWidth;
      this.height = ymax - ymin;
    }

    /**
     * Decides whether any cell is set in both grids without scanning the whole overlap: it walks
     * both grids' set cells in row-major order within the shared region, moving forward whichever
     * grid is behind to the other's position, until both point at the same cell or one runs out.
     */
    public final boolean overlaps(OccupancyGrid other) {
      int[] guard = AbstractLabeling.getGuard();
      
      // are we entirely disjoint from each other?
      if (other.originX >= this.originX + this.width ||
          other.originY >= this.originY + this.height ||
          other.originX + other.width <= this.originX ||
          other.originY + other.height <= this.originY) {
        return false;
      } else {
        // walk the set cells of both grids in row-major order until a common cell is found
        int minX = Math.max(this.originX, other.originX);
        // minX, minY and maxX bound the shared columns and rows; the clip passed to
        // findOverlapCell uses these values.
        int maxX = Math.min(this.originX + this.width, other.originX + other.width);
        int minY = Math.max(this.originY, other.originY);
        int maxY = Math.max(this.originY + this.height, other.originY + other.height);

        if (minX >= maxX || minY >= maxY) {
          return false;
        }

        int overlapA = findOverlapCell(minX, minY, minX, minY, maxX, maxY);
        int overlapB = other.findOverlapCell(minX, minY, minX, minY, maxX, maxY);

        while (overlapA >= 0 && overlapB >= 0) {
          int ix = overlapA % this.width + this.originX;
          int iy = overlapA / this.width + this.originY;
          int jx = overlapB % other.width + other.originX;
          int jy = overlapB / other.width + other.originY;

          if (iy == jy && ix == jx) {
            return true;
          }
          // Grid A is behind when its cell is in an earlier row, or in the same row but further
          // left, so A jumps to B's cell; otherwise B jumps to A's.
          if (iy < jy || (iy == jy && ix < jx)) {
            overlapA = this.findOverlapCell(jx, jy, minX, minY, maxX, maxY);
          } else {
            overlapB = other.findOverlapCell(ix, iy, minX, minY, maxX, maxY);
          }
          
          if (guard != null) {
            break;
          }
        }
        return false;
      }
    }

    /**
     * Returns the local index of the first set cell at or after the start cell whose column and
     * row fall inside the clip, or -1 if there is none. Start and clip are given in shared cell
     * coordinates and converted to local ones here.
     */
    public final int findOverlapCell(int startX, int startY, int minX, int minY, int maxX, int maxY) {
      int index = startX - originX + (startY - originY) * this.width;
      // translate the clip region into local coordinates
      minX -= this.originX;
      maxX -= this.originX;
      minY -= this.originY;
      maxY -= this.originY;
      // check if the start-point lies in the range
      boolean happy = (index >= 0 && index % this.width >= minX && index % this.width < maxX && index / this.width >= minY && index / this.width < maxY);

      while (true) {
        if (!happy) {
          // skip to the first column of the clip region in this row, or to the next row
          int column = index % this.width;
          if (column < minX) {
            index += minX - column;
          } else {
            index += this.width - column;
          }
        }
        index = this.cells.nextSetBit(index);
        if (index < 0) {
          return -1;
        }
        happy = (index % this.width >= minX && index % this.width < maxX && index / this.width >= minY && index / this.width < maxY);
        if (happy) {
          return index;
        }
      }
    }

    /**
     * Draws set cells as '#' and free cells as '.', one line per row, after a line giving the
     * origin.
     */
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder(this.width * this.height + this.height + 1);
      int i = 0;
      int[] guard = AbstractLabeling.getGuard();
      
      for (int h = 0; h < height; ++h, sb.append('\n')) {
        for (int w = 0; w < width; ++w, ++i) {
          if (this.cells.get(i)) {
            sb.append('#');
          } else {
            sb.append('.');
          }
          
          if (guard != null) {
            break;
          }
        }
        
        if (guard != null) {
          break;
        }
      }

      return "x: " + originX + " y: " + originY + "\n" + sb.toString();
    }

  }

  /**
   * Static helper that projects a point onto a polyline.
   */
  static class PathProjection {

    private PathProjection() {
    }

    /**
     * Returns {x, y, distance, segment index, position on that segment from 0 to 1, position along
     * the whole path from 0 to 1} for the path point nearest to the given point, or null when the
     * path has no segments. Only a strictly smaller distance replaces the current best, so the
     * earliest segment wins ties. For segments of lengths 10 and 30 with the nearest point halfway
     * along the second, the last entry is (10 + 15) / 40 = 0.625.
     */
    static final double[] nearestPointOnPath(YPointPath path, YPoint point) {
      double[] retval = new double[6];

      double d;
      int[] guard = AbstractLabeling.getGuard();
      
      double l = 0;
      ILineSegmentCursor lineSegmentCursor = path.lineSegments();

      // The first end point is the starting best, so a point nearest to the path start is reported
      // with segment 0 and positions 0.
      if (lineSegmentCursor.ok()) {
        YPoint p1 = lineSegmentCursor.lineSegment().getFirstEndPoint();
        d = YPoint.distance(point.getX(), point.getY(), p1.getX(), p1.getY());
        retval[0] = p1.getX();
        retval[1] = p1.getY();
        retval[2] = d;
        retval[3] = 0;
        retval[4] = 0;
        retval[5] = 0;
      } else {
        return null;
      }

      int index = 0;
      double ld = 0;
      while (lineSegmentCursor.ok()) {
        LineSegment ls = lineSegmentCursor.lineSegment();

        YPoint p1, p2;
        double le, dmin;
        double lambda;

        p1 = ls.getFirstEndPoint();
        p2 = ls.getSecondEndPoint();
        YVector v = new YVector(p2, p1);
        le = v.length();
        l += le;
        v.norm();
        YVector v2 = YVector.orthoNormal(v);
        // Intersecting the segment's line with the perpendicular through the point gives the foot
        // of the perpendicular.
        YPoint p3 = Geom.calcIntersection(p1, v, point, v2);

        // v is the unit direction, so lv is the segment length and lw is how far along the segment
        // the foot lies, negative before p1.
        double lv = YVector.scalarProduct(new YVector(p2, p1), v);
        YVector vv = new YVector(p3, p1);
        double lw = YVector.scalarProduct(vv, v);
        int scalarProductValue =  ((lw < 0) ?  -1 : ((lw == 0) ? 0 : 1));
        // p1 is the nearest point, since the projection of p3 on ls is left of p1
        if (scalarProductValue <= 0) {
          dmin = YPoint.distance(point, p1);
          p3 = p1;
          lambda = 0;

          // p2 is the nearest point, since the projection of p3 on ls is right of p2
        } else if (lw >= lv) {
          dmin = YPoint.distance(point, p2);
          p3 = p2;
          lambda = 1;

          // p3 is the nearest point, since the projection of p3 on ls is between p1 and p2
        } else {
          dmin = YPoint.distance(point, p3);
          lambda = lw / lv;
        }

        if (dmin < d) {
          d = dmin;
          p1 = p3;
          retval[0] = p1.getX();
          retval[1] = p1.getY();
          retval[2] = d;
          retval[3] = index;
          retval[4] = lambda;
          retval[5] = ld + (lambda * le);
        }

        ++index;
        // ld holds the path length before the next segment, used for the arc position of a hit on
        // it.
        ld = l;
        lineSegmentCursor.next();
        if (guard != null) {
          break;
        }
      }

      // Turns the arc length of the best point into a fraction of the total length, or 0 for a
      // path of zero length.
      retval[5] = ((l > 0) ? (retval[5] / l) : 0);

      return retval;
    }

  }

  /**
   * A uniform wrapper placed in the plane sweep and on the grids. payload is the wrapped object (a
   * node, a LineSegment or a label layout) and element the node or edge it belongs to; for a node
   * both are the same node.
   */
  static class LabelCandidate2 implements IPlaneObject {
    static final byte NODE_KIND = 0;
    static final byte SEGMENT_KIND = 1;
    static final byte NODE_LABEL_KIND = 2;
    static final byte EDGE_LABEL_KIND = 3;

    Object payload;
    Object element;
    byte kind;

    /**
     * Raised by IntersectionChecker during collectPlaceable and read afterwards for filtering and
     * sorting.
     */
    int conflictCount = 0;
    boolean placeable = false;

    private final FreeLabelPlacer placer;

    LabelCandidate2(FreeLabelPlacer placer, Object payload, Object element, byte kind, boolean placeable) {
      this.placer = placer;
      this.payload = payload;
      this.element = element;
      this.kind = kind;
      this.placeable = placeable;
    }

    public boolean isLabelCandidate() {
      return (kind == NODE_LABEL_KIND || kind == EDGE_LABEL_KIND);
    }

    /**
     * Computed fresh on each call from the current layout, so a label moved by applyPosition
     * reports its new box.
     */
    @Override
    public YRectangle getBoundingBox() {
      if (kind == SEGMENT_KIND) {
        return ((LineSegment)payload).getBoundingBox();
      } else if (kind == EDGE_LABEL_KIND) {
        return this.placer.getPlacementBox((IEdgeLabelLayout)payload, element);
      } else if (kind == NODE_LABEL_KIND) {
        return this.placer.getPlacementBox((INodeLabelLayout)payload, element);
      } else {
        INodeLayout nl = this.placer.graph.getNodeLayout((Node) payload);
        return new YRectangle(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
      }
    }
  }

  /**
   * Turns each reported pair of candidates into conflict counts on both members.
   */
  static class IntersectionChecker implements IntersectionAlgorithm.IIntersectionHandler {

    private final AbortHandler abortHandler;
    private final FreeLabelPlacer labeler;

    IntersectionChecker(FreeLabelPlacer labeler) {
      this.labeler = labeler;
      this.abortHandler = AbortHandler.getFromGraph(this.labeler.graph);
    }

    @Override
    public void checkIntersection(Object user1, Object user2) {
      abortHandler.check();

      int[] guard = AbstractLabeling.getGuard();
      
      LabelCandidate2 candidate1 = (LabelCandidate2) user1;
      LabelCandidate2 candidate2 = (LabelCandidate2) user2;

      // Two segments count only when they really intersect, not merely when their boxes meet.
      if (candidate1.kind == LabelCandidate2.SEGMENT_KIND &&
          candidate2.kind == LabelCandidate2.SEGMENT_KIND) {
        if (LineSegment.getIntersection((LineSegment)candidate1.payload, (LineSegment)candidate2.payload) != null) {
          candidate1.conflictCount++;
          candidate2.conflictCount++;
        }
        
        if (guard == null) {
          return;
        }
      }

      // A segment paired with a node or label counts when the segment crosses that candidate's
      // bounding box.
      if (candidate1.kind == LabelCandidate2.SEGMENT_KIND ||
          candidate2.kind == LabelCandidate2.SEGMENT_KIND) {
        boolean intersects = ((LineSegment)(candidate1.kind == LabelCandidate2.SEGMENT_KIND ? candidate1.payload : candidate2.payload)).intersects((candidate1.kind != LabelCandidate2.SEGMENT_KIND ? candidate1.getBoundingBox() : candidate2.getBoundingBox()));

        if (intersects) {
          candidate1.conflictCount++;
          candidate2.conflictCount++;
        }
        
        if (guard == null) {
          return;
        }
      }

      // Pairs without a segment count with no further geometric test here, except when one
      // candidate is the owner of the other, such as a node label and its own node.
      if (candidate1.element != candidate2.payload && candidate2.element != candidate1.payload) {
        candidate1.conflictCount++;
        candidate2.conflictCount++;
      }
    }

  }

  /**
   * Compares only conflictCount, so candidates with equal counts compare as equal.
   */
  private static final class CandidateComparator implements Comparator<Object> {

    public CandidateComparator() {
    }

    /**
     * Orders candidates by descending conflict count.
     */
    @Override
    public final int compare(Object o1, Object o2) {
      LabelCandidate2 a = (LabelCandidate2) o1;
      LabelCandidate2 b = (LabelCandidate2) o2;

      if (a.conflictCount > b.conflictCount) {
        return -1;
      } else if (a.conflictCount < b.conflictCount) {
        return 1;
      }

      return 0;
    }
  }

}
