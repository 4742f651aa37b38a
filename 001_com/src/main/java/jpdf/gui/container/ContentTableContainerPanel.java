/*
 * Assembles the table content option panel from eighteen print option controllers held in one
 * array at fixed indexes. ExtendedConstructionOptions, together with the background flags
 * inherited from ConstructionOptions, decides which of the three optional controllers are created.
 * The layout methods here check the same flags before reading those slots, so a slot left null is
 * never touched by them. Constructors build the array, localized when a Locale is given, pass it
 * to the superclass with the key "Table", and then call initializeContents, which reads it back
 * through getPrintOptionsControllerList. The toMinimizeHeight option chooses between two
 * arrangements: one full-height row (fit/scale, offsets, two option columns), or a border layout
 * with the options on the east side.
 */
package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.BackgroundColorOnPagePanel;
import jpdf.gui.controller.CenterHorizontallyPanel;
import jpdf.gui.controller.ColumnHeadersPanel;
import jpdf.gui.controller.ContentFramePanel;
import jpdf.gui.controller.ContentHeadersOnEveryPagePanel;
import jpdf.gui.controller.FitFixedOrScalePanel;
import jpdf.gui.controller.HighlightSelectionsPanel;
import jpdf.gui.controller.PageContentFramePanel;
import jpdf.gui.controller.PageFramePanel;
import jpdf.gui.controller.RowHeadersPanel;
import jpdf.gui.controller.ScaleFactorPanel;
import jpdf.gui.controller.SelectedRowsPanel;
import jpdf.gui.controller.SizeColumnsToFitDataPanel;
import jpdf.gui.controller.SplitColumnsPanel;
import jpdf.gui.controller.TableGridHorizontalPanel;
import jpdf.gui.controller.TableGridVerticalPanel;
import jpdf.gui.controller.UseBackgroundColorPanel;
import jpdf.manage.ResourceAdministrator;
import jpdf.printer.TableComponentPrinter;

import priritec.gui.layout.ColLayout;
import priritec.gui.layout.FullHeightRowLayout;

/**
 * Container for the content-related options of a table, optionally including:
 * 
 * <ul>
 * <li>"Use background color"
 * <li>"Background on each page"
 * </ul>
 * 
 * <p>This panel, however, does not offer the option to choose a foreground color.
 * 
 */

public class ContentTableContainerPanel extends AbstractContentContainerPanel
{
	/**
	 * Slots in the controller array. Both buildControllerList variants fill them and the layout
	 * methods read them; the numbers fix only where a controller is stored, while the order on
	 * screen is set in createOptionsPanel.
	 */
	private static final	int			PAGE_FRAME_PANEL_INDEX					=	 0; 
	private static final	int			SCALE_FACTOR_PANEL_INDEX				=	 1; 
	private static final	int			OFFSET_PANEL_INDEX						=	 2; 
	private static final	int			GRID_HORIZONTAL_PANEL_INDEX				=	 3; 
	private static final	int			GRID_VERTICAL_PANEL_INDEX				=	 4; 
	private static final	int			HILITE_SELECTIONS_PANEL_INDEX			=	 5; 
	private static final	int			HEADERS_EVERY_PAGE_PANEL_INDEX			=	 6;
	private static final	int			SPLIT_COLUMNS_PANEL_INDEX				=	 7; 
	private static final	int			USE_BACKGROUND_PANEL_INDEX				=	 8; 
	private static final	int			BACKGROUND_ON_PAGE_PANEL_INDEX			=	 9; 
	private static final	int			CONTENT_FRAME_PANEL_INDEX				=	10; 
	private static final	int			PAGE_CONTENT_FRAME_PANEL_INDEX			=	11;
	private static final	int			CENTER_HORIZONTALLY_PANEL_INDEX			=	12; 
	private static final	int			FIT_OR_SCALE_PANEL_INDEX				=	13;
	private static final	int			ROW_HEADERS_PANEL_INDEX					=	14;
	private static final	int			COL_HEADERS_PANEL_INDEX					=	15;
	private static final	int			SELECTED_ROWS_PANEL_INDEX				=	16;
	private static final	int			SIZE_COLS_PANEL_INDEX					=	17;
	
