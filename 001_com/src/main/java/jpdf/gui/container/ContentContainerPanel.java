package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.print.Printable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jpdf.ability.ContentAlignable;
import jpdf.ability.FitScalabilityCoded;
import jpdf.ability.Unscalable;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.BackgroundColorOnPagePanel;
import jpdf.gui.controller.CenterHorizontallyPanel;
import jpdf.gui.controller.CenterVerticallyPanel;
import jpdf.gui.controller.ContentBorderPanel;
import jpdf.gui.controller.ContentFramePanel;
import jpdf.gui.controller.FitFixedOrScalePanel;
import jpdf.gui.controller.FitOrScalePanel;
import jpdf.gui.controller.FitToPagesPanel;
import jpdf.gui.controller.PageFramePanel;
import jpdf.gui.controller.ScaleFactorPanel;
import jpdf.gui.controller.UseBackgroundColorPanel;
import jpdf.manage.ResourceAdministrator;
import jpdf.printable.PageGridPrintable;
import jpdf.printer.AbstractComponentListPrinter;
import jpdf.printer.AbstractComponentPrinter;
import jpdf.printer.AbstractPrinter;

import priritec.gui.layout.ColLayout;
import priritec.gui.layout.FullHeightRowLayout;
import priritec.gui.layout.QuadrantLayout;

/**
* SubSection panel that sets the print options for printing general {@linkplain java.awt.print.Printable Printables}.<br>  
* The container is used to display options intended to control the scaling, alignment, offset and borders 
* of content on a Page.<br>  
* For more info see also {@link AbstractContentContainerPanel}.<br>
*
* @see     AbstractContentContainerPanel 
* @see     OffsetsContainerPanel 
* @see     AbstractComponentPrinter
*
*/
public class ContentContainerPanel extends AbstractContentContainerPanel
{
	/** Indices in array of panels controllers */
	private static final int PAGE_FRAME_PANEL_INDEX = 0;
	/**
	 * Each index names one slot in the controller array. PANEL_COUNT must stay one above the
	 * highest index, or filling the last slot will fail at runtime.
	 */
	private static final int SCALE_FACTOR_PANEL_INDEX = 1;
	private static final int FIT_TO_PAGE_PANEL_INDEX = 2;
	private static final int FIT_OR_SCALE_PANEL_INDEX = 3;
	private static final int CENTER_HORIZONTALLY_PANEL_INDEX = 4;
	private static final int CENTER_VERTICALLY_PANEL_INDEX = 5;
	private static final int OFFSET_PANEL_INDEX = 6;
	private static final int USE_BACKGROUND_PANEL_INDEX = 7;
	private static final int BACKGROUND_ON_PAGE_PANEL_INDEX = 8;
	private static final int CONTENT_FRAME_PANEL_INDEX = 9;
	private static final int CONTENT_BORDER_PANEL_INDEX = 10;
	private static final int PANEL_COUNT = 11;
		
		
	/**
	* Construction class with options not included in super-class.
	*/
    public static class ExtendedConstructionOptions extends AbstractContentContainerPanel.ConstructionOptions
    {
    	/** if <code>fitPagesX</code>-parameters should be included */
    	public boolean fitPagesIncluded= false;
    	/** if <code>fitPages</code> wide parameter should be included */
    	public boolean fitPagesWideIncluded= false;
    	/** if <code>fitPages</code> high parameter should be included */
    	public boolean fitPagesHighIncluded= false;
		/** if sub-Section controlling the placement on the page should be included */
    	public boolean alignmentIncluded= false;
		/** if parameter controlling the horizontal placement on the page should be included */
    	public boolean horizontalAlignmentIncluded= false;
		/** if parameter controlling the vertical placement on the page should be included */
      public boolean verticalAlignmentIncluded= false;
		/** if option showing the concept of a frame around the maximum content area should be included */
      public boolean frameContentIncluded= false;
    	/** name of content type originating construction options */
      public String contentType= null;


   /**
   * Creates a class for retrieving data to set up a ContentContainerPanel.<br>
   * This class also saves info on what type of content was generating the panel, which can then be tailored to the content type.
   * @param theContentType    name of content type originating construction options (e.g. "Printable", "Component")
   */
    public ExtendedConstructionOptions(String theContentType)
    {
       // The content type is stored after the super-class defaults are set. It is later passed to
       // the panel's super-class constructor.
       super();
       contentType= theContentType;
     }


