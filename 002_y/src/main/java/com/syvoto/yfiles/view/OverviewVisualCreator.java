/*
 * Renders a graph into an off-screen image, which an overview component then shows. createVisual
 * makes a fresh OverviewVisual and, for a GraphOverviewComponent, fills its image through
 * updateOverviewImage. updateVisual hands back the old visual unchanged, so the image only changes
 * when updateOverviewImage runs again. Each render builds a transform from the main canvas and
 * paints the background. It then builds or updates a cached ItemVisuals group, whose parallel
 * lists pair each drawn item with its visual and its creator. Styles are picked per item through
 * overridable getters, and items whose own style is a void style are skipped.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.styles.PolylineEdgeStyle;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;
import com.syvoto.yfiles.graph.styles.VoidEdgeStyle;
import com.syvoto.yfiles.graph.styles.VoidNodeStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Renders the {@link #getGraph() current graph} into an image for a {@link GraphOverviewComponent} using the
 {@link #getNodeStyle() node style}, the {@link #getNodeBackgroundStyle() node background style} and the
 {@link #getEdgeStyle() edge style}.
 */
public class OverviewVisualCreator implements IVisualCreator {
  /**
   * Never null: the constructor and setGraph both reject null.
   */
  private nB graph;

  private com.syvoto.yfiles.graph.styles.INodeStyle nodeStyle;

  private com.syvoto.yfiles.graph.styles.INodeStyle nodeBackgroundStyle;

  private com.syvoto.yfiles.graph.styles.IEdgeStyle edgeStyle;

  /**
   * Set by createVisual. Until then, updateOverviewImage returns without doing anything.
   */
  private OverviewVisual overviewVisual;

  /**
   * Built on the first render and kept across later images, so unchanged items reuse their
   * visuals.
   */
  private ItemVisuals contentVisual;

  /**
   Initializes a new instance of the {@link OverviewVisualCreator} class.
   @param graph The graph to render for the overview.
   */
  public OverviewVisualCreator(@Nonnull nB graph) {
    if (graph == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("graph");
    }
    this.graph = graph;
    // The defaults are gray shape nodes, a translucent gray background style for nodes where
    // graph.Ę holds, and plain polyline edges.
    ShapeNodeStyle nodeStyle = new ShapeNodeStyle();
    nodeStyle.setPaint(Colors.GRAY);
    setNodeStyle(nodeStyle);
    ShapeNodeStyle nodeBackgroundStyle = new ShapeNodeStyle();
    nodeBackgroundStyle.setPaint(new Color(128, 128, 128, 51)); // 51 is 0.2 * 255, i.e. opacity of 20%
    setNodeBackgroundStyle(nodeBackgroundStyle);
    setEdgeStyle(new PolylineEdgeStyle());
  }

  /**
   Gets or sets the {@link com.syvoto.yfiles.graph.styles.INodeStyle} instance that will be used for rendering the
   {@link com.syvoto.yfiles.graph.INode}s.
   */
  @Nullable
  public final com.syvoto.yfiles.graph.styles.INodeStyle getNodeStyle() {
    return nodeStyle;
  }

  public final void setNodeStyle(@Nullable com.syvoto.yfiles.graph.styles.INodeStyle value) {
    nodeStyle = value;
  }

  /**
   Gets or sets the {@link com.syvoto.yfiles.graph.styles.INodeStyle} instance that will be used for rendering the
   background of the {@link com.syvoto.yfiles.graph.INode}s.
   */
  @Nullable
  public final com.syvoto.yfiles.graph.styles.INodeStyle getNodeBackgroundStyle() {
    return nodeBackgroundStyle;
  }

  public final void setNodeBackgroundStyle(@Nullable com.syvoto.yfiles.graph.styles.INodeStyle value) {
    nodeBackgroundStyle = value;
  }

