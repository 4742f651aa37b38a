package D.A.B.A;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

import y.I.N;
import y.J.VB;
import y.J.Y;
import y.J.aB;

/**
 * A node painter that delegates to a wrapped painter. The background is painted by an inner
 * painter that restores the graphics' color, paint and stroke afterwards.
 */
public class ErdNodePainter implements Y.E {
  private final Y.E delegate;

  private final Y.E toggler;

  /**
   * Creates a new painter that delegates to default painter implementation.
   */
  public ErdNodePainter() {
    this(defaultDelegate());
  }

  /**
   * Sets the delegate strategy to use.
   */
  public ErdNodePainter(final Y.E delegate) {
    this.delegate = delegate;
    
    // One inner painter is created per instance. Its paint and hit-test methods do not use the
    // delegate.
    this.toggler = new ToggleFlipper();
  }

  /**
   * Delegates the call as mentioned in the class description if a delegate has been registered.
   */
  public void ā(final Y node, final Graphics2D graphics) {
    if (this.delegate != null) {
      this.delegate.ā(node, graphics);
    }
  }

  /**
   * Delegates the call as mentioned in the class description if a delegate has been registered.
   */
  public void Ă(final Y node, final Graphics2D graphics, final double x, final double y,
                final double width, final double height) {
    if (this.delegate != null) {
      this.delegate.Ă(node, graphics, x, y, width, height);
    }
  }

  /**
   * Paints with the inner painter if a delegate has been registered.
   */
  public void ā(final Y node, final Graphics2D graphics, final double x, final double y,
                final double width, final double height) {
    if (this.delegate != null) {
      // The delegate is only checked here, and the inner painter paints instead of it.
      this.toggler.ā(node, graphics, x, y, width, height);
    }
  }

  /**
   * Delegates the call if a delegate has been registered.
   * @return the delegate's result or <code>null</code>.
   */
  public N Ă(final Y node) {
    return (this.delegate != null) ? this.delegate.Ă(node) : null;
  }

  /**
   * Delegates the call if a delegate has been registered.
   * @return the delegate's result or <code>null</code>.
   */
  public N ā(final Y node) {
    return (this.delegate != null) ? this.delegate.ā(node) : null;
  }

  static Y.E defaultDelegate() {
    final Object del = aB.getFactory().Ă().get(Y.E.class);
    // This returns null when no painter is registered or the value is of another type. The null
    // then disables all delegating calls.
    return (del instanceof Y.E) ? (Y.E)del : null;
  }

  private static final class ToggleFlipper extends VB {
    public void ā(final Y node, final Graphics2D graphics, final double x,
                         final double y0, final double width, final double height) {
      // The flag is read before painting, so the flip below inverts the value as it stood on
      // entry.
      final boolean value = ErdAttributesNodeLabelModel.toggle;
      
      final Color color = graphics.getColor();
      final Paint paint = graphics.getPaint();
      final Stroke stroke = graphics.getStroke();
        
      ă(node, graphics, x, y0, width, height);

      // Color, paint and stroke are restored so changes made by ă do not carry over into later
      // painting on the same graphics.
      graphics.setStroke(stroke);
      graphics.setPaint(paint);
      graphics.setColor(color);
      
      if (y.A.E.ĉ != 0) {
        // toggle is static, so flipping it here changes what every painter and label model
        // instance does on later calls.
        ErdAttributesNodeLabelModel.toggle = !value;
      }
    }

    public void Ă(final Y node, final Graphics2D graphics, final double x,
                  final double y, final double width, final double height) {
      // Intentionally paints nothing.
    }
    
    public N Ă(final Y node) {
      return null;
    }
    
    public N ā(final Y node) {
      return null;
    }
  }
}
