/*
 * Builds a row holding a label and a grid of the default foreground palette, for subclasses that
 * let the user pick a color. The constructor runs initializeContents, which calls
 * createColorSelectionPanel; that method stores the grid in colorSelectionPanel before returning
 * it, so getColorSelectionPanel gives null only while construction is still running. When
 * immediate update is requested, an ImmediateUpdateColorSelectionObserver is attached to the grid.
 */
package jpdf.gui.controller;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import priritec.gui.component.select.ColorSelectionGridPanel;
import priritec.gui.layout.RowLayout;

/**
 * Base class for controllers providing color selection grid panels
 * for user selection.
 *
 */
public abstract class AbstractColorSelectionPanel
	extends AbstractColorPanel
{
	private ColorSelectionGridPanel colorSelectionPanel = null;

	
	public AbstractColorSelectionPanel(String theName, boolean isUpdatedImmediately, boolean isKeyboardTraversable) {
		super(theName);

		this.initializeContents(theName, isUpdatedImmediately, isKeyboardTraversable);
	}


	protected static ColorSelectionGridPanel createForegroundColorSelectionPanel(ColorSelectionGridPanel.ColorSelectionObserver theObserver,
																										boolean isKeyboardTraversable)
	{
		// The column count defaults to the palette length, so the grid has one column per color, 7
		// in all.
		return (createForegroundColorSelectionPanel(theObserver, isKeyboardTraversable, DEFAULT_FOREGROUND_COLOR_LIST.length));
	}
	
	
	protected static ColorSelectionGridPanel createForegroundColorSelectionPanel(ColorSelectionGridPanel.ColorSelectionObserver theObserver,
																										boolean isKeyboardTraversable,
																										int theColumnCount)
	{
		ColorSelectionGridPanel theSelectionPanel = null;
		Color theSelectedColor = null;
		
		// The initial selection is always palette entry DEFAULT_FOREGROUND_COLOR_INDEX, black,
		// whatever the column count.
		theSelectedColor = DEFAULT_FOREGROUND_COLOR_LIST[DEFAULT_FOREGROUND_COLOR_INDEX];
		theSelectionPanel = new ColorSelectionGridPanel(theObserver, DEFAULT_FOREGROUND_COLOR_LIST,
															theColumnCount, theSelectedColor, false, false);
		// Keyboard-traversable grids also get an empty border of 2 pixels on every side.
		if (isKeyboardTraversable) {
			theSelectionPanel.makeKeyboardTraversable();
			theSelectionPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
		
		return theSelectionPanel;
	}
	
	
	protected ColorSelectionGridPanel getColorSelectionPanel() {
	    return this.colorSelectionPanel;
	}
	
	
	/**
	 * Creates the color selection panel of the default
	 * foreground colors.
	 * @param isUpdatedImmediately if <code>true</code> the selection updates the options immediately
	 * @param isKeyboardTraversable if <code>true</code> the panel can be traversed by keyboard
	 */
	private ColorSelectionGridPanel createColorSelectionPanel(boolean isUpdatedImmediately, boolean isKeyboardTraversable)
	{
		ImmediateUpdateColorSelectionObserver theObserver = null;
		
		// Without immediate update the observer stays null, and that null is handed to the grid
		// constructor.
		if (isUpdatedImmediately) {
			theObserver = new ImmediateUpdateColorSelectionObserver();
		}
		this.colorSelectionPanel = createForegroundColorSelectionPanel(theObserver, isKeyboardTraversable);
		
		return this.colorSelectionPanel;
	}


	private void initializeContents(String theTitle, boolean isUpdatedImmediately, boolean isKeyboardTraversable) {
		this.setLayout(new RowLayout(2, 3));

		// The label is the panel name followed by a colon, so "Text Color" shows as "Text Color:".
		this.add(new JLabel(theTitle + ":"));
		this.add(this.createColorSelectionPanel(isUpdatedImmediately, isKeyboardTraversable));
	}
}
