package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.common.LabelConverter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IntReference;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the state of a label that belongs to a {@link FoldingLabelOwnerState}.
 *
 * @see FoldingLabelOwnerState
 */
@GraphML(markupExtensionConverter = LabelConverter.class)
public final class FoldingLabelState {
  private ILabelStyle style;

  private final FoldingLabelOwnerState owner;

  private String text;

  private SizeD preferredSize;

  private ILabelModelParameter layoutParameter;

  private Object tag;

  private FoldingLabelAdapter labelAdapter;

  private FoldingManager manager;

  private ILabel label;

  /**
   * Returns the label this state was created from; null when the state was built from raw values.
   */
  final ILabel getLabel() {
    return label;
  }

  /**
   * Copies every value from the given label, then keeps the label and manager so that the getters
   * read from the live label instead of the copied fields.
   */
  FoldingLabelState(final FoldingLabelOwnerState owner, final FoldingManager manager, final ILabel label) {
    this(owner, label.getText(), label.getLayoutParameter(), label.getStyle(),
         label.getPreferredSize(), label.getTag());
    this.manager = manager;
    this.label = label;
  }

  /**
   * Creates a state that is not backed by a label; each getter returns the values passed here
   * until a set...Internal call replaces them.
   */
  FoldingLabelState(final FoldingLabelOwnerState owner, final String text,
    final ILabelModelParameter layoutParameter,
    final ILabelStyle style,
    @Nonnull
        final SizeD preferredSize, final Object tag) {
    this.style = style;
    this.owner = owner;
    this.text = text;
    this.preferredSize = preferredSize;
    this.layoutParameter = layoutParameter;
    this.tag = tag;
  }

  /**
   * Succeeds only for a FolderNodeState that has a master node. On failure it writes null and a
   * null manager, so the caller moves on to the next owner kind.
   */
  private boolean resolveFolderOwner(@Nonnull final ObjectReference<FolderNodeRef> node, final ObjectReference<FoldingManager> manager) {
    FolderNodeState state = owner instanceof FolderNodeState ? (FolderNodeState) owner : null;
    if (state != null && state.getMasterNode() != null) {
      node.value = new FolderNodeRef(getIndex(), state.getMasterNode());
      manager.value = state.getManager();
      return true;
    } else {
      node.value = null;
      manager.value = null;
      return false;
    }
  }

  /**
   * Succeeds only for a FoldingEdgeState that has an id. On failure it writes null and a null
   * manager.
   */
  private boolean resolveEdgeOwner(@Nonnull final ObjectReference<EdgeLabelId> result, final ObjectReference<FoldingManager> manager) {
    FoldingEdgeState state = owner instanceof FoldingEdgeState ? (FoldingEdgeState) owner : null;
    if (state != null && state.getEdgeId() != null) {
      result.value = new EdgeLabelId(getIndex(), state.getEdgeId());
      manager.value = state.getManager();
      return true;
    } else {
      result.value = null;
      manager.value = null;
      return false;
    }
  }

  /**
   * Unlike the node and edge cases, this only requires that the owner is a FolderPortState. On
   * failure it writes a null port, index -1 and a null manager.
   */
  private boolean resolvePortOwner(ObjectReference<IPort> port, IntReference labelIndex, ObjectReference<FoldingManager> manager) {
    FolderPortState state = owner instanceof FolderPortState ? (FolderPortState) owner : null;
    if (state != null) {
      labelIndex.value = getIndex();
      port.value = state.getPort();
      manager.value = state.getNodeState().getManager();
      return true;
    } else {
      port.value = null;
      labelIndex.value = -1;
      manager.value = null;
      return false;
    }
  }

  /**
   * The PortId is a source id only when this owner is the source port of its edge state. On
   * failure it writes null, index -1 and a null manager.
   */
  private boolean resolveEdgeLabelOwner(@Nonnull final ObjectReference<PortId> result, IntReference labelIndex, ObjectReference<FoldingManager> manager) {
    EdgeOwnerState state = owner instanceof EdgeOwnerState ? (EdgeOwnerState) owner : null;
    if (state != null && state.getEdgeState() != null && state.getEdgeState().getEdgeId() != null) {
      labelIndex.value = getIndex();
      // getIndex is evaluated on every call and scans the owner's label list.
      result.value = new PortId(state == state.getEdgeState().getSourcePort(), state.getEdgeState().getEdgeId());
      manager.value = state.getEdgeState().getManager();
      return true;
    } else {
      result.value = null;
      labelIndex.value = -1;
      manager.value = null;
      return false;
    }
  }

