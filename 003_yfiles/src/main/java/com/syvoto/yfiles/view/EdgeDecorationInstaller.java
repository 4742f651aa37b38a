/*
 * Adds, for each edge, a canvas object that draws the edge's path with a pen and one template
 * visual per bend. Subclasses supply the pen and the bend template; addCanvasObject reads them
 * once and passes them, with the coordinate flag, to a new EdgeDecorationDescriptor. The
 * descriptor keeps only the last edge handed to getVisualCreator, getBoundsProvider or
 * getVisibilityTestable, and getBounds, isVisible, createVisual and updateVisual all work on that
 * stored edge, so one of those lookups has to come first. The visual is a group of two children, a
 * path group at index 0 and a bend group at index 1. On update it rebuilds the path only when
 * something changed and reuses bend visuals by position.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.styles.IPathGeometry;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instantiates a {@link ICanvasObjectDescriptor} that highlights the edges of a
 * graph.
 */
public abstract class EdgeDecorationInstaller implements ISelectionIndicatorInstaller, IHighlightIndicatorInstaller, IFocusIndicatorInstaller {
  /**
   * Whether the descriptor should create visuals using view coordinates or world coordinates in an intermediate
   * coordinate system.
   *  By default, the descriptor creates content in view coordinates.
   */
  private boolean usingViewCoordinates = true;

  /**
   * Gets a value indicating whether the descriptor should create visuals using view coordinates or world coordinates in
   * an intermediate coordinate system.
   * @return True if the descriptor should create view coordinates, false if it should create world coordinates in an
   *   intermediate coordinate system.
   * @yfiles.description By default, the descriptor creates content in view coordinates.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isUsingViewCoordinatesEnabled() {
    return this.usingViewCoordinates;
  }

  /**
   * Set a value indicating whether the descriptor should create visuals using view coordinates or world coordinates in
   * an intermediate coordinate system.
   * @param usingViewCoordinates True if the descriptor should create view coordinates, false if it should create world
   *   coordinates in an intermediate coordinate system.
   * @yfiles.description By default, the descriptor creates content in view coordinates.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setUsingViewCoordinatesEnabled(final boolean usingViewCoordinates) {
    // The flag is copied into each descriptor when addCanvasObject runs, so changing it affects
    // only canvas objects added afterwards.
    this.usingViewCoordinates = usingViewCoordinates;
  }

  /**
   * Provide the pen that is used for painting the indicator.
   * @param canvasComponent CanvasComponent
   * @param edge The edge for which to paint the indicator.
   * @return Pen for the indicator
   */
  @Nullable
  protected abstract Pen getPen(@Nonnull CanvasComponent canvasComponent, @Nonnull IEdge edge);

  /**
   * Get Drawing for bend indicators.
   * @param canvasComponent CanvasComponent
   * @param edge The edge for which to paint the indicator.
   * @return Template for the bend indicators
   */
  @Nullable
  protected abstract IVisualTemplate getBendDrawing(@Nonnull CanvasComponent canvasComponent, @Nonnull IEdge edge);


  /**
   * Any user object that is not an edge gets no canvas object and null is returned. The pen and
   * bend template are fetched once here, so the descriptor keeps them even if the sources they
   * came from change later.
   */
  @Override
  public final ICanvasObject addCanvasObject(
      final ICanvasContext context,
      final ICanvasObjectGroup group,
      final Object userObject
  ) {
    final CanvasComponent canvasComponent = context.getCanvasComponent();
    if (userObject instanceof IEdge) {
      final IVisualTemplate bendDrawing = this.getBendDrawing(canvasComponent, (IEdge) userObject);
      final Pen pen = this.getPen(canvasComponent, (IEdge) userObject);
      return group.addChild(
          userObject,
          new EdgeDecorationDescriptor(
              bendDrawing,
              pen,
              this.isUsingViewCoordinatesEnabled()
          )
      );
    }
    return null;
  }

