/*
 * Provides a painter base that look-and-feel specific subclasses extend to draw arrows and focus
 * rectangles, recolor selection components and adjust custom controls. A static initializer
 * captures control and selection colors from UIManager once, choosing GTK, Synth or plain key
 * lookups by the installed look and feel's name, and every painter reads these shared colors. One
 * painter instance is kept in a static field: setPlafPainter may install it before first use,
 * otherwise getPlafPainter builds a DefaultPlafPainter lazily and returns that same one
 * afterwards. The inner combo button and down-arrow icon call back into their enclosing painter,
 * so a subclass's arrow painting drives both.
 */
package priritec.gui.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import priritec.gui.component.button.AbstractArrowButton;
import priritec.gui.component.popup.AbstractComboPopupPanel;
import priritec.gui.component.popupmenu.PopupMenuButton;
import priritec.gui.component.spinner.UneditableSpinner;
import priritec.gui.component.table.TableCellRendererWrapper;

/**
 * This class is intended to provide some drawing functionality that should or
 * is convenient for <code>LookAndFeel</code>'s to have implemented for them.
 * Currently this class is used for painting direction arrows, painting focus
 * rectangles and placing focus rectangles.  This class is designed to be extended by
 * <code>LookAndFeel</code> implemented painter classes.
 */
public abstract class PlafPainter {

  // these colors are loaded once, in the static initializer below
  public static Color CONTROL_COLOR;
  /**
   * Every painter reads these shared values, so switching look and feel after this class
   * initializes leaves them unchanged. In the plain branch of the initializer, each one stays null
   * when its UIManager key is absent.
   */
  public static Color CONTROL_SHADOW_COLOR;
  public static Color CONTROL_DARK_SHADOW_COLOR;
  public static Color CONTROL_HIGHLIGHT_COLOR;
  public static Color CONTROL_LIGHT_HIGHLIGHT_COLOR;
  public static Color CONTROL_TEXT_COLOR;
  public static Color SELECTION_BACKGROUND_COLOR;
  public static Color SELECTION_FOREGROUND_COLOR;

  /**
   * Returned by getStandardArrowHeight; subclasses resize arrows by overriding that method, not
   * through this constant.
   */
  private static final int STANDARD_ARROW_HEIGHT = 5;

  /**
   * An inner, non-static class, so each button is bound to the painter that built it and paints
   * through that painter's methods.
   */
  public class DefaultComboPopupButton extends AbstractArrowButton {

    public DefaultComboPopupButton() {
      super(true);
      // Focus is switched off three ways (not focusable, no focus request on click, no traversal
      // keys), so clicking or tabbing never puts keyboard focus on the arrow button itself.
      setFocusable(false);
      setRequestFocusEnabled(false);
      setFocusTraversalKeysEnabled(false);
    }

    @Override
    protected void paintArrow(Graphics theGraphics) {
      // The qualified call reaches the enclosing painter, so a subclass override of
      // paintComboButtonArrow or paintButtonDownArrow changes this button's arrow.
      PlafPainter.this.paintComboButtonArrow(theGraphics, this);
    }

  } // end DefaultComboPopupButton implementation


  /**
   * Function object which knows how to draw arrows (down arrows)
   */
  public class ButtonDownArrowIcon implements Icon {

    /**
     * Full arrow height in pixels, fixed at construction. This base version reports it as the icon
     * height and twice it as the width, so the standard height of 5 gives a 10 by 5 icon.
     */
    protected final int ARROW_HEIGHT;

    /**
     * Indicates the arrow icon can be implemented as a button icon
     * or a component icon where the component is used like a button
     * (such as combo boxes, spinners, data sorting buttons, etc.)
     */
    public ButtonDownArrowIcon(int theArrowHeight) {
      ARROW_HEIGHT = theArrowHeight;
    }

    public int getIconHeight() {
      return ARROW_HEIGHT;
    }

    public int getIconWidth() {
      return (ARROW_HEIGHT * 2);
    }

    public void paintIcon(Component theComponent, Graphics theGraphics, int theX, int theY) {
      // The component must be an AbstractButton, or the cast throws ClassCastException. The icon's
      // x and y become the arrow position, and the stored height goes to the enclosing painter's
      // five-argument paintButtonDownArrow.
      paintButtonDownArrow(theGraphics, (AbstractButton) theComponent, ARROW_HEIGHT,
          theX, theY);
    }

  }


