package com.syvoto.yfiles.view;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base infrastructure for managers on a {@link CanvasComponent} that handle the creation and removal of canvas objects.
 * @param <T> The type of the items represented by the canvas objects.
 */
public abstract class CanvasObjectManager< T>  {
  /**
   * An item whose canvas object was created as null is still stored, so it is not created again
   * until it is removed.
   */
  private final HashMap<T, __> canvasObjects = new HashMap<>();

  private boolean enabled = true;

  protected CanvasObjectManager() {}

  private CanvasComponent canvas;
  @Nullable
  public final CanvasComponent getCanvas(){
    return canvas;
  }
  protected final void setCanvas(@Nullable CanvasComponent value){
    canvas = value;
  }

  /**
   * Installs the object by setting the canvas.
   */
  public void install(@Nonnull CanvasComponent canvas){
    if(canvas==null){
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("canvas");
    }
    setCanvas(canvas);
  }

  /**
   * Uninstalls the object by clearing the canvas.
   */
  public void uninstall(@Nonnull CanvasComponent canvas){
    // The canvas argument is ignored; the canvas is always cleared.
    setCanvas(null);
  }

  public final boolean isEnabled(){
    return enabled;
  }
  public final void setEnabled(boolean value){
    // The hooks run only on an actual change, so setting the same value twice calls neither of
    // them.
    if(enabled != value){
      enabled = value;
      if(enabled){
        onEnable();
      }
      else {
        onDisable();
      }
    }
  }

  /**
   * Is called when this instance gets enabled.
   */
  protected abstract void onEnable();

  /**
   * Is called when this instance gets disabled.
   */
  protected abstract void onDisable();

  /**
   * Returns  an {@link e} for the specified item.
   */
  @Nullable
  protected abstract e getFactory(T item);

  /**
   * Returns  a {@link GB} for the specified item
   */
  @Nullable
  protected abstract GB getDescriptor(T item);

  /**
   * Returns  the {@link __} for the item, creating it if this instance is enabled.
   */
  @Nullable
  protected __ getCanvasObject(T item){
    com.syvoto.yfiles.utils.w<__> canvasObject = new com.syvoto.yfiles.utils.w<__>();
    if(!com.syvoto.yfiles.utils.g.ā(canvasObjects, item, canvasObject)) {
      // When disabled, nothing is created or stored, and the call returns null while still asking
      // for a repaint.
      if(isEnabled()) {
        canvasObject.ą = createCanvasObject(item);
        canvasObjects.put(item, canvasObject.ą);
      }
      CanvasComponent canvas = getCanvas();
      if(canvas!=null){
        canvas.repaint();
      }
    }
    return canvasObject.ą;
  }

  /**
   * Removes the canvas object for the item.
   */
  protected void removeCanvasObject(T item){
    com.syvoto.yfiles.utils.w<__> canvasObject = new com.syvoto.yfiles.utils.w<>();
    if(com.syvoto.yfiles.utils.g.ā(canvasObjects, item, canvasObject) && canvasObject.ą != null){
      disposeCanvasObject(canvasObject.ą);
    }
    canvasObjects.remove(item);
    CanvasComponent canvas = getCanvas();
    if(canvas!=null){
      canvas.repaint();
    }
  }

  /**
   * Creates the canvas objects for the new item.
   */
  @Nullable
  protected __ createCanvasObject(T item){
    e factory = getFactory(item);
    if(factory==null){
      return null;
    }
    GB descriptor = getDescriptor(item);
    if(descriptor==null){
      return null;
    }
    // This relies on a canvas being installed; without one, getCanvas() returns null here.
    return factory.addCanvasObject(getCanvas().getCanvasContext(), descriptor, item);
  }

  /**
   * Disposes the canvas object that is no longer needed.
   */
  protected void disposeCanvasObject(@Nonnull __ co){
    co.И();
  }
}