  /**
   Gets or sets the {@link com.syvoto.yfiles.graph.styles.IEdgeStyle} instance that will be used for rendering the
   {@link com.syvoto.yfiles.graph.IEdge}s.
   */
  @Nullable
  public final com.syvoto.yfiles.graph.styles.IEdgeStyle getEdgeStyle() {
    return edgeStyle;
  }

  public final void setEdgeStyle(@Nullable com.syvoto.yfiles.graph.styles.IEdgeStyle value) {
    edgeStyle = value;
  }

  @Nonnull
  final nB getGraph() {
    return graph;
  }

  /**
   * contentVisual is kept. On the next render, the new graph's items are compared by identity
   * against the old lists, and any slot that does not match is replaced.
   */
  final void setGraph(@Nonnull nB value) {
    if (value == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("value");
    }
    graph = value;
  }

  /**
   * When dA.ă(graph).Ă() holds, the node part comes from dA.ă(graph).ā(null) passed through Q.ā;
   * otherwise it is graph.Ө(). Either way, GA.ā combines graph.ӣ() with it. updateVisuals matches
   * items by position, so this order decides which slots can be reused.
   */
  private Iterable<com.syvoto.yfiles.graph.PA> getItems(nB graph) {
    com.syvoto.yfiles.utils.GA items;
    if (com.syvoto.yfiles.graph.dA.ă(graph)
        .Ă()) {
      Iterable nodes = com.syvoto.yfiles.utils.Q
          .ā((Iterable) com.syvoto.yfiles.graph.dA.ă(graph)
              .ā((INode) null));
      items = com.syvoto.yfiles.utils.GA.ā(graph.ӣ(), nodes);
    } else {
      items = com.syvoto.yfiles.utils.GA.ā(graph.ӣ(), graph.Ө());
    }
    return items;
  }

  /**
   * A node whose own style is VoidNodeStyle gets null, and so no overview visual. Every other node
   * shares the one node style; subclasses can override this to vary it per node.
   */
  @Nullable
  protected com.syvoto.yfiles.graph.styles.INodeStyle getNodeStyleFor(@Nonnull INode node) {
    if (node.getStyle() instanceof VoidNodeStyle) {
      return null;
    }
    return getNodeStyle();
  }

  @Nullable
  protected com.syvoto.yfiles.graph.styles.INodeStyle getNodeBackgroundStyleFor(@Nonnull INode node) {
    if (node.getStyle() instanceof VoidNodeStyle) {
      return null;
    }
    return getNodeBackgroundStyle();
  }

  @Nullable
  protected com.syvoto.yfiles.graph.styles.IEdgeStyle getEdgeStyleFor(@Nonnull IEdge edge) {
    // A VoidEdgeStyle edge gets no visual. Every other edge gets the shared edge style.
    if (edge.getStyle() instanceof VoidEdgeStyle) {
      return null;
    }
    return getEdgeStyle();
  }

  @Override
  public final IVisual createVisual(IRenderContext context) {
    // Each call replaces overviewVisual, so later image updates draw only into the newest visual.
    // On any other kind of canvas, the visual keeps a null image and paints nothing.
    overviewVisual = new OverviewVisual();
    CanvasComponent canvasComponent = context.getCanvasComponent();
    if (canvasComponent instanceof GraphOverviewComponent) {
      updateOverviewImage((GraphOverviewComponent)canvasComponent);
    }
    return overviewVisual;
  }