  /**
   * The single painter handed out by getPlafPainter. It is null until setPlafPainter or the first
   * getPlafPainter call fills it, and nothing here clears it afterwards.
   */
  private static PlafPainter plafSpecificPainter = null;
  /**
   * Per-instance focus color, read once in the constructor from a UIManager key that a subclass
   * may choose.
   */
  protected final Color FOCUS_COLOR;


  /*
   * Load up the GTK specific or Synth specific colors in a static
   * initializer to ensure they are loaded before the instance is
   * created.
   */
  static {
    Color theColor = null;

    // GTK is tested before Synth, so a look and feel whose name contains both strings takes the
    // GTK branch.
    if (isUsingGtkLookAndFeel()) {
      CONTROL_COLOR = UIManager.getColor("control");
      // In the GTK branch only the base control color comes from UIManager. Shadow is one darker
      // step of it and dark shadow one further step, while highlight, text and selection colors
      // are fixed values.
      CONTROL_SHADOW_COLOR = new ColorUIResource(CONTROL_COLOR.darker());
      CONTROL_DARK_SHADOW_COLOR = new ColorUIResource(CONTROL_SHADOW_COLOR.darker());
      CONTROL_HIGHLIGHT_COLOR = new ColorUIResource(222, 222, 222);
      CONTROL_LIGHT_HIGHLIGHT_COLOR = new ColorUIResource(Color.WHITE);
      CONTROL_TEXT_COLOR = new ColorUIResource(Color.BLACK);
      SELECTION_BACKGROUND_COLOR = new ColorUIResource(164, 223, 255);
      SELECTION_FOREGROUND_COLOR = CONTROL_TEXT_COLOR;
    } else if (isUsingSynthLookAndFeel()) {
      theColor = UIManager.getColor("control");
      // Each Synth color falls back when its key is missing. Shadow and dark shadow fall back to
      // successive darker steps of colors already resolved, which is why control must be set
      // before shadow and shadow before dark shadow.
      CONTROL_COLOR = ((theColor != null) ? theColor : new ColorUIResource(111, 111, 111));

      theColor = UIManager.getColor("controlShadow");
      CONTROL_SHADOW_COLOR = ((theColor != null) ? theColor :
                              new ColorUIResource(CONTROL_COLOR.darker()));

      theColor = UIManager.getColor("controlDkShadow");
      CONTROL_DARK_SHADOW_COLOR = ((theColor != null) ? theColor :
                                   new ColorUIResource(CONTROL_SHADOW_COLOR.darker()));

      theColor = UIManager.getColor("controlHighlight");
      CONTROL_HIGHLIGHT_COLOR = ((theColor != null) ? theColor : new ColorUIResource(222, 222, 222));

      theColor = UIManager.getColor("controlLtHighlight");
      CONTROL_LIGHT_HIGHLIGHT_COLOR =
          ((theColor != null) ? theColor : new ColorUIResource(Color.WHITE));

      theColor = UIManager.getColor("controlText");
      CONTROL_TEXT_COLOR = ((theColor != null) ? theColor : new ColorUIResource(Color.BLACK));

      theColor = UIManager.getColor("ComboBox.selectionBackground");
      SELECTION_BACKGROUND_COLOR = ((theColor != null) ? theColor : new ColorUIResource(164, 223, 255));

      theColor = UIManager.getColor("ComboBox.selectionForeground");
      // Selection foreground falls back to the text color resolved just above rather than to a
      // fixed value.
      SELECTION_FOREGROUND_COLOR = ((theColor != null) ? theColor : CONTROL_TEXT_COLOR);
    } else {
      // Any other look and feel reads all eight keys directly, with no fallback values.
      CONTROL_COLOR = UIManager.getColor("control");
      CONTROL_SHADOW_COLOR = UIManager.getColor("controlShadow");
      CONTROL_DARK_SHADOW_COLOR = UIManager.getColor("controlDkShadow");
      CONTROL_HIGHLIGHT_COLOR = UIManager.getColor("controlHighlight");
      CONTROL_LIGHT_HIGHLIGHT_COLOR = UIManager.getColor("controlLtHighlight");
      CONTROL_TEXT_COLOR = UIManager.getColor("controlText");
      SELECTION_BACKGROUND_COLOR = UIManager.getColor("ComboBox.selectionBackground");
      SELECTION_FOREGROUND_COLOR = UIManager.getColor("ComboBox.selectionForeground");
    }
  }


