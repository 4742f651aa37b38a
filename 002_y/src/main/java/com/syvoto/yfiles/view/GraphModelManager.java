/*
 * Mirrors a graph's nodes, edges, ports and labels as canvas objects in four child groups of a
 * content group, and keeps them in step with the graph through event listeners. setGraph()
 * uninstalls the previous graph, unsubscribing and removing every canvas object, before installing
 * the new one, which subscribes and then adds a canvas object for each existing item. The
 * canvasObjects map ties each item to its single canvas object and is shared by add, remove,
 * uninstall and getCanvasObject. Each descriptor asks the item's current style renderer for
 * visuals, bounds, visibility and hit testing, and hitElementsAt walks the groups in reverse
 * rendering order so the topmost item comes first.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.BendEventArgs;
import com.syvoto.yfiles.graph.EdgeEventArgs;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.LabelEventArgs;
import com.syvoto.yfiles.graph.NodeEventArgs;
import com.syvoto.yfiles.graph.PortEventArgs;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows the items of a graph in a canvas: it keeps one canvas object per node, edge, label and port
 * in groups below its content group (edges below nodes, ports and labels on top), and follows the
 * graph's changes.
 */
public class GraphModelManager {
  private final CanvasComponent canvas;
  private final ICanvasObjectGroup contentGroup;
  private final ICanvasObjectGroup edgeGroup;
  private final ICanvasObjectGroup nodeGroup;
  private final ICanvasObjectGroup portGroup;
  private final ICanvasObjectGroup labelGroup;
  /**
   * One canvas object per item; the lookup here keeps add() from creating duplicates and lets
   * remove() find what to take off the canvas.
   */
  private final Map<IModelItem, ICanvasObject> canvasObjects = new HashMap<IModelItem, ICanvasObject>();
  /**
   * Null when nothing is shown; changed only through setGraph().
   */
  private IGraph graph;

  /**
   * The listeners are kept in fields so that uninstall() can unregister the exact instances
   * install() registered.
   */
  private final IEventListener<ItemEventArgs<INode>> nodeCreatedListener = (source, args) -> add(args.getItem());
  private final IEventListener<NodeEventArgs> nodeRemovedListener = (source, args) -> remove(args.getItem());
  private final IEventListener<ItemEventArgs<IEdge>> edgeCreatedListener = (source, args) -> add(args.getItem());
  private final IEventListener<EdgeEventArgs> edgeRemovedListener = (source, args) -> remove(args.getItem());
  private final IEventListener<ItemEventArgs<ILabel>> labelAddedListener = (source, args) -> add(args.getItem());
  private final IEventListener<LabelEventArgs> labelRemovedListener = (source, args) -> remove(args.getItem());
  private final IEventListener<ItemEventArgs<IPort>> portAddedListener = (source, args) -> add(args.getItem());
  private final IEventListener<PortEventArgs> portRemovedListener = (source, args) -> remove(args.getItem());
  /**
   * Bends get no canvas object of their own, so their removal only triggers a repaint.
   */
  private final IEventListener<BendEventArgs> bendRemovedListener = (source, args) -> repaintCanvas();
  private final IEventListener<IEventArgs> displaysInvalidatedListener = (source, args) -> repaintCanvas();

  /**
   * Creates a manager that shows its graph in the given group of the given canvas.
   */
  public GraphModelManager(@Nonnull CanvasComponent canvas, @Nonnull ICanvasObjectGroup contentGroup) {
    this.canvas = canvas;
    this.contentGroup = contentGroup;
    // The groups are created in rendering order, edges first and labels last, so labels are drawn
    // over nodes and nodes over edges.
    edgeGroup = contentGroup.addGroup();
    nodeGroup = contentGroup.addGroup();
    portGroup = contentGroup.addGroup();
    labelGroup = contentGroup.addGroup();
  }

  /**
   * Gets the canvas the graph is shown in.
   */
  @Nonnull
  public CanvasComponent getCanvasComponent() {
    return canvas;
  }

  /**
   * Gets the group the canvas objects of the graph are put into.
   */
  @Nonnull
  public ICanvasObjectGroup getContentGroup() {
    return contentGroup;
  }

  /**
   * Gets the graph shown, or null.
   */
  @Nullable
  public IGraph getGraph() {
    return graph;
  }

  /**
   * Shows the given graph instead of the current one; null shows nothing.
   */
  public void setGraph(@Nullable IGraph graph) {
    // Setting the same graph again does nothing, so its canvas objects are not rebuilt.
    if (this.graph == graph) {
      return;
    }
    // Uninstalling first takes the old graph's listeners and canvas objects away, so nothing of
    // the old graph stays in the groups.
    if (this.graph != null) {
      uninstall(this.graph);
    }
    this.graph = graph;
    if (graph != null) {
      install(graph);
    }
    canvas.repaint();
  }

