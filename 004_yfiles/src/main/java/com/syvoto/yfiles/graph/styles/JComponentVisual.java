package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ComponentRenderPane;
import com.syvoto.yfiles.view.GraphComponent;
import com.syvoto.yfiles.view.HighlightIndicatorManager;
import com.syvoto.yfiles.view.IGraphSelection;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * Specialized visual which is used to display the visual component for JComponent-based styles.
 */
class JComponentVisual implements IVisual {
  private JComponent component;
  private IModelItem item;
  private AffineTransform transform;
  private SizeD size;

  /**
   * Creates a new instance that renders the given component instance
   * 
   * @param component The component to render
   * @param item The item that is rendered
   */
  JComponentVisual(JComponent component, IModelItem item) {
    this.component = component;
    this.item = item;
    // The item is stored under a fixed string key so the component can find the item it renders.
    // The state keys below use the same naming.
    component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.ITEM_KEY", item);
  }

  @Override
  public void paint(IRenderContext context, Graphics2D previous) {
    // The transform is restored in finally, so the shared graphics leaves this method unchanged
    // even when painting throws.
    AffineTransform previousTransform = previous.getTransform();
    try {
      previous.transform(transform);

      // compute the offset between the component's top-left and the top left of the view port. Considering zoom here
      CanvasComponent canvasComponent = context.getCanvasComponent();
      PointD viewPoint = canvasComponent.getViewPoint();
      // The offset is measured in world units, then converted to pixels by the zoom and truncated
      // to int. For example, translate 150, view point 100 and zoom 2 give 100 pixels. The
      // graphics is shifted back by that amount, and the same offset is passed to the pane.
      double tx = (transform.getTranslateX() - viewPoint.getX());
      double ty = (transform.getTranslateY() - viewPoint.getY());

      int offsetX = (int) (tx * canvasComponent.getZoom());
      int offsetY = (int) (ty * canvasComponent.getZoom());
      previous.translate(-offsetX, -offsetY);
      ComponentRenderPane pane = canvasComponent.lookup(ComponentRenderPane.class);
      // The size is truncated to whole pixels. This needs setBounds or setTransformAndSize to have
      // run first, or transform and size are still null.
      pane.paintComponent(previous, component, offsetX, offsetY, (int) (size.getWidth()), (int) (size.getHeight()));
    } finally {
      previous.setTransform(previousTransform);
    }
  }

  /**
   * Updates the size and location of the visual. Additionally, the properties of the component are updated depending
   * on the node's or edge's state (e.g. selection, highlighting, tag).
   * 
   * @param context The current render context
   * @param rect Rectangle that represents the shape the visual should occupy
   * @param style The style the component is used for
   */
  void setBounds(IRenderContext context, IRectangle rect, AbstractJComponentStyle style) {
    // The transform only translates to the top-left corner; the size is kept separately.
    transform = new AffineTransform();
    transform.translate(rect.getX(), rect.getY());
    size = rect.toSizeD();
    applyStateProperties(context, component, item, style);
  }

  /**
   * Updates the transform and size of the visual. Additionally, the properties of the component are updated depending
   * on the node's or edge's state (e.g. selection, highlighting, tag).
   * 
   * @param context The current render context
   * @param transform The transform for this visual
   * @param size The desired size of the component
   * @param style The style the component is used for
   */
  void setTransformAndSize(IRenderContext context, AffineTransform transform, SizeD size, AbstractJComponentStyle style) {
    this.transform = transform;
    this.size = size;
    applyStateProperties(context, component, item, style);
  }

  /**
   * Updates the given component's properties regarding the given item's state.
   * 
   * @param context The context for this component
   * @param component The component whose properties are updated
   * @param item The item this component is used for
   * @param style The style the component is used for
   */
  static void applyStateProperties(IRenderContext context, JComponent component, IModelItem item,
                                   AbstractJComponentStyle style) {
    // The context may be null. The tag and style tag are still written, but selection, highlight
    // and focus are updated only with a canvas, and each only when its lookup succeeds. Otherwise
    // the previous values stay on the component.
    CanvasComponent canvas = context != null ? context.getCanvasComponent() : null;

    component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.USER_TAG_KEY", item.getTag());
    component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.STYLE_TAG_KEY", style.getStyleTag());

    if (canvas != null) {
      IGraphSelection graphSelection = canvas.lookup(IGraphSelection.class);
      if (graphSelection != null) {
        component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.IS_SELECTED_KEY",
            graphSelection.isSelected(item));
      }

      HighlightIndicatorManager indicatorManager = canvas.getInputModeContext().lookup(HighlightIndicatorManager.class);
      if (indicatorManager != null) {
        component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.IS_HIGHLIGHTED_KEY",
            indicatorManager.getSelectionModel().isSelected(item));
      }

      if (canvas instanceof GraphComponent) {
        // The focused item is compared by identity.
        component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.IS_FOCUSED_KEY",
            ((GraphComponent) canvas).getFocusIndicatorManager().getFocusedItem() == item);
      }
    }
  }

  /**
   * Disposes the component at the render pane of the canvas.
   * 
   * @param context The context for this component
   */
  void dispose(IRenderContext context) {
    // Without a canvas the component is not disposed at any pane.
    CanvasComponent canvasComponent = context.getCanvasComponent();
    if (canvasComponent != null) {
      ComponentRenderPane pane = canvasComponent.lookup(ComponentRenderPane.class);
      pane.disposeComponent(component);
    }
  }
}
