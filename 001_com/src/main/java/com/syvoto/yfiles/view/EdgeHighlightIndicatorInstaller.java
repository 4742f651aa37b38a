package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Defines the default appearance of the highlight indicator for edges
 * by implementing {@link com.syvoto.yfiles.view.EdgeDecorationInstaller}.
 * By default, the edge path is drawn with a thick, light gray dotted pen.
 * The default appearance can be configured via the client properties with the following keys in the {@link com.syvoto.yfiles.view.CanvasComponent}:
 * <ul>
 *   <li>Pen (used for drawing): {@link #PEN_KEY}</li>
 *   <li>Bend drawing: {@link #BEND_TEMPLATE_KEY}</li>
 * </ul>
 * @see HighlightIndicatorManager
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeHighlightIndicatorInstaller extends EdgeDecorationInstaller {

  // Custom lookup keys for default styles
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey PEN_KEY = new ResourceKey(EdgeHighlightIndicatorInstaller.class, "PenKey");

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey BEND_TEMPLATE_KEY = new ResourceKey(EdgeHighlightIndicatorInstaller.class, "BendTemplateKey");


  /**
   * A 5-wide light gray dotted pen; it is frozen because the instance is shared by all canvases.
   */
  private static final Pen defaultPen;
  static {
    defaultPen = new Pen(Colors.LIGHT_GRAY, 5d);
    defaultPen.setMiterLimit(1.6000000238418579f);
    defaultPen.setDashStyle(DashStyle.getDot());
    defaultPen.freeze();
  }
  /**
   * Highlighting draws no bend visuals by default, only the path.
   */
  private static final IVisualTemplate defaultBendTemplate = null;

  @Override
  protected Pen getPen(CanvasComponent canvasComponent, IEdge edge) {
    // A non-Pen value or a missing client property means the frozen default is used.
    Object pen = canvasComponent.getClientProperty(PEN_KEY);
    return pen instanceof Pen ? (Pen)pen : defaultPen;
  }

  @Override
  protected IVisualTemplate getBendDrawing(final CanvasComponent canvasComponent, final IEdge edge) {
    Object bendDrawing = canvasComponent.getClientProperty(BEND_TEMPLATE_KEY);
    return bendDrawing instanceof IVisualTemplate ? (IVisualTemplate)bendDrawing : defaultBendTemplate;
  }
}