   /**
   * Creates a class for retrieving data to set up a ContentContainerPanel.<br>
   * This class also saves info on what type of content was generating the panel, which can then be tailored to the content type.
   * @param theContentType    name of content type originating construction options (e.g. "Printable", "Component")
   * @param isUpdatedImmediately  if panel's property controllers should be set up to update property, when a user changes the property
   * @param isToMinimizeHeight    if height of panel should be minimized
   */
    public ExtendedConstructionOptions(String theContentType, boolean isUpdatedImmediately, boolean isToMinimizeHeight)
    {
       super(isUpdatedImmediately, isToMinimizeHeight);
       contentType= theContentType;
     }


   /**
   * Creates a class for retrieving data to set up a ContentContainerPanel.<br>
   * This class also saves info on what type of content was generating the panel, which can then be tailored to the content type.
   * @param theContentType    name of content type originating construction options (e.g. "Printable", "Component")
   * @param theMinScaleFactor        minimum scaling factor for content
   * @param theMaxScaleFactor        maximum scaling factor for content
   * @param isUpdatedImmediately  if panel's property controllers should be set up to update property, when a user changes the property
   * @param isToMinimizeHeight    if height of panel should be minimized
   */
    public ExtendedConstructionOptions(String theContentType, float theMinScaleFactor, float theMaxScaleFactor, boolean isUpdatedImmediately, boolean isToMinimizeHeight)
    {
       super(theMinScaleFactor,theMaxScaleFactor,isUpdatedImmediately, isToMinimizeHeight);
       contentType= theContentType;
     }


   /**
   * Creates a class for retrieving data to set up a ContentContainerPanel.<br>
   * This class also saves info on what type of content was generating the panel, which can then be tailored to the content type.
   * @param theMinScaleFactor            minimum scaling factor for content
   * @param theMaxScaleFactor            maximum scaling factor for content
   * @param isUpdatedImmediately    if panel's property controllers should be set up to update property, when a user changes the property
   * @param isToMinimizeHeight      if height of the panel should be minimized
   * @param isFitPagesIncluded      if <code>fitPagesX</code>-parameters should be included
   * @param isAlignmentIncluded     if options controlling the placement on the page should be included
   * @param isBackgroundOptionsIncluded    if <code>useBackgroundX</code> parameters should be included
   * @param isFrameContentIncluded  if option showing the concept of a frame around the maximum content area should be included
   * @param theContentType          name of content type originating construction options (e.g. "Printable", "Component")
   */
    public ExtendedConstructionOptions(float theMinScaleFactor, float theMaxScaleFactor, boolean isUpdatedImmediately, boolean isToMinimizeHeight,
     boolean isFitPagesIncluded, boolean isAlignmentIncluded, boolean isBackgroundOptionsIncluded, boolean isFrameContentIncluded, String theContentType)
    {
         super(theMinScaleFactor,theMaxScaleFactor,isUpdatedImmediately,isToMinimizeHeight);
         // This single flag switches on both the general fit option and both directions together.
         // With all three true, the fit-to-pages panel shows both wide and high fields.
         fitPagesIncluded= isFitPagesIncluded;
         fitPagesWideIncluded= isFitPagesIncluded;
         fitPagesHighIncluded= isFitPagesIncluded;
         alignmentIncluded= isAlignmentIncluded;
         // Alignment is likewise all or nothing in this constructor: both directions follow the
         // one flag.
         horizontalAlignmentIncluded= isAlignmentIncluded;
         verticalAlignmentIncluded= isAlignmentIncluded;
         useBackgroundOptionIncluded= isBackgroundOptionsIncluded;
         backgroundOnPageOptionIncluded= isBackgroundOptionsIncluded;
         frameContentIncluded= isFrameContentIncluded;
         contentType= theContentType;
    }

    } // End - ExtendedConstructionOptions



   /**
   * Creates a panel for setting up an instance of a general Printable.<br>
   * @param theOptions   construction options
   */
   public ContentContainerPanel(ContentContainerPanel.ExtendedConstructionOptions theOptions)
   {
     // This path passes the fixed name "Content" and no locale, so every text built later is
     // non-localized.
     this("Content",theOptions);
   }


