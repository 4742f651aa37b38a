package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.TransformExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ListEnumerable;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.input.IBendCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A style renderer that renders the visualization of a {@link INodeStyle} along an {@link IEdge}'s path.
 * <p>
 *   The node style is rendered for a proxy node whose layout spans the straight line between the first two points of the
 *   edge's path, transformed to follow the direction of that line.
 * </p>
 */
class EdgeNodeStyleRenderer implements IEdgeStyleRenderer, IVisualCreator, ILookup, IHitTestable
{
  private final ProxyEdge proxyEdge;
  private final MutableRectangle layout;
  /**
   * One proxy is shared by all calls, so every entry point rebinds it to the current edge first;
   * the returned creators and testables read whichever edge was bound last.
   */
  protected void prepareProxy(IEdge edge, IEdgeStyle style) {
      proxyEdge.edge = edge;
    // A new pen is made only when the thickness changed, not on every call.
    if(((PolylineEdgeStyle)proxyEdge.getStyle()).getPen().getThickness() != thickness) {
      ((PolylineEdgeStyle)proxyEdge.getStyle()).setPen(new Pen(Colors.BLACK, thickness));
    }
  }

  private final SimpleNode proxyNode;


  /**
   * The node style whose visualization is rendered along the edge's path.
   */
  @Nonnull
  final INodeStyle nodeStyle;

  /**
   * The thickness of the rendered paths.
   */
  double thickness = 20;

  /**
   * The offset for the visual location relative to the source port.
   */
  double startOffset = 0;

  /**
   * The offset for the visual location relative to the target port.
   */
  double endOffset = 0;

  /**
   * The minimal length below which the offsets are dropped and the thickness is scaled down.
   */
  double minLength = 0;
  /**
   * Initializes a new instance of the {@link EdgeNodeStyleRenderer}.
   * @param nodeStyle The style whose visualization is rendered along the edge's path.
   */
  public EdgeNodeStyleRenderer(@Nonnull INodeStyle nodeStyle) {
    proxyEdge = new ProxyEdge();
    proxyNode = new SimpleNode();
    this.nodeStyle = nodeStyle;
    // The proxy node keeps this rectangle, so computeTransform reshapes the node by editing it in
    // place.
    proxyNode.setLayout(layout = new MutableRectangle());
  }

  /**
   * Creates the geometry of the given edge's path.
   * @param edge The edge to create the geometry for.
   * @param state The style.
   * @return The geometry provided by the proxy edge's style.
   */
  @Override
  public final IPathGeometry getPathGeometry(IEdge edge, IEdgeStyle state)
  {
    prepareProxy(edge, state);
    return proxyEdge.getStyle().getRenderer().getPathGeometry(proxyEdge, proxyEdge.getStyle());
  }

  /**
   * Returns this instance as the {@link IVisualCreator} that renders the node style along the given edge's path.
   * @param edge The edge to render the style along.
   * @param state The style.
   * @return This instance.
   */
  @Override
  public final IVisualCreator getVisualCreator(IEdge edge, IEdgeStyle state)
  {
    prepareProxy(edge, state);
    return this;
  }


  /**
   * Creates the bounds provider of the given edge.
   * @param edge The edge to get the bounds provider for.
   * @param state The style.
   * @return The {@link IBoundsProvider} provided by the proxy edge's style.
   */
  @Override
  public final IBoundsProvider getBoundsProvider(IEdge edge, IEdgeStyle state)
  {
    prepareProxy(edge, state);
    return proxyEdge.getStyle().getRenderer().getBoundsProvider(proxyEdge, proxyEdge.getStyle());
  }

  /**
   * Creates the {@link IVisibilityTestable} of the given edge.
   * @param edge The edge to get the testable for.
   * @param state The style.
   * @return The {@link IVisibilityTestable} provided by the proxy edge's style.
   */
  @Override
  public final IVisibilityTestable getVisibilityTestable(IEdge edge, IEdgeStyle state)
  {
    prepareProxy(edge, state);
    return proxyEdge.getStyle().getRenderer().getVisibilityTestable(proxyEdge, proxyEdge.getStyle());
  }