	/**
	 * Array length; the indexes above run from 0 to 17 with no gaps.
	 */
	private static final	int			PANEL_COUNT								=	18;
	
	
	/**
	 * Construction options that also tell whether the selected-rows option is included.
	 */
	
	public static class ExtendedConstructionOptions extends ConstructionOptions
	{
		/**
		 * Stays true when the options are built from scale limits alone or from a null table.
		 */
		public boolean selectedRowsIncluded = true; // true is default
		
		public ExtendedConstructionOptions
							(
								float minScaleFactor,
								float maxScaleFactor,
								boolean isUpdatedImmediately,
								boolean isToMinimizeHeight
							)
		{
			super(minScaleFactor, maxScaleFactor, isUpdatedImmediately, isToMinimizeHeight);
		}
		
		/**
		 * tablePrinter is dereferenced below, so, unlike the JTable variant, this constructor does
		 * not accept null.
		 */
		public ExtendedConstructionOptions
							(
								TableComponentPrinter tablePrinter,
								float minScaleFactor,
								float maxScaleFactor,
								boolean isUpdatedImmediately,
								boolean isToMinimizeHeight
							)
		{
			super(tablePrinter, minScaleFactor, maxScaleFactor, isUpdatedImmediately, isToMinimizeHeight);
			
			this.selectedRowsIncluded = tablePrinter.isSelectedRowsAllowed();
		}
		
		/**
		 * The selected-rows flag is taken from the static TableComponentPrinter check on the
		 * table.
		 */
		public ExtendedConstructionOptions
							(
								JTable table,
								float minScaleFactor,
								float maxScaleFactor,
								boolean isUpdatedImmediately,
								boolean isToMinimizeHeight
							)
		{
			super(table, minScaleFactor, maxScaleFactor, isUpdatedImmediately, isToMinimizeHeight);
			
			// A null table keeps the default, so the selected-rows option is then offered.
			if (table != null)
			{
				this.selectedRowsIncluded = TableComponentPrinter.isSelectedRowsAllowed(table);
			}
		}
	}
	
	
	public ContentTableContainerPanel(ExtendedConstructionOptions theOptions)
	{
		// Uses unlocalized controllers under the fixed name "Content".
		this("Content", theOptions);
	}
	
	
	public ContentTableContainerPanel(Locale theLocale, ExtendedConstructionOptions theOptions)
	{
		// initializeContents runs only after super has received the list, because it obtains the
		// controllers through getPrintOptionsControllerList.
		super(
				ResourceAdministrator.getLocalizedString("content"),
				buildControllerList(theLocale, theOptions),
				"Table"
			);
			
		initializeContents(theLocale, theOptions);
	}
	
	
	/**
	 * Builds the panel with the given name and the unlocalized controllers.
	 */
	
