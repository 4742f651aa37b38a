package jpdf.printer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import jpdf.ability.Unscalable;
import jpdf.attribute.HighlightSelections;
import jpdf.attribute.WrapToFitPage;
import jpdf.manage.PrintManager;
import jpdf.printer.text.ViewUtility;
import jpdf.utility.PageDecorationUtility;

/**
 * Abstract base class for printers that print components which are subclasses of
 * JTextComponent.<br>
 * 
 * The AbstractTextComponentPrinter class can be used as a generic manager for printing
 * instances of subclasses of JTextComponent.<br>
 * 
 * This class inherits the capabilities of {@link AbstractComponentPrinter}
 * and adds page breaking that avoids cutting rows of text in half at the
 * bottom of a printed page.
 * 
 * @see AbstractComponentPrinter
 */
public abstract class AbstractTextComponentPrinter extends AbstractComponentPrinter
{
	// ----------------------------------------------------------------------
	// Inner Classes
	// ----------------------------------------------------------------------

	/**
	 * holder for information about a point in a text component where a page break
	 * could go.
	 */
	private static class PageBreakInfoHolder
   {
		/**
		 * Filled by computeBreakCharInfo; breakYOffset is in component coordinates with an
		 * inclusive bottom.
		 */
		Rectangle breakCharViewRectangle = null;
		int breakCharOffset = 0;
		int breakYOffset = 0;
		
		/**
		 * get a string representation of the object
		 * 
		 * @return the string representation
		 */
		@Override
		public String toString() {
			return breakCharViewRectangle + ", CharOffset=" + breakCharOffset + ", YOffset=" + breakYOffset;
		}
		
   } 
	
	// ----------------------------------------------------------------------
	// Class Attributes
	// ----------------------------------------------------------------------
	
	/** cached state of the property which says whether to use Swing rendering to J4 or not */
	private static boolean toUseSwingRenderingForJ4Unscalables = false;
	
	/** cached state of the property which says whether shapes should be used for glyph printing or not */
	private static boolean toForceShapesForGlyphPrinting = false;
	
	/** cached state of the property which says whether glyph drawing should be used for text printing or not */
	private static boolean toUseGlyphDrawing = true;
	
	// ----------------------------------------------------------------------
	// Instance Attributes
	// ----------------------------------------------------------------------

	/** Used for holding the original size of the text component before changing size for wrapToFitPage */ 
	private final Dimension ORIGINAL_SIZE;

	/** 
	 * Array that contains the y offset in component coordinates of the bottom of
	 * the text component when printed on each printed page. 
	 * 
	 * <p>An expanded copy of this array is made if the number of required text 
	 * pages is greater than the number currently allocated.</p>
	 */
	private int[] textEndYOffset = new int[10];
	
	/**
	 * Value that specifies the maximum amount of empty space allowed at the bottom 
	 * of a printed page for text printing. The default value is 144.
	 * 
	 * <p>The max empty space is used to avoid text being cut in half at
	 * the bottom of a printed page.</p>
	 */
	private int maxEmptySpaceAtPageBottom = 144;
	
	/** 
	 * Value that saves the amount of empty space (in points) that
	 * occurs after an incomplete last print page and the bottom
	 * of the text component that is being printed.
	 */
	private int emptySpaceAtLastPageBottom = 0;
	
	// ----------------------------------------------------------------------
	// Private Instance Attributes
	// ----------------------------------------------------------------------	
	
	// the text continuation painter
	private ContinuationStringPainter continuationPainter = null;

	
	// ----------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------

	/**
	 * Creates and initializes a generic text component printer for printing
	 * a JTextComponent with the given title.
	 * 
	 * @param theTextComponent The text component that this printer will print. 
	 * @param theTitle the title for the print job
	 */
	public AbstractTextComponentPrinter(JTextComponent theTextComponent, String theTitle) {
		super(theTextComponent, theTitle, true);
		
		// The size is taken at construction, before computePageGridSize resizes the component for
		// wrapping.
		ORIGINAL_SIZE = theTextComponent.getSize();
	}
	
	// ----------------------------------------------------------------------
	// Class Methods
	// ----------------------------------------------------------------------

	/**
	 * <p>Builds and returns an appropriate printer for printing a JTextComponent 
	 * using a clone of it.</p> 
	 * 
	 * @param theComponent the JTextComponent for which a Printable is to be built
	 * @param theComponentClone the clone of theComponent, which must be of the same class
	 * @param theTitle the title to display for the print job
	 * @param theAttributeSet optional attribute set to use, may be null
	 * @return the printer for the specified JTextComponent.
	 * @throws IllegalArgumentException if the component and clone classes differ or the 
	 *         component is not a JTextArea or JEditorPane
	 */
	public static AbstractTextComponentPrinter buildTextComponentPrinter(JTextComponent theComponent, 
   																     JTextComponent theComponentClone, 
   																     String theTitle, 
   																     PrintRequestAttributeSet theAttributeSet) {
		AbstractTextComponentPrinter theComponentPrinter = null;
		String theMsg = null;

		boolean isToBuildScalingPrinters = isToBuildScalingPrinters();
		
		// The clone must be the exact same class, not a subclass, because it is cast to the same
		// type as the component below.
		if ( theComponent.getClass() != theComponentClone.getClass() ) {
			theMsg = "The component and clone to be used by the Printer to be built must be of the same class." +
			         "\n Component Class: " + theComponent.getClass().getName() +
			         "\nClone Class: " + theComponentClone.getClass().getName();
			throw new IllegalArgumentException(theMsg);
		}

		if ( theComponent instanceof JTextArea ) {
			theComponentPrinter = isToBuildScalingPrinters ? 
										 new TextAreaPrinter((JTextArea) theComponent, (JTextArea) theComponentClone, theTitle)
			                       : new UnscalableTextAreaPrinter((JTextArea) theComponent, (JTextArea) theComponentClone, theTitle);
		} else if ( theComponent instanceof JTextPane ) {
			theComponentPrinter = isToBuildScalingPrinters ?
										 new TextPanePrinter((JTextPane) theComponent, (JTextPane) theComponentClone, theTitle)
			                       : new UnscalableTextPanePrinter((JTextPane) theComponent, (JTextPane) theComponentClone, theTitle);
		} else if ( theComponent instanceof JEditorPane ) {
			theComponentPrinter = isToBuildScalingPrinters ?
										 new EditorPanePrinter((JEditorPane) theComponent, (JEditorPane) theComponentClone, theTitle)
			                       : new UnscalableEditorPanePrinter((JEditorPane) theComponent, (JEditorPane) theComponentClone, theTitle);
		}
		else {
			theMsg = "The component for which a Printer is to be built must be a direct or indirect instance of either JTextArea or JEditorPane." +
			         "\n Illegal text component class: " + theComponent.getClass().getName();
			throw new IllegalArgumentException(theMsg);
		}
		
		theComponentPrinter.setAttributeSet(theAttributeSet);
		
		return theComponentPrinter;
	}
	
