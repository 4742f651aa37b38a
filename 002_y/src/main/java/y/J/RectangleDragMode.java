package y.J;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A convenient superclass that handles the mouse events necessary to define
 * the left-upper point and dimension of a rectangle.
 *
 */
public abstract class RectangleDragMode extends hB
{
  private Point2D.Double startPoint = new Point2D.Double();

  private Rectangle2D.Double dragRect = new Rectangle2D.Double();

  /**
   * Creates an instance of this mode for the specified parent mode.
   *
   * @param editMode this mode must be part of that
   */
  public RectangleDragMode(final H editMode) {
    super(editMode);
  }

  /**
   * Creates an instance of this mode.
   */
  public RectangleDragMode()
  {
  }

  /**
   * Starts drag recording.
   * This method calls {@link #startDrag(double, double)
   * startDrag(wx, wy)}.
   */
  public void ē(final double wx, final double wy) {
    startDrag(wx, wy);
  }

  void startDrag(final double wx, final double wy)
  {
    // Fresh objects for each drag, so a rectangle handed to Ď.Ă by an earlier drag is not changed
    // further.
    startPoint = new Point2D.Double(wx, wy);
    dragRect = new Rectangle2D.Double(wx, wy, 0, 0);
    Ď.Ĉ(2);
    Ď.setMarquee(dragRect);
    Ć(true);
  }

  /**
   * Stops drag recording if it is active, restores the default cursor
   * and repaints the view.
   */
  public void ā()
  {
    // Does nothing unless Ą() returns true.
    if(isEditing())
    {
      Ď.Ĉ(0);
      Ď.Ċ();
      Ć(false);
      ċ();
    }
  }

  /**
   * Starts drag recording anew by invoking {@link #startDrag(double, double)
   * startDrag(wx, wy)}.
   */
  public void ă(final double wx, final double wy) {
    startDrag(wx, wy);
  }

  /**
   * Updates the rectangle's dimension.
   */
  public void č(final double wx, final double wy)
  {
    updateRect(wx, wy);
    Ď.setMarquee(dragRect);
    Ď.Ċ();
  }

  /**
   * Stops drag recording and calls
   * {@link #ā(Rectangle, boolean) ā(Rectangle, boolean)}.
   * The <code>boolean</code>
   * parameter is <code>false</code>.
   */
  public void Ă(final double wx, final double wy) {
    Ď.Ĉ(0);
    // A copy is passed, so the hook's rectangle is separate from dragRect.
    ā(new Rectangle2D.Double(dragRect.x, dragRect.y, dragRect.width, dragRect.height), false);
    Ć(false);
    ċ();
  }

  /**
   * Stops drag recording and calls
   * {@link #ā(Rectangle, boolean) ā(Rectangle, boolean)}.
   * The <code>boolean</code>
   * parameter is <code>true</code>.
   */
  public void Ĉ(final double wx, final double wy) {
    Ď.Ĉ(0);
    ā(new Rectangle2D.Double(dragRect.x, dragRect.y, dragRect.width, dragRect.height), true);
    Ć(false);
    ċ();
  }

  /**
   * Delegates to {@link #Ă(double, double)
   * Ă(wx, wy)}.
   */
  public void ď(final double wx, final double wy) {
    Ă(wx, wy);
  }

  protected Rectangle2D.Double updateRect(double wx, double wy)
  {
    // Keeps width and height non-negative on either side of the start point. Start (10,10) with
    // the mouse at (4,15) gives x 4, width 6, y 10, height 5.
    Rectangle2D.Double rect = dragRect;
    if(wx < startPoint.x)
    {
      rect.width = startPoint.x - wx;
      rect.x = wx;
    }
    else
    {
      // Moves x back to the start point when the mouse crosses back to its right. The same applies
      // to y below.
      if(rect.x < startPoint.x)
        rect.x = startPoint.x;
      rect.width = wx - startPoint.x;
    }
    if(wy < startPoint.y)
    {
      rect.height = startPoint.y - wy;
      rect.y = wy;
    }
    else
    {
      if(rect.y < startPoint.y)
        rect.y = startPoint.y;
      rect.height = wy - startPoint.y;
    }
    return rect;
  }

  /**
   * Hook method called when a rectangle has just been recorded.
   */
  protected abstract void ā(final Rectangle rect, final boolean isRightMouseButton);

  protected void ā(final Rectangle2D.Double rect, boolean isRight){
    // The casts truncate toward zero, so x 3.7 becomes 3 and width 2.9 becomes 2. The integer
    // rectangle can therefore end up to one unit short.
    ā(new Rectangle((int)rect.x, (int)rect.y, (int)rect.width, (int)rect.height),isRight);

  }
}
