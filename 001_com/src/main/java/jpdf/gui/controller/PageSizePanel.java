package jpdf.gui.controller;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JOptionPane;

import jpdf.attribute.RequestMediaSizeName;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;
import jpdf.utility.PrintUtility;

/**
 * Used by data views to select the page size, such as 
 * <code>a4</code> and <code>na-letter</code>.
 * This panel maintains the correspondence between the display
 * name of the media size and the media attribute.
 * Optionally, it can also display the dimensions in the pulldown.
 * <p>The media attribute can also be obtained using 
 * <code>getLastSelectedMedia()</code> or checked on the print 
 * attribute list itself using attributeset.get(Media.class).</p>
 * <p>The display name of the media size can be gotten directly 
 * from the attribute-set using the static <code>getMediaSizeDisplayName</code> method.</p>
 */
public class PageSizePanel extends AbstractMediaSelectionPanel
{
  /**
   * Static and shared by every panel; it only affects lists built after it changes.
   */
  private static boolean displayedWithDimensions = true;
  
  /** The object with all the print information and commands */
  private PrintInfoHolder printInfoHolder = null;

  
  /**
   * Constructs a new <code>PageSizePanel</code> with a title and label of "Size".
   * 
   * @param theLabelWidth the column width of the labels
   */
  public PageSizePanel(int theLabelWidth)
  {
    this("Size", theLabelWidth);
  }


  /**
   * Constructs a new <code>PageSizePanel</code> with a localized default title.
   * 
   * @param theLocale the locale to display the label in
   * @param theLabelWidth the column width of the labels
   */
  public PageSizePanel(Locale theLocale, int theLabelWidth)
  {
    this(ResourceAdministrator.getLocalizedString("label.size"), theLabelWidth);
  }


  /**
   * Constructs a new <code>PageSizePanel</code> with the given label for the title and 
   * menu label.
   * @param theName the label to display
   * @param theLabelWidth the column width of the labels
   */
  public PageSizePanel(String theName, int theLabelWidth)
  {
    super(theName, theLabelWidth);
  }

  
  ////////////////////////////////////////////
  
  /**
   * Retrieves the <code>MediaSize</code> of the current page size, such as 
   * <code>a4</code> or <code>na-letter</code>, as determined from the given
   * print attribute set.
   * 
   * @param theAttributeSet the set of print attributes to use to determine 
   *                        the current media size
   *
   * @return the media size, or <code>null</code> if no media size name is found
   */
  public static MediaSize getMediaSize(AttributeSet theAttributeSet)
  {
    MediaSizeName theMediaSizeName = getMediaSizeName(theAttributeSet);
    MediaSize theMediaSize = null;
    
    // getMediaSizeName falls back to a default, so this is normally not null.
    if ( theMediaSizeName != null )
    {
      // return the corresponding MediaSize object:
      theMediaSize = RequestMediaSizeName.getMediaSize(theMediaSizeName);
    }
    
    return theMediaSize;
  }
  
  
  /**
   * Gets a text string that represents current page size (e.g. "A4" or "na-letter"), 
   * as determined from the given print request attribute set.
   * 
   * @param theAttributeSet the set of print attributes to use to determine 
   *                        the current media size
   *
   * @return the media size name for the given print request
   * 
   * @see ResourceAdministrator#getMediaSizeName(javax.print.attribute.standard.MediaSizeName, boolean, boolean)
   */
  public static String getMediaSizeDisplayName(AttributeSet theAttributeSet)
  {
    return ResourceAdministrator.getMediaSizeName(getMediaSizeName(theAttributeSet));
  }
  
  
  /**
   * Sets up the display of the page size and printable area 
   * according to the information in the current <code>PrintInfoHolder</code>.
   * If no requested media size is found among the print attributes, one is added,
   * using the default of the selected print service if needed.
   * 
   * @param theInfoHolder the set of attributes and utilities that deal with printing
   * 
   * @see javax.print.PrintService
   * @see javax.print.attribute.PrintRequestAttributeSet
   */
  public void initializePrintOptions(PrintInfoHolder theInfoHolder)
  {
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    RequestMediaSizeName theRequestMediaSizeName = null;
    // This call falls back to a default when the set has no size, so the null check below only
    // applies if that default were null.
    MediaSizeName theMediaSizeName = getMediaSizeName(thePrintRequestAttributeSet);

    setPrintInfoHolder(theInfoHolder);
    
    // See whether there is a requested media size among the print attributes
    theRequestMediaSizeName = (RequestMediaSizeName) thePrintRequestAttributeSet.get(RequestMediaSizeName.class);
    // A RequestMediaSizeName already in the set is kept as it is, and any other media size
    // attribute is wrapped so later reads find it.
    if ( theRequestMediaSizeName == null)
    {
      if ( theMediaSizeName == null)
      {
        // No media has been set, so setup with the current Printer's default:
        theMediaSizeName = getDefaultMediaSizeName(theInfoHolder.getSelectedPrintService());
      }
      
      theRequestMediaSizeName = new RequestMediaSizeName(theMediaSizeName);
      thePrintRequestAttributeSet.add(theRequestMediaSizeName);
    }

    initializeUpdatableContainer(theInfoHolder);    

    // Display the default printing area corresponding to the default media and orientation:
    initializePrintableArea(thePrintRequestAttributeSet, theInfoHolder.getSelectedPrintService());

    // Set the last selected media without triggering an update:
    super.setLastSelectedMedia(theMediaSizeName); 

    theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
  }


