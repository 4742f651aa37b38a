/*
 * Paints an owning canvas component's content with antialiasing and then, if the owner returns
 * overlay text, draws that text near the top-left corner on top of it. The owner held in parent
 * drives both painting and tool tips; this component only adds antialiasing, the text drawing and
 * the Swing wiring.
 */
package com.syvoto.yfiles.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

/**
 * The opaque component that paints the content of its CanvasComponent and, if the
 * CanvasComponent provides one, a text in its top-left corner. Tool tips are delegated
 * to the CanvasComponent.
 */
class CanvasOverlayComponent extends JComponent {

  final CanvasComponent parent;
  final Font font;

  CanvasOverlayComponent(final CanvasComponent component) {
    super.setOpaque(true);
    this.parent = component;
    this.font = new Font("Dialog", Font.PLAIN, 10);
    // Registering with the shared ToolTipManager makes Swing ask this component for tool tip text
    // on hover, which is then forwarded to the owner.
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  @Override
  protected void paintComponent(final Graphics g) {
    // Order matters: the default painting comes first, then the content, then the label, so the
    // label always ends up on top.
    super.paintComponent(g);
    this.paintCanvas(g);
    this.paintLabel(g);
  }

  private void paintCanvas(final Graphics g) {
    // Painting goes to a copy of the Graphics so the hint and anything the owner changes do not
    // leak back to the caller; the copy is released in finally even if painting throws.
    Graphics2D g2d = (Graphics2D) g.create();
    try {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
      parent.paintContent(g2d);
    } finally {
      g2d.dispose();
    }
  }

  private void paintLabel(final Graphics g) {
    Object label = parent.getOverlayText();
    if (label != null) {
      String labelText = label.toString();
      Graphics2D g2d = (Graphics2D) g.create();
      try {
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int fontHeight = fm.getMaxAscent();
        g2d.setColor(Color.WHITE);
        // The text is drawn twice, white and then dark gray shifted one pixel right and down,
        // giving a shadowed look; with a max ascent of 10 the baselines are at y 25 and y 26.
        g2d.drawString(labelText, 5, 15 + fontHeight);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawString(labelText, 6, 16 + fontHeight);
      } finally {
        g2d.dispose();
      }
    }
  }

  @Override
  public JToolTip createToolTip() {
    // The owner creates the tip, but it is bound to this component so it belongs to the overlay
    // the mouse is over.
    JToolTip tip = parent.createToolTip();
    tip.setComponent(this);
    return tip;
  }

  @Override
  public String getToolTipText(final MouseEvent event) {
    return parent.getToolTipText(event);
  }
}
