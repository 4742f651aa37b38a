/*
 * Static helpers that lay out Swing form rows for print settings: a right-aligned label followed
 * by one or two components in a TripletLayout, or a label centered above a component in a
 * BorderLayout. Each helper links the label to its component with setLabelFor, and when the
 * component is a JSpinner the link goes to the spinner editor's text field.
 */
package jpdf.gui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

import priritec.gui.layout.TripletLayout;

public class PrintComponentFactory {

	/**
	 * Preferred height of a plain JLabel, measured once when the class loads, so labels given a
	 * fixed width keep the normal text height.
	 */
	public static final int PREFERRED_LABEL_HEIGHT =
		(new JLabel("XX")).getPreferredSize().height;

	/*
	<target panel> [<label><component>...]
	*/
	// ========================================================================
	public static JPanel arrangeLabeledComponentContents(
		JPanel theTargetPanel, String theLabelText, int theLabelWidth,
		JComponent theComponent, int theGap) {

		JLabel theLabel = null;
		JSpinner theSpinner = null;

		// Replaces the panel's layout; components are then placed by the "Left", "Center" and
		// "Right" constraint names.
		theTargetPanel.setLayout(new TripletLayout(theGap));

		// add ':' to labels
		if (theLabelText.charAt(theLabelText.length() - 1) != ':')
			theLabelText = new StringBuilder(theLabelText).append(':').toString();
	
		// The check above reads the last character, so the text must be non-empty; "Copies"
		// becomes "Copies:", while "Copies:" is left as is.
		theLabel = buildStandardLabel(theLabelText, theLabelWidth);
		setLabelFor(theLabel, theComponent);
		theTargetPanel.add(theLabel, "Left");
		theTargetPanel.add(theComponent, "Center");

		return theTargetPanel;
	}

	/*
	<target panel> [<label><component><component>...]
	*/
	// ========================================================================
	public static void arrangeLabeledComponentContents(
		JPanel theTargetPanel, String theLabelText, int theLabelWidth,
		JComponent theFirstComponent, JComponent theSecondComponent,
		int theGap
	) {

		// Reuses the single-component layout, then places the second component under "Right".
		arrangeLabeledComponentContents(
			theTargetPanel, theLabelText, theLabelWidth, theFirstComponent, theGap
		);
		theTargetPanel.add(theSecondComponent, "Right");
	}

	// ========================================================================
	public static JPanel buildTopLabeledComponentPanel(
		String theLabelText, JComponent theComponent,
		boolean isToUsePreferredSize) {

		JLabel theLabel = new JLabel(theLabelText);
		JPanel theComponentPanel = null;
		JPanel theLabeledPanel = new JPanel();

		setLabelFor(theLabel, theComponent);

		// A centered FlowLayout wrapper with no gaps keeps the component at its preferred size
		// instead of filling the BorderLayout center.
		if (isToUsePreferredSize) {

			theComponentPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			theComponentPanel.add(theComponent);
			theComponent = theComponentPanel;
		}

		theLabel.setHorizontalAlignment(SwingConstants.CENTER);
		theLabel.setVerticalAlignment(SwingConstants.BOTTOM);

		theLabeledPanel.setLayout(new BorderLayout(0, 0));
		theLabeledPanel.add(theLabel, BorderLayout.NORTH);
		theLabeledPanel.add(theComponent, BorderLayout.CENTER);

		return theLabeledPanel;
	}

	// ------------------------------------------------------------------------
	public static JLabel buildStandardLabel(String theText, int theWidth) {
	
		JLabel theLabel = new JLabel(theText);
	
		theLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// A width of zero or less keeps the label's natural preferred size.
		if (theWidth > 0)
			theLabel.setPreferredSize(
				new Dimension(theWidth, PREFERRED_LABEL_HEIGHT)
			);
	
		return theLabel;
	}

	// private methods
	private static void setLabelFor(JLabel theLabel, JComponent theComponent) {

		// setting label text field for labels is not necessary
		if (! (theComponent instanceof JLabel)) {

			if (theComponent instanceof JSpinner) {

				JSpinner theSpinner = (JSpinner) theComponent;

				// The cast expects the spinner's editor to be a JSpinner.DefaultEditor, whose text
				// field receives the link.
				theLabel.setLabelFor(
					((JSpinner.DefaultEditor) theSpinner.getEditor() ).getTextField()
				);
			} else {

				theLabel.setLabelFor(theComponent);
			}
		}
	}
}
