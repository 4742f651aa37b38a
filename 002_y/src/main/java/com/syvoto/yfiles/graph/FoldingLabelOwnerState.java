package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class of the folding states that own labels: folder nodes, folding edges and their ports.
 * The labels are kept as {@link FoldingLabelState} instances in the order of their indices.
 */
public abstract class FoldingLabelOwnerState implements nA {
  /**
   * A label's index is its position in this list. Removing a label moves every later label down by
   * one.
   */
  private final ArrayList<FoldingLabelState> labels = new ArrayList<FoldingLabelState>();
  private final IListEnumerable<FoldingLabelState> labelView = IListEnumerable.create(labels);

  FoldingLabelOwnerState() {
  }

  /**
   * Gets the manager this state belongs to; null while the state is not attached to one.
   */
  abstract FoldingManager getManager();

  /**
   * Gets the states of the labels of this owner.
   */
  @Nonnull
  public final IListEnumerable<FoldingLabelState> getLabels() {
    return labelView;
  }

  /**
   * Adds a label with the given values; the change is recorded for undo and shown in all views.
   *
   * @return the state of the new label
   */
  @Nonnull
  public final FoldingLabelState addLabel(@Nonnull String text, @Nonnull ILabelModelParameter layoutParameter, @Nonnull ILabelStyle style, @Nonnull SizeD preferredSize, @Nullable Object tag) {
    if(text == null) {
      throw ExceptionHelper.createArgumentNullException("text");
    }
    if(layoutParameter == null) {
      throw ExceptionHelper.createArgumentNullException("layoutParameter");
    }
    if(style == null) {
      throw ExceptionHelper.createArgumentNullException("style");
    }
    if(preferredSize == null) {
      throw ExceptionHelper.createArgumentNullException("preferredSize");
    }
    addLabelRecorded(text, layoutParameter, style, preferredSize, tag);
    // The new label is read from the end of the list, so addLabelRecorded must append exactly one
    // label state and nothing else.
    return labels.get(labels.size() - 1);
  }

  /**
   * Removes all labels; the changes are recorded for undo and shown in all views.
   */
  public final void clearLabels() {
    // Removal runs from the last index down, so each index still to be removed stays valid.
    // Counting up would shift later labels onto removed indices. With three labels the order is 2,
    // 1, 0.
    for(int i = labels.size() - 1;i >= 0;i--) {
      removeLabelRecorded(i);
    }
  }

  /**
   * Appends a label through the manager, so that the change is recorded and shown.
   */
  abstract void addLabelRecorded(String text, ILabelModelParameter layoutParameter, ILabelStyle style, SizeD preferredSize, Object tag);

  /**
   * Removes the label at the given index through the manager, so that the change is recorded and
   * shown.
   */
  abstract void removeLabelRecorded(int index);

  /**
   * Appends a label state with the given values without notifying anyone.
   */
  final FoldingLabelState addLabelInternal(String text, ILabelModelParameter layoutParameter, ILabelStyle style, @Nonnull SizeD preferredSize, Object tag) {
    FoldingLabelState state = new FoldingLabelState(this, text, layoutParameter, style, preferredSize, tag);
    labels.add(state);
    return state;
  }

  /**
   * Appends a label state that reads its values from the given live label.
   */
  final FoldingLabelState addLabelInternal(FoldingManager manager, ILabel label) {
    FoldingLabelState state = new FoldingLabelState(this, manager, label);
    labels.add(state);
    return state;
  }

  /**
   * Removes the label state at the given index without notifying anyone.
   */
  final void removeLabelInternal(int index) {
    // Later labels shift to lower indices, so an index taken before this call may now name another
    // label.
    labels.remove(index);
  }

  /**
   * Copies the labels of the given state into this state.
   */
  final void copyLabelsFrom(FoldingLabelOwnerState other) {
    // Only the values are copied; the new states belong to this owner. The given state must not be
    // this one, because adding to the list being walked would throw
    // ConcurrentModificationException.
    for(FoldingLabelState label : other.labels) {
      addLabelInternal(label.getText(), label.getLayoutParameter(), label.getStyle(), label.getPreferredSize(), label.getTag());
    }
  }

  /**
   * Copies the labels of the given label owner into this state.
   */
  final void copyLabelsFrom(ILabelOwner owner) {
    for(ILabel label : owner.getLabels()) {
      addLabelInternal(label.getText(), label.getLayoutParameter(), label.getStyle(), label.getPreferredSize(), label.getTag());
    }
  }

  /**
   * Gets the labels as {@link ILabel} views.
   */
  final IListEnumerable<ILabel> getLabelViews() {
    List<ILabel> result = new ArrayList<ILabel>(labels.size());
    for(FoldingLabelState label : labels) {
      result.add(label.asLabel());
    }
    return IListEnumerable.create(result);
  }
}
