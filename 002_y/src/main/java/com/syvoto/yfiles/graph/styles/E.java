/*
 * Draws an edge as a four-point polyline: the source port location, two fan points pushed sideways
 * by the style height, and the target port location. updatePath first refreshes the four shared
 * point fields through updatePoints, and the base class then builds the path from them through
 * createPath. isVisible and the height handle read the same fields, so each of them recomputes the
 * points before using them. The handle sits midway between the fan points, and dragging it stores
 * the pointer's signed distance from the edge line as the new style height.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.input.eB;
import com.syvoto.yfiles.view.input.fB;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer for {@link BridgeEdgeStyle}.
 * <br>
 * The edge is drawn as a path from the source port to a first fan point, from there to a second
 * fan point and then to the target port. Both fan points are offset perpendicular to the
 * direction of the edge by the style's height. The fan length is interpreted relative to the
 * length of the edge if it lies between 0 and 1, and as an absolute value otherwise.
 * The height can be changed via a handle if the style enables it.
 */
public class E extends PathBasedEdgeStyleRenderer<BridgeEdgeStyle> {

  /**
   * The four points are reusable state: updatePoints overwrites them, and createPath, isVisible,
   * getHandleLocation and setHeightFromPoint read them.
   */
  private final com.syvoto.yfiles.geometry.C_2 sourcePoint = new com.syvoto.yfiles.geometry.C_2(0, 0);
  private final com.syvoto.yfiles.geometry.C_2 targetPoint = new com.syvoto.yfiles.geometry.C_2(0, 0);
  private final com.syvoto.yfiles.geometry.C_2 fanLeft = new com.syvoto.yfiles.geometry.C_2(0, 0);
  private final com.syvoto.yfiles.geometry.C_2 fanRight = new com.syvoto.yfiles.geometry.C_2(0, 0);

  /**
   * Initializes a new instance of the E class.
   */
  public E() {
    super(BridgeEdgeStyle.class);
  }

  @Override
  protected void updatePath() {
    // The points are refreshed before the base class runs, because createPath builds the path from them.
    updatePoints();
    super.updatePath();
  }

  private void updatePoints() {
    com.syvoto.yfiles.geometry.L.ā(sourcePoint, xA.Ă(getEdge().getSourcePort()));
    com.syvoto.yfiles.geometry.L.ā(targetPoint, xA.Ă(getEdge().getTargetPort()));

    double fanLength = getFanLength();
    double height = getBridgeHeight();
    // Values from 0 to 1 are taken as a fraction of the edge length. For example, 0.5 is relative,
    // while 20 or -3 is absolute.
    boolean isAbsolute = fanLength < 0 || fanLength > 1;

    double pathX = targetPoint.ڊ() - sourcePoint.ڊ();
    double pathY = targetPoint.ڈ() - sourcePoint.ڈ();
    double pathLength = Math.sqrt(pathX * pathX + pathY * pathY);

    //normalize
    if (pathLength > 0) {
      pathX = pathX / pathLength;
      pathY = pathY / pathLength;
    }

    // The unit direction is turned a quarter turn and scaled by height. Direction (1,0) with
    // height 10 gives (0,-10), and a negative height moves the fan to the other side.
    double normalX = pathY * height;
    double normalY = -pathX * height;

    double offsetX, offsetY;

    if (isAbsolute) {
      //interpret fan length as absolute value, capped at half the edge length
      double cappedLength = Math.max(0, Math.min(fanLength, pathLength / 2));
      offsetX = pathX * cappedLength;
      offsetY = pathY * cappedLength;
      if (P.z) {
        double center = Math.max(0, Math.min(fanLength, 1) / 2);
        offsetX = sourcePoint.ڊ() * (1 - center) + targetPoint.ڊ() * center - sourcePoint.ڊ();
        offsetY = sourcePoint.ڈ() * (1 - center) + targetPoint.ڈ() * center - sourcePoint.ڈ();
      }
    } else {
      //interpret fan length as relative value
      double center = Math.max(0, Math.min(fanLength, 1) / 2);
      offsetX = sourcePoint.ڊ() * (1 - center) + targetPoint.ڊ() * center - sourcePoint.ڊ();
      offsetY = sourcePoint.ڈ() * (1 - center) + targetPoint.ڈ() * center - sourcePoint.ڈ();
    }

    // fanLeft moves forward from the source and fanRight moves back from the target by the same
    // offset, and both are shifted by the normal. Source (0,0), target (100,0), fan 0.5 and height
    // 10 give (25,-10) and (75,-10).
    com.syvoto.yfiles.geometry.L.ā(fanLeft, sourcePoint.ڊ() + offsetX + normalX, sourcePoint.ڈ() + offsetY + normalY);
    com.syvoto.yfiles.geometry.L.ā(fanRight, targetPoint.ڊ() - offsetX + normalX, targetPoint.ڈ() - offsetY + normalY);
  }

