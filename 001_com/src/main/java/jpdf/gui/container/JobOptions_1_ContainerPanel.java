package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.BannerPagePanel;
import jpdf.gui.controller.ChromaticitySpecificationPanel;
import jpdf.gui.controller.CoverPagePanel;
import jpdf.gui.controller.JobNameInputPanel;
import jpdf.gui.controller.JobPriorityPanel;
import jpdf.gui.controller.QualitySpecificationPanel;
import jpdf.gui.controller.SidesSpecificationPanel;
import jpdf.gui.controller.UserNameInputPanel;
import jpdf.gui.dialog.PrintDialogPreferences;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.FullColLayout;
import priritec.gui.layout.QuadrantLayout;

/**
 * This container class provides a set of GUI controllers for specifying the
 * service options for a document to be printed. These options include the
 * document chromaticity, the document print quality, the sides attribute,
 * the job name, the name of the user (owner) of the print job, the banner
 * page control, the job priority, and the cover page.
 */
public class JobOptions_1_ContainerPanel
	extends AbstractPrintOptionsContainerPanel
{
/**
 * First controller.
 */
private static final int CHROMICITY_PANEL_INDEX = 0;

/**
 * Second controller.
 */
private static final int QUALITY_PANEL_INDEX = 1;

/**
 * Third controller.
 */
private static final int SIDES_PANEL_INDEX = 2;

/**
 * Fourth controller.
 */
private static final int JOB_NAME_PANEL_INDEX = 3;

/**
 * Fifth controller.
 */
private static final int USER_NAME_PANEL_INDEX = 4;

/**
 * Sixth controller.
 */
private static final int BANNER_PAGE_PANEL_INDEX = 5;

/**
 * Seventh controller.
 */
private static final int JOB_PRIORITY_PANEL_INDEX = 6;

/**
 * Eighth controller.
 */
private static final int COVER_PAGE_PANEL_INDEX = 7;

/**
 * Total number of controllers.
 */
private static final int PANEL_COUNT = 8;

/**
 * The width reserved for the Sides specification panel icon.
 */
private static final int ICON_WIDTH = 35;

/**
 * Constructs a container panel for specifying job options.
 */
public JobOptions_1_ContainerPanel()
{
	this("Options");
}

/**
 * Constructs a container panel for specifying job options with localized labels.
 */
public JobOptions_1_ContainerPanel
(
	Locale theLocale
)
{
	// The localized title comes from ResourceAdministrator and the controllers are built with the
	// same locale, so the heading and the controller labels follow one locale.
	super
	(
		ResourceAdministrator.getLocalizedString("jobOptions"),
		buildControllerList
		(
			theLocale
		)
	);
	initializeContents
	(
		theLocale
	);
}

/**
 * Constructs a container panel for specifying job options with the given title.
 */
public JobOptions_1_ContainerPanel
(
	String theName
)
{
	// The name is used as given and never looked up; initializeContents then receives null, which
	// selects the built-in "Job Attributes" border title.
	super
	(
		theName,
		buildControllerList()
	);
	initializeContents(null);
}

/**
 * Returns the list of job controllers.
 */
private static PrintOptionsController[] buildControllerList()
{
	PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
	theList[CHROMICITY_PANEL_INDEX] = new ChromaticitySpecificationPanel();
	theList[QUALITY_PANEL_INDEX] = new QualitySpecificationPanel();
	theList[SIDES_PANEL_INDEX] = new SidesSpecificationPanel(ICON_WIDTH, true);
	// Both input panels are built with -1; their label widths are set later by
	// setControllerLabelWidths, which makes the two labels equal.
	theList[JOB_NAME_PANEL_INDEX] = new JobNameInputPanel(-1);
	theList[USER_NAME_PANEL_INDEX] = new UserNameInputPanel(-1);
	// Slots for optional controllers stay null when they are left out; createJobAttributesTopPanel
	// tests those nulls to pick its layout, so any code that walks this list must allow null
	// entries.
	if (PrintDialogPreferences.isToIncludeBannerPageController())
	{
		theList[BANNER_PAGE_PANEL_INDEX] = new BannerPagePanel("West");
	}
	theList[JOB_PRIORITY_PANEL_INDEX] = new JobPriorityPanel(false, "East");
	// The cover page controller is created only when a cover page printable factory has been
	// registered with PrintManager.
	if (PrintManager.getCoverPagePrintableFactory() != null)
	{
		theList[COVER_PAGE_PANEL_INDEX] = new CoverPagePanel();
	}
	return (theList);
}

/**
 * Returns list of job controllers.
 */
private static PrintOptionsController[] buildControllerList
(
	Locale theLocale
)
{
	// This must fill the same slots under the same conditions as the overload without a locale,
	// because the layout code reads slots only by these indices.
	PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
	theList[CHROMICITY_PANEL_INDEX] = new ChromaticitySpecificationPanel(theLocale);
	theList[QUALITY_PANEL_INDEX] = new QualitySpecificationPanel(theLocale);
	theList[SIDES_PANEL_INDEX] = new SidesSpecificationPanel(theLocale, ICON_WIDTH, true);
	theList[JOB_NAME_PANEL_INDEX] = new JobNameInputPanel(theLocale, -1);
	theList[USER_NAME_PANEL_INDEX] = new UserNameInputPanel(theLocale, -1);
	if (PrintDialogPreferences.isToIncludeBannerPageController())
	{
		theList[BANNER_PAGE_PANEL_INDEX] = new BannerPagePanel(theLocale, "West");
	}
	theList[JOB_PRIORITY_PANEL_INDEX] = new JobPriorityPanel(theLocale, false, "East");
	if (PrintManager.getCoverPagePrintableFactory() != null)
	{
		theList[COVER_PAGE_PANEL_INDEX] = new CoverPagePanel(theLocale);
	}
	return (theList);
}

/**
 * Creates the display panel for specifying the job attributes.
 */
private JPanel createJobAttributesPanel
(
	Locale theLocale,
	PrintOptionsController[] theControllerList,
	int theLabelWidth
)
{
	JPanel theOuterPanel = new JPanel(new BorderLayout());
	// The job name and user name rows sit under the top panel, which holds banner page, cover page
	// and priority; the fixed indices decide which controller lands in each place.
	JPanel theInnerPanel = new JPanel(new FullColLayout(7));

	String theBorderTitle = null;
	if (theLocale == null)
	{
		theBorderTitle = "Job Attributes";
	}
	else
	{
		theBorderTitle = ResourceAdministrator.getLocalizedString("jobAttributes");
	}
	theOuterPanel.setBorder
	(
		BorderFactory.createTitledBorder
		(
			theBorderTitle
		)
	);
	theInnerPanel.setBorder
	(
		BorderFactory.createEmptyBorder(0, 5, 0, 5)
	);

	theInnerPanel.add(createJobAttributesTopPanel(theControllerList, theLabelWidth));
	theInnerPanel.add(theControllerList[JOB_NAME_PANEL_INDEX].getDisplayComponent());
	theInnerPanel.add(theControllerList[USER_NAME_PANEL_INDEX].getDisplayComponent());

	theOuterPanel.add(theInnerPanel, "North");

	return (theOuterPanel);
}

/**
 * Creates the display panel for displaying the banner page, cover page and job priority controllers.
 */
private JPanel createJobAttributesTopPanel
(
	PrintOptionsController[] theControllerList,
	int theLabelWidth
)
{
	JPanel thePanel = null;
	boolean isBannerPageIncluded = (theControllerList[BANNER_PAGE_PANEL_INDEX] != null);
	boolean isCoverPageIncluded = (theControllerList[COVER_PAGE_PANEL_INDEX] != null);

	// With both optional controllers, a 2x2 grid is filled in the order banner, priority, cover,
	// which puts priority at top right and leaves the bottom right cell empty.
	if (isBannerPageIncluded && isCoverPageIncluded)
	{
		thePanel = new JPanel(new GridLayout(2, 2));
		thePanel.add(theControllerList[BANNER_PAGE_PANEL_INDEX].getDisplayComponent());
		thePanel.add(theControllerList[JOB_PRIORITY_PANEL_INDEX].getDisplayComponent());
		thePanel.add(theControllerList[COVER_PAGE_PANEL_INDEX].getDisplayComponent());
	}
	else if (isBannerPageIncluded || isCoverPageIncluded)
	{
		// With one optional controller, that controller goes West and priority goes East, with a 7
		// pixel gap between them.
		thePanel = new JPanel(new BorderLayout(7, 0));
		if (isBannerPageIncluded)
		{
			thePanel.add(theControllerList[BANNER_PAGE_PANEL_INDEX].getDisplayComponent(), "West");
		}
		else
		{
			thePanel.add(theControllerList[COVER_PAGE_PANEL_INDEX].getDisplayComponent(), "West");
		}
		thePanel.add(theControllerList[JOB_PRIORITY_PANEL_INDEX].getDisplayComponent(), "East");
	}
	else
	{
		// Only the job priority panel is shown: align it to the left without
		// padding and give its label the same width as the other job attribute labels.
		thePanel = (JPanel)theControllerList[JOB_PRIORITY_PANEL_INDEX];
		// This reuses the priority controller itself as the top panel, so it must be a JPanel and
		// an AbstractPrintOptionsPanel; replacing its layout changes the controller's own
		// arrangement.
		thePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		((AbstractPrintOptionsPanel)thePanel).setLabelPreferredWidth(theLabelWidth);
	}

	return (thePanel);
}

/**
 * Initializes the panel.
 */
private void initializeContents
(
	Locale theLocale
)
{
	// The list is read from the superclass, so the constructor must hand it over before this runs;
	// optional slots may be null.
	PrintOptionsController[] theControllerList = getPrintOptionsControllerList();

	// Set the width of the job name and user name labels to the greater
	// of their preferred widths.
	int theLabelWidth = 0;
	// The shared width is also handed to the priority-only top row, so its label lines up with the
	// job name and user name labels.
	theLabelWidth = setControllerLabelWidths(theControllerList);

	// Chromaticity and sides fill the left column and quality and job attributes fill the right;
	// the quadrant keys must match what QuadrantLayout accepts.
	setLayout(new QuadrantLayout(7, 7));
	setBorder(EMPTY_BORDER);

	add(theControllerList[CHROMICITY_PANEL_INDEX].getDisplayComponent(), "NW");
	add(theControllerList[SIDES_PANEL_INDEX].getDisplayComponent(), "SW");
	add(theControllerList[QUALITY_PANEL_INDEX].getDisplayComponent(), "NE");
	add(createJobAttributesPanel(theLocale, theControllerList, theLabelWidth), "SE");
}

/**
 * Sets the width of the job name and user name labels to the greater
 * of their preferred widths and returns that width.
 */
private static int setControllerLabelWidths
(
	PrintOptionsController[] theList
)
{
	// Starting at 0 keeps the result non-negative; for example, preferred widths of 60 and 72 make
	// both labels 72 wide and return 72.
	int thePreferredWidth = 0;
	int theWidth = 0;

	// The cast assumes the job name controller extends AbstractPrintOptionsPanel, which the panels
	// built here do.
	thePreferredWidth = ((AbstractPrintOptionsPanel)theList[JOB_NAME_PANEL_INDEX]).getLabelPreferredWidth();
	if (thePreferredWidth > theWidth)
	{
		theWidth = thePreferredWidth;
	}

	thePreferredWidth = ((AbstractPrintOptionsPanel)theList[USER_NAME_PANEL_INDEX]).getLabelPreferredWidth();
	if (thePreferredWidth > theWidth)
	{
		theWidth = thePreferredWidth;
	}

	((AbstractPrintOptionsPanel)theList[JOB_NAME_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
	((AbstractPrintOptionsPanel)theList[USER_NAME_PANEL_INDEX]).setLabelPreferredWidth(theWidth);

	return (theWidth);
}

} // End of class