	/**
	 * <p>Builds and returns an appropriate printer for printing a JTextComponent.</p> 
	 * 
	 * @param theComponent the JTextComponent for which a Printable is to be built
	 * @param theTitle the title to display for the print job
	 * @param theAttributeSet optional attribute set to use, may be null
	 * @return the printer for the specified JTextComponent.
	 * @throws IllegalArgumentException if the component is not a JTextArea or JEditorPane
	 */
	public static AbstractTextComponentPrinter buildTextComponentPrinter(JTextComponent theComponent, 
   																     String theTitle, 
   																     PrintRequestAttributeSet theAttributeSet) {
		AbstractTextComponentPrinter theComponentPrinter = null;
		
		boolean isToBuildScalingPrinters = isToBuildScalingPrinters();
		
		if ( theComponent instanceof JTextArea ) {
			theComponentPrinter = isToBuildScalingPrinters ? 
									      new TextAreaPrinter((JTextArea) theComponent, theTitle)
			                    : new UnscalableTextAreaPrinter((JTextArea) theComponent, theTitle);
		} else if ( theComponent instanceof JTextPane ) {
			theComponentPrinter = isToBuildScalingPrinters ?
									      new TextPanePrinter((JTextPane) theComponent, theTitle)
			                    : new UnscalableTextPanePrinter((JTextPane) theComponent, theTitle);
		} else if ( theComponent instanceof JEditorPane ) {
			theComponentPrinter = isToBuildScalingPrinters ?
										 new EditorPanePrinter((JEditorPane) theComponent, theTitle)
			                    : new UnscalableEditorPanePrinter((JEditorPane) theComponent, theTitle);
		}
		else {
			String theMsg = "The component for which a Printer is to be built must be a direct or indirect instance of either JTextArea or JEditorPane." +
			                  "\n Illegal text component class: " + theComponent.getClass().getName();
			throw new IllegalArgumentException(theMsg);
		}
		
		theComponentPrinter.setAttributeSet(theAttributeSet);
		
		return theComponentPrinter;
	}	
		
	/**
	 * <p>Compute the end offset in scaled coordinates of a page on a document when printed.</p>
	 * 
	 * <p>If there is no text, then the suggested page bottom offset is returned.</p>
	 * 
	 * @param theTextComponent Text editor component for which the page end offset is to
	 *                         be computed.
	 * @param theMaxEmptySpace maximum size in points of the empty space at the bottom of a printed page
	 * @param theAvailableHeight maximum available height for printing on a page
	 * @param theScaleFactor scale factor for theTextComponent (if it was rendered to a page)
	 * @param thePageBottomOffset suggested text end offset coordinate for a page
	 * @return the page break offset in scaled coordinates
	 */	
	public static int computePageBreakOffset(JTextComponent theTextComponent, 
		                                      int theMaxEmptySpace,
		                                      int theAvailableHeight, 
		                                      float theScaleFactor,
		                                      int thePageBottomOffset) {
		
		PageBreakInfoHolder theBreakInfoHolder = new PageBreakInfoHolder();

		Document theDocument = theTextComponent.getDocument();
		Dimension theTextComponentSize = theTextComponent.getSize();
		Point thePageBottomViewPoint = new Point();
		
		// Converts the printable page height from points into component coordinates, rounding to
		// nearest; for example a height of 700 at scale 0.5 gives 1400.
		int theScaledSpaceHeight = (int) ((theAvailableHeight / theScaleFactor) + 0.5f);
		int theScaledComponentHeight = 0;
		int theBreakYOffset = 0;
		
		// An empty document has no views to measure, so the suggested offset is returned
		// unchanged.
		if ( theDocument.getLength() == 0 ) return thePageBottomOffset;

		// get the scaled height of the text component
		theScaledComponentHeight = (int) ((theTextComponentSize.height * theScaleFactor) + 0.9f);
		
		// is the suggested page bottom below the calculated 
		// last point in the text for the component?
		// if so, return the height of the text component
		if (thePageBottomOffset > theScaledComponentHeight) return theScaledComponentHeight;
		
		// compute the bottom of the page in view coordinates for the component
		thePageBottomViewPoint.y = (int) ((thePageBottomOffset / theScaleFactor) + 0.5f);
		
		// compute the information about a break based on the suggested page bottom point
		computeBreakInfo(theTextComponent, 
			             theMaxEmptySpace,
			             theScaledSpaceHeight, 
			             theScaleFactor,
			             thePageBottomViewPoint,
			             theBreakInfoHolder);
		
		// get the y cut off in component coordinates
		theBreakYOffset = theBreakInfoHolder.breakYOffset;
		
		// return a rounded off cut off value in scaled
		// coordinates 
		return (int) (theBreakYOffset * theScaleFactor + 0.5d);
	}
	