   /**
   * Creates a panel for setting up an instance of a general Printable with localized texts.<br>
   * @param theLocale          locale for the localized texts
   * @param theOptions   construction options
   */
   public ContentContainerPanel(Locale theLocale, ContentContainerPanel.ExtendedConstructionOptions theOptions)
   {
     // The controller list must be built before super runs, because it is a constructor argument.
     // The layout is added afterwards from the list kept by the super-class.
     super (ResourceAdministrator.getLocalizedString("content"), buildControllerList(theLocale,theOptions),theOptions.contentType);
     initializeContents(theLocale,theOptions);
   }


   /**
   * Creates a panel for setting up an instance of a general Printable with a specified name.<br>
   * @param theName      name of content to associate with
   * @param theOptions   construction options
   */
  public ContentContainerPanel(String theName, ContentContainerPanel.ExtendedConstructionOptions theOptions)
   {
     super (theName,buildControllerList(theOptions),theOptions.contentType);
      // A null locale makes createAlignmentPanel and the builders use their fixed English texts.
      initializeContents(null,theOptions);
   }


   /**
	* Helper method that creates a panel for setting up an instance of a basic Printable.<br>
	* The panel is tailored to the content type.
	* @param thePrintable	the Printable to set up a panel container for
	* @param theLocale		if null, non-localized texts will be used
	* @param theMinScaleFactor		minimum scaling factor for content
	* @param theMaxScaleFactor		maximum scaling factor for content
	* @param isUpdatedImmediately  if panel's property controllers should be set up to update property, when a user changes the property
	* @param isToMinimizeHeight    if height of panel should be minimized
	* 
	* @return  the newly created instance
	*/
public static ContentContainerPanel createInstanceForBasicPrintable(Printable thePrintable, Locale theLocale,
		float theMinScaleFactor, float theMaxScaleFactor, boolean isUpdatedImmediately, boolean isToMinimizeHeight)
	{
     ContentContainerPanel.ExtendedConstructionOptions theOptions= null;
     ContentContainerPanel theContainer= null; // The New Instance

		   // This constructor leaves the scale factors at the ConstructionOptions values until
		   // they are copied below.
		   theOptions= new ContentContainerPanel.ExtendedConstructionOptions("Printable",isUpdatedImmediately, isToMinimizeHeight);
		 if (!(thePrintable instanceof Unscalable))
		 {
			 // Min and max are copied only for scalable content. For an Unscalable printable, the
			 // values inherited from ConstructionOptions decide whether the scale controller
			 // appears.
			 theOptions.minScaleFactor= theMinScaleFactor;
			 theOptions.maxScaleFactor= theMaxScaleFactor;
		 }
		 if (thePrintable instanceof ContentAlignable)
		 {
          // A printable that is not ContentAlignable keeps all three alignment flags false, so the
          // layout falls back to the BorderLayout arrangement.
          theOptions.horizontalAlignmentIncluded= ((ContentAlignable)thePrintable).isHorizontallyAlignable();
		    theOptions.verticalAlignmentIncluded= ((ContentAlignable)thePrintable).isVerticallyAlignable();
		    // The alignment section is shown when at least one direction is alignable. If neither
		    // is, the alignment panel is left out entirely.
		    theOptions.alignmentIncluded= theOptions.horizontalAlignmentIncluded || theOptions.verticalAlignmentIncluded;
		 }
       // Only the general fit flag is set here; the wide and high flags keep their false defaults.
       // A PageGridPrintable therefore always gets the fixed "fit to one page wide" variant, never
       // the pages-wide and pages-high fields.
       theOptions.fitPagesIncluded= (thePrintable instanceof PageGridPrintable);
       // Background options are never offered for basic printables.
       theOptions.useBackgroundOptionIncluded= false;
       theOptions.backgroundOnPageOptionIncluded= false;
       // The content frame option is offered only for AbstractPrinter content.
       theOptions.frameContentIncluded= (thePrintable instanceof AbstractPrinter);
       // A component list printer is judged by its primary printer.
       theOptions.borderOptionsIncluded= isBorderControlAllowed(thePrintable);

       // A null locale selects the non-localized constructor, whose texts are fixed English
       // strings.
       if (theLocale== null)
       {
         theContainer= new ContentContainerPanel(theOptions);
       } else
       {
         theContainer= new ContentContainerPanel(theLocale,theOptions);
       }

       return theContainer;
	}

