package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.EmptyEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;

import java.util.ArrayList;

/**
 * Utility class to coordinate the keeping a collection of objects synchronized with
 * ICanvasObjects added to the given ICanvasObjectGroup.
 * This class takes care of updating ICanvasObject.getUserObject property to correspond to T object of the collection.
 *
 * @param <T> The type of objects managed.
 */
final class CanvasObjectCollection<T> {
  private ICanvasObjectGroup group;
  private ICanvasObjectDescriptor descriptor;
  private CanvasComponent canvasComponent;
  /**
   * Holds one canvas object per item, in item order; the i-th object's user object is the i-th
   * item from the last setItems call.
   */
  private final ArrayList<ICanvasObject> canvasObjects = new ArrayList<ICanvasObject>();


  /**
   * The group into which to put the {@link ICanvasObject}s corresponding to the items;
   * if it is null, the root group of the canvas component is used.
   */
  public final ICanvasObjectGroup getGroup() {
    return group;
  }

  public final void setGroup(ICanvasObjectGroup value) {
    if (group != value) {
      group = value;
      // Moves existing objects to the new group, falling back to the root group when the value is
      // null, so the objects never end up without a parent.
      if (canvasObjects.size() > 0) {
        for (ICanvasObject co : canvasObjects) {
          co.setGroup(group != null ? group : getCanvasComponent().getRootGroup());
        }
      }
    }
  }

  /**
   * The descriptor the {@link ICanvasObject}s corresponding to the items will be created with.
   */
  public final ICanvasObjectDescriptor getDescriptor() {
    return descriptor;
  }

  public final void setDescriptor(ICanvasObjectDescriptor value) {
    if (descriptor != value) {
      descriptor = value;
      if (canvasObjects.size() > 0) {
        // A descriptor cannot be swapped on an existing canvas object, so the current user objects
        // are captured, all objects are removed and then recreated with the new descriptor.
        ArrayList<T> objects = new ArrayList<T>();
        for (ICanvasObject co : canvasObjects) {
          objects.add((T) co.getUserObject());
        }
        clear();
        setItems(objects);
      }
    }
  }

  public final CanvasComponent getCanvasComponent() {
    return canvasComponent;
  }

  public final void setCanvasComponent(CanvasComponent value) {
    canvasComponent = value;
  }

  /**
   * Synchronizes the underlying collection with an external source of objects.
   * This method may be used if the items in the collection can change overtime.
   */
  public final void setItems(Iterable<T> value) {
    int i = 0;
    for (IEnumerator enumerator = CollectionExtensions.getEnumerator(value); enumerator.moveNext(); ) {
      Object item = enumerator.current();
      int count = canvasObjects.size();
      // Existing objects are reused by position, so only the surplus or shortfall causes adds or
      // removes.
      if (count > i) {
        //there are already that many canvas objects
        //simply update the user object
        canvasObjects.get(i).setUserObject(item);
      } else {
        ICanvasObjectGroup g = getGroup();
        //create a new one
        ICanvasObject co = (g != null ? g : getCanvasComponent().getRootGroup()).addChild(
            item,
            getDescriptor());
        canvasObjects.add(co);
      }
      i++;
    }
    //if the size of the source collection changed, update the display objects
    while (canvasObjects.size() > i) {
      canvasObjects.get(canvasObjects.size() - 1)
          .remove();
      canvasObjects.remove(canvasObjects.size() - 1);
    }
  }

  public final void clear() {
    setItems(EmptyEnumerable.getInstance());
  }
}