  protected PlafPainter() {
    this("Button.focus");
  }

  protected PlafPainter(String theFocusColorKey) {
    // FOCUS_COLOR is final, so a subclass picks it only by passing a key through this constructor,
    // as the no-argument constructor does with "Button.focus".
    FOCUS_COLOR = UIManager.getColor(theFocusColorKey);
  }

  /**
   * This method returns an <code>Icon</code> which knows how to paint down arrows.
   *
   * @return an <code>Icon</code>, which when painted, displays a down arrow
   */
  public Icon buildButtonDownArrowIcon() {
    // The height comes from the overridable getStandardArrowHeight, 5 here, so a subclass changing
    // that method changes the default icon size too.
    return new ButtonDownArrowIcon(getStandardArrowHeight());
  }

  /**
   * This method creates and returns an <code>Icon</code> which paints the down arrow
   * for popup buttons.
   *
   * @return an <code>Icon</code>, which when painted, displays a button 'down' arrow
   */
  public Icon buildButtonDownArrowIcon(int theArrowHeight) {
    return new ButtonDownArrowIcon(theArrowHeight);
  }

  /**
   * This method creates, and returns, a <code>JButton</code> which is appropriate for use
   * in any <code>LookAndFeel</code>'s combo boxes.  The button implementation used is
   * <code>AbstractArrowButton</code> which allows an easy 'all' or 'none' border scheme;
   * if you need to provide the border in another fashion you should implement a custom
   * combo box editor component
   *
   * @return a <code>JButton</code>, which when painted represents a combo box popup button
   */
  public JButton buildComboPopupButton() {
    // Each call returns a new button bound to this painter rather than a shared one.
    return new DefaultComboPopupButton();
  }

  /**
   * This method creates, and returns, a <code>TableCellRendererWrapper</code>.
   *
   * @return a <code>TableCellRendererWrapper</code>
   */
  public TableCellRendererWrapper buildHeaderCellRendererWrapper(JTable theTable) {
    return new TableCellRendererWrapper(theTable);
  }

  /**
   * This method should be called in order to allow the painter to make
   * cosmetic additions to arrow buttons.  The addditions could include, but
   * are not limited to, borders, hot-spot, input-map modification, etc.
   *
   * @param theArrowButton the arrow button to customize
   */
  public void customizeComponent(AbstractArrowButton theArrowButton) {
    // no-op by default
  }

  /**
   * This method should be called in order to allow the painter to make
   * cosmetic additions to popup panels.  The addditions could include, but
   * are not limited to, borders, hot-spot, input-map modification, etc.
   *
   * @param thePopupPanel the popup panel to customize
   */
  public void customizeComponent(AbstractComboPopupPanel thePopupPanel) {
    // no-op by default
  }

  /**
   * This method should be called in order to allow the painter to make
   * cosmetic additions to popup menu button components.  The addditions
   * could include, but are not limited to, borders, hot-spot, input-map
   * modification, etc.
   *
   * @param thePopupMenuButton the button to customize
   */
  public void customizeComponent(PopupMenuButton thePopupMenuButton) {
    // Edits a clone, so the button's margin changes only through the setMargin call below.
    Insets theMargin = (Insets) thePopupMenuButton.getMargin().clone();
    int theMinMargin = 0;

    // Picks the smaller of top and left; with top 2 and left 14 the result is 2, and when they are
    // equal it takes top.
    theMinMargin = (theMargin.top > theMargin.left) ? theMargin.left : theMargin.top;
    theMargin.right = theMinMargin;
    theMargin.bottom = theMinMargin;
    theMargin.top = theMinMargin;
    // Top, right and bottom all become that minimum and left gets 4 more, so the example above
    // yields 2, 2, 2 and a left of 6.
    theMargin.left = theMinMargin + 4;
    thePopupMenuButton.setMargin(theMargin);
    thePopupMenuButton.setIconTextGap(6);
  }

  /**
   * This method should be called in order to allow the painter to make
   * cosmetic additions to spinner components.  The addditions could include,
   * but are not limited to, borders, hot-spot, input-map modification, etc.
   *
   * @param theUneditableSpinner the spinner to customize
   */
  public void customizeComponent(UneditableSpinner theUneditableSpinner) {
    // no-op by default
  }

