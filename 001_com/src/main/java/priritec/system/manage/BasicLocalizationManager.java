package priritec.system.manage;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import priritec.system.utility.SystemUtility;

/**
 * Locale-based localization manager to provide
 * Locale-sensitive functions operating within this application.
 * <P>
 * This application is based on the use of a set of resource bundles
 * that hold the localized copies of the resources needed to produce the
 * content for particular jpdf classes.
 * The resource bundles share the base name "jpdf.resources.print",
 * but the content is formatted for the particular language and country.
 * <BR>{@see java.util.Locale}, {@see java.util.ResourceBundle}
 * <P>
 * The static method to note is:<BR>
 * <BR><code>BasicLocalizationManager.getLocalizedString(key)</code>; returns a String that
 *    has been localized within the current Locale 
 * <P>
 */
public class BasicLocalizationManager
{

   //=======================================================================
   // DATA MEMBERS
   //=======================================================================
	/**
	 * The prefix to a resource to construct its URL location, obtained by 
	 * determining its system class path
	 */
	public   static final   String   RESOURCE_URL_PREFIX;

	/**
	 * Bundle base name; the static block turns it into the path "jpdf/resources/print.properties".
	 */
	private   static final String LOCALIZATION_RESOURCE_BASE_NAME = 
		"jpdf.resources.print";
	
	private static ResourceBundle   localizationResourceBundle;

	private static NumberFormat     numberFormat = null;

	private static DateFormat       dateFormat   = null;

	private static DateFormat       timeFormat   = null;

	/**
	 * Date and time styles start at DateFormat.DEFAULT, which the setters below will not accept
	 * back.
	 */
	private static int              dateStyle    = DateFormat.DEFAULT;

	private static int              timeStyle    = DateFormat.DEFAULT;


	//=======================================================================
	// STATIC INITIALIZATION
	//=======================================================================
	// determine the URL path to the resource directory
		static
		{
			// locate the resource bundle file
			String theResourceFile =
				LOCALIZATION_RESOURCE_BASE_NAME.replace('.', '/') + 
				".properties";
			String theMsg          = null;

			RESOURCE_URL_PREFIX = 
				SystemUtility.getResourceUrlPrefix(theResourceFile);

			// If the bundle file is not on the class path the start-abort handler runs, which
			// exits the program.
			if (RESOURCE_URL_PREFIX == null)
			{
					theMsg =
					   "The Localization Resource File (" +
					   theResourceFile + ") could not be found.\n" +
					   "This may indicate that the CLASSPATH is not correct.";
					BasicApplicationManager.abortStart(
							"BasicLocalizationManager", new Exception(theMsg));
			}

			// establish the locale
			setLocalizationLocale(Locale.getDefault());
					
		}  // END of static initialization


   //=======================================================================
   // METHODS
   //=======================================================================

      //------------------------------------------------------------
      // formatAsDate
      //------------------------------------------------------------
	/**
	 * Formats the date value using the current Date Format Style.
	 *
	 * @return The formatted Date String
	 */
	public static String formatAsDate(Date theDate)
	{
		return getDateFormat().format(theDate);
		
	} // END of formatAsDate()


	//------------------------------------------------------------
	// formatAsTime
	//------------------------------------------------------------
	/**
	 * Formats the date value using the current Time Format Style.
	 *
	 * @return The formatted Time String
	 */
	public static String formatAsTime(Date theDate)
	{
		return getTimeFormat().format(theDate);
		
	} // END of formatAsTime()


   //------------------------------------------------------------
   // getDateFormat
   //------------------------------------------------------------
	/**
	 * Gets the current date format.
	 */
	public static DateFormat getDateFormat()
	{
		return dateFormat;
		
	} // END of getDateFormat()

	 
   //------------------------------------------------------------
   // getDateStyle
   //------------------------------------------------------------
	/**
	 * Gets the current date format style: 
	 * @see java.text.DateFormat.
	 * <BR>SHORT, MEDIUM, LONG, FULL
	 */
	public static int getDateStyle()
	{
		return dateStyle;
		
	} // END of getDateStyle()