	// ----------------------------------------------------------------------
	// Class Accessor Methods
	// ----------------------------------------------------------------------
	
	/**
	 * return the amount of empty space (in points) that
	 * occurs after an incomplete last print page and the bottom
	 * of the component being printed.
	 * 
	 * <p>Note: This is only valid once the page grid size has been computed.</p>
	 * 
	 * @return the empty space at the bottom of the last page
	 */
	@Override
	public int getEmptySpaceAtLastPageBottom()
	{
		return emptySpaceAtLastPageBottom;
	}
	
	/** 
	 * Return the value of the {@linkplain #setToForceShapesForGlyphPrinting(boolean) toForceShapesForGlyphPrinting} property.
	 * 
	 * @return the value of the toForceShapesForGlyphPrinting property
	 */
	public static boolean isToForceShapesForGlyphPrinting() {
		return toForceShapesForGlyphPrinting;
	}

	/** 
	 * Return the value of the {@linkplain #setToUseGlyphDrawing(boolean) toUseGlyphDrawing} property.
	 * 
	 * @return the value of the toUseGlyphDrawing property
	 */
	public static boolean isToUseGlyphDrawing() {
		return toUseGlyphDrawing;
	}	

	/** 
	 * Return the value of the {@linkplain #setToUseSwingRenderingForJ4Unscalables(boolean) 
	 * toUseSwingRenderingForJ4Unscalables} property.
	 * 
	 * @return the toUseSwingRenderingForJ4Unscalables property
	 */
	public static boolean isToUseSwingRenderingForJ4Unscalables() {
		return toUseSwingRenderingForJ4Unscalables;
	}	
	
	/**
	 * Set the continuationText to print at the top of each text
	 * page after the first.
	 * 
	 * @param theText the text for continuing display
	 * @param theColor the color in which to display the text
	 */
	public void setContinuationText(String theText, Color theColor) {
		Font theFont = getTargetComponent().getFont();		
		
		// display it in italics at a 1 point larger font size
		theFont = theFont.deriveFont(Font.ITALIC, theFont.getSize()+1);
		
		continuationPainter = new ContinuationStringPainter(theText, theFont, theColor);
	}

	/**
	 * Set the spacing between the text component's border and its text
	 * 
	 * @param theMargins the spacing between the text component's border and its text
	 */
	public void setMargin(Insets theMargins) {
		((JTextComponent)TARGET_COMPONENT).setMargin(theMargins);
	}
	
	/** 
	 * Get the maximum empty space allowed when printing at the bottom of a page.
	 * 
	 * @return the maximum empty space in points
	 */
	public int getMaxEmptySpaceAtPageBottom() {
		return maxEmptySpaceAtPageBottom;
	}

	/** 
	 * Set the maximum empty space allowed when printing at the bottom of a page.
	 * 
	 * @param theMaxSpace the maximum empty space in points.
	 */
	public void setMaxEmptySpaceAtPageBottom(int theMaxSpace) {
		maxEmptySpaceAtPageBottom = theMaxSpace;
	}		
	
	/**
	 * Set the important properties of JTextComponent clone to match those of the original
	 * component. The properties set here are: margin, editable, selectedTextColor, 
	 * selectionColor and disabledTextColor. The general component properties are copied using 
	 * {@link AbstractComponentPrinter#setComponentCloneProperties}.
	 * 
	 * @param theOriginalTextComponent component with properties copied from
	 * @param theClone cloned text component with properties copied to
	 */
	public static void setTextComponentCloneProperties(JTextComponent theOriginalTextComponent, 
	                                                JTextComponent theClone) {
		theClone.setMargin(theOriginalTextComponent.getMargin());
		theClone.setEditable(theOriginalTextComponent.isEditable());
		theClone.setSelectedTextColor(theOriginalTextComponent.getSelectedTextColor());
		theClone.setSelectionColor(theOriginalTextComponent.getSelectionColor());
		theClone.setDisabledTextColor(theOriginalTextComponent.getDisabledTextColor());

		// The general properties are copied after the text ones, using the inherited helper with
		// false as its third argument.
		setComponentCloneProperties(theOriginalTextComponent, theClone, false);
	}	
	
	/** 
	 * Used for setting whether glyph shapes should always be used for glyph printing.
	 * 
	 * @param isToForce whether shapes for glyph printing should always be used
	 */
	public static void setToForceShapesForGlyphPrinting(boolean isToForce) {
		    
		// the setting is ignored when running in a 1.4 VM
		if ( !RUNNING_VM_1_4 ) {
				toForceShapesForGlyphPrinting = isToForce;
		}
	}

	/** 
	 * Used for setting whether glyph drawing should be used for text printing or not.
	 * 
	 * @param isToUseGlyphDrawing whether glyph drawing should be used for text printing or not
	 */
	public static void setToUseGlyphDrawing(boolean isToUseGlyphDrawing) {
		toUseGlyphDrawing = isToUseGlyphDrawing;
	}

	/** 
	 * Used for setting whether fractional metrics rendering should be used when printing with an
	 * unscalable printer in a 1.4 VM.
	 * 
	 * @param isToUseSwingRendering whether Swing rendering should be used for J4
	 */
	public static void setToUseSwingRenderingForJ4Unscalables(boolean isToUseSwingRendering) {
		toUseSwingRenderingForJ4Unscalables = isToUseSwingRendering;
	}

