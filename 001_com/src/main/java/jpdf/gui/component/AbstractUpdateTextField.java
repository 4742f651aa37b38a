package jpdf.gui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * An extension of a text field that responds to action events and focus
 * events by updating some structure.
 */
public abstract class AbstractUpdateTextField extends JTextField implements
		ActionListener, FocusListener, FocusLossUpdatable
{
	/**
	 * Creates a new text field.
	 */
	public AbstractUpdateTextField()
	{
		//add listeners
		addActionListener(this);
		// Each constructor registers the field as its own listener; the super constructor must run
		// first, so the registration is repeated in every constructor instead of shared.
		addFocusListener(this);
	}

	/**
	 * Creates a new text field with the specified width.
	 */
	public AbstractUpdateTextField(int theColumns)
	{
		//create a default instance with the number of colmns specified
		super(theColumns);

		//add listeners
		addActionListener(this);
		// Pressing Enter and losing focus both call updated, so one edit can trigger it twice;
		// implementations should tolerate repeated calls.
		addFocusListener(this);
	}

	/**
	 * Creates a new text field with the specified contents.
	 */
	public AbstractUpdateTextField(String theText)
	{
		//create a default instance with the text specified
		super(theText);

		//add listeners
		addActionListener(this);
		// Registration happens after the initial text is set, so the starting text does not
		// trigger updated.
		addFocusListener(this);
	}

	/**
	 * Creates a new text field with the specified contents and width.
	 */
	public AbstractUpdateTextField(String theText, int theColumns)
	{
		//create a default instance with the number of colmns & text specified
		super(theText, theColumns);

		//add listeners
		addActionListener(this);
		// Same listener registration as the other constructors; keep all four in step.
		addFocusListener(this);
	}

	///////////////////////////////////////////////////////////
	/////////// Implementation of Abstract Methods ////////////
	///////////////////////////////////////////////////////////
	////////// Implementation of ActionListener //////////
	////////// Implementation of FocusListener //////////

	/**
	 * Updates the text field for an enter key go off.
	 *
	 * <br><br><b>NOTE:</b> This method is not intended to be overridden.
	 */
	public void actionPerformed(ActionEvent theEvent)
	{
		//update the structure
		updated();
	}

	/**
	 * Does nothing when focus is gained.
	 */
	public void focusGained(FocusEvent theEvent)
	{
		//unused method
	}

	/**
	 * Updates the text field once focus goes off.
	 *
	 * <br><br><b>NOTE:</b> This method is not intended to be overridden.
	 */
	public void focusLost(FocusEvent theEvent)
	{
		//update the structure
		updated();
	}

	////////// Implementation of FocusLossUpdatable //////////

	/**
	 * Updates the structure for a focus lost incident that occurred on
	 * a component.
	 */
	public void lostFocus()
	{
		//update the structure
		updated();
	}

	/**
	 * Updates the containing object's internal structure based on changes made to the text field.
	 * Subclasses implement this to perform the update.
	 */
	protected abstract void updated();
}
