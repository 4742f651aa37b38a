package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.EdgeDefaults;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.XB;
import com.syvoto.yfiles.graph.k;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.s;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.XA;
import com.syvoto.yfiles.utils.x;

import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates and updates edges from data items.
 *
 * @param <TDataItem> The type of the data items to bind edges to.
 */
public class EdgeCreator<TDataItem> {

  @Nullable
  private s defaults;

  private final M<TDataItem> labelCreator;
  /**
   * These three handles are compared by identity in createLabelListener to pick the handler for
   * each label event.
   */
  static final MethodId ON_LABEL_ADDED = MethodId.create("com.syvoto.yfiles.graph.builder.EdgeCreator#OnLabelAdded(com.syvoto.yfiles.graph.IGraph,com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.IGraphyWorks.Graph.ILabelobject");
  static final MethodId ON_LABEL_UPDATED = MethodId.create("com.syvoto.yfiles.graph.builder.EdgeCreator#OnLabelUpdated(com.syvoto.yfiles.graph.IGraph,com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.IGraphyWorks.Graph.ILabelobject");
  static final MethodId ON_LABEL_REMOVED = MethodId.create("com.syvoto.yfiles.graph.builder.EdgeCreator#OnLabelRemoved(com.syvoto.yfiles.graph.IGraph,com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.IGraphyWorks.Graph.ILabelobject");
  static <TDataItem> k<nB, com.syvoto.yfiles.graph.ILabel, Object> createLabelListener(EdgeCreator<TDataItem> creator, MethodId event) {
    return new k<nB, com.syvoto.yfiles.graph.ILabel, Object>() {
          @Override
          public void ā(nB p0, com.syvoto.yfiles.graph.ILabel p1, Object p2) {
            // Any handle other than the three label events is rejected with an
            // IllegalArgumentException.
            if (event == ON_LABEL_REMOVED) {
              creator.onLabelRemoved(p0, p1, p2);
            } else if (event == ON_LABEL_UPDATED) {
              creator.onLabelUpdated(p0, p1, p2);
            } else if (event == ON_LABEL_ADDED) {
              creator.onLabelAdded(p0, p1, p2);
            } else
              throw new IllegalArgumentException();
          }
    };
  }

  /**
   * Creates a new instance of the binding helper.
   */
  public EdgeCreator() {
    // By default the data item itself becomes the edge tag; setting the tag function to null
    // leaves the tag choice to J.
    setTagFunction(new Function<TDataItem, Object>() {
      @Override
      public Object apply(TDataItem p0) {
        return p0;
      }
    });
    // Label defaults are read through a supplier on every request, so replacing the defaults later
    // also changes the label defaults used for new labels.
    labelCreator = new M<>(createLabelListener(this, ON_LABEL_ADDED), createLabelListener(this, ON_LABEL_UPDATED), createLabelListener(this, ON_LABEL_REMOVED), new Supplier<XB>() {
      @Override
      public XB get() {
        return getDefaults().getLabelDefaults();
      }
    });
  }

  /**
   * Gets the optional function to supply the tag of an edge from its data item.
   * By default, the data item itself is used.
   */
  @Nullable
  public final Function<TDataItem, Object> getTagFunction() {
    return this.tagFunction;
  }

  /**
   * Sets the optional function to supply the tag of an edge from its data item.
   * @param value The function to supply the tag.
   */
  public final void setTagFunction(@Nullable Function<TDataItem, Object> value) {
    this.tagFunction = value;
  }

  private Function<TDataItem, Object> tagFunction;

  /**
   * Gets the optional function to supply the bend locations for the edges from the data items.
   */
  @Nullable
  public final Function<TDataItem, Iterable<PointD>> getBendsFunction() {
    return this.bendsFunction;
  }

  /**
   * Sets the optional function to supply the bend locations for the edges from the data items.
   * @param value The function to supply the bend locations.
   */
  public final void setBendsFunction(@Nullable Function<TDataItem, Iterable<PointD>> value) {
    this.bendsFunction = value;
  }

  private Function<TDataItem, Iterable<PointD>> bendsFunction;