	/**
	 * Size a text component to fit a width.
	 * 
	 * @param theTextComponent a text component to size
	 * @param theInsets The insets of the text component
	 * @param theWidth The width in which to size the text component
	 * @param theScaleFactor a scale factor to adjust the size of the component by
	 * @return the computed height of the text component based on wrapping to a width
	 */
	public static int sizeComponentToWidth(JTextComponent theTextComponent, 
	                                       Insets theInsets,
	                                       int theWidth, 
	                                       float theScaleFactor) {
		Rectangle theRectangle = null;
		Document theDoc = theTextComponent.getDocument();
		int theDocLength = theDoc.getLength();
		// The width is divided by the scale factor so that, once scaled down when painting, the
		// laid out text fills the given width; for example 612 at scale 0.75 gives 816.
		int theScaledWidth = (int) ((float) theWidth / theScaleFactor);
		int theHeight = 0;
		int theBottom = 0;
		
		// With no text the component is given zero height, and no modelToView call is made on an
		// empty document.
		if ( theDocLength == 0 ) {
			theTextComponent.setSize(theScaledWidth, 0);
			return 0;		
		}

		// Set a small temporary size so the text is laid out for the width, then
		// fetch the view of the last character as a fallback for the bottom.
		theTextComponent.setSize(theScaledWidth, 22); // dummy size to allow layout
		try {
			// If this throws, the exception is handed to PrintManager and theRectangle stays null,
			// so the fallback on the next use would fail.
			theRectangle = theTextComponent.modelToView(theDocLength-1);
		} catch ( Throwable theEx ) {
		    PrintManager.handleException(theEx);
		}
		
		// calculate the height of the text component based on wrapping to the width
		theBottom = getLastChildViewBottom(theTextComponent);
		// When the child view bottom is 0 (no child views) or -1 (no allocation), the bottom of
		// the last character's rectangle is used instead.
		if ( theBottom <= 0 ) theBottom = theRectangle.y + theRectangle.height;
		// The insets are added back because the view bottoms measure only the text, not the border
		// and margin.
		theHeight = theBottom + theInsets.bottom + theInsets.top;
		theTextComponent.setSize(theScaledWidth, theHeight);
		return theHeight;
	}

	/**
	 * Allows subclasses to further adjust the result of a candidate page break if needed
	 * prior to the y offset being recorded for printing pages.
	 * 
	 * @param theTextComponent Text editor component to adjust the page row bottom for
	 * @param thePageRowIndex the zero based index of the page row being adjusted
	 * @param theBreakCharOffset the offset of the character at the page row bottom
	 * @param thePageStartYOffset the start of the page row (0 for the first row)
	 * @param theCandidatePageBreak the candidate for the page break for the page row being adjusted
	 * @param theMaximumPageBreak an absolute page break for the page row being adjusted that cannot be crossed
	 * @return the revised candidate page break
	 */
	protected int adjustCandidatePageBreak(final JTextComponent theTextComponent, 
	                                       int thePageRowIndex, 
	                                       int theBreakCharOffset, 
	                                       int thePageStartYOffset,
	                                       int theCandidatePageBreak,
	                                       int theMaximumPageBreak) {
		return theCandidatePageBreak;
	}

