package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.EdgeDefaults;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IEdgeDefaults;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates and updates the edges for data items.
 * <p>
 * An edge gets a style instance of the {@link #getDefaults() defaults}; its tag is the data item.
 * </p>
 * @param <TDataItem> The type of the data items.
 */
public class EdgeCreator<TDataItem> {
  /**
   * This stays null until the first getDefaults, which then fills it with an EdgeDefaults.
   */
  @Nullable
  private IEdgeDefaults defaults;
  /**
   * The label sinks whose labels are added to each new edge and updated with it.
   */
  private final ArrayList<NodeLabelsSink<TDataItem>> labelsSinks = new ArrayList<NodeLabelsSink<TDataItem>>();
  /**
   * The label callbacks may be null. labelHandler then reports the labels to nobody.
   */
  private BiConsumer<ILabel, Object> labelAdded;
  private BiConsumer<ILabel, Object> labelUpdated;
  private BiConsumer<ILabel, Object> labelRemoved;

  /**
   * Creates a new creator that uses its own {@link EdgeDefaults} until {@link #setDefaults(IEdgeDefaults)} is called.
   */
  public EdgeCreator() {
  }

  /**
   * Gets the defaults for the edges that are created. They are created on first access if none were set.
   */
  @Nonnull
  public final IEdgeDefaults getDefaults() {
    if (defaults == null) {
      defaults = new EdgeDefaults();
    }
    return defaults;
  }

  /**
   * Sets the defaults for the edges that are created.
   */
  public final void setDefaults(@Nonnull IEdgeDefaults value) {
    defaults = value;
  }

  /**
   * Adds a sink whose labels are created for each new edge and updated with it.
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
   * Creates an edge from {@code source} to {@code target} for the data item.
   */
  @Nonnull
  public IEdge createEdge(@Nonnull IGraph graph, @Nonnull INode source, @Nonnull INode target, @Nonnull TDataItem dataItem) {
    // The style comes from the defaults for each edge, and the data item becomes the edge's tag.
    // Labels are added only after the edge exists because the sinks need their owner.
    IEdge edge = graph.createEdge(source, target, getDefaults().getStyleInstance(), dataItem);
    for (NodeLabelsSink<TDataItem> sink : labelsSinks) {
      // The handler wraps the callback set at the time of this call. Callbacks set later do not
      // reach labels added here.
      sink.addLabels(graph, edge, dataItem, NodeCreator.labelHandler(labelAdded));
    }
    return edge;
  }

  /**
   * Updates an existing edge for the data item: makes the data item its tag and updates its labels.
   */
  public void updateEdge(@Nonnull IGraph graph, @Nonnull IEdge edge, @Nonnull TDataItem dataItem) {
    // This compares by identity, so an equal but distinct data item still replaces the tag.
    if (edge.getTag() != dataItem) {
      edge.setTag(dataItem);
    }
    for (NodeLabelsSink<TDataItem> sink : labelsSinks) {
      // All three handlers are built from the callbacks current at this call.
      sink.updateLabels(graph, edge, dataItem, NodeCreator.labelHandler(labelAdded), NodeCreator.labelHandler(labelUpdated), NodeCreator.labelHandler(labelRemoved));
    }
  }
}
