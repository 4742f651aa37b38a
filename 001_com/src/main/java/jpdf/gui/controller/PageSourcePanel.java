package jpdf.gui.controller;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;

import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * A graphical control screen component that permits the user to choose from
 * among multiple sources of paper, for the pages to be printed.
 * This component remembers the last selected paper tray as the suggested
 * selection.
 */
public class PageSourcePanel extends AbstractMediaSelectionPanel
{
	/**
	 * Main constructor.
	 * @param theLabelWidth preferred label width for layout
	 */
	public PageSourcePanel(int theLabelWidth)
	{
		// User interface label source is always unlocalized
		super("Source", theLabelWidth);
	}
	
    /**
     * Optional constructor to internationalize user-visible label.
     * @param theLocale user's locale for display purposes
     * @param theLabelWidth preferred label width for layout
     */
    public PageSourcePanel(Locale theLocale, int theLabelWidth)
    {
        // The locale argument is not read here; the label comes from the resource lookup alone, so
        // its language follows whatever locale the resource administrator is set to.
        super(ResourceAdministrator.getLocalizedString("label.source"),
        		theLabelWidth);
    }
    
    /**
     * Alternative constructor for custom user-visible label.
     * @param theName custom name to give user-visible label
     * @param theLabelWidth preferred label width for layout
     */
    public PageSourcePanel(String theName, int theLabelWidth)
    {
        super(theName, theLabelWidth);
    }
    
    //------------------------  Controller Logic  ------------------------
    
    /**
     * Initializes print settings in the user interface component and caches
     * certain settings for use in updating the user interface as necessary
     * as the print job progresses.
     * If the Media attribute of the print settings is a MediaTray, it is
     * cached as the suggested selection.
     */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder)
    {
    	// Prepare settings from last print session
		PrintRequestAttributeSet thePrintRequestAttributeSet;
		Media theMedia = null;
		
		thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		// Get media that was last selected by user, if any
		theMedia = (Media)thePrintRequestAttributeSet.get(Media.class);
		// An instanceof test is false for null, so a missing Media attribute or a non-tray Media,
		// such as a paper size, leaves the suggested selection unchanged.
		if (theMedia instanceof MediaTray)
			setLastSelectedMedia(theMedia);
		// Add self as observer for print service changes, to keep screen
		//  up to date
		theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
    }    

    /**
     * Updates available settings with each change to the target print service.
     * The paper sources supported by the newly selected print service are
     * listed, sorted, behind an automatic selection choice.
     */
	@Override
	public void selectedPrintService(PrintInfoHolder theInfoHolder)
	{
		PrintService theSelectedPrintService;
		DocFlavor theDocFlavor;
		MediaSelectionComboBox theSelectionComboBox;
		Vector theMediaNameVector = null;
		MediaName[] theMediaNameArray = null;
		Media[] theSupportedMediaList = null;
		MediaName thePrefixMediaName = null;
		Media theDefaultMedia = null;
		String theName = null;
		boolean isSelected = false;

		theSelectedPrintService = theInfoHolder.getSelectedPrintService();
		theDocFlavor = theInfoHolder.getDocFlavor();
		theSelectionComboBox = getMediaSelectionComboBox();

		// Only MediaTray values are kept below; paper sizes and names reported under the same
		// Media category are skipped, so the vector may end up smaller than its initial capacity
		// or empty.
		theSupportedMediaList = (Media[])theSelectedPrintService.
				getSupportedAttributeValues(Media.class, theDocFlavor, null);
		if (theSupportedMediaList == null)
			theSupportedMediaList = new Media[0];
		theMediaNameVector = new Vector(theSupportedMediaList.length);
		for(int ii = 0; ii < theSupportedMediaList.length; ii++)
		{
			if (theSupportedMediaList[ii] instanceof MediaTray)
			{
				theName = ResourceAdministrator.getMediaSourceName(
					(MediaTray)theSupportedMediaList[ii]);
				theMediaNameVector.add(new MediaName(theSupportedMediaList[ii],
					theName));
			}
		}
		theMediaNameArray = (MediaName[])
			theMediaNameVector.toArray(new MediaName[0]);
		// Sorting relies on MediaName's natural ordering; an empty array is allowed and leaves
		// only the automatic choice in the list.
		Arrays.sort(theMediaNameArray);
		
		// Create the always-suggested automatic choice
		theName = ResourceAdministrator.getMediaSourceNameAutoSelect();
		// A null media marks the automatic choice, and updatePrintOptions relies on that null to
		// clear any stored tray instead of adding one.
		thePrefixMediaName = new MediaName(null, theName);
		// Attempt to select appropriate item in combo box
		isSelected = theSelectionComboBox.loadMediaNameList(
				thePrefixMediaName, theMediaNameArray, getLastSelectedMedia());
		// When the remembered tray is absent from this service's list, fall back to the service
		// default, but only if that default is itself a tray; otherwise the combo box keeps
		// whatever loadMediaNameList chose.
		if (!isSelected)
		{
			theDefaultMedia = (Media)theSelectedPrintService.
					getDefaultAttributeValue(Media.class);
			// Only proceed if default media is a paper tray
			if (theDefaultMedia instanceof MediaTray)
				theSelectionComboBox.selectMedia(theDefaultMedia);
		}
	}
	
    /**
     * Stores selected print options.
     * The Media attribute is only updated if the selection differs from it.
     * If the user selects a non-paper selection, such as an automatic
     * selection, then no MediaTray value will be added.
     */
	@Override
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder)
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet;
		MediaName theSelectedMediaName = null;
		Media theAttributeMedia = null;
		
		theSelectedMediaName = (MediaName)getMediaSelectionComboBox().
			getSelectedItem();
		
		// Update the Media attribute
		thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		theAttributeMedia = (Media)thePrintRequestAttributeSet.
			get(Media.class);
		// Is there a paper selection?
		if (theSelectedMediaName.MEDIA != null)
		{
			// Has the paper selection changed?
			if (!theSelectedMediaName.MEDIA.equals(theAttributeMedia))
			{
				// Update attributes with new value
				thePrintRequestAttributeSet.add(theSelectedMediaName.MEDIA);
			}
		}
		else if (theAttributeMedia instanceof MediaTray)
		{
			// Automatic choice: drop a tray remembered from an earlier session
			thePrintRequestAttributeSet.remove(Media.class);
		}
		// Tray selection cannot be malformed, so this always reports success.
		return(true);
	}
}
