package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Instantiates an {@link ICanvasObjectDescriptor} that highlights the edges of a
 * graph.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeHighlightIndicatorInstaller extends EdgeDecorationInstaller {

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey PEN_KEY = new ResourceKey(EdgeHighlightIndicatorInstaller.class, "PenKey");

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey BEND_TEMPLATE_KEY =
      new ResourceKey(EdgeHighlightIndicatorInstaller.class, "BendTemplateKey");

  private static final Pen defaultPen;
  private static final IVisualTemplate defaultBendDrawing;


  static {
    // Light gray dotted line of width 5, frozen so the shared instance is never modified.
    defaultPen = new Pen(Colors.LIGHT_GRAY, 5);
    defaultPen.setMiterLimit(1.6f);
    defaultPen.setDashStyle(DashStyle.getDot());
    defaultPen.freeze();

    // No bend template by default, so the highlight indicator shows the edge path only.
    defaultBendDrawing = null;
  }

  /**
   * Looks at the client property {@link #PEN_KEY} to get the pen used to draw the highlight indicator.
   *
   * @param canvasComponent CanvasComponent
   * @param edge            the edge whose pen is looked up
   * @return the <code>Pen</code> retrieved from the canvas component, or the default pen
   */
  @Override
  protected Pen getPen(final CanvasComponent canvasComponent, final IEdge edge) {
    final Object value = canvasComponent.getClientProperty(PEN_KEY);
    // A client property that is not a Pen is ignored and the default is used.
    return value instanceof Pen ? ((Pen) value) : defaultPen;
  }

  @Override
  protected IVisualTemplate getBendDrawing(
      final CanvasComponent canvasComponent, final IEdge edge) {
    final Object value = canvasComponent.getClientProperty(BEND_TEMPLATE_KEY);
    // Without a template in the client property, the result is null and no bend visuals are drawn.
    return value instanceof IVisualTemplate ? ((IVisualTemplate) value) : defaultBendDrawing;
  }
}
