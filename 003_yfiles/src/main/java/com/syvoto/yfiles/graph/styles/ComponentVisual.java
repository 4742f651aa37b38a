package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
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

// Represents a visual that displays the given JComponent in the given graphics context
class ComponentVisual implements IVisual
{
  // The transformation that positions this visual
  private AffineTransform transform;
  // The size of the displayed component
  private SizeD size;
  // The owner of the displayed graphic component
  private AbstractJComponentStyle.ComponentContext owner;
  // The graphic component that the visual represents
  private JComponent component;
  private IModelItem item;

  // Create a new instance
  ComponentVisual( AbstractJComponentStyle.ComponentContext owner, JComponent component, IModelItem item ) {
    super();
    this.owner = owner;
    this.component = component;
    this.item = item;
    // Tags the component with its item so code holding only the component can reach the item.
    this.component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.ITEM_KEY", item);
   }

  @Override
  public void paint(IRenderContext context, Graphics2D g2d) {
    final AffineTransform oldTransform = g2d.getTransform();
    try {
      g2d.transform(this.transform);

      // Translate the graphics back by the offset of the visual relative to the view point, in view coordinates
      CanvasComponent canvasComponent = context.getCanvasComponent();
      PointD viewPoint = canvasComponent.getViewPoint();
      double tx = transform.getTranslateX() - viewPoint.getX();
      double ty = transform.getTranslateY() - viewPoint.getY();
      // Truncated to whole pixels because paintComponent takes int coordinates; the graphics are
      // shifted back by exactly the amount passed as the position below.
      int viewX = (int)(tx * canvasComponent.getZoom());
      int viewY = (int)(ty * canvasComponent.getZoom());
      g2d.translate(-viewX, -viewY);

      // fetch the ComponentRenderPane for drawing
      ComponentRenderPane paintPanel = canvasComponent.lookup(ComponentRenderPane.class);
      // Width and height are truncated too, e.g. 10.9 becomes 10.
      paintPanel.paintComponent(g2d, component, viewX, viewY, (int)size.getWidth(), (int)size.getHeight());
    } finally {
      // Restored in finally so a failing paint still leaves the caller's transform intact.
      g2d.setTransform(oldTransform);
    }
  }

  public void updateBounds( IRenderContext context, IRectangle bounds, AbstractJComponentStyle componentStyle) {
    // Update the affine transformation and the size
    transform = new AffineTransform();
    transform.translate(bounds.getX(), bounds.getY());
    size = RectangleExtensions.toSizeD(bounds);
    putClientProperties(context, component, item, componentStyle);
  }

  public void updateTransform(IRenderContext context, AffineTransform transform, SizeD size, AbstractJComponentStyle componentStyle) {
    // Update the affine transformation and the size
    this.transform = transform;
    this.size = size;
    putClientProperties(context, component, item, componentStyle);
  }

  static void putClientProperties( IRenderContext context, JComponent component, IModelItem item, AbstractJComponentStyle style ) {
    // A null context is allowed; then only the two tag properties are refreshed and the state keys
    // keep their earlier values.
    CanvasComponent canvasComponent = context != null ? context.getCanvasComponent() : null;
    // Update the data tag and style tags
    component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.USER_TAG_KEY", item.getTag());
    component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.STYLE_TAG_KEY", style.getStyleTag());
    if( canvasComponent != null ) {
      // Update the visual state client properties
      IGraphSelection selection = canvasComponent.lookup(IGraphSelection.class);
      // Each state key is written only when its service is found, so a missing service leaves the
      // previous value in place.
      if(selection != null) {
        component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.IS_SELECTED_KEY", selection.isSelected(item));
      }

      HighlightIndicatorManager highlightIndicatorManager = canvasComponent.getInputModeContext()
          .lookup(HighlightIndicatorManager.class);
      if(highlightIndicatorManager != null) {
        component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.IS_HIGHLIGHTED_KEY", highlightIndicatorManager.getSelectionModel().isSelected(item));
      }
      if (canvasComponent instanceof GraphComponent) {
        component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.IS_FOCUSED_KEY", ((GraphComponent) canvasComponent).getFocusIndicatorManager().getFocusedItem() == item);
      }

    }
  }

  // Releases the visual and its owned component if requested.
  void release(IRenderContext context, boolean releaseOwned) {
    // The owner gets the component back only on request; the render pane below disposes it either
    // way.
    if (releaseOwned && owner != null) {
      owner.releaseComponent(context, this.component);
    }
    CanvasComponent canvasComponent = context.getCanvasComponent();
    if(canvasComponent != null) {
      ComponentRenderPane paintPanel = canvasComponent.lookup(ComponentRenderPane.class);
      paintPanel.disposeComponent(component);
    }
  }
}