  /**
   * Gets the style of this label.
   *
   * If this state is backed by a label, that label's style is returned.
   *
   * @see FoldingLabelState#setStyle(ILabelStyle)
   */
  @Nonnull
  public final ILabelStyle getStyle() {
    // A state that wraps a real label never reads its own style field, so setStyleInternal has no
    // visible effect while the label is present.
    if (label != null) {
      return label.getStyle();
    } else {
      return style;
    }
  }

  /**
   * Sets the style of this label.
   *
   * If this state is backed by a label and a manager, the style is set on the master graph;
   * otherwise it is applied through the folding manager of the owner state.
   */
  public final void setStyle(@Nonnull ILabelStyle value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    // A label without a manager falls through to the owner-based branch below.
    if (label != null && manager != null) {
      manager.getMasterGraph().setStyle(label, value);
    } else {
      // The resolvers are tried in a fixed order, and the first one that matches owns the update.
      // If no owner kind matches, the new value is silently dropped.
      ObjectReference<FoldingManager> manager = new ObjectReference<>();
      ObjectReference<FolderNodeRef> node = new ObjectReference<>();
      ObjectReference<EdgeLabelId> eId = new ObjectReference<>();
      ObjectReference<PortId> ppId = new ObjectReference<>();
      IntReference index = new IntReference();
      ObjectReference<IPort> port = new ObjectReference<>();
      if (resolveFolderOwner(node, manager)) {
        // The trailing true is passed to the manager in every branch of every setter in this
        // class.
        manager.value.setNodeLabelStyle(node.value, value, true);
      } else if (resolveEdgeOwner(eId, manager)) {
        manager.value.setEdgeStateLabelStyle(eId.value, value, true);
      } else if (resolvePortOwner(port, index, manager)) {
        manager.value.setPortLabelStyle(port.value, index.value, value, true);
      } else if (resolveEdgeLabelOwner(ppId, index, manager)) {
        manager.value.setPortLabelStyle(ppId.value, index.value, value, true);
      }
    }
  }

  /**
   * Writes only the local field, with no null check and no manager round trip; the public setter
   * routes changes through the manager instead.
   */
  final void setStyleInternal(ILabelStyle style) {
    this.style = style;
  }

  /**
   * Gets the preferred size of this label.
   *
   * If this state is backed by a label, that label's preferred size is returned.
   */
  @Nonnull
  public final SizeD getPreferredSize() {
    if (label != null) {
      return label.getPreferredSize();
    }
    return preferredSize;
  }

  /**
   * Sets the preferred size of this label.
   *
   * If this state is backed by a label and a manager, the size is set on the master graph;
   * otherwise it is applied through the folding manager of the owner state.
   */
  public final void setPreferredSize(@Nonnull SizeD value) {
    // Unlike setStyle and setText, this setter does not reject a null size before dispatching it.
    if (label != null && !(manager == null)) {
      manager.getMasterGraph().setLabelPreferredSize(label, value);
    } else {
      ObjectReference<FoldingManager> manager = new ObjectReference<>();
      ObjectReference<FolderNodeRef> node = new ObjectReference<>();
      ObjectReference<EdgeLabelId> eId = new ObjectReference<>();
      ObjectReference<PortId> ppId = new ObjectReference<>();
      IntReference index = new IntReference();
      ObjectReference<IPort> port = new ObjectReference<>();
      if (resolveFolderOwner(node, manager)) {
        manager.value.setNodeLabelPreferredSize(node.value, value, true);
      } else if (resolveEdgeOwner(eId, manager)) {
        manager.value.setEdgeStateLabelPreferredSize(eId.value, value, true);
      } else if (resolvePortOwner(port, index, manager)) {
        manager.value.setPortLabelPreferredSize(port.value, index.value, value, true);
      } else if (resolveEdgeLabelOwner(ppId, index, manager)) {
        manager.value.setPortLabelPreferredSize(ppId.value, index.value, value, true);
      }
    }
  }

  final void setPreferredSizeInternal(@Nonnull SizeD preferredSize) {
    this.preferredSize = preferredSize;
  }

  /**
   * Returns the state that owns this label.
   */
  final FoldingLabelOwnerState getOwnerState() {
    return owner;
  }

  /**
   * Gets the text value of the label.
   *
   * If this state is backed by a label, that label's text is returned.
   *
   * @see FoldingLabelState#setText(String)
   */
  @Nonnull
  public final String getText() {
    if (label != null) {
      return label.getText();
    }
    return text;
  }

