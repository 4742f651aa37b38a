package jpdf.gui.container;

import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTree;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.BackgroundColorOnPagePanel;
import jpdf.gui.controller.ContentBorderPanel;
import jpdf.gui.controller.ContentFramePanel;
import jpdf.gui.controller.HighlightSelectionsPanel;
import jpdf.gui.controller.PageContentFramePanel;
import jpdf.gui.controller.PageFramePanel;
import jpdf.gui.controller.ScaleFactorPanel;
import jpdf.gui.controller.TreeExpansionPanel;
import jpdf.gui.controller.UseBackgroundColorPanel;
import jpdf.manage.ResourceAdministrator;
import jpdf.printer.TreeComponentPrinter;

import priritec.gui.layout.FullHeightRowLayout;
import priritec.gui.layout.QuadrantLayout;

/**
 *
 *  Sets up a container - a controller of sorts - for overseeing various options relating to printing a content component.
 *
 */
public class ContentTreeContainerPanel extends AbstractContentContainerPanel {
    /*
     *  Static Constants
     */
    /**
     *  Index of the page frame options panel.
     */
    private static final int PAGE_FRAME_PANEL_INDEX;
    
    /**
     *  Index of the scale factor options panel.
     */
    private static final int SCALE_FACTOR_PANEL_INDEX;
    
    /**
     *  Index of the offset options panel.
     */
    private static final int OFFSET_PANEL_INDEX;
    
    /**
     *  Index of the hilite-selections options panel.
     */
    private static final int HILITE_SELECTIONS_PANEL_INDEX;
    
    /**
     *  Index of the use-background options panel.
     */
    private static final int USE_BACKGROUND_PANEL_INDEX;
    
    /**
     *  Index of the background-on-page options panel.
     */
    private static final int BACKGROUND_ON_PAGE_PANEL_INDEX;
    
    /**
     *  Index of the tree expansion options panel.
     */
    private static final int TREE_EXPANSION_PANEL_INDEX;
    
    /**
     *  Index of the content frame options panel.
     */
    private static final int CONTENT_FRAME_PANEL_INDEX;
    
    /**
     *  Index of the page content frame options panel.
     */
    private static final int PAGE_CONTENT_FRAME_PANEL_INDEX;
    
    /**
     *  Index of the content-border options panel.
     */
    private static final int CONTENT_BORDER_PANEL_INDEX;


    /**
     *  This is the number of panels this container coordinates.
     */
    private static final int PANEL_COUNT;


    /*
     *  Static Initializer
     */
    static {
        // Tree ordering differs from the text container: highlighting is index 3 and the
        // tree-expansion controller takes index 6. All slots must be unique and below PANEL_COUNT.
        PAGE_FRAME_PANEL_INDEX = 0;
        SCALE_FACTOR_PANEL_INDEX = 1;
        OFFSET_PANEL_INDEX = 2;
        HILITE_SELECTIONS_PANEL_INDEX = 3;
        USE_BACKGROUND_PANEL_INDEX = 4;
        BACKGROUND_ON_PAGE_PANEL_INDEX = 5;
        TREE_EXPANSION_PANEL_INDEX = 6;
        CONTENT_FRAME_PANEL_INDEX = 7;
        PAGE_CONTENT_FRAME_PANEL_INDEX = 8;
        CONTENT_BORDER_PANEL_INDEX = 9;
        // PANEL_COUNT sizes the controller array, so it must exceed the highest index by one.
        PANEL_COUNT = 10;
    }


    /*
     *  Constructors
     */
    /**
     * Creates a new instance of ContentTreeContainerPanel, initialized according to the specified options.  See
     * ContructionOptions for controlling the components to include as well as how they initialize.
     * 
     * @param theOptions Used as parameters for initializing the panel, such as what panel controllers to include.
     */
    public ContentTreeContainerPanel(ConstructionOptions theOptions) {
        // Use theOptions to construct the needed controllers and whether they are initially enabled
        this("Content", theOptions);
    }

    /**
     * Creates a new instance of ContentTreeContainerPanel, initialized according to the specified options.  See
     * ContructionOptions for controlling the components to include as well as how they initialize.<br>
     * <br>
     * Note: The passed-in locale is passed to many of the sub-panels.  As such, if you change the locale elsewhere,
     * such changes will not be updated here.  For that reason, it is best to not make changes to the locale outside
     * of your control.
     * 
     * @param theLocale The Locale to use for the editors.
     * @param theOptions Used as parameters for initializing the panel, such as what panel controllers to include.
     */
    public ContentTreeContainerPanel(Locale theLocale, ConstructionOptions theOptions) {
        // Call super
        super(ResourceAdministrator.getLocalizedString("content"), buildControllerList(theLocale, theOptions), "Tree");
        
        // Initialize visible components
        initializeContents(theLocale, theOptions);
    }

