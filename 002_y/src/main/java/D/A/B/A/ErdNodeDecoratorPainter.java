package D.A.B.A;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

import y.I.N;
import y.J.Y;
import y.J.aB;

/**
 * <code>ErdNodeDecoratorPainter</code> is a decorator for an entity/relationship node painter.
 * If the node's content box reports <code>-1</code>, only the entity's background is painted;
 * otherwise painting is delegated to the wrapped node painter.
 */
public class ErdNodeDecoratorPainter implements Y.G, Y.E {
  private final Y.G contextDelegate;
  private final Y.E paintDelegate;

  /**
   * Creates a new painter that delegates to default implementations.
   */
  public ErdNodeDecoratorPainter() {
    // Either default can be null when the factory has no matching registration. The null checks
    // below then turn calls into no-ops.
    this(defaultContextDelegate(), ErdNodePainter.defaultDelegate());
  }

  /**
   * Sets the delegate strategies to use.
   */
  public ErdNodeDecoratorPainter(final Y.G contextDelegate, final Y.E paintDelegate) {
    this.contextDelegate = contextDelegate;
    this.paintDelegate = paintDelegate;
  }

  /**
   * Delegates the call as mentioned in the class description if a paint delegate has been
   * registered.
   */
  public void ā(final Y node, final Graphics2D graphics) {
    // Without a paint delegate nothing is painted, not even the background.
    if (paintDelegate != null) {
      final N contentBox = node.getContentBox();
      // This is an exact comparison with -1.0. Any other value goes straight to the wrapped
      // painter.
      if (contentBox.getUpY() == -1.0d) {
        // Paint only the background shape of the entity.
        final N orientedBox = node.getOrientedBox();
        final double x = orientedBox.getHeight();
        final double y = orientedBox.getAnchorX();
        final double w = orientedBox.getAnchorY() - x;
        ā(node, graphics, y, w, orientedBox.getWidth(), x);
        Ă(node, graphics, y, w, contentBox.getWidth(), contentBox.getHeight());
        // Unless toggle is set, the wrapped painter is skipped on this path. With toggle set, it
        // paints over the background.
        if (!ErdAttributesNodeLabelModel.toggle) {
          return;
        }
      }

      paintDelegate.ā(node, graphics);
    }
  }

  /**
   * Delegates the call as mentioned in the class description if a paint delegate has been
   * registered.
   */
  public void Ă(final Y node, final Graphics2D graphics, final double x, final double y,
                final double width, final double height) {
    if (paintDelegate != null) {
      paintDelegate.Ă(node, graphics, x, y, width, height);
    }
  }

  /**
   * Delegates the call as mentioned in the class description if a paint delegate has been
   * registered.
   */
  public void ā(final Y node, final Graphics2D graphics, final double x, final double y,
                final double width, final double height) {
    if (paintDelegate != null) {
      paintDelegate.ā(node, graphics, x, y, width, height);
    }
  }

  /**
   * Delegates the call as mentioned in the class description if a paint delegate has been
   * registered.
   */
  public N Ă(final Y node) {
    return (paintDelegate != null) ? paintDelegate.Ă(node) : null;
  }

  /**
   * Delegates the call as mentioned in the class description if a paint delegate has been
   * registered.
   */
  public N ā(final Y node) {
    return (paintDelegate != null) ? paintDelegate.ā(node) : null;
  }

  /**
   * Delegates the call to the context delegate if one has been registered.
   */
  public void ā(final Y node, final FontRenderContext context) {
    if (contextDelegate != null) {
      contextDelegate.ā(node, context);
    }
  }

  /**
   * Returns whether the given point lies within the node's oriented box.
   */
  public boolean ā(final Y node, final double x, final double y) {
    // The hit test uses only the oriented box and works even when both delegates are null.
    return node.getOrientedBox().Ă(x, y, true);
  }

  static Y.G defaultContextDelegate() {
    final Object del = aB.getFactory().Ă().get(Y.G.class);
    // This returns null for a missing registration or for a value of another type.
    return (del instanceof Y.G) ? (Y.G) del : null;
  }
}