  /**
   * Function to supply the style for the edges from the data items.
   */
  @Nullable
  public final Function<TDataItem, IEdgeStyle> getStyleFunction() {
    return this.styleFunction;
  }

  /**
   * Function to supply the style for the edges from the data items.
   */
  public final void setStyleFunction(@Nullable Function<TDataItem, IEdgeStyle> styleFunction) {
    this.styleFunction = styleFunction;
  }

  private Function<TDataItem, IEdgeStyle> styleFunction;

  /**
   * Gets the defaults for the edge which are used when the properties are not defined by a data item.
   */
  @Nonnull
  public final s getDefaults() {
    // The defaults are created lazily on first access, so getDefaults never returns null even
    // after construction.
    if (this.defaults != null) {
      return this.defaults;
    }

    this.defaults = new EdgeDefaults();
    return this.defaults;
  }

  /**
   * Sets the defaults for the edge which are used when the properties are not defined by a data item.
   */
  public final void setDefaults(@Nonnull s value) {
    this.defaults = value;
  }

  @Nullable
  protected IEdgeStyle getStyleFor(@Nonnull TDataItem item) {
    return J.ā(getStyleFunction(), item);
  }

  @Nullable
  protected Object getTagFor(@Nonnull TDataItem item) {
    return J.ā(getTagFunction(), item);
  }

  @Nullable
  protected Iterable<PointD> getBendsFor(@Nonnull TDataItem item) {
    return J.ā(getBendsFunction(), item);
  }

  /**
   * Creates a new edge within the specified graph for the data item
   *
   * @param graph The graph.
   * @param source The source node of the edge.
   * @param target The target node of the edge.
   * @param item The data item.
   * @return The newly created edge.
   */
  @Nonnull
  public IEdge create(@Nonnull nB graph, @Nonnull INode source, @Nonnull INode target, @Nonnull TDataItem item) {
    // The style falls back to the defaults when the item supplies none; bends and labels are added
    // only after the edge exists, and the created event is raised last.
    IEdge result = createEdge(graph, source, target, resolveStyle(item), getTagFor(item));
    Iterable<PointD> bendLocations = getBendsFor(item);
    // With no bend locations the new edge is left with no added bends.
    if (bendLocations != null) {
      xA.ā(graph, result, bendLocations);
    }
    labelCreator.Ă(graph, result, item);
    onEdgeCreated(graph, result, item);
    return result;
  }

  @Nonnull
  protected IEdge createEdge(@Nonnull nB graph, @Nonnull INode source, @Nonnull INode target, @Nonnull IEdgeStyle style, @Nullable Object tag) {
    return graph.ā(source, target, style, tag);
  }

  private IEdgeStyle resolveStyle(TDataItem item) {
    IEdgeStyle style = getStyleFor(item);
    if (style != null) {
      return style;
    }

    return getDefaults().ā();
  }

  /**
   * Updates an existing edge within the specified graph for the data item by raising the edge updated event.
   *
   * @param graph The graph.
   * @param edge The edge for a data item to update.
   * @param item The data item.
   */
  public void updateEdge(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    onEdgeUpdated(graph, edge, item);
  }

  /**
   * Applies the tag to the edge.
   *
   * @param graph The graph.
   * @param edge The edge for a data item to update.
   * @param item The data item.
   */
  public final void applyTag(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    Object tag = getTag(graph, edge, item);
    // The tag and style are compared by reference; an equal but distinct object is still assigned.
    if (tag != edge.getTag()) {
      edge.setTag(tag);
    }
  }

  /**
   * Applies the style to the edge.
   *
   * @param graph The graph.
   * @param edge The edge for a data item to update.
   * @param item The data item.
   */
  public final void applyStyle(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    IEdgeStyle style = getStyle(graph, edge, item);
    if (style != edge.getStyle()) {
      graph.ă(edge, style);
    }
  }

