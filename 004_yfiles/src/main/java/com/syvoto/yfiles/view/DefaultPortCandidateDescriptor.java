package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IPortCandidate;
import com.syvoto.yfiles.view.input.PortCandidateValidity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Descriptor that renders, hit tests and bounds port candidates as small square markers
 * colored according to the validity of the candidate.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class DefaultPortCandidateDescriptor implements ICanvasObjectDescriptor, IVisualCreator, IBoundsProvider, IHitTestable, IVisibilityTestable, IMarqueeTestable {
  /**
   * The key of the template for a valid candidate that is the current one.
   */
  public static final Z CANDIDATE_DRAWING_VALID_FOCUSED_KEY = new Z(DefaultPortCandidateDescriptor.class, "CandidateDrawingValidFocusedKey");

  /**
   * The key of the template for a valid candidate that is not the current one.
   */
  public static final Z CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY = new Z(DefaultPortCandidateDescriptor.class, "CandidateDrawingValidNonFocusedKey");

  /**
   * The key of the template for an invalid candidate that is the current one.
   */
  public static final Z CANDIDATE_DRAWING_INVALID_FOCUSED_KEY = new Z(DefaultPortCandidateDescriptor.class, "CandidateDrawingInvalidFocusedKey");

  /**
   * The key of the template for an invalid candidate that is not the current one.
   */
  public static final Z CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY = new Z(DefaultPortCandidateDescriptor.class, "CandidateDrawingInvalidNonFocusedKey");

  /**
   * Reused across candidates: each resolveCandidate call relocates it, so results describe only
   * the last resolved candidate.
   */
  private final MutablePoint location = new MutablePoint(0, 0);
  private boolean currentCandidate;
  private double size;

  /**
   * Creates a new instance.
   */
  public DefaultPortCandidateDescriptor() {
    // Default size 3 is below the 30 floor applied in the tests, so by default the floor decides
    // the extent.
    setSize(3);
  }

  /**
   * Returns true if this candidate is the currently chosen port candidate.
   * @return this {@link DefaultPortCandidateDescriptor#isCurrentCandidate()}
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isCurrentCandidate() {
    return this.currentCandidate;
  }

  /**
   * Sets the flag whether this candidate is the currently chosen port candidate.
   * @param value The new value of the {@link DefaultPortCandidateDescriptor#isCurrentCandidate()} property.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setCurrentCandidate(boolean value) {
    this.currentCandidate = value;
  }

  /**
   * Returns the size used for the bounds, hit and visibility tests of this port candidate.
   * @return this {@link DefaultPortCandidateDescriptor#getSize()}
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getSize() {
    return size;
  }

  /**
   * Sets the size used for the bounds, hit and visibility tests of this port candidate.
   * @param value The new value of the {@link DefaultPortCandidateDescriptor#getSize()} property.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSize(double value) {
    size = value;
  }

  /**
   * Caches validity, tag and location of the candidate on this shared instance, then returns this
   * instance if it implements type. Precondition: candidate is an IPortCandidate, otherwise the
   * cast throws.
   */
  private <T> T resolveCandidate(Class<T> type, Object candidate) {
    IPortCandidate c = (IPortCandidate) candidate;
    IPort p = c.getPort();
    candidateValid = c.getValidity() == PortCandidateValidity.VALID;
    candidateTag = c.getCandidateTag();
    // A candidate with an existing port takes that port's location.
    if (p != null) {
      PointExtensions.relocate(location, GraphExtensions.getLocation(p));
      return type.isInstance(this) ? (T) this : null;
    } else if (c.getValidity() != PortCandidateValidity.DYNAMIC) {
      PointExtensions.relocate(location, GraphExtensions.getLocation(new SimplePort(c.getOwner(), c.getLocationModelParameter())));
      return type.isInstance(this) ? (T) this : null;
    }
    return null;
  }

  private Object candidateTag;
  private boolean candidateValid;

  /**
   * Updates the given visual if it has been created by this descriptor,
   * otherwise creates a new visual.
   * @param context The context for which the visual is to be updated.
   * @param oldVisual The visual that has previously been created, or <code>null</code>.
   * @return The updated or newly created visual.
   */
  public final IVisual updateVisual(final IRenderContext context, final IVisual oldVisual) {
    // Only visuals of this descriptor's own kind are reused; any other visual is replaced.
    CandidateVisual cand = oldVisual instanceof CandidateVisual ? (CandidateVisual) oldVisual : null;
    if (cand != null) {
      return cand.updateFrom(context, isCandidateValid(), isCurrentCandidate(), getLocation());
    } else {
      return createVisual(context);
    }
  }

  public final IVisualCreator getVisualCreator(Object candidate) {
    IVisualCreator result = resolveCandidate(IVisualCreator.class, candidate);
    // Unresolvable candidates fall back to an empty creator so callers never receive null.
    return result != null ? result : VoidVisualCreator.INSTANCE;
  }

  public final boolean isDirty(ICanvasContext context, ICanvasObject obj) {
    // Always dirty because the shared instance's state changes with every resolved candidate.
    return true;
  }

  public final IBoundsProvider getBoundsProvider(Object forData) {
    IBoundsProvider result = resolveCandidate(IBoundsProvider.class, forData);
    return result != null ? result : IBoundsProvider.EMPTY;
  }

  public final IVisibilityTestable getVisibilityTestable(Object forData) {
    IVisibilityTestable result = resolveCandidate(IVisibilityTestable.class, forData);
    return result != null ? result : IVisibilityTestable.NEVER;
  }

  public final IHitTestable getHitTestable(Object forData) {
    IHitTestable result = resolveCandidate(IHitTestable.class, forData);
    return result != null ? result : IHitTestable.NEVER;
  }

  public final RectD getBounds(ICanvasContext context) {
    // Size floor of 30 view units divided by zoom; at zoom 2 the extent is 15 world units. The
    // rectangle is centred on the location, from location minus sz to location plus sz.
    double sz = Math.max(3 * 10, getSize()) / context.getZoom();
    return new RectD(location.getX() - sz, location.getY() - sz, 2 * sz, 2 * sz);
  }

  public final boolean isHit(IInputModeContext context, PointD p) {
    double tx = p.x - location.getX();
    double ty = p.y - location.getY();

    // Local shadows the field; the hit area is a square of half-width max(30, size)/zoom centred
    // on the location, with strict bounds.
    double size = Math.max(3 * 10, getSize());
    return Math.abs(tx) < size / context.getZoom() &&
            Math.abs(ty) < size / context.getZoom();
  }

  public final boolean isVisible(ICanvasContext context, RectD clip) {
    // One extra unit of margin over the bounds, so at zoom 1 and default size the box is 62 by 62.
    double sz = (Math.max(3 * 10, getSize()) + 1) / context.getZoom();
    return clip.intersects(new RectD(location.getX() - sz, location.getY() - sz, 2 * sz, 2 * sz));
  }

  public final boolean isInBox(IInputModeContext context, RectD box) {
    // Marquee selection needs only the center point inside the box, not the whole marker.
    return box.contains(new PointD(location));
  }

  public final IVisual createVisual(IRenderContext context) {
    return new CandidateVisual().updateFrom(context, isCandidateValid(), isCurrentCandidate(), getLocation());
  }

  /**
   * Returns true if this candidate is valid.
   * @return this {@link DefaultPortCandidateDescriptor#isCandidateValid()}
   */
  protected boolean isCandidateValid() {
    return candidateValid;
  }

  /**
   * Returns the candidate tag of the current port candidate.
   * @return this {@link DefaultPortCandidateDescriptor#getCandidateTag()}
   */
  protected Object getCandidateTag() {
    return candidateTag;
  }

  /**
   * Returns the location of this candidate.
   * @return this {@link DefaultPortCandidateDescriptor#getLocation()}
   */
  protected PointD getLocation() {
    return location.toPointD();
  }

  private static class CandidateVisual implements IVisual {
    private java.awt.geom.AffineTransform viewTransform;
    private PointD viewLocation;
    private java.awt.Image markerImage;

    public final IVisual updateFrom(IRenderContext context, boolean candidateValid, boolean currentCandidate, PointD loc) {
      // Keeps the render context's transform so paint can reapply it.
      if (viewTransform != context.getToViewTransform()) {
        viewTransform = context.getToViewTransform();
      }
      // Rows index validity and columns current state, matching the static table order.
      markerImage = markerImages[candidateValid ? 1 : 0][currentCandidate ? 1 : 0];
      viewLocation = context.toViewCoordinates(loc);
      return this;
    }

    public void paint(IRenderContext context, java.awt.Graphics2D g2d) {
      java.awt.geom.AffineTransform oldTransform = g2d.getTransform();
      try {
        if (viewTransform != null) {
          g2d.transform(viewTransform);
        }
        // Centers the image on the view location; the image is 10 pixels wide for the current
        // candidate and 8 otherwise.
        g2d.translate(viewLocation.getX() - markerImage.getWidth(null) / 2.0f, viewLocation.getY() - markerImage.getHeight(null) / 2.0f);
        g2d.drawImage(markerImage, new java.awt.geom.AffineTransform(), null);
      } finally {
        // Restores the caller's transform even if drawing throws.
        g2d.setTransform(oldTransform);
      }
    }

    /**
     * Built once per class and shared by all visuals; holds the four validity and
     * current-candidate combinations.
     */
    private static final java.awt.Image[][] markerImages;

    static {
      markerImages = new java.awt.Image[2][2];
      markerImages[0][0] = createMarkerImage(false, false);
      markerImages[1][0] = createMarkerImage(true, false);
      markerImages[0][1] = createMarkerImage(false, true);
      markerImages[1][1] = createMarkerImage(true, true);
    }

    static java.awt.Image createMarkerImage(boolean candidateValid, boolean currentCandidate) {
      // The current candidate is drawn 2 pixels larger, 10 by 10 instead of 8 by 8, to stand out.
      if (currentCandidate) {
        java.awt.image.BufferedImage markerImage = ImageSupport.createBufferedImage(10, 10, true);
        Graphics2D g2d = (Graphics2D) markerImage.getGraphics();
        try {
          // Pure stroke control with half-pixel coordinates keeps the 1-pixel corner lines sharp.
          g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
          g2d.setPaint(Color.WHITE);
          g2d.fill(new java.awt.geom.Rectangle2D.Double(0, 0, 10, 10));
          // Draws four corner brackets instead of a full outline.
          java.awt.geom.Path2D.Double p = new java.awt.geom.Path2D.Double();
          p.moveTo(0.5, 2.5);
          p.lineTo(0.5, 0.5);
          p.lineTo(2.5, 0.5);
          p.moveTo(7, 0.5);
          p.lineTo(9.5, 0.5);
          p.lineTo(9.5, 2.5);
          p.moveTo(0.5, 7);
          p.lineTo(0.5, 9.5);
          p.lineTo(2.5, 9.5);
          p.moveTo(7, 9.5);
          p.lineTo(9.5, 9.5);
          p.lineTo(9.5, 7);
          Pen.getBlack().adopt(g2d);
          g2d.draw(p);

          if (candidateValid)
            g2d.setPaint(Color.GREEN);
          else
            g2d.setPaint(Color.RED);

          g2d.fill(new java.awt.geom.Rectangle2D.Double(2, 2, 6, 6));
        } finally {
          // The graphics of the image are disposed even if drawing fails.
          g2d.dispose();
        }
        return markerImage;
      } else {
        java.awt.image.BufferedImage markerImage = ImageSupport.createBufferedImage(8, 8, true);
        Graphics2D g2d = (Graphics2D) markerImage.getGraphics();
        try {
          g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
          g2d.setPaint(Color.WHITE);
          g2d.fill(new java.awt.geom.Rectangle2D.Double(0, 0, 8, 8));
          java.awt.geom.Path2D.Double p = new java.awt.geom.Path2D.Double();
          p.moveTo(0.5, 2.5);
          p.lineTo(0.5, 0.5);
          p.lineTo(2.5, 0.5);
          p.moveTo(5, 0.5);
          p.lineTo(7.5, 0.5);
          p.lineTo(7.5, 2.5);
          p.moveTo(0.5, 5);
          p.lineTo(0.5, 7.5);
          p.lineTo(2.5, 7.5);
          p.moveTo(5, 7.5);
          p.lineTo(7.5, 7.5);
          p.lineTo(7.5, 5);
          Pen.getBlack().adopt(g2d);
          g2d.draw(p);

          if (candidateValid)
            g2d.setPaint(Color.GREEN);
          else
            g2d.setPaint(Color.RED);

          g2d.fill(new java.awt.geom.Rectangle2D.Double(2, 2, 4, 4));
        } finally {
          g2d.dispose();
        }
        return markerImage;
      }
    }
  }
}