   //------------------------------------------------------------
   // getLocalizedString
   //------------------------------------------------------------
   /**
    * Gets a localized string based upon its resource key.
	*/
	public static String getLocalizedString(String theLookupKey)
	{
		String theLocalizedString = null;
		String theMsg             = null;
		
		// get the resource specified by this key
		try
		{
			// A missing key is turned into IllegalArgumentException naming the key and the bundle.
			theLocalizedString = localizationResourceBundle.getString(theLookupKey);
		}
		catch(MissingResourceException theEx)
		{
			theMsg = "Missing Localization Resource Key: " + theLookupKey +
				"\nIn Resource Bundle: " + localizationResourceBundle;
			throw new IllegalArgumentException(theMsg);
		}
		
		return theLocalizedString;
		
	} // END of getLocalizedString()


   //------------------------------------------------------------
   // getLocalizedString
   //------------------------------------------------------------
   /**
    * Gets a localized string based upon its resource key.
	* If that key is not found, then the default value is returned.
	* @param theLookupKey - the resource lookup key; required
	* @param theDefaultValue - the default value to supply if the key
	*       is not found.
	*/
	public static String getLocalizedString(
		String theLookupKey,
		String theDefaultValue)
	{
		String theLocalizedString = null;
		
		// get the resource specified by this key
		try
		{
			theLocalizedString = localizationResourceBundle.getString(theLookupKey);
		}
		catch(MissingResourceException theEx)
		{
			theLocalizedString = theDefaultValue;
		}
		
		return theLocalizedString;
		
	} // END of getLocalizedString()


   //------------------------------------------------------------
   // getNumberFormat
   //------------------------------------------------------------
	/**
	 * Gets the current number format for this locale.
	 */
	public static NumberFormat getNumberFormat()
	{
		return numberFormat;
		
	} // END of getNumberFormat()


	//------------------------------------------------------------
	// getTimeFormat
	//------------------------------------------------------------
	/**
	 * Gets the current time format.
	 */
	public static DateFormat getTimeFormat()
	{
		return timeFormat;
		
	} // END of getTimeFormat()

	 
   //------------------------------------------------------------
   // getTimeStyle
   //------------------------------------------------------------
	/**
	 * Gets the current time format style: 
	 * @see java.text.DateFormat.
	 * <BR>SHORT, MEDIUM, LONG, FULL
	 */
	public static int getTimeStyle()
	{
		return timeStyle;
		
	} // END of getTimeStyle()


	//------------------------------------------------------------
	// isMetricLocale
	//------------------------------------------------------------
	public static boolean isMetricLocale(Locale theLocale)
		
	{
		// Only Locale.US counts as non-metric; every other locale, including other English ones,
		// is metric.
		return  !theLocale.equals(Locale.US);
		
	}   // END of isMetricLocale()


	//------------------------------------------------------------
	// setDateStyle
	//------------------------------------------------------------
	/**
	 * Sets the date style to one of the DateFormat style types.
	 * @param theStyle - the style for this locale; one of
	 *    {@see java.text.DateFormat}.  
	 * @exception IllegalArgumentException if the style is not one of
	 *         SHORT, MEDIUM, LONG or FULL.
	 */
	public static void setDateStyle(int theStyle)
	{
		if ((theStyle != DateFormat.SHORT) &&
			(theStyle != DateFormat.MEDIUM) &&
			(theStyle != DateFormat.LONG) &&
			(theStyle != DateFormat.FULL))
		{
			throw new IllegalArgumentException(
				"Invalid Date Style: " + theStyle);
		}
		
		dateStyle = theStyle;
		// The format is rebuilt from the current default locale, which setLocalizationLocale keeps
		// equal to the chosen one.
		setDateFormat(Locale.getDefault(), theStyle);
			
	}   // END of setDateStyle()