    /**
     * Creates a new instance of ContentTreeContainerPanel, initialized according to the specified options.<br>
     * <br>
     * By default, various other containers use this constructor to gain the same instance of sub-printer options,
     * but to have differently titled borders.
     * 
     * @param theName The name that labels the the border (I suspect this shouldn't be allowed to be null).
     * @param theOptions Used as parameters for initializing the panel, such as what panel controllers to include.
     */
    public ContentTreeContainerPanel(String theName, ConstructionOptions theOptions) {
        // Call super
        super(theName, buildControllerList(theOptions), "Tree");
        
        // Initialize visible components
        initializeContents(null, theOptions);
    }


    /*
     *  Static Utility Methods
     */
    /**
     * Creates an instance of ContentTreeContainerPanel to control the printing of a particular tree.
     * 
     * @param theTree The tree being controlled by the instance of ContentTreeContainerPanel that is
     * created.
     * @param theLocale Used to create the panel. Or, leave null to have a default locale used.
     * @param theMinScaleFactor Minimum allowed scale factor.
     * @param theMaxScaleFactor Maximum allowed scale factor.
     * @param isUpdatedImmediately Whether to update the doc upon changes.
     * @param isToMinimizeHeight Pass in true to cause removal of QuadrantLayout.
     * @return A newly created instance.
     */
    public static ContentTreeContainerPanel createInstance(JTree theTree, Locale theLocale,
                                                           float theMinScaleFactor, float theMaxScaleFactor,
                                                           boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
        // Declare the return value
        ContentTreeContainerPanel theContainer = null;

        // Declare and initialize a few sub components
        ConstructionOptions theOptions = null;
        
        
        // Set up the objects
        theOptions = new ConstructionOptions(theTree, theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately,
                                             isToMinimizeHeight);
        

        // Unless a locale is passed in, just create an instance and return it
        if (theLocale == null) {
            // With a null locale the "Content" title and locale-free controllers are used.
            theContainer = new ContentTreeContainerPanel(theOptions);
        }
        else {
            // The given locale is passed to the title lookup and to every controller.
            theContainer = new ContentTreeContainerPanel(theLocale, theOptions);
        }
        

        // Always non-null; one branch always assigns it.
        return theContainer;
    }

    /**
     * Creates an instance of ContentTreeContainerPanel to control a particular tree printer.
     * 
     * @param theTreePrinter The printer being controlled by the instance of ContentTreeContainerPanel that is
     * created.
     * @param theLocale Used to create the panel. Or, leave null to have a default locale used.
     * @param theMinScaleFactor Minimum allowed scale factor.
     * @param theMaxScaleFactor Maximum allowed scale factor.
     * @param isUpdatedImmediately Whether to update the doc upon changes.
     * @param isToMinimizeHeight Pass in true to cause removal of QuadrantLayout.
     * @return A newly created instance.
     */
    public static ContentTreeContainerPanel createInstance(TreeComponentPrinter theTreePrinter, Locale theLocale,
                                                           float theMinScaleFactor, float theMaxScaleFactor,
                                                           boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
        // Declare the return value
        ContentTreeContainerPanel theContainer = null;

        // Declare and initialize a few sub components
        ConstructionOptions theOptions = null;
        
        
        // Set up the objects
        theOptions = new ConstructionOptions(theTreePrinter, theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately,
                                             isToMinimizeHeight);
        

        // Unless a locale is passed in, just create an instance and return it
        if (theLocale == null) {
            // Same null-locale rule as the tree factory above.
            theContainer = new ContentTreeContainerPanel(theOptions);
        }
        else {
            // The locale is handed to each controller as it is built.
            theContainer = new ContentTreeContainerPanel(theLocale, theOptions);
        }
        

        // Always non-null.
        return theContainer;
    }