  private void install(IGraph graph) {
    // Listeners are registered before the existing items are added; add() ignores items already in
    // the map, so an item reported twice still gets one canvas object.
    graph.addNodeCreatedListener(nodeCreatedListener);
    graph.addNodeRemovedListener(nodeRemovedListener);
    graph.addEdgeCreatedListener(edgeCreatedListener);
    graph.addEdgeRemovedListener(edgeRemovedListener);
    graph.addLabelAddedListener(labelAddedListener);
    graph.addLabelRemovedListener(labelRemovedListener);
    graph.addPortAddedListener(portAddedListener);
    graph.addPortRemovedListener(portRemovedListener);
    graph.addBendRemovedListener(bendRemovedListener);
    graph.addDisplaysInvalidatedListener(displaysInvalidatedListener);
    // Each existing item lands in the group of its type, whatever the order of these loops.
    for (INode node : graph.getNodes()) {
      add(node);
    }
    for (IEdge edge : graph.getEdges()) {
      add(edge);
    }
    for (IPort port : graph.getPorts()) {
      add(port);
    }
    for (ILabel label : graph.getLabels()) {
      add(label);
    }
  }

  private void uninstall(IGraph graph) {
    graph.removeNodeCreatedListener(nodeCreatedListener);
    graph.removeNodeRemovedListener(nodeRemovedListener);
    graph.removeEdgeCreatedListener(edgeCreatedListener);
    graph.removeEdgeRemovedListener(edgeRemovedListener);
    graph.removeLabelAddedListener(labelAddedListener);
    graph.removeLabelRemovedListener(labelRemovedListener);
    graph.removePortAddedListener(portAddedListener);
    graph.removePortRemovedListener(portRemovedListener);
    graph.removeBendRemovedListener(bendRemovedListener);
    graph.removeDisplaysInvalidatedListener(displaysInvalidatedListener);
    // Every canvas object is taken out of its group before the map is cleared.
    for (ICanvasObject canvasObject : canvasObjects.values()) {
      canvasObject.remove();
    }
    canvasObjects.clear();
  }

  private void repaintCanvas() {
    canvas.repaint();
  }

  private void add(IModelItem item) {
    // Adding the same item twice leaves the first canvas object in place.
    if (canvasObjects.containsKey(item)) {
      return;
    }
    ICanvasObject canvasObject;
    // The item's type picks group and descriptor; for example a label goes to labelGroup with
    // LABEL_DESCRIPTOR, which later casts the user object to ILabel.
    if (item instanceof INode) {
      canvasObject = nodeGroup.addChild(item, NODE_DESCRIPTOR);
    } else if (item instanceof IEdge) {
      canvasObject = edgeGroup.addChild(item, EDGE_DESCRIPTOR);
    } else if (item instanceof ILabel) {
      canvasObject = labelGroup.addChild(item, LABEL_DESCRIPTOR);
    } else if (item instanceof IPort) {
      canvasObject = portGroup.addChild(item, PORT_DESCRIPTOR);
    } else {
      // Items of any other type get no canvas object and cause no repaint.
      return;
    }
    canvasObjects.put(item, canvasObject);
    canvas.repaint();
  }

  private void remove(IModelItem item) {
    // Removing an item that has no canvas object finds null and changes nothing.
    ICanvasObject canvasObject = canvasObjects.remove(item);
    if (canvasObject != null) {
      canvasObject.remove();
      canvas.repaint();
    }
  }

  /**
   * Gets the canvas object that shows the given item, or null.
   */
  @Nullable
  public ICanvasObject getCanvasObject(@Nonnull IModelItem item) {
    return canvasObjects.get(item);
  }

  /**
   * Returns the items whose visuals are hit at the given world location, topmost first.
   */
  @Nonnull
  public IEnumerable<IModelItem> hitElementsAt(@Nonnull PointD location) {
    // Uses the canvas's input mode context for the hit tests.
    return hitElementsAt(canvas.getInputModeContext(), location);
  }

  /**
   * Returns the items whose visuals are hit at the given world location in the given context,
   * topmost first.
   */
  @Nonnull
  public IEnumerable<IModelItem> hitElementsAt(@Nonnull IInputModeContext context, @Nonnull PointD location) {
    List<IModelItem> hits = new ArrayList<IModelItem>();
    // Groups are tested from top to bottom, labels, ports, nodes, then edges, so an item drawn
    // over another comes first in the result.
    collectHits(labelGroup, context, location, hits);
    collectHits(portGroup, context, location, hits);
    collectHits(nodeGroup, context, location, hits);
    collectHits(edgeGroup, context, location, hits);
    return IEnumerable.create(hits);
  }

