/*
 * Builds the option panel for printed font content from four print option controllers: page frame,
 * content font, offsets and foreground colour. The controllers are kept in one array at fixed
 * indexes. Each constructor first builds that array, with localized controllers when a Locale is
 * given and plain ones otherwise. It passes the array to the superclass together with the key
 * "Font", then calls initializeContents, which reads the controllers back through
 * getPrintOptionsControllerList and arranges their display components. The toMinimizeHeight option
 * chooses both the offsets arrangement and whether the parts sit side by side in one row or are
 * stacked vertically. A listener on the colour controller pushes each chosen colour into the font
 * controller.
 */
package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JPanel;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.ContentFontPanel;
import jpdf.gui.controller.ForegroundColorPopupPanel;
import jpdf.gui.controller.PageFramePanel;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.FullHeightRowLayout;
import priritec.gui.layout.RowLayout;

public class ContentFontContainerPanel extends AbstractContentContainerPanel
{
	/**
	 * Array positions of the controllers. buildControllerList fills these slots, and the layout
	 * methods and the colour listener read the same slots, so the casts in createFontPanel,
	 * initializeContents and the listener depend on these numbers.
	 */
	private static final	int			PAGE_FRAME_PANEL_INDEX					=	0; 
	private static final	int			FONT_PANEL_INDEX						=	1; 
	private static final	int			OFFSET_PANEL_INDEX						=	2; 
	private static final	int			COLOR_PANEL_INDEX						=	3;
	
	/**
	 * Length of the controller array; it must be one more than the highest index above.
	 */
	private static final	int			PANEL_COUNT								=	4;
	
	
	public ContentFontContainerPanel(Font theDefaultFont, ConstructionOptions theOptions)
	{
		// Uses the fixed name "Content" instead of a localized title, together with the
		// unlocalized controller set.
		this("Content", theDefaultFont, theOptions);
	}
	
	
	public ContentFontContainerPanel(Locale theLocale, Font theDefaultFont, ConstructionOptions theOptions)
	{
		// The title comes from the resource key "content", while theLocale is passed only to the
		// controllers; initializeContents must follow super because it obtains the controllers
		// through getPrintOptionsControllerList.
		super(
				ResourceAdministrator.getLocalizedString("content"),
				buildControllerList(theLocale, theDefaultFont, theOptions),
				"Font"
			);
		initializeContents(theLocale, theOptions); 
	}
	
	
	/**
	 * Builds the panel with the given name and the unlocalized controllers.
	 */
	public ContentFontContainerPanel(String theName, Font theDefaultFont, ConstructionOptions theOptions)
	{
		super(
				theName, 
				buildControllerList(theDefaultFont, theOptions),
				"Font"
			);
			
		// Passing a null locale makes createOptionsPanel build the unlocalized options panel.
		initializeContents(null, theOptions); 
	}
	
	
	/**
	 * Chooses the constructor by locale: null gives the unlocalized panel named "Content", and any
	 * other locale gives the localized one.
	 */
	public static ContentFontContainerPanel createInstance
								(
									Locale theLocale, 
									Font theDefaultFont, 
									boolean isUpdatedImmediately,
									boolean isToMinimizeHeight
								)
	{
		ContentFontContainerPanel			theContainer						=	null;
		AbstractContentContainerPanel.ConstructionOptions			theOptions							=	null;
		
		theOptions	=	new ConstructionOptions(isUpdatedImmediately, isToMinimizeHeight);
		
		if (theLocale == null)
		{
			theContainer	=	new ContentFontContainerPanel(theDefaultFont, theOptions);
		}
		else
		{
			theContainer	=	new ContentFontContainerPanel(theLocale, theDefaultFont, theOptions);
		}
		
		return theContainer;
	}
	
	
	/**
	 * Fills every slot, so the layout code never meets a null controller; this variant uses the
	 * controllers' locale-free constructors.
	 */
	private static	PrintOptionsController[]		buildControllerList
						(
							Font						theDefaultFont,
							ConstructionOptions				theOptions						
						)
	{
		PrintOptionsController[]		theList				=	null;
		
		theList		=	new PrintOptionsController[PANEL_COUNT];
		
		theList[PAGE_FRAME_PANEL_INDEX]			=	new PageFramePanel(theOptions.updatedImmediately);
		theList[FONT_PANEL_INDEX]		=	new ContentFontPanel(theDefaultFont, theOptions.updatedImmediately);
		
		// A height-limited panel gets the compact diamond arrangement of the offsets; otherwise
		// all offsets sit in one row.
		if (theOptions.toMinimizeHeight)
		{
			theList[OFFSET_PANEL_INDEX]	=	new OffsetsContainerPanel.DiamondLayout(theOptions.updatedImmediately, 1, true);
		}
		else
		{
			theList[OFFSET_PANEL_INDEX]	=	new OffsetsContainerPanel.OneRowLayout(theOptions.updatedImmediately);
		}
		
		theList[COLOR_PANEL_INDEX]		=	new ForegroundColorPopupPanel(theOptions.updatedImmediately, true);
		
		return theList;
	}
	
	
	/**
	 * Uses the same slots and the same offsets choice as the locale-free variant, with theLocale
	 * passed to every controller.
	 */
	private static	PrintOptionsController[]		buildControllerList
						(
							Locale						theLocale,
							Font						theDefaultFont,
							ConstructionOptions				theOptions						
						)
	{
		PrintOptionsController[]		theList				=	null;
		
		theList		=	new PrintOptionsController[PANEL_COUNT];
		
		theList[PAGE_FRAME_PANEL_INDEX]			=	new PageFramePanel(theLocale, theOptions.updatedImmediately);
		theList[FONT_PANEL_INDEX]		=	new ContentFontPanel(theLocale, theDefaultFont, theOptions.updatedImmediately);
		
		if (theOptions.toMinimizeHeight)
		{
			theList[OFFSET_PANEL_INDEX]	=	new OffsetsContainerPanel.DiamondLayout
										(
											theLocale, 
											theOptions.updatedImmediately, 
											1,
											true
										);
		}
		else
		{
			theList[OFFSET_PANEL_INDEX]	=	new OffsetsContainerPanel.OneRowLayout(theLocale, theOptions.updatedImmediately);
		}
		
		theList[COLOR_PANEL_INDEX]		=	new ForegroundColorPopupPanel
										(
											theLocale,
											theOptions.updatedImmediately,
											true
										);
		
		return theList;
	}
	
	
	/**
	 * Stacks the font panel at the top, the offsets in the middle and the page-frame option at the
	 * bottom, with 7-pixel gaps; used only when height is not minimized.
	 */
	private JPanel createCenterPanel(Locale theLocale, PrintOptionsController[] theControllerList)
	{
		ContentFontPanel		theFontPanel			=	null;
		JPanel					theCenterPanel			=	null;
		
		theFontPanel	=	createFontPanel(theControllerList, false);
		
		theCenterPanel	=	new JPanel(new BorderLayout(7, 7));
		theCenterPanel.add(theFontPanel, BorderLayout.NORTH);
		theCenterPanel.add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent(), BorderLayout.CENTER);
		theCenterPanel.add(createOptionsPanel(theLocale, theControllerList), BorderLayout.SOUTH);
		
