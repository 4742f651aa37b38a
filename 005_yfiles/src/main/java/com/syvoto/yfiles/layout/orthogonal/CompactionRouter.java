package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The post router of the orthogonal layout for graphs whose nodes need no extent on the grid: it
 * compacts the shape with a {@link StageSequence} (keeping the order of the slots, then removing
 * bends that no longer bend) and places every node of the shape's graph at its grid point times
 * the grid spacing.
 */
class CompactionRouter implements RouterStep {
  private QuasiOrthogonalShape shape;
  private int scale = 1;

  @Override
  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  @Override
  public void setScale(int scale) {
    this.scale = scale;
  }

  @Override
  public void route() {
    LayoutGraph graph = (LayoutGraph) shape.getGraph();
    StageSequence sequence = new StageSequence();
    sequence.b(new EdgeOrderStage());
    sequence.b(new BendRemovalStage());
    sequence.b(shape);
    INodeMap coordinates = graph.createNodeMap();
    try {
      sequence.b(coordinates);
      for (Node v : graph.getNodeArray()) {
        YPoint p = (YPoint) coordinates.get(v);
        graph.setCenter(v, p.getX() * scale, p.getY() * scale);
      }
    } finally {
      graph.disposeNodeMap(coordinates);
    }
  }
}
