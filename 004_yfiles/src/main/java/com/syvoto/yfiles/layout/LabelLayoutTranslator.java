package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;

/** 
 * A layout stage that passes relative label layout information to its core layout algorithm
 * and writes back the results to the labels afterwards.<br/>
 * The techniques provided by this stage are:
 * <ul>
 * <li>converting labels between absolute and relative coordinates</li>
 * <li>resetting the orientation of labels to 0</li>
 * </ul>
 */
public class LabelLayoutTranslator implements ILayoutStage
{
  private ILayoutAlgorithm coreLayout;
  private IDataProvider labelDataProvider;
  private IEdgeMap edgeLabelDataMap;
  private IDataProvider nodeLabelProvider;
  private INodeMap nodeLabelDataMap;
  private boolean nodeLabelTranslationEnabled = false;
  private boolean edgeLabelTranslationEnabled = true;
  private boolean writingBackNodeLabelsEnabled = false;
  private boolean writingBackRelativeNodeLabelLocationEnabled = false;
  private boolean writingBackEdgeLabelsEnabled = true;
  private boolean writingBackRelativeEdgeLabelLocationEnabled = false;
  private boolean nodeLabelOrientationResetEnabled = false;
  private boolean edgeLabelOrientationResetEnabled = true;
  private boolean autoFlippingEnabled = true;

/**
 * Creates a new instance of LabelLayoutTranslator.
 */
  public LabelLayoutTranslator() {
  }

/**
 * {@inheritDoc }
 */
  public ILayoutAlgorithm getCoreLayout() {
    return coreLayout;
  }

/**
 * {@inheritDoc }
 */
  public void setCoreLayout(ILayoutAlgorithm value) {
    coreLayout = value;
  }

/**
 * {@inheritDoc }
 */
  public void applyLayout(LayoutGraph graph) {
    // Without a core layout the whole stage does nothing, and labels are neither translated nor
    // written back.
    if (coreLayout != null) {
      if (isEdgeLabelTranslationEnabled() || isNodeLabelTranslationEnabled()) {
        convertLabelsToRelative(graph);
      }

      coreLayout.applyLayout(graph);

      // Write-back must happen before the providers are restored, because it reads the data
      // through the registered keys.
      writeBackLabelLayouts(graph);
      // Cleanup runs only if the core layout returns normally. An exception leaves the created
      // maps registered on the graph.
      restoreLabelDataProviders(graph);
    }
  }

  /**
   * Determines whether the layout stage will flip upside down edge labels.
   * <p/>
   * By default, auto-flipping is enabled.
   */
  public boolean isAutoFlippingEnabled() {
    return autoFlippingEnabled;
  }

  /**
   * Determines whether the layout stage will flip upside down edge labels.
   */
  public void setAutoFlippingEnabled(boolean value) {
    autoFlippingEnabled = value;
  }

  /**
   * Determines whether the orientations of node labels should be reset.
   * <p/>
   * <b>True</b> means that the orientations of the passed in node labels will be reset to
   * the zero rotation. Otherwise, they will be passed through unchanged.
   * </p>
   * <p/>
   * By default, node label orientation reset is not enabled.
   * </p>
   */
  public boolean isNodeLabelOrientationResetEnabled() {
    return nodeLabelOrientationResetEnabled;
  }

  /**
   * Determines whether the orientations of node labels should be reset.
   */
  public void setNodeLabelOrientationResetEnabled(boolean value) {
    nodeLabelOrientationResetEnabled = value;
  }

  /**
   * Determines whether the orientations of edge labels should be reset.
   * <p/>
   * <b>True</b> means that the orientations of the passed in edge labels will be reset to
   * the zero rotation. Otherwise, they will be passed through unchanged.
   * </p>
   * <p/>
   * By default, edge label orientation reset is enabled.
   * </p>
   */
  public boolean isEdgeLabelOrientationResetEnabled() {
    return edgeLabelOrientationResetEnabled;
  }

