package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jpdf.attribute.DateTimeFormatSyntax;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.constant.FontConstant;

/**
 * Base class for panels displaying radio-button choices
 * of date formats according to the date-time styles defined
 * in {@link java.text.DateFormat}.
 * <br>
 * This base class provides a radio button choice of the
 * short, medium, long and full styles.
 */
public abstract class AbstractDateTimeFormatPanel
	extends AbstractRadioButtonPanel
{
	/**
	 * Fixed when the panel is created, so every style preview formats the same instant.
	 */
	private final Date DISPLAY_DATE = new Date();
	private JLabel displayLabel = null;
	
	
	/**
	 * Constructs instance.
	 * @param theLocale the locale of the dates to be formatted by this instance
	 * @param theName the name of this instance
	 * @param isUpdatedImmediately if <code>true</code> the owner dialog
	 * is updated immediately upon any change in the user selection; otherwise,
	 * the dialog is updated upon OK selection.
	 * @param isToMinimizeHeight if <code>true</code> the panel
	 * configures the views horizontally in a flow layout in order to reduce
	 * the component height.
	 */
	public AbstractDateTimeFormatPanel(Locale theLocale, String theName, boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
		super(theName);
		
		initializeBorderLayoutContents(createContentPanel(theLocale, isUpdatedImmediately, isToMinimizeHeight), theName);
	}
	

	/**
	 * Returns the date-time format for the given
	 * {@link java.text.DateFormat} style.
	 * @param theDateTimeStyle the style as defined by the <code>int</code>
	 * integer values in {@link java.text.DateFormat}.
	 */
	protected abstract DateFormat getDateTimeFormat(int theDateTimeStyle);

	
	protected void updateDisplayLabel(DateFormat theDateTimeFormat) {
		JLabel theDisplayLabel = getDisplayLabel();

	    theDisplayLabel.setText(theDateTimeFormat.format(DISPLAY_DATE));
	}
	
	
	/**
	 * Creates the center panel component of the display.
	 * This panel contains the radio-button list controlling the
	 * date-time format and the label showing the formatted date.
	 */
	private JPanel createContentPanel(Locale theLocale, boolean isUpdatedImmediately, boolean isToMinimizeHeight)
	{
		JRadioButton[] theRadioButtonList = null;
		JPanel theContentPanel = null;
		JPanel theRadioButtonPanel = null;
		JPanel theDateDisplayPanel = null;

		theDateDisplayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 7, 0));
		theRadioButtonList = createDateFormatRadioButtonList(theLocale, isUpdatedImmediately);
		theRadioButtonPanel = createRowRadioButtonsPanel(theRadioButtonList);
		theDateDisplayPanel.add(createDisplayLabel());
		
		if (isToMinimizeHeight) {
			theContentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 7, 0));
			theContentPanel.add(theRadioButtonPanel);
			theContentPanel.add(theDateDisplayPanel);
		}
		else {
			theContentPanel = new JPanel(new BorderLayout());
			theContentPanel.add(theRadioButtonPanel, BorderLayout.NORTH);
			theContentPanel.add(theDateDisplayPanel, BorderLayout.CENTER);
		}
		
		return theContentPanel;
	}

	
	private JRadioButton[] createDateFormatRadioButtonList(Locale theLocale, boolean isUpdatedImmediately)
	{
		ActionListener theListener = new RadioButtonActionListener(isUpdatedImmediately);
		// Index order short, medium, long, full is the order DateTimeFormatSyntax.getDateTimeStyle
		// maps back to a DateFormat style.
		JRadioButton[] theRadioButtonList = new JRadioButton[4];
		ButtonGroup theButtonGroup = getButtonGroup();
		String theLocalString = null;
		
		// A null locale gives fixed English labels; otherwise labels come from the localized
		// resources.
		if (theLocale == null) {
			theRadioButtonList[0] = new JRadioButton("Short");
			theRadioButtonList[1] = new JRadioButton("Medium");
			theRadioButtonList[2] = new JRadioButton("Long");
			theRadioButtonList[3] = new JRadioButton("Full");
		}
		else {
			// Get local strings
			theLocalString = ResourceAdministrator.getLocalizedString("dateFormat.short");
			theRadioButtonList[0] = new JRadioButton(theLocalString);
			theLocalString = ResourceAdministrator.getLocalizedString("dateFormat.medium");
			theRadioButtonList[1] = new JRadioButton(theLocalString);
			theLocalString = ResourceAdministrator.getLocalizedString("dateFormat.long");
			theRadioButtonList[2] = new JRadioButton(theLocalString);
			theLocalString = ResourceAdministrator.getLocalizedString("dateFormat.full");
			theRadioButtonList[3] = new JRadioButton(theLocalString);
		}
		
		for (int ii=0;  ii < theRadioButtonList.length;  ii++) {
			theButtonGroup.add(theRadioButtonList[ii]);
			theRadioButtonList[ii].addActionListener(theListener);
		}
		// Medium is selected initially, matching the MEDIUM style the label is first formatted
		// with.
		theRadioButtonList[1].setSelected(true);
		
		return theRadioButtonList;
	}
	
	
	
	private JLabel createDisplayLabel()
	{
		// The label field must be set before updateDisplayLabel, which reads it through
		// getDisplayLabel.
		this.displayLabel = new JLabel("???");
		this.displayLabel.setForeground(Color.BLUE);
		this.displayLabel.setFont(FontConstant.DEFAULT_FIXED_FONT);
		// Calls the abstract getDateTimeFormat while the base constructor is still running, so
		// subclass fields are not yet initialized when it runs.
		updateDisplayLabel(getDateTimeFormat(DateFormat.MEDIUM));
		
		return this.displayLabel;
	}

	
	private JLabel getDisplayLabel() {
		return this.displayLabel;
	}
	

	/**
	 * Updates the display label with the style of the selected
	 * radio button and, if requested, the print options.
	 */
	private class RadioButtonActionListener
			implements ActionListener
	{
		private final boolean IS_UPDATED_IMMEDIATELY;
		
		private RadioButtonActionListener(boolean isUpdatedImmediately)
		{
			this.IS_UPDATED_IMMEDIATELY = isUpdatedImmediately;
		}
		
		// Implements ActionListener method
		public void actionPerformed(ActionEvent theEvent)
		{
			JRadioButton theRadioButton = (JRadioButton) theEvent.getSource();
			int theButtonIndex = getButtonIndex(theRadioButton);
			int theSelectedStyle = 0;		
			
			// The button index is turned back into a DateFormat style before formatting the
			// preview.
			theSelectedStyle = DateTimeFormatSyntax.getDateTimeStyle(theButtonIndex);
			updateDisplayLabel(getDateTimeFormat(theSelectedStyle));
			
			if (this.IS_UPDATED_IMMEDIATELY) {
				updatePrintOptions();
			}
		}
	}
}
