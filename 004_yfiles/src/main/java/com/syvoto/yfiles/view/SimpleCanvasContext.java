/*
 * Holds a fixed zoom and hit test radius as an ICanvasContext, optionally with the canvas
 * component they came from. The one-argument constructor copies the component's current values, so
 * later zoom changes are not seen.
 */
package com.syvoto.yfiles.view;

class SimpleCanvasContext implements ICanvasContext {
  private final CanvasComponent canvasComponent;
  private final double zoom;
  private final double hitTestRadius;

  public SimpleCanvasContext(CanvasComponent canvasComponent) {
    this(canvasComponent, canvasComponent.getZoom(), canvasComponent.getHitTestRadius()); 
  }

  
  public SimpleCanvasContext(double zoom, double hitTestRadius) {
    this(null, zoom, hitTestRadius);
  }

  
  @SuppressWarnings({"SameParameterValue"})
  public SimpleCanvasContext(CanvasComponent canvasComponent, double zoom, double hitTestRadius) {
    this.hitTestRadius = hitTestRadius;
    this.zoom = zoom;
    this.canvasComponent = canvasComponent;
  }

  
  @Override
  public final double getZoom() {
    return zoom;
  }

  
  @Override
  public final double getHitTestRadius() {
    return hitTestRadius;
  }

  
  @Override
  public final CanvasComponent getCanvasComponent() {
    return canvasComponent;
  }

  
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // A request for CanvasComponent returns the stored component, which is null after the
    // two-number constructor. Any other type returns this context if it implements that type, and
    // null otherwise.
    if (type == CanvasComponent.class) return (TLookup) canvasComponent;
    return type.isInstance(this) ? (TLookup) this : null;
  }
}