  /**
   * Determines whether the orientations of edge labels should be reset.
   */
  public void setEdgeLabelOrientationResetEnabled(boolean value) {
    edgeLabelOrientationResetEnabled = value;
  }

  /**
   * This is never called within this class, and the field it checks is never assigned here.
   */
  private boolean hasLabelDataProvider() {
    return labelDataProvider != null;
  }

  private void convertLabelsToRelative(LayoutGraph graph) {
    IDataProvider labelProvider = graph.getDataProvider(
            LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    IDataProvider ignoredProvider = graph.getDataProvider(
            LabelLayoutKeys.IGNORED_LABELS_DPKEY);

    // A provider that is already registered is left in place and is not overwritten. The map is
    // created only when this stage fills it, and restoreLabelDataProviders uses that to tell its
    // own maps apart from the caller's.
    if (labelProvider == null && isEdgeLabelTranslationEnabled()) {
      edgeLabelDataMap = graph.createEdgeMap();
      // The map is registered before it is filled. Because it is the same object, the provider
      // sees every later set call.
      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, edgeLabelDataMap);
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        INodeLayout sourceLayout = graph.getNodeLayout(edge.source());
        INodeLayout targetLayout = graph.getNodeLayout(edge.target());
        IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
        IEdgeLabelLayout[] edgeLabels = graph.getEdgeLabelLayout(edge);
        ArrayList labelData = new ArrayList(edgeLabels.length);
        for (int k = 0; k < edgeLabels.length; k++) {
          // Ignored labels get no entry, so the stored array can be shorter than the edge's label
          // array. The write-back step relies on this skipping to pair entries with labels.
          if (ignoredProvider != null && ignoredProvider.getBool(edgeLabels[k])) {
            continue;
          }
          IEdgeLabelLayoutModel model = edgeLabels[k].getLabelModel();
          YOrientedRectangle layout = model.getLabelPlacement(
                  edgeLabels[k].getOrientedBox().getSize(),
                  edgeLayout, sourceLayout, targetLayout,
                  edgeLabels[k].getModelParameter());
          if (edgeLabelOrientationResetEnabled) {
            YPoint c = layout.getCenter();
            // Up vector (0, -1) means zero rotation. The center is captured first and set again so
            // that the label turns in place instead of around its anchor corner.
            layout.setUpVector(0, -1);
            layout.setCenter(c);
          }
          // edge label positions are stored relative to the center of the source node
          double nodeCenterX = sourceLayout.getX() + 0.5 * sourceLayout.getWidth();
          double nodeCenterY = sourceLayout.getY() + 0.5 * sourceLayout.getHeight();
          // The move returns a new rectangle and does not change the placement computed by the
          // label model.
          layout = layout.getMovedInstance(-nodeCenterX, -nodeCenterY);
          labelData.add(new LabelLayoutData(layout, edgeLabels[k].getPreferredPlacementDescriptor()));
        }
        // Every edge gets an array, possibly empty, so write-back never reads null for an edge
        // this stage translated.
        edgeLabelDataMap.set(edge, labelData.toArray(new LabelLayoutData[labelData.size()]));
      }
    }

