package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Instantiates an {@link ICanvasObjectDescriptor} that draws the focus indicator of the edges of a graph.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeFocusIndicatorInstaller extends EdgeDecorationInstaller {

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey PEN_KEY = new ResourceKey(EdgeFocusIndicatorInstaller.class, "PenKey");

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey BEND_TEMPLATE_KEY =
      new ResourceKey(EdgeFocusIndicatorInstaller.class, "BendTemplateKey");

  /**
   * Shared frozen default used when no Pen is stored under PEN_KEY.
   */
  private static final Pen defaultPen;
  private static final IVisualTemplate defaultBendDrawing;


  static {
    // Black dashed line at the default width; frozen so the shared instance is never modified.
    defaultPen = new Pen(Colors.BLACK);
    defaultPen.setMiterLimit(1.6f);
    defaultPen.setDashStyle(DashStyle.getDash());
    defaultPen.freeze();
    // No bend template by default, so the focus indicator shows the edge path only.
    defaultBendDrawing = null;
  }

  /**
   * Looks at the client property {@link #PEN_KEY} to get the pen used to draw the focus indicator.
   *
   * @param canvasComponent CanvasComponent
   * @param edge            the edge whose pen is looked up
   * @return the {@link Pen} retrieved from the canvas component, or the default pen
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
