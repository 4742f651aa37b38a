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
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Generic installer for visual indication of edge related components.
 * The actual implementation of the visualization is deferred to sub classes through
 * the methods {@link #getBendDrawing(com.syvoto.yfiles.view.CanvasComponent, com.syvoto.yfiles.graph.IEdge)} and
 * {@link #getPen(com.syvoto.yfiles.view.CanvasComponent, com.syvoto.yfiles.graph.IEdge)}.
 * @see HighlightIndicatorManager
 */
public abstract class EdgeDecorationInstaller implements
                                              ISelectionIndicatorInstaller,
                                              IHighlightIndicatorInstaller,
                                              IFocusIndicatorInstaller {

  /**
   * Defaults to true; each descriptor copies the flag when it is created, so changing it affects
   * only indicators added afterwards.
   */
  private boolean usingViewCoordinatesEnabled = true;

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isUsingViewCoordinatesEnabled() {
    return usingViewCoordinatesEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setUsingViewCoordinatesEnabled(boolean usingViewCoordinatesEnabled) {
    this.usingViewCoordinatesEnabled = usingViewCoordinatesEnabled;
  }

  @Override
  public final ICanvasObject addCanvasObject(
          final ICanvasContext context,
          final ICanvasObjectGroup installer,
          Object item) {
    CanvasComponent canvasComponent = context.getCanvasComponent();
    // Only edges get an indicator; for any other item no canvas object is added and null is
    // returned.
    if (item instanceof IEdge) {
      IVisualTemplate bendDrawing = getBendDrawing(canvasComponent, (IEdge) item);
      Pen pen = getPen(canvasComponent, (IEdge) item);
      // Pen and bend drawing are fetched once here, so a later change to the canvas client
      // properties does not reach an indicator that is already installed.
      return installer.addChild(item, new EdgeIndicatorDescriptor(bendDrawing, pen, isUsingViewCoordinatesEnabled()));
    }
    return null;
  }

  /**
   * Gets the pen to be used for drawing the edges paths.
   * @param canvasComponent The canvas to which this installer is bound.
   * @param edge The edge that should be drawn.
   * @return The pen to be used.
   */
  @Nullable
  protected abstract Pen getPen(@Nonnull CanvasComponent canvasComponent, @Nonnull IEdge edge);

  /**
   * Gets the geometry that should be placed at the edges' bends.
   * @param canvasComponent The canvas to which this installer is bound.
   * @param edge The edge that should be drawn.
   * @return The bend geometry to be used.
   */
  @Nullable
  protected abstract IVisualTemplate getBendDrawing(@Nonnull CanvasComponent canvasComponent, @Nonnull IEdge edge);

  /**
   * The actual edge indicator.
   */
  private static final class EdgeIndicatorDescriptor implements ICanvasObjectDescriptor, IBoundsProvider, IVisualCreator, IVisibilityTestable {
    private final IVisualTemplate bendDrawing;

    private boolean usingViewCoordinates;

    private boolean isUsingViewCoordinates() {
      return usingViewCoordinates;
    }

    private void setUsingViewCoordinates(boolean usingViewCoordinates) {
      this.usingViewCoordinates = usingViewCoordinates;
    }


    @Nullable
    private final Pen pen;
    private IEdge edge;

    /**
     * Creates a new instance.
     * @param bendDrawing The drawing that should be added at the edges' bend locations. May be {@code null}.
     * @param pen The pen for the path. May be {@code null}.
     */
    public EdgeIndicatorDescriptor(
            final IVisualTemplate bendDrawing,
            @Nullable final Pen pen,
            final boolean isUsingViewCoordinates) {
      this.bendDrawing = bendDrawing;
      this.pen = pen;
      setUsingViewCoordinates(isUsingViewCoordinates);
    }

    @Override
    @Nonnull
    public final RectD getBounds(ICanvasContext context) {
      RectD bounds = RectD.EMPTY;
      // Without an edge and both ports there is nothing to measure, so the empty rectangle is
      // returned.
      if (!hasEdgePorts()) {
        return bounds;
      }
      GeneralPath path = computePath(edge);
      if (path != null) {
        bounds = path.getBounds();
        // The pen thickness is in view units and is divided by the zoom to get world units; for
        // example, a thickness of 3 at zoom 2 enlarges the bounds by 1.5. With no pen, a width of
        // 1 is assumed.
        bounds = bounds.getEnlarged((this.pen != null ? this.pen.getThickness() : 1) / context.getZoom());
      }

      // Bends are added separately because a path from IPathGeometry may not pass through them.
      for (IBend bend : edge.getBends()) {
        bounds = RectD.add(bounds, new PointD(bend.getLocation()));
      }
      // The extra 3 view pixels leave room for the bend drawings.
      bounds = bounds.getEnlarged(3 / context.getZoom());
      return bounds;
    }

    @Override
    public final IVisualCreator getVisualCreator(Object item) {
      // The descriptor is shared by the getter calls, and each one rebinds the current edge before
      // the result is used.
      edge = item instanceof IEdge ? (IEdge)item : null;
      return hasEdgePorts() ? this : VoidVisualCreator.INSTANCE;
    }

    @Override
    public final boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      // Always dirty, since the edge geometry and the view transform can change without notice;
      // updateVisual skips the path rebuild when nothing changed.
      return true;
    }

    @Override
    public final IBoundsProvider getBoundsProvider(Object item) {
      edge = item instanceof IEdge ? (IEdge)item : null;
      return hasEdgePorts() ? this : IBoundsProvider.EMPTY;
    }

    @Override
    public final IVisibilityTestable getVisibilityTestable(Object item) {
      edge = item instanceof IEdge ? (IEdge)item : null;
      return hasEdgePorts() ? this : IVisibilityTestable.NEVER;
    }

    @Override
    public final IHitTestable getHitTestable(Object item) {
      // The indicator is for display only and never takes part in hit testing.
      return IHitTestable.NEVER;
    }

    @Override
    public final IVisual createVisual(IRenderContext context) {
      return new EdgeIndicatorVisual(isUsingViewCoordinates()).updateVisuals(context, edge, pen, bendDrawing);
    }

    @Nullable
    private static GeneralPath computePath(IEdge edge) {
      // if this edge has a path geometry, use that.
      // otherwise, use the edge ports as start and end point
      final IPathGeometry pathGeometry = edge.lookup(IPathGeometry.class);
      if (pathGeometry != null) {
        return pathGeometry.getPath();
      } else {
        // create a new path
        GeneralPath path = new GeneralPath(edge.getBends().size() + 2);
        path.moveTo(GraphExtensions.getLocation(edge.getSourcePort()));
        for (IBend bend : edge.getBends()) {
          path.lineTo(bend.getLocation());
        }
        path.lineTo(GraphExtensions.getLocation(edge.getTargetPort()));
        return path;
      }
    }

    @Override
    public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
      if (oldVisual instanceof EdgeIndicatorVisual) {
        return ((EdgeIndicatorVisual) oldVisual).updateVisuals(context, edge, pen, bendDrawing);
      }
      return createVisual(context);
    }

    @Override
    public final boolean isVisible(ICanvasContext context, @Nonnull RectD clip) {
      // The visibility test uses the bounding box of the ports and bends, grown by the pen
      // thickness, so it can report true when the actual path lies outside the clip.
      if (!hasEdgePorts()) {
        return false;
      }

      final PointD sourceLocation = GraphExtensions.getLocation(edge.getSourcePort());
      if (clip.contains(sourceLocation, 0)) {
        return true;
      }
      final PointD targetLocation = GraphExtensions.getLocation(edge.getTargetPort());
      if (clip.contains(targetLocation, 0)) {
        return true;
      }

      double sx = sourceLocation.x;
      double sy = sourceLocation.y;
      double tx = targetLocation.x;
      double ty = targetLocation.y;
      double minX = Math.min(tx, sx);
      double minY = Math.min(ty, sy);
      double maxX = Math.max(tx, sx);
      double maxY = Math.max(ty, sy);

      for (IBend bend : edge.getBends()) {
        double bx = bend.getLocation().getX();
        maxX = Math.max(bx, maxX);
        minX = Math.min(bx, minX);

        double by = bend.getLocation().getY();
        minY = Math.min(by, minY);
        maxY = Math.max(by, maxY);
      }

      if (pen != null) {
        // if there is a pen, allow for the extra space needed for drawing
        double thickness = pen.getThickness();
        minX -= thickness;
        minY -= thickness;
        maxX += thickness;
        maxY += thickness;
      }

      RectD rect = new RectD(minX, minY, maxX - minX, maxY - minY);
      return clip.intersects(rect);
    }

    private boolean hasEdgePorts() {
      return edge != null && edge.getSourcePort() != null && edge.getTargetPort() != null;
    }

    /**
     * Child 0 holds the path group with a single ShapeVisual, and child 1 holds one visual per
     * bend; getPathGroup and getBendsGroup rely on this order.
     */
    private static final class EdgeIndicatorVisual extends VisualGroup {
      private final boolean usingViewCoords;
      private GeneralPath lastPath;
      private Pen lastPen;
      private AffineTransform lastTransform;

      public EdgeIndicatorVisual(final boolean usingViewCoordinates) {
        VisualGroup pathGroup = new VisualGroup();
        pathGroup.getChildren().add(new ShapeVisual(new Path2D.Double()));

        getChildren().add(pathGroup);
        getChildren().add(new VisualGroup());

        this.usingViewCoords = usingViewCoordinates;
        // Starts as an empty path instead of null, so a first call with a null path still sets
        // lastPen and lastTransform.
        this.lastPath = new GeneralPath();
      }

      public final IVisual updateVisuals(
              IRenderContext context,
              IEdge edge,
              Pen pen,
              IVisualTemplate template) {
        VisualGroup pathGroup = getPathGroup();

        AffineTransform transform = context.getToViewTransform();
        if (transform != null) {
          pathGroup.setTransform(transform);
        }
        GeneralPath path = computePath(edge);

        ShapeVisual visual = (ShapeVisual)pathGroup.getChildren().get(0);
        // reuse old path if possible
        Path2D.Double shape = (Path2D.Double)visual.getShape();
        AffineTransform currentTransform = context.getToWorldTransform();

        // if zoom changed, geometries need to be scaled, too
        // if the path and pen are the same and the transform hasn't been changed, we do not need to update the path
        if (!currentTransform.equals(lastTransform) ||
                (path != null && !path.equals(this.lastPath)) ||
                (path == null && this.lastPath != null) ||
                this.lastPen != pen) {
          if (path != null) {
            // transform to world for constructing the path
            path.updatePath(shape, Matrix2D.fromTransform(currentTransform));
            // create path visual with shape
            visual.setPen(pen);
            pathGroup.getChildren().set(0, visual);
          } else {
            // remove the path
            shape.reset();
          }

          this.lastPath = path;
          this.lastPen = pen;
          this.lastTransform = currentTransform;
        }

        context.getZoom();
        VisualGroup bendsGroup = getBendsGroup();
        // In view coordinates, bend drawings keep a constant screen size at any zoom; otherwise
        // intermediate coordinates are used.
        if (usingViewCoords) {
          // view transform needed when directly adding visual shapes (to avoid zoom effects)
          bendsGroup.setTransform(context.getToViewTransform());
        } else {
          bendsGroup.setTransform(context.getToIntermediateTransform());
        }
        List<? super IVisual> children = bendsGroup.getChildren();
        // A null template removes every bend visual, and this also covers a template that was
        // removed after visuals were created.
        if (template == null) {
          children.clear();
          return this;
        }

        Function<PointD, PointD> coordinateTransformer = usingViewCoords ? context::toViewCoordinates : context::worldToIntermediateCoordinates;

        // Existing bend visuals are reused by index, and the template may return a replacement
        // visual, which is then stored in that slot.
        int i = 0;
        for (IBend bend : edge.getBends()) {
          RectD bendRect = bendRect(bend, coordinateTransformer);
          IVisual bendVisual;
          if (i < children.size()) {
            bendVisual = (IVisual)children.get(i);
            IVisual newVisual = template.updateVisual(context, bendVisual, bendRect, bend);
            if (bendVisual != newVisual) {
              children.set(i, newVisual);
            }
          } else {
            children.add(template.createVisual(context, bendRect, bend));
          }
          ++i;
        }
        // drop the visuals of bends that no longer exist
        int visualChildrenCount = children.size();
        while (i < visualChildrenCount) {
          children.remove(children.size() - 1);
          --visualChildrenCount;
        }
        return this;
      }

      VisualGroup getBendsGroup() {
        return (VisualGroup) getChildren().get(1);
      }

      VisualGroup getPathGroup() {
        return (VisualGroup) getChildren().get(0);
      }

      @Nonnull
      private static RectD bendRect(@Nonnull IBend bend, @Nonnull Function<PointD, PointD> coordinateTransformer) {
        PointD point = coordinateTransformer.apply(PointExtensions.toPointD(bend.getLocation()));
        // The rectangle has zero size and is placed at the transformed bend location, so the
        // template decides the drawing's extent.
        return new RectD(point.getX(), point.getY(), 0, 0);
      }
    }
  }
}
