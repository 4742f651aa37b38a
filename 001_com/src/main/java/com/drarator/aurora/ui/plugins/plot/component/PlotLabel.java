/*
 * Draws one or more lines of text, optionally rotated, as a transparent label that sets its own
 * size from the text. setText and setAngle store the lines or the angle and call initSize, which
 * measures the widest line and sets the component size, using the rotated bounding box when an
 * angle is set. paintComponent re-measures only while printing, gets a left edge from
 * calcTextLeft, and draws the lines from the bottom up, then restores the transform, clip and
 * width. Keep-on-screen mode, set by the parentSize constructor, hides the text when the visible
 * area is too narrow and moves centered text into the visible area.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.view.PrintingGlobals;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class PlotLabel extends JLabel {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * One entry per text line, filled by setText.
   */
  protected String[] _strings;
  /**
   * Pixel width of the widest line, set by calcMaxStringWidth.
   */
  protected int      _maxStringWidth;
  protected boolean  _keepTextOnScreen = true;
  /**
   * Extra width added to the label width by initSize in keep-on-screen mode.
   */
  protected int      _parentSize;
  /**
   * Rotation in radians; setAngle keeps it in the range 0 to 2π.
   */
  protected double   _angle;
  
  public PlotLabel() {
    this(0);
  }
  
  public PlotLabel(double angle) {
    // Passes alignment 0, which is SwingConstants.CENTER. The angle is stored directly, so it is
    // not normalized and the size is not recomputed here.
    this(0);
    _angle = angle;
  }
  
  public PlotLabel(int horizontalAlignment) {
    super("", horizontalAlignment);
    _keepTextOnScreen = false;
    init();
  }
  
  public PlotLabel(int horizontalAlignment, int parentSize) {
    super("", horizontalAlignment);
    _keepTextOnScreen = true;
    _parentSize = parentSize;
    init();
  }
  
  private void init() {
    setBorder(BorderFactory.createEmptyBorder());
    setOpaque(false);
  }
  
  public boolean keepTextOnScreen() {
    return _keepTextOnScreen;
  }
  
  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    AffineTransform oldTransform = g2d.getTransform();
    
    FontMetrics fm = g2d.getFontMetrics(getFont());
    int oldMaxStringWidth = _maxStringWidth;
    // While printing, the width is measured with the print graphics' metrics; the screen value
    // saved above is put back at the end.
    if (PrintingGlobals.isPrinting()) calcMaxStringWidth(fm);
    
    // skip drawing when the visible area is narrower than the text
    if (_keepTextOnScreen && getVisibleRect().width < _maxStringWidth) return;
    
    // For rotated text, alignment is computed against the widest line rather than the rotated
    // component width.
    int labelWidth = (_angle == 0) ? getWidth() : _maxStringWidth; // if we use
    // getWidth(),
    // the
    // text
    // will be moved outside
    // the
    // container.
    int x = calcTextLeft(labelWidth);
    
    Shape oldClip = g2d.getClip();
    int fontHeight = fm.getHeight();
    if (_strings != null) {
      // Unrotated text puts the last line's baseline one descent above the bottom edge.
      int bottom = getHeight() - fm.getDescent();
      
      if (_angle != 0) {
        // For rotation the baseline becomes the height of the whole stack, and the origin is
        // shifted by quadrant. Example: angle π/2 with 2 lines of height 15 gives bottom 30, so
        // the origin moves 30 px right before rotating.
        bottom = fm.getHeight() * getNumLines();
        if (_angle <= Math.PI / 2) {
          g2d.translate(Math.sin(_angle) * bottom, 0);
        } else if (_angle <= Math.PI) {
          g2d.translate(getWidth(), -(Math.sin(Math.PI / 2 - _angle) * bottom));
        } else if (_angle <= 3 * Math.PI / 2) {
          g2d.translate(getWidth() + Math.sin(Math.PI - _angle) * bottom, getHeight());
        } else {
          g2d.translate(0, getHeight() + Math.sin(3 * Math.PI / 2 - _angle) * bottom);
        }
        
        g2d.rotate(_angle);
        
        bottom -= fm.getDescent();
      }
      
      // Goes from the last line upward, raising the baseline one font height per line.
      for (int i = _strings.length - 1; i >= 0; i--) {
        g2d.drawString(_strings[i], x, bottom);
        bottom -= fontHeight;
      }
    }
    
    _maxStringWidth = oldMaxStringWidth;
    g2d.setTransform(oldTransform);
    g2d.setClip(oldClip);
  }
  
  protected int calcTextLeft(int labelWidth) {
    int x = 0;
    if (getHorizontalAlignment() == CENTER) {
      x = (labelWidth - _maxStringWidth) / 2;
      if (_keepTextOnScreen && getVisibleRect().width < getWidth()) {
        int visX = (int) getVisibleRect().getX();
        if (visX == 0) {
          int newX = ((int) getVisibleRect().getWidth() - _maxStringWidth);
          if (newX < x) x = newX;
        } else if (visX > x) {
          x = visX;
        }
      }
    } else if (getHorizontalAlignment() == RIGHT) {
      x = labelWidth - _maxStringWidth;
    } else { // LEFT OR LEADING includes NORTH
      x = 0;
    }
    return x;
  }
  
  public void setAngle(double angle) {
    // Maps negatives into range. For example, -π/2 becomes 3π/2.
    if (angle < 0) angle = angle + 2 * Math.PI;
    angle = angle % (2 * Math.PI);
    
    _angle = angle;
    
    initSize();
  }
  
  @Override
  public void setText(String text) {
    // String.split drops trailing empty strings, so trailing newlines add no lines.
    _strings = text.split("\n");
    initSize();
  }
  
  public void setText(List<String> strings) {
    _strings = new String[strings.size()];
    for (int i = 0; i < strings.size(); i++)
      _strings[i] = strings.get(i);
    initSize();
  }
  
  protected void initSize() {
    Font font = getFont();
    
    // With no font set, nothing can be measured, so the size is left unchanged.
    if (font == null) return;
    
    FontMetrics fm = getFontMetrics(this.getFont());
    int labelHeight = fm.getHeight() * getNumLines();
    calcMaxStringWidth(getFontMetrics(font));
    
    Insets insets = getInsets();
    float SCALE_FUDGE = 1.2f;
    int STATIC_FUDGE = 8;
    
    // For example, a widest line of 50 with zero insets gives (int)(50 * 1.2) + 8 = 68.
    int labelWidth = (int) ((_maxStringWidth + insets.right + insets.left) * SCALE_FUDGE) + STATIC_FUDGE;
    if (_keepTextOnScreen)
      labelWidth = (int) ((_parentSize + 2 * _maxStringWidth + insets.right + insets.left) * SCALE_FUDGE) + STATIC_FUDGE;
    
    // Uses the bounding box of the rotated rectangle. At π/2 the width and height simply swap.
    if (_angle != 0) {
      double sa = Math.abs(Math.sin(_angle));
      double ca = Math.abs(Math.cos(_angle));
      int w = labelWidth;
      int h = labelHeight;
      labelWidth = (int) (w * ca + h * sa);
      labelHeight = (int) (w * sa + h * ca);
    }
    
    setSize(labelWidth, labelHeight);
  }
  
  protected void calcMaxStringWidth(FontMetrics fm) {
    _maxStringWidth = 0;
    for (int i = 0; i < _strings.length; i++) {
      int width = fm.stringWidth(_strings[i]);
      if (width > _maxStringWidth) _maxStringWidth = width;
    }
  }
  
  public int getNumLines() {
    // Returns 0 until setText has run.
    if (_strings != null) return _strings.length;
    
    return 0;
  }
}
