package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Layers each connected component of the graph on its own with another layerer and arranges the
 * components in rows, so that the whole drawing comes close to the desired aspect ratio
 * (width / height): components in the same row share layers, and each row starts below the
 * layers of the row before.
 */
public class AspectRatioComponentLayerer implements ILayerer {

  private ILayerer singleComponentLayerer;
  private double desiredAspectRatio = 1;

  /**
   * Creates a layerer that layers each component with the given layerer.
   */
  public AspectRatioComponentLayerer(ILayerer singleComponentLayerer) {
    setSingleComponentLayerer(singleComponentLayerer);
  }

  /** Returns the layerer used for each component. */
  public ILayerer getSingleComponentLayerer() {
    return singleComponentLayerer;
  }

  /** Sets the layerer used for each component. */
  public void setSingleComponentLayerer(ILayerer layerer) {
    if (layerer == null) {
      throw new IllegalArgumentException("layerer must not be null");
    }
    this.singleComponentLayerer = layerer;
  }

  /** Sets the desired ratio of width to height of the drawing. */
  public void setDesiredAspectRatio(double ratio) {
    // Written as a negation so that NaN is rejected as well.
    if (!(ratio > 0)) {
      throw new IllegalArgumentException("ratio must be positive: " + ratio);
    }
    this.desiredAspectRatio = ratio;
  }

  @Override
  public void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData) {
    NodeList[] components = GraphConnectivity.connectedComponents(graph);
    // An empty graph or a single component goes straight to the inner layerer, without hiding
    // anything.
    if (components.length < 2) {
      singleComponentLayerer.assignLayers(graph, layers, layoutData);
      return;
    }
    ILayers[] componentLayers = new ILayers[components.length];
    double[] widths = new double[components.length];
    double[] heights = new double[components.length];
    double area = 0;
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    try {
      for (int i = 0; i < components.length; i++) {
        // Everything is shown again first so that each pass sees exactly component i.
        hider.unhideAll();
        for (int j = 0; j < components.length; j++) {
          if (j != i) {
            hider.hide(components[j]);
          }
        }
        // Each component gets its own layers, which are merged into the result further below.
        componentLayers[i] = layers.createInstance();
        singleComponentLayerer.assignLayers(graph, componentLayers[i], layoutData);
        // the extent of the component: its widest layer and the sum of its layer heights
        for (int l = 0; l < componentLayers[i].size(); l++) {
          double layerWidth = 0;
          double layerHeight = 0;
          for (INodeCursor nc = componentLayers[i].getLayer(l).getList().nodes(); nc.ok(); nc.next()) {
            layerWidth += graph.getWidth(nc.node());
            layerHeight = Math.max(layerHeight, graph.getHeight(nc.node()));
          }
          widths[i] = Math.max(widths[i], layerWidth);
          heights[i] += layerHeight;
        }
        area += widths[i] * heights[i];
      }
    } finally {
      // Runs even if the inner layerer throws, so the graph always gets all its components back.
      hider.unhideAll();
    }

    // fill rows up to the width that gives the desired ratio for the total area
    double rowLimit = Math.sqrt(area * desiredAspectRatio);
    // Rows start after any layers already present.
    int rowStart = layers.size();
    int rowLayers = 0;
    double rowWidth = 0;
    for (int i = 0; i < components.length; i++) {
      // The width check lets a component wider than the limit fill a row of its own instead of
      // leaving a row empty.
      if (rowWidth > 0 && rowWidth + widths[i] > rowLimit) {
        // The next row starts below the deepest component of the current row.
        rowStart += rowLayers;
        rowLayers = 0;
        rowWidth = 0;
      }
      ILayers source = componentLayers[i];
      for (int l = 0; l < source.size(); l++) {
        ILayer sourceLayer = source.getLayer(l);
        // Missing layers are created on demand, with the type of the first component that reaches
        // them.
        while (layers.size() <= rowStart + l) {
          layers.insert(sourceLayer.getType(), layers.size());
        }
        ILayer target = layers.getLayer(rowStart + l);
        for (INodeCursor nc = sourceLayer.getList().nodes(); nc.ok(); nc.next()) {
          target.add(nc.node());
        }
      }
      rowLayers = Math.max(rowLayers, source.size());
      rowWidth += widths[i];
    }
  }
}