	//------------------------------------------------------------
	// setLocalizationLocale
	//------------------------------------------------------------
   /**
	* Changes the resource bundle being used.
	* @param - theLocale : the locale to be used; if NULL, use the default
	* @exception IllegalArgumentException if the resource bundle cannot be found
	*     for the specified locale.
	*/
	public static void setLocalizationLocale(Locale theLocale)
	{
      Locale theDefaultLocale    = Locale.getDefault();
	  int    theUnits            = 0;
      String theMsg              = null;
		
		// Null means the current default locale.
		if (theLocale == null) theLocale = theDefaultLocale;
		
		try
		{
		  // Compares references, not equals(); an equal but separate Locale object still resets
		  // the default.
		  if (theLocale != theDefaultLocale)
			  Locale.setDefault(theLocale);
		  
		  // Runs after the default is set, so the bundle lookup falls back through the new locale.
		  localizationResourceBundle = 
			  ResourceBundle.getBundle(LOCALIZATION_RESOURCE_BASE_NAME, theLocale);

		  if (theLocale != theDefaultLocale)
			  JComponent.setDefaultLocale(theLocale);
		  // Formats are rebuilt with the stored styles so a locale change keeps the chosen style.
		  setDateFormat(theLocale, getDateStyle());
		  setTimeFormat(theLocale, getTimeStyle());
		  setNumberFormat(theLocale);
			  
		 }
		catch (MissingResourceException theEx)
		{
			theMsg =
				 "The Localization Resource Bundle for this locale could not be found: " +
				 theLocale + "\nResource Bundle Base Name: " + 
					LOCALIZATION_RESOURCE_BASE_NAME;
			 throw new IllegalArgumentException(theMsg);
		}
		
		return;
		
	}   // END of setLocalizationLocale()

		
	//------------------------------------------------------------
	// setTimeStyle
	//------------------------------------------------------------
	/**
	 * Sets the time style to one of the DateFormat style types.
	 * @param theStyle - the style for this locale; one of
	 *    {@see java.text.DateFormat}.  
	 * @exception IllegalArgumentException if the style is not one of
	 *         SHORT, MEDIUM, LONG or FULL.
	 */
	public static void setTimeStyle(int theStyle)
	{
		String theMsg = null;
		
		if ((theStyle != DateFormat.SHORT) &&
			(theStyle != DateFormat.MEDIUM) &&
			(theStyle != DateFormat.LONG) &&
			(theStyle != DateFormat.FULL))
		{
			// The message says "Date Style" though this checks the time style.
			theMsg =
				"Invalid Date Style: " + theStyle + "\n" +
				"Must be one of the constants defined in the java.text.DateFormat class: \n" +
				"    SHORT, MEDIUM, LONG, or FULL";
			throw new IllegalArgumentException(theMsg);
		}
		
		timeStyle = theStyle;
		
		setTimeFormat(Locale.getDefault(), theStyle);
		
		return;
		
	}   // END of setTimeStyle()


	// =================================================================
	// PRIVATE METHODS
	// =================================================================
	/**
	 * Sets the date format for the given locale and style.
	 * @see java.text.DateFormat
	 */
	private static void setDateFormat(Locale theLocale, int theStyle)
	{
		dateFormat = DateFormat.getDateInstance(theStyle, theLocale);
	}


	/**
	 * Sets the number format for the given locale.
	 * @see java.text.NumberFormat
	 */
	private static void setNumberFormat(Locale theLocale)
	{
		numberFormat = NumberFormat.getInstance(theLocale);

		return;
		
	}   // END of setNumberFormat()


	/**
	 * Sets the time format for the given locale and style.
	 * @see java.text.DateFormat
	 */
	private static void setTimeFormat(Locale theLocale, int theStyle)
	{
		timeFormat = DateFormat.getTimeInstance(theStyle, theLocale);

		return;
		
	}   // END of setTimeFormat()


}  // END of Class BasicLocalizationManager
