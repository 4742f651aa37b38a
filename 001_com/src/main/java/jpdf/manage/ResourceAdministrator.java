package jpdf.manage;

import java.awt.print.PageFormat;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;

import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.swing.Icon;

import jpdf.utility.PrintUtility;

import priritec.gui.manage.BasicUserNotificationManager;
import priritec.system.manage.BasicLocalizationManager;
import priritec.system.manage.BasicResourceManager;

/**
 * The application class implementing
 * localization resources for printing.
 *
 */
public class ResourceAdministrator
extends BasicLocalizationManager {

    //
    //Class Constants
    //

    /** Prefix key for source names. */
    private static final String SOURCE_KEY_PREFIX
    = "source.";

    /** Prefix key for sizes. */
    private static final String SIZE_KEY_PREFIX
    = "size.";



    /////////////////////////////////
    //Formatting constants

    /** Inch fractional digits. */
    private static final int FRACTIONAL_DIGITS_INCH
    = 1;

    /** Millimeter fractional digits. */
    private static final int FRACTIONAL_DIGITS_MM
    = 0;

    /** Class Constant for media size code (local). */
    private static final int MEDIA_UNITS_LOCAL_CODE
    = 0;

    /** Class Constant for media size units (inches). */
    private static final int MEDIA_UNITS_INCH_CODE
    = 1;

    /** Class Constant for media size units (millimeters). */
    private static final int MEDIA_UNITS_MILLI_CODE
    = 2;
    


    //
    //Class Variables
    //

    //Static variables.

    /** Number format for media sizing. */
    private static NumberFormat mediaSizeFormat
    = null;

    /** Units for media sizing. */
    private static int mediaSizeUnits
    = MEDIA_UNITS_LOCAL_CODE;

    /** Code for media size units. */
    private static int mediaSizeUnitsCode
    = MEDIA_UNITS_LOCAL_CODE;

    static {
        //Standardize based on default
        setPrintLocale(Locale.getDefault());
    }
    


    //
    //Class Methods
    //

    /**
     * Disable implicit creation of instances.
     */
    private ResourceAdministrator() {}

    /**
     * Display localized printer error message.
     *
     * @param theErrorMessageLookupKey
     *        the error message lookup key
     */
    public static void displayPrinterError(
    String theErrorMessageLookupKey) {

    	//Local variable.
    	/** The error message. */
    	String theErrorMessage
    	= getLocalizedString(theErrorMessageLookupKey);

    	/** The error title. */
    	String theErrorTitle = null;

        //If error message found
        if (theErrorMessage != null) {

            //Lookup the title
            theErrorTitle = getLocalizedString(
                    "title.printerError");

            //Display error message
            BasicUserNotificationManager.displayErrorMessage(
                    theErrorTitle, theErrorMessage, true);
        }
    }

    /**
     * Build media size string based on formatting criteria.
     *
     * @param thePrintPageWidth
     *	      the print page width
     *
     * @param thePrintPageHeight
     *	      the print page height
     * 
     * @return the media size string (non-null)
     */
    public static String formMediaSizeString(
    float thePrintPageWidth,
    float thePrintPageHeight) {

        // This uses the shared locale format, which is null only before the static initializer has
        // run setPrintLocale.
        return formMediaSizeString(thePrintPageWidth,
        	    thePrintPageHeight, getMediaSizeFormat());
    }

    /**
     * Build media size string based on formatting criteria.
     *
     * @param thePrintPageWidth
     *	      the print page width
     *
     * @param thePrintPageHeight
     *	      the print page height
     *
     * @param theMediaSizeFormat
     *	      the media size format
     *
     * @return the media size string (non-null)
     */
    public static String formMediaSizeString(
    float thePrintPageWidth,
    float thePrintPageHeight,
    NumberFormat theMediaSizeFormat) {

        //Local variable.
        /** The size string. */
        String theSizeString = null;

        //If no format
        if (theMediaSizeFormat == null) {

            //Build without formatting
            theSizeString = new StringBuilder(
                    String.valueOf(thePrintPageWidth))
                    .append(" x ").append(thePrintPageHeight)
                    .append(" ").append(getMediaSizeUnitsString())
                    .toString();

        //Format print page dimensions
        } else {

            //Build media size string
            theSizeString = new StringBuilder(
                    theMediaSizeFormat.format(thePrintPageWidth))
                    .append(" x ").append(theMediaSizeFormat.format(
                    		thePrintPageHeight))
                    .append(" ").append(getMediaSizeUnitsString())
                    .toString();
        }

        // With no format the raw float text is used, so a width of 8.5 inches gives "8.5 x 11.0"
        // followed by the unit suffix.
        return theSizeString;
    }

    /**
     * Retrieve string describing non-printable margins.
     *
     * @param theMediaSizeName
     *        the media size name
     *
     * @param thePrintableArea
     *        the printable area
     *
     * @param theNumberFormat
     *        the number format (optional)
     * 
     * @return non-printable area ("?" iff no media size found)
     */
    public static String getMarginsString(
    MediaSizeName theMediaSizeName,
    MediaPrintableArea thePrintableArea,
    NumberFormat theNumberFormat) {

        //Find the media size
        MediaSize theMediaSize
        = MediaSize.getMediaSizeForName(theMediaSizeName);

        //Local variables
        /** String describing margins. */
        String theMarginsString = null;

        //Variables for printable area
        float theTopMargin = 0;
        // Margins are reported in the current media size units, so they change with
        // setMediaSizeUnitsInches, setMediaSizeUnitsMillimeters or the print locale.
        float theLeftMargin = 0;
        float theBottomMargin = 0;
        float theRightMargin = 0;

        //Retrieve units
        int theUnits = getMediaSizeUnits();

        //If media size found
        if (theMediaSize != null) {

            //Retrieve the margins
            theTopMargin = thePrintableArea.getY(theUnits);
            theLeftMargin = thePrintableArea.getX(theUnits);
            // The right and bottom margins are what is left of the media after the printable area
            // and its near margin. For an 8.5 inch media with x = 0.25 and width = 7.5 the right
            // margin is 8.5 - (7.5 + 0.25) = 0.75.
            theRightMargin = theMediaSize.getX(theUnits) -
                    (thePrintableArea.getWidth(theUnits) + 
                            theLeftMargin);
            // The printable area is assumed non-null whenever the media size exists, and no check
            // stops a negative margin if the area overhangs the media.
            theBottomMargin = theMediaSize.getY(theUnits) -
                    (thePrintableArea.getHeight(theUnits) +
                    theTopMargin);

            //If no formatting
            if (theNumberFormat == null) {

                //Build margins string
                theMarginsString = new StringBuilder("(top=")
                .append(theTopMargin).append(", left=")
                .append(theLeftMargin).append(", right=")
                .append(theRightMargin).append(", bottom=")
                .append(theBottomMargin).append(")")
                .toString();

            //Using formatting
            } else {

                //Build margins string
                theMarginsString = new StringBuilder("(top=")
                .append(theNumberFormat.format(theTopMargin)).append(", left=")
                .append(theNumberFormat.format(theLeftMargin)).append(", right=")
                .append(theNumberFormat.format(theRightMargin)).append(", bottom=")
                .append(theNumberFormat.format(theBottomMargin)).append(")")
                .toString();
            }

        //Media size not found
        } else {

            //Show question mark
            theMarginsString = "?";
        }

        return theMarginsString;
    }

    /**
     * Retrieve media size format.
     *
     * @return the media size format
     */
    public static NumberFormat getMediaSizeFormat() {
	// This is a single shared instance that setPrintLocale replaces, and NumberFormat is not
	// thread safe, so concurrent formatting through it is not guarded.
	return mediaSizeFormat;
    }

    /**
     * Retrieve localized string corresponding to the the media size name.
     *
     * @param theMediaSizeName
     *        the MediaSizeName
     *
     * @return the localized string
     */
    public static String getMediaSizeName(
    MediaSizeName theMediaSizeName) {

        // This returns only the localized name, with no size appended.
        return getMediaSizeName(theMediaSizeName, false, false);
    }

    /**
     * Retrieve localized string corresponding to the the media size name.
     *
     * @param theMediaSizeName
     *        the MediaSizeName
     *
     * @param isToAppendSize
     *	      the is append size flag
     *
     * @param isToFormatSize
     *	      the is format size flag (read iff appending size)
     *
     * @return the localized string
     */
    public static String getMediaSizeName(
    MediaSizeName theMediaSizeName,
    boolean isToAppendSize,
    boolean isToFormatSize) {

    	//Local variables.
    	/** The media size. */
    	MediaSize theMediaSize = null;

    	/** The description for media size. */
    	String theMediaSizeNameString = null;

    	/** The name lookup key. */
    	String theLookupKey = null;

        //If MediaSizeName not found
        if (theMediaSizeName == null) {
            
            //Default MediaSizeName
            theMediaSizeName = PrintUtility.DEFAULT_MEDIA_SIZE_NAME;
        }

        //Retrieve string representation
        theMediaSizeNameString = theMediaSizeName.toString();
        
        //Concatenate lookup key
        theLookupKey = SIZE_KEY_PREFIX.concat(
                theMediaSizeNameString.replace(' ', '-')
                        .replace('#', 'n'));

        //Retrieve localized string
        theMediaSizeNameString = getLocalizedString(
        		theLookupKey, theMediaSizeNameString);

        //If adding media size
        if (isToAppendSize
        		&& ((!isToFormatSize)
        				|| (theMediaSizeNameString.indexOf(" x ")
        						< 0))) {

        	//Lookup the media size
        	theMediaSize = MediaSize.getMediaSizeForName(theMediaSizeName);

        	//If media size found
        	if (theMediaSize != null) {

        		//Append size string
        		theMediaSizeNameString =
        				new StringBuilder(theMediaSizeNameString)
        		.append(" (")
        		.append(getMediaSizeString(theMediaSize, false,
        				isToFormatSize))
        				.append(")").toString();
        	}
        }

        // The lookup key swaps spaces for '-' and '#' for 'n' because those characters would not
        // fit the resource keys. When the key is missing, the raw MediaSizeName text is the
        // fallback. A formatted size is appended only when the localized name does not already
        // contain " x ".
        return theMediaSizeNameString;
    }

    /**
     * Retrieve localized string describing media size.
     *
     * @param theMediaSize
     *        the MediaSize
     *
     * @param isLandscape
     *        the is landscape flag
     *
     * @param isToFormatSize
     *	      the is format size flag
     *
     * @return the media size string
     */
    public static String getMediaSizeString(
    MediaSize theMediaSize,
    boolean isLandscape,
    boolean isToFormatSize) {

        //Local variables
    	/** The media size format. */
    	NumberFormat theMediaSizeFormat
    	= ((isToFormatSize)? getMediaSizeFormat() : null);

    	/** Object describing print page width. */
    	float thePrintPageWidth = 0;

    	/** Object describing print page height. */
    	float thePrintPageHeight = 0;

        //Retrieve units
        int theUnits = getMediaSizeUnits();

        //If landscape mode
        if (isLandscape) {

            //Retrieve width in readable format
            thePrintPageWidth = theMediaSize.getY(theUnits);
            // In landscape the media's X and Y are swapped, so width and height are reported as
            // the page is turned.
            thePrintPageHeight = theMediaSize.getX(theUnits);

        //Portrait mode
        } else {

            //Retrieve width in readable format
            thePrintPageWidth = theMediaSize.getX(theUnits);
            thePrintPageHeight = theMediaSize.getY(theUnits);
        }

        //Return media size string
        return formMediaSizeString(thePrintPageWidth, thePrintPageHeight,
        		theMediaSizeFormat);
    }

    /**
     * Retrieve media size units.
     *
     * @return the size units
     */
    public static int getMediaSizeUnits() {

        return mediaSizeUnits;
    }

    /**
     * Retrieve localized string describing media size units.
     *
     * @return string describing size units
     */
    public static String getMediaSizeUnitsString() {
	// Any units value other than MM is labelled as inches.
	return ((getMediaSizeUnits() == MediaSize.MM)? 
	    getLocalizedString("millimeterShort") :
	    getLocalizedString("inchShort"));
    }

    /**
     * Retrieve localized string from the MediaTray.
     *
     * @param theMediaTray
     *        the MediaTray
     *
     * @return the localized string (non-null)
     */
    public static String getMediaSourceName(MediaTray theMediaTray) {

    	//Local variables
    	/** Lookup key. */
    	String theLookupKey = theMediaTray.toString().trim();

    	//Lookup localization
    	return getLocalizedString(
    			SOURCE_KEY_PREFIX.concat(theLookupKey),
    			theLookupKey);
    }

    /**
     * Retrieve localized string describing auto selection.
     *
     * @return the localized string (non-null)
     */
    public static String getMediaSourceNameAutoSelect() {

    	//Local variables
    	/** Lookup key. */
    	String theLookupKey = "auto-select";

    	//Lookup localization
    	return getLocalizedString(
    			SOURCE_KEY_PREFIX.concat(theLookupKey),
    			theLookupKey);
    }

    /**
     * Retrieve representation of the PageFormat.
     *
     * @param thePageFormat
     *	    the PageFormat
     *
     * @return the PageFormat representation (non-null)
     */
    public static String getPageFormatString(PageFormat thePageFormat) {

    	//Local variable.
    	/** The number format. */
    	NumberFormat theSizeFormat = getMediaSizeFormat();

    	/** The page format string. */
    	String theString = null;

    	/** The divisor converting from points. */
    	float theDivisor = 72F;

    	//If not inches
    	if (!isUsingInches()) {

    		//Recalibrate to points per millimeter
    		theDivisor /= 25.4F;
    	}

    	//Build page format string
    	theString = new StringBuilder("Orientation: ")
    	.append((thePageFormat.getOrientation() ==
    		PageFormat.LANDSCAPE)
    		? "Landscape" : "Portrait")
    	.append("\nSize: ")
    	.append(theSizeFormat.format(thePageFormat.getWidth()
    			/ theDivisor))
    	.append(" x ")
    	.append(theSizeFormat.format(thePageFormat.getHeight()
    			/ theDivisor))
    	.append(" ").append(getMediaSizeUnitsString())
    	.append("\nPrintable: (")
    	.append(theSizeFormat.format(thePageFormat.getImageableX()
    			/ theDivisor))
    	.append(",")
    	.append(theSizeFormat.format(thePageFormat.getImageableY()
    			/ theDivisor))
    	.append(")->(")
    	.append(theSizeFormat.format(thePageFormat.getImageableWidth()
    			/ theDivisor))
    	.append(",")
    	.append(theSizeFormat.format(thePageFormat
    			.getImageableHeight()
    			/ theDivisor))
    	.append(") ").append(getMediaSizeUnitsString()).toString();

    	// PageFormat measures in points at 72 per inch. For millimetres the divisor becomes 72 /
    	// 25.4, about 2.835, so a 612 point width gives 8.5 inches or about 216 mm. The format may
    	// drop the fraction: 0 digits for mm, 1 for inches.
    	return theString;
    }

    /**
     * Retrieve printable area description.
     * 
     * @param thePrintableArea
     *        the MediaPrintableArea
     * 
     * @return description (non-null)
     */
    public static String getPrintableAreaSizeString(
    MediaPrintableArea thePrintableArea) {

	/** Declare toString result. */
        String theResult = null;
        
        //Invoke toString
        theResult = thePrintableArea.toString(getMediaSizeUnits(),
                getMediaSizeUnitsString());

        // The unit label passed to toString is the localized short form that matches the units
        // value.
        return theResult;
    }

    /**
     * Retrieve PrintIcon resource.
     *
     * @param theIconFileName
     *	      the icon file name
     * 
     * @return the PrintIcon resource (may be null, iff unavailable)
     */
    public static Icon getPrintIconResource(
    String theIconFileName) {

    	//Local variable.
    	/** The icon. */
    	Icon theIcon = null;

    	// Every Throwable, including a malformed URL, is passed to PrintManager.handleException,
    	// so a failure here returns null instead of propagating.
    	try {

    		//Retrieve the resource Icon
    		theIcon = BasicResourceManager.getIconFromUrl(new URL(
    				RESOURCE_URL_PREFIX + theIconFileName));

    	//Unable to resolve URL
    	} catch (Throwable theEx) {

    		//Handle exception
    		PrintManager.handleException(theEx);
    	}

    	// The result is null whenever the lookup failed.
    	return theIcon;
    }

    /**
     * Determine whether the media size units is in inches.
     *
     * @return true, iff the print locale currently uses inches
     */
    public static boolean isUsingInches() {
        // Only the INCH units count here. A units value that is neither INCH nor MM still returns
        // false.
        if (getMediaSizeUnits() == MediaSize.INCH) {
	    return true;
        }

	return false;
    }

    /**
     * Specify that the media size units is in inches.
     */
    public static void setMediaSizeUnitsInches() {

    	//Set media size code
    	mediaSizeUnitsCode = MEDIA_UNITS_INCH_CODE;

        //Set units
        setMediaSizeUnits(MediaSize.INCH);
    }

    /**
     * Specify that the media size units is local units.
     */
    public static void setMediaSizeUnitsLocal() {

    	//Set media size code
    	mediaSizeUnitsCode = MEDIA_UNITS_LOCAL_CODE;

    	//Set units
    	setMediaSizeUnits(Locale.getDefault());
    }

    /**
     * Specify that the media size units is in millimeters.
     */
    public static void setMediaSizeUnitsMillimeters() {

    	//Set media size code
    	mediaSizeUnitsCode = MEDIA_UNITS_INCH_CODE;

    	//Set units
    	setMediaSizeUnits(MediaSize.MM);
    }

    /**
     * Update print locale.
     *
     * @param theLocale
     *        the locale.
     */
    public static void setPrintLocale(Locale theLocale) {

    	//Local variable.
    	/** The print units. */
    	int theUnits = MEDIA_UNITS_LOCAL_CODE;

    	//If no locale specified
    	if (theLocale == null) {

    		//Default to locale
    		theLocale = Locale.getDefault();
    	}

    	//Set localization locale
    	setLocalizationLocale(theLocale);

    	//If using local media size units
    	if (getMediaSizeUnitsCode() == MEDIA_UNITS_LOCAL_CODE) {

    		//Set according to locale
    		theUnits = setMediaSizeUnits(theLocale);

    	//Otherwise, units unchanged
    	} else {

    		//Retrieve units
    		theUnits = getMediaSizeUnits();
    	}

    	//Set the media size format
    	setMediaSizeFormat(theLocale, theUnits);
    }

    /**
     * Retrieve the media size code.
     * 
     * @return the code (MEDIA_UNITS_LOCAL_CODE or
     * 	MEDIA_UNITS_INCH_CODE or
     * 	MEDIA_UNITS_MILLI_CODE)
     */
    private static int getMediaSizeUnitsCode() {
	// The code is read by setPrintLocale to decide whether a locale change may reset the units.
	// Any non-local code keeps the units fixed across locale changes.
	return mediaSizeUnitsCode;
    }

    /**
     * Set media size format
     * 
     * @param theLocale
     *	      the locale
     * 
     * @param theUnits
     *	      the units (INCH or MM)
     */
    private static void setMediaSizeFormat(Locale theLocale,
    		int theUnits) {

    	//Retrieve number format
    	mediaSizeFormat = NumberFormat.getInstance(theLocale);
    	
    	//If calibrated in inches
    	if (theUnits == MediaSize.INCH) {

    	    //Save inch formatting
    	    mediaSizeFormat.setMaximumFractionDigits(
    		    FRACTIONAL_DIGITS_INCH);
    	    
    	//Calibrated in millimeters
    	} else {
    	    
    	    //Set millimeter formatting
    	    mediaSizeFormat.setMaximumFractionDigits(
    		    FRACTIONAL_DIGITS_MM);
    	}
    }
    
    /**
     * Specify the media size units.
     *
     * @param theUnits
     *        the media size units
     */
    private static void setMediaSizeUnits(int theUnits) {

    	// The fraction digits of mediaSizeFormat follow the units, and setPrintLocale rebuilds
    	// the format for a new locale.
    	mediaSizeUnits = theUnits;

    	//If a format exists, match its fraction digits to the units
    	if (mediaSizeFormat != null) {

    	    mediaSizeFormat.setMaximumFractionDigits(
    		    (theUnits == MediaSize.INCH)
    		    ? FRACTIONAL_DIGITS_INCH : FRACTIONAL_DIGITS_MM);
    	}
    }

    /**
     * Specify the media size units to reflect the Locale.
     *
     * @param theLocale
     *        the locale
     *
     * @return the assigned size units
     */
    private static int setMediaSizeUnits(Locale theLocale) {

    	//Local variable.
    	/** Units according to locale. */
    	int theUnits = (isMetricLocale(theLocale)) ?
    			MediaSize.MM : MediaSize.INCH;

    			// The units are stored here as a side effect, and the same value is returned so
    			// the caller can size the format for it.
    			setMediaSizeUnits(theUnits);

    			// A metric locale gives MM, and every other locale gives INCH.
    			return theUnits;
    }
}
