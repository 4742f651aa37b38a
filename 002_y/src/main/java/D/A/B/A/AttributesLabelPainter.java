/*
 * Paints a node whose first label sits in one of a few positions as a split shape. The region
 * above the label's lower extent is filled with the label's background colour, the rest gets the
 * normal fill or gradient, and a separator line is drawn at that extent. The public class only
 * checks the type and forwards painting and hit tests to a private subclass of t. labelExtent and
 * hasBottomLabel are also used by ErdAttributesNodeLabelModel, so the painter and the label model
 * agree on where the split lies. The shared ErdAttributesNodeLabelModel.toggle flag changes
 * several branches.
 */
package D.A.B.A;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import y.G.k;
import y.I.M;
import y.J.LA;
import y.J.TA;
import y.J.aB;
import y.J.t;
import y.J.wB;

public class AttributesLabelPainter implements TA.K, TA.L {
  public static final byte TYPE_0 = (byte)0x00;
  public static final byte TYPE_1 = (byte)0x01;

  private final TypedPainter painter;

  /** Creates a painter of type {@link #TYPE_1}. */
  public AttributesLabelPainter() {
    this(TYPE_1);
  }

  /**
   * Creates a painter for the given painting type.
   * @param theType One of {@link #TYPE_0} or {@link #TYPE_1}.
   */
  public AttributesLabelPainter(final byte theType) {
    // Only the two declared type bytes are accepted; any other value throws
    // IllegalArgumentException before a painter exists.
    switch (theType) {
      case TYPE_0:
      case TYPE_1:
        painter = new TypedPainter(theType);
        break;
      default:
        throw new IllegalArgumentException("Illegal type: " + theType);
    }
  }

  public void Ă(final LA node, final Graphics2D context) {
    painter.Ă(node, context);
  }

  public void ā(final LA node, final Graphics2D context) {
    painter.ā(node, context);
  }

  public boolean ā(final LA node, final double x, final double y) {
    return painter.ā(node, x, y);
  }


  private static final class TypedPainter extends t {
    TypedPainter(final byte type) {
      super(type);
    }

    /**
     * Labels that use ErdAttributesNodeLabelModel are marked offset-dirty before painting, so
     * their placement is computed again from the current node geometry; when toggle is set, the
     * loop breaks on its first pass and no label is marked.
     */
    public void Ă(final LA node, final Graphics2D context) {
      final boolean toggle = ErdAttributesNodeLabelModel.toggle;
      
      if (node.labelCount() > 0) {
        for (int i = 0, n = node.labelCount(); i < n; ++i) {
          aB label = node.getLabel(i);
          k model = label.getLabelModel();
          if (toggle) {
            break;
          }
          if (model instanceof ErdAttributesNodeLabelModel) {
            label.setOffsetDirty();
          }
        }
      }
      
      super.Ă(node, context);
    }

    protected void ă(final LA node, final Graphics2D context, final Shape shp) {
      final boolean toggle = ErdAttributesNodeLabelModel.toggle;
      
      if (hasBottomLabel(node)) {
        final aB label = node.getLabel();
        final double y = labelExtent(label);
        final Shape oldClip = context.getClip();
        // The bands are based on the current clip bounds, or on the node bounds grown by 10 on
        // each side when there is no clip or toggle is set; e.g. a node at y=0 with height 100
        // gives r from -10 to 110.
        final Rectangle2D r = oldClip == null || toggle ? new Rectangle2D.Double(
            node.getX() - 10, node.getY() - 10,
            node.getWidth() + 20, node.getHeight() + 20) : oldClip.getBounds2D();
        final Rectangle2D.Double bottomClip = new Rectangle2D.Double();

        // Fill the node except the area reserved for the label.
        bottomClip.setFrame(r.getX(), y, r.getWidth(),
                            r.getY() + r.getHeight() - y);
        // clip intersects with the current clip, so oldClip must be restored before the second
        // band, or that band would meet this one and paint nothing; with extent 30 and r from -10
        // to 110, this band covers 30 to 110.
        context.clip(bottomClip);
        super.ă(node, context, shp);

        // Reset the clip.
        context.setClip(oldClip);

        final Color color = context.getColor();

        // After that we fill the node again, but this time limited to the label's area.
        bottomClip.setFrame(r.getX(), r.getY(), r.getWidth(), y - r.getY());
        // The upper band runs from r's top down to the extent, -10 to 30 in the example, and gets
        // the label's background colour instead of the node fill.
        context.clip(bottomClip);
        context.setColor(label.getBackgroundColor());
        context.fill(shp);

        // Reset the color and clip.
        context.setColor(color);
        context.setClip(oldClip);

        // When toggle is set, the normal fill is painted once more over the whole shape after the
        // split fill.
        if (!toggle) {
          return;
        }
      }
      super.ă(node, context, shp);
    }

    protected void Ă(final LA node, final Graphics2D context,
                            final Shape shp) {
      super.Ă(node, context, shp);

      if (hasBottomLabel(node)) {
        final double y = labelExtent(node.getLabel());
        final double y2 = node.getY();
        // The separator is drawn only when the extent lies strictly inside the node's vertical
        // span, so a label reaching past the top or bottom gives no line.
        if (y2 < y && y < y2 + node.getHeight()) {
          final double x1 = node.getX();
          final double x2 = x1 + node.getWidth();
          // A null colour means no line is drawn; the stroke is saved and restored, but the colour
          // is left as set.
          final Color color = ă(node, isSelectedFocused(node, context));
          if (color != null) {
            final Stroke stroke = context.getStroke();
            context.setStroke(node.getLineType());
            context.setColor(color);
            final Line2D.Double b = new Line2D.Double();
            b.setLine(x1, y, x2, y);
            context.draw(b);
            context.setStroke(stroke);
          }
        }
      }
    }

    /**
     * Returns null without a first colour and a plain colour without a second; otherwise a cyclic
     * gradient runs from the left edge at the label extent (or the top when no split applies) to
     * the bottom-right corner, so the gradient starts below the label band.
     */
    protected Paint Ą(final LA node, final boolean isFocused) {
      final Color color1 = Ć(node, isFocused);
      if (color1 == null) {
        return null;
      }
      final Color color2 = Ĉ(node, isFocused);
      if (color2 == null) {
        return color1;
      }

      final double x = node.getX();
      final double y = node.getY();
      final double height = node.getHeight();
      final double startY = hasBottomLabel(node) ? labelExtent(node.getLabel()) : y;

      return new GradientPaint((float) x, (float) startY, color1, (float) (x + node.getWidth()),
                               (float) (y + height), color2, true);
    }

    static boolean isSelectedFocused(final LA node, final Graphics2D context) {
      return node.isSelected() && wB.ą(context);
    }
  }


  /**
   * Sum of the label box's ǂ and ǀ values plus the label distance clamped at zero; e.g. 10 and 20
   * with distance -5 give 30, and with distance 4 give 34.
   */
  static double labelExtent(final aB label) {
    final M box = label.getBox();
    return box.ǂ() + box.ǀ() + Math.max(0, label.getDistance());
  }

  /**
   * True only when the node has a label, the first label's getModel() returns 1 and its position
   * is 102, 117 or 118; a node without labels gives false.
   */
  static boolean hasBottomLabel(final LA node) {
    if (node.labelCount() > 0) {
      final aB label = node.getLabel();
      if (1 == label.getModel()) {
        final byte position = label.getPosition();
        return 102 == position || 117 == position
               || 118 == position;
      }
    }
    return false;
  }
}