		return theCenterPanel;
	}
	
	
	/**
	 * Casts the font controller's display component, not the controller itself, so that controller
	 * must return a ContentFontPanel as its display.
	 */
	private ContentFontPanel createFontPanel(PrintOptionsController[] theControllerList, boolean isToMinimizeHeight)
	{
		ContentFontPanel		theFontPanel			=	null;
		
		theFontPanel	=	(ContentFontPanel)theControllerList[FONT_PANEL_INDEX].getDisplayComponent();
		
		if (!isToMinimizeHeight)
		{
			// Width 10 is only a hint: in the NORTH slot of a BorderLayout the panel is stretched
			// to full width while its 150-pixel height is kept.
			theFontPanel.setPreferredSize(new Dimension(10, 150));
		}
		
		// The colour picker is placed inside the font panel instead of being added to the
		// container on its own, so it appears in both arrangements.
		theFontPanel.addFontOptionsControl(theControllerList[COLOR_PANEL_INDEX].getDisplayComponent());
		
		return theFontPanel;
	}
	
	
	/**
	 * Calls the inherited createOptionsPanel(layout, locale) with a RowLayout and adds only the
	 * page-frame control to it.
	 */
	private JPanel createOptionsPanel(Locale theLocale, PrintOptionsController[] theControllerList)
	{
		JPanel		thePanel			=	null;
		
		thePanel	=	createOptionsPanel(new RowLayout(2, 7), theLocale);
		thePanel.add(theControllerList[PAGE_FRAME_PANEL_INDEX].getDisplayComponent());
		
		return thePanel;
	}
	
	
	private void initializeContents(Locale theLocale, ConstructionOptions theOptions)
	{
		PrintOptionsController[]		theControllerList			=	null;
		ForegroundColorPopupPanel		theColorController			=	null;
		
		theControllerList	=	getPrintOptionsControllerList();
		
		setBorder(EMPTY_BORDER);
		
		// Height-limited: the font panel, offsets and options sit side by side in one full-height
		// row, and the font panel keeps its natural height.
		if (theOptions.toMinimizeHeight)
		{
			setLayout(new FullHeightRowLayout(2, 7));
			add(createFontPanel(theControllerList, true));
			add(theControllerList[OFFSET_PANEL_INDEX].getDisplayComponent());
			add(createOptionsPanel(theLocale, theControllerList));
		}
		else
		{
			// Otherwise the whole stack goes to NORTH, so it keeps its preferred height and any
			// extra space below stays empty.
			setLayout(new BorderLayout(0, 7));
			add(createCenterPanel(theLocale, theControllerList), BorderLayout.NORTH);
		}
		
		// The colour listener is registered after the layout in both branches; without it,
		// choosing a colour would not reach the font controller.
		theColorController	=	(ForegroundColorPopupPanel)theControllerList[COLOR_PANEL_INDEX];
		theColorController.addActionListener(new SelectedFontColorActionListener());
	}
	
	
	private class SelectedFontColorActionListener implements ActionListener
	{
		/**
		 * Reads the current selection on each event and passes it unchanged to
		 * setFontDisplayColor; here the font controller itself is cast, whereas createFontPanel
		 * casts its display component.
		 */
		public void actionPerformed(ActionEvent theEvent)
		{
			PrintOptionsController[]			theControllerList				=	null;
			ForegroundColorPopupPanel			theColorController				=	null;
			ContentFontPanel					theFontController				=	null;
			Color								theSelectedColor				=	null;
			
			theControllerList	=	getPrintOptionsControllerList();
			
			theColorController	=	(ForegroundColorPopupPanel)theControllerList[COLOR_PANEL_INDEX];
			theSelectedColor	=	theColorController.getSelectedColor();
			
			theFontController	=	(ContentFontPanel)theControllerList[FONT_PANEL_INDEX];
			theFontController.setFontDisplayColor(theSelectedColor);
		}
	}
}
