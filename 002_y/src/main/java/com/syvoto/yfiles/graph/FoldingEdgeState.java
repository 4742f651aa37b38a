package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The state of a master edge while at least one of its ends is shown as a folder node: the style,
 * tag, bends, labels and ports of the folding edge that stands for it in the views.
 */
public final class FoldingEdgeState extends FoldingLabelOwnerState implements DB {
  private final FoldingManager manager;
  private final IEdge masterEdge;
  private IEdge mainEdge;
  private FoldingEdgeStateId edgeId;
  private FoldingPortState sourcePort;
  private PortKind sourcePortKind;
  private FoldingPortState targetPort;
  private PortKind targetPortKind;
  private IEdgeStyle style;
  private Object tag;
  private final ArrayList<FoldingBendState> bends = new ArrayList<FoldingBendState>();
  private final IListEnumerable<FoldingBendState> bendView = IListEnumerable.create(bends);
  private IEdge edgeView;

  FoldingEdgeState(FoldingManager manager, @Nonnull IEdge masterEdge, FoldingPortState sourcePort, PortKind sourcePortKind, FoldingPortState targetPort, PortKind targetPortKind, Object tag) {
    this.manager = manager;
    this.masterEdge = masterEdge;
    // The main edge starts as the master edge and can later be replaced, while the master edge
    // stays fixed.
    this.mainEdge = masterEdge;
    this.tag = tag;
    // The style is a copy of the master edge's style at creation; later changes to the master edge
    // do not reach this state.
    this.style = masterEdge.getStyle();
    // This also links edge-owned port states back to this state.
    setPortsInternal(sourcePort, sourcePortKind, targetPort, targetPortKind);
  }

  @Override
  final FoldingManager getManager() {
    return manager;
  }

  /**
   * Gets the master edge this state was created for.
   */
  @Nonnull
  public final IEdge getMasterEdge() {
    return masterEdge;
  }

  /**
   * Gets the master edge that the state currently stands for.
   */
  final IEdge getMainEdge() {
    return mainEdge;
  }

  final void setMainEdge(IEdge mainEdge) {
    this.mainEdge = mainEdge;
  }

  /**
   * Gets the id this state was created for; null for a state that was not created by a manager.
   */
  final FoldingEdgeStateId getEdgeId() {
    return edgeId;
  }

  final void setEdgeId(FoldingEdgeStateId edgeId) {
    this.edgeId = edgeId;
  }

  /**
   * Gets the state of the source port.
   */
  @Nonnull
  public final FoldingPortState getSourcePort() {
    return sourcePort;
  }

  /**
   * Gets the kind of the source port.
   */
  @Nonnull
  public final PortKind getSourcePortKind() {
    return sourcePortKind;
  }

  /**
   * Gets the state of the target port.
   */
  @Nonnull
  public final FoldingPortState getTargetPort() {
    return targetPort;
  }

  /**
   * Gets the kind of the target port.
   */
  @Nonnull
  public final PortKind getTargetPortKind() {
    return targetPortKind;
  }

  /**
   * Replaces both port states without notifying anyone.
   */
  final void setPortsInternal(FoldingPortState sourcePort, PortKind sourcePortKind, FoldingPortState targetPort, PortKind targetPortKind) {
    this.sourcePort = sourcePort;
    this.sourcePortKind = sourcePortKind;
    this.targetPort = targetPort;
    this.targetPortKind = targetPortKind;
    // Only edge-owned port states get a back reference. Other port states may be shared and are
    // left untouched.
    if(sourcePort instanceof EdgeOwnerState) {
      ((EdgeOwnerState)sourcePort).setEdgeState(this);
    }
    if(targetPort instanceof EdgeOwnerState) {
      ((EdgeOwnerState)targetPort).setEdgeState(this);
    }
  }

  /**
   * Gets the style of the folding edge.
   */
  @Nonnull
  public final IEdgeStyle getStyle() {
    return style;
  }

  /**
   * Sets the style of the folding edge; the change is recorded for undo and shown in all views.
   */
  public final void setStyle(@Nonnull IEdgeStyle value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    // Without an id the style is stored directly and nothing else is notified.
    if(edgeId != null) {
      manager.setEdgeStateStyle(edgeId, value, true);
    } else {
      setStyleInternal(value);
    }
  }

  final void setStyleInternal(IEdgeStyle style) {
    this.style = style;
  }

  /**
   * Gets the tag of the folding edge.
   */
  @Nullable
  public final Object getTag() {
    return tag;
  }

  /**
   * Sets the tag of the folding edge; the change is recorded for undo and shown in all views.
   */
  public final void setTag(@Nullable Object value) {
    if(edgeId != null) {
      manager.setEdgeStateTag(edgeId, value, true);
    } else {
      setTagInternal(value);
    }
  }

  final void setTagInternal(Object tag) {
    this.tag = tag;
  }

  @Override
  final void addLabelRecorded(String text, ILabelModelParameter layoutParameter, ILabelStyle style, SizeD preferredSize, Object tag) {
    if(edgeId != null) {
      manager.addEdgeStateLabel(edgeId, style, text, layoutParameter, preferredSize, tag, true);
    } else {
      addLabelInternal(text, layoutParameter, style, preferredSize, tag);
    }
  }