  /**
   * Applies the bend locations to the edge.
   *
   * @param graph The graph.
   * @param edge The edge for a data item to update.
   * @param item The data item.
   */
  public final void applyBends(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    Iterable<PointD> bends = getBends(graph, edge, item);
    // The bend locations are copied into an array once, so the supplied iterable is read only a
    // single time.
    PointD[] coords = bends != null ? x.Ă(PointD.class, bends) : null;

    // A null or empty bend list clears all bends of the edge.
    if (coords != null && coords.length != 0) {
      IEdge graphEdge = edge;
      // Existing bends are reused in order: with 3 bends and 5 locations, the 3 bends move and 2
      // are appended; with 5 bends and 3 locations, the last 2 are removed.
      com.syvoto.yfiles.graph.Y[] bendArray = x.Ă(com.syvoto.yfiles.graph.Y.class, graphEdge.getBends());
      int i = 0;
      for (com.syvoto.yfiles.graph.Y bend : bendArray) {
        if (i < coords.length) {
          graph.ā(bend, coords[i]);
        } else {
          graph.Ċ(bend);
        }
        ++i;
      }

      if (i < coords.length) {
        xA.ā(graph, edge, Arrays.asList(coords).subList(i, coords.length));
      }
    } else {
      xA.Ă(graph, edge);
    }
  }

  @Nullable
  protected Iterable<PointD> getBends(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    return getBendsFor(item);
  }

  @Nullable
  protected Object getTag(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    return getTagFor(item);
  }

  /**
   * Supplies the style for the edge; falls back to the current style of the edge.
   *
   * @param graph The graph.
   * @param edge The edge for a data item to update.
   * @param item The data item.
   * @return The style for the edge.
   */
  @Nonnull
  protected IEdgeStyle getStyle(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    IEdgeStyle style = getStyleFor(item);
    if (style != null) {
      return style;
    }

    // Without a style from the item the current edge style is kept, so applyStyle then changes
    // nothing.
    return edge.getStyle();
  }

  @Nonnull
  public final X<TDataItem> createLabels() {
    return createLabels(null);
  }

  @Nonnull
  public final X<TDataItem> createLabels(@Nullable final Function<TDataItem, String> textFunction) {
    return labelCreator.ā(textFunction);
  }

  /**
   * Creates an edge label creator for nested labels.
   * @param getLabelItems The function to provide the nested label items.
   * @param <TLabelDataItem> The type of the data items for the nested labels.
   * @return The label creator.
   */
  @Nonnull
  public final <TLabelDataItem> L<TLabelDataItem> createNestedLabels(@Nonnull final Function<TDataItem, ? extends Iterable<TLabelDataItem>> getLabelItems) {
    return createNestedLabels(getLabelItems, null);
  }

  /**
   * Creates an edge label creator for nested labels.
   * @param getLabelItems The function to provide the nested label items.
   * @param labelKeySelector The key selector for the item-graph label associations.
   * @param <TLabelDataItem> The type of the data items for the nested labels.
   * @return The label creator.
   */
  @Nonnull
  public final <TLabelDataItem> L<TLabelDataItem> createNestedLabels(@Nonnull final Function<TDataItem, ? extends Iterable<TLabelDataItem>> getLabelItems, @Nullable T<TLabelDataItem> labelKeySelector) {
    // The wrapper adapts the wildcard result type of getLabelItems to the Iterable type the label
    // creator expects.
    return labelCreator.ā(new Function<TDataItem, Iterable<TLabelDataItem>>() {
      @Override
      public Iterable<TLabelDataItem> apply(TDataItem tDataItem) {
        return getLabelItems.apply(tDataItem);
      }
    }, labelKeySelector);
  }

  /**
   * Configures a label creator for a nested label for the edge.
   *
   * @param getLabelItems The function to provide the nested labels.
   * @param creator The label creator.
   * @param <TLabelDataItem> The type of the data items for the nested labels.
   */
  public final <TLabelDataItem> void configureNestedLabels(@Nonnull final Function<TDataItem, ? extends Iterable<TLabelDataItem>> getLabelItems, @Nonnull L<TLabelDataItem> creator) {
    labelCreator.ā(new Function<TDataItem, Iterable<TLabelDataItem>>() {
      @Override
      public Iterable<TLabelDataItem> apply(TDataItem tDataItem) {
        return getLabelItems.apply(tDataItem);
      }
    }, creator);
  }

