package com.syvoto.yfiles.view.input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The snap context for moving labels: it collects the snap lines that the label snap line
 * providers ({@link EB}) offer, and tells them which kinds of snap lines are wanted. By default
 * every kind is.
 */
public class gD extends SnapContext {
  /**
   * The snap lines of the current drag, in the order they were added. Nothing here filters
   * duplicates, so the same line added twice is kept twice.
   */
  private final List<SnapLine> snapLines = new ArrayList<>();
  /**
   * Every flag starts true, so a new context asks for every kind of label snap line until a setter
   * turns a kind off.
   */
  private boolean collectEdgeLabelSnapLines = true;
  private boolean collectNodeLabelSnapLines = true;
  private boolean collectPortLabelSnapLines = true;
  private boolean collectLayoutSnapLines = true;
  private boolean snapToNodeCenter = true;
  private boolean snapToPortCenter = true;
  private boolean collectOtherEdgeLabelDistances = true;
  private boolean collectOwnEdgeLabelDistances = true;
  private boolean collectInitialLabelPosition = true;
  private boolean snapToEdgePath = true;
  private boolean collectOtherNodeLabelOffsets = true;
  private boolean collectOwnNodeLabelOffsets = true;

  /**
   * Creates a context that collects every kind of label snap line.
   */
  public gD() {
    super();
  }

  /**
   * Adds a snap line for the current drag.
   */
  public final void ā(@Nonnull SnapLine snapLine) {
    // The flags below are not checked here. Every line added is kept until resetState clears the
    // list.
    snapLines.add(snapLine);
  }

  /**
   * Gets the snap lines collected for the current drag.
   */
  @Nonnull
  public final Iterable<SnapLine> Ķ() {
    // This is a read-only view, not a copy. Lines added later in the same drag show up in it, and
    // callers cannot add or remove through it.
    return Collections.unmodifiableList(snapLines);
  }

  /**
   * Gets how far a snap line along an edge segment may reach beyond the end of the segment toward
   * the limit of the segment; this is the {@link #getSnapDistance() snap distance}.
   */
  public final double ĳ() {
    // This has no value of its own. Changing the snap distance also changes how far segment lines
    // may reach past the segment end.
    return getSnapDistance();
  }

  /**
   * Drops the snap lines of the last drag.
   */
  @Override
  protected void resetState() {
    // The base state is reset first, then the lines of the last drag are dropped. The flags are
    // left as they are, so settings carry over from one drag to the next.
    super.resetState();
    // This clears the list in place, so a view returned earlier by Ķ turns empty as well.
    snapLines.clear();
  }

  /**
   * Whether the snap lines along the edge of an edge label are collected.
   */
  public final boolean Ĺ() {
    return collectEdgeLabelSnapLines;
  }

  /**
   * Sets whether the snap lines along the edge of an edge label are collected.
   */
  public final void setCollectEdgeLabelSnapLines(boolean value) {
    // Each setter only stores the flag. Lines already collected for the current drag stay in the
    // list.
    collectEdgeLabelSnapLines = value;
  }

  /**
   * Whether the snap lines of the node of a node label are collected.
   */
  public final boolean ĺ() {
    return collectNodeLabelSnapLines;
  }

  /**
   * Sets whether the snap lines of the node of a node label are collected.
   */
  public final void setCollectNodeLabelSnapLines(boolean value) {
    collectNodeLabelSnapLines = value;
  }

  /**
   * Whether the snap lines of the port of a port label are collected.
   */
  public final boolean ķ() {
    return collectPortLabelSnapLines;
  }

  /**
   * Sets whether the snap lines of the port of a port label are collected.
   */
  public final void setCollectPortLabelSnapLines(boolean value) {
    collectPortLabelSnapLines = value;
  }

  /**
   * Whether the center lines of the moved label itself are collected.
   */
  public final boolean ĸ() {
    return collectLayoutSnapLines;
  }

  /**
   * Sets whether the center lines of the moved label itself are collected.
   */
  public final void setCollectLayoutSnapLines(boolean value) {
    collectLayoutSnapLines = value;
  }

  /**
   * Whether node labels snap to the center lines of their node and to their own place.
   */
  public final boolean Į() {
    return snapToNodeCenter;
  }

  /**
   * Sets whether node labels snap to the center lines of their node and to their own place.
   */
  public final void setSnapToNodeCenter(boolean value) {
    snapToNodeCenter = value;
  }

  /**
   * Whether port labels snap to the center lines of their port.
   */
  public final boolean ı() {
    return snapToPortCenter;
  }

  /**
   * Sets whether port labels snap to the center lines of their port.
   */
  public final void setSnapToPortCenter(boolean value) {
    snapToPortCenter = value;
  }

  /**
   * Whether edge labels snap to the distances of the labels of other edges from their edge.
   */
  public final boolean į() {
    return collectOtherEdgeLabelDistances;
  }

  /**
   * Sets whether edge labels snap to the distances of the labels of other edges from their edge.
   */
  public final void setCollectOtherEdgeLabelDistances(boolean value) {
    collectOtherEdgeLabelDistances = value;
  }

  /**
   * Whether edge labels snap to the distances of the other labels of their own edge.
   */
  public final boolean ļ() {
    return collectOwnEdgeLabelDistances;
  }

  /**
   * Sets whether edge labels snap to the distances of the other labels of their own edge.
   */
  public final void setCollectOwnEdgeLabelDistances(boolean value) {
    collectOwnEdgeLabelDistances = value;
  }

  /**
   * Whether a label snaps to its own position at the start of the drag.
   */
  public final boolean Ĳ() {
    return collectInitialLabelPosition;
  }

  /**
   * Sets whether a label snaps to its own position at the start of the drag.
   */
  public final void setCollectInitialLabelPosition(boolean value) {
    collectInitialLabelPosition = value;
  }

  /**
   * Whether edge labels snap to the path of their edge itself.
   */
  public final boolean İ() {
    return snapToEdgePath;
  }

  /**
   * Sets whether edge labels snap to the path of their edge itself.
   */
  public final void setSnapToEdgePath(boolean value) {
    snapToEdgePath = value;
  }

  /**
   * Whether node labels snap to the offsets of the labels of other nodes.
   */
  public final boolean ĵ() {
    return collectOtherNodeLabelOffsets;
  }

  /**
   * Sets whether node labels snap to the offsets of the labels of other nodes.
   */
  public final void setCollectOtherNodeLabelOffsets(boolean value) {
    collectOtherNodeLabelOffsets = value;
  }

  /**
   * Whether node labels snap to the offsets of the other labels of their own node.
   */
  public final boolean Ĵ() {
    return collectOwnNodeLabelOffsets;
  }

  /**
   * Sets whether node labels snap to the offsets of the other labels of their own node.
   */
  public final void setCollectOwnNodeLabelOffsets(boolean value) {
    collectOwnNodeLabelOffsets = value;
  }
}
