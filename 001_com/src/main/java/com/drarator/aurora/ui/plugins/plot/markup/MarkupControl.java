package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Connects the MarkupToolBar widgets to a MarkupLayer. It holds the drawing mode and the default
 * colors, line weight and font given to newly drawn shapes. Attribute edits apply to the selected
 * shape if it supports them, and to the defaults when nothing is selected. While a drawing mode is
 * on, the layer gets a mouse listener that draws a new shape by dragging.
 */
public class MarkupControl {

   public enum DrawingMode {
      OFF, RECTANGLE, LINE, TEXT_BOX
   }

   /** Size given to a rectangle or text box created by a click instead of a drag. */
   private static final int DEFAULT_WIDTH = 100;
   private static final int DEFAULT_HEIGHT = 40;
   /** Drags shorter than this (in both directions) count as a click. */
   private static final int MIN_DRAG = 3;

   /**
    * Drawing starts OFF, so no layer gets a drawing listener until a mode button other than OFF is
    * selected.
    */
   private DrawingMode _drawingMode = DrawingMode.OFF;
   /**
    * Starts null and is passed as is to new rectangles and text boxes by createShape.
    */
   private Color _backgroundColor = null;
   private Color _foregroundColor = Color.black;
   private float _lineWeight = 1.0f;
   private Font _font = new Font(Font.DIALOG, Font.PLAIN, 12);
   private MarkupToolBar _attachedToolBar;
   /** One drawing listener per layer, installed only while a drawing mode is on. */
   private final Map<MarkupLayer, DrawingListener> _drawingListeners = new HashMap<MarkupLayer, DrawingListener>();

   public Color getBackgroundColor() {
      return _backgroundColor;
   }

   public Color getForegroundColor() {
      return _foregroundColor;
   }

   public float getLineWeight() {
      return _lineWeight;
   }

   public Font getFont() {
      return _font;
   }

   public void setAttachedToolBar(MarkupToolBar toolBar) {
      _attachedToolBar = toolBar;
   }