  /**
   * Sets the text value of the label.
   *
   * If this state is backed by a label and a manager, the text is set on the master graph;
   * otherwise it is applied through the folding manager of the owner state.
   */
  public final void setText(@Nonnull String value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    if (label != null && manager != null) {
      manager.getMasterGraph().setLabelText(label, value);
    } else {
      ObjectReference<FoldingManager> manager = new ObjectReference<>();
      ObjectReference<FolderNodeRef> node = new ObjectReference<>();
      ObjectReference<EdgeLabelId> eId = new ObjectReference<>();
      ObjectReference<PortId> ppId = new ObjectReference<>();
      IntReference index = new IntReference();
      ObjectReference<IPort> port = new ObjectReference<>();
      if (resolveFolderOwner(node, manager)) {
        manager.value.setNodeLabelText(node.value, value, true);
      } else if (resolveEdgeOwner(eId, manager)) {
        manager.value.setEdgeStateLabelText(eId.value, value, true);
      } else if (resolvePortOwner(port, index, manager)) {
        manager.value.setPortLabelText(port.value, index.value, value, true);
      } else if (resolveEdgeLabelOwner(ppId, index, manager)) {
        manager.value.setPortLabelText(ppId.value, index.value, value, true);
      }
    }
  }

  final void setTextInternal(String text) {
    this.text = text;
  }

  /**
   * Gets the label's layout parameter.
   *
   * If this state is backed by a label, that label's layout parameter is returned.
   */
  @Nonnull
  public final ILabelModelParameter getLayoutParameter() {
    if (label != null) {
      return label.getLayoutParameter();
    }
    return layoutParameter;
  }

