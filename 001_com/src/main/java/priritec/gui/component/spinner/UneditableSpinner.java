/*
 * Spinner whose text field shows the value but cannot be typed into, so only the arrows change it.
 * PlafPainter customizes the spinner once, prepares each paint and draws a focus rectangle while
 * the text field owns focus. The spinner listens to that field's focus and repaints, so the
 * rectangle appears and disappears. updateUI reapplies the field settings after a look-and-feel
 * change.
 */
package priritec.gui.component.spinner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import priritec.gui.plaf.PlafPainter;

public class UneditableSpinner extends JSpinner implements FocusListener {

	public UneditableSpinner(SpinnerModel theModel) {
		this(theModel, SwingConstants.CENTER, 2);
	}
	
	public UneditableSpinner(SpinnerModel theModel, int theHorizontalAlignment) {
		this(theModel, theHorizontalAlignment, 2);
	}

	public UneditableSpinner(SpinnerModel theModel, int theHorizontalAlignment, int theColumns) {

		super(theModel);

		initializeContents(theHorizontalAlignment, theColumns);

		// Customize the spinner in such a way that it uses a proper plaf painter

		PlafPainter.getPlafPainter().customizeComponent(this);

	}

	public void paint(Graphics theGraphics) {

		PlafPainter thePlafPainter = PlafPainter.getPlafPainter();

		thePlafPainter.prepareToPaint(theGraphics, this);

		super.paint(theGraphics);

		// Drawn after super.paint so it lies on top.
		if (((JSpinner.DefaultEditor) getEditor()).getTextField().isFocusOwner()) {
			thePlafPainter.paintFocusRectangle(theGraphics, this);
		}

	}

	public void focusGained(FocusEvent theEvent) {
		repaint();
	}

	public void focusLost(FocusEvent theEvent) {
		repaint();
	}

	public JFormattedTextField getEditorField() {
		return ((JSpinner.DefaultEditor) getEditor()).getTextField();
	}

	public void updateUI() {

		// The settings below are reapplied because installing a new UI can reset them.
		JTextField theTextField = getEditorField();

		super.updateUI();

		// A plain Color copy is not a UIResource, so a later UI install leaves it in place.
		setForeground(new Color(PlafPainter.CONTROL_TEXT_COLOR.getRGB()));

		theTextField.setDisabledTextColor(Color.BLACK);
		theTextField.setEditable(false);
		theTextField.setOpaque(true);

		theTextField.setFont(UIManager.getFont("Spinner.font"));

	}

	public void setEnabled(boolean isEnabled) {

		if (!isEnabled) {
			// Black disabled text keeps a disabled spinner as readable as an enabled one; it is
			// set before the field turns disabled.
			getEditorField().setDisabledTextColor(Color.BLACK);
		}

		super.setEnabled(isEnabled);

	}
	
	private void initializeContents(int theHorizontalAlignement, int theColumns) {

		JTextField theTextField = getEditorField();
		Dimension theTextFieldSize = null;

		theTextField.setHorizontalAlignment(theHorizontalAlignement);
		theTextField.setColumns(theColumns);

		// Fix the preferred size from the column count plus a small horizontal
		// margin around the text.

		theTextFieldSize = theTextField.getPreferredSize();
		// Example: with the default 2 columns the width is two characters plus insets, then 4
		// pixels; columns go to 0 so the pinned size governs.
		theTextFieldSize.width += 4;
		theTextField.setColumns(0);
		theTextField.setPreferredSize(theTextFieldSize);
		theTextField.addFocusListener(this);
	}

}
