package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;

/**
 * Support for input modes that bind keys on their canvas: their key and action maps are put in front
 * of the canvas's own maps while they are installed, and taken out again in any order.
 */
public abstract class AbstractInputMode {
  /**
   * Puts <code>inputMap</code> in front of the focused-state input map of <code>component</code>.
   */
  public static void installInputMap(@Nonnull JComponent component, @Nonnull InputMap inputMap) {
    // Link to the current head before replacing it, so keys this map lacks still fall through to
    // the component's map.
    inputMap.setParent(component.getInputMap(JComponent.WHEN_FOCUSED));
    component.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
  }

  /**
   * Takes <code>inputMap</code> out of the focused-state input map chain of <code>component</code>.
   */
  public static void uninstallInputMap(@Nonnull JComponent component, @Nonnull InputMap inputMap) {
    InputMap head = component.getInputMap(JComponent.WHEN_FOCUSED);
    if (head == inputMap) {
      // When inputMap is the head, its parent becomes the component's map.
      component.setInputMap(JComponent.WHEN_FOCUSED, inputMap.getParent());
    } else {
      // Otherwise find the map whose parent is inputMap and bridge over it; if inputMap is not in
      // the chain, the chain stays as it is.
      for (InputMap map = head; map != null; map = map.getParent()) {
        if (map.getParent() == inputMap) {
          map.setParent(inputMap.getParent());
          break;
        }
      }
    }
    // Cut the link so the removed map no longer delegates and can be installed again.
    inputMap.setParent(null);
  }

  /**
   * Puts <code>actionMap</code> in front of the action map of <code>component</code>.
   */
  public static void installActionMap(@Nonnull JComponent component, @Nonnull ActionMap actionMap) {
    // Same chaining as for input maps: keys this map lacks fall through to the former action map.
    actionMap.setParent(component.getActionMap());
    component.setActionMap(actionMap);
  }

  /**
   * Takes <code>actionMap</code> out of the action map chain of <code>component</code>.
   */
  public static void uninstallActionMap(@Nonnull JComponent component, @Nonnull ActionMap actionMap) {
    ActionMap head = component.getActionMap();
    if (head == actionMap) {
      component.setActionMap(actionMap.getParent());
    } else {
      for (ActionMap map = head; map != null; map = map.getParent()) {
        if (map.getParent() == actionMap) {
          map.setParent(actionMap.getParent());
          break;
        }
      }
    }
    // Cut the link so the removed map can be installed again.
    actionMap.setParent(null);
  }
}