	/**
	 * @see AbstractComponentPrinter#computePageGridSize(PageFormat,AttributeSet,Dimension)
	 */
	@Override
	protected void computePageGridSize(PageFormat thePageFormat,
	                                   AttributeSet theAttributeSet, 
	                                   Dimension PAGE_GRID_SIZE)
	{
		ContinuationStringPainter theContinuationPainter = getContinuationPainter();
		PageBreakInfoHolder theBreakInfoHolder = new PageBreakInfoHolder();
		
		JTextComponent theTextComponent = (JTextComponent) TARGET_COMPONENT;
	
		Insets theInsets = theTextComponent.getInsets();
		Document theDocument = theTextComponent.getDocument();
		Dimension theTextComponentSize = null;
		Point thePageBottomViewPoint = new Point();
		boolean isToWrapToFitPage = WrapToFitPage.isToWrap(theAttributeSet);
		
		float theScaleFactor = 0;
		int theMaxEmptySpace = getMaxEmptySpaceAtPageBottom();
		int theAvailableWidth = 0;
		int theAvailableHeight = 0;
		int theScaledSpaceHeight = 0;
		
		int theGridRowIndex = -1;	// index of the page row of the pages to print
		int thePageGridWidth = 1; // the column width of the pages to print (a column width of 1 is the default)
		int theTextEndYOffset = 0; // the text end y offset of the current page
		int theLastPageUsedHeight = 0;
		int thePageStartYOffset= 0;
		
		// get the scalefactor based on the attribute set
		theScaleFactor = computeScaleFactor(thePageFormat, theAttributeSet, SCALE_FACTOR_INFO_HOLDER);
		
		// initialize the PAGE GRID SIZE
		if ( theDocument.getLength() == 0 ) {
			PAGE_GRID_SIZE.width = 1;
			PAGE_GRID_SIZE.height = 1;
			TARGET_COMPONENT.setSize(0, 0);
			return;
		}
		
		// compute the page width to use for text wrapping, passing 0 as the column count
		theAvailableWidth = PageDecorationUtility.computeAvailablePageWidth(thePageFormat, theAttributeSet, DECORATION_OPTIONS, 0);

		// forcing one page wide means wrapping to fit the page
		if ( getForcePagesWide() == 1 ) {
			isToWrapToFitPage = true;
		}

		// a component without an original size is always wrapped to fit the page
		theTextComponentSize = ORIGINAL_SIZE;
		if ( !isToWrapToFitPage 
				&& (theTextComponentSize.width == 0 || theTextComponentSize.height == 0) ) {
			isToWrapToFitPage = true;
		}

		if ( isToWrapToFitPage ) {
			// size the component to the page width for wrapping
			sizeComponentToWidth(theTextComponent, theInsets, theAvailableWidth, theScaleFactor);
		} else {
			// size the component to its previous width 
			sizeComponentToWidth(theTextComponent, theInsets, theTextComponentSize.width, 1.0f);
		}

		// get the size to base page breaks on
		theTextComponentSize = theTextComponent.getSize();

		
		// set the preferred size of the component to be its new size
		theTextComponent.setPreferredSize(theTextComponentSize);
		
		// The component height is reduced by the bottom inset if the border of the component
		// is a UIResource.
		if ( theTextComponent.getBorder() instanceof UIResource ) {
			// Only the bottom inset of a look and feel border is dropped from the height used for
			// page breaks, divided by the scale factor.
			theTextComponentSize.height -= (int) (theInsets.bottom/theScaleFactor);	
		}
					
		PRINT_PARAM_HOLDER.scaleFactor = theScaleFactor;
		// pageNo starts at the display offset and is increased before each page so decorations see
		// the right page number when the available height is computed.
		PRINT_PARAM_HOLDER.pageNo = getDisplayPageNumberOffset();
		
		
		while ( true ) {
			theGridRowIndex++;
			PRINT_PARAM_HOLDER.pageNo++;
			
			theAvailableHeight = PageDecorationUtility.computeAvailablePageHeight(thePageFormat, theAttributeSet, DECORATION_OPTIONS, PRINT_PARAM_HOLDER);

			// subtract off empty space at top of the page if this the first page
			// else check if continuation string painter is installed and subtract off its height adjustment
			if ( theGridRowIndex == 0 ) {
				// Only the first page row loses the empty top space, and only later rows lose the
				// continuation string height, matching printTargetComponent.
				theAvailableHeight -= getEmptySpaceAtFirstPageTop();
			} else if ( theContinuationPainter != null ) {
			   theAvailableHeight -= theContinuationPainter.getRequiredHeight(theScaleFactor);
			}			

			theScaledSpaceHeight = (int) ((theAvailableHeight / theScaleFactor) + 0.5f);
			
			// if the remaining height for printing fits on the last page then return the number of page rows required
			if ( (thePageBottomViewPoint.y + theScaledSpaceHeight) >= theTextComponentSize.height ) {
				// This exits after storing the final offset, so growing by one slot is enough.
				if ( theGridRowIndex >= textEndYOffset.length ) {
					// expand the textEndYOffset array
					textEndYOffset = expandOffsetArray(textEndYOffset, 1);
				}
				// The last page always ends at the component height, so getComponentHeightOnPage
				// covers the remaining text.
				textEndYOffset[theGridRowIndex] = theTextComponentSize.height;
				
				// compute the empty space at the last pages bottom by computing the height used
				// for the page and subtracting that off the max available
				theLastPageUsedHeight = textEndYOffset[theGridRowIndex];
				if ( theGridRowIndex > 0 ) theLastPageUsedHeight -= textEndYOffset[theGridRowIndex-1];
				// The used height is scaled back into points before being subtracted from the
				// available height in points.
				theLastPageUsedHeight = (int) ((theLastPageUsedHeight * theScaleFactor) + 0.5f);
			
				setEmptySpaceAtLastPageBottom(theAvailableHeight - theLastPageUsedHeight);

				if ( !isToWrapToFitPage ) {
					// compute the column count by comparing the unscaled available width to the component width
					theAvailableWidth = (int) (theAvailableWidth / theScaleFactor);
					if ( theTextComponentSize.width > theAvailableWidth ) {
						// round up so that a partial column still causes an additional column
						// to be printed
						thePageGridWidth = (int) (((float) theTextComponentSize.width / (float) theAvailableWidth) + 0.999f);
					}
				}

				// set the page grid size
				PAGE_GRID_SIZE.width = thePageGridWidth;
				PAGE_GRID_SIZE.height = theGridRowIndex+1;
				return;
			}
			
			// The bottom point becomes the previous break plus one page of space, in view
			// coordinates.
			thePageBottomViewPoint.y += theScaledSpaceHeight;

			// compute information about the text for placing a text page break
			computeBreakInfo(theTextComponent, 
			                 theMaxEmptySpace,
			                 theScaledSpaceHeight, 
			                 theScaleFactor,
			                 thePageBottomViewPoint,
			                 theBreakInfoHolder);
			
			// get the y cut off in component coordinates
			theTextEndYOffset = theBreakInfoHolder.breakYOffset;
				
			// compute a starting y offset based on the theGridRowIndex and the previous y offset
			if ( theGridRowIndex > 0 ) thePageStartYOffset = textEndYOffset[theGridRowIndex-1] + 1;
			
			// adjust the page break if a subclass requires it
			theTextEndYOffset = adjustCandidatePageBreak(theTextComponent,
			                                             theGridRowIndex,
			                                             theBreakInfoHolder.breakCharOffset,
			                                             thePageStartYOffset,
			                                             theTextEndYOffset,
			                                             thePageBottomViewPoint.y);
			
			// set the page end offset into the array
			if ( theGridRowIndex >= textEndYOffset.length ) {
				// expand the textEndYOffset array
				textEndYOffset = expandOffsetArray(textEndYOffset, theTextComponentSize.height, theTextEndYOffset);
			}
			textEndYOffset[theGridRowIndex] = theTextEndYOffset;

			// set the bottom for the next page in view offset coordinates
			thePageBottomViewPoint.y = textEndYOffset[theGridRowIndex];
		}
	
	}
		