  /**
   * Returns whether the media-size labels are displayed with their dimensions.
   * 
   * @return the current setting of <code>displayedWithDimensions</code>
   */ 
  public static boolean isDisplayedWithDimensions()
  {
    return displayedWithDimensions;
  }


  /**
   * @see jpdf.gui.PrintServiceSelectionObserver
   */
  public void selectedPrintService(PrintInfoHolder theInfoHolder)
  {
    PrintService theSelectedPrintService = theInfoHolder.getSelectedPrintService();
    DocFlavor theDocFlavor = theInfoHolder.getDocFlavor();
    MediaSelectionComboBox theSelectionComboBox = getMediaSelectionComboBox();
    MediaName[] theMediaNameArray = null;
    Media[] theSupportedMediaList = null;
    Media theDefaultMedia = null;
    Vector theMediaNameVector = null;
    String theName = null;
    boolean isSelected = false; // whether the last-selected media was found in the list
    boolean isWithDimensions = isDisplayedWithDimensions();
    
    // Collect all enumeration constants which correspond to Media attributes
    theSupportedMediaList =
      (Media[]) theSelectedPrintService.getSupportedAttributeValues(Media.class, theDocFlavor, null );
    if ( theSupportedMediaList == null)
    {
      theSupportedMediaList = new Media[0];
    }
      
    // Non-size media such as trays are filtered out below, so the vector may hold fewer entries
    // than the supported list.
    theMediaNameVector = new Vector<MediaName>( theSupportedMediaList.length );
      
    // Build up a vector containing the renamed MediaSizeName attributes
    for ( int ii = 0;  ii < theSupportedMediaList.length;  ii++)
    {
      if ( theSupportedMediaList[ii] instanceof MediaSizeName)
      {
        theName = ResourceAdministrator.getMediaSizeName((MediaSizeName) theSupportedMediaList[ii], isWithDimensions, true);
        theMediaNameVector.add( new MediaName(theSupportedMediaList[ii], theName));
      }
    }
    
    // Load the new list of media names:
    theMediaNameArray = (MediaName[]) theMediaNameVector.toArray(new MediaName[0]);
    // The names are sorted so the combo box order does not depend on the order the service reports
    // them.
    Arrays.sort(theMediaNameArray);

    // Attempt to preserve the selected item:
    isSelected = theSelectionComboBox.loadMediaNameList(theMediaNameArray, getLastSelectedMedia());
    // When the last choice is missing on the new printer, the printer's default size is used only
    // if it is a size name; otherwise the combo box chooses.
    if ( !isSelected)
    {
      // the last selection wasn't in the new list, so get and check the default:
      theDefaultMedia = (Media) theSelectedPrintService.getDefaultAttributeValue(Media.class );
      if ( theDefaultMedia instanceof MediaSizeName)
      {
        theSelectionComboBox.selectMedia(theDefaultMedia);
      }
    }
    
  }

  
  /**
   * Sets whether the combo box lists the media size with its dimensions
   * as well as text.  By default, the dimensions are included.
   * Setting this value only affects lists built afterwards.
   *  
   * @param isWithDimensions a flag indicating whether to include the dimensions
   * in addition to the text descriptions
   */ 
  public static void setDisplayedWithDimensions(boolean isWithDimensions)
  {
    displayedWithDimensions = isWithDimensions;
  }


