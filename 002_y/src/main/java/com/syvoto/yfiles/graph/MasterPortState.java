package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The state of a folding edge end that connects to a master port. All values are read from and
 * written to the master port in the master graph.
 */
final class MasterPortState extends FoldingPortState {
  private final IPort masterPort;
  private final FoldingManager manager;

  MasterPortState(@Nonnull IPort masterPort, FoldingManager manager) {
    this.masterPort = masterPort;
    this.manager = manager;
    // Labels that the master port already has are registered in the state from the start, in the
    // port's order.
    for(ILabel label : masterPort.getLabels()) {
      addLabelInternal(manager, label);
    }
  }

  /**
   * Gets the master port.
   */
  final IPort getMasterPort() {
    return masterPort;
  }

  @Override
  final FoldingManager getManager() {
    return manager;
  }

  @Override
  final void addLabelRecorded(String text, ILabelModelParameter layoutParameter, ILabelStyle style, SizeD preferredSize, Object tag) {
    // The label is added to the master port; the state keeps reading its values from it.
    ILabel label = manager.getMasterGraph().addLabel(masterPort, text, layoutParameter, style, preferredSize, tag);
    addLabelInternal(manager, label);
  }

  @Override
  final void removeLabelRecorded(int index) {
    // The label is read before its entry is removed, because the index no longer points at it
    // afterwards.
    ILabel label = getLabels().getItem(index).getLabel();
    removeLabelInternal(index);
    // The label is then removed from the master graph as well as from the state.
    manager.getMasterGraph().remove(label);
  }

  @Override
  final IPortOwner getPortOwner() {
    // This is the owner of the master port, in the master graph.
    return masterPort.getOwner();
  }

  @Nonnull
  @Override
  public final IPort asPort() {
    return masterPort;
  }

  @Nonnull
  @Override
  public final IPortStyle getStyle() {
    return masterPort.getStyle();
  }

  @Override
  public final void setStyle(@Nonnull IPortStyle value) {
    // The change goes through the master graph rather than the port, so the graph's own handling
    // of the change applies.
    manager.getMasterGraph().setStyle(masterPort, value);
  }

  @Nonnull
  @Override
  public final IPortLocationModelParameter getLocationParameter() {
    return masterPort.getLocationParameter();
  }

  @Override
  public final void setLocationParameter(@Nonnull IPortLocationModelParameter value) {
    manager.getMasterGraph().setPortLocationParameter(masterPort, value);
  }

  @Nullable
  @Override
  public final Object getTag() {
    return masterPort.getTag();
  }

  @Override
  public final void setTag(@Nullable Object value) {
    // Unlike the other setters, this sets the tag on the port directly, not through the master
    // graph.
    masterPort.setTag(value);
  }
}