  /**
   * This method returns the default font used for Labels.  This method can be used
   * to get the font to display in print, etc.
   *
   * @return the default label font
   */
  public Font getDefaultLabelFont() {
    Font theFont = UIManager.getFont("Label.font");

    if (theFont == null) {
      // Falls back to a fresh JLabel's font when UIManager has no "Label.font" entry.
      theFont = (new JLabel()).getFont();
    }

    return theFont;
  }

  /**
   * This method returns the default background Color represented by an editable JTextField.
   * This should typically correlate to a color suitable for use in an uneditable JTextField.
   *
   * @return the <code>Color</code> to set as a JTable's background
   */
  public Color getDefaultTextFieldBackground() {
    Color theBackgroundColor = UIManager.getColor("TextField.background");

    if (theBackgroundColor == null) {
      // Same fallback pattern, taking the background of a freshly created JTextField when the key
      // is missing.
      theBackgroundColor = (new JTextField()).getBackground();
    }

    return theBackgroundColor;
  }

  /**
   * This method returns a descriptive name for this <code>PlafPainter</code>.
   *
   * @return some descriptive name which can be used to identify this painter
   */
  public String getName() {
    // Read from the currently installed look and feel on every call, so it can differ from the
    // look and feel the painter was built under.
    return UIManager.getLookAndFeel().getName();
  }

  /**
   * This method returns the correct painter for the currently loaded look and feel.
   * When the painter is loaded for the first time an instance of the painter will
   * be created and returned.  On consecutive calls the once instantiated painter will
   * be returned.
   *
   * @return a <code>PlafPainter</code> which corresponds to the curretly loaded plaf
   */
  public static PlafPainter getPlafPainter() {
    // The first call fixes the painter for the rest of the run; a later setPlafPainter then
    // throws.
    if (plafSpecificPainter == null) {
      plafSpecificPainter = createPlafSpecificPainter();
    }

    return plafSpecificPainter;
  }

  /**
   * This method returns true if the button roll-over effects are animated, which is
   * more work for the UI.
   *
   * @return true if the button roll-over effects are animated -- false otherwise
   */
  public boolean isButtonRolloverAnimated() {
    return false;
  }

  /**
   * This method returns true if GTK is the installed look and feel.
   *
   * @return true if the GTK look and feel is the installed look and feel
   */
  public static boolean isUsingGtkLookAndFeel() {
    // Case-sensitive substring test on the look and feel's name: a name containing "GTK" matches,
    // one spelled only "gtk" would not.
    if (UIManager.getLookAndFeel().getName().indexOf("GTK") >= 0) {
      return true;
    }

    return false;
  }

  /**
   * This method returns true if Synth is being used.
   *
   * @return true if the Synth look and feel is the installed look and feel
   */
  public static boolean isUsingSynthLookAndFeel() {
    // Same case-sensitive substring test, looking for "Synth".
    if (UIManager.getLookAndFeel().getName().indexOf("Synth") >= 0) {
      return true;
    }

    return false;
  }

  /**
   * This method paints a down arrow using the appropriate <code>LookAndFeel</code> specific
   * renderings and colors.
   *
   * @param theGraphics a Graphics context used for drawing the arrow
   * @param theButton the button instance to paint an arrow inside of
   */
  public abstract void paintButtonDownArrow(Graphics theGraphics, AbstractButton theButton);

  /**
   * This method paints a down arrow using the appropriate <code>LookAndFeel</code> specific
   * renderings and colors.
   *
   * @param theGraphics a Graphics context used for drawing the arrow
   * @param theButton the button instance which is to paint the arrow
   * @param theArrowHeight the height of the arrow to paint
   * @param theArrowX the x location of the arrow to paint
   * @param theArrowY the y location of the arrow to paint
   */
  public abstract void paintButtonDownArrow(Graphics theGraphics, AbstractButton theButton,
      int theArrowHeight, int theArrowX, int theArrowY);

  /**
   * This method paints a left arrow using the appropriate <code>LookAndFeel</code> specific
   * renderings and colors.
   *
   * @param theGraphics a Graphics context used for drawing the arrow
   * @param theButton the button instance to paint an arrow inside of
   */
  public abstract void paintButtonLeftArrow(Graphics theGraphics, AbstractButton theButton);

  /**
   * This method paints a right arrow using the appropriate <code>LookAndFeel</code> specific
   * renderings and colors.
   *
   * @param theGraphics a Graphics context used for drawing the arrow
   * @param theButton the button instance to paint an arrow inside of
   */
  public abstract void paintButtonRightArrow(Graphics theGraphics, AbstractButton theButton);