	/**
	* Creates a panel for basic options of setting up an instance of a Printable for components.<br>
	* The panel is tailored to the content type.
   * @param thePrintable	the Printable to set up a panel container for
   * @param theLocale		if null, non-localized texts will be used
	* @param theMinScaleFactor					minimum scaling factor for content
	* @param theMaxScaleFactor					maximum scaling factor for content
	* @param isUpdatedImmediately		if panel's property controllers should be set up to update property, when a user changes the property
	* @param isToMinimizeHeight			if height of panel should be minimized
	* 
	* @return  the newly created instance
	*
	*/
public static  ContentContainerPanel createInstanceForComponentPrintable(Printable thePrintable, Locale theLocale,
		float theMinScaleFactor, float theMaxScaleFactor, boolean isUpdatedImmediately, boolean isToMinimizeHeight)
	{			
     ContentContainerPanel.ExtendedConstructionOptions theOptions= null;
     ContentContainerPanel theContainer= null; // The New Instance
     AbstractComponentPrinter theComponentPrinter= null;
     boolean isFitScalingSupported= false;
     int theFitScalingSupportCode= 0;

		   // Component content always receives the caller's scale factors, whatever its
		   // scalability.
		   theOptions= new ContentContainerPanel.ExtendedConstructionOptions("Component",theMinScaleFactor, theMaxScaleFactor,
		                                                                                isUpdatedImmediately, isToMinimizeHeight);
		 if (thePrintable instanceof ContentAlignable)
		 {
          theOptions.horizontalAlignmentIncluded= ((ContentAlignable)thePrintable).isHorizontallyAlignable();
		    theOptions.verticalAlignmentIncluded= ((ContentAlignable)thePrintable).isVerticallyAlignable();
		    theOptions.alignmentIncluded= theOptions.horizontalAlignmentIncluded || theOptions.verticalAlignmentIncluded;
		 }
		 if (thePrintable instanceof FitScalabilityCoded)
		 {
			 theFitScalingSupportCode= ((FitScalabilityCoded)thePrintable).getFitScalingSupportCode();
			 // A code of 0 means the content cannot be fitted to pages, so no fit controller is
			 // built. Any other value enables fitting, and the checks below may narrow it to one
			 // direction.
			 isFitScalingSupported= (theFitScalingSupportCode != 0);

			 theOptions.fitPagesIncluded= isFitScalingSupported;
			 // code 2 leaves both fit directions off, 3 and 4 turn one of them off
			 if (isFitScalingSupported && (theFitScalingSupportCode != 2))
			 {
          // Worked values: code 1 includes both directions, code 3 includes only wide, and code 4
          // includes only high. Code 2 skips this block, so both flags stay false.
          theOptions.fitPagesWideIncluded= (theFitScalingSupportCode != 4);
          theOptions.fitPagesHighIncluded= (theFitScalingSupportCode != 3);
			 }
       }

       // Component content always shows the content frame option. Border and background options
       // start off and are enabled below only when a component printer is found.
       theOptions.frameContentIncluded= true;
       theOptions.borderOptionsIncluded= false;
		 theOptions.useBackgroundOptionIncluded= false;
		 theOptions.backgroundOnPageOptionIncluded= false;
		 // This is null for printables that are neither component printers nor component list
		 // printers. In that case border and background options stay off.
		 theComponentPrinter= getComponentPrinter(thePrintable);
		 if (theComponentPrinter != null)
		 {
		    if (theComponentPrinter.isBackgroundColorSupported())
		    {
             // Each background option is offered only when its colour differs from white. A white
             // background gives the user nothing to switch.
             theOptions.useBackgroundOptionIncluded= (theComponentPrinter.getTargetComponentBackgroundColor().getRGB() != WHITE_RGB);
			    theOptions.backgroundOnPageOptionIncluded= (theComponentPrinter.getPageBackgroundColor().getRGB() != WHITE_RGB);
		    } // Endif
		    // For a list printer, the primary printer alone decides whether border control is
		    // offered.
		    theOptions.borderOptionsIncluded= theComponentPrinter.isBorderControlAllowed();
		 } // Endif

       // A null locale selects the non-localized constructor, whose texts are fixed English
       // strings.
       if (theLocale== null)
       {
          theContainer= new ContentContainerPanel(theOptions);
       } else
       {
          theContainer= new ContentContainerPanel(theLocale,theOptions);
       }

       return theContainer;
	}

