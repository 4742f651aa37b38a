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
 * The state of a port of a master group node while the node is shown as a folder node.
 */
public final class FolderPortState extends StoredPortState implements _C {
  private final FolderNodeState nodeState;
  private final IPort port;
  private Object tag;

  /**
   * Creates the state from the current values of the given master port.
   */
  FolderPortState(FolderNodeState nodeState, IPort port) {
    // Style and location parameter are taken from the master port once; later changes to the
    // master port do not reach this state.
    super(port.getStyle(), port.getLocationParameter());
    this.nodeState = nodeState;
    this.port = port;
    // The tag is likewise a copy made at creation and changes only through setTagInternal.
    this.tag = port.getTag();
    copyLabelsFrom(port);
  }

  /**
   * Gets the master port this state belongs to.
   */
  @Nonnull
  public final IPort getPort() {
    return port;
  }

  /**
   * Gets the state of the folder node that owns the port.
   */
  @Nonnull
  public final FolderNodeState getNodeState() {
    return nodeState;
  }

  @Override
  final FoldingManager getManager() {
    return nodeState.getManager();
  }

  @Override
  final void addLabelRecorded(String text, ILabelModelParameter layoutParameter, ILabelStyle style, SizeD preferredSize, Object tag) {
    getManager().addFolderPortLabel(this, style, text, layoutParameter, preferredSize, tag, true);
  }

  @Override
  final void removeLabelRecorded(int index) {
    getManager().removeFolderPortLabel(this, index, getLabels().getItem(index).asLabel(), true);
  }

  @Override
  final IPortOwner getPortOwner() {
    // The port's owner is the folder node view, not the master node.
    return nodeState.asNode();
  }

  @Override
  public final void setStyle(@Nonnull IPortStyle value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    // The manager is addressed with the master port, not with this state.
    getManager().setPortStyle(port, value, true);
  }

  @Override
  public final void setLocationParameter(@Nonnull IPortLocationModelParameter value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    getManager().setPortLocationParameter(port, value, true);
  }

  @Nullable
  @Override
  public final Object getTag() {
    return tag;
  }

  @Override
  public final void setTag(@Nullable Object value) {
    // The stored tag is not written here; setTagInternal is the direct store.
    getManager().setPortTag(port, value, true);
  }

  final void setTagInternal(Object tag) {
    this.tag = tag;
  }
}