	public ContentTableContainerPanel(String theName, ExtendedConstructionOptions theOptions)
	{
		super(theName, buildControllerList(theOptions), "Table");
		
		initializeContents(null, theOptions); 
	}
	
	
	/**
	 * Builds the options from a JTable, which may be null; a null locale selects the unlocalized
	 * constructor.
	 */
	public static ContentTableContainerPanel createInstance
							(
								JTable theTable,
								Locale theLocale, 
								float theMinScaleFactor,
								float theMaxScaleFactor,
								boolean isUpdatedImmediately,
								boolean isToMinimizeHeight
							)
	{
		ContentTableContainerPanel			theContainer					=	null;
		ExtendedConstructionOptions			theOptions						=	null;
		
		theOptions	=	new ExtendedConstructionOptions
						(
							theTable,
							theMinScaleFactor,
							theMaxScaleFactor,
							isUpdatedImmediately,
							isToMinimizeHeight
						);
		if (theLocale == null)
		{
			theContainer	=	new ContentTableContainerPanel(theOptions);
		}
		else
		{
			theContainer	=	new ContentTableContainerPanel(theLocale, theOptions);
		}
		
		return theContainer;
	}
	
	
	/**
	 * Works like the JTable variant, but the selected-rows flag comes from the printer, which
	 * therefore must not be null.
	 */
	public static ContentTableContainerPanel createInstance
							(
								TableComponentPrinter theTablePrinter,
								Locale theLocale, 
								float theMinScaleFactor,
								float theMaxScaleFactor,
								boolean isUpdatedImmediately,
								boolean isToMinimizeHeight
							)
	{
		ContentTableContainerPanel			theContainer					=	null;
		ExtendedConstructionOptions			theOptions						=	null;
		
		theOptions	=	new ExtendedConstructionOptions
						(
							theTablePrinter,
							theMinScaleFactor,
							theMaxScaleFactor,
							isUpdatedImmediately,
							isToMinimizeHeight
						);
		
		if (theLocale == null)
		{
			theContainer	=	new ContentTableContainerPanel(theOptions);
		}
		else
		{
			theContainer	=	new ContentTableContainerPanel(theLocale, theOptions);
		}
		
		return theContainer;
	}
	
	
	/**
	 * Builds locale-free controllers, with fixed English labels for the fit and centre options.
	 */
	private static	PrintOptionsController[]		buildControllerList(ExtendedConstructionOptions theOptions)
	{
		PrintOptionsController[]		theList				=	null;
		ScaleFactorPanel				theScalePanel		=	null;
		FitFixedOrScalePanel			theFitOrScalePanel	=	null;
		String							theFitText			=	"Fit To 1 Page Wide";
		String							theCenterText		=	"Center Horizontally";
		
		theList		=	new PrintOptionsController[PANEL_COUNT];
		
		// One ScaleFactorPanel is both wrapped by the fit-or-scale controller and stored in its
		// own slot; only the wrapper's display component is placed on screen by this class.
		theScalePanel		=	new ScaleFactorPanel
								(
									theOptions.minScaleFactor,
									theOptions.maxScaleFactor,
									theOptions.updatedImmediately,
									true,
									theOptions.toMinimizeHeight
								);
		theFitOrScalePanel	=	new FitFixedOrScalePanel.TwoRowLayout
								(
									theFitText,
									theScalePanel,
									theOptions.updatedImmediately
								);
		
		// The fifteen unconditional slots are set here; the three optional ones are set below.
		theList[PAGE_FRAME_PANEL_INDEX]			=	new PageFramePanel(theOptions.updatedImmediately);
		theList[CONTENT_FRAME_PANEL_INDEX]		=	new ContentFramePanel(theOptions.updatedImmediately);
		theList[PAGE_CONTENT_FRAME_PANEL_INDEX]	=	new PageContentFramePanel(theOptions.updatedImmediately);
		theList[FIT_OR_SCALE_PANEL_INDEX]		=	theFitOrScalePanel;
		theList[SCALE_FACTOR_PANEL_INDEX]		=	theScalePanel;
		theList[OFFSET_PANEL_INDEX]				=	new OffsetsContainerPanel.DiamondLayout
													(
														theOptions.updatedImmediately, 1, true
													);
		
		theList[GRID_HORIZONTAL_PANEL_INDEX]	=	new TableGridHorizontalPanel(theOptions.updatedImmediately);
		theList[GRID_VERTICAL_PANEL_INDEX]		=	new TableGridVerticalPanel(theOptions.updatedImmediately);
		theList[HILITE_SELECTIONS_PANEL_INDEX]	=	new HighlightSelectionsPanel(theOptions.updatedImmediately);
		
		theList[HEADERS_EVERY_PAGE_PANEL_INDEX]	=	new ContentHeadersOnEveryPagePanel(theOptions.updatedImmediately);
		theList[SPLIT_COLUMNS_PANEL_INDEX]		=	new SplitColumnsPanel(theOptions.updatedImmediately);
		theList[CENTER_HORIZONTALLY_PANEL_INDEX]=	new CenterHorizontallyPanel(theCenterText, theOptions.updatedImmediately);
		theList[ROW_HEADERS_PANEL_INDEX]		=	new RowHeadersPanel(theOptions.updatedImmediately);
		theList[COL_HEADERS_PANEL_INDEX]		=	new ColumnHeadersPanel(theOptions.updatedImmediately);
		theList[SIZE_COLS_PANEL_INDEX]			=	new SizeColumnsToFitDataPanel(theOptions.updatedImmediately);
		
		// A false flag leaves the slot null; createOptionsPanel checks the same flag before
		// reading it.
		if (theOptions.useBackgroundOptionIncluded)
		{
			theList[USE_BACKGROUND_PANEL_INDEX]			=	new UseBackgroundColorPanel(theOptions.updatedImmediately);
		}
		if (theOptions.backgroundOnPageOptionIncluded)
		{
			theList[BACKGROUND_ON_PAGE_PANEL_INDEX]		=	new BackgroundColorOnPagePanel(theOptions.updatedImmediately);
		}
		if (theOptions.selectedRowsIncluded)
		{
			theList[SELECTED_ROWS_PANEL_INDEX]			=	new SelectedRowsPanel(theOptions.updatedImmediately);
		}
		
		return theList;
	}
	
	
	private static	PrintOptionsController[]		buildControllerList
						(
							Locale						theLocale,
							ExtendedConstructionOptions			theOptions						
						)
	{
		PrintOptionsController[]		theList				=	null;
		ScaleFactorPanel				theScalePanel		=	null;
		FitFixedOrScalePanel			theFitOrScalePanel	=	null;
		String							theFitText			=	null;
		String							theCenterText		=	null;
		
		// The fit and centre labels come from resource keys; CenterHorizontallyPanel receives only
		// this text and no locale.
		theFitText		=	ResourceAdministrator.getLocalizedString("fitOnePageWide");
		theCenterText	=	ResourceAdministrator.getLocalizedString("centerHorizontally");
		
		theList		=	new PrintOptionsController[PANEL_COUNT];
		
		theScalePanel		=	new ScaleFactorPanel
								(
									theLocale,
									theOptions.minScaleFactor,
									theOptions.maxScaleFactor,
									theOptions.updatedImmediately,
									true,
									theOptions.toMinimizeHeight
								);
		theFitOrScalePanel	=	new FitFixedOrScalePanel.TwoRowLayout
								(
									theLocale,
									theFitText,
									theScalePanel,
									theOptions.updatedImmediately
								);
		
		// Uses the same slot assignment as the locale-free variant, with theLocale passed to each
		// controller whose constructor takes one.
		theList[PAGE_FRAME_PANEL_INDEX]			=	new PageFramePanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[CONTENT_FRAME_PANEL_INDEX]		=	new ContentFramePanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[PAGE_CONTENT_FRAME_PANEL_INDEX]	=	new PageContentFramePanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[FIT_OR_SCALE_PANEL_INDEX]		=	theFitOrScalePanel;
		theList[SCALE_FACTOR_PANEL_INDEX]		=	theScalePanel;
		// The offsets always use the diamond arrangement in this container, whatever
		// toMinimizeHeight says.
		theList[OFFSET_PANEL_INDEX]				=	new OffsetsContainerPanel.DiamondLayout
													(
														theLocale,
														theOptions.updatedImmediately,
														1,
														true
													);
		theList[GRID_HORIZONTAL_PANEL_INDEX]	=	new TableGridHorizontalPanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[GRID_VERTICAL_PANEL_INDEX]		=	new TableGridVerticalPanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[HILITE_SELECTIONS_PANEL_INDEX]	=	new HighlightSelectionsPanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[HEADERS_EVERY_PAGE_PANEL_INDEX]	=	new ContentHeadersOnEveryPagePanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[SPLIT_COLUMNS_PANEL_INDEX]		=	new SplitColumnsPanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[CENTER_HORIZONTALLY_PANEL_INDEX]=	new CenterHorizontallyPanel
													(
														theCenterText, theOptions.updatedImmediately
													);
		theList[ROW_HEADERS_PANEL_INDEX]		=	new RowHeadersPanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[COL_HEADERS_PANEL_INDEX]		=	new ColumnHeadersPanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		theList[SIZE_COLS_PANEL_INDEX]			=	new SizeColumnsToFitDataPanel
													(
														theLocale,
														theOptions.updatedImmediately
													);
		
		// The optional slots follow the same flag rule as in the locale-free variant.
		if (theOptions.useBackgroundOptionIncluded)
		{
			theList[USE_BACKGROUND_PANEL_INDEX]			=	new UseBackgroundColorPanel
															(
																theLocale,
																theOptions.updatedImmediately
															);
		}
		if (theOptions.backgroundOnPageOptionIncluded)
		{
			theList[BACKGROUND_ON_PAGE_PANEL_INDEX]		=	new BackgroundColorOnPagePanel
															(
																theLocale,
																theOptions.updatedImmediately
															);
		}
		if (theOptions.selectedRowsIncluded)
		{
			theList[SELECTED_ROWS_PANEL_INDEX]			=	new SelectedRowsPanel
															(
																theLocale,
																theOptions.updatedImmediately
															);
		}
		return theList;
	}
	
	
	/**
	 * Puts the fit-or-scale controls on top and the offsets below, with 7-pixel gaps; used only
	 * when height is not minimized, where this panel fills the centre of the container.
	 */
	private JPanel createCenterPanel(Locale theLocale, PrintOptionsController[] theControllerList)
	{
		JPanel		theCenterPanel			=	null;
		
		theCenterPanel	=	new JPanel(new BorderLayout(7, 7));
		theCenterPanel.add(theControllerList[FIT_OR_SCALE_PANEL_INDEX].getDisplayComponent(), BorderLayout.NORTH);
		theCenterPanel.add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent(), BorderLayout.CENTER);
		