	/**
	* Adds contents into the panel.<br>
   * The method always adds the offset panel and the options panel; scaling and alignment panels are added when included.<br>
	*/
private void addContents(Locale theLocale, ContentContainerPanel.ExtendedConstructionOptions theOptions, PrintOptionsController[] theControllerList)
	{
   JPanel theSubPanel= null;
	// This test must match the one in buildControllerList. If it does not, the scale or fit slot
	// read below is null and getDisplayComponent fails.
	boolean isScalingIncluded= (theOptions.maxScaleFactor > 0);

		if (theOptions.alignmentIncluded)
		{
          // The quadrant layout places the scale or fit controls in the north-west, alignment in
          // the north-east, offsets in the south-west and options in the south-east. If scaling is
          // off, the north-west quadrant stays empty.
          setLayout(new QuadrantLayout(7,7));
          if (isScalingIncluded)
          {
            if (theOptions.fitPagesIncluded)
            {
               // The fit-or-scale slot is filled only when scaling is on and fitPagesIncluded is
               // true, which is exactly the path that reaches this line.
               add(theControllerList[FIT_OR_SCALE_PANEL_INDEX].getDisplayComponent(),"NW");
            } else
            {
          		// Without fit options, only the bare scale controller is wrapped in a scale panel.
          		add(createScalePanel(theControllerList[SCALE_FACTOR_PANEL_INDEX],theLocale),"NW");
            }
          }
          add(createAlignmentPanel(theLocale,theControllerList),"NE");
			 // The offset controller is built unconditionally, so this slot is never null.
			 add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent(),"SW");
			 add(createOptionsPanel(theLocale,theControllerList,theOptions),"SE");
		} else
		{
          // Without alignment, the scale or fit controls go on top, and the offsets and options
          // sit side by side below them.
          setLayout(new BorderLayout(7,7));
          if (isScalingIncluded)
          {
            if (theOptions.fitPagesIncluded)
            {
               add(theControllerList[FIT_OR_SCALE_PANEL_INDEX].getDisplayComponent(),BorderLayout.NORTH);
            } else
            {
         	   add(createScalePanel(theControllerList[SCALE_FACTOR_PANEL_INDEX],theLocale),BorderLayout.NORTH);
            }
          }
          theSubPanel= new JPanel(new BorderLayout(7,7));
          theSubPanel.add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent(),BorderLayout.CENTER);
          theSubPanel.add(createOptionsPanel(theLocale,theControllerList,theOptions),BorderLayout.EAST);
		    add(theSubPanel, BorderLayout.CENTER);
		} // Endif
	}

	/**
	* Adds contents into the panel assuming that user requests minimum height.<br>
	*/
private void addContentsMinimizeHeight(Locale theLocale, ContentContainerPanel.ExtendedConstructionOptions theOptions, PrintOptionsController[] theControllerList)
	{
	boolean isScalingIncluded= (theOptions.maxScaleFactor > 0);

       // In this mode all sections are stacked in one row. Only the scaling and alignment sections
       // are optional.
       setLayout(new FullHeightRowLayout(2,7));
       if (isScalingIncluded)
       {
         if (theOptions.fitPagesIncluded)
         {
            add(theControllerList[FIT_OR_SCALE_PANEL_INDEX].getDisplayComponent());
         } else
         {
           add(createScalePanel(theControllerList[SCALE_FACTOR_PANEL_INDEX],theLocale));
         }
       }
       add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent());
		 if (theOptions.alignmentIncluded)
		 {
          // The alignment panel adds only the direction controllers that exist. A direction whose
          // slot is null is skipped rather than failing.
          add(createAlignmentPanel(theLocale,theControllerList));
		 }
		 add(createOptionsPanel(theLocale,theControllerList,theOptions));
	}

	/**
	* Builds list of controllers for panels with controller that have widgets for constructor without Locale param from list of parameters controlling content.
   * @param theOptions				construction options
   *
   * @return the list of generated controllers
	*/
