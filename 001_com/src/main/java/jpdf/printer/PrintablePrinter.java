package jpdf.printer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.print.attribute.AttributeSet;

import jpdf.manage.PrintManager;
import jpdf.utility.PrintUtility;

/**
This printer wraps any Printable that is not an <code>AbstractPrinter</code>
so that it is printed within the page decorations of this framework.
<p>
In order to print content according to a specific print attribute set, that
attribute set of this printer can be configured directly via 
<code>setAttributeSet</code> and it will be used consistently until it is 
changed.
@see AbstractPrinter
*/
public class PrintablePrinter extends AbstractPrinter {
	
	/**
	 * This printable is never an AbstractPrinter, because both constructors reject one.
	 */
	private final Printable TARGET_PRINTABLE;
	
	
	public PrintablePrinter( Printable theTargetPrintable, String theTitle ) {
		
		super( theTitle );
		
		// Wrapping an AbstractPrinter would print a second set of page decorations inside the
		// first, so it is refused.
		if( theTargetPrintable instanceof AbstractPrinter ) {
			
			String theMsg = "A PrintablePrinter cannot be used to print an " 
					+ "AbstractPrinter.";
		
			throw( new IllegalArgumentException( theMsg ) );
		}
		
		TARGET_PRINTABLE = theTargetPrintable;
	}
	
	
	public PrintablePrinter( Printable theTargetPrintable, String theTitle, 
			AttributeSet theAttributeSet ) {
		
		super( theTitle, theAttributeSet );

		if( theTargetPrintable instanceof AbstractPrinter ) {
			
			String theMsg = "A PrintablePrinter cannot be used to print an " 
				+ "AbstractPrinter.";
		
			throw( new IllegalArgumentException( theMsg ) );
		}
		
		TARGET_PRINTABLE = theTargetPrintable;
	}
	
	
	/*
	This method routes the print request directly to the target printable.
	@param theGraphics 
	This parameter identifies the graphics context used by the printing
	environment.
	@param thePageFormat 
	This parameter represents the format of the current page being printed.
	@param thePageIndex 
	This parameter represents the current page index being printed (0 based).
	@return 
	this method returns PAGE_EXISTS for pages that exist in this printable
	and NO_SUCH_PAGE otherwise.
	*/
	@Override
	public int print( Graphics theGraphics, PageFormat thePageFormat, 
			int thePageIndex ) {
		
		// The cast assumes that the print system always supplies a Graphics2D, which the Java 2D
		// print pipeline does.
		Graphics2D the2DGraphics = (Graphics2D) theGraphics;
		AttributeSet theAttributeSet = getAttributeSet();
		Rectangle theClipBounds = null;
		Paper theOriginalPaper = thePageFormat.getPaper();
		int theReturnValue = NO_SUCH_PAGE;
		
		// Check if the user cancelled the operation while this 
		// page was in progress....
		
		if( PrintManager.isPrintJobCancelled() ) {
			// On cancellation the method returns before anything is drawn, so the page format is
			// left untouched.
			return( NO_SUCH_PAGE );
		}
		
		// Take care of general preparation....
		
		prepareForPrinting( theAttributeSet );
		
		// Print the page decorations....
		
		printPageDecorations( the2DGraphics, thePageFormat, thePageIndex, 
				getDisplayPageCount(), 1f );
		
		// Set up the page format for the following update so that the 
		// content clip region is considered.......

		theClipBounds = the2DGraphics.getClipBounds();
		// The clip is shrunk by one unit on each side, for example 500 wide becomes 498 starting
		// one unit further right, so the target content stays inside the decoration border.
		theClipBounds.x++;
		theClipBounds.y++;
		theClipBounds.width -= 2;
		theClipBounds.height -= 2;
		// The page format is changed in place here, so its paper has to be restored after the
		// target prints, on every path.
		PrintUtility.updatePageFormat( theClipBounds, thePageFormat );
		
		try {
			theReturnValue 
					= TARGET_PRINTABLE.print( theGraphics, thePageFormat, 
					thePageIndex );
		}
		catch( PrinterException theEx ) {
			PrintManager.handleException( theEx );
			// A PrinterException ends the job at this page rather than propagating to the print
			// system.
			theReturnValue = Printable.NO_SUCH_PAGE;
		}
		
		// Restore the original paper size in the page format since the
		// page format was updated for the target printable....
		
		thePageFormat.setPaper( theOriginalPaper );

		return( theReturnValue );
	}
}
