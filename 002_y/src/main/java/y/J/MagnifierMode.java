package y.J;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * Input mode that displays a magnified view of the graph region
 * around the current mouse position.
 */
public class MagnifierMode extends hB
{
  /**
   * Painter for showing a magnified view of a region.
   */
  private MagnifierPainter magnifier;

  /**
   * The zoom factor which the magnifier applies.
   */
  private double scale = 2.0;

  /**
   * The current radius of the magnified region.
   */
  private int radius = 100;

  /**
   * Shared reference to the mouse wheel listeners for the graph control.
   */
  private MouseWheelListener[] wheelListeners;

  /**
   * Listener which implements the behavior to zoom in and out.
   */
  private MouseWheelListener wheelListener;

  /**
   * Indicates whether this mode should replace existing mouse wheel listeners.
   */
  private boolean replaceWheelListeners = true;

  private U magnifierGraph;

  /**
   * Creates a new magnifier mode.
   */
  public MagnifierMode()
  {
    setName("NAVIGATION_MAGNIFIER");
  }

  /**
   * Shows a view that is centered at <code>(wx,wy)</code>.
   */
  public void Ą(final double wx, final double wy) {
    showMagnifier(wx, wy);
  }

  /**
   * Updates the location of the magnifier.
   */
  public void č(final double wx, final double wy) {
    showMagnifier(wx, wy);
  }

  /**
   * Updates the location of the magnifier.
   */
  public void ć(final double wx, final double wy) {
    showMagnifier(wx, wy);
  }

  /**
   * Hides the <code>MagnifierPainter</code> when the mouse cursor leaves the
   * control area.
   */
  public void mouseExited(final MouseEvent e)
  {
    super.mouseExited(e);
    if(this.magnifier != null) {
      // Dropping the painter makes the next call to showMagnifier build a new painter and a new
      // view through createGraph.
      Ď.Ċ(this.magnifier);
      this.magnifier = null;
      ē().ă(magnifierGraph);
      magnifierGraph = null;
      Ď.Ċ();
    }
  }

  /**
   * Creates the view that renders the magnified graph.
   */
  protected U createGraph() {
    U localEditMode = new U(ē());
    localEditMode.ĉ(Ď.isAntialiased());
    localEditMode.Ď(Ď.isGridVisible());
    localEditMode.Ĉ(Ď.getGridResolution());
    localEditMode.Ă(Ď.getGridColor());
    localEditMode.ĉ(Ď.getGridType());
    localEditMode.Ă(Ď.getRenderer());
    localEditMode.Č(0.0);
    localEditMode.ā(21, 31);
    // This renderer paints the new view but copies its background state from Ď's renderer on every
    // paint, so the magnifier follows the main view.
    localEditMode.Ă(new MagnifierRenderer(localEditMode, Ď));
    return localEditMode;
  }

  /**
   * Enables/disables the mode's functionality.
   * @see #Ć
   * @see #Ą
   */
  public void ą(final boolean b) {
    if(b) {
      JComponent c = Ď.ņ();
      if(replaceWheelListeners) {
        // Kept so that disabling can add these same listeners back. While the mode is enabled,
        // only the WheelForwarder receives wheel events.
        wheelListeners = c.getMouseWheelListeners();
        for(int i = 0; i < wheelListeners.length; i++) {
          c.removeMouseWheelListener(wheelListeners[i]);
        }
        wheelListener = new WheelForwarder();
        c.addMouseWheelListener(wheelListener);
      }
      Ć(true);
    }
    else {
      Ć(false);

      Ď.Ċ(magnifier);
      magnifier = null;
      ē().ă(magnifierGraph);
      magnifierGraph = null;

      JComponent c = Ď.ņ();
      if(replaceWheelListeners) {
        if(wheelListener != null) {
          c.removeMouseWheelListener(wheelListener);
          wheelListener = null;
        }
        for(int i = 0; i < wheelListeners.length; i++) {
          c.addMouseWheelListener(wheelListeners[i]);
        }
      }

      Ď.Ċ();
    }
  }

  /**
   * Shows a view that is centered at <code>(wx,wy)</code>.
   */
  private void showMagnifier(final double wx, final double wy) {
    if(!isEditing()) {
      Ć(true);
    }

    // Created lazily on the first call after enabling, or after the cursor has left the control.
    // Zoom and radius come from this mode's fields.
    if(magnifier == null) {
      magnifierGraph = createGraph();
      magnifier = new MagnifierPainter(magnifierGraph);
      magnifier.setZoom(scale);
      magnifier.setRadius(radius);
      Ď.ć(magnifier);
      magnifier.setCenter(new y.I.O(wx, wy));
    }

    Rectangle2D r = magnifier.getFrame();
    magnifier.setCenter(new y.I.O(wx, wy));
    // The repaint area is the union of the old and new frames, so the circle at the previous
    // position is erased as well.
    r.add(magnifier.getFrame());
    // The padding is 5 / Ď.Ŗ(), for example 2.5 when Ď.Ŗ() is 2. That is more than half the
    // outline width of 1.5 / Ď.Ŗ(), so the whole outline is repainted.
    double b = 5 / Ď.getZoom();
    r.setFrame(r.getX() - b, r.getY() - b, r.getWidth() + 2 * b, r.getHeight() + 2 * b);
    Ď.ă(r);
  }

