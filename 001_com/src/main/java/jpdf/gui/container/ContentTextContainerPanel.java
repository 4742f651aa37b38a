package jpdf.gui.container;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.BackgroundColorOnPagePanel;
import jpdf.gui.controller.ContentBorderPanel;
import jpdf.gui.controller.ContentFramePanel;
import jpdf.gui.controller.HighlightSelectionsPanel;
import jpdf.gui.controller.PageContentFramePanel;
import jpdf.gui.controller.PageFramePanel;
import jpdf.gui.controller.ScaleFactorPanel;
import jpdf.gui.controller.UseBackgroundColorPanel;
import jpdf.gui.controller.WrapToFitPagePanel;
import jpdf.manage.ResourceAdministrator;
import jpdf.printer.AbstractTextComponentPrinter;

import priritec.gui.layout.ColLayout;
import priritec.gui.layout.FullHeightRowLayout;

/**
 *
 *  Sets up a container - a controller of sorts - for overseeing various options relating to printing a content component.
 *
 */
public class ContentTextContainerPanel extends AbstractContentContainerPanel {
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
     *  Index of the wrap-to-fit options panel.
     */
    private static final int WRAP_TO_FIT_PANEL_INDEX;
    
    /**
     *  Index of the use-background options panel.
     */
    private static final int USE_BACKGROUND_PANEL_INDEX;
    
    /**
     *  Index of the background-on-page options panel.
     */
    private static final int BACKGROUND_ON_PAGE_PANEL_INDEX;
    
    /**
     *  Index of the content frame options panel.
     */
    private static final int CONTENT_FRAME_PANEL_INDEX;
    