  @Override
  final void removeLabelRecorded(int index) {
    if(edgeId != null) {
      // The label is fetched before the removal, so the index must be valid at call time.
      manager.removeEdgeStateLabel(new EdgeLabelId(index, edgeId), getLabels().getItem(index).asLabel(), true);
    } else {
      removeLabelInternal(index);
    }
  }

  /**
   * Gets the states of the bends of the folding edge.
   */
  @Nonnull
  public final IListEnumerable<FoldingBendState> getBends() {
    return bendView;
  }

  /**
   * Inserts a bend state at the given index without notifying anyone. An index outside the list
   * appends the bend.
   */
  final FoldingBendState addBendInternal(int index, @Nonnull PointD location, Object tag) {
    FoldingBendState bend = new FoldingBendState(this, location, tag);
    // Example with 3 bends: index -1 or 4 appends, and index 3 also ends up last through
    // add(index).
    if(index < 0 || index > bends.size()) {
      bends.add(bend);
    } else {
      bends.add(index, bend);
    }
    return bend;
  }

  final void removeBendInternal(int index) {
    bends.remove(index);
  }

  /**
   * Adds a bend at the given index; the change is recorded for undo and shown in all views.
   */
  @Nonnull
  public final FoldingBendState addBend(@Nonnull PointD location, int index) {
    if(edgeId != null) {
      // With an id, the index is passed to the manager as given, without the append rule of
      // addBendInternal.
      return manager.addBend(new BendId(index, edgeId), location, true);
    }
    return addBendInternal(index, location, null);
  }

  /**
   * Removes all bends; the changes are recorded for undo and shown in all views.
   */
  public final void clearBends() {
    // Removing from the end keeps the indices of the bends still to be removed valid, because
    // removing bend i never shifts bends 0 to i-1.
    for(int i = bends.size() - 1;i >= 0;i--) {
      if(edgeId != null) {
        manager.removeBend(new BendId(i, edgeId), bends.get(i).asBend(), true);
      } else {
        removeBendInternal(i);
      }
    }
  }

  /**
   * Creates a copy of this state with its own bends, labels and edge owned ports.
   */
  @Override
  public final FoldingEdgeState clone() {
    // Edge-owned ports are copied so that the copy does not share them; other port states are
    // shared. Copying mainEdge and edgeId makes changes to the copy go to the manager under the
    // same id.
    FoldingEdgeState copy = new FoldingEdgeState(manager, masterEdge, copyPort(sourcePort), sourcePortKind, copyPort(targetPort), targetPortKind, tag);
    copy.mainEdge = mainEdge;
    copy.edgeId = edgeId;
    // This overwrites the style the constructor took from the master edge.
    copy.style = style;
    for(FoldingBendState bend : bends) {
      // Passing -1 appends, so the copied bends keep their order. Each copied bend is a new state
      // owned by the copy.
      copy.addBendInternal(-1, bend.getLocation(), bend.getTag());
    }
    copy.copyLabelsFrom(this);
    return copy;
  }

  private static FoldingPortState copyPort(FoldingPortState port) {
    if(port instanceof EdgeOwnerState) {
      // The new port state keeps the same owner node. The constructor then links it to the copy.
      return new EdgeOwnerState(port, ((EdgeOwnerState)port).getOwnerNode());
    }
    return port;
  }

  /**
   * Returns an {@link IEdge} view of this state, created on first use.
   */
  @Nonnull
  public final IEdge asEdge() {
    if(edgeView == null) {
      edgeView = new EdgeView(this);
    }
    return edgeView;
  }

  /**
   * Shows a {@link FoldingEdgeState} as an {@link IEdge}.
   */
  private static final class EdgeView implements IEdge {
    private final FoldingEdgeState state;

    EdgeView(FoldingEdgeState state) {
      this.state = state;
    }

    @Nonnull
    @Override
    public IPort getSourcePort() {
      return state.sourcePort.asPort();
    }

    @Nonnull
    @Override
    public IPort getTargetPort() {
      return state.targetPort.asPort();
    }

    @Nonnull
    @Override
    public IListEnumerable<IBend> getBends() {
      // Each call builds a new list, so a returned list does not reflect bends added or removed
      // later.
      List<IBend> result = new ArrayList<IBend>(state.bends.size());
      for(FoldingBendState bend : state.bends) {
        result.add(bend.asBend());
      }
      return IListEnumerable.create(result);
    }

    @Nonnull
    @Override
    public IEdgeStyle getStyle() {
      return state.getStyle();
    }

    @Nonnull
    @Override
    public IListEnumerable<IPort> getPorts() {
      // A folding edge view never has ports of its own.
      return IListEnumerable.EMPTY;
    }

    @Nonnull
    @Override
    public IListEnumerable<ILabel> getLabels() {
      return state.getLabelViews();
    }

    @Override
    public Object getTag() {
      return state.getTag();
    }

    @Override
    public void setTag(Object tag) {
      state.setTag(tag);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      // This matches only the exact class, not a subclass. It yields null for a state without an
      // id.
      if(type == FoldingEdgeStateId.class) {
        return (TLookup)state.edgeId;
      }
      return StateViews.lookup(type, state, this);
    }
  }
}
