/*
 * Drag-and-drop input mode that turns a dragged INode into a new node in the graph, either at top
 * level or inside a node under the pointer. While dragging, Ă builds a preview copy of the dragged
 * node with its labels and ports, and the location update moves it to bounds built from the
 * pointer and the dragged node's size. Ġ picks the hovered target through findTargetNode, and on
 * drop the callback registered in initialize calls dropNode. The dropOnNodes and dropOnEdges flags
 * and the two predicates are shared state that both the target search and dropNode read.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.L;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.F;
import com.syvoto.yfiles.graph.GC;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.MA;
import com.syvoto.yfiles.graph.PA;
import com.syvoto.yfiles.graph.dA;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.B_2;
import com.syvoto.yfiles.utils.O;
import com.syvoto.yfiles.utils.r;
import com.syvoto.yfiles.utils.x;
import com.syvoto.yfiles.view._A;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NodeDropInputMode extends zA<INode> {
  /**
   * The default rejects every node, so isGroupNode stays false and dropNode takes the plain-node
   * creation branch unless a caller replaces this filter.
   */
  private Predicate<INode> groupNodeFilter = new Predicate<INode>() {
    @Override
    public boolean test(INode node) {
      return false;
    }
  };
  /**
   * Set in initialize to accept everything; dropNode also tests it with null for a top-level drop,
   * so a replacement filter must handle a null argument.
   */
  private Predicate<INode> parentNodeFilter;
  
  private void initialize() {
    // The drop callback turns the point into bounds via getNodeBounds before delegating, so an
    // override of createBounds shapes both the preview and the final node.
    ā(new YC<INode>() {
      @Override
      public INode ā(l context, nB graphBuilder, INode item, PA draggedOverItem, PointD location) {
        return dropNode(context, graphBuilder, item, draggedOverItem, getNodeBounds(item, location));
      }
    });
    
    setParentNodeFilter(new Predicate<INode>() {
      @Override
      public boolean test(INode node) {
        return true;
      }
    });
  }
  
  private boolean dropOnNodes;
  
  private boolean dropOnEdges;
  
  protected NodeDropInputMode(@Nonnull DataFlavor dataFlavor) {
    super(dataFlavor);
    // Runs after the super constructor, so the drop callback and the parent filter exist before
    // the mode receives any event.
    initialize();
  }
  
  public NodeDropInputMode() {
    this(Ą(INode.class));
  }
  
  @Nonnull
  public final Predicate<INode> getGroupNodeFilter() {
    return groupNodeFilter;
  }
  
  public final void setGroupNodeFilter(@Nonnull Predicate<INode> value) {
    groupNodeFilter = value;
  }
  
  @Nonnull
  public final Predicate<INode> getParentNodeFilter() {
    return parentNodeFilter;
  }
  
  public final void setParentNodeFilter(@Nonnull Predicate<INode> value) {
    parentNodeFilter = value;
  }
  
  @Override
  protected void ć(DropTargetDragEvent dtde) {
    Object item = ѭ();
    if (item == null) {
      dtde.rejectDrag();
    } else {
      super.ć(dtde);
    }
  }
  
  @Override
  protected void Ă(@Nonnull nB graphBuilder) {
    INode draggedItem = ѭ();
    if (draggedItem == null) {
      return;
    }
    // The preview starts at the origin with the dragged node's size, style and tag; its real
    // position is applied later by the location update.
    INode previewNode = graphBuilder.ā(new RectD(PointD.ORIGIN, b.ċ(draggedItem.getLayout())), draggedItem.getStyle(), draggedItem.getTag());
    for (F l : draggedItem.getLabels()) {
      graphBuilder.ā(previewNode, l.getText(), l.getLayoutParameter(), l.getStyle(), l.getPreferredSize(), l.getTag());
    }
    for (IPort p : draggedItem.getPorts()) {
      // Port labels are attached to the newly created port, not to the node, matching
      // copyLabelsAndPorts.
      IPort container = graphBuilder.ā(previewNode, p.getLocationParameter(), p.getStyle(), p.getTag());
      for (F l : p.getLabels()) {
        graphBuilder.ā(container, l.getText(), l.getLayoutParameter(), l.getStyle(), l.getPreferredSize(), l.getTag());
      }
    }
  }
  
  @Nullable
  protected INode dropNode(@Nonnull l context, @Nonnull nB graphBuilder, @Nonnull INode item, @Nullable PA draggedOverItem, @Nonnull RectD layout) {
    INode draggedOverNode = draggedOverItem instanceof INode ? (INode)draggedOverItem : null;
    boolean isGroupNode = groupNodeFilter.test(item);
    if (draggedOverNode != null) {
      // The empty branches are pass-throughs: only a target that fails Ę while both flags are
      // false is refused here.
      if (graphBuilder.Ę(draggedOverNode) || isDropOnNodes()) {
      } else if (isDropOnEdges()) {
      } else {
        return null;
      }
      boolean isPreviewNode = false;
      MA nodeMapper = null;
      boolean fromOther = !graphBuilder.Ę(draggedOverNode);
      if (fromOther) {
        nodeMapper = graphBuilder.lookup(MA.class);
        // When no mapper is found, isPreviewNode stays false and a non-real target passes only if
        // dropOnEdges is set.
        if (nodeMapper != null && nodeMapper.ਓ().Ĉ().Ę(nodeMapper.Ď(draggedOverNode))) {
          isPreviewNode = true;
        }
      }
      if (isPreviewNode && !isDropOnNodes()) {
        return null;
      } else if (isPreviewNode || !fromOther || isDropOnEdges()) {
      } else {
        return null;
      }
      
      // Try-with-resources closes the undo unit on every exit, including the early return at 152
      // or an exception, so all creation steps share one undo entry.
      try (GC undoUnit = xA.ā(graphBuilder, _A.ā("NodeDropInputMode.NodeDropped.UndoName"), _A.ā("NodeDropInputMode.NodeDropped.RedoName"))) {
        INode newParent;
        if (isPreviewNode) {
          // the target only exists in the mapped graph, so create the node there
          if (isGroupNode) {
            newParent = nodeMapper.ਓ().Ĉ().ā(nodeMapper.Ď(draggedOverNode), layout, item.getStyle(), item.getTag());
          } else {
            newParent = nodeMapper.ਓ().Ĉ().Ă(nodeMapper.Ď(draggedOverNode), layout, item.getStyle(), item.getTag());
          }
          // Labels and ports are added in the mapped graph, the same graph that owns the new node.
          copyLabelsAndPorts(nodeMapper.ਓ().Ĉ(), item, newParent);
          return newParent;
        } else {
          if (isGroupNode) {
            newParent = graphBuilder.ā(draggedOverNode, layout, item.getStyle(), item.getTag());
          } else {
            newParent = graphBuilder.Ă(draggedOverNode, layout, item.getStyle(), item.getTag());
          }
          // Labels, ports and the dA step are applied only when ċ accepts the new node; otherwise
          // the bare node is still returned.
          if (graphBuilder.ċ((PA) newParent)) {
            copyLabelsAndPorts(graphBuilder, item, newParent);
            dA.ă(graphBuilder).ā(context, draggedOverNode, true);
          }
          return newParent;
        }
      }
    } else {
      INode newParent;
      // A top-level drop asks parentNodeFilter about null; the default filter accepts it.
      if (!getParentNodeFilter().test(null)) {
        return null;
      }
      
      if (isGroupNode) {
        newParent = graphBuilder.ā(null, layout, item.getStyle(), item.getTag());
      } else {
        newParent = graphBuilder.ā(layout, item.getStyle(), item.getTag());
      }
      // Unlike the targeted branch, this path opens no undo unit of its own.
      if (graphBuilder.ċ((PA) newParent)) {
        copyLabelsAndPorts(graphBuilder, item, newParent);
      }
      return newParent;
    }
  }
  
  /**
   * Copies in iteration order, so labels and ports keep the dragged node's ordering.
   */
  private static void copyLabelsAndPorts(@Nonnull nB graphBuilder, @Nonnull INode draggedItem, @Nonnull INode newParent) {
    for (F l : draggedItem.getLabels()) {
      graphBuilder.ā(newParent, l.getText(), l.getLayoutParameter(), l.getStyle(), l.getPreferredSize(), l.getTag());
    }
    for (IPort p : draggedItem.getPorts()) {
      IPort container = graphBuilder.ā(newParent, p.getLocationParameter(), p.getStyle(), p.getTag());
      for (F l : p.getLabels()) {
        graphBuilder.ā(container, l.getText(), l.getLayoutParameter(), l.getStyle(), l.getPreferredSize(), l.getTag());
      }
    }
  }
  
  @Override
  protected PA Ġ(@Nonnull PointD location) {
    nB graphBuilder = xA.Ă(ā());
    // Returning null here means no target is reported for this location.
    if (graphBuilder == null || !Ć(Ѡ())) {
      return null;
    }
    INode draggedOverNode = findTargetNode(graphBuilder);
    if (ѭ() != null && draggedOverNode != null) {
      if (!getParentNodeFilter().test(draggedOverNode)) {
        draggedOverNode = null;
      }
    }
    return draggedOverNode;
  }
  
  @Nullable
  private INode findTargetNode(@Nonnull nB graphBuilder) {
    if (ā() == null) {
      return null;
    }
    // Without this lookup result there is nothing to hit-test, so no target is found.
    final BD nodeList = ā().lookup(aD.class);
    if (nodeList == null) {
      return null;
    }
    
    INode draggedOverNode = null;
    MA nodeMapper = null;
    // The mapper is needed only when a flag is set, because otherwise non-real candidates are
    // skipped before the preview test.
    boolean testForPreviewNodes = isDropOnNodes() || isDropOnEdges();
    if (testForPreviewNodes) {
      nodeMapper = graphBuilder.lookup(MA.class);
    }
    // The first candidate that passes every check and the parent filter wins; later hits are
    // ignored.
    for (r it = B_2.ā(nodeList.ā(ѣ(), L.ā(і()))); it.У(); ) {
      INode candidate = (INode) it.Т();
      if (graphBuilder.ċ((PA) candidate)) {
        boolean isReal = graphBuilder.Ę(candidate);
        if (isReal || isDropOnNodes() || isDropOnEdges()) {
        } else {
          continue;
        }
        
        // Example: a non-real candidate that the mapper maps into its graph is skipped at 238 when
        // dropOnNodes is false; a non-real, non-preview candidate survives only with dropOnEdges.
        boolean isPreviewNode = !isReal && nodeMapper != null && nodeMapper.ਓ().Ĉ().Ę(nodeMapper.Ď(candidate));
        if (isPreviewNode && !isDropOnNodes()) {
          continue;
        } else if (isPreviewNode || isReal || isDropOnEdges()) {
        } else {
          continue;
        }
        
        if (getParentNodeFilter().test(candidate)) {
          draggedOverNode = candidate;
          break;
        }
      }
    }
    
    return draggedOverNode;
  }
  
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDropOnNodes() {
    return dropOnNodes;
  }
  
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDropOnNodes(boolean value) {
    dropOnNodes = value;
  }
  
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDropOnEdges() {
    return dropOnEdges;
  }
  
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDropOnEdges(boolean value) {
    dropOnEdges = value;
  }
  
  @Override
  protected void ā(nB graphBuilder, @Nonnull PointD location) {
    // Moves the current preview node to fresh bounds on each update and repaints only when њ() is
    // non-null.
    INode draggedOverNode = O.ā(graphBuilder.Ө());
    if (draggedOverNode != null) {
      graphBuilder.ā(draggedOverNode, getNodeBounds(ѭ(), location));
      if (њ() != null) {
        њ().repaint();
      }
    }
  }
  
  @Nonnull
  private RectD getNodeBounds(INode draggedItem, @Nonnull PointD location) {
    return createBounds(location, b.ċ(draggedItem.getLayout()));
  }
  
  @Nonnull
  protected RectD createBounds(@Nonnull PointD location, @Nonnull SizeD size) {
    return RectD.ā(location, size);
  }
  
  @Override
  protected void Ă(Object draggedObject, U loc) {
    processDragOver(draggedObject, loc);
  }
  
  private void processDragOver(Object draggedObject, U loc) {
    if (Ѭ() == null) {
      return;
    }
    INode draggedItem = ѭ();
    // Nothing happens unless both the dragged node and the hovered node are present.
    INode draggedOverNode = x.ă(Ѭ().Ө());
    if (draggedItem != null && draggedOverNode != null) {
      RectD layout = getNodeBounds(draggedItem, loc.Į());
      yC callback = draggedItem.lookup(yC.class);
      if (callback == null) {
        // A yC found on the dragged node takes precedence; jA.ā is the fallback.
        callback = jA.ā;
      }
      // draggedObject is cast to eA, so any other object type throws ClassCastException here.
      callback.ā((eA)draggedObject, loc, layout, draggedOverNode);
    }
  }
}
