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
public final class FolderPortState extends FoldingPortState {
  private final FolderNodeState nodeState;
  private final IPort port;
  private IPortStyle style;
  private IPortLocationModelParameter locationParameter;
  private Object tag;

  /**
   * Creates the state from the current values of the given master port.
   */
  FolderPortState(FolderNodeState nodeState, IPort port) {
    this.nodeState = nodeState;
    this.port = port;
    this.style = port.getStyle();
    this.locationParameter = port.getLocationParameter();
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
    return nodeState.asNode();
  }

  @Nonnull
  @Override
  public final IPortStyle getStyle() {
    return style;
  }

  @Override
  public final void setStyle(@Nonnull IPortStyle value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    getManager().setPortStyle(port, value, true);
  }

  final void setStyleInternal(IPortStyle style) {
    this.style = style;
  }

  @Nonnull
  @Override
  public final IPortLocationModelParameter getLocationParameter() {
    return locationParameter;
  }

  @Override
  public final void setLocationParameter(@Nonnull IPortLocationModelParameter value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    getManager().setPortLocationParameter(port, value, true);
  }

  final void setLocationParameterInternal(IPortLocationModelParameter locationParameter) {
    this.locationParameter = locationParameter;
  }

  @Nullable
  @Override
  public final Object getTag() {
    return tag;
  }

  @Override
  public final void setTag(@Nullable Object value) {
    getManager().setPortTag(port, value, true);
  }

  final void setTagInternal(Object tag) {
    this.tag = tag;
  }
}