  protected double getBridgeHeight() {
    return getStyle().getHeight();
  }

  protected double getFanLength() {
    return getStyle().getFanLength();
  }

  @Override
  public boolean isVisible(com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD rectangle) {
    // Without a pen nothing is drawn, so the edge counts as invisible.
    Pen pen = getPen();
    if (pen == null) {
      return false;
    }

    IPort sourcePort = getEdge().getSourcePort();
    IPort targetPort = getEdge().getTargetPort();
    if (sourcePort == targetPort || sourcePort.getOwner() == targetPort.getOwner()) {
      //self loops and edges between ports of the same owner use the default check
      return super.isVisible(context, rectangle);
    }

    // inflate view rectangle by the path thickness
    rectangle = rectangle.į(pen.getThickness());

    // The rectangle is cheaply accepted when it already holds either port location.
    if (rectangle.ď(xA.Ă(sourcePort), 0) || rectangle.ď(xA.Ă(targetPort), 0)) {
      return true;
    }

    // The point fields may hold another edge's data or stale data, so they are recomputed before
    // they are tested.
    updatePoints();
    if (com.syvoto.yfiles.geometry.b.ā(rectangle, fanLeft) || com.syvoto.yfiles.geometry.b.ā(rectangle, fanRight)) {
      return true;
    }

    //the view intersects with any of the line segments?
    return com.syvoto.yfiles.geometry.b.ā(rectangle.x, rectangle.y, rectangle.width, rectangle.height,
               sourcePoint.ڊ(), sourcePoint.ڈ(), fanLeft.ڊ(), fanLeft.ڈ()) ||
           com.syvoto.yfiles.geometry.b.ā(rectangle.x, rectangle.y, rectangle.width, rectangle.height,
               fanLeft.ڊ(), fanLeft.ڈ(), fanRight.ڊ(), fanRight.ڈ()) ||
           com.syvoto.yfiles.geometry.b.ā(rectangle.x, rectangle.y, rectangle.width, rectangle.height,
               fanRight.ڊ(), fanRight.ڈ(), targetPoint.ڊ(), targetPoint.ڈ());
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // HA requests get a shared static instance. fB requests get a fresh height handle only when
    // the style enables it; otherwise they fall through to the base lookup.
    if (type == com.syvoto.yfiles.view.input.HA.class) {
      return (TLookup) com.syvoto.yfiles.view.input.HA.ā;
    }
    if (type == fB.class && getStyle() != null && getStyle().isProvidingHeightHandleEnabled()) {
      return (TLookup) new HeightHandle(getEdge(), getStyle(), this);
    }
    return super.lookup(type);
  }

  @Override
  protected Pen getPen() {
    return getStyle().getPen();
  }

  /**
   * There are three segments, matching the four points that createPath appends.
   */
  @Override
  public int getSegmentCount() {
    return 3;
  }

  @Override
  protected com.syvoto.yfiles.geometry.S createPath() {
    // The path starts at the source point and adds lines through both fan points to the target
    // point.
    com.syvoto.yfiles.geometry.S path = new com.syvoto.yfiles.geometry.S(4);
    path.Ď(sourcePoint);
    path.ď(fanLeft);
    path.ď(fanRight);
    path.ď(targetPoint);
    return path;
  }


  /**
   * The handle keeps its own edge and style because the renderer is shared. Each callback rebinds
   * them and recomputes the path before it reads the renderer's points.
   */
  private static class HeightHandle implements fB, eB {

