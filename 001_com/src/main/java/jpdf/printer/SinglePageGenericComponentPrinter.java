package jpdf.printer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.manage.PrintManager;
import jpdf.utility.AttributeSetFactory;

/**
This class implements a printer that prints any Swing component
to a single page on the current printer.
@see GenericComponentPrinter
*/
public class SinglePageGenericComponentPrinter extends GenericComponentPrinter {
	
	/**
	 * This constructor and the next one only pass their arguments to the superclass; the single
	 * page layout comes from the overridden grid size and drawing methods.
	 */
	public SinglePageGenericComponentPrinter( Component theComponentToBePrinted, 
			String theTitle ) {
		
		super( theComponentToBePrinted, theTitle );
	}
	
	
	public SinglePageGenericComponentPrinter( Component theComponentToBePrinted, 
			String theTitle, AttributeSet theAttributeSet ) {
		
		super( theComponentToBePrinted, theTitle, theAttributeSet );
	}
	
	
	/**
	This method prints any generic component without any special initialization
	or formatting.  The attribute set is built from the default attribute set.
	@param theComponent
	This parameter represents the component to be printed.
	@param theTitle
	This parameter represents a title to be used if the content is printed in 
	a framework background.
	*/
	public static void printComponent( Component theComponent, String theTitle ) {
		
		PrintRequestAttributeSet theAttributeSet 
				= AttributeSetFactory.buildFromDefaultAttributeSet( true );

		printComponent( theComponent, theTitle, theAttributeSet, 
				PrintManager.isStatusDisplayedByDefault(), false );
	}
	
	
	/**
	This method prints any generic component according to the specified 
	attribute set.  As a convenience, the framework title will be provided 
	for the component.
	@param theComponent
	This parameter represents the component to be printed.
	@param theAttributeSet
	This parameter identifies the attribute set used for printing, including
	margins and page count, etc.
	*/
	public static void printComponent( Component theComponent, 
			PrintRequestAttributeSet theAttributeSet ) {
		
		printComponent( theComponent, getTitleForComponent( theComponent ), 
				theAttributeSet, PrintManager.isStatusDisplayedByDefault(), 
				false );
	}
	
	
	/**
	This method prints any generic component according to the specified 
	print attribute set.
	@param theComponent
	This parameter represents the component to be printed.
	@param theTitle
	This parameter represents a title to be used if the content is printed in 
	a framework background.
	@param theAttributeSet
	This parameter identifies the attribute set used for printing, including
	margins and page count, etc.
	*/
	public static void printComponent( Component theComponent, String theTitle, 
			PrintRequestAttributeSet theAttributeSet ) {
		
		printComponent( theComponent, theTitle, theAttributeSet, 
				PrintManager.isStatusDisplayedByDefault(), false );
	}
	
	
	/**
	This method prints any generic component according to the specified 
	print attribute set.
	@param theComponent
	This parameter represents the component to be printed.
	@param theTitle
	This parameter represents a title to be used if the content is printed in 
	a framework background.
	@param theAttributeSet
	This parameter identifies the attribute set used for printing, including
	margins and page count, etc.
	@param isStatusDialogDisplayed
	This parameter is true if the status dialog is to be displayed on the screen
	while the job is in progress and false otherwise.
	@param isStatusDialogModal
	This parameter is true if the status dialog is to block access to it's parent
	and false otherwise.
	*/
	public static void printComponent( Component theComponent, String theTitle, 
			PrintRequestAttributeSet theAttributeSet, 
			boolean isStatusDialogDisplayed, boolean isStatusDialogModal ) {
		
		SinglePageGenericComponentPrinter theComponentPrinter = null;
		
		// If the target component is a printable, then just let it do its thing....
		
		if( theComponent instanceof Printable ) {
			// A Printable component is printed directly, so the title and the framework page
			// decorations are not applied to it.
			PrintManager.printPrintable( ( Printable ) theComponent, 
					theAttributeSet, null, null, false, isStatusDialogDisplayed, 
					isStatusDialogModal );
		}
		else {
			
			// Build the printer and print it....

			theComponentPrinter 
					= new SinglePageGenericComponentPrinter( theComponent, theTitle );
			
			// With a null attribute set the printer keeps the attributes it was given at
			// construction.
			if( theAttributeSet != null ) {
				theComponentPrinter.setAttributeSet( theAttributeSet );
			}
			
			PrintManager.printPrintable( theComponentPrinter, theAttributeSet, 
					null, null, false, isStatusDialogDisplayed, 
					isStatusDialogModal );
		}
	}
	
	
	/*
	This method sets the page grid to a single row and a single column
	since the component is always printed on one page.
	@param thePageFormat 
	This parameter represents the format of the current page being printed.
	@param theAttributeSet
	This parameter represents the attributes for this component preparing.
	@param PAGE_GRID_SIZE 
	This parameter is used to pass back the needed number of page columns
	and rows to display everything.
	*/
	@Override
	protected void computePageGridSize( PageFormat thePageFormat, 
			AttributeSet theAttributeSet, Dimension PAGE_GRID_SIZE ) {
		
		// The grid is forced to one column by one row, so the component is always scaled onto
		// exactly one page.
		PAGE_GRID_SIZE.width = 1;
		PAGE_GRID_SIZE.height = 1;
	}
	
	
	/*
	This method draws the image within one of the grids on the current page.
	@param the2DGraphics
	This parameter represents the graphics context used to draw the image.
	@param theClipRegion
	This parameter identifies the region of the page that this method can edit.
	@param theScaledComponentWidth
	This parameter represents the width of the scaled component.
	@param theScaledComponentHeight
	This parameter represents the height of the scaled component.
	@param theScaleFactor
	This parameter represents the factor used to scale the image.
	@param thePageGridSize
	This parameter defines the number of page columns and rows.
	@param thePageRowIndex
	This parameter represents the current row on the page grid
	being printed.
	@param thePageColIndex
	This parameter represents the current column on the page grid
	being printed.
	@param theHorizontalAlignmentFactor
	This parameter represents how much extra horizontal space is allocated
	to the left side of the image.
	@param theVerticalAlignmentFactor
	This parameter represents how much extra vertical space is allocated
	to the top of the image.
	@param isWithContentFrame
	This parameter indicates if a frame is to be drawn around the imaged
	region.
	*/
	@Override
	protected void drawComponentImage( Graphics2D the2DGraphics, 
			Rectangle theClipRegion, int theScaledComponentWidth, 
			int theScaledComponentHeight,  float theScaleFactor, 
			Dimension thePageGridSize, int thePageRowIndex, int thePageColIndex, 
			float theHorizontalAlignmentFactor, 
			float theVerticalAlignmentFactor, boolean isWithContentFrame ) {
		
		Image theImage = null;
		int theXShift = 0;
		int theYShift = 0;
		
		// Get the extra space present......
		
		updateExtraSpace( theClipRegion, theScaledComponentWidth, 
				theScaledComponentHeight );
		
		// Compute the amount of the translation, if any, 
		// based on the horizontal and vertical alignment factors.
		
		theXShift = -( int )( EXTRA_SPACE.width * theHorizontalAlignmentFactor );
		// The shifts are negative fractions of the spare space, for example 100 spare units with a
		// factor of 0.5 give a shift of -50.
		theYShift = -( int )( EXTRA_SPACE.height * theVerticalAlignmentFactor );
		
		// Create the scaled image...
		
		theImage = createComponentImage( the2DGraphics, theScaleFactor, 0, 
				0, 0, 0, theClipRegion.width, theClipRegion.height, 
				isToPrintContentFrame() );
		
		// Shift the origin by the computed alignment amount and draw the
		// component image at the top left corner of the clip region....
		
		the2DGraphics.translate( -theXShift, -theYShift );
		// After the translation by 50 units, the image drawn at the clip origin sits 50 units in
		// from the left edge of the clip region.
		the2DGraphics.drawImage( theImage, theClipRegion.x, 
				theClipRegion.y, null );
	}
	
	
	/*
	This method prints the target component to the given grid position
	and scale on the output graphics.  The areas outside of the component 
	will not be modified.
	@param the2DGraphics
	This parameter represents the graphics context used to draw the component.
	@param theClipRegion
	This parameter identifies the region of the page that this method can edit.
	@param theScaledComponentWidth
	This parameter represents the width of the scaled component.
	@param theScaledComponentHeight
	This parameter represents the height of the scaled component.
	@param theScaleFactor
	This parameter represents the factor used to scale the component.
	@param thePageGridSize
	This parameter represents the number of page grids 
	for rows and columns.
	@param thePageRowIndex
	This parameter represents the current row on the
	page being printed.
	@param thePageColIndex
	This parameter represents the current column on the
	page being printed.
	@param theHorizontalAlignmentFactor 
	This parameter represents how much extra horizontal space is allocated
	to the left side of the component.
	@param theVerticalAlignmentFactor
	This parameter represents how much extra vertical space is allocated
	to the top of the component.
	@param isWithContentFrame
	This parameter causes a frame to be drawn around the component
	if it is true and nothing otherwise.
	*/
	@Override
	protected void paintComponent( Graphics2D the2DGraphics, 
			Rectangle theClipRegion, int theScaledComponentWidth, 
			int theScaledComponentHeight, float theScaleFactor, 
			Dimension thePageGridSize, int thePageRowIndex, int thePageColIndex, 
			float theHorizontalAlignmentFactor, 
			float theVerticalAlignmentFactor, boolean isWithContentFrame ) {

		int theXShift = 0;
		int theYShift = 0;

		// Get the extra space present......
		
		updateExtraSpace( theClipRegion, theScaledComponentWidth, 
				theScaledComponentHeight );
		
		// Compute the amount of the translation, if any, 
		// based on the horizontal and vertical alignment factors.
		
		theXShift 
				= theClipRegion.x 
				+ ( int )( EXTRA_SPACE.width * theHorizontalAlignmentFactor );
		
		// Prevent clipping of the left edge....
				
		if( theHorizontalAlignmentFactor == 0 ) {
			// With left alignment the component would start exactly on the clip edge, so it is
			// moved in by one unit to keep its left border visible.
			theXShift++;
		}
		
		// Prevent clipping of the top edge....
		
		theYShift 
				= theClipRegion.y 
				+ ( int )( EXTRA_SPACE.height * theVerticalAlignmentFactor );
		
		// This is the same one unit move for top alignment, which keeps the top border visible.
		if( theVerticalAlignmentFactor == 0 ) {
			theYShift++;
		}
		
		// Set the clip based on the computed shifts and move the drawing 
		// area over to the upper left corner of where the component actually
		// goes on the visible target page....
		
		the2DGraphics.clipRect( theXShift, theYShift, theScaledComponentWidth, 
				theScaledComponentHeight );
		// The clip is set before the translation, so it is given in page coordinates at the
		// component's shifted position.
		the2DGraphics.translate( theXShift, theYShift );
		
		// Only scale the image if necessary......

		if( theScaleFactor != 1 ) {

			// Compensate for the scale....
			
			the2DGraphics.scale( theScaleFactor, theScaleFactor );			
		}
		
		// Actually paint the target component using it's own interface.
		// The super class does whatever preparation is needed....

		paintTargetComponent( the2DGraphics );
		
		// Take care of the optional frame if it was requested....

		if( isWithContentFrame ) {

			// Note that this will print the frame around the component
			// and not the page....
			
			drawContentFrame( the2DGraphics, Color.black );
		}
	}
	
	
	/**
	 * This stores the clip size minus the scaled component size, floored at 0, in the shared
	 * EXTRA_SPACE field, for example a clip 600 wide and a component 450 wide give 150.
	 */
	private void updateExtraSpace( Rectangle theClipRegion, 
			int theScaledComponentWidth, int theScaledComponentHeight ) {

		// Compute the extra space on the page based on this visible region and
		// the width of the scaled component....
		
		EXTRA_SPACE.width = theClipRegion.width - theScaledComponentWidth;
		
		// A component larger than the clip gets no alignment shift, instead of a negative shift.
		if( EXTRA_SPACE.width < 0 ) {
			EXTRA_SPACE.width = 0;
		}
		
		// Compute the extra space on the page based on this visible region and
		// the height of the scaled component....
		
		EXTRA_SPACE.height = theClipRegion.height - theScaledComponentHeight;
		
		if( EXTRA_SPACE.height < 0 ) {
			EXTRA_SPACE.height = 0;
		}
	}
}