  /**
   * Returns this instance as the {@link IHitTestable}, which queries the following testables:
   * <ol>
   *   <li>The testable provided by the style for the proxy edge</li>
   *   <li>The testable provided by the node style for the proxy node, in the node's local coordinates</li>
   * </ol>
   * @param edge The edge to render the style along.
   * @param state The style.
   * @return This instance.
   */
  @Override
  public final IHitTestable getHitTestable(IEdge edge, IEdgeStyle state)
  {
    prepareProxy(edge, state);
    return this;
  }

  /**
   * Creates the {@link IMarqueeTestable} of the given edge.
   * @param edge The edge to get the testable for.
   * @param state The style.
   * @return The {@link IMarqueeTestable} provided by the proxy edge's style.
   */
  @Override
  public final IMarqueeTestable getMarqueeTestable(IEdge edge, IEdgeStyle state)
  {
    prepareProxy(edge, state);
    return proxyEdge.getStyle().getRenderer().getMarqueeTestable(proxyEdge, proxyEdge.getStyle());
  }

  @Override
  public final ILookup getContext(IEdge edge, IEdgeStyle state)
  {
    return this;
  }
  @Override
  public final IVisual createVisual(IRenderContext context) {
    final AffineTransform affineTransform = computeTransform();
    if (affineTransform != null) {
      // The node style draws the proxy node in its local coordinates; the group below maps them
      // onto the edge.
      IVisual visual = nodeStyle.getRenderer().getVisualCreator(proxyNode, nodeStyle).createVisual(context);
      if (visual == null) {
        return null;
      }
      VisualGroup visualGroup = new VisualGroup();
      visualGroup.setTransform(affineTransform);
      visualGroup.getChildren().add(visual);
      return visualGroup;
    }

    return null;
  }
  // Updates the proxy node's layout and returns the transform that maps it onto the edge's first segment
  @Nullable
  private AffineTransform computeTransform() {
    final String[] styleTags = AbstractJComponentStyle.getStyleTags();
    // The proxy has no bends, so its path runs straight between the ports; only the first two
    // points are used.
    IPathGeometry pathGeometry = proxyEdge.polylineStyle.getRenderer().getPathGeometry(proxyEdge, proxyEdge.polylineStyle);
    if (pathGeometry != null) {
      GeneralPath outline = pathGeometry.getPath();
      if (outline != null && !outline.isEmpty()) {
        GeneralPath.PathCursor cursor = outline.createCursor();
        if (cursor.moveNext()) {
          PointD origin = cursor.getCurrentEndPoint();
          // Fewer than two points leave no segment, and the result is null.
          if (cursor.moveNext()) {
            double startOffset = this.startOffset;
            double endOffset = this.endOffset;
            double thickness = this.thickness;

            PointD delta = PointD.subtract(origin, cursor.getCurrentEndPoint());
            double overallLength = delta.getVectorLength();

            // Too short for both offsets plus minLength, so the offsets or the thickness give way.
            if (overallLength < startOffset + endOffset + minLength) {
              if (overallLength < minLength) {
                // Below minLength the offsets are dropped and the thickness shrinks in proportion,
                // e.g. length 5 with minLength 10 halves a thickness of 20 to 10.
                endOffset = startOffset = 0;
                thickness *= overallLength / minLength;
                if (styleTags != null && startOffset + endOffset > 0) {
                  double factor = (overallLength - minLength) / (startOffset + endOffset);
                  startOffset *= factor;
                  endOffset *= factor;
                }
              } else {
                // Both offsets shrink by one factor so that exactly minLength remains, e.g. length
                // 30, minLength 10, offsets 15 and 15: factor 20/30 gives offsets 10 and 10 and a
                // width of 10. The offset sum is positive here, since otherwise the length would
                // be below minLength.
                double factor = (overallLength - minLength) / (startOffset + endOffset);
                startOffset *= factor;
                endOffset *= factor;
              }
            }

            // With the default offsets of 0, coincident points give length 0 and fail this test,
            // so 1 / overallLength below never divides by zero.
            if (overallLength > startOffset + endOffset) {
              layout.setX(startOffset);
              layout.setHeight(thickness);
              layout.setWidth(overallLength - startOffset - endOffset);
              // Centres the node's height on the segment.
              layout.setY(thickness * -0.5d);

              double factor = 1 / overallLength;
              PointD direction = new PointD(-delta.y * factor, delta.x * factor);

              // Local x runs from the first point toward the second and local y is perpendicular
              // to it; e.g. a segment from (0,0) to (100,0) gives the matrix [1 0; 0 -1] at origin
              // (0,0), so the layout spans x from startOffset to 100 - endOffset.
              return new AffineTransform(-direction.y, direction.x, direction.x, direction.y,
                                         origin.x, origin.y);
            }
          }
        }
      }
    }

    return null;
  }
  @Override
  public final IVisual updateVisual(IRenderContext context, IVisual old2) {
    final VisualGroup old = old2 instanceof VisualGroup ? (VisualGroup) old2 : null;

    // Anything other than a group cannot be reused, so a fresh visual is built.
    if (old == null) {
      return createVisual(context);
    }

    final AffineTransform affineTransform = computeTransform();
    if (affineTransform != null) {
      old.setTransform(affineTransform);
      // The group built by createVisual holds the node visual as its only child.
      IVisual content = old.getChildren().get(0);
      content = nodeStyle.getRenderer().getVisualCreator(proxyNode, nodeStyle).updateVisual(context, content);
      if (content == null) {
        return null;
      }
      // The child is swapped only when the node style returned a different visual.
      if (content != old.getChildren().get(0)) {
        old.getChildren().set(0, content);
      }
      return old;
    }

    // No transform means no usable segment; createVisual then returns null as well.
    return createVisual(context);
  }
  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type == IBendCreator.class) {
      // The proxy path ignores bends, so added bends could not be shown; bend creation is refused.
      return (TLookup) IBendCreator.NO_BENDS;
    }

    return null;
  }
  @Override
  public final boolean isHit(IInputModeContext context, @Nonnull PointD p) {
    // The proxy polyline, whose pen width is the thickness, is tested first; only on a hit is the
    // point mapped into the node's local coordinates for the node style's own test.
    if (proxyEdge.getStyle().getRenderer().getHitTestable(proxyEdge, proxyEdge.getStyle()).isHit(context, p)) {
      final AffineTransform affineTransform = computeTransform();
      if (affineTransform != null) {
        PointD local = TransformExtensions.transform(TransformExtensions.newInverse(affineTransform), p);

        return nodeStyle.getRenderer().getHitTestable(proxyNode, nodeStyle).isHit(context, local);
      }
    }

    return false;
  }
  private static final class ProxyEdge implements IEdge
  {
    IEdge edge;

    final PolylineEdgeStyle polylineStyle;

    public ProxyEdge() {
      PolylineEdgeStyle polylineStyle = new PolylineEdgeStyle();
      polylineStyle.setSourceArrow(IArrow.NONE);
      polylineStyle.setTargetArrow(IArrow.NONE);
      this.polylineStyle = polylineStyle;
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      return edge.lookup(type);
    }
    @Override
    public final Object getTag() {
      return edge.getTag();
    }
    @Override
    public final void setTag(Object value) {
      edge.setTag(value);
    }
    @Override
    public final IListEnumerable<IPort> getPorts() {
      return edge.getPorts();
    }

    @Override
    public final IListEnumerable<ILabel> getLabels() {
      return edge.getLabels();
    }

    @Override
    public final IListEnumerable<IBend> getBends() {
      // No bends, so the proxy path stays a single straight segment between the ports.
      return ListEnumerable.EMPTY;
    }

    @Override
    public final IPort getSourcePort() {
      return edge.getSourcePort();
    }

    @Override
    public final IPort getTargetPort() {
      return edge.getTargetPort();
    }

    @Override
    public final IEdgeStyle getStyle() {
      return polylineStyle;
    }
  }
}
