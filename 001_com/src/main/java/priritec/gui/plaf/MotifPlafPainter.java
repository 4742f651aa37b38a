/*
 * Supplies Motif-style painting on top of the shared painter. Focus rectangles use the color under
 * "activeCaptionBorder". Every arrow is drawn by moving the Graphics origin to an anchor point,
 * handing a light and a dark edge color plus a half-height to ArrowDrawer, then moving the origin
 * back. The two edge colors swap while the button model reports pressed. Down-arrow icons built
 * here are as wide as they are high.
 */
package priritec.gui.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

import priritec.gui.component.button.AbstractArrowButton;
import priritec.gui.component.popup.AbstractComboPopupPanel;
import priritec.gui.component.popupmenu.PopupMenuButton;
import priritec.gui.component.spinner.UneditableSpinner;

public class MotifPlafPainter extends PlafPainter {

  /**
   * Half-height that the fixed-position arrow painters pass to ArrowDrawer. Their anchor offsets
   * use a literal 5 of their own, so changing this value changes arrow size but does not move the
   * anchors.
   */
  private static final int ARROW_HALF_HEIGHT = 5;

  /**
   * The base icon reports twice its height as its width, but this one reports a square size:
   * height 10 lays out as 10 by 10. Painting still goes through the enclosing painter's
   * five-argument paintButtonDownArrow.
   */
  public class MotifButtonDownArrowIcon extends PlafPainter.ButtonDownArrowIcon {

    /**
     * Indicates the arrow icon can be implemented as a button icon
     * (or a component icon where the component is used like a button, such as
     * combo boxes, spinners, data sorting buttons, etc.)
     */
    public MotifButtonDownArrowIcon(int theArrowHeight) {
      super(theArrowHeight);
    }

    @Override
    public int getIconWidth() {
      return ARROW_HEIGHT;
    }

  } // end MotifButtonDownArrowIcon implementation


  protected MotifPlafPainter() {
    // Replaces the base default key "Button.focus". The color is looked up once, when the instance
    // is built.
    super("activeCaptionBorder");
  }

  public Icon buildButtonDownArrowIcon() {
    return new MotifButtonDownArrowIcon(getStandardArrowHeight());
  }

  public Icon buildButtonDownArrowIcon(int theArrowHeight) {
    return new MotifButtonDownArrowIcon(theArrowHeight);
  }

  public void customizeComponent(AbstractArrowButton theArrowButton) {
    // Clearing both armed and unarmed borders makes the arrow button draw with no border in either
    // state.
    theArrowButton.setArmedBorder(null);
    theArrowButton.setUnarmedBorder(null);
  }

  public void customizeComponent(PopupMenuButton thePopupMenuButton) {
    // Same normalizing as the base class, applied only through setMargin. With top 2 and left 14,
    // the smaller value 2 becomes top, right and bottom, and left becomes 6.
    Insets theMargin = (Insets) thePopupMenuButton.getMargin().clone();
    int theMinMargin = 0;
    theMinMargin = (theMargin.top > theMargin.left) ? theMargin.left : theMargin.top;
    theMargin.right = theMinMargin;
    theMargin.bottom = theMinMargin;
    theMargin.top = theMinMargin;
    theMargin.left = theMinMargin + 4;
    thePopupMenuButton.setMargin(theMargin);
    // The icon-to-text gap is 8 here, against 6 in the base painter.
    thePopupMenuButton.setIconTextGap(8);
  }

  public void paintButtonDownArrow(Graphics theGraphics, AbstractButton theButton) {
    Color theLightEdgeColor = null;
    Color theDarkEdgeColor = null;
    // The anchor is the button center shifted 1 left and 5 up. For a 20 by 16 button the origin
    // moves to (9, 3) before the triangle is drawn with half-height 5.
    int theArrowX = theButton.getWidth() / 2 - 1;
    int theArrowY = theButton.getHeight() / 2 - 5;

    if (theButton.getModel().isPressed()) {
      theLightEdgeColor = CONTROL_SHADOW_COLOR;
      theDarkEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
    } else {
      theLightEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
      theDarkEdgeColor = CONTROL_SHADOW_COLOR;
    }

    theGraphics.translate(theArrowX, theArrowY);
    ArrowDrawer.drawDownTricolorTriangle(theGraphics, theLightEdgeColor,
        theDarkEdgeColor, ARROW_HALF_HEIGHT);
    // Undoing the translation restores the caller's origin, because the same Graphics goes on to
    // paint the rest of the button.
    theGraphics.translate(-theArrowX, -theArrowY);
  }

  public void paintButtonDownArrow(Graphics theGraphics, AbstractButton theButton,
      int theArrowHeight, int theArrowX, int theArrowY) {
    Color theLightEdgeColor = null;
    Color theDarkEdgeColor = null;
    // Converts the full height to a half-height rounded up: heights 9 and 10 both give 5, and
    // height 1 gives 1.
    int theArrowHalfHeight = ((theArrowHeight + 1) / 2);

    if (theButton.getModel().isPressed()) {
      theLightEdgeColor = CONTROL_SHADOW_COLOR;
      theDarkEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
    } else {
      theLightEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
      theDarkEdgeColor = CONTROL_SHADOW_COLOR;
    }

    theGraphics.translate(theArrowX, theArrowY);
    ArrowDrawer.drawDownTricolorTriangle(theGraphics, theLightEdgeColor,
        theDarkEdgeColor, theArrowHalfHeight);
    theGraphics.translate(-theArrowX, -theArrowY);
  }

