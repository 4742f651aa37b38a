package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Defines the default appearance of the focus indicator for edges
 * by implementing {@link com.syvoto.yfiles.view.EdgeDecorationInstaller}.
 * By default, the edge path is drawn with a black dashed pen.
 * The default appearance can be configured via the client properties with the following keys in the {@link com.syvoto.yfiles.view.CanvasComponent}:
 * <ul>
 *   <li>Pen (used for drawing): {@link #PEN_KEY}</li>
 *   <li>Bend drawing: {@link #BEND_TEMPLATE_KEY}</li>
 * </ul>
 * @see FocusIndicatorManager
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeFocusIndicatorInstaller extends EdgeDecorationInstaller {

  // Custom lookup keys for default styles
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey PEN_KEY = new ResourceKey(EdgeFocusIndicatorInstaller.class, "PenKey");

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey BEND_TEMPLATE_KEY = new ResourceKey(EdgeFocusIndicatorInstaller.class, "BendTemplateKey");

  /**
   * The default is frozen because one shared instance serves every canvas that has no PEN_KEY
   * property.
   */
  private static final Pen defaultPen;
  static {
    defaultPen = new Pen(Colors.BLACK);
    defaultPen.setMiterLimit(1.6000000238418579f);
    defaultPen.setDashStyle(DashStyle.getDash());
    defaultPen.freeze();
  }
  /**
   * There is no default bend drawing for focus, so bends are only decorated when BEND_TEMPLATE_KEY
   * supplies a template.
   */
  private static final IVisualTemplate defaultBendTemplate = null;

  @Override
  protected Pen getPen(CanvasComponent canvasComponent, IEdge edge) {
    // A value of any other type, or a missing value, falls back to the default pen.
    Object pen = canvasComponent.getClientProperty(PEN_KEY);
    return pen instanceof Pen ? (Pen)pen : defaultPen;
  }

  @Override
  protected IVisualTemplate getBendDrawing(final CanvasComponent canvasComponent, final IEdge edge) {
    Object bendDrawing = canvasComponent.getClientProperty(BEND_TEMPLATE_KEY);
    return bendDrawing instanceof IVisualTemplate ? (IVisualTemplate)bendDrawing : defaultBendTemplate;
  }
}
