package jpdf.printer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

import jpdf.ability.PageForwardAble;
import jpdf.ability.PageRestartAble;
import jpdf.attribute.ContentFont;
import jpdf.attribute.PageHeadNotes;
import jpdf.manage.PrintManager;
import jpdf.utility.PageDecorator;
import jpdf.utility.PrintUtility;

import priritec.gui.constant.FontConstant;
import priritec.system.manage.BasicLocalizationManager;

/**
This printer is responsible for displaying an exception trace.
<p>
If the trace has a cause, as indicated by a call to <code>getCause()</code>, 
then the cause will be printed after the trace of the target exception.
In which case a cause exception and label will be printed as follows: 
<table border="0" cellspacing="0" cellpadding="0">
<tr>
<td width="50"></td>
<td nowrap>Caused By --> &lt;cause exception message&gt;</td>
</tr>
</table>
*/
public class ExceptionTracePrinter extends AbstractArrayPrinter 
		implements PageForwardAble, PageRestartAble {

	/**
	 * Trace lines use a fixed width font so that stack frames line up in columns, at 10 points to
	 * fit long frame lines across the page.
	 */
	public static final Font DEFAULT_TRACE_FONT 
			= FontConstant.DEFAULT_FIXED_FONT.deriveFont(10f);
	
	/**
	 * This set is static and shared by every exception trace printer, so changes made through the
	 * static setters or by a constructor affect every later trace job.
	 */
	private static final PrintRequestAttributeSet PRINT_ATTRIBUTE_SET 
			= createPrintAttributeSet();
	
	/**
	 * Kept so that each print pass can restart at the top of the cause chain and so that the head
	 * label can tell the original throwable from its causes.
	 */
	private final Throwable ORIGINAL_THROWABLE;
	private final String CAUSED_BY_LABEL 
			= BasicLocalizationManager.getLocalizedString( "causedBy", 
					"Caused By" );
	
	//  This is the target throwable for the printing in progress.
	private Throwable printThrowable = null;
	

	/**
	 * The title is also written into the shared attribute set as the job name, so the most
	 * recently constructed printer decides the job name for any later job that uses this set.
	 */
	public ExceptionTracePrinter( Throwable theThrowable, String theTitle, 
			PageDecorator thePageDecorator ) {
		super( theTitle, DEFAULT_TRACE_FONT, 
				PRINT_ATTRIBUTE_SET, thePageDecorator );

		ORIGINAL_THROWABLE = theThrowable;
		setPrintThrowable( theThrowable );

		// The JobName locale is null, which leaves the locale to the default of the JobName class.
		PRINT_ATTRIBUTE_SET.add( new JobName( theTitle, null ) );
	}
	
	
	/**
	This method allows the caller to add their own print attributes.  
	@param theNewAttributes This parameter identifies the implementation 
	specific attributes to be used on the current and future print jobs
	involving exception traces.
	*/
	public static void addPrintAttributes( 
			PrintRequestAttributeSet theNewAttributes ) {
		
		// Attributes of the same category replace the ones already present, since an attribute set
		// holds one value for each category.
		PRINT_ATTRIBUTE_SET.addAll( theNewAttributes );
	}
	
	/* 
	This printable routes the job to the super
	class but initializes the print throwable at the beginning of the
	print job.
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
		
		// Begin printing at the original throwable and move forward....

		if( thePageIndex == 0 ) {
			// Page 0 starts a new pass, for example a preview followed by a real print, so the
			// walk down the cause chain is reset before anything is drawn.
			setPrintThrowable( ORIGINAL_THROWABLE );
		}

		return( super.print( theGraphics, thePageFormat, thePageIndex ) );
	}
	
	
	/**
	This method provides a convenient means to print a trace of an Exception.
	@param theThrowable
	This parameter represents the target trace that is to be printed.
	@param theTitle 
	This parameter represents a title to be used if the content is printed 
	within a framework background.
	*/
	public static void printTrace( Throwable theThrowable, String theTitle ) {
		// The shared static attribute set is passed along, so attributes added elsewhere apply to
		// this job too.
		PrintManager.printPrintable( 
				new ExceptionTracePrinter( theThrowable, theTitle, null ), 
				PRINT_ATTRIBUTE_SET );
	}
	
	
	/**
	This method provides a convenient means to print a trace of an Exception.
	@param theThrowable
	This parameter represents the target trace that is to be printed.
	@param theTitle 
	This parameter represents a title to be used if the content is printed 
	within a framework background.
	@param thePageDecorator 
	This parameter represents the information for displaying information
	on side panels.  
	*/
	public static void printTrace( Throwable theThrowable, String theTitle, 
			PageDecorator thePageDecorator ) {
		PrintManager.printPrintable( 
				new ExceptionTracePrinter( theThrowable, theTitle, 
				thePageDecorator ), PRINT_ATTRIBUTE_SET );
	}

	
	/**
	This method provides a means to set the print attribute set that will be
	used for printing exception traces.
	@param theNewAttributes
	This parameter represents the attributes that replace the current
	print attributes.
	*/
	public static void setPrintAttributeSet( 
			PrintRequestAttributeSet theNewAttributes ) {

		// Clearing first means that nothing from the default margins or head notes survives unless
		// it is also present in the new set.
		PRINT_ATTRIBUTE_SET.clear(); 
		PRINT_ATTRIBUTE_SET.addAll( theNewAttributes );
	}
	
	
	/*
	This method indicates if more print data exists for the specified page.
	If the current trace has been printed completely and it has a cause, 
	then the cause becomes the print target and the print data index is reset.
	@return 
	this method returns true if more print data is available and false 
	otherwise.
	*/
	@Override
	protected boolean isMorePrintDataAvailable( int thePageIndex ) {

		// The throwable is assumed to be non-null, and a null throwable fails here on the first
		// page check.
		Throwable theThrowable = getPrintThrowable();
		StackTraceElement[] theStackTraceList = theThrowable.getStackTrace();
		boolean isMoreAvailable = false; 

		// More data remains while the next array index for this page is still inside the current
		// stack trace, for example an index of 40 against a trace of 45 frames.
		isMoreAvailable 
				= theStackTraceList.length 
				> PRINTED_PAGE_INFO.getNextPrintArrayIndex( 
				thePageIndex );

		// An empty stack trace ends up here straight away, so a throwable with no frames goes on
		// to its cause, or finishes the job when it has no cause.
		if( isMoreAvailable == false ) {

			// There was no more on this trace, so get the cause....

			theThrowable = theThrowable.getCause();
			
			if( theThrowable != null ) {
				
				// Take care of the cause....

				setPrintThrowable( theThrowable );
				// Setting the next array index for this page back to 0 makes printArrayPage treat
				// the cause as a new trace and draw its "Caused By" head line.
				PRINTED_PAGE_INFO.printedArrayPage( thePageIndex, 0, 0 );
				isMoreAvailable = true;
			}
		}

		return( isMoreAvailable );
	}

	
	/* 
	This method draws the stack trace of the current print throwable on the 
	specified page.  When the trace starts on this page, its throwable is
	printed first in bold, labeled as a cause unless it is the original 
	throwable.
	@param the2DGraphics
	This parameter identifies the graphics context to be used by this
	method for drawing purposes.
	@param thePageIndex 
	This parameter represents the index of the page being printed with
	the first page being index 0.
	@param theAttributeSet
	This parameter identifies the attributes used to find the content font.
	*/
	@Override
	protected void printArrayPage( Graphics2D the2DGraphics, int thePageIndex, 
			AttributeSet theAttributeSet ) {

		// This reads the throwable selected by isMorePrintDataAvailable, so the two methods have
		// to be called in that order for each page.
		Throwable theThrowable = getPrintThrowable();
		StackTraceElement[] theStackTraceArray 
				= theThrowable.getStackTrace();
		FontMetrics theFontMetrics = null;
		Font theFont = null;
		int theYPos = 0;

		// Initialize the content font and the text area....

		final int TEXT_INSET = 1;
		// The tab size sets the indent, in the units used by the superclass, for frame lines under
		// the bold head line.
		final int TAB_SIZE = 7;
		final int START_ARRAY_LIST_INDEX 
				= PRINTED_PAGE_INFO.getNextPrintArrayIndex( thePageIndex );

		// The content font attribute, when present, overrides the trace font that was given to the
		// superclass.
		theFont = ContentFont.getFont( theAttributeSet, 
				DEFAULT_CONTENT_FONT );
		theFontMetrics = the2DGraphics.getFontMetrics( theFont );
		theYPos = theFontMetrics.getMaxAscent();

		// The head line is drawn only when a trace starts on this page, so a trace that continues
		// onto the next page does not repeat its exception line.
		if( START_ARRAY_LIST_INDEX == 0 ) {

			// Print the head label as bold....

			the2DGraphics.setFont( theFont.deriveFont( Font.BOLD ) );
			
			// Reference equality is used deliberately, since a cause that is equal to the
			// original, but is a different object, is still labelled as a cause.
			if( theThrowable == ORIGINAL_THROWABLE ) {
				
				// This is the basic case....
				
				the2DGraphics.drawString( theThrowable.toString(), 
						TEXT_INSET, theYPos );
			}
			else {
				
				// This is a caused by item like a cause exception....
				
				the2DGraphics.drawString( CAUSED_BY_LABEL + " --> " 
						+ theThrowable.toString(), TEXT_INSET, theYPos );
			}
			
			// The frame list starts one line below the head line; without this step the first
			// frame would overwrite the head.
			theYPos += theFontMetrics.getHeight();
		}

		printArrayPage( the2DGraphics, thePageIndex, TAB_SIZE, theYPos, 
				theFont, theStackTraceArray, START_ARRAY_LIST_INDEX );
	}
	
	
	/**
	 * This builds the initial shared attribute set with half unit vertical margins and 0.33 unit
	 * insets on the remaining sides.
	 */
	private static PrintRequestAttributeSet createPrintAttributeSet() {

		PrintRequestAttributeSet theAttributeSet 
				= new HashPrintRequestAttributeSet();
		
		final float VERTICAL_MARGIN = 0.5f;
		final float INSET = 0.33f;
		String theDateAndTimeMarker = null;
		
		PrintUtility.updateAttributeSet( true, VERTICAL_MARGIN, INSET, INSET, 
				INSET, theAttributeSet, false );

		// Show the title marker and the date and time marker in the page 
		// head notes....

		theDateAndTimeMarker = "[-d-] [-t-]";
		// The bracketed markers are placeholders that the page decorator fills in, giving a title
		// on the left, nothing in the middle and the date and time on the right.
		theAttributeSet.add( new PageHeadNotes( 
				"[-T-]", "", 
				theDateAndTimeMarker ) );
		
		return( theAttributeSet );
	}
	
	
	private Throwable getPrintThrowable() {
		return( printThrowable );
	}
	
	
	private void setPrintThrowable( Throwable theThrowable ) {
		printThrowable = theThrowable;
	}
}