  /**
   * This method paints an up arrow using the appropriate <code>LookAndFeel</code> specific
   * renderings and colors.
   *
   * @param theGraphics a Graphics context used for drawing the arrow
   * @param theButton the button instance to paint an arrow inside of
   */
  public abstract void paintButtonUpArrow(Graphics theGraphics, AbstractButton theButton);

  /**
   * This method paints a down arrow for a combo box.
   *
   * @param theGraphics a Graphics context used for drawing the arrow
   * @param theButton the button instance to paint an arrow inside of
   */
  public void paintComboButtonArrow(Graphics theGraphics, AbstractButton theButton) {
    // Delegates to the two-argument down-arrow painter, so combo arrows follow whatever a subclass
    // draws there unless this method is also overridden.
    paintButtonDownArrow(theGraphics, theButton);
  }

  /**
   * This method paints a component's 'focused' rectangle using the appropriate
   * <code>LookAndFeel</code> specific colors &amp; rendering scheme.
   *
   * @param theGraphics a Graphics context used for painting the focus rectangle
   * @param theArrowButton the arrow button that is owned by a combo box, to paint a
   *   custom rectangle around
   */
  public abstract void paintFocusRectangle(Graphics theGraphics,
      AbstractArrowButton theArrowButton);

  /**
   * This method paints a component's 'focused' rectangle using the appropriate
   * <code>LookAndFeel</code> specific colors &amp; rendering scheme.
   *
   * @param theGraphics a Graphics context used for painting the focus rectangle
   * @param thePopupPanel to paint a custom rectangle around
   */
  public void paintFocusRectangle(Graphics theGraphics, AbstractComboPopupPanel thePopupPanel) {
    // no-op
  }

  /**
   * This method paints a component's 'focused' rectangle using the appropriate
   * <code>LookAndFeel</code> specific colors &amp; rendering scheme.
   *
   * @param theGraphics a Graphics context used for painting the focus rectangle
   * @param theSpinner the spinner component to paint a custom rectangle around
   */
  public void paintFocusRectangle(Graphics theGraphics, UneditableSpinner theSpinner) {
    // no-op
  }

  /**
   * This method paints a component's 'focused' rectangle using the appropriate
   * <code>LookAndFeel</code> specific colors &amp; rendering scheme.
   *
   * @param theGraphics a Graphics context used for painting the focus rectangle
   * @param theComponent the component to paint a custom rectangle around
   */
  public void paintFocusRectangle(Graphics theGraphics, JComponent theComponent) {
    // Fills in insets of 0 top, 0 left, 1 bottom and 1 right and leaves the drawing to the
    // subclass's offset overload.
    paintFocusRectangle(theGraphics, theComponent, 0, 0, 1, 1);
  }

  /**
   * This method paints a component's 'focused' rectangle using the appropriate
   * <code>LookAndFeel</code> specific colors &amp; rendering scheme.
   *
   * @param theGraphics a Graphics context used for painting the focus rectangle
   * @param theComponent the component to paint a custom rectangle around
   * @param theTopOffset number of pixels to start the focus rectangle down from the
   *   top of the component
   * @param theLeftOffset number of pixels to start the focus rectangle over from
   *   the left of the component
   * @param theBottomOffset number of pixels to end the focus rectangle down before
   *   the bottom of the component
   * @param theRightOffset number of pixels to end the focus rectangle before the
   *   right of the component
   */
  public abstract void paintFocusRectangle(Graphics theGraphics,
      JComponent theComponent, int theTopOffset, int theLeftOffset, int theBottomOffset,
      int theRightOffset);

  /**
   * This method should be called prior to component painting.  It sets the selected
   * value component's colors according to whether the value panel has focus and the
   * popup is hidden.
   *
   * @param theGraphics the Graphics object to prepare for painting
   * @param thePopupPanel the drop down panel to prepare for painting
   */
  public void prepareToPaint(Graphics theGraphics, AbstractComboPopupPanel thePopupPanel) {
    // Requires the selected value panel to have at least one child, and that first child to be a
    // JComponent; otherwise getComponent or the cast throws.
    JPanel theValuePanel = thePopupPanel.getSelectedValuePanel();
    JComponent theValueComponent = (JComponent) theValuePanel.getComponent(0);
    // The value counts as selected only while its panel owns focus and the popup is closed.
    // Opening the popup makes it take the popup panel's own colors on the next paint.
    boolean isSelected = theValuePanel.isFocusOwner() && !thePopupPanel.isPopupVisible();

    prepareToPaintSelectionComponent(thePopupPanel, theValueComponent, isSelected);
  }

