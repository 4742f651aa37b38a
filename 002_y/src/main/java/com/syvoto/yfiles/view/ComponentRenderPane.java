package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IModelItem;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;

/**
 * An invisible container of a canvas that holds the Swing components which styles use to draw
 * items: a component is added when it is painted for the first time and stays a child of the pane,
 * so that it has a parent for layout and events, until it is disposed. The pane remembers which
 * component shows which item (the item is read from the component's
 * <code>"com.syvoto.yfiles.drawing.AbstractTemplateStyle.ITEM_KEY"</code> client property).
 */
public class ComponentRenderPane extends JComponent {
  /**
   * This must be the same key under which the styles store the item on their components, or
   * getComponent finds nothing.
   */
  static final String ITEM_KEY = "com.syvoto.yfiles.drawing.AbstractTemplateStyle.ITEM_KEY";

  /**
   * Maps each item to the component painted for it last. A later paint with the same item replaces
   * the entry.
   */
  private final Map<Object, JComponent> components = new HashMap<Object, JComponent>();

  /**
   * Creates an empty, invisible pane.
   */
  public ComponentRenderPane() {
    // With no layout manager, the bounds set in paintComponent are never changed by the pane.
    setLayout(null);
    // The pane stays hidden; its children reach the screen only through paintComponent.
    setVisible(false);
  }

  /**
   * Paints the given component into the graphics with its upper left corner at (x, y) and the given
   * size, adding it to this pane first if it is not yet a child.
   */
  public void paintComponent(@Nonnull Graphics g, @Nonnull JComponent component, int x, int y, int width, int height) {
    // Container.add takes the component away from any previous parent, so a component has one
    // parent at a time.
    if (component.getParent() != this) {
      add(component);
    }
    // A component without the item property is painted but is not returned by getComponent.
    Object item = component.getClientProperty(ITEM_KEY);
    if (item != null) {
      components.put(item, component);
    }
    // The bounds are set before validate, so the component lays out its children at the size it is
    // painted with.
    component.setBounds(x, y, width, height);
    component.validate();
    // The child graphics is translated to (x, y) and clipped to the size, so the component paints
    // from its own origin.
    Graphics componentGraphics = g.create(x, y, width, height);
    try {
      component.paint(componentGraphics);
    } finally {
      // Disposed in finally, so the child graphics is released even when painting throws.
      componentGraphics.dispose();
    }
  }

  /**
   * Removes the component from this pane; it is no longer returned for its item.
   */
  public void disposeComponent(@Nonnull JComponent component) {
    if (component.getParent() == this) {
      remove(component);
    }
    // Removing through the values view drops the component's entry without needing its item.
    components.values().remove(component);
  }

  /**
   * Gets the component that was last painted for the given item, or null.
   */
  @Nullable
  public JComponent getComponent(@Nullable IModelItem item) {
    // Null items are never stored, so null maps directly to null.
    return item == null ? null : components.get(item);
  }

  /**
   * Paints nothing: the children are painted only through
   * {@link #paintComponent(Graphics, JComponent, int, int, int, int)}.
   */
  @Override
  public void paint(Graphics g) {
  }

  /**
   * Also paints nothing, so the default update does not clear the area.
   */
  @Override
  public void update(Graphics g) {
  }

  /**
   * Does nothing, so that changes of the children do not repaint the canvas in a loop; the canvas
   * repaints its content itself.
   */
  @Override
  public void invalidate() {
  }

  /**
   * Keeps a painted component from repainting itself through the pane.
   */
  @Override
  public void repaint(long tm, int x, int y, int width, int height) {
  }
}