  /**
   * Sets the zoom factor which will be applied on the magnified graph view. A factor of one indicates
   * the usual size, a factor of two indicates a zoom to double size etc.
   */
  public void Ą(final double scale) {
    if(this.scale != scale) {
      this.scale = scale;
      if(magnifier != null) {
        magnifier.setZoom(scale);
        Ď.Ċ();
      }
    }
  }

  /**
   * Returns the zoom factor which is applied on the magnified graph view.
   */
  public double getScale() {
    return scale;
  }

  /**
   * Sets a new magnification region radius. The magnification region is a circle positioned at the current
   * mouse cursor.
   */
  public void ē(final int radius) {
    if(radius != this.radius) {
      this.radius = radius;
      if(magnifier != null) {
        magnifier.setRadius(this.radius);
        Ď.Ċ();
      }
    }
  }

  /**
   * Returns the radius of the magnified region.
   * The magnification region is a circle positioned at the current
   * mouse cursor.
   */
  public int getRadius() {
    return radius;
  }

  /**
   * Changes the zoom factor or the region
   * whenever a mouse wheel event occurs, depending on the
   * modifiers used. If plain <em>mouse wheel</em>, the
   * zoom factor is modified, if <em>mouse wheel</em> +
   * <em>Ctrl</em>, the region is resized.
   */
  public void onMouseWheel(final MouseWheelEvent e)
  {
    int unitsToScroll = 0;
    // Block scrolls count wheel notches and unit scrolls count scroll units, which may be several
    // per notch. Any other scroll type gives 0 and is ignored.
    if(e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL)
      unitsToScroll = e.getWheelRotation();
    else if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
      unitsToScroll = e.getUnitsToScroll();

    if(unitsToScroll != 0)
    {
      // Without Ctrl the zoom changes, with Ctrl the radius does. Positive units shrink the zoom
      // and grow the radius.
      if((e.getModifiers() & InputEvent.CTRL_MASK) == 0)
        Ą(computeScale(scale, unitsToScroll));
      else
        ē(computeRadius(radius, unitsToScroll));
    }
  }

  /**
   * Computes the new magnification region radius.
   * @param oldRadius the old radius
   * @param wheelRotationClicks indicates the direction and strength of the mouse wheel rotation
   */
  protected int computeRadius(int oldRadius, int wheelRotationClicks) {
    // The radius moves in steps of 10 with a floor of 10. Radius 100 with -3 clicks gives 70, and
    // radius 15 with -1 click gives 10.
    final int unit = 10;
    if (wheelRotationClicks == 0) {
      return oldRadius;
    }
    return Math.max(unit, oldRadius + wheelRotationClicks * unit);
  }

  /**
   * Computes the new scale factor.
   * @param oldScale the old scale factor
   * @param wheelRotationClicks indicates the direction and strength of the mouse wheel rotation
   */
  protected double computeScale(double oldScale, final int wheelRotationClicks)
  {
    if (wheelRotationClicks == 0) {
      return oldScale;
    }
    // Only the sign of the clicks counts, and the result never goes below 1. Scrolling out from
    // 2.0 gives 1.6, 1.28, 1.024, then 1; scrolling in from 2.0 gives 2.5.
    return Math.max(1, wheelRotationClicks > 0 ? oldScale / 1.25 : oldScale * 1.25);
  }

  /**
   * Indicates whether this mode should replace existing mouse wheel listeners.
   * The default behavior is to remove all other registered listeners and
   * add a listener that implements the magnifier zoom behavior.
   */
  public boolean isReplaceWheelListeners() {
    return replaceWheelListeners;
  }

  /**
   * Sets whether this mode should replace existing mouse wheel listeners.
   * @see #isReplaceWheelListeners()
   */
  public void setReplaceWheelListeners(final boolean replaceWheelListeners) {
    this.replaceWheelListeners = replaceWheelListeners;
  }

  /**
   * Renderer to be used for graph view in magnifier.
   */
  private final static class MagnifierRenderer extends qB {
    
    /**
     * This field holds Ď, passed as the second constructor argument, not the view this renderer
     * paints.
     */
    private final U graph;

