package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The state of a master group node while it is shown collapsed, as a folder node: its layout,
 * style, labels and ports in that state.
 */
public final class FolderNodeState extends FoldingLabelOwnerState implements t {
  private final INode masterNode;
  private final FoldingManager manager;
  private RectD layout;
  private INodeStyle style;
  private final ArrayList<FolderPortState> ports = new ArrayList<FolderPortState>();
  /**
   * Callers get a live but read-only view of the port list. Port states are only added or removed
   * through the internal methods below.
   */
  private final IListEnumerable<FoldingPortState> portView = IListEnumerable.create(Collections.<FoldingPortState>unmodifiableList(ports));
  private INode nodeView;

  FolderNodeState(@Nonnull INode masterNode, FoldingManager manager) {
    this.masterNode = masterNode;
    this.manager = manager;
    // The layout starts as a RectD copy of the master node's layout at creation time.
    this.layout = RectangleExtensions.toRectD(masterNode.getLayout());
  }

  /**
   * Gets the master node this state belongs to.
   */
  @Nonnull
  public final INode getMasterNode() {
    return masterNode;
  }

  @Override
  final FoldingManager getManager() {
    return manager;
  }

  /**
   * Gets the layout of the folder node.
   */
  @Nonnull
  public final IRectangle getLayout() {
    return layout;
  }

  /**
   * Sets the layout of the folder node; the change is recorded for undo and shown in all views.
   */
  public final void setLayout(@Nonnull RectD value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    // The field is not written here; setLayoutInternal is the only direct store.
    manager.setNodeBounds(masterNode, value, true);
  }

  final void setLayoutInternal(@Nonnull RectD layout) {
    this.layout = layout;
  }

  /**
   * Gets the style of the folder node. Until a style is set, this is the style of the master node.
   */
  @Nonnull
  public final INodeStyle getStyle() {
    // While no style is stored, the folder node follows every style change of the master node.
    return style != null ? style : masterNode.getStyle();
  }

  /**
   * Sets the style of the folder node; the change is recorded for undo and shown in all views.
   */
  public final void setStyle(@Nonnull INodeStyle value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    manager.setNodeStyle(masterNode, value, true);
  }

  /**
   * Passing null restores the fallback to the master node's style.
   */
  final void setStyleInternal(INodeStyle style) {
    this.style = style;
  }

  @Override
  final void addLabelRecorded(String text, ILabelModelParameter layoutParameter, ILabelStyle style, SizeD preferredSize, Object tag) {
    manager.addNodeLabel(masterNode, style, text, layoutParameter, preferredSize, tag, true);
  }

  @Override
  final void removeLabelRecorded(int index) {
    // The label is fetched before the removal, so the index must be valid at call time.
    manager.removeNodeLabel(new FolderNodeRef(index, masterNode), getLabels().getItem(index).asLabel(), true);
  }

  /**
   * Gets the states of the ports of the folder node.
   */
  @Nonnull
  public final IListEnumerable<FoldingPortState> getPorts() {
    return portView;
  }

  /**
   * Gets the state of the given master port of the master node.
   */
  @Nonnull
  public final FoldingPortState getFoldingPortState(@Nonnull IPort masterPort) {
    // The owner is compared by identity, so a port of another node never gets a state created for
    // it here.
    if(masterPort.getOwner() != masterNode) {
      throw ExceptionHelper.createIllegalArgumentException("The port does not belong to the master node.", "masterPort");
    }
    return getPortState(masterPort);
  }

  /**
   * Gets the state of the given master port, creating it if necessary.
   */
  final FolderPortState getPortState(IPort masterPort) {
    // Lookup is by identity and creates a missing state, so this getter can grow the port list.
    for(FolderPortState state : ports) {
      if(state.getPort() == masterPort) {
        return state;
      }
    }
    return addPortInternal(masterPort);
  }

  /**
   * Adds a state for the given master port, initialized from its current values.
   */
  final FolderPortState addPortInternal(IPort masterPort) {
    // Nothing checks for an existing state. A second state for the same port is never returned,
    // because getPortState returns the first match.
    FolderPortState state = new FolderPortState(this, masterPort);
    ports.add(state);
    return state;
  }

  /**
   * Removes the state of the given master port, if there is one.
   */
  final void removePortInternal(IPort masterPort) {
    // Only the first matching state is removed; an unknown port leaves the list unchanged.
    for(int i = 0;i < ports.size();i++) {
      if(ports.get(i).getPort() == masterPort) {
        ports.remove(i);
        return;
      }
    }
  }

  /**
   * Returns an {@link INode} view of this state, created on first use.
   */
  @Nonnull
  public final INode asNode() {
    // Every call after the first returns the same view object.
    if(nodeView == null) {
      nodeView = new NodeView(this);
    }
    return nodeView;
  }

  /**
   * Shows a {@link FolderNodeState} as an {@link INode}.
   */
  private static final class NodeView implements INode {
    private final FolderNodeState state;

    NodeView(FolderNodeState state) {
      this.state = state;
    }

    @Nonnull
    @Override
    public IRectangle getLayout() {
      return state.getLayout();
    }

    @Nonnull
    @Override
    public INodeStyle getStyle() {
      return state.getStyle();
    }

    @Nonnull
    @Override
    public IListEnumerable<IPort> getPorts() {
      // Each call builds a new list, so a returned list does not reflect ports added or removed
      // later.
      List<IPort> result = new ArrayList<IPort>(state.ports.size());
      for(FolderPortState port : state.ports) {
        result.add(port.asPort());
      }
      return IListEnumerable.create(result);
    }

    @Nonnull
    @Override
    public IListEnumerable<ILabel> getLabels() {
      return state.getLabelViews();
    }

    /**
     * The folder state keeps no tag of its own; reading or writing the tag goes to the master
     * node.
     */
    @Override
    public Object getTag() {
      return state.masterNode.getTag();
    }

    @Override
    public void setTag(Object tag) {
      state.masterNode.setTag(tag);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      // The state is offered before the view, and any other type yields null.
      if(type.isInstance(state)) {
        return (TLookup)state;
      }
      if(type.isInstance(this)) {
        return (TLookup)this;
      }
      return null;
    }
  }
}
