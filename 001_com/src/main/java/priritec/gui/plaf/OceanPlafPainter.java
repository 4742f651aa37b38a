/*
 * Ocean look for combo popup panels and uneditable spinners, built on the Metal painter. The
 * customizeComponent methods set borders and sizes. Before each paint, the prepareToPaint methods
 * decide whether the value component counts as selected and pass that to the inherited selection
 * helper.
 */
package priritec.gui.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.Border;

import priritec.gui.component.button.AbstractArrowButton;
import priritec.gui.component.popup.AbstractComboPopupPanel;
import priritec.gui.component.spinner.UneditableSpinner;

public class OceanPlafPainter extends MetalPlafPainter {

  private static final Border STANDARD_BORDER =
      BorderFactory.createLineBorder(new Color(123, 138, 156));
  private static final Border SECONDARY_BORDER =
      BorderFactory.createLineBorder(new Color(189, 207, 231));

  protected OceanPlafPainter() {
    super();
  }

  public void customizeComponent(AbstractComboPopupPanel thePopupPanel) {
    AbstractArrowButton thePopupButton = (AbstractArrowButton) thePopupPanel.getPopupButton();
    JPanel theSelectedValuePanel = thePopupPanel.getSelectedValuePanel();

    // Clearing both button borders leaves the panel's line border as the only outer outline.
    thePopupButton.setArmedBorder(null);
    thePopupButton.setUnarmedBorder(null);

    thePopupPanel.setBorder(STANDARD_BORDER);

    // The value panel's first child must exist; it is made opaque so its background gets painted.
    theSelectedValuePanel.setBorder(SECONDARY_BORDER);
    ((JComponent) theSelectedValuePanel.getComponent(0)).setOpaque(true);
  }

  public void customizeComponent(UneditableSpinner theUneditableSpinner) {
    JSpinner.DefaultEditor theEditor =
        (JSpinner.DefaultEditor) theUneditableSpinner.getEditor();
    JTextField theTextField = theEditor.getTextField();
    Dimension theTextFieldSize = theTextField.getPreferredSize();

    // Narrows the text field by 4 pixels; a preferred width of 40 becomes 36. The size is then set
    // explicitly, so each further call shrinks it by another 4.
    theTextFieldSize.width -= 4;
    theTextField.setPreferredSize(theTextFieldSize);
  }

  public String getName() {
    return "Ocean";
  }

  public boolean isButtonRolloverAnimated() {
    return true;
  }

  /**
   * No focus rectangle is drawn; focus shows through the selection highlighting in prepareToPaint.
   */
  public void paintFocusRectangle(Graphics theGraphics, AbstractComboPopupPanel thePopupPanel) {
    // no-op
  }

  public void prepareToPaint(Graphics theGraphics, AbstractComboPopupPanel thePopupPanel) {
    JPanel theValuePanel = thePopupPanel.getSelectedValuePanel();
    JComponent theValueComponent = (JComponent) theValuePanel.getComponent(0);
    // Selected only while the value panel owns focus and the popup is closed, so an open popup
    // drops the highlight.
    boolean isSelected = theValuePanel.isFocusOwner() && !thePopupPanel.isPopupVisible();

    prepareToPaintSelectionComponent(thePopupPanel, theValueComponent, isSelected);
  }

  public void prepareToPaint(Graphics theGraphics, UneditableSpinner theSpinner) {
    JTextField theTextField = ((JSpinner.DefaultEditor) theSpinner.getEditor()).getTextField();
    // The spinner's text field is highlighted whenever it owns focus.
    prepareToPaintSelectionComponent(theSpinner, theTextField, theTextField.isFocusOwner());
  }

} // end OceanPlafPainter implementation