    MagnifierRenderer(U graph, U magnifier) {
      super(graph);
      this.graph = magnifier;
    }

    public void ā(final Graphics2D gfx, final int minX, final int minY, final int maxX, final int maxY) {
      // The copied state applies to this paint only. It is reset in finally, so no copied value,
      // such as the image reference, outlives the call, even when painting throws.
      copyStateFrom(graph);
      try {
        super.ā(gfx, minX, minY, maxX, maxY);
      } finally {
        resetState();
      }
    }

    /**
     * Empty override, so this hook draws nothing in the magnifier view.
     */
    protected void Ć(final Graphics2D cgfx) {
    }

    protected void Ă(final Graphics2D cgfx) {
    }

    void ă(final Graphics2D gfx) {
      Ć(gfx);
      // The image is centered in the view: a 200×100 image in a 300×300 view is drawn at (50,
      // 100). A larger image gets negative offsets and is cropped equally on both sides.
      Image img = getImage();
      int c1 = img.getWidth(null);
      int r1 = img.getHeight(null);

      int c2 = graph.getWidth();
      int r2 = graph.getHeight();
      gfx.drawImage(img, (c2 - c1) / 2, (r2 - r1) / 2, null);
    }

    private void copyStateFrom(final U view) {
      _A peer = view.ĺ();
      if (peer instanceof qB) {
        copyStateFrom((qB) peer);
      }
    }

    private void copyStateFrom(final qB peer) {
      setColor(peer.getColor());
      setImage(peer.getImage());
      Point pos = peer.Ć();
      ā(pos.getX(), pos.getY());
      setMode(peer.getMode());
    }

    private void resetState() {
      setColor(Color.WHITE);
      setImage((Image)null);
      ā(0.0, 0.0);
      setMode((byte)4);
    }

  }

  /**
   * An <code>MouseWheelListener</code> which forwards mouse wheel events to
   * this mode.
   */
  class WheelForwarder implements MouseWheelListener
  {
    /**
     *
     * @param e a <code>MouseWheelEvent</code>.
     */
    public void mouseWheelMoved(final MouseWheelEvent e)
    {
      onMouseWheel(e);
    }
  }

  /**
   * Painter that renders the magnified view.
   */
  class MagnifierPainter implements PA
  {
    /**
     * An ARGB value with alpha 0, that is transparent white. Cleared pixels therefore let the
     * canvas show through.
     */
    private static final int WHITE = 0x00ffffff;
    private y.I.O center;
    private int radius;
    private double zoom;
    private U graph;
    private BufferedImage buffer;
    private boolean firstPass = true;

    y.A.b hidden = new y.A.b();

    MagnifierPainter(U graph)
    {
      this.zoom = 2;
      this.radius = 100;
      this.center = y.I.O.Ă;
      this.graph = graph;
    }

    /**
     * Renders the magnified view onto the graphics
     * context.
     */
    public void paint(final Graphics2D gfx) {
      // The first call only passes this painter to Ď.ć and Ď.Ċ, which moves it to the end of the
      // drawables (painted over the others) and repaints it, and returns without painting; every
      // later call paints.
      if(firstPass) {
        Ď.ć(this);
        Ď.Ċ(this);
        firstPass = false;
        return;
      }

      // Drawing on a copy keeps the transform, clip, color and stroke changes off the caller's
      // graphics.
      Graphics2D backup = (Graphics2D)gfx.create();

      Rectangle2D r = getFrame();
      Ellipse2D e = new Ellipse2D.Double();
      e.setFrame(r);

      double s = Ď.getZoom();
      double inverseS = 1 / s;
      if(zoom != 1.0) {
        Shape clip = backup.getClip();
        AffineTransform t = backup.getTransform();

        // Any non-null value of this client property selects the unbuffered path below.
        if (Ď.getClientProperty("MagnifierViewMode.noDoubleBuffering") == null) {
          backup.translate(r.getX(), r.getY());

          int d = 2 * radius;
          // The buffer is kept between paints and only ever grows. It may be larger than d×d, so
          // only its top-left d×d region is drawn.
          if (buffer == null || buffer.getWidth() < d || buffer.getHeight() < d) {
            buffer = createBuffer(backup, d, d);
          }
          Graphics2D g = buffer.createGraphics();
          g.addRenderingHints(backup.getRenderingHints());
          g.setClip(0, 0, d, d);

          // All painters except the mode's own are taken off the magnifier view while it paints,
          // and are put back right after.
          hideOthers();


          gA currentView = ē();
          graph.Ă(currentView);
          graph.setSize(d, d);
          // The buffer is drawn at scale 1 / Ď.Ŗ() below, so its content is rendered at zoom ×
          // Ď.Ŗ(). For example, zoom 2 at Ď.Ŗ() 0.5 gives 1.0.
          graph.ċ(zoom * s);
          graph.Ą(center.ā, center.Ą);

          graph.č(g);
          currentView.ă(graph);
          restoreOthers();
          g.dispose();

          // whiten everything outside the circle; inside the circle, skip to the mirrored column
          int squareRadius = radius * radius;
          for (int x = 0; x < d; x++) {
            for (int y = 0; y < d; y++) {
              int squareDist = (x - radius) * (x - radius) + (y - radius) * (y - radius);
              if (squareDist > squareRadius) {
                buffer.setRGB(x, y, WHITE);
              } else {
                // Row d - y is as far from row radius as row y is, so every row in between is
                // inside the circle. Once y ≥ radius, this max leaves y unchanged.
                y = Math.max(y, d - y);
              }
            }
          }

          // Cancels Ď.Ŗ() so that it matches the factor already applied when rendering into the
          // buffer.
          backup.scale(inverseS, inverseS);
          backup.drawImage(buffer, 0, 0, d, d, 0, 0, d, d, null);
        }
        else {
          // Without the buffer, this ellipse clip does the masking that the pixel loop does
          // otherwise.
          backup.clip(e);

          backup.translate(r.getX(), r.getY());

          drawSimple(backup);
        }

        // Restores the transform and clip so the outline is drawn in the caller's coordinates and
        // is not clipped.
        backup.setTransform(t);
        backup.setClip(clip);
      }

      backup.setColor(Color.black);
      // A width of 1.5 / Ď.Ŗ() keeps the outline 1.5 units wide once the view scale is applied.
      backup.setStroke(new BasicStroke((float)(1.5 * inverseS)));
      backup.draw(e);
      backup.dispose();
    }

