/*
 * Lays out the general print-options tab from six controllers. The printer, user name and job name
 * sit stacked at the top, the page range sits beside the copy settings in the middle, and the file
 * destination sits below. A static builder fills a fixed-size controller array by index constant
 * and hands it to the superclass. initializeContents then fetches it with
 * getPrintOptionsControllerList and places each controller's display component by those same
 * indices. The three top controllers are given one shared label width so their fields line up. The
 * locale-taking path passes the locale to every controller, while the other path uses their
 * no-locale constructors.
 */
package jpdf.gui.container;

import java.util.Locale;

import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.CopySpecificationPanel;
import jpdf.gui.controller.FileDestinationPanel;
import jpdf.gui.controller.JobNameInputPanel;
import jpdf.gui.controller.PrintPageMultiRangePanel;
import jpdf.gui.controller.PrinterSelectionPanel;
import jpdf.gui.controller.UserNameInputPanel;
import jpdf.manage.ResourceAdministrator;

public class General_3_ContainerPanel extends AbstractPrintOptionsContainerPanel {

	/**
	 * Slot positions in the controller array, used by both builders and by every layout method, so
	 * changing one moves a controller in creation and in placement at once. PANEL_COUNT sizes the
	 * array and must stay one past the highest index, or an assignment throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int PRINTER_SEL_PANEL_INDEX = 0;
	private static final int USER_NAME_PANEL_INDEX = 1;
	private static final int JOB_NAME_PANEL_INDEX = 2;
	private static final int COPY_PANEL_INDEX = 3;
	private static final int PAGE_RANGE_PANEL_INDEX = 4;
	private static final int DESTINATION_PANEL_INDEX = 5;
	private static final int PANEL_COUNT = 6;


	public General_3_ContainerPanel(boolean isWithCollateIcon) {
		// Uses the literal title "General" instead of the localized "tab.general" resource, and
		// leads to the no-locale controller constructors.
		this("General", isWithCollateIcon);
	}

	public General_3_ContainerPanel (Locale theLocale, boolean isWithCollateIcon) {
		// The list comes from a static method because it must exist before super is called;
		// initializeContents afterwards reads it back through getPrintOptionsControllerList.
		super(ResourceAdministrator.getLocalizedString("tab.general"), buildControllerList(theLocale, isWithCollateIcon));
		initializeContents();
	}

	public General_3_ContainerPanel (String theName, boolean isWithCollateIcon) {
		super(theName, buildControllerList(isWithCollateIcon));
		initializeContents();
	}

	// constructs the list of controllers
	private static PrintOptionsController[] buildControllerList(boolean isWithCollateIcon) {
		PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
		theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.OneRowLayout( -1);
		theList[USER_NAME_PANEL_INDEX] = new UserNameInputPanel( -1);
		theList[JOB_NAME_PANEL_INDEX] = new JobNameInputPanel( -1);
		theList[COPY_PANEL_INDEX] = new CopySpecificationPanel.TitledLayout(isWithCollateIcon);
		theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel();
		theList[DESTINATION_PANEL_INDEX] = new FileDestinationPanel(false);
		return theList;
	}


	// constructs the list of controllers
	private static PrintOptionsController[] buildControllerList(Locale theLocale, boolean isWithCollateIcon) {
		PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
		theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.OneRowLayout(theLocale, -1);
		theList[USER_NAME_PANEL_INDEX] = new UserNameInputPanel(theLocale, -1);
		theList[JOB_NAME_PANEL_INDEX] = new JobNameInputPanel(theLocale, -1);
		theList[COPY_PANEL_INDEX] = new CopySpecificationPanel.TitledLayout(theLocale, isWithCollateIcon);
		theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel(theLocale);
		theList[DESTINATION_PANEL_INDEX] = new FileDestinationPanel(theLocale, false);
		return theList;
	}

	// constructs the bottom content panel with the destination panel
	private JPanel createBottomContentPanel (PrintOptionsController[] theControllerList) {
		// A 1x1 grid stretches the destination component to fill the whole cell.
		JPanel theContentPanel = new JPanel(new java.awt.GridLayout(1, 1, 0, 0));
		theContentPanel.add(theControllerList[DESTINATION_PANEL_INDEX].getDisplayComponent());
		return theContentPanel;
	}


	// constructs the center content panel with the copy and page range panels
	private JPanel createCenterContentPanel (PrintOptionsController[] theControllerList) {
		// In this BorderLayout the copy settings at EAST keep their preferred width and the page
		// range at CENTER takes all remaining width, with 7-pixel gaps.
		JPanel theContentPanel = new JPanel(new java.awt.BorderLayout(7, 7));
		theContentPanel.add (theControllerList[PAGE_RANGE_PANEL_INDEX].getDisplayComponent(), java.awt.BorderLayout.CENTER);
		theContentPanel.add (theControllerList[COPY_PANEL_INDEX].getDisplayComponent(), java.awt.BorderLayout.EAST);
		return theContentPanel;
	}


	// constructs the top content panel with the printer, user and job name
	private JPanel createTopContentPanel (PrintOptionsController[] theControllerList) {
		// Three rows in one column with a 7-pixel vertical gap; the rows get equal height and the
		// add order below fixes the top-to-bottom order.
		JPanel theContentPanel = new JPanel(new java.awt.GridLayout(3, 1, 0, 7));
		theContentPanel.add (theControllerList[PRINTER_SEL_PANEL_INDEX].getDisplayComponent());
		theContentPanel.add (theControllerList[USER_NAME_PANEL_INDEX].getDisplayComponent());
		theContentPanel.add (theControllerList[JOB_NAME_PANEL_INDEX].getDisplayComponent());
		return theContentPanel;
	}


	private void initializeContents() {
		PrintOptionsController[] theControllerList = getPrintOptionsControllerList();
		JPanel theSubPanel = new JPanel(new java.awt.BorderLayout(7, 7));
		// Label widths are made equal before any display component is added to a content panel.
		setControllerLabelWidths (theControllerList);
		setLayout(new java.awt.BorderLayout(7, 7));
		setBorder(EMPTY_BORDER);
		// The middle group goes to the sub-panel's north at its preferred height, and the
		// destination takes the rest. The top group then goes north of the whole tab, with the
		// sub-panel filling its centre.
		theSubPanel.add(createCenterContentPanel (theControllerList), java.awt.BorderLayout.NORTH);
		theSubPanel.add(createBottomContentPanel (theControllerList), java.awt.BorderLayout.CENTER);
		add (createTopContentPanel (theControllerList), java.awt.BorderLayout.NORTH);
		add(theSubPanel, java.awt.BorderLayout.CENTER);
	}

	// finds the widest label and sets all labels to this width
	private static void setControllerLabelWidths (PrintOptionsController[] theList) {
		// A running maximum that starts at 0, so the shared width is never negative. Example:
		// preferred widths 60, 85 and 70 leave theWidth at 85, and all three labels are then set
		// to 85.
		int thePreferredWidth = 0;
		int theWidth = 0;
		// check printer
		thePreferredWidth = ((AbstractPrintOptionsPanel)theList[PRINTER_SEL_PANEL_INDEX]).getLabelPreferredWidth();
		if (thePreferredWidth > theWidth) {
			theWidth = thePreferredWidth;
		}
		// check user name
		thePreferredWidth = ((AbstractPrintOptionsPanel)theList[USER_NAME_PANEL_INDEX]).getLabelPreferredWidth();
		if (thePreferredWidth > theWidth) {
			theWidth = thePreferredWidth;
		}
		// check job name
		thePreferredWidth = ((AbstractPrintOptionsPanel)theList[JOB_NAME_PANEL_INDEX]).getLabelPreferredWidth();
		if (thePreferredWidth > theWidth) {
			theWidth = thePreferredWidth;
		}
		// set printer label width
		((AbstractPrintOptionsPanel)theList[PRINTER_SEL_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
		// set user name label width
		((AbstractPrintOptionsPanel)theList[USER_NAME_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
		// set job name label width
		((AbstractPrintOptionsPanel)theList[JOB_NAME_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
	}


}