   public void attachToModeButton(final JToggleButton button, final DrawingMode mode, final MarkupLayer layer) {
      button.setSelected(mode == _drawingMode);
      button.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // A toggle fires when it is deselected too; only the newly selected button switches
            // the mode, so leaving a mode depends on another button being selected.
            if (button.isSelected()) {
               setDrawingMode(mode, layer);
            }
         }
      });
   }

   public void attachToBackgroundButton(ColorButton button, final MarkupLayer layer) {
      button.addPropertyChangeListener(ColorButton.COLOR_CHOSEN_PROPERTY, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            Color color = (Color) evt.getNewValue();
            MarkupComponent selected = layer.getSelectionModel().getSelected();
            // With no selection the color becomes the default for new shapes; a selected shape
            // without a background color is left alone and the default does not change either.
            if (selected == null) {
               _backgroundColor = color;
            } else if (selected.getShape() instanceof MarkupShape.BackgroundColorShape) {
               ((MarkupShape.BackgroundColorShape) selected.getShape()).setBackgroundColor(color);
            }
         }
      });
   }

   public void attachToForegroundButton(ColorButton button, final MarkupLayer layer) {
      button.addPropertyChangeListener(ColorButton.COLOR_CHOSEN_PROPERTY, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            Color color = (Color) evt.getNewValue();
            MarkupComponent selected = layer.getSelectionModel().getSelected();
            if (selected == null) {
               _foregroundColor = color;
            } else if (selected.getShape() instanceof MarkupShape.ForegroundColorShape) {
               ((MarkupShape.ForegroundColorShape) selected.getShape()).setForegroundColor(color);
            }
         }
      });
   }

   public void attachToWeightCombo(final JComboBox combo, final MarkupLayer layer) {
      combo.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            Object item = combo.getSelectedItem();
            // Null (no selection) or any non-numeric item is ignored.
            if (!(item instanceof Number)) {
               return;
            }
            float weight = ((Number) item).floatValue();
            MarkupComponent selected = layer.getSelectionModel().getSelected();
            if (selected == null) {
               _lineWeight = weight;
            } else if (selected.getShape() instanceof MarkupShape.LineWeightShape) {
               MarkupShape.LineWeightShape shape = (MarkupShape.LineWeightShape) selected.getShape();
               // The toolbar sets the combo to the shape's weight on selection; that needs no edit.
               if (shape.getLineWeight() != weight) {
                  shape.setLineWeight(weight);
               }
            }
         }
      });
   }

   public void attachToFontButton(FontButton button, final MarkupLayer layer) {
      button.addFontListener(new FontButtonListener() {
         @Override
         public void fontChanged(Font newFont) {
            // A null font changes neither the defaults nor the selected shape.
            if (newFont == null) {
               return;
            }
            MarkupComponent selected = layer.getSelectionModel().getSelected();
            if (selected == null) {
               _font = newFont;
            } else if (selected.getShape() instanceof MarkupShape.FontShape) {
               ((MarkupShape.FontShape) selected.getShape()).setFont(newFont);
            }
         }
      });
   }

   public void attachToDeleteButton(JButton button, final MarkupLayer layer) {
      // Starts enabled only when something is selected at attach time.
      button.setEnabled(layer.getSelectionModel().getSelected() != null);
      button.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            MarkupComponent selected = layer.getSelectionModel().getSelected();
            if (selected != null) {
               layer.getLogic().removeMarkupShape(selected.getShape());
            }
         }
      });
   }

   /**
    * Switches the mode; any other mode than OFF clears the selection and lets the layer take mouse
    * events on empty space for drawing, OFF gives them back to the plot below.
    */
   private void setDrawingMode(DrawingMode mode, MarkupLayer layer) {
      _drawingMode = mode;
      // The layer's old listener is removed first, so switching between two drawing modes never
      // leaves two listeners on the layer.
      DrawingListener listener = _drawingListeners.remove(layer);
      if (listener != null) {
         layer.removeMouseListener(listener);
         layer.removeMouseMotionListener(listener);
      }
      if (mode == DrawingMode.OFF) {
         // A null cursor makes the layer use its parent's cursor again.
         layer.setCursor(null);
      } else {
         // With the selection cleared, toolbar edits made while drawing change the defaults that
         // createShape hands to the next shape.
         layer.getSelectionModel().clearSelection();
         listener = new DrawingListener(layer);
         _drawingListeners.put(layer, listener);
         layer.addMouseListener(listener);
         layer.addMouseMotionListener(listener);
         layer.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
      }
   }

   /** Creates a new shape of the current mode with the default attributes. */
   private MarkupShape createShape() {
      // OFF gives null, and mousePressed then ignores the press.
      switch (_drawingMode) {
      case RECTANGLE: {
         MarkupRectangle rect = new MarkupRectangle();
         rect.setForegroundColor(_foregroundColor);
         rect.setBackgroundColor(_backgroundColor);
         rect.setLineWeight(_lineWeight);
         return rect;
      }
      // A line gets no background color and no font.
      case LINE: {
         MarkupLine line = new MarkupLine();
         line.setForegroundColor(_foregroundColor);
         line.setLineWeight(_lineWeight);
         return line;
      }
      case TEXT_BOX: {
         MarkupTextBox textBox = new MarkupTextBox();
         textBox.setForegroundColor(_foregroundColor);
         textBox.setBackgroundColor(_backgroundColor);
         textBox.setFont(_font);
         return textBox;
      }
      default:
         return null;
      }
   }

   /**
    * Draws one shape per press-drag-release on the layer. When done, the new shape is selected and
    * the toolbar (or, without one, this control) goes back to normal mode.
    */
   private class DrawingListener extends MouseInputAdapter {
      private final MarkupLayer _layer;
      private Point _start;
      private MarkupShape _shape;

      DrawingListener(MarkupLayer layer) {
         _layer = layer;
      }

      @Override
      public void mousePressed(MouseEvent e) {
         // Only a left press starts a shape; other buttons leave the event for other listeners.
         if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
         }
         _shape = createShape();
         if (_shape == null) {
            return;
         }
         _start = PlotPanelZoomUtil.getRealPoint(e);
         _shape.setVisible(true);
         // Bounds are set before adding, since the layer asks for the screen bounds at once.
         _layer.getLogic().setScreenBounds(_shape, _start.x, _start.y, _start.x, _start.y);
         _layer.getLogic().addMarkupShape(_shape);
         e.consume();
      }

      @Override
      public void mouseDragged(MouseEvent e) {
         if (_shape == null) {
            return;
         }
         Point p = PlotPanelZoomUtil.getRealPoint(e);
         // The press point stays the first corner and the mouse the second, so a line keeps its
         // direction when dragged left or up.
         _layer.getLogic().setScreenBounds(_shape, _start.x, _start.y, p.x, p.y);
         e.consume();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
         if (_shape == null) {
            return;
         }
         // _shape is cleared before the work below, so any later event from this gesture is
         // ignored by mouseDragged and mouseReleased.
         MarkupShape shape = _shape;
         _shape = null;
         Point p = PlotPanelZoomUtil.getRealPoint(e);
         // A click counts as less than 3 pixels of movement on both axes. For example, press at
         // (10,10) and release at (12,11) gives a rectangle from (10,10) to (110,50).
         if (Math.abs(p.x - _start.x) < MIN_DRAG && Math.abs(p.y - _start.y) < MIN_DRAG) {
            if (shape instanceof MarkupLine) {
               // a click draws no line
               _layer.getLogic().removeMarkupShape(shape);
               e.consume();
               return;
            }
            p = new Point(_start.x + DEFAULT_WIDTH, _start.y + DEFAULT_HEIGHT);
         }
         _layer.getLogic().setScreenBounds(shape, _start.x, _start.y, p.x, p.y);
         // The new shape is selected so the next toolbar edits apply to it rather than to the
         // defaults.
         _layer.selectComponentForShape(shape);
         if (_attachedToolBar != null) {
            _attachedToolBar.selectNormalMode();
         } else {
            setDrawingMode(DrawingMode.OFF, _layer);
         }
         e.consume();
      }
   }
}