	/**
	 * @see AbstractComponentPrinter#getComponentHeightOnPage(int)
	 */
	@Override
	protected int getComponentHeightOnPage(int thePageIndex)
	{
		int theHeight = 0;
		
		// An index outside the computed grid gives 0 instead of reading stale array slots.
		if ( thePageIndex < 0 || thePageIndex >= PAGE_GRID_SIZE.height ) return 0;
		
		if ( thePageIndex == 0 )
			theHeight = textEndYOffset[0];
		else
			theHeight = textEndYOffset[thePageIndex] - textEndYOffset[thePageIndex-1];
			
		// Heights are stored in component coordinates and are scaled to points with rounding.
		return (int) (theHeight * SCALE_FACTOR_INFO_HOLDER.scaleFactor + 0.5f);
	}

	/**
	 * @see AbstractComponentPrinter#getLastPageHeightUsed()
	 */
	@Override
	protected int getLastPageHeightUsed()
	{
	   ContinuationStringPainter theContinuationPainter = getContinuationPainter();
	   int theLastPageIndex = PAGE_GRID_SIZE.height - 1;
	   int theUsedHeight = super.getLastPageHeightUsed();
	   
		// Every page after the first prints the continuation string, so its height is added when
		// there is more than one page row.
		if ( theLastPageIndex > 0 && theContinuationPainter != null ) {
			theUsedHeight += theContinuationPainter.getUsedHeight();
		}
		
		return theUsedHeight;
	}

	/**
	 * Fetch the offset array specifying the page breaks of the text component being printed. 
	 * 
	 * @return an array of component y coordinates specifying the bottom of the component 
	 *         content printed on each page.
	 */
	protected int[] getTextEndYOffsetArray() {
		return textEndYOffset;
	}

	/**
	 * @see AbstractComponentPrinter#prepareForPrinting(AttributeSet)
	 */
	@Override
	protected void prepareForPrinting(AttributeSet theAttributeSet) {
		JTextComponent theTextComponent = (JTextComponent) TARGET_COMPONENT;
		boolean isToHiliteSelections = HighlightSelections.isToHighlightSelections(theAttributeSet);
		
		// invoke super behavior
		super.prepareForPrinting(theAttributeSet);

		// set the selection visibility based on the intent to hilite	
		theTextComponent.getCaret().setSelectionVisible(isToHiliteSelections);
		
	}

	/**
	 * This routine prints a continuation string on every page row after the first
	 * if one has been set.
	 * 
	 * @see AbstractComponentPrinter#printTargetComponent(Graphics2D, int, int, AttributeSet, float)
	 */
	@Override
	protected void printTargetComponent(Graphics2D the2DGraphics, 
	                                    int thePageRowIndex, 
	                                    int thePageColIndex,
	                                    AttributeSet theAttributeSet,
	                                    float theScaleFactor)
	{
		ContinuationStringPainter theContinuationPainter = getContinuationPainter();
		Rectangle theContentRectangle = DECORATION_OPTIONS.pageContentRectangle;
		int[] theEndYOffset = getTextEndYOffsetArray();
		
		int theXShift = 0;
		// The clip may exceed the content rectangle by 2 so break rounding does not clip the last
		// pixel row.
		int theCRHeightLimit = theContentRectangle.height + 2;
		double theYShift = 0;

		// use fractional metrics for unscalable printers in a 1.4 VM when Swing rendering is requested
		if ( RUNNING_VM_1_4 
		     && this instanceof Unscalable
		     && isToUseSwingRenderingForJ4Unscalables()) {
			// Fractional metrics are turned on only for unscalable printers in a 1.4 VM when that
			// property is set.
			the2DGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		}
		 
		if ( thePageRowIndex > 0 && theContinuationPainter != null ) {
			theContinuationPainter.paintContinuationString(this, the2DGraphics, theContentRectangle);
			// The graphics is moved down by the string height so text starts below it; the same
			// height was taken from the available page height.
			the2DGraphics.translate(0, theContinuationPainter.getRequiredHeight(theScaleFactor));
		}

		// set the height to the page height
		theContentRectangle.height = theEndYOffset[thePageRowIndex];
		if ( thePageRowIndex > 0 )
			theContentRectangle.height = theContentRectangle.height - theEndYOffset[thePageRowIndex-1] - 1;
		else
			theContentRectangle.height++;
		
		// scale the height to the scaled page size
		if ( theScaleFactor != 1f ) {
			if ( thePageRowIndex > 0 ) {
				// Adding 0.8 rounds later pages up so no partial row is lost at the clip edge; the
				// first page truncates.
				theContentRectangle.height = (int) (theContentRectangle.height * theScaleFactor + .8f);
			} else {
				theContentRectangle.height = (int) (theContentRectangle.height * theScaleFactor);
			}
		}
		
		// limit the clip height to the content rectangle
		if ( theContentRectangle.height > theCRHeightLimit ) {
			theContentRectangle.height = theCRHeightLimit;
		}
		
		// offset for beginning empty page space if this the first page
		if ( thePageRowIndex == 0 ) {
			// Matches the first-page height reduction made while computing the page grid.
			theContentRectangle.y += getEmptySpaceAtFirstPageTop();
		}
		
		// set the clip to the page rectangle local bounds
		the2DGraphics.setClip(theContentRectangle);

		
		// translate the component horizontally by the page clip's width 
		// multiplied by the page column index.
		// translate the component vertically by the page clip's y, and on
		// later pages up by the previous page's bottom
		theXShift = theContentRectangle.x - (theContentRectangle.width * thePageColIndex);
		theYShift = theContentRectangle.y;
		
		if ( thePageRowIndex > 0 ) {
			// The extra 1.5 points shift aligns the row just after the previous break with the top
			// of the clip, as that row is skipped in the height above.
			theYShift -= 1.5;
			theYShift -= (theEndYOffset[thePageRowIndex-1]*theScaleFactor);
		}
		 
		the2DGraphics.translate(theXShift, theYShift);
		 
		// scale it if needed
		if ( theScaleFactor != 1f ) 
			the2DGraphics.scale(theScaleFactor, theScaleFactor);
		 
		// paint this component on this page
		paintTargetComponent(the2DGraphics);

		// draw the page content frame if it is being printed
		if ( this.isToPrintPageContentFrame() ) {
			drawPageContentFrame(the2DGraphics, Color.BLACK);
		}

		// draw the content frame for the target component printable if it is being printed
		if ( isToPrintContentFrame() ) {
			drawContentFrame(the2DGraphics, Color.BLACK);
		}	
	}