    /*
     *  Private Utility Methods
     */
    /**
     * Builds the array of controlling components used by this container panel.
     */
    private static PrintOptionsController[] buildControllerList(ConstructionOptions theOptions) {
        // Declare the return value
        PrintOptionsController[] theList = null;
        
        
        // Initialize the return value
        theList = new PrintOptionsController[PANEL_COUNT];
        
        // Set the page frame controller
        theList[PAGE_FRAME_PANEL_INDEX] =
                              new PageFramePanel(theOptions.updatedImmediately);
        
        // Set the content frame controller
        theList[CONTENT_FRAME_PANEL_INDEX] =
                              new ContentFramePanel(theOptions.updatedImmediately);
        
        // Set the page content frame controller
        theList[PAGE_CONTENT_FRAME_PANEL_INDEX] =
                              new PageContentFramePanel(theOptions.updatedImmediately);
        

        // Set the scale factor controller
        theList[SCALE_FACTOR_PANEL_INDEX] =
            new ScaleFactorPanel(theOptions.minScaleFactor, theOptions.maxScaleFactor,
                                 theOptions.updatedImmediately, true, theOptions.toMinimizeHeight);

        
        // Set the offset panel
        theList[OFFSET_PANEL_INDEX] =
                       new OffsetsContainerPanel.DiamondLayout(theOptions.updatedImmediately, 1, true);

        // Set the hilite-selections panel
        theList[HILITE_SELECTIONS_PANEL_INDEX] =
                              new HighlightSelectionsPanel(theOptions.updatedImmediately);
        

        // Set the tree-expansion panel
        theList[TREE_EXPANSION_PANEL_INDEX] =
                              new TreeExpansionPanel(theOptions.updatedImmediately);

        // If used, set the use-background panel
        if (theOptions.useBackgroundOptionIncluded) {
            // Optional; this slot stays null unless useBackgroundOptionIncluded is set.
            theList[USE_BACKGROUND_PANEL_INDEX] =
                              new UseBackgroundColorPanel(theOptions.updatedImmediately);
        }
        

        // If used, set the background-on-page panel
        if (theOptions.backgroundOnPageOptionIncluded) {
            // Optional; left null when the flag is off.
            theList[BACKGROUND_ON_PAGE_PANEL_INDEX] =
                              new BackgroundColorOnPagePanel(theOptions.updatedImmediately);
        }
        

        // If used, set the content border panel
        if (theOptions.borderOptionsIncluded) {
            // Optional; left null when the flag is off.
            theList[CONTENT_BORDER_PANEL_INDEX] =
                              new ContentBorderPanel(theOptions.updatedImmediately);
        }

        
        // The frame, scale, offset, highlight and tree-expansion slots are always filled; the
        // three optional slots may be null.
        return theList;
    }
    
    /**
     * Builds the array of controlling components used by this container panel, using the given locale.
     */
    private static PrintOptionsController[] buildControllerList(Locale theLocale,
                                                                ConstructionOptions theOptions) {
        // Declare the return value
        PrintOptionsController[] theList = null;
        
        
        // Initialize the return value
        theList = new PrintOptionsController[PANEL_COUNT];
        
        // Set the page frame controller
        theList[PAGE_FRAME_PANEL_INDEX] =
                              new PageFramePanel(theLocale, theOptions.updatedImmediately);
        
        // Set the content frame controller
        theList[CONTENT_FRAME_PANEL_INDEX] =
                              new ContentFramePanel(theLocale, theOptions.updatedImmediately);
        
        // Set the page content frame controller
        theList[PAGE_CONTENT_FRAME_PANEL_INDEX] =
                              new PageContentFramePanel(theLocale, theOptions.updatedImmediately);
        

        // Set the scale factor controller
        theList[SCALE_FACTOR_PANEL_INDEX] =
            new ScaleFactorPanel(theLocale, theOptions.minScaleFactor, theOptions.maxScaleFactor,
                                 theOptions.updatedImmediately, true, theOptions.toMinimizeHeight);

        
        // Set the offset panel
        theList[OFFSET_PANEL_INDEX] =
              new OffsetsContainerPanel.DiamondLayout(theLocale, theOptions.updatedImmediately, 1, true);

        // Set the hilite-selections panel
        theList[HILITE_SELECTIONS_PANEL_INDEX] =
                              new HighlightSelectionsPanel(theLocale, theOptions.updatedImmediately);
        

        // Set the tree-expansion panel
        theList[TREE_EXPANSION_PANEL_INDEX] =
                              new TreeExpansionPanel(theLocale, theOptions.updatedImmediately);

        // If used, set the use-background panel
        if (theOptions.useBackgroundOptionIncluded) {
            // Locale variant of the optional use-background controller.
            theList[USE_BACKGROUND_PANEL_INDEX] =
                              new UseBackgroundColorPanel(theLocale, theOptions.updatedImmediately);
        }
        

        // If used, set the background-on-page panel
        if (theOptions.backgroundOnPageOptionIncluded) {
            // Null unless backgroundOnPageOptionIncluded is set.
            theList[BACKGROUND_ON_PAGE_PANEL_INDEX] =
                              new BackgroundColorOnPagePanel(theLocale, theOptions.updatedImmediately);
        }
        

        // If used, set the content border panel
        if (theOptions.borderOptionsIncluded) {
            // Null unless borderOptionsIncluded is set.
            theList[CONTENT_BORDER_PANEL_INDEX] =
                              new ContentBorderPanel(theLocale, theOptions.updatedImmediately);
        }

        
        // Uses the same index and flag conventions as the locale-free overload.
        return theList;
    }