private static PrintOptionsController[] buildControllerList(ContentContainerPanel.ExtendedConstructionOptions theOptions)
   {
      // Slots for excluded options are left null. Every reader must check the matching inclusion
      // flag, or test for null, before using a slot. The options flags and this array must
      // therefore come from the same ExtendedConstructionOptions.
      PrintOptionsController[] theList= new PrintOptionsController[PANEL_COUNT];
      PrintOptionsController theFitOrScalePanel= null;
      FitToPagesPanel theFitPanel= null;
      ScaleFactorPanel theScalePanel= null;
      String theFitText= "Fit To 1 Page Wide";
      boolean isUpdatedImmediately= theOptions.updatedImmediately;

      boolean isFitToOnePageWide= false;

      // A positive maximum scale factor is the only signal that content is scalable. The scale and
      // fit controllers exist only under this condition; otherwise their slots stay null.
      if (theOptions.maxScaleFactor > 0) // Scalable Content
      {
        theScalePanel= new ScaleFactorPanel(theOptions.minScaleFactor, theOptions.maxScaleFactor, isUpdatedImmediately,true,false);
        if (theOptions.fitPagesIncluded)
        {
          // When fitting is offered but neither fit direction is included, the panel becomes a
          // single fixed "fit to one page wide" choice next to the scale factor. Otherwise it
          // becomes a fit-to-pages panel holding only the included directions. For example,
          // support code 2 leaves both direction flags false and ends up here in the fixed branch.
          isFitToOnePageWide= (!theOptions.fitPagesWideIncluded && !theOptions.fitPagesHighIncluded);
          if (isFitToOnePageWide)
          {
            theFitOrScalePanel=  new FitFixedOrScalePanel.TwoRowLayout(theFitText, theScalePanel, isUpdatedImmediately);
          } else
          {
            theFitPanel= new FitToPagesPanel(isUpdatedImmediately, theOptions.fitPagesWideIncluded, theOptions.fitPagesHighIncluded);
            theFitOrScalePanel= new FitOrScalePanel.TwoRowLayout(theFitPanel, theScalePanel, isUpdatedImmediately);
          }
        }
      }

      // The page frame controller is always created, because the options panel always shows it.
      theList[PAGE_FRAME_PANEL_INDEX]= new PageFramePanel(isUpdatedImmediately);
      theList[CONTENT_FRAME_PANEL_INDEX]= new ContentFramePanel(isUpdatedImmediately);
      theList[SCALE_FACTOR_PANEL_INDEX]= theScalePanel;
      theList[FIT_TO_PAGE_PANEL_INDEX]= theFitPanel;
      theList[FIT_OR_SCALE_PANEL_INDEX]= theFitOrScalePanel;

      if (theOptions.horizontalAlignmentIncluded)
      {
        theList[CENTER_HORIZONTALLY_PANEL_INDEX]= new CenterHorizontallyPanel(isUpdatedImmediately);
      }
      if (theOptions.verticalAlignmentIncluded)
      {
        theList[CENTER_VERTICALLY_PANEL_INDEX]= new CenterVerticallyPanel(isUpdatedImmediately);
      }

	  // The offset controller is always created, because every layout displays it.
	  theList[OFFSET_PANEL_INDEX]= new  OffsetsContainerPanel.DiamondLayout(isUpdatedImmediately, 1, true);

      if (theOptions.useBackgroundOptionIncluded)
      {
      	theList[USE_BACKGROUND_PANEL_INDEX]= new UseBackgroundColorPanel(isUpdatedImmediately);
      }
      if (theOptions.backgroundOnPageOptionIncluded)
      {
        theList[BACKGROUND_ON_PAGE_PANEL_INDEX]= new BackgroundColorOnPagePanel (isUpdatedImmediately);
      }

      if (theOptions.borderOptionsIncluded)
      {
         theList[CONTENT_BORDER_PANEL_INDEX]= new ContentBorderPanel(isUpdatedImmediately);
      }

      return theList;
   }

	/**
	* Builds list of controllers for panels with controller that have widgets for localized constructor from list of parameters controlling content.
   * @param theLocale						construction locale
   * @param theOptions				construction options
   *
   * @return the list of generated controllers
	*/