  /**
   * Binds the labels to each label data item.
   *
   * @param graph The graph.
   * @param edge The edge for a data item to update.
   * @param item The data item.
   */
  public void updateLabels(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    labelCreator.ā(graph, edge, item);
  }

  private void onLabelAdded(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull Object labelItem) {
    // Each event is raised only when at least one listener is registered; with none, no event
    // argument is created.
    if (labelAdded != null) {
      labelAdded.ā(this, new U<>(graph, label, labelItem));
    }
  }

  private void onLabelUpdated(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull Object labelItem) {
    if (labelUpdated != null) {
      labelUpdated.ā(this, new U<>(graph, label, labelItem));
    }
  }

  private void onLabelRemoved(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull Object labelItem) {
    if (labelRemoved != null) {
      labelRemoved.ā(this, new U<>(graph, label, labelItem));
    }
  }

  protected void onEdgeCreated(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    if (edgeCreated != null) {
      edgeCreated.ā(this, new U<>(graph, edge, item));
    }
  }

  protected void onEdgeUpdated(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    if (edgeUpdated != null) {
      edgeUpdated.ā(this, new U<>(graph, edge, item));
    }
  }

  private com.syvoto.yfiles.utils.W.A_2<U<IEdge, TDataItem>> edgeCreated;

  public final void addEdgeCreatedListener(@Nonnull com.syvoto.yfiles.utils.W<U<IEdge, TDataItem>> handler) {
    // Handlers are combined into a single delegate; removal uses a newly wrapped handler, so it
    // depends on how the wrapper compares for equality.
    edgeCreated = XA.ā(edgeCreated, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  public final void removeEdgeCreatedListener(@Nonnull com.syvoto.yfiles.utils.W<U<IEdge, TDataItem>> handler) {
    edgeCreated = XA.ą(edgeCreated, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  private com.syvoto.yfiles.utils.W.A_2<U<IEdge, TDataItem>> edgeUpdated;

  public final void addEdgeUpdatedListener(@Nonnull com.syvoto.yfiles.utils.W<U<IEdge, TDataItem>> handler) {
    edgeUpdated = XA.ā(edgeUpdated, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  public final void removeEdgeUpdatedListener(@Nonnull com.syvoto.yfiles.utils.W<U<IEdge, TDataItem>> handler) {
    edgeUpdated = XA.ą(edgeUpdated, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  private com.syvoto.yfiles.utils.W.A_2<U<com.syvoto.yfiles.graph.ILabel, Object>> labelAdded;

  final void addLabelAddedListener(@Nonnull com.syvoto.yfiles.utils.W<U<com.syvoto.yfiles.graph.ILabel, Object>> handler) {
    labelAdded = XA.ā(labelAdded, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  final void removeLabelAddedListener(@Nonnull com.syvoto.yfiles.utils.W<U<com.syvoto.yfiles.graph.ILabel, Object>> handler) {
    labelAdded = XA.ą(labelAdded, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  private com.syvoto.yfiles.utils.W.A_2<U<com.syvoto.yfiles.graph.ILabel, Object>> labelUpdated;

  final void addLabelUpdatedListener(@Nonnull com.syvoto.yfiles.utils.W<U<com.syvoto.yfiles.graph.ILabel, Object>> handler) {
    labelUpdated = XA.ā(labelUpdated, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  final void removeLabelUpdatedListener(@Nonnull com.syvoto.yfiles.utils.W<U<com.syvoto.yfiles.graph.ILabel, Object>> handler) {
    labelUpdated = XA.ą(labelUpdated, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  private com.syvoto.yfiles.utils.W.A_2<U<com.syvoto.yfiles.graph.ILabel, Object>> labelRemoved;

  final void addLabelRemovedListener(@Nonnull com.syvoto.yfiles.utils.W<U<com.syvoto.yfiles.graph.ILabel, Object>> handler) {
    labelRemoved = XA.ā(labelRemoved, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  final void removeLabelRemovedListener(@Nonnull com.syvoto.yfiles.utils.W<U<com.syvoto.yfiles.graph.ILabel, Object>> handler) {
    labelRemoved = XA.ą(labelRemoved, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

}