  /**
   * Sets the label's layout parameter.
   *
   * If this state is backed by a label and a manager, the parameter is set on the master graph;
   * otherwise it is applied through the folding manager of the owner state.
   */
  public final void setLayoutParameter(@Nonnull ILabelModelParameter parameter) {
    // The exception names the argument "value", not "parameter".
    if (parameter == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    if (label != null && manager != null) {
      manager.getMasterGraph().setLabelLayoutParameter(label, parameter);
    } else {
      ObjectReference<FoldingManager> manager = new ObjectReference<>();
      ObjectReference<FolderNodeRef> node = new ObjectReference<>();
      ObjectReference<EdgeLabelId> eId = new ObjectReference<>();
      ObjectReference<PortId> ppId = new ObjectReference<>();
      IntReference index = new IntReference();
      ObjectReference<IPort> port = new ObjectReference<>();
      if (resolveFolderOwner(node, manager)) {
        manager.value.setNodeLabelParameter(node.value, parameter, true);
      } else if (resolveEdgeOwner(eId, manager)) {
        manager.value.setEdgeStateLabelParameter(eId.value, parameter, true);
      } else if (resolvePortOwner(port, index, manager)) {
        manager.value.setPortLabelParameter(port.value, index.value, parameter, true);
      } else if (resolveEdgeLabelOwner(ppId, index, manager)) {
        manager.value.setPortLabelParameter(ppId.value, index.value, parameter, true);
      }
    }
  }

  final void setLayoutParameterInternal(ILabelModelParameter layoutParameter) {
    this.layoutParameter = layoutParameter;
  }

  /**
   * Gets a user defined tag.
   *
   * If this state is backed by a label, that label's tag is returned.
   */
  @Nullable
  public final Object getTag() {
    if (label != null) {
      return label.getTag();
    }
    return tag;
  }

  /**
   * Sets the user defined tag.
   *
   * Nothing happens if the value is the stored tag. If this state is backed by a label, the tag
   * is set on that label; otherwise it is applied through the folding manager of the owner state.
   */
  public final void setTag(@Nullable Object value) {
    // The shortcut compares against the current tag by reference.
    if (getTag() == value) {
      return;
    }
    // A label-backed state writes the tag directly on the label, even when no manager is set. The
    // other setters require both a label and a manager for the direct path.
    if (label != null) {
      label.setTag(value);
    } else {
      ObjectReference<FoldingManager> manager = new ObjectReference<>();
      ObjectReference<FolderNodeRef> node = new ObjectReference<>();
      ObjectReference<EdgeLabelId> eId = new ObjectReference<>();
      ObjectReference<PortId> ppId = new ObjectReference<>();
      IntReference index = new IntReference();
      ObjectReference<IPort> port = new ObjectReference<>();
      if (resolveFolderOwner(node, manager)) {
        manager.value.setNodeLabelTag(node.value, value, true);
      } else if (resolveEdgeOwner(eId, manager)) {
        manager.value.setEdgeStateLabelTag(eId.value, value, true);
      } else if (resolvePortOwner(port, index, manager)) {
        manager.value.setPortLabelTag(port.value, index.value, value, true);
      } else if (resolveEdgeLabelOwner(ppId, index, manager)) {
        manager.value.setPortLabelTag(ppId.value, index.value, value, true);
      }
    }
  }

  /**
   * Writes only the local field, which getTag ignores while a label is present.
   */
  final void setTagInternal(Object tag) {
    this.tag = tag;
  }

  /**
   * Returns the index of this state in the label list of its owner.
   *
   * @throws IllegalArgumentException if the owner does not contain this state
   */
  final int getIndex() {
    // The index is found by scanning the owner's list and comparing identity, so it costs linear
    // time and reflects the list's current order. For example, a state that is the third entry
    // yields 2.
    int i = 0;
    for (Iterator<FoldingLabelState> iterator = getOwnerState().getLabels().iterator(); iterator
                                                                                     .hasNext();) {
      FoldingLabelState label = iterator.next();
      if (label == this) {
        return i;
      } else {
        i++;
      }
    }
    // Reached only if the owner no longer lists this state, for example after the state was
    // removed.
    throw new IllegalArgumentException();
  }

  /**
   * Returns an {@link ILabel} view of this state, created on first use.
   */
  @Nonnull
  public final ILabel asLabel() {
    // The adapter is created lazily and never replaced, so repeated calls return the same
    // instance. This check is not synchronized.
    if (labelAdapter == null)
      labelAdapter = new FoldingLabelAdapter(this);
    return labelAdapter;
  }

  /**
   * Adapts a {@link FoldingLabelState} to the {@link ILabel} interface.
   */
  @GraphML(markupExtensionConverter = LabelConverter.class)
  private static class FoldingLabelAdapter implements ILabel {
    private final FoldingLabelState state;

    public FoldingLabelAdapter(FoldingLabelState state)
    {
      this.state = state;
    }

    @Override
    public final ILabelStyle getStyle() { return state.getStyle(); }

    /**
     * The apply methods are not interface overrides. They forward to the state's setters, which
     * reach the graph through the manager.
     */
    public final void applyStyle(final ILabelStyle style) {
      state.setStyle(style);
    }

    @Nonnull
    @Override
    public final SizeD getPreferredSize() {
      return state.getPreferredSize();
    }

    public final void applyPreferredSize(@Nonnull final SizeD size) {
      state.setPreferredSize(size);
    }

    @Override
    public final ILabelOwner getOwner() {
      // Only folder nodes, folding edges and folding ports can be exposed as owners. Any other
      // state kind throws here.
      FoldingLabelOwnerState ownerState = state.getOwnerState();
      {
        FolderNodeState o = ownerState instanceof FolderNodeState ? (FolderNodeState) ownerState : null;
        if (o != null) return o.asNode();
      }
      {
        FoldingEdgeState o = ownerState instanceof FoldingEdgeState ? (FoldingEdgeState) ownerState : null;
        if (o != null) return o.asEdge();
      }
      {
        FoldingPortState o = ownerState instanceof FoldingPortState ? (FoldingPortState) ownerState : null;
        if (o != null) return o.asPort();
      }
      throw new IllegalStateException("Unknown owner");
    }

    @Override
    public final String getText() {
      return state.getText();
    }

    public final void applyText(final String s) {
      state.setText(s);
    }

    @Override
    public final ILabelModelParameter getLayoutParameter() {
      return state.getLayoutParameter();
    }

    public final void applyLayoutParameter(final ILabelModelParameter parameter) {
      state.setLayoutParameter(parameter);
    }

    @Override
    public final Object getTag() {
      return state.getTag();
    }

    @Override
    public final void setTag(final Object tag) {
      state.setTag(tag);
    }

    /**
     * Only ITagOwner and FoldingLabelState are answered, using exact class equality, so a request
     * for ILabel or any supertype returns null.
     */
    @Override
    public final <TLookup> TLookup lookup(final Class<TLookup> type) {
      if (type == ITagOwner.class) {
        return (TLookup) this;
      } else if (type == FoldingLabelState.class) {
        return (TLookup) state;
      }
      return null;
    }
  }
}
