/*
 * Builds a form panel that pairs a required name component with an optional value component under
 * a BorderLayout with no gaps. The name goes on the side chosen by one of the NAME_ constants, and
 * the value, if given, fills the center. Each constructor ends in the five-argument one, which
 * checks its arguments before adding any child. So the name is always child 0 and the value child
 * 1, the order both getters depend on.
 */
package jpdf.report.form;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class NamedFormFieldPanel extends FormPanel {
	/**
	 * These constants are the BorderLayout constraint strings themselves, so the chosen location
	 * is passed straight to add as the name's constraint.
	 */
	public static final String NAME_TOP = BorderLayout.NORTH;
	public static final String NAME_BOTTOM = BorderLayout.SOUTH;
	public static final String NAME_LEFT = BorderLayout.WEST;
	public static final String NAME_RIGHT = BorderLayout.EAST;
	
	/**
	 * With no value component the panel holds only the name, placed at the top, and
	 * getFieldValueComponent then returns null.
	 */
	public NamedFormFieldPanel(JComponent theFieldNameComponent, Border theBorder) {
		this(theFieldNameComponent, null, theBorder, null, NAME_TOP);
	}

	public NamedFormFieldPanel(JComponent theFieldNameComponent, JComponent theFieldValueComponent, Border theBorder,
		Color theBackgroundColor) {
		this(theFieldNameComponent, theFieldValueComponent, theBorder, theBackgroundColor, NAME_TOP);
	}
	
	public NamedFormFieldPanel(JComponent theFieldNameComponent, JComponent theFieldValueComponent, Border theBorder,
		Color theBackgroundColor, String theNameLocation) {
		super(new BorderLayout(0,0), theBorder, theBackgroundColor);
		
		if (theFieldNameComponent == null) {
			String theMsg = "The Field Name Component cannot be NULL.";
			throw new IllegalArgumentException(theMsg);
		}
		// Only the four NAME_ constants are accepted; any other value, null included, throws
		// before anything is added to the panel.
		if (theNameLocation != NAME_TOP && theNameLocation != NAME_BOTTOM && theNameLocation != NAME_LEFT
			&& theNameLocation != NAME_RIGHT) {
			String theMsg = "Invalid Name Location: " + theNameLocation;
			throw new IllegalArgumentException(theMsg);
		}

		initializeContents(theFieldNameComponent, theFieldValueComponent, theBorder, theBackgroundColor, theNameLocation);
	}
	
	public JComponent getFieldNameComponent() {
		// The name is always added first, so child 0 is always the name component.
		return (JComponent)getComponent(0);
	}
	
	public JComponent getFieldValueComponent() {
		// The value component, if present, is the second child.
		if (getComponentCount() < 2) {
			return null;
		}
		return (JComponent)getComponent(1);
	}
	
	private void initializeContents(JComponent theFieldNameComponent, JComponent theFieldValueComponent,
		Border theBorder, Color theBackgroundColor, String theNameLocation) {
		add(theFieldNameComponent, theNameLocation);
		
		if (theFieldValueComponent != null) {
			add(theFieldValueComponent, BorderLayout.CENTER);
		}
	}
}
