/*
 * Turns a spinner into its arrow buttons alone by hiding the editor and setting the preferred
 * width to the buttons' width, plus the left and right insets when the border is kept.
 */
package priritec.gui.component.spinner;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class NoFieldSpinner extends JSpinner {

	public NoFieldSpinner(boolean isWithBorder) {
		super();
		initializeContents(isWithBorder);
	}

	public NoFieldSpinner(boolean isWithBorder, SpinnerModel theModel) {
		super(theModel);
		initializeContents(isWithBorder);
	}

	private void initializeContents(boolean isWithBorder) {

		// The first child's width stands for the buttons' width; both sizes are read before the
		// editor is hidden, and the measured height is kept.
		Dimension theButtonSize = getComponent(0).getPreferredSize();
		Dimension theSpinnerSize = getPreferredSize();
		Insets theSpinnerInsets = null;

		// Hide the editor and shrink the spinner to the width of its buttons.

		getEditor().setVisible(false);

		if (isWithBorder) {
			theSpinnerInsets = getInsets();
			theSpinnerSize.width = theButtonSize.width + theSpinnerInsets.left + theSpinnerInsets.right;
		} else {
			setBorder(null);
			theSpinnerSize.width = theButtonSize.width;
		}

		setPreferredSize(theSpinnerSize);

	}
	
}
