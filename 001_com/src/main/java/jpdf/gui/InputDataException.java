/*
 * Checked exception for rejected input that carries, besides the message, a dialog title and the
 * component holding the bad value, for handleInputDataException to highlight and focus.
 */
package jpdf.gui;

import javax.swing.JComponent;

import jpdf.manage.ResourceAdministrator;

@SuppressWarnings("serial")
public class InputDataException extends Exception {
	public final JComponent INPUT_COMPONENT;
	public final String TITLE;
	
	/**
	 * Falls back to the localized default title.
	 */
	public InputDataException(String theMsg, JComponent theInputComponent) {
		this(ResourceAdministrator.getLocalizedString("title.invalidDataInput"),  //$NON-NLS-1$
								theMsg,
								theInputComponent);
	}
	
	public InputDataException(	String theTitle,
								String theMsg,
								JComponent theInputComponent) {
		super(theMsg);
		
		TITLE = theTitle;
		INPUT_COMPONENT = theInputComponent;
	}
}