  /**
   * Update the paper-size display according to the information in the current 
   * <code>PrintInfoHolder</code>.
   * 
   * @return <code>false</code> if there is no selected media
   * 
   * @see PrintableAreaContainer
   * @see AbstractUpdatablePrintableArea
   */
  public boolean updatePrintOptions(PrintInfoHolder theInfoHolder)
  {
    PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    RequestMediaSizeName theRequestMediaSizeName = null;
    MarginValuesHolder theMarginValues = null;
    MediaName theSelectedMediaName = null;
    Media theAttributeMedia = null;

    theMarginValues = computeMarginValues(thePrintRequestAttributeSet, null);

    // see if there is a valid item selected:
    theSelectedMediaName = (MediaName) getMediaSelectionComboBox().getSelectedItem(); 
    // An empty list after a printer change can leave nothing selected; the user gets a message and
    // the attributes stay unchanged.
    if ( theSelectedMediaName == null )
    {
      JOptionPane.showMessageDialog(null, "No paper size selected");
      return false;
    }
    
    theAttributeMedia = (Media) thePrintRequestAttributeSet.get(Media.class);
    // The plain Media and the RequestMediaSizeName are written together so both lookups in
    // getMediaSizeName agree.
    if ( !theSelectedMediaName.MEDIA.equals(theAttributeMedia))
    {
      thePrintRequestAttributeSet.add(theSelectedMediaName.MEDIA);
      theRequestMediaSizeName = new RequestMediaSizeName((MediaSizeName) theSelectedMediaName.MEDIA);
      thePrintRequestAttributeSet.add(theRequestMediaSizeName);
    }

    // recompute the printing area displays, using the given margin values:
    updatePrintableArea(theInfoHolder, theMarginValues, true, true);
    
    return true;
  }
  


  //////////
  // protected methods
  //////////


  /**
   * Returns the default media size of the given print service (e.g. 
   * <code>Letter</code> or <code>ISO_A4</code>).
   * 
   * @param thePrintService the print service to use
   * @return the default media size
   */
  protected static MediaSizeName getDefaultMediaSizeName(PrintService thePrintService)
  {
    MediaSizeName theMediaSizeName = null; 
    Media theMedia = null;

    theMedia = (Media) thePrintService.getDefaultAttributeValue(Media.class);
    // A default that is a tray or other non-size media falls back to the common size.
    if ( theMedia instanceof MediaSizeName)
    {
      theMediaSizeName = (MediaSizeName) theMedia;
    }
    else
    {
      theMediaSizeName = PrintUtility.DEFAULT_MEDIA_SIZE_NAME; // default to a common one
    }

    return theMediaSizeName;
  }
  
  
  /**
   * Gets the current page size, such as 
   * <code>a4</code> or <code>na-letter</code>, from the 
   * print attribute set. 
   * Uses the set to look for a RequestMediaSizeName attribute; then if it's
   * not found, looks for a Media attribute that is a MediaSizeName.
   * If neither is found, a common default media size is returned.
   * 
   * @param theAttributeSet the set of print attributes to use to determine 
   *                        the current media size
   *
   * @return the media size name for the given attributes
   */
  protected static MediaSizeName getMediaSizeName(AttributeSet theAttributeSet)
  {
    RequestMediaSizeName theRequestMediaSizeName = null;
    MediaSizeName theMediaSizeName = null;
    Media theMedia = null;
    
    // The RequestMediaSizeName takes priority over a plain Media attribute, since the Media
    // category can also hold non-size values.
    theRequestMediaSizeName = (RequestMediaSizeName) theAttributeSet.get(RequestMediaSizeName.class);
    if ( theRequestMediaSizeName != null )
    {
      theMediaSizeName = theRequestMediaSizeName.getMediaSizeName();
    }
    else
    {
      theMedia = (Media) theAttributeSet.get(Media.class);
      if ( theMedia instanceof MediaSizeName)
      {
        theMediaSizeName = (MediaSizeName) theMedia;
      }
      else
      {
        theMediaSizeName = PrintUtility.DEFAULT_MEDIA_SIZE_NAME; // default to a common one
      }
    }
    
    return theMediaSizeName;
  }

  
  @Override
  protected PrintInfoHolder getPrintInfoHolder()
  {
    return printInfoHolder;
  }

  
  
  /**
   * Records the new selection and updates the print options accordingly,
   * including the printable area, once the panel has been initialized.
   * 
   * @param theSelectedMedia the <code>Media</code> object representing the most
   *                         recently selected media in the ComboBox.
   * 
   * @see AbstractMediaSelectionPanel#setLastSelectedMedia
   */
  @Override
  protected void setLastSelectedMedia(Media theSelectedMedia)
  {
    PrintInfoHolder theInfoHolder = getPrintInfoHolder();
    
    // In addition to assigning the last selected media, also
    //   update the print options:
    super.setLastSelectedMedia(theSelectedMedia); 

    // The holder is null until initializePrintOptions runs, so selections made while the list is
    // first filled do not touch any attributes.
    if ( theInfoHolder != null)
    {
      updatePrintOptions(theInfoHolder);
    }
    
  }


  //////////
  // private methods
  //////////
  private void setPrintInfoHolder(PrintInfoHolder theInfoHolder)
  {
    printInfoHolder = theInfoHolder;
  }

}
