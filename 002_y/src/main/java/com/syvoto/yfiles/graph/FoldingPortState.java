package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The state of a port in the folding states: a port of a folder node, a port that belongs to a
 * folding edge, or a master port that a folding edge connects to.
 */
public abstract class FoldingPortState extends FoldingLabelOwnerState implements I {
  private IPort portView;

  FoldingPortState() {
  }

  /**
   * Gets the style of the port.
   */
  @Nonnull
  public abstract IPortStyle getStyle();

  /**
   * Sets the style of the port; the change is recorded for undo.
   */
  public abstract void setStyle(@Nonnull IPortStyle value);

  /**
   * Gets the location parameter of the port.
   */
  @Nonnull
  public abstract IPortLocationModelParameter getLocationParameter();

  /**
   * Sets the location parameter of the port; the change is recorded for undo.
   */
  public abstract void setLocationParameter(@Nonnull IPortLocationModelParameter value);

  /**
   * Gets the tag of the port.
   */
  @Nullable
  public abstract Object getTag();

  /**
   * Sets the tag of the port; the change is recorded for undo.
   */
  public abstract void setTag(@Nullable Object value);

  /**
   * Gets the item the port belongs to.
   */
  abstract IPortOwner getPortOwner();

  /**
   * Returns an {@link IPort} view of this state, created on first use.
   */
  @Nonnull
  public IPort asPort() {
    // Created once and then reused, so repeated calls give the same IPort and it can be compared
    // by reference.
    if(portView == null) {
      portView = new PortView(this);
    }
    return portView;
  }

  /**
   * Shows a {@link FoldingPortState} as an {@link IPort}.
   */
  private static final class PortView implements IPort {
    /**
     * Holds no values of its own. Every read goes to the state, so the view always shows the
     * state's current values.
     */
    private final FoldingPortState state;

    PortView(FoldingPortState state) {
      this.state = state;
    }

    @Nonnull
    @Override
    public IPortOwner getOwner() {
      return state.getPortOwner();
    }

    @Nonnull
    @Override
    public IPortLocationModelParameter getLocationParameter() {
      return state.getLocationParameter();
    }

    @Nonnull
    @Override
    public IPortStyle getStyle() {
      return state.getStyle();
    }

    @Nonnull
    @Override
    public IListEnumerable<ILabel> getLabels() {
      // Builds a new list on every call.
      return state.getLabelViews();
    }

    @Override
    public Object getTag() {
      return state.getTag();
    }

    @Override
    public void setTag(Object tag) {
      // Goes through the state's setter, so a tag set on the view is handled like one set on the
      // state.
      state.setTag(tag);
    }

    @Override
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      return StateViews.lookup(type, state, this);
    }
  }
}