private static PrintOptionsController[] buildControllerList(Locale theLocale, ContentContainerPanel.ExtendedConstructionOptions theOptions)
   {
      // This builds the same slot layout as the non-localized builder, with localized texts added.
      // Keep the two builders in step, because the layout methods index the array identically for
      // both.
      PrintOptionsController[] theList= new PrintOptionsController[PANEL_COUNT];
      PrintOptionsController theFitOrScalePanel= null;
      FitToPagesPanel theFitPanel= null;
      ScaleFactorPanel theScalePanel= null;
      String theFitText= ResourceAdministrator.getLocalizedString("fitOnePageWide");
      boolean isUpdatedImmediately= theOptions.updatedImmediately;

      boolean isFitToOnePageWide= false;

      if (theOptions.maxScaleFactor > 0) // Scalable Content
      {
        theScalePanel= new ScaleFactorPanel(theLocale, theOptions.minScaleFactor, theOptions.maxScaleFactor, isUpdatedImmediately,true,false);
        if (theOptions.fitPagesIncluded)
        {
          isFitToOnePageWide= (!theOptions.fitPagesWideIncluded && !theOptions.fitPagesHighIncluded);
          if (isFitToOnePageWide)
          {
            theFitOrScalePanel=  new FitFixedOrScalePanel.TwoRowLayout(theLocale, theFitText, theScalePanel, isUpdatedImmediately);
          } else
          {
            theFitPanel= new FitToPagesPanel(theLocale, isUpdatedImmediately, theOptions.fitPagesWideIncluded, theOptions.fitPagesHighIncluded);
            theFitOrScalePanel= new FitOrScalePanel.TwoRowLayout(theLocale, theFitPanel, theScalePanel, isUpdatedImmediately);
          }
        }
      }

      theList[PAGE_FRAME_PANEL_INDEX]= new PageFramePanel(theLocale,isUpdatedImmediately);
      theList[CONTENT_FRAME_PANEL_INDEX]= new ContentFramePanel(theLocale,isUpdatedImmediately);
      theList[SCALE_FACTOR_PANEL_INDEX]= theScalePanel;
      theList[FIT_TO_PAGE_PANEL_INDEX]= theFitPanel;
      theList[FIT_OR_SCALE_PANEL_INDEX]= theFitOrScalePanel;

      if (theOptions.horizontalAlignmentIncluded)
      {
        theList[CENTER_HORIZONTALLY_PANEL_INDEX]= new CenterHorizontallyPanel(theLocale,isUpdatedImmediately);
      }
      if (theOptions.verticalAlignmentIncluded)
      {
        theList[CENTER_VERTICALLY_PANEL_INDEX]= new CenterVerticallyPanel(theLocale,isUpdatedImmediately);
      }

	  theList[OFFSET_PANEL_INDEX]= new  OffsetsContainerPanel.DiamondLayout(theLocale, isUpdatedImmediately, 1, true);

      if (theOptions.useBackgroundOptionIncluded)
      {
      	theList[USE_BACKGROUND_PANEL_INDEX]= new UseBackgroundColorPanel(theLocale,isUpdatedImmediately);
      }
      if (theOptions.backgroundOnPageOptionIncluded)
      {
        theList[BACKGROUND_ON_PAGE_PANEL_INDEX]= new BackgroundColorOnPagePanel (theLocale,isUpdatedImmediately);
      }

      if (theOptions.borderOptionsIncluded)
      {
         theList[CONTENT_BORDER_PANEL_INDEX]= new ContentBorderPanel(theLocale,isUpdatedImmediately);
      }

      return theList;
   }

	/**
	* Creates panel for alignment on page.
	*/
private JPanel createAlignmentPanel(Locale theLocale, PrintOptionsController[] theControllerList)
{
  JPanel thePanel= new JPanel(new ColLayout(1,7));

   String theBorderTitle= null;
		

     if (theLocale == null)
     {
       theBorderTitle= "Center";
     }	else
     {
 	   theBorderTitle= ResourceAdministrator.getLocalizedString("alignCenter");
     }

     thePanel.setBorder(BorderFactory.createTitledBorder(theBorderTitle));
	// If alignmentIncluded is true but neither direction slot is filled, this panel still appears,
	// titled but empty.
	if (theControllerList[CENTER_HORIZONTALLY_PANEL_INDEX] != null)
	{
		thePanel.add(theControllerList[CENTER_HORIZONTALLY_PANEL_INDEX].getDisplayComponent());
	}
	if (theControllerList[CENTER_VERTICALLY_PANEL_INDEX] != null)
	{
		thePanel.add(theControllerList[CENTER_VERTICALLY_PANEL_INDEX].getDisplayComponent());
	}
	return thePanel;
  }

	/**
	* Creates panel for placement on page.
	*/
