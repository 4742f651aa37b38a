/*
 * Builds a collection model manager over an observable collection holding one string and binds it
 * to a new canvas group. It then toggles setEnabled to check that the item's canvas object exists,
 * goes away and comes back.
 */
package com.syvoto.yfiles.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.syvoto.yfiles.utils.ObservableCollection;

import org.junit.Test;

public class CollectionModelManagerTest {
  /**
   * Disabling the manager takes the canvas objects of the items away; enabling it again brings
   * them back.
   */
  @Test
  public void disablingRemovesAndEnablingRestoresTheCanvasObjects() {
    CanvasComponent canvas = new CanvasComponent();
    ObservableCollection<String> model = new ObservableCollection<>();
    model.add("item");
    CollectionModelManager<String> manager = new CollectionModelManager<>(String.class, model);
    manager.setCanvasGroup(canvas.getRootGroup().addGroup());
    // The item was in the model before the group was set, and its canvas object must exist at
    // once.
    assertNotNull(manager.getCanvasObject("item"));

    manager.setEnabled(false);
    assertNull(manager.getCanvasObject("item"));
    manager.setEnabled(true);
    assertNotNull(manager.getCanvasObject("item"));
  }
}
