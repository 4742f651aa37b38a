package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Instantiates an {@link ICanvasObjectDescriptor} that draws the selection indicator of the edges of a
 * graph.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeSelectionIndicatorInstaller extends EdgeDecorationInstaller {

  /**
   * The key name here is "Pen", unlike "PenKey" in the focus and highlight installers.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey PEN_KEY = new ResourceKey(EdgeSelectionIndicatorInstaller.class, "Pen");

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey BEND_TEMPLATE_KEY =
      new ResourceKey(EdgeSelectionIndicatorInstaller.class, "BendTemplateKey");

  private static final Pen defaultPen;
  private static final IVisualTemplate defaultBendDrawing;

  static {
    // Solid light gray line of width 3, frozen so the shared instance is never modified.
    defaultPen = new Pen(Colors.LIGHT_GRAY, 3);
    defaultPen.setMiterLimit(1.6f);
    defaultPen.freeze();

    // Unlike the other installers, a default bend drawing comes from the canvas resources; it is
    // null if that entry is missing or not an IVisualTemplate.
    final Object dbd = CanvasResources.getResources().get(new ResourceKey("DefaultBendDrawing"));
    defaultBendDrawing = dbd instanceof IVisualTemplate ? (IVisualTemplate) dbd : null;
  }

  /**
   * Looks at the client property {@link #PEN_KEY} to get the pen used to draw the selection indicator.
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
    // A template stored in the client property overrides the one from the canvas resources.
    return value instanceof IVisualTemplate ? ((IVisualTemplate) value) : defaultBendDrawing;
  }
}