private JPanel createCenterPanel(Locale theLocale, PrintOptionsController[] theControllerList, boolean isAlignementIncluded)
   {
   	  JPanel theCenterPanel= new JPanel(new BorderLayout(7,7));

   	  theCenterPanel.add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent(),BorderLayout.CENTER);
   	  if (isAlignementIncluded)
   	  {
   	  	theCenterPanel.add(createAlignmentPanel(theLocale,theControllerList),BorderLayout.SOUTH);
   	  }
      return theCenterPanel;
   }

	/**
	* Creates panel for user options.
	*/
private JPanel createOptionsPanel(Locale theLocale, PrintOptionsController[] theControllerList, ContentContainerPanel.ExtendedConstructionOptions theOtions)
   {
   	  // The page frame control is always first. The other entries follow in a fixed order, each
   	  // guarded by the same flag that decided whether its slot was filled.
   	  JPanel theOptionsPanel=  createOptionsPanel(theLocale);

   	  theOptionsPanel.add(theControllerList[PAGE_FRAME_PANEL_INDEX].getDisplayComponent());
   	  if (theOtions.frameContentIncluded)
   	  {
         theOptionsPanel.add(theControllerList[CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
   	  }
 	     if (theOtions.useBackgroundOptionIncluded)
 	     {
		     theOptionsPanel.add(theControllerList[USE_BACKGROUND_PANEL_INDEX].getDisplayComponent());
	     }
 	     if (theOtions.backgroundOnPageOptionIncluded)
 	     {
		     theOptionsPanel.add(theControllerList[BACKGROUND_ON_PAGE_PANEL_INDEX].getDisplayComponent());
	     }
 	     if (theOtions.borderOptionsIncluded)
 	     {
		     theOptionsPanel.add(theControllerList[CONTENT_BORDER_PANEL_INDEX].getDisplayComponent());
	     }
	     return theOptionsPanel;
   }

   /**
   * Extracts the primary Printer for an ComponentPrinter or ComponentListPrinter.<br>
   */
private static AbstractComponentPrinter getComponentPrinter(Printable thePrintable)
   {
	AbstractComponentPrinter theComponentPrinter= null;

       // The checks run in this order, so a direct component printer is returned as itself. A list
       // printer yields its primary printer, and anything else yields null.
       if (thePrintable instanceof AbstractComponentPrinter)
       {
         theComponentPrinter= (AbstractComponentPrinter)thePrintable;
       } else
       if (thePrintable instanceof AbstractComponentListPrinter)
       {
         theComponentPrinter= ((AbstractComponentListPrinter)thePrintable).getPrimaryPrinter();
       } // Endif

       return theComponentPrinter;
    }

	/**
	* Initializes the contents.<br>
	*/
private void initializeContents(Locale theLocale, ContentContainerPanel.ExtendedConstructionOptions theOptions)
	{
	// This is the same array that was passed to the super-class constructor. Its slots therefore
	// match the options used here.
	PrintOptionsController[] theControllerList= getPrintOptionsControllerList();

             // The border is set before any children are added, and the layout choice follows
             // toMinimizeHeight.
             setBorder(EMPTY_BORDER);
		     if (theOptions.toMinimizeHeight)
		     {
			    addContentsMinimizeHeight(theLocale, theOptions, theControllerList);
		     } else
		     {
			    addContents(theLocale,theOptions, theControllerList);
		     } // Endif
	}


   /**
   * Checks if border controller is allowed for the content to be generated.<br>  
   * The primary use is to decide if controller should be included in a content container panel.
   */
private static boolean isBorderControlAllowed(Printable thePrintable)
   {
     boolean isAllowed= false;

       // Content that is not a component printer or a component list printer never gets border
       // control.
       if (thePrintable instanceof AbstractComponentPrinter)
       {
         isAllowed= ((AbstractComponentPrinter)thePrintable).isBorderControlAllowed();
       } else
       if (thePrintable instanceof AbstractComponentListPrinter)
       {
         thePrintable= ((AbstractComponentListPrinter)thePrintable).getPrimaryPrinter();
         isAllowed= ((AbstractComponentPrinter)thePrintable).isBorderControlAllowed();
       }

       return isAllowed;
   }
   


}// End - ContentContainerPanel