  @Override
  public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
    // Content is never refreshed here; a refresh needs updateOverviewImage.
    return oldVisual;
  }

  private void initVisuals(IRenderContext context, ItemVisuals itemVisuals) {
    // Walks the whole item sequence once, filling an empty group.
    com.syvoto.yfiles.utils.r itemsEnumerator = com.syvoto.yfiles.utils.B_2.ā(getItems(graph));
    collectVisuals(graph, itemsEnumerator, context, itemVisuals);
  }

  /**
   * Consumes the enumerator from wherever it currently stands. That lets updateVisuals hand over a
   * partly used enumerator, and only the remaining items get appended.
   */
  private void collectVisuals(nB graph, com.syvoto.yfiles.utils.r<com.syvoto.yfiles.graph.PA> itemsEnumerator,
      IRenderContext context, ItemVisuals itemVisuals) {
    // Each accepted item adds one entry to getChildren(), items and visualCreators, keeping the three lists
    // the same length and index-aligned. Items whose creator or visual is null leave no entry.
    while (itemsEnumerator.У()) {
      com.syvoto.yfiles.graph.PA item = itemsEnumerator.Т();
      if (item instanceof INode) {
        INode node = (INode)item;
        // Nodes for which graph.Ę holds are drawn with the background style instead of the node
        // style.
        if (!graph.Ę(node)) {
          IVisualCreator visualCreator = getNodeVisualCreator(context, node);
          if (visualCreator != null) {
            IVisual visual = visualCreator.createVisual(context);
            if (visual != null) {
              itemVisuals.getChildren()
                  .add(visual);
              itemVisuals.items.add(node);
              itemVisuals.visualCreators.add(visualCreator);
            }
          }
        } else {
          IVisualCreator visualCreator = getNodeBackgroundVisualCreator(context, node);
          if (visualCreator != null) {
            IVisual visual = visualCreator.createVisual(context);
            if (visual != null) {
              itemVisuals.getChildren()
                  .add(visual);
              itemVisuals.items.add(node);
              itemVisuals.visualCreators.add(visualCreator);
            }
          }
        }
      } else if (item instanceof IEdge) {
        IEdge edge = (IEdge)item;
        IVisualCreator visualCreator = getEdgeVisualCreator(context, edge);
        if (visualCreator != null) {
          IVisual visual = visualCreator.createVisual(context);
          if (visual != null) {
            itemVisuals.getChildren()
                .add(visual);
            itemVisuals.items.add(edge);
            itemVisuals.visualCreators.add(visualCreator);
          }
        }
      }
    }
  }

  /**
   * Walks the graph's items and the cached slots in step. If slot i holds the same item with the
   * same creator instance, its visual is updated; otherwise a new visual overwrites the slot. For
   * example, with cached [A, B, C] and the graph now yielding A, C: A updates slot 0, C overwrites
   * slot 1, the enumerator runs dry, and slot 2 is removed.
   */
  private void updateVisuals(IRenderContext context, ItemVisuals itemVisuals) {
    boolean hasMoreItems = true;
    int nextVisualIndex = 0;

    com.syvoto.yfiles.utils.r enumerator = com.syvoto.yfiles.utils.B_2.ā(getItems(graph));
    // The assignment records whether the enumerator ran dry. When every old slot is used up, the
    // short-circuit skips it and hasMoreItems keeps its true value, so collectVisuals appends
    // whatever is left.
    while (itemVisuals.items.size() > nextVisualIndex && (hasMoreItems = enumerator.У())) {
      com.syvoto.yfiles.graph.PA item = (com.syvoto.yfiles.graph.PA) enumerator.Т();
      if (item instanceof INode) {
        INode node = (INode)item;

        if (!graph.Ę(node)) {
          IVisualCreator visualCreator = getNodeVisualCreator(context, node);
          if (visualCreator != null) {
            // The creator is compared by identity, so a renderer that returns a new creator on
            // each call forces createVisual every time.
            if (itemVisuals.items.get(nextVisualIndex) == item && itemVisuals.visualCreators.get(nextVisualIndex) == visualCreator) {
              IVisual oldVisual = itemVisuals.getChildren()
                  .get(nextVisualIndex);
              IVisual newVisual = visualCreator.updateVisual(context, oldVisual);
              // Breaking here leaves nextVisualIndex unmoved, so this slot and all later ones are
              // removed. collectVisuals then resumes after the current item, which gets no visual
              // in this pass.
              if (newVisual == null) {
                break;
              }
              // Children are only written when updateVisual returned a different instance.
              if (oldVisual != newVisual) {
                itemVisuals.getChildren()
                    .set(nextVisualIndex, newVisual);
              }
              ++nextVisualIndex;
            } else {
              // If the new visual is null, the index stays put, and the next item is checked
              // against this same slot.
              IVisual visual = visualCreator.createVisual(context);

              if (visual != null) {
                itemVisuals.getChildren()
                    .set(nextVisualIndex, visual);
                itemVisuals.items.set(nextVisualIndex, node);
                itemVisuals.visualCreators.set(nextVisualIndex, visualCreator);
                ++nextVisualIndex;
              }
            }
          }
        } else {
          // This branch mirrors the one above, using the background style for nodes where graph.Ę
          // holds.
          IVisualCreator visualCreator = getNodeBackgroundVisualCreator(context, node);
          if (visualCreator != null) {
            if (itemVisuals.items.get(nextVisualIndex) == item && itemVisuals.visualCreators.get(nextVisualIndex) == visualCreator) {
              IVisual oldVisual = itemVisuals.getChildren()
                  .get(nextVisualIndex);
              IVisual newVisual = visualCreator.updateVisual(context, oldVisual);
              if (newVisual == null) {
                break;
              }
              if (oldVisual != newVisual) {
                itemVisuals.getChildren()
                    .set(nextVisualIndex, newVisual);
              }
              ++nextVisualIndex;
            } else {
              IVisual visual = visualCreator.createVisual(context);

              if (visual != null) {
                itemVisuals.getChildren()
                    .set(nextVisualIndex, visual);
                itemVisuals.items.set(nextVisualIndex, node);
                itemVisuals.visualCreators.set(nextVisualIndex, visualCreator);
                ++nextVisualIndex;
              }
            }
          }
        }
      } else if (item instanceof IEdge) {
        IEdge edge = (IEdge)item;

        // This branch mirrors the node branches, for edges.
        IVisualCreator visualCreator = getEdgeVisualCreator(context, edge);
        if (visualCreator != null) {
          if (itemVisuals.items.get(nextVisualIndex) == item && itemVisuals.visualCreators.get(nextVisualIndex) == visualCreator) {
            IVisual oldVisual = itemVisuals.getChildren()
                .get(nextVisualIndex);
            IVisual newVisual = visualCreator.updateVisual(context, oldVisual);
            if (newVisual == null) {
              break;
            }
            if (oldVisual != newVisual) {
              itemVisuals.getChildren()
                  .set(nextVisualIndex, newVisual);
            }
            ++nextVisualIndex;
          } else {
            IVisual visual = visualCreator.createVisual(context);

            if (visual != null) {
              itemVisuals.getChildren()
                  .set(nextVisualIndex, visual);
              itemVisuals.items.set(nextVisualIndex, edge);
              itemVisuals.visualCreators.set(nextVisualIndex, visualCreator);
              ++nextVisualIndex;
            }
          }
        }
      }
    }

    if (itemVisuals.getChildren()
        .size() > nextVisualIndex) { //clean up remaining visuals
      // Removes trailing children one at a time from the end. The two plain lists are cut in one
      // step with subList().clear(), which keeps all three lists the same length.
      for (int i = itemVisuals.getChildren()
          .size() - 1; i >= nextVisualIndex; --i) {
        itemVisuals.getChildren()
            .remove(i);
      }
      itemVisuals.items.subList(nextVisualIndex, itemVisuals.items.size())
          .clear();
      itemVisuals.visualCreators.subList(nextVisualIndex, itemVisuals.visualCreators.size())
          .clear();
    }
    // This is also true when the loop stopped at a break or because the old slots ran out.
    if (hasMoreItems) { //there are new items in the graph
      collectVisuals(graph, enumerator, context, itemVisuals);
    }
  }

  /**
   Gets the visual creator for a {@link com.syvoto.yfiles.graph.INode} from the renderer of
   {@link #getNodeStyleFor(com.syvoto.yfiles.graph.INode) the style} of the node.
   @param context The visual creator context to create the visuals in.
   @param node The node to get the style of.
   @return {@code null} if there is no node style for the node, otherwise the visual creator returned from the
   style renderer.
   */
  @Nullable
  protected IVisualCreator getNodeVisualCreator(@Nonnull IRenderContext context, @Nonnull INode node) {
    com.syvoto.yfiles.graph.styles.INodeStyle interiorStyle = getNodeStyleFor(node);
    if (interiorStyle != null) {
      return interiorStyle.getRenderer()
          .getVisualCreator(node, interiorStyle);
    }
    return null;
  }

  @Nullable
  protected IVisualCreator getNodeBackgroundVisualCreator(@Nonnull IRenderContext context, @Nonnull INode node) {
    com.syvoto.yfiles.graph.styles.INodeStyle interiorStyle = getNodeBackgroundStyleFor(node);
    if (interiorStyle != null) {
      return interiorStyle.getRenderer()
          .getVisualCreator(node, interiorStyle);
    }
    return null;
  }

  /**
   Gets the visual creator for a {@link com.syvoto.yfiles.graph.IEdge} from the renderer of
   {@link #getEdgeStyleFor(com.syvoto.yfiles.graph.IEdge) the style} of the edge.
   @param context The visual creator context to create the visuals in.
   @param edge The edge to get the style of.
   @return {@code null} if there is no edge style for the edge, otherwise the visual creator returned from the
   style renderer.
   */
  @Nullable
  protected IVisualCreator getEdgeVisualCreator(@Nonnull IRenderContext context, @Nonnull IEdge edge) {
    com.syvoto.yfiles.graph.styles.IEdgeStyle edgeStyle = getEdgeStyleFor(edge);
    if (edgeStyle != null) {
      return edgeStyle.getRenderer()
          .getVisualCreator(edge, edgeStyle);
    }
    return null;
  }

  /**
   * Does nothing before createVisual has run. The image size is the overview's inner size minus
   * its insets, truncated to int; for example, inner 200 by 150 with 10 on each side gives 180 by
   * 130. Under one pixel in either direction, nothing is drawn.
   */
  void updateOverviewImage(GraphOverviewComponent overview) {
    if (overviewVisual == null) {
      return;
    }
    GraphComponent canvas = overview.getGraphComponent();
    SizeD contentSize = getContentSize(overview);
    int width = (int)contentSize.ڛ();
    int height = (int)contentSize.ڜ();
    if (width < 1 || height < 1) {
      return;
    }

    BufferedImage image = overviewVisual.image;
    // An image of the same size is reused; otherwise NA.ā creates a new one.
    if (image == null || image.getWidth() != width || image.getHeight() != height) {
      image = com.syvoto.yfiles.utils.NA.ā(width, height, true);
      overviewVisual.image = image;
    }

    overviewVisual.insets = getOverviewInsets(overview);
    render(image, overview, canvas);
  }

  /**
   * Picks the transform: a fixed rectangle from 0,0 to 100,100 without a canvas; the four corners
   * of canvas.ὢ mapped through overview.Ğ when overview.տ() holds; otherwise the canvas content
   * rectangle. Then overview.ב() and the zoom are applied.
   */
  private void render(BufferedImage bufferedImage, CanvasComponent overview, CanvasComponent canvas) {
    Graphics2D imageGraphics = bufferedImage.createGraphics();
    imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    m transform;
    if (canvas == null) {
      transform = new m(new RectD(0, 0, 100, 100));
    } else if (overview.տ()) {
      RectD bounds = canvas.ὢ;
      transform = new m(overview.Ğ(bounds.getTopLeft()),
          overview.Ğ(bounds.getTopRight()),
          overview.Ğ(bounds.getBottomLeft()),
          overview.Ğ(bounds.getBottomRight()));
    } else {
      transform = new m(canvas.getContentRect());
    }
    transform.ā(overview.ב());
    transform.Ą(overview.getZoom());

    IRenderContext context = transform.ā(overview);
    try {
      Color backColor = overview.getBackground();
      // The image may be reused, so it is filled with the background color before drawing, and the
      // earlier paint is restored afterwards.
      if (backColor != null) {
        Paint oldPaint = imageGraphics.getPaint();
        imageGraphics.setPaint(backColor);
        imageGraphics.fill(new Rectangle2D.Double(0d, 0d, bufferedImage.getWidth(), bufferedImage.getHeight()));
        imageGraphics.setPaint(oldPaint);
      }

      // Splits the gap between the image size and the transform's size evenly on both sides. For
      // example, an image 180 wide with transform.Č() at 150 shifts the content by 15.
      double translateX = (bufferedImage.getWidth() - transform.Č()) / 2d;
      double translateY = (bufferedImage.getHeight() - transform.ċ()) / 2d;
      imageGraphics.translate(translateX, translateY);

      imageGraphics.transform(context.फ़());
      if (contentVisual == null) {
        contentVisual = new ItemVisuals();
        initVisuals(context, contentVisual);
      } else {
        updateVisuals(context, contentVisual);
      }
      contentVisual.paint(context, imageGraphics);
    } finally {
      imageGraphics.dispose();
    }
  }

  private SizeD getContentSize(GraphOverviewComponent overview) {
    InsetsD insets = getOverviewInsets(overview);
    SizeD size = overview.getInnerSize();
    return new SizeD(size.ڛ() - insets.getHorizontalInsets(), size.ڜ() - insets.getVerticalInsets());
  }

  private InsetsD getOverviewInsets(GraphOverviewComponent overview) {
    // Uses the input mode's ſ() insets, or InsetsD.れ when there is no input mode.
    return overview.getOverviewInputMode() != null
        ? overview.getOverviewInputMode()
        .ſ()
        : InsetsD.れ;
  }

  /**
   * Holds the latest image and its insets. Painting applies context.ड़(), shifts by the insets and
   * draws the image with bilinear interpolation. The graphics transform and interpolation hint are
   * restored even on failure.
   */
  private static class OverviewVisual implements IVisual {
    private BufferedImage image;

    private InsetsD insets = InsetsD.れ;

    @Override
    public void paint(IRenderContext context, Graphics2D g) {
      if (image == null) {
        return;
      }

      AffineTransform oldTransform = g.getTransform();
      RenderingHints.Key hint = RenderingHints.KEY_INTERPOLATION;
      Object oldHint = g.getRenderingHint(hint);
      try {
        g.transform(context.ड़());
        g.translate(insets.ई(), insets.उ());
        g.setRenderingHint(hint, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
      } finally {
        g.setTransform(oldTransform);
        // When there was no earlier hint, the key is removed from a copy of all the hints and the
        // copy is written back, so the graphics ends up without an interpolation hint as before.
        if (oldHint == null) {
          RenderingHints hints = new RenderingHints((Map) g.getRenderingHints());
          hints.remove(hint);
          g.setRenderingHints(hints);
        } else {
          g.setRenderingHint(hint, oldHint);
        }
      }
    }
  }

  /**
   * getChildren(), items and visualCreators are parallel lists. Index i of each describes the same drawn
   * item.
   */
  private static class ItemVisuals extends VisualGroup {
    /**
     * Holds the graph item shown at each index.
     */
    ArrayList<com.syvoto.yfiles.graph.PA> items = new ArrayList<>();

    /**
     * Holds the creator that made each child, compared by identity on the next update.
     */
    ArrayList<IVisualCreator> visualCreators = new ArrayList<>();
  }
}
