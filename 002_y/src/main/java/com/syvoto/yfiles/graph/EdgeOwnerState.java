package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The state of a port that belongs to a folding edge only. The port sits on the node that stands
 * for the edge's end in the view, which is a folder node or a master node.
 */
final class EdgeOwnerState extends StoredPortState implements S {
  private final INode ownerNode;
  private Object tag;
  private FoldingEdgeState edgeState;

  /**
   * Creates the state from the current values of the given port, placed on the given node.
   */
  EdgeOwnerState(@Nonnull IPort template, INode ownerNode) {
    super(template.getStyle(), template.getLocationParameter());
    this.ownerNode = ownerNode;
    this.tag = template.getTag();
    copyLabelsFrom(template);
  }

  /**
   * Creates a copy of the given port state, placed on the given node.
   */
  EdgeOwnerState(@Nonnull FoldingPortState template, INode ownerNode) {
    super(template.getStyle(), template.getLocationParameter());
    this.ownerNode = ownerNode;
    this.tag = template.getTag();
    copyLabelsFrom(template);
  }

  /**
   * Gets the folding edge state this port belongs to; null until the state is assigned.
   */
  final FoldingEdgeState getEdgeState() {
    return edgeState;
  }

  final void setEdgeState(FoldingEdgeState edgeState) {
    this.edgeState = edgeState;
  }

  /**
   * Gets the node the port sits on.
   */
  final INode getOwnerNode() {
    return ownerNode;
  }

  @Override
  final FoldingManager getManager() {
    return edgeState != null ? edgeState.getManager() : null;
  }

  @Override
  final IPortOwner getPortOwner() {
    return ownerNode;
  }

  /**
   * Gets the id of this port; null while the edge state has no id.
   */
  private PortId getPortId() {
    // Without an edge state or edge id, every change applies to this object alone and bypasses the
    // manager.
    if(edgeState == null || edgeState.getEdgeId() == null) {
      return null;
    }
    // The port is the source end only if it is the very instance held as source port; any other
    // instance is taken as the target end.
    return new PortId(edgeState.getSourcePort() == this, edgeState.getEdgeId());
  }

  @Override
  final void addLabelRecorded(String text, ILabelModelParameter layoutParameter, ILabelStyle style, SizeD preferredSize, Object tag) {
    PortId id = getPortId();
    if(id != null) {
      // A non-null id implies an edge state, so getManager is reachable here. With an id, the
      // change is routed through the manager instead of being stored here directly.
      getManager().addPortLabel(id, style, text, layoutParameter, preferredSize, tag, true);
    } else {
      addLabelInternal(text, layoutParameter, style, preferredSize, tag);
    }
  }

  @Override
  final void removeLabelRecorded(int index) {
    PortId id = getPortId();
    if(id != null) {
      // The label at index is read before removal and handed to the manager, so index must be
      // within the current label list.
      getManager().removePortLabel(id, index, getLabels().getItem(index).asLabel(), true);
    } else {
      removeLabelInternal(index);
    }
  }

  @Override
  public final void setStyle(@Nonnull IPortStyle value) {
    // The annotation is not enforced at run time, so null is rejected here before it can reach
    // either path.
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    PortId id = getPortId();
    if(id != null) {
      getManager().setPortStyle(id, value, true);
    } else {
      setStyleInternal(value);
    }
  }

  @Override
  public final void setLocationParameter(@Nonnull IPortLocationModelParameter value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    PortId id = getPortId();
    if(id != null) {
      getManager().setPortLocationParameter(id, value, true);
    } else {
      setLocationParameterInternal(value);
    }
  }

  @Nullable
  @Override
  public final Object getTag() {
    return tag;
  }

  @Override
  public final void setTag(@Nullable Object value) {
    PortId id = getPortId();
    if(id != null) {
      getManager().setPortTag(id, value, true);
    } else {
      setTagInternal(value);
    }
  }

  /**
   * Sets the field directly without going through the manager.
   */
  final void setTagInternal(Object tag) {
    this.tag = tag;
  }
}
