/*
 * Numeric spinner over a NumericSpinnerModel whose text editor is swapped for a
 * ValueSpinner.BeepField. For integer steps it can be wrapped, once and before it has a parent, in
 * a panel with a small DeltaField on its right that shows and edits the model's step size. The
 * delta field follows the spinner's enabled state through setEnabled and writes its value back to
 * the model when it loses focus.
 */
package priritec.gui.component.spinner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

import priritec.gui.component.field.DigitField;
import priritec.gui.plaf.WindowsPlafPainter;
import priritec.system.constant.SystemConstant;

public class NumericSpinner extends ValueSpinner {

	// Spinner editors =========================================================
	
	public static class NumberBeepEditor extends JSpinner.NumberEditor {

		public NumberBeepEditor(JSpinner theSpinner) {
			super(theSpinner);
			JFormattedTextField theOldTextField = getTextField();
			// The replacement is built from the old field, then the editor listens to it so that
			// value changes still reach the spinner.
			JFormattedTextField theNewTextField = new ValueSpinner.BeepField(theOldTextField);
			theNewTextField.addPropertyChangeListener(this);
			remove(theOldTextField);
			add(theNewTextField);

		}

	}
	
	private class DeltaField extends DigitField {

		private DeltaField(int theDeltaDigits, Integer theDeltaValue, boolean isWithBorder) {
			super(theDeltaDigits, true, false);
			initializeContents(theDeltaValue, isWithBorder);
		}

		private void initializeContents(Integer theDeltaValue, boolean isWithBorder) {

			Dimension theSize = null;

			if (!isWithBorder) {
				setBorder(null);
			}

			setText(theDeltaValue.toString());
			setHorizontalAlignment(SwingConstants.CENTER);
			// Kept out of focus traversal; a mouse press makes it focusable just long enough to
			// edit.
			setFocusable(false);

			// Uses the spinner editor's font so the two read as one control.
			setFont(NumericSpinner.this.getEditorField().getFont());

			theSize = getPreferredSize();
			// Measured while the digit columns apply, widened by 2 pixels and pinned; columns then
			// go to 0 so the pinned size governs.
			theSize.width += 2;
			setPreferredSize(theSize);

			setColumns(0);

			addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent theEvent) {
					NumericSpinnerModel theSpinnerModel = (NumericSpinnerModel) NumericSpinner.this.getModel();
					// The step changes only here, when focus leaves, and the text is parsed as an
					// Integer; e.g. typing 5 and clicking away makes each arrow press move by 5.
					theSpinnerModel.setStepSize(new Integer(DeltaField.this.getText()));
					DeltaField.this.setFocusable(false);
				}
			});

			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent theEvent) {
					DeltaField.this.setFocusable(true);
					DeltaField.this.requestFocus();
				}
			});

		}

	}

	private DigitField deltaField = null;

	public NumericSpinner(int theValue, int theMinimum, int theMaximum, int theStepSize) {
		this(new NumericSpinnerModel(theValue, theMinimum, theMaximum, theStepSize));
	}

	public NumericSpinner(float theValue, float theMinimum, float theMaximum, float theStepSize) {
		this(new NumericSpinnerModel(theValue, theMinimum, theMaximum, theStepSize));
	}
	
	public NumericSpinner(NumericSpinnerModel theModel) {
		super(theModel);
		initializeContents();
	}

	public JPanel createContainingSpinnerDeltaPanel(int theDeltaDigits) {

		NumericSpinnerModel theSpinnerModel = (NumericSpinnerModel) getModel();
		JPanel thePanel = new JPanel(new BorderLayout());
		String theMsg = null;
		Number theDeltaValue = theSpinnerModel.getStepSize();
		boolean isJre6WinXp = false;

		isJre6WinXp = SystemConstant.RUNNING_VM_1_6 && WindowsPlafPainter.isUsingXpStyle();

		// The spinner adds itself to the new panel, so it must not already sit in another
		// container.
		if (getParent() != null) {
			theMsg = "This spinner already has a parent.  A Containing Spinner Delta Panel cannot be created.";
			throw new IllegalStateException(theMsg);
		}

		// Only implemented for Integer values

		if (theDeltaValue.getClass() != Integer.class) {
			theMsg = "This spinner does not contain Integer values.  A Containing Spinner Delta Panel cannot be created.";
			throw new IllegalStateException(theMsg);
		}

		// Except on Java 6 with the XP style, the spinner's border moves to the panel so it
		// surrounds both spinner and delta field; in that case the delta field gets a border of
		// its own.
		if (!isJre6WinXp) {
			thePanel.setBorder(getBorder());
			setBorder(null);
		}

		thePanel.add(this, BorderLayout.CENTER);
		// The caller adds the returned panel to its layout in place of the spinner.
		thePanel.add(createDeltaField(theDeltaDigits, (Integer) theDeltaValue, isJre6WinXp), BorderLayout.EAST);

		return thePanel;

	}
	
	public float getFloatStepSize() {
		NumericSpinnerModel theSpinnerModel = (NumericSpinnerModel) getModel();
		// Works for Integer and Float models alike through Number.
		return theSpinnerModel.getStepSize().floatValue();
	}
	
	public float getFloatValue() {
		return ((Number) getValue()).floatValue();
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {

		DigitField theDeltaField = getDeltaField();

		super.setEnabled(isEnabled);
		// Null until a delta panel has been created.
		if (theDeltaField != null) {
			theDeltaField.setEnabled(isEnabled);
		}

	}

	// Delta field accessors ===================================================

	private DigitField createDeltaField(int theDeltaDigits, Integer theDeltaValue, boolean isWithBorder) {
		deltaField = new DeltaField(theDeltaDigits, theDeltaValue, isWithBorder);
		return deltaField;
	}

	private DigitField getDeltaField() {
		return deltaField;
	}
	
	private void initializeContents() {
		// Installs the beeping editor in place of the one JSpinner created.
		setEditor(new NumberBeepEditor(this));
		setEnabled(true);
	}

}
