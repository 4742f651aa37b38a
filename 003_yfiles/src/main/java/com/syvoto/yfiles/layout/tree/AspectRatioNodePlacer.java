/*
 * Tree node placer that puts the children of a node in rows, with the row width chosen from their
 * total padded size and the wanted aspect ratio. It works in a model turned by getMatrix, where
 * every child connects at the model's north. The children fill the rows from the leading end, the
 * parent is centered over the block, and each edge is routed along a bus above the first row and
 * through the gaps to its child. The placer keeps no state between calls apart from its settings.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Places the subtrees of the children in rows below the parent (or, if not horizontal, in columns
 * beside it), with as many subtrees per row that the block of children gets close to the given
 * aspect ratio (width to height).
 */
public class AspectRatioNodePlacer implements IFromSketchNodePlacer {
  private boolean horizontal = true;
  private double horizontalDistance = 40;
  private double verticalDistance = 40;
  private double aspectRatio = 1;
  private FillStyle fillStyle = FillStyle.LEADING;

  public boolean isHorizontal() {
    return horizontal;
  }

  public void setHorizontal(boolean horizontal) {
    this.horizontal = horizontal;
  }

  public double getHorizontalDistance() {
    return horizontalDistance;
  }

  public void setHorizontalDistance(double distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("negative distance");
    }
    horizontalDistance = distance;
  }

  public double getVerticalDistance() {
    return verticalDistance;
  }

  public void setVerticalDistance(double distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("negative distance");
    }
    verticalDistance = distance;
  }

  public double getAspectRatio() {
    return aspectRatio;
  }

  public void setAspectRatio(double aspectRatio) {
    if (aspectRatio <= 0) {
      throw new IllegalArgumentException("aspect ratio must be positive");
    }
    this.aspectRatio = aspectRatio;
  }

  public FillStyle getFillStyle() {
    return fillStyle;
  }

  public void setFillStyle(FillStyle fillStyle) {
    if (fillStyle == null) {
      throw new IllegalArgumentException("fillStyle must not be null");
    }
    this.fillStyle = fillStyle;
  }

  private AbstractRotatableNodePlacer.Matrix getMatrix() {
    return horizontal ? AbstractRotatableNodePlacer.Matrix.DEFAULT : AbstractRotatableNodePlacer.Matrix.ROT90;
  }

  @Override
  public IProcessor createProcessor(TreeLayout treeLayout, LayoutGraph graph, Node root) {
    // the placer changes nothing in the graph before or after the layout
    return null;
  }

  /**
   * Connects every child at the side that faces the parent: the north in the model.
   */
  @Override
  public void determineChildConnectors(Node parent, IDataMap connectorMap) {
    // Every child gets the same direction; in the turned model used when not horizontal, WEST
    // plays the role of the model's north.
    final ParentConnectorDirection direction = horizontal ? ParentConnectorDirection.NORTH : ParentConnectorDirection.WEST;
    for (IEdgeCursor ec = parent.getOutEdgeCursor(); ec.ok(); ec.next()) {
      connectorMap.setInt(ec.edge().target(), direction.value());
    }
  }

  @Override
  public TreeLayout.SubtreeShape placeSubtree(IDataProvider nodeShapeProvider, IDataProvider subtreeShapeProvider,
                                              LayoutGraph graph, Node root, ParentConnectorDirection direction) {
    final AbstractRotatableNodePlacer.Matrix matrix = getMatrix();
    final RotatedSubtreeShape rootShape =
        new RotatedSubtreeShape(matrix, (TreeLayout.SubtreeShape) nodeShapeProvider.get(root));
    // A leaf returns its own node shape unchanged.
    if (root.outDegree() == 0) {
      return rootShape.s();
    }
    rootShape.c(-rootShape.n());

    final List<RotatedSubtreeShape> children = new ArrayList<>();
    double area = 0;
    for (IEdgeCursor ec = root.getOutEdgeCursor(); ec.ok(); ec.next()) {
      final RotatedSubtreeShape child =
          new RotatedSubtreeShape(matrix, (TreeLayout.SubtreeShape) subtreeShapeProvider.get(ec.edge().target()));
      children.add(child);
      // Each child adds a product padded by horizontalDistance and verticalDistance, so area
      // already includes the spacing that the rows will need.
      area += (child.b() + horizontalDistance) * (child.n() - child.l() + verticalDistance);
    }
    // the width for which width / height equals the aspect ratio if the area were filled evenly
    final double rowWidth = Math.sqrt(area * aspectRatio);

    // fill the rows, beginning each at the leading end
    final List<Integer> rowOf = new ArrayList<>();
    // The row width sqrt(area * ratio) gives width / height = ratio for an evenly filled area;
    // example: area 10000 and ratio 4 give 200 wide and about 50 high. The first row starts one
    // verticalDistance down, so the bus at half that distance fits above it.
    double rowTop = verticalDistance;
    double rowBottom = rowTop;
    double x = 0;
    double maxX = 0;
    int row = 0;
    for (RotatedSubtreeShape child : children) {
      final double width = child.b();
      // The x > 0 test lets a child wider than rowWidth open a row of its own instead of leaving
      // an empty row. Example: rowWidth 100, horizontalDistance 40 and widths 60 then 30: after
      // the first child x is 100, and 100 + 30 > 100 starts row 1.
      if (x > 0 && x + width > rowWidth) {
        row++;
        rowTop = rowBottom + verticalDistance;
        rowBottom = rowTop;
        x = 0;
      }
      child.b(x - child.c(), rowTop - child.l());
      x += width + horizontalDistance;
      // maxX is the right end of the widest row without its trailing gap, and it is used to center
      // the parent.
      maxX = Math.max(maxX, x - horizontalDistance);
      // rowBottom is the lowest point so far in this row; the next row starts verticalDistance
      // below it.
      rowBottom = Math.max(rowBottom, child.n());
      // rowOf keeps the row of each child in out-edge order, so route can tell first-row children
      // from the rest.
      rowOf.add(row);
    }

    // the parent is centered over the block of children
    final TreeLayout.SubtreeShape._b node = rootShape.r();
    // The offset is half the block width minus the root's center x (the mean of its minimum and
    // maximum x), so the root ends up centered over the children.
    rootShape.i(maxX * 0.5 - (node.i() + node.g()) * 0.5);
    rootShape.i();

    int i = 0;
    for (IEdgeCursor ec = root.getOutEdgeCursor(); ec.ok(); ec.next(), i++) {
      // Edges and child shapes were collected in the same out-edge order, so index i pairs each
      // edge with its child.
      route(graph, matrix, ec.edge(), children.get(i), rowOf.get(i) == 0);
    }
    for (RotatedSubtreeShape child : children) {
      rootShape.b(child);
    }
    rootShape.i();
    return rootShape.s();
  }

  /**
   * Routes the edge to a child: halfway down to the first row, then along the gap before the child
   * down to the channel above its row, and over to its connector.
   */
  private void route(LayoutGraph graph, AbstractRotatableNodePlacer.Matrix matrix, Edge edge,
                     RotatedSubtreeShape child, boolean firstRow) {
    final YPoint source = AbstractRotatableNodePlacer.translatePoint(matrix, graph.getSourcePointAbs(edge));
    // All edges leave the parent along a shared horizontal line halfway into the gap above the
    // first row.
    final double busY = verticalDistance * 0.5;
    final List<YPoint> bends = new ArrayList<>();
    if (firstRow) {
      bends.add(new YPoint(child.k(), busY));
    } else {
      // A later-row child is reached through the channel half a verticalDistance above its row and
      // the gap half a horizontalDistance before it, so the edge passes between its neighbours.
      final double channelY = child.l() - verticalDistance * 0.5;
      final double gapX = child.c() - horizontalDistance * 0.5;
      bends.add(new YPoint(child.k(), channelY));
      bends.add(new YPoint(gapX, channelY));
      bends.add(new YPoint(gapX, busY));
    }
    bends.add(new YPoint(source.getX(), busY));
    // The bends are walked from the child toward the parent. Each piece is added to the child's
    // shape and each bend becomes a target point, and the last piece ends at the source point.
    double px = child.k();
    double py = child.connectorY();
    for (YPoint bend : bends) {
      child.b(px, py, bend.getX(), bend.getY());
      child.addTargetPoint(bend.getX(), bend.getY());
      px = bend.getX();
      py = bend.getY();
    }
    child.b(px, py, source.getX(), source.getY());
  }

  /**
   * Orders the children like their current positions: by x for rows, by y for columns.
   */
  @Override
  public Comparator<Object> createFromSketchComparator() {
    return new DefaultNodePlacer._b(!horizontal);
  }
}
