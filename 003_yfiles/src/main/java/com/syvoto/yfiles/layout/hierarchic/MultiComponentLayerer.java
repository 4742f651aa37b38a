package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Layers each connected component of the graph on its own with another layerer and merges the
 * results: the first layer of each component becomes the first layer of the result, and so on.
 */
public class MultiComponentLayerer implements ILayerer {

  private ILayerer singleComponentLayerer;

  /**
   * Creates a layerer that layers each component with the given layerer.
   */
  public MultiComponentLayerer(ILayerer singleComponentLayerer) {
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

  @Override
  public void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData) {
    // The components are computed once on the full graph, before anything is hidden.
    NodeList[] components = GraphConnectivity.connectedComponents(graph);
    // With zero or one component nothing needs hiding or merging, so the whole graph, even an
    // empty one, goes straight to the delegate.
    if (components.length < 2) {
      singleComponentLayerer.assignLayers(graph, layers, layoutData);
      return;
    }
    // Merging starts after the layers already present, so those are left untouched: layer l of
    // each component goes into layer first + l.
    int first = layers.size();
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    try {
      for (int i = 0; i < components.length; i++) {
        // only component i is visible while it is layered
        hider.unhideAll();
        for (int j = 0; j < components.length; j++) {
          if (j != i) {
            hider.hide(components[j]);
          }
        }
        // A fresh instance per component gives the delegate an empty layering whose indices start
        // at 0.
        ILayers componentLayers = layers.createInstance();
        singleComponentLayerer.assignLayers(graph, componentLayers, layoutData);
        for (int l = 0; l < componentLayers.size(); l++) {
          ILayer source = componentLayers.getLayer(l);
          // The result grows as needed. With components of 3 and 5 layers it gets first + 5
          // layers, and the last two hold only nodes of the second component.
          while (layers.size() <= first + l) {
            layers.insert(source.getType(), layers.size());
          }
          ILayer target = layers.getLayer(first + l);
          for (INodeCursor nc = source.getList().nodes(); nc.ok(); nc.next()) {
            target.add(nc.node());
          }
        }
      }
    } finally {
      // Runs even if the delegate throws, so the graph never stays partly hidden.
      hider.unhideAll();
    }
  }
}