  private static void collectHits(ICanvasObjectGroup group, IInputModeContext context, PointD location, List<IModelItem> hits) {
    // Walking from the last child backward visits the children in reverse rendering order, topmost
    // first.
    for (ICanvasObject child = group.getLast(); child != null; child = child.getPrevious()) {
      // Invisible canvas objects and those not holding a graph item are never reported.
      if (!child.isVisible() || !(child.getUserObject() instanceof IModelItem)) {
        continue;
      }
      // The descriptor supplies the hit test; a null hit testable means the item cannot be hit.
      IHitTestable hitTestable = child.getDescriptor().getHitTestable(child.getUserObject());
      if (hitTestable != null && hitTestable.isHit(context, location)) {
        hits.add((IModelItem) child.getUserObject());
      }
    }
  }

  /**
   * One descriptor instance per kind of item is shared by all canvas objects of that kind.
   */
  private static final ICanvasObjectDescriptor EDGE_DESCRIPTOR = new EdgeCanvasObjectDescriptor();

  /**
   * Each call reads node.getStyle() anew, so a style set on the node reaches its renderer without
   * replacing the canvas object.
   */
  private static final ICanvasObjectDescriptor NODE_DESCRIPTOR = new ICanvasObjectDescriptor() {
    @Override
    public IVisualCreator getVisualCreator(Object userObject) {
      INode node = (INode) userObject;
      INodeStyle style = node.getStyle();
      return style.getRenderer().getVisualCreator(node, style);
    }

    @Override
    public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      // Every node canvas object is reported dirty, whatever the context.
      return true;
    }

    @Override
    public IBoundsProvider getBoundsProvider(Object userObject) {
      INode node = (INode) userObject;
      INodeStyle style = node.getStyle();
      return style.getRenderer().getBoundsProvider(node, style);
    }

    @Override
    public IVisibilityTestable getVisibilityTestable(Object userObject) {
      INode node = (INode) userObject;
      INodeStyle style = node.getStyle();
      return style.getRenderer().getVisibilityTestable(node, style);
    }

    @Override
    public IHitTestable getHitTestable(Object userObject) {
      INode node = (INode) userObject;
      INodeStyle style = node.getStyle();
      return style.getRenderer().getHitTestable(node, style);
    }
  };

  /**
   * Same delegation as NODE_DESCRIPTOR, for labels through the renderer of their ILabelStyle.
   */
  private static final ICanvasObjectDescriptor LABEL_DESCRIPTOR = new ICanvasObjectDescriptor() {
    @Override
    public IVisualCreator getVisualCreator(Object userObject) {
      ILabel label = (ILabel) userObject;
      ILabelStyle style = label.getStyle();
      return style.getRenderer().getVisualCreator(label, style);
    }

    @Override
    public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      return true;
    }

    @Override
    public IBoundsProvider getBoundsProvider(Object userObject) {
      ILabel label = (ILabel) userObject;
      ILabelStyle style = label.getStyle();
      return style.getRenderer().getBoundsProvider(label, style);
    }

    @Override
    public IVisibilityTestable getVisibilityTestable(Object userObject) {
      ILabel label = (ILabel) userObject;
      ILabelStyle style = label.getStyle();
      return style.getRenderer().getVisibilityTestable(label, style);
    }

    @Override
    public IHitTestable getHitTestable(Object userObject) {
      ILabel label = (ILabel) userObject;
      ILabelStyle style = label.getStyle();
      return style.getRenderer().getHitTestable(label, style);
    }
  };

  /**
   * Same delegation for ports through their IPortStyle's renderer; the cast holds because add()
   * attaches this descriptor only to IPort items.
   */
  private static final ICanvasObjectDescriptor PORT_DESCRIPTOR = new ICanvasObjectDescriptor() {
    @Override
    public IVisualCreator getVisualCreator(Object userObject) {
      IPort port = (IPort) userObject;
      IPortStyle style = port.getStyle();
      return style.getRenderer().getVisualCreator(port, style);
    }

    @Override
    public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      return true;
    }

    @Override
    public IBoundsProvider getBoundsProvider(Object userObject) {
      IPort port = (IPort) userObject;
      IPortStyle style = port.getStyle();
      return style.getRenderer().getBoundsProvider(port, style);
    }

    @Override
    public IVisibilityTestable getVisibilityTestable(Object userObject) {
      IPort port = (IPort) userObject;
      IPortStyle style = port.getStyle();
      return style.getRenderer().getVisibilityTestable(port, style);
    }

    @Override
    public IHitTestable getHitTestable(Object userObject) {
      IPort port = (IPort) userObject;
      IPortStyle style = port.getStyle();
      return style.getRenderer().getHitTestable(port, style);
    }
  };
}