	/**
	 * Hook for adjusting the view rectangle of a break character; it currently
	 * leaves the rectangle unchanged.
	 * 
	 * @param theRectangle the view rectangle for a character
	 */
	private static void adjustBreakCharRectangle(Rectangle theRectangle) {
	}
	
	/**
	 * <p>Computes the page break character and its view rectangle for a text component,
	 * choosing between the character at the center of the suggested page bottom and the
	 * character with the lowest bottom to the left of it.</p>
	 *  
	 * @param theTextComponent  Text component for which the page break candidate row is to be computed.
	 * @param thePageBottomPoint suggested page break character point below which the text is on the next page
	 * @param theInfoHolder an empty return value holder for information about the page break <br>.
	 */
	private static void computeBreakCharInfo(JTextComponent theTextComponent, 
	                                         Point thePageBottomPoint, 
	                                         PageBreakInfoHolder theInfoHolder) {

		Rectangle theViewRectangle = null;					// the view rectangle to cut off the text
		Rectangle theLeftRectangle = null;					// the view rectangle to adjust
		Rectangle theCenterRectangle = null;				// view rectangle of the center char of the text component
		boolean isLeftSpanningPageBottom = false;			// whether the left view rectangle spans the page bottom
		boolean isCenterSpanningPageBottom = false;		// tells whether the center view rectangle spans the page bottom
		int theCenterX = theTextComponent.getWidth() / 2;// the x of the center of the text component
		int theLeftCharOffset = 0;				// character index of the suggested location for the page break row
		int theCenterCharOffset = 0;				// character index of the suggested location for the page break row
		
		int theLeftBottom = 0;						// bottom of the suggested view rectangle for text
		int theCenterBottom = 0;					// bottom of the suggested center view rectangle for text
		int theFirstChar = 0;					// the first character to start scanning from
		
		// compute the offset of the character at the bottom of the last page
		thePageBottomPoint.x = theCenterX;
		// The x is forced to the component's horizontal center, so the caller's x is ignored and
		// overwritten on the passed point.
		theCenterCharOffset = theTextComponent.viewToModel(thePageBottomPoint);
		
		try {
			// get the view rectangle for center character of the text component and then modify its height
			theCenterRectangle = theTextComponent.modelToView(theCenterCharOffset);
			adjustBreakCharRectangle(theCenterRectangle);
			// Bottom is inclusive, matching the spanning tests below that compare against the page
			// bottom point's y.
			theCenterBottom = theCenterRectangle.y + theCenterRectangle.height - 1;

			// compute the character with the lowest bottom before the center character
			if ( theTextComponent instanceof JTextArea )
				theFirstChar = theCenterCharOffset - 2;
			else
				theFirstChar = 0;

			// The range ends at the center offset minus 1, so when the center offset is 0 the
			// range is empty or negative; what is returned then depends on ViewUtility.
			theLeftCharOffset = ViewUtility.getLowestBottomCharOffset(theTextComponent, theFirstChar, theCenterCharOffset-1);
			theLeftRectangle = theTextComponent.modelToView(theLeftCharOffset);
			adjustBreakCharRectangle(theLeftRectangle);
			theLeftBottom = theLeftRectangle.y + theLeftRectangle.height - 1;
			
			// see whether each of the rectangles spans the page bottom
			isLeftSpanningPageBottom = theLeftRectangle.y <= thePageBottomPoint.y && theLeftBottom >= thePageBottomPoint.y;
			isCenterSpanningPageBottom = theCenterRectangle.y <= thePageBottomPoint.y && theCenterBottom >= thePageBottomPoint.y;
			
			// if both or neither of the view rectangles are spanning, combine them and prefer
			// the character with the lower bottom, otherwise choose the spanning one
			if ( (isLeftSpanningPageBottom && isCenterSpanningPageBottom) 
			      || (!isLeftSpanningPageBottom && !isCenterSpanningPageBottom) ) {
				// This reuses and mutates the left rectangle object, so theLeftRectangle and the
				// stored break rectangle are the same instance after this branch.
				theViewRectangle = theLeftRectangle;
				// Merging takes the higher top and the taller height, so the merged row covers
				// both characters; for example tops 100 and 96 with heights 14 and 18 give y=96,
				// height 18.
				theViewRectangle.y = Math.min(theLeftRectangle.y, theCenterRectangle.y);
				theViewRectangle.height = Math.max(theLeftRectangle.height, theCenterRectangle.height);

				// set the break rectangle in the infoHolder
				theInfoHolder.breakCharViewRectangle = theViewRectangle;
				
				// On a tie in bottoms the center character wins.
				if ( theCenterBottom >= theLeftBottom ) {
					theInfoHolder.breakCharOffset = theCenterCharOffset;
				} else {
					theInfoHolder.breakCharOffset = theLeftCharOffset;
				}
			} else if ( isLeftSpanningPageBottom ) {
				theInfoHolder.breakCharViewRectangle = theLeftRectangle;
				theInfoHolder.breakCharOffset = theLeftCharOffset;
			} else {
				theInfoHolder.breakCharViewRectangle = theCenterRectangle;
				theInfoHolder.breakCharOffset = theCenterCharOffset;
			}
			
		} catch ( BadLocationException theEx ) {
	    	PrintManager.handleException(theEx);
		}
		
		return;
	}
	