    /**
     * Creates the options panel of the options editing dialog box
     */
    private JPanel createOptionsPanel(Locale theLocale, PrintOptionsController[] theControllerList,
                                      ConstructionOptions theOptions) {
        // Declare the return value
        JPanel theOptionsPanel = null;

        
        // Create the outer panel using a row layout
        theOptionsPanel = createOptionsPanel(theLocale);
        
        // Add left column of options
        theOptionsPanel.add(theControllerList[PAGE_FRAME_PANEL_INDEX].getDisplayComponent());
        // Add order sets the display order in the row layout.
        theOptionsPanel.add(theControllerList[PAGE_CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
        theOptionsPanel.add(theControllerList[CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
        // Highlighting is always in the left group here; the tree panel has no minimized-height
        // column split.
        theOptionsPanel.add(theControllerList[HILITE_SELECTIONS_PANEL_INDEX].getDisplayComponent());

        // Add right column of options
        if (theOptions.useBackgroundOptionIncluded) {
            // Each optional controller is guarded by the flag that built it, since the slot is
            // otherwise null.
            theOptionsPanel.add(theControllerList[USE_BACKGROUND_PANEL_INDEX].getDisplayComponent());
        }
        if (theOptions.backgroundOnPageOptionIncluded) {
            // Guarded by the same flag used when the controller was built.
            theOptionsPanel.add(theControllerList[BACKGROUND_ON_PAGE_PANEL_INDEX].getDisplayComponent());
        }
        if (theOptions.borderOptionsIncluded) {
            // Guarded by the same flag used when the controller was built.
            theOptionsPanel.add(theControllerList[CONTENT_BORDER_PANEL_INDEX].getDisplayComponent());
        }
        

        // Tree expansion is never added here, because initializeContents places it on its own in
        // both layouts.
        return theOptionsPanel;
    }

    /**
     * Initializes the various visible contents panel and this panel's layout.
     */
    private void initializeContents(Locale theLocale, ConstructionOptions theOptions) {
        // Get a shortcut to the protected/private list
        PrintOptionsController[] theControllerList = getPrintOptionsControllerList();
        
        
        // Set the border
        setBorder(EMPTY_BORDER);
        
        // Initialize the components based on whether to minimize the strict control panel's height
        if (theOptions.toMinimizeHeight) {
            // Use the most simplified row layout
            setLayout(new FullHeightRowLayout(2, 7));
            
            
            // Set the scale component
            add(createScalePanel(theControllerList[SCALE_FACTOR_PANEL_INDEX], theLocale));

            // Add the offset controller panel
            add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent());
            
            // Add the tree expansion panel
            add(theControllerList[TREE_EXPANSION_PANEL_INDEX].getDisplayComponent());
            
            // Set the options panel
            add(createOptionsPanel(theLocale, theControllerList, theOptions));
        }
        else {
            // This panel uses quad layout
            setLayout(new QuadrantLayout(7, 7));
            
            
            // Add the SE options panel and the SW offset panel
            add(createOptionsPanel(theLocale, theControllerList, theOptions), "SE");
            // The QuadrantLayout position strings "SE", "SW", "NW" and "NE" pick each quadrant;
            // each component is added once.
            add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent(), "SW");

            // Add the scale component to the NW and the tree expansion panel to the NE
            add(createScalePanel(theControllerList[SCALE_FACTOR_PANEL_INDEX], theLocale), "NW");
            // Tree expansion gets its own quadrant, so it must stay out of createOptionsPanel or
            // it would be added to two parents.
            add(theControllerList[TREE_EXPANSION_PANEL_INDEX].getDisplayComponent(), "NE");
        }
    }
}
