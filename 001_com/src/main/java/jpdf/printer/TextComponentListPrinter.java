package jpdf.printer;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.text.JTextComponent;

/**
This printer is responsible for printing a list of text components.
@see AbstractTextComponentPrinter
*/
public class TextComponentListPrinter extends AbstractComponentListPrinter {
	
	//  All measurements are in points (72 points equal 1 inch).
	
	//  This value defines the default gap between components.......
	
	private static final int DEFAULT_GAP = 32;
	
	//  This value defines the height used when a new page is started.....

	private static final int START_NEW_PAGE_GAP = 144;
	
	public TextComponentListPrinter( JTextComponent[] theTextComponentList, 
			PrintRequestAttributeSet theAttributeSet, String theTitle, 
			boolean isToCloneComponents ) {
		
		// The list must be non-null, because its length is read here to size the gap array.
		this( theTextComponentList, theAttributeSet, theTitle, 
				isToCloneComponents, buildGapArray( DEFAULT_GAP, 
				theTextComponentList.length ) );
	}
	
	
	public TextComponentListPrinter( JTextComponent[] theTextComponentList, 
			PrintRequestAttributeSet theAttributeSet, String theTitle, 
			boolean isToCloneComponents, int thePrinterGap ) {
		
		this( theTextComponentList, theAttributeSet, theTitle, 
				isToCloneComponents, buildGapArray( thePrinterGap, 
				theTextComponentList.length ) );
	}
	
	
	/**
	 * The attribute set is repeated once for each component, so every item prints with the same
	 * attributes.
	 */
	public TextComponentListPrinter( JTextComponent[] theTextComponentList, 
			PrintRequestAttributeSet theAttributeSet, String theTitle, 
			boolean isToCloneComponents, int[] thePrinterGapArray ) {
		
		// Initialize the super class....
		
		super( buildPrinterList( theTextComponentList, 
				isToCloneComponents ), buildAttributeSetArray( theAttributeSet, 
				theTextComponentList.length ), theTitle, 
				thePrinterGapArray, 0 );
		
		// Set the height used when a new page is started.......
		
		setStartNewPageHeight( START_NEW_PAGE_GAP );		
	}
	
	
	/** 
	This method will build a list of text component printers from the user 
	supplied text components.
	@param theTextComponentList 
	This parameter represents the list of text components to be printed.
	@param isToCloneComponents
	This parameter is true if the printers are to print clones of the text
	components and false if the text components are to be printed directly.
	@return 
	this method returns a list of printers for the specified target text 
	components.
	*/
	private static AbstractTextComponentPrinter[] buildPrinterList( 
			JTextComponent[] theTextComponentList, boolean isToCloneComponents ) {
		
		AbstractTextComponentPrinter[] thePrinterList = null;
		// Every item printer gets the same fixed title; the list title is only given to the
		// superclass.
		final String theTitle = "List Item";
		
		// Create the new printer list of the same size as the text component list....
		
		thePrinterList = new AbstractTextComponentPrinter[ theTextComponentList.length ];
		
		// Take care of making a printer with cloning....
		
		if( isToCloneComponents ) {
			for( int ii = 0; ii < theTextComponentList.length; ii++ ) {
				thePrinterList[ ii ] 
						= AbstractTextComponentPrinter.buildTextComponentPrinter( theTextComponentList[ ii ], 
						theTitle, null );
			}
			
			return( thePrinterList );
		}

		// Take care of making a printer without any cloning....
		
		for( int ii = 0; ii < theTextComponentList.length; ii++ ) {
			// Passing the component as its own clone makes each printer print the caller's
			// component directly.
			thePrinterList[ ii ] 
					= AbstractTextComponentPrinter.buildTextComponentPrinter( theTextComponentList[ ii ], 
					theTextComponentList[ ii ], theTitle, null );
		}
		
		return( thePrinterList );
	}
}