    private void drawSimple(Graphics2D gfx) {
      hideOthers();
      gA currentView = ē();
      graph.Ă(currentView);
      double safety = 20.0 / Ď.getZoom(); // capture some context!
      // The square size is set before graph.Ą and the taller size after it, so graph.Ą sees the
      // square. With radius 100 and Ď.Ŗ() 2, the size is 100×100 first and then 100×110.
      graph.setSize((int)(2 * radius / Ď.getZoom()), (int)(2 * radius / Ď.getZoom()));
      graph.ċ(zoom);
      graph.Ą(center.ā, center.Ą);
      graph.setSize((int)(2 * radius / Ď.getZoom()), (int)(2 * radius / Ď.getZoom() + safety));
      graph.č(gfx);
      currentView.ă(graph);
      restoreOthers();
    }

    /**
     * Returns the region which is currently zoomed onto.
     */
    public Rectangle2D getFrame() {
      Rectangle2D.Double r = new Rectangle2D.Double();

      // The radius is divided by Ď.Ŗ(): radius 100 at Ď.Ŗ() 2 gives a 100×100 frame around the
      // center.
      double rad = radius / Ď.getZoom();
      r.setFrame(center.ā - rad, center.Ą - rad, 2 * rad, 2 * rad);

      return r;
    }

    public void hideOthers() {
      for (PA r : (Collection<PA>) Ď.ő()) {
        // Every painter is recorded in hidden so restoreOthers can add each one back exactly once.
        if (r != magnifier) {
          hidden.đ(r);
          graph.ć(r);
        }
      }
    }

    public void restoreOthers() {
      while (!hidden.isEmpty()) {
        PA r = (PA) hidden.Ƈ();
        graph.Ċ(r);
      }
    }

    /**
     * Returns the bounds of the magnifier.
     */
    public Rectangle getBounds()
    {
      Rectangle r = new Rectangle();
      r.setFrame(getFrame());
      return r;
    }

    /**
     * Sets the center of the zoom region.
     */
    public void setCenter(final y.I.O center) {
      this.center = center;
    }

    /**
     * Returns the center of the zoom region.
     */
    public y.I.O getCenter() {
      return center;
    }

    /**
     * Returns the radius of the zoom region.
     */
    public int getRadius() {
      return radius;
    }

    /**
     * Sets the radius of the zoom region.
     */
    public void setRadius(final int radius) {
      this.radius = radius;
    }

    /**
     * Returns the value of the zoom factor.
     */
    public double getZoom() {
      return zoom;
    }

    /**
     * Sets the value of the zoom factor.
     */
    public void setZoom(final double zoom) {
      this.zoom = zoom;
    }

    private BufferedImage createBuffer(final Graphics2D gfx, final int width, final int height) {
      GraphicsConfiguration conf = gfx.getDeviceConfiguration();
      if (conf != null) {
        // A translucent image keeps the transparent pixels outside the circle transparent when it
        // is drawn.
        return conf.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
      } else {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      }
    }

  }
}