		return theCenterPanel;
	}
	
	
	private JPanel createOptionsPanel
								(
									Locale							theLocale, 
									PrintOptionsController[]			theControllerList,
									ExtendedConstructionOptions			theOptions
								)
	{
		JCheckBox		theCheckbox			=	null;
		Insets			theCheckboxInsets	=	null;
		JPanel			theOptionsPanel		=	null;
		JPanel			theInnerPanel		=	null;
		boolean			isHilightControllerInSecondCol	=	false;
		
		// Only the page-frame controller is cast to reach its checkbox; that checkbox's insets
		// become the template for every option checkbox margin below.
		theCheckbox			=	((PageFramePanel)theControllerList[PAGE_FRAME_PANEL_INDEX]).getControlCheckBox();
		theCheckboxInsets	=	theCheckbox.getInsets();
		
		// Height-limited: two columns in a BorderLayout, the left one in CENTER and the right one
		// in EAST.
		if (theOptions.toMinimizeHeight)
		{
			// The highlight option moves to the right column when at least one background option
			// is missing. Example: with both background options and selected rows, the left column
			// holds 7 controls and the right 8; drop one background option and the left holds 6
			// while the right still holds 8.
			isHilightControllerInSecondCol	=	!theOptions.useBackgroundOptionIncluded
													|| !theOptions.backgroundOnPageOptionIncluded;
			
			theOptionsPanel	=	createOptionsPanel(new BorderLayout(), theLocale);
			
			theInnerPanel	=	new JPanel(new ColLayout(1));
			theInnerPanel.add(theControllerList[CENTER_HORIZONTALLY_PANEL_INDEX].getDisplayComponent());
			theInnerPanel.add(theControllerList[PAGE_FRAME_PANEL_INDEX].getDisplayComponent());
			theInnerPanel.add(theControllerList[PAGE_CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
			theInnerPanel.add(theControllerList[CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
			theInnerPanel.add(theControllerList[GRID_HORIZONTAL_PANEL_INDEX].getDisplayComponent());
			theInnerPanel.add(theControllerList[GRID_VERTICAL_PANEL_INDEX].getDisplayComponent());
			
			if (!isHilightControllerInSecondCol)
			{
				theInnerPanel.add(theControllerList[HILITE_SELECTIONS_PANEL_INDEX].getDisplayComponent());
			}
			
			theOptionsPanel.add(theInnerPanel, BorderLayout.CENTER);
			
			// Only top and bottom are set to 3; left and right keep the page-frame checkbox's
			// values, and the same Insets object is applied to both columns.
			theCheckboxInsets.top 		=	3;
			theCheckboxInsets.bottom 	=	3;
			
			setOptionCheckboxMargins(theInnerPanel, theCheckboxInsets);
			
			// The variable is reused for the right column after the left one has been added and
			// its margins set.
			theInnerPanel	=	new JPanel(new ColLayout(1));
			
			if (isHilightControllerInSecondCol)
			{
				theInnerPanel.add(theControllerList[HILITE_SELECTIONS_PANEL_INDEX].getDisplayComponent());
			}
			
			theInnerPanel.add(theControllerList[HEADERS_EVERY_PAGE_PANEL_INDEX].getDisplayComponent());
			theInnerPanel.add(theControllerList[COL_HEADERS_PANEL_INDEX].getDisplayComponent());
			theInnerPanel.add(theControllerList[ROW_HEADERS_PANEL_INDEX].getDisplayComponent());
			theInnerPanel.add(theControllerList[SPLIT_COLUMNS_PANEL_INDEX].getDisplayComponent());
			theInnerPanel.add(theControllerList[SIZE_COLS_PANEL_INDEX].getDisplayComponent());
			
			// Optional controllers are added only when they were created, matching the flags used
			// in buildControllerList.
			if (theOptions.useBackgroundOptionIncluded)
			{
				theInnerPanel.add(theControllerList[USE_BACKGROUND_PANEL_INDEX].getDisplayComponent());
			}
			
			if (theOptions.backgroundOnPageOptionIncluded)
			{
				theInnerPanel.add(theControllerList[BACKGROUND_ON_PAGE_PANEL_INDEX].getDisplayComponent());
			}
			
			if (theOptions.selectedRowsIncluded)
			{
				theInnerPanel.add(theControllerList[SELECTED_ROWS_PANEL_INDEX].getDisplayComponent());
			}
			
			theOptionsPanel.add(theInnerPanel, BorderLayout.EAST);
			
			setOptionCheckboxMargins(theInnerPanel, theCheckboxInsets);
		}
		else
		{
			// Not height-limited: all options go into the single inherited options panel. The
			// order matches the two columns read left then right, with highlight always directly
			// after the vertical grid.
			theOptionsPanel		=	createOptionsPanel(theLocale);
			theOptionsPanel.add(theControllerList[CENTER_HORIZONTALLY_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[PAGE_FRAME_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[PAGE_CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[CONTENT_FRAME_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[GRID_HORIZONTAL_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[GRID_VERTICAL_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[HILITE_SELECTIONS_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[HEADERS_EVERY_PAGE_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[COL_HEADERS_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[ROW_HEADERS_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[SPLIT_COLUMNS_PANEL_INDEX].getDisplayComponent());
			theOptionsPanel.add(theControllerList[SIZE_COLS_PANEL_INDEX].getDisplayComponent());
			
			if (theOptions.useBackgroundOptionIncluded)
			{
				theOptionsPanel.add(theControllerList[USE_BACKGROUND_PANEL_INDEX].getDisplayComponent());
			}
			
			if (theOptions.backgroundOnPageOptionIncluded)
			{
				theOptionsPanel.add(theControllerList[BACKGROUND_ON_PAGE_PANEL_INDEX].getDisplayComponent());
			}
			
			if (theOptions.selectedRowsIncluded)
			{
				theOptionsPanel.add(theControllerList[SELECTED_ROWS_PANEL_INDEX].getDisplayComponent());
			}
			
			//	Insets around checkbox of page frame panel
			
			theCheckboxInsets.top 		=	3;
			theCheckboxInsets.bottom 	=	3;
			
			// The margins are applied once to the whole panel, after every option has been added.
			setOptionCheckboxMargins(theOptionsPanel, theCheckboxInsets);
		}
		
		return theOptionsPanel;
	}
	
	
	private void initializeContents(Locale theLocale, ExtendedConstructionOptions theOptions)
	{
		PrintOptionsController[]		theControllerList		=	null;
		
		theControllerList	=	getPrintOptionsControllerList();
		
		setBorder(EMPTY_BORDER);
		
		// Height-limited: fit/scale, offsets and the two option columns sit side by side in one
		// full-height row.
		if (theOptions.toMinimizeHeight)
		{
			setLayout(new FullHeightRowLayout(2, 7));
			add(theControllerList[FIT_OR_SCALE_PANEL_INDEX].getDisplayComponent());
			add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent());
			add(createOptionsPanel(theLocale, theControllerList, theOptions));
		}
		else
		{
			// Otherwise the options fill the east side, and the fit/scale and offsets panel takes
			// the remaining centre space.
			setLayout(new BorderLayout(7, 7));
			add(createOptionsPanel(theLocale, theControllerList, theOptions), BorderLayout.EAST);
			add(createCenterPanel(theLocale, theControllerList), BorderLayout.CENTER);
		}
	}
}
