/*
 * Paints a BPMN marker or task type symbol as a Swing icon. The constructor picks a renderer once:
 * markers go through GroupMarkerPainter, the task types Ĉ and ą become envelopes (ą inverted), and
 * any other value gets none. A private TA node carries the colors, black line and white fill at
 * first, which the two color setters change. paintIcon moves that node to the icon's bounds and
 * hands it to the renderer together with the graphics.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

import y.J.TA;

/**
 * Swing icon that shows the BPMN symbol of a marker ({@link AA}) or a task type ({@link TaskType}), e.g.
 * on the labels of choreography participants and messages. The symbol is painted with the icon's
 * own colors; its outline is black.
 */
public class X implements Icon {
  /**
   * Null when the constructor's type has no symbol; paintIcon then returns at once.
   */
  private final T renderer;
  /** Carries the colors and the bounds the symbol is painted with. */
  private final TA node;
  private int width;
  private int height;

  /**
   * Creates an icon for the given marker or task type. A type without a symbol gives an icon that
   * paints nothing.
   */
  public X(final Object type) {
    this.renderer = rendererFor(type);
    this.node = new TA();
    this.node.setLineColor(Color.BLACK);
    this.node.setFillColor(Color.WHITE);
    this.node.setFillColor2(null);
    // The icon is 15 by 15 until setWidth or setHeight changes it.
    this.width = 15;
    this.height = 15;
  }

  private static T rendererFor(final Object type) {
    if (type instanceof AA) {
      return GroupMarkerPainter.rendererOf((AA) type);
    }
    if (TaskType.Ĉ.equals(type)) {
      return new n(false);
    }
    if (TaskType.ą.equals(type)) {
      return new n(true);
    }
    return null;
  }

  /**
   * Sets the width of the icon.
   */
  public void setWidth(final int width) {
    this.width = width;
  }

  /**
   * Sets the height of the icon.
   */
  public void setHeight(final int height) {
    this.height = height;
  }

  /**
   * Sets the fill color of the symbol.
   */
  public void Ă(final Color color) {
    node.setFillColor(color);
  }

  /**
   * Sets the second fill color of the symbol; together with the fill color it gives a gradient.
   */
  public void ă(final Color color) {
    node.setFillColor2(color);
  }

  public int getIconWidth() {
    return width;
  }

  public int getIconHeight() {
    return height;
  }

  public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
    // The renderer takes a Graphics2D, so other graphics contexts paint nothing.
    if (renderer == null || !(g instanceof Graphics2D)) {
      return;
    }
    // The frame is set on every paint because one node is shared by every position the icon is
    // painted at.
    node.setFrame(x, y, width, height);
    renderer.ā(node, (Graphics2D) g, new Rectangle2D.Double(x, y, width, height));
  }
}
