package jpdf.gui.container;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.BannerPagePanel;
import jpdf.gui.controller.ChromaticitySpecificationPanel;
import jpdf.gui.controller.JobPriorityPanel;
import jpdf.gui.controller.QualitySpecificationPanel;
import jpdf.gui.controller.SidesSpecificationPanel;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.QuadrantLayout;

/**
 * This container class provides a set of GUI controllers for specifying the
 * service options for a document to be printed. These options include the
 * document chromaticity, the document print quality, the sides attribute,
 * the banner page control, and the job priority.
 */
public class JobOptions_2_ContainerPanel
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
private static final int BANNER_PAGE_PANEL_INDEX = 3;

/**
 * Fifth controller.
 */
private static final int JOB_PRIORITY_PANEL_INDEX = 4;

/**
 * Total number of controllers.
 */
private static final int PANEL_COUNT = 5;

/**
 * The width reserved for the Sides specification panel icon.
 */
private static final int ICON_WIDTH = 35;

/**
 * Constructs a container panel for specifying service options.
 */
public JobOptions_2_ContainerPanel()
{
	this("Options");
}

/**
 * Constructs a container panel for specifying service options with localized labels.
 */
public JobOptions_2_ContainerPanel
(
	Locale theLocale
)
{
	// The localized title and the controllers share one locale; initializeContents uses that same
	// locale to look up the border title.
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
 * Constructs a container panel for specifying service options with the given title.
 */
public JobOptions_2_ContainerPanel
(
	String theName
)
{
	// The name is used as given and never looked up; passing null on to initializeContents selects
	// the built-in "Job Attributes" border title.
	super
	(
		theName,
        buildControllerList()
	);
	initializeContents(null);
}

/**
 * Returns the array of print options controllers.
 */
private static PrintOptionsController[] buildControllerList()
{
	// In this variant the banner page controller is always created and there is no cover page, job
	// name or user name slot, so every slot is filled.
	PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
	theList[CHROMICITY_PANEL_INDEX] = new ChromaticitySpecificationPanel();
	theList[QUALITY_PANEL_INDEX] = new QualitySpecificationPanel();
	theList[SIDES_PANEL_INDEX] = new SidesSpecificationPanel(ICON_WIDTH, true);
	theList[BANNER_PAGE_PANEL_INDEX] = new BannerPagePanel("West");
	// Here priority is placed "West", while the first variant uses "East", because in this panel
	// it sits on its own row beneath the banner page controller.
	theList[JOB_PRIORITY_PANEL_INDEX] = new JobPriorityPanel(false, "West");
	return (theList);
}

/**
 * Returns the array of print options controllers.
 */
private static PrintOptionsController[] buildControllerList
(
	Locale theLocale
)
{
	// This must fill the same slots as the overload without a locale; layout reads controllers
	// only through these indices.
	PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
	theList[CHROMICITY_PANEL_INDEX] = new ChromaticitySpecificationPanel(theLocale);
	theList[QUALITY_PANEL_INDEX] = new QualitySpecificationPanel(theLocale);
	theList[SIDES_PANEL_INDEX] = new SidesSpecificationPanel(theLocale, ICON_WIDTH, true);
	theList[BANNER_PAGE_PANEL_INDEX] = new BannerPagePanel(theLocale, "West");
	theList[JOB_PRIORITY_PANEL_INDEX] = new JobPriorityPanel(theLocale, false, "West");
	return (theList);
}

/**
 * Creates the display panel for specifying the job attributes.
 */
private JPanel createJobAttributesPanel
(
	Locale theLocale,
	PrintOptionsController[] theControllerList
)
{
	JPanel theOuterPanel = new JPanel(new BorderLayout());
	// The 7 pixel vertical gap separates the banner row (North) from the priority row (South); the
	// 5 pixel empty border pads all four sides.
	JPanel theInnerPanel = new JPanel(new BorderLayout(0, 7));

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
		BorderFactory.createEmptyBorder(5, 5, 5, 5)
	);

	theInnerPanel.add(theControllerList[BANNER_PAGE_PANEL_INDEX].getDisplayComponent(), "North");
	theInnerPanel.add(theControllerList[JOB_PRIORITY_PANEL_INDEX].getDisplayComponent(), "South");

	theOuterPanel.add(theInnerPanel, "North");

	return (theOuterPanel);
}

/**
 * Initializes the panel.
 */
private void initializeContents
(
	Locale theLocale
)
{
	// The list is read from the superclass, which receives it in the constructor before this
	// method runs.
	PrintOptionsController[] theControllerList = getPrintOptionsControllerList();

	setLayout(new QuadrantLayout(7, 7));
	setBorder(EMPTY_BORDER);

	// Chromaticity and sides fill the left column and quality and job attributes fill the right,
	// matching the first variant's arrangement.
	add(theControllerList[CHROMICITY_PANEL_INDEX].getDisplayComponent(), "NW");
	add(theControllerList[SIDES_PANEL_INDEX].getDisplayComponent(), "SW");
	add(theControllerList[QUALITY_PANEL_INDEX].getDisplayComponent(), "NE");
	add(createJobAttributesPanel(theLocale, theControllerList), "SE");
}

} // End of class
