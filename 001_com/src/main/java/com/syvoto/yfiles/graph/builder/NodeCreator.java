package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.INodeDefaults;
import com.syvoto.yfiles.graph.MultiConsumer4;
import com.syvoto.yfiles.graph.NodeDefaults;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates and updates the nodes for the data items of a {@link NodesSource}.
 * <p>
 * A node gets the size and a style instance of the {@link #getDefaults() defaults}; its tag is the data
 * item. Items for which the {@link #getIsGroupPredicate() group predicate} holds become group nodes.
 * </p>
 * @param <TDataItem> The type of the data items.
 */
public class NodeCreator<TDataItem> {
  @Nullable
  private INodeDefaults defaults;
  /**
   * While this is null, no data item becomes a group node.
   */
  @Nullable
  private Predicate<TDataItem> isGroupPredicate;
  /**
   * The label sinks whose labels are added to each new node and updated with it.
   */
  private final ArrayList<NodeLabelsSink<TDataItem>> labelsSinks = new ArrayList<NodeLabelsSink<TDataItem>>();
  private BiConsumer<ILabel, Object> labelAdded;
  private BiConsumer<ILabel, Object> labelUpdated;
  private BiConsumer<ILabel, Object> labelRemoved;

  /**
   * Creates a new creator that uses its own {@link NodeDefaults} until {@link #setDefaults(INodeDefaults)} is called.
   */
  public NodeCreator() {
  }

  /**
   * Gets the defaults for the nodes that are created. They are created on first access if none were set.
   */
  @Nonnull
  public final INodeDefaults getDefaults() {
    // The lazily made defaults are used until setDefaults replaces them.
    if (defaults == null) {
      defaults = new NodeDefaults();
    }
    return defaults;
  }

  /**
   * Sets the defaults for the nodes that are created.
   */
  public final void setDefaults(@Nonnull INodeDefaults value) {
    defaults = value;
  }

  /**
   * Gets the predicate that decides which data items become group nodes; {@code null} makes no group nodes.
   */
  @Nullable
  public final Predicate<TDataItem> getIsGroupPredicate() {
    return isGroupPredicate;
  }

  /**
   * Sets the predicate that decides which data items become group nodes.
   */
  public final void setIsGroupPredicate(@Nullable Predicate<TDataItem> value) {
    isGroupPredicate = value;
  }

  /**
   * Adds a sink whose labels are created for each new node and updated with it.
   */
  final void addLabelsSink(@Nonnull NodeLabelsSink<TDataItem> sink) {
    labelsSinks.add(sink);
  }

  /**
   * Sets the callbacks that receive the labels this creator adds, updates and removes; a builder context
   * sets them while the creator is registered with it and clears them afterwards.
   */
  final void setLabelCallbacks(@Nullable BiConsumer<ILabel, Object> added, @Nullable BiConsumer<ILabel, Object> updated, @Nullable BiConsumer<ILabel, Object> removed) {
    labelAdded = added;
    labelUpdated = updated;
    labelRemoved = removed;
  }

  /**
   * Tells whether a node for the given data item is a group node.
   */
  protected boolean isGroupNode(@Nonnull TDataItem dataItem) {
    return isGroupPredicate != null && isGroupPredicate.test(dataItem);
  }

  /**
   * Creates a node for the data item in the graph, as a child of {@code parent} if that is not {@code null}.
   */
  @Nonnull
  public INode createNode(@Nonnull IGraph graph, @Nullable INode parent, @Nonnull TDataItem dataItem) {
    INodeDefaults nodeDefaults = getDefaults();
    SizeD size = nodeDefaults.getSize();
    // Every new node starts at the origin with the defaults' size. For example, a 30 by 30 default
    // size gives RectD(0, 0, 30, 30).
    RectD layout = new RectD(0, 0, size.getWidth(), size.getHeight());
    // The group decision is made only at creation. updateNode never revisits it, so an item whose
    // predicate result changes keeps its node kind.
    INode node = isGroupNode(dataItem)
        ? graph.createGroupNode(parent, layout, nodeDefaults.getStyleInstance(), dataItem)
        : graph.createNode(parent, layout, nodeDefaults.getStyleInstance(), dataItem);
    for (NodeLabelsSink<TDataItem> sink : labelsSinks) {
      // Labels are added after the node exists. The handler wraps labelAdded as it is set at this
      // call.
      sink.addLabels(graph, node, dataItem, labelHandler(labelAdded));
    }
    return node;
  }

  /**
   * Updates an existing node for the data item: moves it under {@code parent} if its parent changed,
   * makes the data item its tag and updates its labels.
   */
  public void updateNode(@Nonnull IGraph graph, @Nonnull INode node, @Nullable INode parent, @Nonnull TDataItem dataItem) {
    // The parent is compared by identity and set only when it differs, so an unchanged node causes
    // no graph change.
    if (graph.getParent(node) != parent) {
      graph.setParent(node, parent);
    }
    // This compares by identity, so an equal but distinct item still replaces the tag.
    if (node.getTag() != dataItem) {
      node.setTag(dataItem);
    }
    for (NodeLabelsSink<TDataItem> sink : labelsSinks) {
      sink.updateLabels(graph, node, dataItem, labelHandler(labelAdded), labelHandler(labelUpdated), labelHandler(labelRemoved));
    }
  }

  /**
   * Adapts a label callback to the form the label sinks call; without a callback the labels are reported to nobody.
   */
  static MultiConsumer4<Object, IGraph, ILabel, Object> labelHandler(@Nullable final BiConsumer<ILabel, Object> callback) {
    // The callback is captured as given here. The sender and graph the sinks pass are ignored.
    return new MultiConsumer4<Object, IGraph, ILabel, Object>() {
      @Override
      public void accept(Object sender, IGraph graph, ILabel label, Object labelDataItem) {
        // With a null callback the labels are still made, but nobody hears of them.
        if (callback != null) {
          callback.accept(label, labelDataItem);
        }
      }
    };
  }
}