    labelProvider = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);

    // This step runs independently of the edge step and follows the same rules: an existing
    // provider wins, and ignored labels are skipped.
    if (labelProvider == null && isNodeLabelTranslationEnabled()) {
      nodeLabelDataMap = graph.createNodeMap();
      graph.addDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY, nodeLabelDataMap);
      
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        INodeLayout nodeLayout = graph.getNodeLayout(node);
        INodeLabelLayout[] nodeLabels = graph.getNodeLabelLayout(node);
        ArrayList labelData = new ArrayList(nodeLabels.length);
        for (int k = 0; k < nodeLabels.length; k++) {
          if (ignoredProvider != null && ignoredProvider.getBool(nodeLabels[k])) {
            continue;
          }
          INodeLabelLayoutModel model = nodeLabels[k].getLabelModel();
          YOrientedRectangle layout = model.getLabelPlacement(nodeLabels[k].getOrientedBox().getSize(), nodeLayout, nodeLabels[k].getModelParameter());
          if (nodeLabelOrientationResetEnabled) {
            YPoint c = layout.getCenter();
            layout.setUpVector(0, -1);
            layout.setCenter(c);
          }
          double nodeCenterX = nodeLayout.getX() + 0.5 * nodeLayout.getWidth();
          double nodeCenterY = nodeLayout.getY() + 0.5 * nodeLayout.getHeight();
          layout = layout.getMovedInstance(-nodeCenterX, -nodeCenterY);
          // Node label data carries no preferred placement descriptor, unlike edge label data.
          labelData.add(new LabelLayoutData(layout));
        }
        nodeLabelDataMap.set(node, labelData.toArray(new LabelLayoutData[labelData.size()]));
      }
    }
  }

  private void restoreLabelDataProviders(LayoutGraph graph) {
    // Only maps created by this stage are removed and disposed. Providers registered by the caller
    // survive the layout. The fields are cleared so a later run does not dispose them again.
    if (edgeLabelDataMap != null) {
      graph.removeDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
      graph.disposeEdgeMap(edgeLabelDataMap);
      edgeLabelDataMap = null;
    }
    if (nodeLabelDataMap != null) {
      graph.removeDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
      graph.disposeNodeMap(nodeLabelDataMap);
      nodeLabelDataMap = null;
    }
  }

  private void writeBackLabelLayouts(LayoutGraph graph) {
    IDataProvider edgeDataProvider = graph.getDataProvider(
            LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    IDataProvider nodeDataProvider = graph.getDataProvider(
            LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);

    IDataProvider ignoredProvider = graph.getDataProvider(
            LabelLayoutKeys.IGNORED_LABELS_DPKEY);

    // Write-back also reads providers that the caller supplied, not only data this stage created.
    if (edgeDataProvider == null && nodeDataProvider == null) {
      return;
    }

    if (!writingBackEdgeLabelsEnabled && !writingBackNodeLabelsEnabled) {
      return;
    }

    // Edges are reached through each node's outgoing edges, so every edge is visited exactly once,
    // together with its source node.
    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
      Node node = cursor.node();

      LabelLayoutData[] nodeData = null;
      LabelLayoutData[] edgeData = null;

      if (nodeDataProvider != null && writingBackNodeLabelsEnabled) {
        nodeData = (LabelLayoutData[])nodeDataProvider.get(node);
      }

      if (nodeData != null) {
        INodeLabelLayout[] labels = graph.getNodeLabelLayout(node);
        if (labels != null) {
          if (ignoredProvider == null) {
            // without ignored labels, the data is only applied if it matches the labels one by one
            if (nodeData.length == labels.length) {
              for (int i = 0; i < labels.length; i++) {
                applyNodeLabelData(graph, node, labels[i], nodeData[i]);
              }
            }
          } else {
            // With ignored labels, the data index advances only for labels that are not ignored,
            // which matches how the arrays were built. This assumes the data array holds at least
            // as many entries as the labels that are not ignored.
            int labelDataIndex = 0;
            for (int i = 0; i < labels.length; i++) {
              if (!ignoredProvider.getBool(labels[i])) {
                applyNodeLabelData(graph, node, labels[i], nodeData[labelDataIndex++]);
              }
            }
          }
        }
      }

      if (edgeDataProvider != null && writingBackEdgeLabelsEnabled) {
        // Edge data is written even when node write-back is off, because the two flags are checked
        // separately.
        Edge edge = node.firstOutEdge();
        while (edge != null) {
          edgeData = (LabelLayoutData[])edgeDataProvider.get(edge);
          IEdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);
          if (edgeData != null && labels != null) {
            if (ignoredProvider == null) {
              if (edgeData.length == labels.length) {
                for (int index = 0; index < labels.length; index++) {
                  applyEdgeLabelData(graph, edge, labels[index], edgeData[index]);
                }
              }
            } else {
              int labelDataIndex = 0;
              for (int i = 0; i < labels.length; i++) {
                if (!ignoredProvider.getBool(labels[i])) {
                  applyEdgeLabelData(graph, edge, labels[i], edgeData[labelDataIndex++]);
                }
              }
            }
          }
          edge = edge.nextOutEdge();
        }
      }
    }
  }

  private void applyEdgeLabelData(
          LayoutGraph graph,
          Edge edge,
          IEdgeLabelLayout label,
          LabelLayoutData data) {
    IEdgeLabelLayoutModel model = label.getLabelModel();
    YOrientedRectangle box = data.getBounds();

    // Flipping happens on the stored box before any relocation, so it is independent of
    // translation.
    if (isAutoFlippingEnabled()) {
      LayoutGraphUtilities.autoFlipBox(box);
    }

    IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
    INodeLayout sourceLayout = graph.getNodeLayout(edge.source());
    INodeLayout targetLayout = graph.getNodeLayout(edge.target());

    // The stored offset is added to the source node's current center. If the core layout moved
    // that node, the label follows it. With the flag off, the box is taken as absolute, and
    // translated data then ends up near the origin.
    if (isWritingBackRelativeEdgeLabelLocationEnabled()) {
      double nodeCenterX = sourceLayout.getX() + 0.5 * sourceLayout.getWidth();
      double nodeCenterY = sourceLayout.getY() + 0.5 * sourceLayout.getHeight();
      box = box.getMovedInstance(nodeCenterX, nodeCenterY);
    }

    // The model turns the box into its closest valid parameter. The placement is then recomputed
    // from that parameter, so the label box always matches a position the model allows and not
    // necessarily the requested box.
    Object parameter = model.createModelParameter(box, edgeLayout, sourceLayout, targetLayout);
    YOrientedRectangle placement = model.getLabelPlacement(box.getSize(), edgeLayout, sourceLayout, targetLayout, parameter);

    label.setModelParameter(parameter);
    // The placement values are copied into the label's existing box instead of replacing the box
    // object.
    label.getOrientedBox().adoptValues(placement);
  }

  private void applyNodeLabelData(
          LayoutGraph graph,
          Node node,
          INodeLabelLayout label,
          LabelLayoutData data) {
    INodeLabelLayoutModel model = label.getLabelModel();
    INodeLayout layout = graph.getNodeLayout(node);
    YOrientedRectangle box = data.getBounds();

    // When this is enabled, the offset is added back to the node's center after the layout, which
    // reverses the translation done before it.
    if (isWritingBackRelativeNodeLabelLocationEnabled()) {
      double nodeCenterX = layout.getX() + 0.5 * layout.getWidth();
      double nodeCenterY = layout.getY() + 0.5 * layout.getHeight();
      box = box.getMovedInstance(nodeCenterX, nodeCenterY);
    }

    // As with edges, the final box is whatever the model produces from the snapped parameter.
    Object parameter = model.createModelParameter(box, layout);
    YOrientedRectangle placement = model.getLabelPlacement(box.getSize(), layout, parameter);

    label.setModelParameter(parameter);
    label.getOrientedBox().adoptValues(placement);
  }


  /**
   * Returns whether the edge label layout data offered by the
   * {@link com.syvoto.yfiles.layout.LabelLayoutKeys#EDGE_LABEL_LAYOUT_DPKEY edge label layout provider}
   * is written back to the edge labels.
   * <p/>
   * Set to <b>true</b> by default.
   * </p>
   */
  public boolean isWritingBackEdgeLabelsEnabled() {
    return writingBackEdgeLabelsEnabled;
  }

  /**
   * Sets whether the edge label layout data offered by the
   * {@link com.syvoto.yfiles.layout.LabelLayoutKeys#EDGE_LABEL_LAYOUT_DPKEY edge label layout provider}
   * is written back to the edge labels.
   */
  public void setWritingBackEdgeLabelsEnabled(boolean value) {
    writingBackEdgeLabelsEnabled = value;
  }

  /**
   * Returns whether the written back edge label layout data is interpreted relative to the
   * center of the edge's source node.
   * <p/>
   * If this property is <b>false</b> (the default), the label data is used as is.
   * </p>
   * <p/>
   * This property is only evaluated if {@link #isWritingBackEdgeLabelsEnabled()}
   * is <b>true</b>.
   * </p>
   */
  public boolean isWritingBackRelativeEdgeLabelLocationEnabled() {
    return writingBackRelativeEdgeLabelLocationEnabled;
  }

  /**
   * Sets whether the written back edge label layout data is interpreted relative to the
   * center of the edge's source node.
   */
  public void setWritingBackRelativeEdgeLabelLocationEnabled(boolean value) {
    writingBackRelativeEdgeLabelLocationEnabled = value;
  }

  /**
   * Returns whether the node label layout data offered by the
   * {@link com.syvoto.yfiles.layout.LabelLayoutKeys#NODE_LABEL_LAYOUT_DPKEY node label layout provider}
   * is written back to the node labels.
   * <p/>
   * Set to <b>false</b> by default.
   * </p>
   */
  public boolean isWritingBackNodeLabelsEnabled() {
    return writingBackNodeLabelsEnabled;
  }

  /**
   * Sets whether the node label layout data offered by the
   * {@link com.syvoto.yfiles.layout.LabelLayoutKeys#NODE_LABEL_LAYOUT_DPKEY node label layout provider}
   * is written back to the node labels.
   */
  public void setWritingBackNodeLabelsEnabled(boolean value) {
    writingBackNodeLabelsEnabled = value;
  }

  /**
   * Returns whether the written back node label layout data is interpreted relative to the
   * center of the node.
   * <p/>
   * If this property is <b>false</b> (the default), the label data is used as is.
   * </p>
   * <p/>
   * This property is only evaluated if {@link #isWritingBackNodeLabelsEnabled()}
   * is <b>true</b>.
   * </p>
   */
  public boolean isWritingBackRelativeNodeLabelLocationEnabled() {
    return writingBackRelativeNodeLabelLocationEnabled;
  }

  /**
   * Sets whether the written back node label layout data is interpreted relative to the
   * center of the node.
   */
  public void setWritingBackRelativeNodeLabelLocationEnabled(boolean value) {
    writingBackRelativeNodeLabelLocationEnabled = value;
  }

  /**
   * Determines whether relative node label layout data is offered to the layout algorithm.
   * <p/>
   * <b>True</b> means that the relative node label layout data obtained from the node labels
   * will be offered via a data provider registered with the
   * {@link LabelLayoutKeys#NODE_LABEL_LAYOUT_DPKEY key}, unless such a provider is already
   * registered. Otherwise, no such data will be offered.
   * </p>
   * <p/>
   * By default, this is disabled.
   * </p>
   */
  public boolean isNodeLabelTranslationEnabled() {
    return nodeLabelTranslationEnabled;
  }

  /**
   * Determines whether relative node label layout data is offered to the layout algorithm.
   */
  public void setNodeLabelTranslationEnabled(boolean value) {
    nodeLabelTranslationEnabled = value;
  }

  /**
   * Determines whether relative edge label layout data is offered to the layout algorithm.
   * <p/>
   * <b>True</b> means that the relative edge label layout data obtained from the edge labels
   * will be offered via a data provider registered with the
   * {@link LabelLayoutKeys#EDGE_LABEL_LAYOUT_DPKEY key}, unless such a provider is already
   * registered. Otherwise, no such data will be offered.
   * </p>
   * <p/>
   * By default, this is enabled.
   * </p>
   */
  public boolean isEdgeLabelTranslationEnabled() {
    return edgeLabelTranslationEnabled;
  }

  /**
   * Determines whether relative edge label layout data is offered to the layout algorithm.
   */
  public void setEdgeLabelTranslationEnabled(boolean value) {
    edgeLabelTranslationEnabled = value;
  }
}