  public void paintButtonLeftArrow(Graphics theGraphics, AbstractButton theButton) {
    Color theLightEdgeColor = null;
    Color theDarkEdgeColor = null;
    // The left arrow anchors 5 right of center and 2 above it. The right arrow mirrors this at 5
    // left of center, and the up arrow anchors 5 below center where the down arrow sits 5 above.
    int theArrowX = theButton.getWidth() / 2 + 5;
    int theArrowY = theButton.getHeight() / 2 - 2;

    if (theButton.getModel().isPressed()) {
      theLightEdgeColor = CONTROL_SHADOW_COLOR;
      theDarkEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
    } else {
      theLightEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
      theDarkEdgeColor = CONTROL_SHADOW_COLOR;
    }

    theGraphics.translate(theArrowX, theArrowY);
    ArrowDrawer.drawLeftTricolorTriangle(theGraphics, theLightEdgeColor,
        theDarkEdgeColor, ARROW_HALF_HEIGHT);
    theGraphics.translate(-theArrowX, -theArrowY);
  }

  public void paintButtonRightArrow(Graphics theGraphics, AbstractButton theButton) {
    Color theLightEdgeColor = null;
    Color theDarkEdgeColor = null;
    int theArrowX = theButton.getWidth() / 2 - 5;
    int theArrowY = theButton.getHeight() / 2 - 2;

    if (theButton.getModel().isPressed()) {
      theLightEdgeColor = CONTROL_SHADOW_COLOR;
      theDarkEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
    } else {
      theLightEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
      theDarkEdgeColor = CONTROL_SHADOW_COLOR;
    }

    theGraphics.translate(theArrowX, theArrowY);
    ArrowDrawer.drawRightTricolorTriangle(theGraphics, theLightEdgeColor,
        theDarkEdgeColor, ARROW_HALF_HEIGHT);
    theGraphics.translate(-theArrowX, -theArrowY);
  }

  public void paintButtonUpArrow(Graphics theGraphics, AbstractButton theButton) {
    Color theLightEdgeColor = null;
    Color theDarkEdgeColor = null;
    int theArrowX = theButton.getWidth() / 2 - 1;
    int theArrowY = theButton.getHeight() / 2 + 5;

    if (theButton.getModel().isPressed()) {
      theLightEdgeColor = CONTROL_SHADOW_COLOR;
      theDarkEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
    } else {
      theLightEdgeColor = CONTROL_LIGHT_HIGHLIGHT_COLOR;
      theDarkEdgeColor = CONTROL_SHADOW_COLOR;
    }

    theGraphics.translate(theArrowX, theArrowY);
    ArrowDrawer.drawUpTricolorTriangle(theGraphics, theLightEdgeColor,
        theDarkEdgeColor, ARROW_HALF_HEIGHT);
    theGraphics.translate(-theArrowX, -theArrowY);
  }

  public void paintFocusRectangle(Graphics theGraphics, AbstractArrowButton theArrowButton) {
    paintFocusRectangle(theGraphics, theArrowButton, 0, 0, 1, 1);
  }

  public void paintFocusRectangle(Graphics theGraphics, AbstractComboPopupPanel thePopupPanel) {
    paintFocusRectangle(theGraphics, thePopupPanel, 0, 0, 1, 1);
  }

  public void paintFocusRectangle(Graphics theGraphics, JComponent theComponent,
      int theTopOffset, int theLeftOffset, int theBottomOffset, int theRightOffset) {
    theGraphics.setColor(FOCUS_COLOR);
    // Arguments come in top, left, bottom, right order, but drawRect takes x from the left offset.
    // drawRect covers width plus one pixels, so offsets 0, 0, 1, 1 on a 50 by 20 component give
    // drawRect(0, 0, 49, 19), exactly inside the bounds.
    theGraphics.drawRect(theLeftOffset, theTopOffset, theComponent.getWidth() -
                         (theLeftOffset + theRightOffset), theComponent.getHeight() -
                         (theTopOffset + theBottomOffset));
  }

  public void paintFocusRectangle(Graphics theGraphics, UneditableSpinner theSpinner) {
    paintFocusRectangle(theGraphics, theSpinner, 0, 0, 1, 1);
  }

  /**
   * Overriding the base recoloring with nothing leaves the value component's colors untouched. The
   * spinner overload below does the same for its text field.
   */
  public void prepareToPaint(Graphics theGraphics, AbstractComboPopupPanel thePopupPanel) {
    // no-op
  }

  public void prepareToPaint(Graphics theGraphics, UneditableSpinner theSpinner) {
    // no-op
  }

  protected int getStandardArrowHeight() {
    // Full height used by the no-argument icon builder: 5 times 2 gives 10, against the base
    // class's 5.
    return (ARROW_HALF_HEIGHT * 2);
  }

} // end MotifPlafPainter implementation