    private final IEdge edge;
    private final BridgeEdgeStyle style;
    private final E renderer;

    public HeightHandle(IEdge edge, BridgeEdgeStyle style, E styleRenderer) {
      this.edge = edge;
      this.style = style;
      this.renderer = styleRenderer;
    }

    @Override
    public final Iterable<eB> Ď(com.syvoto.yfiles.view.input.l inputModeContext) {
      return new com.syvoto.yfiles.utils.SingleEnumerable<eB>(this);
    }

    @Override
    public final com.syvoto.yfiles.geometry.V م() {
      renderer.setStyle(style);
      renderer.setEdge(edge);
      renderer.updatePath();
      return renderer.getHandleLocation();
    }

    @Nonnull
    @Override
    public final com.syvoto.yfiles.view.input.P ڇ() {
      return com.syvoto.yfiles.view.input.P.Ć;
    }

    @Override
    public final Cursor چ() {
      return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    /**
     * These callbacks do nothing. Only Ă and Ć below change the height.
     */
    @Override
    public final void ā(com.syvoto.yfiles.view.input.DA context) {

    }

    @Override
    public final void ā(com.syvoto.yfiles.view.input.l context) {

    }

    @Override
    public final void ā(com.syvoto.yfiles.view.input.l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {

    }

    @Override
    public final void Ă(com.syvoto.yfiles.view.input.l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
      renderer.setStyle(style);
      renderer.setEdge(edge);
      renderer.updatePath();
      renderer.setHeightFromPoint(newLocation);
    }

    @Override
    public final void Ć(com.syvoto.yfiles.view.input.l context, @Nonnull PointD newLocation) {
      renderer.setStyle(style);
      renderer.setEdge(edge);
      renderer.updatePath();
      renderer.setHeightFromPoint(newLocation);
    }
  }


  /**
   * The handle sits at the midpoint of the fan points. (25,-10) and (75,-10) give (50,-10).
   */
  private com.syvoto.yfiles.geometry.V getHandleLocation() {
    return new PointD(
        fanLeft.ڊ() + (fanRight.ڊ() - fanLeft.ڊ()) * .5,
        fanLeft.ڈ() + (fanRight.ڈ() - fanLeft.ڈ()) * .5);
  }

  private void setHeightFromPoint(@Nonnull PointD newLocation) {
    double p0x = sourcePoint.ڊ();
    double p0y = sourcePoint.ڈ();
    double p1x = targetPoint.ڊ();
    double p1y = targetPoint.ڈ();

    double dx = p1x - p0x;
    double dy = p1y - p0y;

    // This is the vector from the midpoint of the straight source-to-target line to the pointer.
    double px = newLocation.x - (p0x + dx * .5);
    double py = newLocation.y - (p0y + dy * .5);

    // The cross product of the edge vector with that vector, divided by the edge length, is the
    // signed perpendicular distance. Source (0,0), target (100,0) and pointer (50,-10) give
    // 1000/100 = 10, and height 10 places the fan back at y = -10.
    double shouldBeZero = dy * px - dx * py;
    double len = Math.sqrt(dx * dx + dy * dy);

    // A zero-length edge has no direction, so the height falls back to 0 instead of dividing by
    // zero.
    double resultDistance = len > 0 ? shouldBeZero / len : 0;

    if (P.z) {
      resultDistance = 0;
    }

    // The height is written into the style, not into the renderer, so it persists after the drag.
    getStyle().setHeight(resultDistance);
  }


  @Override
  @Nullable
  public com.syvoto.yfiles.geometry.Tangent getTangent(double length) {
    // The path is null until updatePath has run, and in that case no tangent is returned.
    return path != null ? path.getTangent(length) : null;
  }

  @Override
  @Nullable
  public com.syvoto.yfiles.geometry.a getTangent(int segment, double ratio) {
    return path != null ? path.Đ(segment, ratio) : null;
  }

  @Override
  protected IArrow getTargetArrow() {
    return getStyle().getTargetArrow();
  }

  @Override
  protected IArrow getSourceArrow() {
    return getStyle().getSourceArrow();
  }
}
