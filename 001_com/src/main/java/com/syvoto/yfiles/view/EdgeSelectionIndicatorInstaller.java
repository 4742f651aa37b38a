package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Defines the default appearance of the selection indicator for edges
 * by implementing {@link EdgeDecorationInstaller}.
 * By default, the edge path is drawn with a light gray pen and the default bend drawing is placed at the bends.
 * The default appearance can be configured via the client properties with the following keys in the {@link com.syvoto.yfiles.view.CanvasComponent}:
 * <ul>
 *   <li>Pen (used for drawing): {@link #PEN_KEY}</li>
 *   <li>Bend drawing: {@link #BEND_TEMPLATE_KEY}</li>
 * </ul>
 * @see SelectionIndicatorManager
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeSelectionIndicatorInstaller extends EdgeDecorationInstaller {
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey PEN_KEY = new ResourceKey(EdgeSelectionIndicatorInstaller.class, "Pen");

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey BEND_TEMPLATE_KEY = new ResourceKey(EdgeSelectionIndicatorInstaller.class, "BendTemplateKey");

  private static final Pen defaultPen;
  static {
    // A 3-wide solid light gray pen, frozen so the shared default cannot be changed.
    defaultPen = new Pen(Colors.LIGHT_GRAY, 3d);
    defaultPen.setMiterLimit(1.6000000238418579f);
    defaultPen.freeze();
  }
  private static final IVisualTemplate defaultBendTemplate;

  static {
    // If the canvas resources contain no IVisualTemplate under this key, the default is null and
    // no bend visuals are drawn.
    Object resource = CanvasResources.getResources().get(new ResourceKey("DefaultBendDrawing"));
    defaultBendTemplate = resource instanceof IVisualTemplate ? (IVisualTemplate)resource : null;
  }
  @Override
  protected Pen getPen(CanvasComponent canvasComponent, IEdge edge) {
    Object pen = canvasComponent.getClientProperty(PEN_KEY);
    return pen instanceof Pen ? (Pen)pen : defaultPen;
  }

  @Override
  protected IVisualTemplate getBendDrawing(final CanvasComponent canvasComponent, final IEdge edge) {
    // A client property of the wrong type is ignored in favor of the shared default template.
    Object bendDrawing = canvasComponent.getClientProperty(BEND_TEMPLATE_KEY);
    return bendDrawing instanceof IVisualTemplate ? (IVisualTemplate)bendDrawing : defaultBendTemplate;
  }
}