  /**
   * This method should be called prior to component painting.  It sets the spinner's
   * text field colors according to whether the text field has focus.
   *
   * @param theGraphics the Graphics object to prepare for painting
   * @param theSpinner the spinner component to prepare for painting
   */
  public void prepareToPaint(Graphics theGraphics, UneditableSpinner theSpinner) {
    // The spinner's editor must be a JSpinner.DefaultEditor, or the cast throws
    // ClassCastException.
    JTextField theTextField = ((JSpinner.DefaultEditor) theSpinner.getEditor()).getTextField();
    // The text field shows selection colors exactly while it owns keyboard focus.
    prepareToPaintSelectionComponent(theSpinner, theTextField, theTextField.isFocusOwner());
  }

  /**
   * This method should be called prior to component printing when doing non-image
   * drawing, such as line drawing.
   *
   * @param theCheckBox the check box component to prepare for printing
   */
  public void prepareToPrint(JCheckBox theCheckBox) {
    // no-op
  }

  /**
   * This method should be called prior to component printing when doing non-image
   * drawing, such as line drawing.
   *
   * @param theTable the table component to prepare for printing
   */
  public void prepareToPrint(JTable theTable) {
    // no-op
  }

  /**
   * This method should be called prior to component printing when doing non-image
   * drawing, such as line drawing.
   *
   * @param theTree the tree component to prepare for printing
   */
  public void prepareToPrint(JTree theTree) {
    // no-op
  }

  /**
   * This method is used to set the Plaf Specific Painter, if it has not already
   * been set.
   *
   * @param thePlafPainter a PlafPainter instance which provides some well knows
   *   rending functionality
   * @exception IllegalStateException if called more than once
   */
  public static void setPlafPainter(PlafPainter thePlafPainter) {
    // Installing works once only. A second call, or any call after getPlafPainter has created the
    // default painter, throws IllegalStateException. Passing null leaves the field null, so the
    // next getPlafPainter still builds the default.
    if (plafSpecificPainter != null) {
      throw new IllegalStateException("The Plaf Painter has already been set.  " +
                                      "It cannot be set again.");
    }

    plafSpecificPainter = thePlafPainter;
  }

  /**
   * This method returns the standard height in pixels for an arrow button.
   *
   * @return the standard height to use for arrow buttons
   */
  protected int getStandardArrowHeight() {
    // Both the no-argument buildButtonDownArrowIcon and subclass painters read this, so overriding
    // it resizes the default down-arrow icon.
    return STANDARD_ARROW_HEIGHT;
  }

  /**
   * This method sets the selection component's colors to the selection colors when
   * selected, or to the parent component's colors otherwise.
   *
   * @param theParentComponent the component whose colors are used when not selected
   * @param theSelectionComponent the component to prepare for painting
   * @param isSelected true if this component is currently selected
   */
  protected void prepareToPaintSelectionComponent(JComponent theParentComponent,
      JComponent theSelectionComponent, boolean isSelected) {
    // Called on each paint preparation, so colors are reapplied from the current focus state every
    // time rather than remembered.
    if (isSelected) {
      theSelectionComponent.setBackground(SELECTION_BACKGROUND_COLOR);
      theSelectionComponent.setForeground(SELECTION_FOREGROUND_COLOR);
    } else {
      // An unselected component copies the parent's current background and foreground, so it
      // blends into the parent.
      theSelectionComponent.setBackground(theParentComponent.getBackground());
      theSelectionComponent.setForeground(theParentComponent.getForeground());
    }
  }

  /**
   * This method creates and returns the painter for the currently loaded look and
   * feel; the default plaf painter is always used.
   *
   * @return a <code>PlafPainter</code> which corresponds to the curretly loaded plaf
   */
  private static PlafPainter createPlafSpecificPainter() {
    PlafPainter thePainter = null;
    LookAndFeel theLookAndFeel = UIManager.getLookAndFeel();
    Class theLookAndFeelClass = null;

    if (theLookAndFeel != null) {
      theLookAndFeelClass = theLookAndFeel.getClass();
    }

    // Always returns a new DefaultPlafPainter, whatever look and feel is installed.
    thePainter = new DefaultPlafPainter();

    return thePainter;
  }

} // end PlafPainter implementaton
