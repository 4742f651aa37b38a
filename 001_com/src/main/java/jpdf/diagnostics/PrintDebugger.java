/*
 * Static helpers that format print-related objects as text and write them through the inherited
 * logMessageAsIs: attribute sets, a PageFormat's imageable area, a service's default attribute
 * values and its supported doc flavors. Attribute sets are sorted by name, ignoring case, before
 * printing. Values are rendered by their syntax type, with sizes and printable areas shown in
 * inches. The private constructor keeps the class from being instantiated.
 */
package jpdf.diagnostics;

import java.awt.print.PageFormat;
import java.util.Arrays;
import java.util.Comparator;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.TextSyntax;
import javax.print.attribute.standard.MediaPrintableArea;

import jpdf.manage.PrintServiceRegistry;

import priritec.system.log.BasicDebugger;

public class PrintDebugger extends BasicDebugger
{
	/**
	 * Casts both arguments to Attribute and compares their names ignoring case, so it only suits
	 * arrays of attributes.
	 */
	private static class AttributeComparator implements Comparator
    {
        public int compare(Object theObject1, Object theObject2)
        {
            return(  ((Attribute) theObject1).getName().compareToIgnoreCase(((Attribute) theObject2).getName())  );
        }
        
        public boolean equals(Object theObject)
        {
            if( theObject == this )
                return( true );
            else
                return( false );
        }
    }


    private PrintDebugger()
    { }


    public static String buildPrintAttributeSetMessage( AttributeSet theAttributeSet, boolean isHeaderIncluded )
    {
        Attribute[] theAttributeArray = theAttributeSet.toArray();
        String theMsg = null;
        
        if( isHeaderIncluded )
            theMsg = "\n[*Print Attribute Set*] " + theAttributeSet.toString();
        else
            theMsg = "";
        
        // Orders the output by name; names that differ only in case compare equal and keep the
        // array's order, because this object sort is stable.
        Arrays.sort( theAttributeArray, new AttributeComparator() );
        
        for( int ii = 0; ii < theAttributeArray.length; ii++ )
        {
            theMsg += "\n\t" + theAttributeArray[ ii ].getName() + " : ";
            
            // Checked in this order: text, integer, then two-dimensional sizes such as MediaSize.
            // MediaPrintableArea is not a Size2DSyntax, so it has its own branch, and anything
            // else falls back to toString.
            if( theAttributeArray[ ii ] instanceof TextSyntax )
                theMsg += ((TextSyntax) theAttributeArray[ ii ]).getValue();
            else if( theAttributeArray[ ii ] instanceof IntegerSyntax )
                theMsg += ((IntegerSyntax) theAttributeArray[ ii ]).getValue();
            else if( theAttributeArray[ ii ] instanceof Size2DSyntax )
                theMsg += ((Size2DSyntax) theAttributeArray[ ii ]).toString( MediaPrintableArea.INCH, " inches" );
            else if( theAttributeArray[ ii ] instanceof MediaPrintableArea )
            {
                MediaPrintableArea theMPA = (MediaPrintableArea) theAttributeArray[ ii ];
                theMsg += theMPA.toString( MediaPrintableArea.INCH, " inches");
            }
            else
                theMsg += theAttributeArray[ ii ].toString();
        }
        
        return( theMsg );
        
    }


	public static void logPageFormat( PageFormat thePageFormat )
	{
		// Values are in PageFormat units of 1/72 inch, so an imageable X of 72.0 means one inch in
		// from the edge.
		logMessageAsIs( "\nPage Format: " + thePageFormat.getImageableX() + " "
		                                 + thePageFormat.getImageableY() + " "
		                                 + thePageFormat.getImageableWidth() + " "
		                                 + thePageFormat.getImageableHeight() );
	}
	
    public static void logDefaultAttributeValue( PrintService thePrintService, Class theCatagory )
    {
        // Null when the service has no default for this category, in which case "<null>" is
        // printed.
        Object theAttributeValue = thePrintService.getDefaultAttributeValue( theCatagory );
        String theMsg = "\nDefault Attribute Value for " + theCatagory.getName() + " = ";

        if( theAttributeValue != null )
        {
            theMsg += "\n\t" + theAttributeValue.getClass().getName() + " : " + theAttributeValue;
        }
        else
        {
            theMsg += "<null>";
        }
        
        logMessageAsIs( theMsg );
    }
    
    public static void logPrintAttributeSet( AttributeSet theAttributeSet )
    {
    	logMessageAsIs( buildPrintAttributeSetMessage( theAttributeSet, true ) );
    }
    
    public static void logPrintServiceSupportedAttributes( PrintService thePrintService )
    {
        Class[] theSupportedCatagories = thePrintService.getSupportedAttributeCategories();
        // Capacity estimate of 64 characters per category, plus one slot for the header.
        StringBuffer theMsgBuffer = new StringBuffer( 64 * ( theSupportedCatagories.length + 1 ) );
        Object theAttributeValue = null;
        
        theMsgBuffer.append( "[* Supported Attributes for Print Service: " + thePrintService.getName() + " *] " );
        
        for( int ii = 0; ii < theSupportedCatagories.length; ii++ )
        {
            theMsgBuffer.append( "\n  " + ii + ".\t" + theSupportedCatagories[ ii ] + " = " );
            
            theAttributeValue = thePrintService.getDefaultAttributeValue( theSupportedCatagories[ ii ] );
            if( theAttributeValue != null )
            {
                // Shows the default's attribute name followed by its toString form.
                theMsgBuffer.append( ((Attribute) theAttributeValue).getName() + " : " + theAttributeValue );
            }
            else
                theMsgBuffer.append( "<null>" );
        }

        logMessageAsIs( theMsgBuffer.toString() );
    }

    public static void logPrintServiceSupportedFlavors()
    {
    	// Both arguments are null; each returned service is then logged in turn by the
    	// single-service overload.
    	PrintService[] thePrintServiceList = PrintServiceRegistry.lookupPrintServices( null, null );

    	for( int ii = 0; ii < thePrintServiceList.length; ii++ )
    	{
    		logPrintServiceSupportedFlavors( thePrintServiceList[ ii ] );
    	}
    }

    public static void logPrintServiceSupportedFlavors( PrintService thePrintService )
    {
        DocFlavor[] theSupportedFlavors = thePrintService.getSupportedDocFlavors();
        // Capacity estimate of 32 characters per flavor, plus one slot for the header.
        StringBuffer theMsgBuffer = new StringBuffer( 32 * ( theSupportedFlavors.length + 1 ) );
        
        theMsgBuffer.append( "[* Supported Doc Flavors for Print Service: " + thePrintService.getName() + " *] " );
        
        for( int ii = 0; ii < theSupportedFlavors.length; ii++ )
        {
            theMsgBuffer.append( "\n  " + ii + ".\t" + theSupportedFlavors[ ii ] );
        }

        logMessageAsIs( theMsgBuffer.toString() );
    }


}
