package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.markup.icons.MarkupIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

/**
 * Toolbar button that shows a color under its brush icon. A click opens a color chooser; a
 * confirmed choice becomes the button's color and is announced as a {@link #COLOR_CHOSEN_PROPERTY}
 * property change. {@link #setColor(Color)} only changes what the button shows and fires nothing.
 */
public abstract class ColorButton extends JButton {
   private static final long serialVersionUID = 2967021517011906440L;

   /** Property fired when the user has chosen a color (old and new value are the colors). */
   public static final String COLOR_CHOSEN_PROPERTY = "colorChosen";

   private static final int BAR_HEIGHT = 4;

   private Color _color;
   private final ImageIcon _brushIcon;

   protected ColorButton(Color color, ImageIcon brushIcon) {
      _color = color;
      _brushIcon = brushIcon;
      setIcon(new ColorIcon());
      addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            chooseColor();
         }
      });
   }

   /** Shows the given color (null meaning none); fires no event. */
   public void setColor(Color color) {
      // Null is accepted and shown as the crossed-out bar.
      _color = color;
      repaint();
   }

   /** Whether "no color" (null, i.e. transparent) can be chosen. */
   protected abstract boolean allowsNoColor();

   private void chooseColor() {
      // Without a current color the chooser starts at white.
      JColorChooser chooser = new JColorChooser(_color != null ? _color : Color.white);
      Object[] options = allowsNoColor() ? new Object[] { "OK", "No Color", "Cancel" } : new Object[] { "OK",
            "Cancel" };
      // The result is an index into options; closing the dialog gives CLOSED_OPTION (-1), which
      // ends up in the cancel branch.
      int result = JOptionPane.showOptionDialog(this, chooser, getToolTipText(), JOptionPane.DEFAULT_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
      Color chosen;
      // Index 1 means "No Color" only when it is offered; otherwise it is "Cancel", hence the
      // allowsNoColor check.
      if (result == 0) {
         chosen = chooser.getColor();
      } else if (allowsNoColor() && result == 1) {
         chosen = null;
      } else {
         // cancelled or closed
         return;
      }
      Color old = _color;
      setColor(chosen);
      // Choosing the color already shown sends nothing, except for "no color" again (null/null).
      firePropertyChange(COLOR_CHOSEN_PROPERTY, old, chosen);
   }

   /** Brush icon over a bar in the current color; no color is shown as a crossed-out bar. */
   private class ColorIcon implements Icon {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
         _brushIcon.paintIcon(c, g, x, y);
         int barY = y + _brushIcon.getIconHeight();
         int w = getIconWidth();
         // A disabled button shows a grey bar whatever its color.
         if (!c.isEnabled()) {
            g.setColor(Color.lightGray);
            g.fillRect(x, barY, w, BAR_HEIGHT);
         } else if (_color != null) {
            g.setColor(_color);
            g.fillRect(x, barY, w, BAR_HEIGHT);
         } else {
            g.setColor(Color.white);
            g.fillRect(x, barY, w, BAR_HEIGHT);
            g.setColor(Color.red);
            // Red diagonal from bottom-left to top-right marks the transparent choice.
            g.drawLine(x, barY + BAR_HEIGHT - 1, x + w - 1, barY);
         }
         g.setColor(Color.gray);
         // The border is drawn last, over the bar; drawRect covers one pixel more than its size,
         // hence w - 1 and BAR_HEIGHT - 1.
         g.drawRect(x, barY, w - 1, BAR_HEIGHT - 1);
      }

      @Override
      public int getIconWidth() {
         // At least 16 pixels wide, so the bar stays visible under a narrow brush icon.
         return Math.max(_brushIcon.getIconWidth(), 16);
      }

      @Override
      public int getIconHeight() {
         return _brushIcon.getIconHeight() + BAR_HEIGHT;
      }
   }

   /** Button for fill colors; a fill may be left out (transparent). */
   public static class BackgroundColorButton extends ColorButton {
      private static final long serialVersionUID = -3197934617093893364L;

      public BackgroundColorButton(Color color) {
         super(color, MarkupIcons.BRUSH);
      }

      @Override
      protected boolean allowsNoColor() {
         return true;
      }
   }

   /** Button for line and text colors, which always have a color. */
   public static class ForegroundColorButton extends ColorButton {
      private static final long serialVersionUID = -8040722870233981624L;

      public ForegroundColorButton(Color color) {
         super(color, MarkupIcons.BRUSH_MIRROR);
      }

      @Override
      protected boolean allowsNoColor() {
         return false;
      }
   }
}
