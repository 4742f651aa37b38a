/*
 * Keeps a process-wide list of printer-specific minimum margins and applies them to print services
 * matched by name. Callers register entries with fixPrinterMinimumMargins. getFixedMarginWidth
 * then widens a preferred margin to at least the registered one, and getFixedPrintableArea builds
 * a printable area inset by the registered margin on every side. Lookups compare lower-cased
 * names, a trailing "*" acts as a prefix wildcard, and the first matching entry in registration
 * order wins.
 */
package jpdf.diagnostics;

import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public class MinimumMarginFixer
{
	private static class FixItem
	{
		public String printerName = null; // Supports wildcard pattern at end.
		public float marginWidth = 0f;
		/**
		 * Holds MediaPrintableArea.INCH or MediaPrintableArea.MM, chosen from the width in
		 * addToFixList.
		 */
		public int marginUnits = 0;
		
		protected FixItem( String thePrinterName, float theMarginWidth, int theUnits )
		{
			// Only the stored pattern is trimmed; lookupFixItem lower-cases the service name but
			// does not trim it.
			this.printerName = thePrinterName.trim().toLowerCase();
			this.marginWidth = theMarginWidth;
			this.marginUnits = theUnits;
		}
	}
	
	/**
	 * Shared static state with no removal; because lookup stops at the first match, a later entry
	 * for an already-matched name never takes effect.
	 */
	private static final Vector FIX_PRINTER_LIST = new Vector();
	
	/*
	 * Printer name is always converted to lower case after trimming white space.
	 * This lookup is always case insensitive.
	 * 
	 * Units are set based on size of margin width.  Any value less than 1 is assumed to be
	 * in inches.  Values >= 1 are assumed to be in millimeters.
	 */
	public static void fixPrinterMinimumMargins( String thePrinterName, float theMarginWidth )
	{
		addToFixList( thePrinterName, theMarginWidth );
	}
	
	public static float getFixedMarginWidth( PrintService thePrintService, float thePreferredMarginWidth )
	{
		FixItem theFixItem = lookupFixItem( thePrintService.getName() );
		
		// For example, a preferred width of 0.25 against a registered 0.5 gives 0.5, and a
		// preferred 0.75 gives 0.75; the two are compared as bare numbers, so the preferred width
		// must be in the entry's units.
		if( theFixItem == null )
			return( thePreferredMarginWidth );
		else
			return( ( thePreferredMarginWidth > theFixItem.marginWidth )? thePreferredMarginWidth: theFixItem.marginWidth );
	}
	
	public static MediaPrintableArea getFixedPrintableArea( PrintService thePrintService, MediaSizeName theMediaSizeName )
	{
		FixItem theFixItem = lookupFixItem( thePrintService.getName() );
		MediaPrintableArea thePrintableArea = null;
		MediaSize theMediaSize = null;
		float theFixedMarginsTimesTwo = 0;
		float theWidth = 0;
		float theHeight = 0;

		if( theFixItem == null )
			return( null );
			
		// getMediaSizeForName can return null for an unknown name, in which case no area is
		// returned.
		theMediaSize = MediaSize.getMediaSizeForName( theMediaSizeName );
		
		if( theMediaSize == null )
			return( null );
		
		// For example, A4 (210 x 297 mm) with a 5 mm entry gives an origin of 5,5 and an area of
		// 200 x 287 mm.
		theFixedMarginsTimesTwo = theFixItem.marginWidth * 2f;
		
		theWidth = theMediaSize.getX( theFixItem.marginUnits ) - theFixedMarginsTimesTwo;
		theHeight = theMediaSize.getY( theFixItem.marginUnits ) - theFixedMarginsTimesTwo;
		
		thePrintableArea = new MediaPrintableArea( theFixItem.marginWidth,
		                                           theFixItem.marginWidth,
		                                           theWidth,
		                                           theHeight,
		                                           theFixItem.marginUnits );
		
		return( thePrintableArea );
	}

	private static void addToFixList( String thePrinterName, float theMarginWidth )
	{
		// For example, 0.25 is stored as inches and 6.35 as millimetres, so a 1.0 inch margin
		// would be read as 1 mm.
		int theUnits = ( theMarginWidth < 1f )? MediaPrintableArea.INCH: MediaPrintableArea.MM;
		
		FIX_PRINTER_LIST.add( new FixItem( thePrinterName, theMarginWidth, theUnits ) );
	}
	
	private static FixItem lookupFixItem( String thePrinterName )
	{
		FixItem thePrinterFixItem = null;
		FixItem theFixItem = null;
		String thePrinterNamePrefix = null;
		
		int theFixListLength = FIX_PRINTER_LIST.size();
		int theLastIndex = 0;
		
		thePrinterName = thePrinterName.toLowerCase();
		
		for( int ii = 0; ii < theFixListLength; ii++ )
		{
			theFixItem = (FixItem) FIX_PRINTER_LIST.elementAt( ii );

			// A pattern of just "*" has an empty prefix and therefore matches every printer.
			if( theFixItem.printerName.endsWith("*") )
			{
				theLastIndex = theFixItem.printerName.length() - 1; // Drops the trailing "*".
				thePrinterNamePrefix = theFixItem.printerName.substring( 0, theLastIndex );
					
				if( thePrinterName.startsWith( thePrinterNamePrefix ) )
				{
					thePrinterFixItem = theFixItem;
					break;
				}
			}
			else
			{
				if( thePrinterName.equals( theFixItem.printerName ) )
				{
					thePrinterFixItem = theFixItem;
					break;
				}
			}
		}
		
		return( thePrinterFixItem );
	}
}