	/**
	 * Computes the candidate text endY location in component coordinates.
	 * 
	 * @param theTextComponent  Text editor component for which the page end offset is to
	 *                         be computed.
	 * @param theMaxEmptySpace maximum size in points of the empty space at the bottom of a printed page
	 * @param theScaledSpaceHeight maximum available height for printing on a page scaled to the text component
	 * @param theScaleFactor scale factor for theTextComponent (if it was rendered to a page)
	 * @param thePageBottomPoint suggested page break point for text component (x is not important).
	 * @param theInfoHolder an empty return value holder for information about the page break <br>
	 */
	private static void computeBreakInfo(final JTextComponent theTextComponent, 
	                                     int theMaxEmptySpace,
	                                     int theScaledSpaceHeight, 
	                                     float theScaleFactor,
	                                     Point thePageBottomPoint,
	                                     PageBreakInfoHolder theInfoHolder) {
		Rectangle theViewRectangle = null;					// the view rectangle to cut off the text
		int theViewRectangleBottom = 0;					// the bottom of the view rectangle
		int theTextEndYOffset = 0;					// the Y cut off position

		// Fills breakCharViewRectangle and breakCharOffset; if modelToView throws, the rectangle
		// stays null and the next line fails with a NullPointerException.
		computeBreakCharInfo(theTextComponent, thePageBottomPoint, theInfoHolder);
		
		// get a reference and pull out the bottom
		theViewRectangle = theInfoHolder.breakCharViewRectangle;
		// Bottom is inclusive (y + height - 1), so a row from y=100 with height 14 has bottom 113.
		theViewRectangleBottom = theViewRectangle.y + theViewRectangle.height - 1;
		
		// A row taller than the page height less 20 can never fit by moving the break above it, so
		// it is cut at the page bottom instead; otherwise such a row would push every break upward
		// and the loop could stall.
		if ( theViewRectangle.height > (theScaledSpaceHeight-20) ) {
			// the row is nearly as high as the page, so the row is just cut off at the page bottom
			theTextEndYOffset = thePageBottomPoint.y;
		} else if ( theViewRectangleBottom > thePageBottomPoint.y 
		          	 && (thePageBottomPoint.y - theViewRectangle.y) > theMaxEmptySpace ) {			
		 		// moving the break above the row would leave too much empty space, so cut at the page bottom
				theTextEndYOffset = thePageBottomPoint.y;
		} else if ( thePageBottomPoint.y >= theViewRectangleBottom ) {
			// the row ends above the page bottom, so break 2 below the row's bottom
				theTextEndYOffset = theViewRectangleBottom+2;
		} else if ( theViewRectangle.y > thePageBottomPoint.y ) {
			// the row starts below the page bottom, so break 2 below the page bottom
			theTextEndYOffset = thePageBottomPoint.y + 2;
		} else {
				// the row spans the page bottom, so break just above the row
				theTextEndYOffset = theViewRectangle.y - 1;
		}
		
		// The value is in component (view) coordinates; callers scale it by the scale factor when
		// needed.
		theInfoHolder.breakYOffset = theTextEndYOffset;

		return;
	}
	
	/**
	 * get the continuation painter for this text component printer.
	 * 
	 * @return the ContinuationStringPainter, or null if none has been set
	 */
	private ContinuationStringPainter getContinuationPainter()
	{
		return continuationPainter;
	}
	
	/**
	 * gets the last child view bottom for a text component.
	 * 
	 * @param theTextComponent the text component to get the bottom of
	 * @return the last child view bottom for a text component, 0 if there are no 
	 *         child views, or -1 if its allocation is unavailable
	 */
	private static int getLastChildViewBottom(JTextComponent theTextComponent) {
		Rectangle theRectangle = null;
		// The cast requires the component's UI to be a BasicTextUI; any other UI throws a
		// ClassCastException here.
		View theRootView = ((BasicTextUI)theTextComponent.getUI()).getRootView(theTextComponent);
		// The root view's first child is taken as the view that holds the laid out rows, and its
		// last child gives the text bottom.
		View theRootViewFirstChild = theRootView.getView(0);
		int theBottom = 0;
		int theChildCount = 0;

		theChildCount = theRootViewFirstChild.getViewCount();
		if ( theChildCount > 0 ) {
			// The allocation rectangle passed in is the component's local bounds origin, so the
			// result is relative to the component.
			theRectangle = (Rectangle) theRootViewFirstChild.getChildAllocation(theChildCount-1, new Rectangle());
	
			if ( theRectangle == null ) {
				theBottom = -1;
			} else {
				theBottom = theRectangle.y + theRectangle.height;
			}
		}
			
		return theBottom;
	}
	
	/**
	 * Set the amount of empty space (in points) that
	 * occurs after an incomplete last page and the bottom
	 * of the component being printed.
	 */
	private void setEmptySpaceAtLastPageBottom(int theEmptySpace) {
		emptySpaceAtLastPageBottom = theEmptySpace;
	}
		
}