  /**
   * Paints the focus indication of an edge as a path outline of its bends and end points.
   */
  private static final class EdgeDecorationDescriptor implements
      ICanvasObjectDescriptor, IBoundsProvider, IVisualCreator, IVisibilityTestable {
    /**
     * May be null, in which case updateEdgeVisual empties the bend group and draws only the path.
     */
    private final IVisualTemplate bendDrawing;
    private boolean viewCoordinates;
    @Nullable
    private final Pen pen;

    //owner for the descriptor
    private IEdge edge;

    private boolean isUsingViewCoordinates() {
      return this.viewCoordinates;
    }

    private void setUsingViewCoordinates(final boolean viewCoordinates) {
      this.viewCoordinates = viewCoordinates;
    }

    public EdgeDecorationDescriptor(
        final IVisualTemplate bendDrawing,
        final Pen pen,
        final boolean useViewCoordinates
    ) {
      this.bendDrawing = bendDrawing;
      this.pen = pen;
      this.setUsingViewCoordinates(useViewCoordinates);
    }

    /**
     * Starts from the path bounds, enlarged by the pen thickness divided by the zoom so the margin
     * stays constant on screen. With no pen a thickness of 1 is used. A thickness of 3 at zoom 2
     * adds 1.5 world units on each side. Without a stored edge that has both ports, the result is
     * RectD.EMPTY.
     */
    @Override
    @Nonnull
    public final RectD getBounds(
        final ICanvasContext context
    ) {
      boolean b = CanvasComponent.b() != null;
      RectD ret = RectD.EMPTY;
      if (!this.hasValidPorts()) {
        return ret;
      }
      final GeneralPath p = EdgeDecorationDescriptor.getEdgePath(this.edge);
      if (p != null) {
        ret = p.getBounds().getEnlarged((this.pen != null
            ? this.pen.getThickness()
            : 1.0d) / context.getZoom());
      }

      RectD bensBounds;
      // Each bend location is added to the box, so bend visuals are covered even when the path
      // from an IPathGeometry does not run through them.
      for (final IBend bend : this.edge.getBends()) {
        bensBounds = RectD.add(ret, new PointD(bend.getLocation()));
        if (b) {
          return bensBounds;
        } else {
          ret = bensBounds;
        }
      }

      // A fixed margin of 3 view units follows, for example 6 world units at zoom 0.5.
      bensBounds = ret.getEnlarged(3.0D / context.getZoom());
      return bensBounds;
    }

    /**
     * Returns this instance as visual creator if the edge has valid ports.
     */
    @Override
    public final IVisualCreator getVisualCreator(
        final Object userObject) {
      // Stores the edge for the calls that follow. A non-edge user object leaves the field null,
      // and hasValidPorts then selects the void creator.
      this.edge = userObject instanceof IEdge ? (IEdge) userObject : null;
      return this.hasValidPorts() ? this : VoidVisualCreator.INSTANCE;
    }

    /**
     * Because this is always true, updateVisual runs on every repaint. The change checks inside
     * EdgeDecorationVisual keep that cheap.
     */
    @Override
    public final boolean isDirty(
        final ICanvasContext context,
        final ICanvasObject canvasObject) {
      //simply always return true
      return true;
    }

    @Override
    public final IBoundsProvider getBoundsProvider(final Object userObject) {
      this.edge = userObject instanceof IEdge ? (IEdge) userObject : null;
      // As in getVisualCreator, the stored edge is replaced and the empty provider is returned
      // when ports are missing.
      return this.hasValidPorts() ? this : IBoundsProvider.EMPTY;
    }

    @Override
    public final IVisibilityTestable getVisibilityTestable(final Object userObject) {
      this.edge = userObject  instanceof IEdge ? (IEdge) userObject : null;
      return this.hasValidPorts() ? this : IVisibilityTestable.NEVER;
    }

    @Override
    public final IHitTestable getHitTestable(final Object userObject) {
      // The decoration never takes part in hit testing, so clicks reach whatever lies beneath it.
      return IHitTestable.NEVER;
    }

    @Override
    public final IVisual createVisual(final IRenderContext context) {
      // A fresh visual has a null last transform, so updateEdgeVisual always builds its path on
      // this first call.
      return new EdgeDecorationVisual(this.isUsingViewCoordinates()).updateEdgeVisual(context, this.edge, pen, this.bendDrawing);
    }

    /**
     * An IPathGeometry found through the edge's lookup takes precedence. Otherwise a polyline runs
     * from the source port through the bends to the target port, with capacity for bends plus two
     * points; 2 bends give 4 points.
     */
    @Nullable
    private static GeneralPath getEdgePath(
        final IEdge edge) {
      final boolean b = CanvasComponent.b() != null;
      final IPathGeometry pathGeometry = edge.lookup(IPathGeometry.class);
      if (pathGeometry != null) {
        return pathGeometry.getPath();
      }
      final GeneralPath path = new GeneralPath(edge.getBends().size() + 2);
      path.moveTo(GraphExtensions.getLocation(edge.getSourcePort()));
      for (final IBend bend : edge.getBends()) {
        path.lineTo(bend.getLocation());
        if (b) {
          return path;
        }
      }
      path.lineTo(GraphExtensions.getLocation(edge.getTargetPort()));
      return path;
    }

    @Override
    public final IVisual updateVisual(final IRenderContext context, final IVisual oldVisual) {
      // An existing EdgeDecorationVisual is updated in place. Any other visual is discarded and
      // replaced by a new one.
      if (oldVisual instanceof EdgeDecorationVisual) {
        return ((EdgeDecorationVisual) oldVisual).updateEdgeVisual(context, this.edge, this.pen, this.bendDrawing);
      } else {
        return this.createVisual(context);
      }
    }

    /**
     * Accepts at once when either port location lies inside the rectangle, tested with zero
     * tolerance. Otherwise the box spanned by the ports and bends, grown by the pen thickness,
     * must intersect the rectangle. With src (0,0), trg (10,5), a bend (4,-3) and thickness 2,
     * that box runs from (-2,-5) to (12,7).
     */
    @Override
    public final boolean isVisible(final ICanvasContext context, @Nonnull final RectD rectangle) {
      boolean b = CanvasComponent.b() != null;
      final boolean result;
      if (!this.hasValidPorts()) {
        result = false;
      } else {
        final PointD src = GraphExtensions.getLocation(this.edge.getSourcePort());
        if (rectangle.contains(src, 0.0d)) {
          result = true;
        } else {
          final PointD trg =
              GraphExtensions.getLocation(this.edge.getTargetPort());
          if (rectangle.contains(trg, 0.0d)) {
            result = true;
          } else {
            double lowestX = src.x;
            double lowestY = src.y;
            double topMostX = Math.min(trg.x, lowestX);
            double topMostY = Math.min(trg.y, lowestY);
            double rightMostX = Math.max(trg.x, lowestX);
            double rightMostY = Math.max(trg.y, lowestY);
            final Iterator bendIterator = this.edge.getBends().iterator();

            while (true) {
              if (bendIterator.hasNext()) {
                final IBend bend = (IBend) bendIterator.next();
                final double x = bend.getLocation().getX();
                rightMostX = Math.max(x, rightMostX);
                topMostX = Math.min(x, topMostX);
                final double y = bend.getLocation().getY();
                topMostY = Math.min(y, topMostY);
                rightMostY = Math.max(y, rightMostY);
                if (b) {
                  break;
                }
                continue;
              }

              if (this.pen != null) {
                final double thickness = this.pen.getThickness();
                topMostX -= thickness;
                topMostY -= thickness;
                rightMostX += thickness;
                rightMostY += thickness;
              }
              break;
            }

            // The variables are reused to turn the two corners into x, y, width and height; the
            // example above yields (-2,-5,14,12).
            lowestX = topMostX;
            lowestY = topMostY;
            topMostX = rightMostX - topMostX;
            topMostY = rightMostY - topMostY;
            result = rectangle.intersects(new RectD(lowestX, lowestY, topMostX, topMostY));
          }
        }
      }

      return result;
    }

    private boolean hasValidPorts() {
      // The edge is null whenever the last lookup received a non-edge user object.
      return this.edge != null && this.edge.getSourcePort() != null && this.edge.getTargetPort() != null;
    }

    /**
     * Children stay in a fixed order: index 0 holds a group with a single ShapeVisual for the
     * path, and index 1 holds the bend visuals. getPathGroup and getIntermediateGroup depend on
     * that order.
     */
    private static final class EdgeDecorationVisual extends VisualGroup {
      private final boolean useViewCoordinates;
      private GeneralPath lastPath;
      private Pen lastPen;
      /**
       * These three fields hold the inputs of the last path build, so unchanged frames skip
       * rebuilding it.
       */
      private AffineTransform lastTransform;

      public EdgeDecorationVisual(final boolean useViewCoordinates) {
        // The Path2D created here is the one reused shape that updatePath writes into on later
        // updates.
        final VisualGroup edgeGroup = new VisualGroup();
        edgeGroup.getChildren().add(new ShapeVisual(new Path2D.Double()));
        this.getChildren().add(edgeGroup);
        this.getChildren().add(new VisualGroup());
        this.useViewCoordinates = useViewCoordinates;
        this.lastPath = new GeneralPath();
      }

      public final IVisual updateEdgeVisual(
          final IRenderContext context,
          final IEdge edge,
          final Pen pen,
          final IVisualTemplate bendDrawing
      ) {
        final VisualGroup edgePathVisual = this.getPathGroup();
        boolean b = CanvasComponent.b() != null;
        // The path group carries the view transform, while the path points themselves are mapped
        // with the world transform matrix below.
        final AffineTransform viewTransform = context.getToViewTransform();
        if (viewTransform != null) {
          edgePathVisual.setTransform(viewTransform);
        }

        final GeneralPath currentPath = EdgeDecorationDescriptor.getEdgePath(edge);
        final ShapeVisual edgeShape = (ShapeVisual) edgePathVisual.getChildren().get(0);
        final Path2D.Double path = (Path2D.Double) edgeShape.getShape();
        final AffineTransform worldTransform = context.getToWorldTransform();
        // The pen is compared by reference, so a different Pen object with equal settings still
        // causes a rebuild. On the first call lastTransform is null, which makes the equals test
        // fail and forces a build.
        if (!worldTransform.equals(this.lastTransform)
            || currentPath != null && !currentPath.equals(this.lastPath)
            || currentPath == null && this.lastPath != null
            || this.lastPen != pen) {
          if (currentPath != null) {
            // The shape's Path2D is refilled in place rather than replaced.
            currentPath.updatePath(path, Matrix2D.fromTransform(worldTransform));
            edgeShape.setPen(pen);
            edgePathVisual.getChildren().set(0, edgeShape);
            if (b) {
              path.reset();
            }
          } else {
            // With no path at all, the shape is emptied so nothing stale stays on screen.
            path.reset();
          }

          this.lastPath = currentPath;
          this.lastPen = pen;
          this.lastTransform = worldTransform;
        }

        context.getZoom();
        final VisualGroup bendGroup = this.getIntermediateGroup();
        // The bend group's transform must match the point mapping t chosen below, view or
        // intermediate, or the bend visuals would be placed wrongly.
        if (this.useViewCoordinates) {
          bendGroup.setTransform(context.getToViewTransform());
          if (b) {
            bendGroup.setTransform(context.getToIntermediateTransform());
          }
        } else {
          bendGroup.setTransform(context.getToIntermediateTransform());
        }

        final List<IVisual> children = bendGroup.getChildren();
        // Without a template, all bend visuals are dropped and only the path remains.
        if (bendDrawing == null) {
          children.clear();
          if (!b) {
            return this;
          }
        }

        final Function<PointD, PointD> t = this.useViewCoordinates
            ? context::toViewCoordinates
            : context::worldToIntermediateCoordinates;
        // The bend at index i reuses child i through updateVisual and is replaced when the
        // template returns a different visual. Bends beyond the current children are appended with
        // createVisual. Once the bends run out, the trailing children are removed.
        int bendIndex = 0;
        final Iterator bendIterator = edge.getBends().iterator();
        while (true) {
          int count = 0;
          int limit = 0;
          boolean trim;
          if (bendIterator.hasNext()) {
            final IBend bend = (IBend) bendIterator.next();
            final RectD bendBounds = toBendBounds(bend, t);
            count = bendIndex;
            limit = children.size();
            if (!b) {
              if (count < limit) {
                final IVisual bendVisual = children.get(bendIndex);
                final IVisual newVisual = bendDrawing.updateVisual(context, bendVisual, bendBounds, bend);
                if (bendVisual != newVisual) {
                  children.set(bendIndex, newVisual);
                }

                if (b) {
                  children.add(bendDrawing.createVisual(context, bendBounds, bend));
                }
              } else {
                children.add(bendDrawing.createVisual(context, bendBounds, bend));
              }
              bendIndex++;
              if (!b) {
                continue;
              }
              trim = false;
            } else {
              trim = true;
            }
          } else {
            trim = false;
          }

          // removes the visuals that exceed the number of bends
          while (true) {
            if (trim) {
              if (count <= limit) {
                return this;
              }
              children.remove(children.size() - 1);
              if (b) {
                return this;
              }
              trim = false;
            } else {
              // The size is read again after each removal, so 5 children and 3 bends lose two
              // visuals before the method returns.
              count = children.size();
              limit = bendIndex;
              trim = true;
            }
          }
        }
      }

      VisualGroup getIntermediateGroup() {
        return (VisualGroup) this.getChildren().get(1);
      }

      VisualGroup getPathGroup() {
        return (VisualGroup) this.getChildren().get(0);
      }

      /**
       * The bounds are a zero-size rectangle at the mapped bend location, which leaves the
       * visual's extent up to the bend template.
       */
      @Nonnull
      private static RectD toBendBounds(
          @Nonnull final IBend bend,
          @Nonnull final Function<PointD, PointD> transform) {
        final PointD toBend = transform.apply(PointExtensions.toPointD(bend.getLocation()));
        return new RectD(toBend.getX(), toBend.getY(), 0.0d, 0.0d);
      }
    }
  }
}
