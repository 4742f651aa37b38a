package jpdf.gui.controller;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import priritec.gui.component.popup.ColorSelectionPopupPanel;
import priritec.gui.layout.RowLayout;

/**
 * Base class for controllers providing popup color panels
 * for user selection.
 *
 */
public abstract class AbstractColorPopupPanel
	extends AbstractColorPanel
{
	private ColorSelectionPopupPanel colorPopupPanel = null;

	
	public AbstractColorPopupPanel(String theName, boolean isUpdatedImmediately, Color theSelectedColor)
	{
		super(theName);

		// A null list makes the popup use its own default colors; -1 is passed as the column
		// count, which that path does not read.
		this.initializeContents(theName, isUpdatedImmediately, null, theSelectedColor, -1);
	}

	
	public AbstractColorPopupPanel(String theName, boolean isUpdatedImmediately, Color[] theColorList,
							 int theSelectedColorIndex, int thePopupColumnCount)
	{
		super(theName);

		// theSelectedColorIndex must be a valid index into theColorList, or this throws before the
		// panel exists.
		this.initializeContents(theName, isUpdatedImmediately, theColorList,
								theColorList[theSelectedColorIndex], thePopupColumnCount);
	}

	
	/**
	 * Adds the given action listener to this instance.
	 * <P>
	 * This implementation adds the listener to the color
	 * popup panel.
	 * @param theListener the listener to be added
	 */
	public void addActionListener(ActionListener theListener) {
		this.getColorPopupPanel().addActionListener(theListener);
	}

	
	public static ColorSelectionPopupPanel createForegroundColorPopupPanel()
	{
		// Builds a one-column popup over the default foreground colors.
		return (new ColorSelectionPopupPanel(DEFAULT_FOREGROUND_COLOR_LIST, 1, 0));
	}
	
	
	public Color getSelectedColor() {
		return this.getColorPopupPanel().getSelectedColor();
	}


	protected ColorSelectionPopupPanel getColorPopupPanel() {
	    return this.colorPopupPanel;
	}
	
	
	/**
	 * Creates the color popup panel for the given
	 * set of colors, or for the default colors if none are given.
	 * @param isUpdatedImmediately
	 * @param theColorList the list of colors to display; may be <code>null</code>
	 * @param theSelectedColor the initial selected color
	 * @param thePopupColumnCount the number of columns of the popup
	 */
	private ColorSelectionPopupPanel createColorPopupPanel(boolean isUpdatedImmediately,
										  		   Color[] theColorList, Color theSelectedColor,
										  		   int thePopupColumnCount)
	{
		if (theColorList != null) {
			this.colorPopupPanel = new ColorSelectionPopupPanel(theColorList, thePopupColumnCount,
														0);
		}
		else {
			this.colorPopupPanel = new ColorSelectionPopupPanel();
		}

		// The initial color is selected before the immediate-update listener is attached.
		this.colorPopupPanel.selectColor(theSelectedColor, true);
		if (isUpdatedImmediately) {
			this.colorPopupPanel.addActionListener(new ImmediateUpdateActionListener());
		}
		
		return this.colorPopupPanel;
	}


	private void initializeContents(String theTitle, boolean isUpdatedImmediately,
									Color[] theColorList, Color theSelectedColor,
									int thePopupColumnCount) {
		this.setLayout(new RowLayout(2, 3));

		this.add(new JLabel(theTitle + ":"));
		this.add(this.createColorPopupPanel(isUpdatedImmediately, theColorList, theSelectedColor,
											thePopupColumnCount));
	}
}