    /**
     *  Index of the hilite-selections options panel.
     */
    private static final int HILITE_SELECTIONS_PANEL_INDEX;
    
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
        // These indices are slots in the controller array handed to the superclass; each must be
        // unique and below PANEL_COUNT, and both buildControllerList overloads and the layout code
        // look controllers up by them, so renumbering one means checking all three places.
        PAGE_FRAME_PANEL_INDEX = 0;
        SCALE_FACTOR_PANEL_INDEX = 1;
        OFFSET_PANEL_INDEX = 2;
        WRAP_TO_FIT_PANEL_INDEX = 3;
        USE_BACKGROUND_PANEL_INDEX = 4;
        BACKGROUND_ON_PAGE_PANEL_INDEX = 5;
        CONTENT_FRAME_PANEL_INDEX = 6;
        HILITE_SELECTIONS_PANEL_INDEX = 7;
        PAGE_CONTENT_FRAME_PANEL_INDEX = 8;
        CONTENT_BORDER_PANEL_INDEX = 9;
        // PANEL_COUNT sizes the controller array, so it must be one more than the highest index;
        // adding a controller without raising it would throw ArrayIndexOutOfBoundsException while
        // the list is built.
        PANEL_COUNT = 10;
    }
    
    
    /*
     *  Constructors
     */
    /**
     * Creates a new instance of ContentTextContainerPanel, initialized according to the specified options.  See
     * ContructionOptions for controlling the components to include as well as how they initialize.
     * 
     * @param theOptions Used as parameters for initializing the panel, such as what panel controllers to include.
     */
    public ContentTextContainerPanel(ConstructionOptions theOptions) {
        // Use theOptions to construct the needed controllers and whether they are initially enabled
        this("Content", theOptions);
    }

    /**
     * Creates a new instance of ContentTextContainerPanel, initialized according to the specified options.  See
     * ContructionOptions for controlling the components to include as well as how they initialize.<br>
     * <br>
     * Note: The passed-in locale is passed to many of the sub-panels.  As such, if you change the locale elsewhere,
     * such changes will not be updated here.  For that reason, it is best to not make changes to the locale outside
     * of your control.
     * 
     * @param theLocale The Locale to use for the editors.
     * @param theOptions Used as parameters for initializing the panel, such as what panel controllers to include.
     */
    public ContentTextContainerPanel(Locale theLocale, ConstructionOptions theOptions) {
        // Call super
        super(ResourceAdministrator.getLocalizedString("content"), buildControllerList(theLocale, theOptions), "Text");
        
        // Initialize visible components
        initializeContents(theLocale, theOptions);
    }

    /**
     * Creates a new instance of ContentTextContainerPanel, initialized according to the specified options.<br>
     * <br>
     * By default, various other containers use this constructor to gain the same instance of sub-printer options,
     * but to have differently titled borders.
     * 
     * @param theName The name that labels the the border (I suspect this shouldn't be allowed to be null).
     * @param theOptions Used as parameters for initializing the panel, such as what panel controllers to include.
     */
    public ContentTextContainerPanel(String theName, ConstructionOptions theOptions) {
        // Call super
        super(theName, buildControllerList(theOptions), "Text");
        
        // Initialize visible components
        initializeContents(null, theOptions);
    }

    
    /*
     *  Static Utility Methods
     */
    /**
     * Creates an instance of ContentTextContainerPanel to control the printing of a particular text component.
     * 
     * @param theTextComponent The component being controlled by the instance of ContentTextContainerPanel that is
     * created.
     * @param theLocale Used to create the panel. Or, leave null to have a default locale used.
     * @param theMinScaleFactor Minimum allowed scale factor.
     * @param theMaxScaleFactor Maximum allowed scale factor.
     * @param isUpdatedImmediately Whether to update the doc upon changes.
     * @param isToMinimizeHeight Pass in true to use a layout that minimizes the panel's height.
     * @return A newly created instance.
     */
    public static ContentTextContainerPanel createInstance(JTextComponent theTextComponent, Locale theLocale,
                                                        float theMinScaleFactor, float theMaxScaleFactor,
                                                        boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
        // Declare the return value
        ContentTextContainerPanel theContainer = null;

        // Declare and initialize a few sub components
        ConstructionOptions theOptions = null;
        
        
        // Set up the objects
        theOptions = new ConstructionOptions(theTextComponent, theMinScaleFactor, theMaxScaleFactor,
                                             isUpdatedImmediately, isToMinimizeHeight);
        

        // Unless a locale is passed in, just create an instance and return it
        if (theLocale == null) {    
            // With no locale the single-argument constructor is used, which titles the border with
            // the fixed name "Content" rather than the localized "content" string and builds
            // controllers without a locale.
            theContainer = new ContentTextContainerPanel(theOptions);
        }
        else {
            // A non-null locale goes to every sub-panel and to the localized border title; later
            // changes to that locale elsewhere are not picked up by the panels built here.
            theContainer = new ContentTextContainerPanel(theLocale, theOptions);
        }
        

        // Always non-null, since exactly one of the two branches assigns a new instance.
        return theContainer;
    }
    
    /**
     * Creates an instance of ContentTextContainerPanel to control a particular text component printer.
     * 
     * @param thePrinter The printer being controlled by the instance of ContentTextContainerPanel that is
     * created.
     * @param theLocale Used to create the panel. Or, leave null to have a default locale used.
     * @param theMinScaleFactor Minimum allowed scale factor.
     * @param theMaxScaleFactor Maximum allowed scale factor.
     * @param isUpdatedImmediately Whether to update the doc upon changes.
     * @param isToMinimizeHeight Pass in true to use a layout that minimizes the panel's height.
     * @return A newly created instance.
     */
    public static ContentTextContainerPanel createInstance(AbstractTextComponentPrinter thePrinter, Locale theLocale,
                                                        float theMinScaleFactor, float theMaxScaleFactor,
                                                        boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
        // Declare the return value
        ContentTextContainerPanel theContainer = null;

        // Declare and initialize a few sub components
        ConstructionOptions theOptions = null;
        
        
        // Set up the objects
        theOptions = new ConstructionOptions(thePrinter, theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately,
                                             isToMinimizeHeight);
        

        // Unless a locale is passed in, just create an instance and return it
        if (theLocale == null) {    
            // Same rule as the text-component factory: a null locale picks the fixed "Content"
            // title and locale-free controllers.
            theContainer = new ContentTextContainerPanel(theOptions);
        }
        else {
            // The locale is handed to every controller as it is built.
            theContainer = new ContentTextContainerPanel(theLocale, theOptions);
        }
        

        // Always non-null, since one branch or the other assigns it.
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

        // Set the wrap-to-fit panel
        theList[WRAP_TO_FIT_PANEL_INDEX] =
                              new WrapToFitPagePanel(theOptions.updatedImmediately);

        // Set the hilite-selections panel
        theList[HILITE_SELECTIONS_PANEL_INDEX] =
                              new HighlightSelectionsPanel(theOptions.updatedImmediately);
        
        // If used, set the use-background panel
        if (theOptions.useBackgroundOptionIncluded) {
            // Only built when the option is on; otherwise this slot stays null, so any code
            // reading USE_BACKGROUND_PANEL_INDEX must check the same flag first, as
            // createOptionsPanel does.
            theList[USE_BACKGROUND_PANEL_INDEX] =
                              new UseBackgroundColorPanel(theOptions.updatedImmediately);
        }
        

        // If used, set the background-on-page panel
        if (theOptions.backgroundOnPageOptionIncluded) {
            // Optional like the use-background panel; the slot is left null when the flag is off.
            theList[BACKGROUND_ON_PAGE_PANEL_INDEX] =
                              new BackgroundColorOnPagePanel(theOptions.updatedImmediately);
        }
        

        // If used, set the content border panel
        if (theOptions.borderOptionsIncluded) {
            // Optional; the content-border slot is null unless borderOptionsIncluded is set.
            theList[CONTENT_BORDER_PANEL_INDEX] =
                              new ContentBorderPanel(theOptions.updatedImmediately);
        }

        
        // Seven slots are always filled; the background, background-on-page and border slots may
        // be null, so the array can hold up to three nulls.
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

        // Set the wrap-to-fit panel
        theList[WRAP_TO_FIT_PANEL_INDEX] =
                              new WrapToFitPagePanel(theLocale, theOptions.updatedImmediately);

        // Set the hilite-selections panel
        theList[HILITE_SELECTIONS_PANEL_INDEX] =
                              new HighlightSelectionsPanel(theLocale, theOptions.updatedImmediately);
        
        // If used, set the use-background panel
        if (theOptions.useBackgroundOptionIncluded) {
            // Locale variant of the optional use-background panel; the slot stays null when the
            // flag is off.
            theList[USE_BACKGROUND_PANEL_INDEX] =
                              new UseBackgroundColorPanel(theLocale, theOptions.updatedImmediately);
        }
        

        // If used, set the background-on-page panel
        if (theOptions.backgroundOnPageOptionIncluded) {
            // Left null unless backgroundOnPageOptionIncluded is set.
            theList[BACKGROUND_ON_PAGE_PANEL_INDEX] =
                              new BackgroundColorOnPagePanel(theLocale, theOptions.updatedImmediately);
        }
        

        // If used, set the content border panel
        if (theOptions.borderOptionsIncluded) {
            // Left null unless borderOptionsIncluded is set.
            theList[CONTENT_BORDER_PANEL_INDEX] =
                              new ContentBorderPanel(theLocale, theOptions.updatedImmediately);
        }

        
        // Same layout of filled and possibly null slots as the locale-free overload, so both lists
        // can be read with the same indices and flags.
        return theList;
    }

    /**
     * Creates the center panel holding the offset controller
     */
    private JPanel createCenterPanel(Locale theLocale, PrintOptionsController[] theControllerList) {
        // Declare the return value
        JPanel theCenterPanel = null;
        
        
        // Set the return value and place the offset controller into it
        theCenterPanel = new JPanel(new BorderLayout(7, 7));
        // The offset controller fills the whole center of the returned panel; theLocale is not
        // used here.
        theCenterPanel.add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent(),
                           BorderLayout.CENTER);

        
        return theCenterPanel;
    }

    /**
     * Creates the options panel of the options editing dialog box
     */
    private JPanel createOptionsPanel(Locale theLocale, PrintOptionsController[] theControllerList,
                                      ConstructionOptions theOptions) {
        // Declare the return value
        JPanel theOptionsPanel = null;

        // Declare a few work variables
        JPanel theInnerPanel = null;
        // Only read in the minimized-height layout; the other layout always puts the highlight
        // controller in the left group.
        boolean isHilightControllerInSecondCol = false;
        
        
        // Decide based on the options which layout to use - a column layout, or border layout
        if (theOptions.toMinimizeHeight) {
            // Decide whether hilite selections should be in the second column (determine by
            // number of controllers in second column)
            isHilightControllerInSecondCol
                          = (theOptions.useBackgroundOptionIncluded == false) ||
                            (theOptions.backgroundOnPageOptionIncluded == false);
            
            
            // Create the containing panel to use border layout to separate the columns
            theOptionsPanel = createOptionsPanel(new BorderLayout(), theLocale);
            
            
            // Create the first column panel to appear at the left
            theInnerPanel = new JPanel(new ColLayout(1));
            // The left column always gets the three frame controllers, because these slots are
            // never null.
            theInnerPanel.add(theControllerList[PAGE_FRAME_PANEL_INDEX].getDisplayComponent());
            theInnerPanel.add(theControllerList[PAGE_CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
            theInnerPanel.add(theControllerList[CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
            
            // With both background options present, the right column is already longer, so
            // highlighting stays on the left. Example: both flags true gives 4 on the left and 3
            // or 4 on the right instead of 3 and 5.
            if (isHilightControllerInSecondCol == false) {
                theInnerPanel.add(theControllerList[HILITE_SELECTIONS_PANEL_INDEX].getDisplayComponent());
            }
            // CENTER lets the left column take any spare width, while the EAST column keeps its
            // preferred width.
            theOptionsPanel.add(theInnerPanel, BorderLayout.CENTER);
            
            
            // Create the second column panel to appear at right
            theInnerPanel = new JPanel(new ColLayout(1));
            // Placed first when at least one background option is missing, to balance the two
            // columns.
            if (isHilightControllerInSecondCol) {
                theInnerPanel.add(theControllerList[HILITE_SELECTIONS_PANEL_INDEX].getDisplayComponent());
            }
            // Wrap-to-fit is always built, so it needs no flag check here.
            theInnerPanel.add(theControllerList[WRAP_TO_FIT_PANEL_INDEX].getDisplayComponent());
            // Each optional controller is added only under the same flag that built it, since its
            // slot is otherwise null.
            if (theOptions.useBackgroundOptionIncluded) {
                theInnerPanel.add(theControllerList[USE_BACKGROUND_PANEL_INDEX].getDisplayComponent());
            }
            if (theOptions.backgroundOnPageOptionIncluded) {
                theInnerPanel.add(theControllerList[BACKGROUND_ON_PAGE_PANEL_INDEX].getDisplayComponent());
            }
            if (theOptions.borderOptionsIncluded) {
                theInnerPanel.add(theControllerList[CONTENT_BORDER_PANEL_INDEX].getDisplayComponent());
            }
            // Added EAST so it sits to the right of the first column.
            theOptionsPanel.add(theInnerPanel, BorderLayout.EAST);
        }
        else {
            // Create the outer panel using a row layout
            theOptionsPanel = createOptionsPanel(theLocale);
            
            // Add left column of options
            theOptionsPanel.add(theControllerList[PAGE_FRAME_PANEL_INDEX].getDisplayComponent());
            // In the row layout the order of adds sets the display order: frames first, then the
            // highlight controller.
            theOptionsPanel.add(theControllerList[PAGE_CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
            theOptionsPanel.add(theControllerList[CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
            // Highlighting always stays in the left group in this layout.
            theOptionsPanel.add(theControllerList[HILITE_SELECTIONS_PANEL_INDEX].getDisplayComponent());

            // Add right column of options
            theOptionsPanel.add(theControllerList[WRAP_TO_FIT_PANEL_INDEX].getDisplayComponent());
            // This flag check keeps a null slot from being dereferenced.
            if (theOptions.useBackgroundOptionIncluded) {
                theOptionsPanel.add(theControllerList[USE_BACKGROUND_PANEL_INDEX].getDisplayComponent());
            }
            // Guarded by the same flag used when the controller was built.
            if (theOptions.backgroundOnPageOptionIncluded) {
                theOptionsPanel.add(theControllerList[BACKGROUND_ON_PAGE_PANEL_INDEX].getDisplayComponent());
            }
            // Guarded by the same flag used when the controller was built.
            if (theOptions.borderOptionsIncluded) {
                theOptionsPanel.add(theControllerList[CONTENT_BORDER_PANEL_INDEX].getDisplayComponent());
            }
        }
        

        // Never null; each branch creates a panel from createOptionsPanel.
        return theOptionsPanel;
    }

    /**
     * Initializes the various visible contents panel and this panel's layout.
     */
    private void initializeContents(Locale theLocale, ConstructionOptions theOptions) {
        // Get a shortcut to the protected/private list
        PrintOptionsController[] theControllerList = getPrintOptionsControllerList();
        // Only used in the full-height branch, to hold the offset and options panels side by side.
        JPanel theSubPanel = null;
        
        
        // Set the border
        setBorder(EMPTY_BORDER);
        
        // Initialize the components based on whether to minimize the strict control panel's height
        if (theOptions.toMinimizeHeight) {
            // Use the most simplified row layout
            setLayout(new FullHeightRowLayout(2, 7));
            
            
            // Set the scale component
            add(createScalePanel(theControllerList[SCALE_FACTOR_PANEL_INDEX], theLocale));

            // Set the centered viewport panel
            add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent());
            
            // Set the options panel
            add(createOptionsPanel(theLocale, theControllerList, theOptions));
        }
        else {
            // This panel uses border layout
            setLayout(new BorderLayout(7, 7));
            
            
            // Set the scale component
            add(createScalePanel(theControllerList[SCALE_FACTOR_PANEL_INDEX], theLocale), BorderLayout.NORTH);
            
            
            // Place the center and options panels into a new panel
            theSubPanel = new JPanel(new BorderLayout(7, 7));
            
            // Set the centered viewport panel
            theSubPanel.add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent(),
                                  BorderLayout.CENTER);

            // Set the options panel
            theSubPanel.add(createOptionsPanel(theLocale, theControllerList, theOptions),
                                  BorderLayout.EAST);
            
            // Add the subpanel to the super panel
            add(theSubPanel, BorderLayout.CENTER);
        }
    }
}
