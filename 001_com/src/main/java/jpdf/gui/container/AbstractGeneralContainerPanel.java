/*
 * Builds the Swing panels that group printer and page-range option controllers for subclasses of
 * the container panel. Each protected create method takes PrintOptionsController instances, pulls
 * their display components and arranges them in BorderLayout, GridLayout, FlowLayout or ColLayout
 * panels, mostly with 7-pixel gaps. The printer-icon builders cast the selection controller to
 * AbstractPrinterIconSelectionPanel and hand the bottom strip to private helpers that add its
 * optional properties button and any print-to-file and file-type components. Label widths are set
 * through setControllerLabelWidths before any component is added, and that step casts the
 * controllers to AbstractPrintOptionsPanel. The titled border text comes from
 * ResourceAdministrator when a locale is given, otherwise a fixed English string is used.
 */
package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.AbstractPrinterIconSelectionPanel;
import jpdf.gui.controller.PrintPageMultiRangePanel;
import jpdf.gui.controller.PrintPageRangePanel;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.ColLayout;

/**
 * This class is the parent (or super) class of all PrintOptionsController implementations that need to have 
 * various shared utility methods (but not constructors).
 *
*/
public abstract class AbstractGeneralContainerPanel extends AbstractPrintOptionsContainerPanel
{
	/**
	 * Minimum constructor.  Calls the superclass method of the same signature.
	 * 
	 * @param theName
	 * @param thePrintOptionsControllerList
	 */
	public AbstractGeneralContainerPanel(String theName, PrintOptionsController[] thePrintOptionsControllerList)
    {
        // The controller array goes to the superclass; the create methods below work only on the
        // controllers passed to them as arguments.
        super(theName, thePrintOptionsControllerList);
    }

	/**
	 * Returns a panel with dynamic or printer icons, and a bottom panel with the printer info and a printer 
	 * properties button.
	 * 
	 * @param thePrinterSelectionPanel
	 * @param thePrinterInfoPanel
	 * @param theLocale
	 * @return
	 */
	protected JPanel createPrinterIconsPanel(PrintOptionsController thePrinterSelectionPanel, 
	                                         PrintOptionsController thePrinterInfoPanel,
	                                         Locale theLocale)
	{
	    AbstractPrinterIconSelectionPanel theSelectionPanel = null;
	    JPanel theContentPanel = null;
	    String thePanelTitle = null;
	    
	    // Reads the info panel's own label width and sets it back; a controller that is not an
	    // AbstractPrintOptionsPanel fails here with a ClassCastException before any panel is
	    // built.
	    setControllerLabelWidths(thePrinterInfoPanel);
	    
	    // Only the null test uses the locale: any non-null locale selects the resource lookup, and
	    // the locale object itself is not passed to getLocalizedString.
	    if (theLocale == null)
	        thePanelTitle = "Print Service";
	    else
	        thePanelTitle = ResourceAdministrator.getLocalizedString("printService");
	    
	    theContentPanel = new JPanel(new BorderLayout(7, 7));
	    theContentPanel.setBorder(BorderFactory.createTitledBorder(thePanelTitle));
	    // The selection controller must be an AbstractPrinterIconSelectionPanel or this cast
	    // throws; its scroll pane sits in CENTER, so it takes any extra space when the dialog
	    // grows.
	    theSelectionPanel = (AbstractPrinterIconSelectionPanel) thePrinterSelectionPanel;
	    theContentPanel.add(theSelectionPanel.createContainingScrollPane(), BorderLayout.CENTER);
	    // The SOUTH strip holds the printer info and, when the selection panel has one, its
	    // properties button to the east.
	    theContentPanel.add(createPrinterInfoPropertiesPanel(thePrinterSelectionPanel, thePrinterInfoPanel), BorderLayout.SOUTH);
	    
	    return theContentPanel;
	}
	
	/**
	 * Same layout as the two-controller version, except that the south strip also carries the
	 * print-to-file component in the column east of the info panel.
	 */
	protected JPanel createPrinterIconsPanel(PrintOptionsController thePrinterSelectionPanel, 
	                                         PrintOptionsController thePrintToFilePanel,
	                                         PrintOptionsController thePrinterInfoPanel,
	                                         Locale theLocale)
	{
	    AbstractPrinterIconSelectionPanel theSelectionPanel = null;
	    JPanel theContentPanel = null;
	    String thePanelTitle = null;
	    
	    setControllerLabelWidths(thePrinterInfoPanel);
	    
	    if (theLocale == null)
	        thePanelTitle = "Print Service";
	    else
	        thePanelTitle = ResourceAdministrator.getLocalizedString("printService");
	    
	    theContentPanel = new JPanel(new BorderLayout(7, 7));
	    theContentPanel.setBorder(BorderFactory.createTitledBorder(thePanelTitle));
	    theSelectionPanel = (AbstractPrinterIconSelectionPanel) thePrinterSelectionPanel;
	    theContentPanel.add(theSelectionPanel.createContainingScrollPane(), BorderLayout.CENTER);
	    // The helper places the properties button and the print-to-file component together in one
	    // column to the right of the info panel.
	    theContentPanel.add(createPrinterInfoPropertiesToFilePanel(thePrinterSelectionPanel, thePrintToFilePanel, thePrinterInfoPanel), BorderLayout.SOUTH);
	    
	    return theContentPanel;
	}
	
/**
 * Variant with a file-type controller as well; the helper it uses puts the info panel at the left
 * and right-aligns the to-file and file-type column next to the properties button.
 */
protected JPanel createPrinterIconsPanel(PrintOptionsController thePrinterSelectionPanel, 
                                         PrintOptionsController thePrintToFilePanel,
                                         PrintOptionsController theFileTypePanel,
                                         PrintOptionsController thePrinterInfoPanel,
                                         Locale theLocale)
    {
        AbstractPrinterIconSelectionPanel theSelectionPanel = null;
        JPanel theContentPanel = null;
        JPanel theInfoPanel = null;
        String thePanelTitle = null;
        
        setControllerLabelWidths(thePrinterInfoPanel);
        
        if (theLocale == null)
            thePanelTitle = "Print Service";
        else
            thePanelTitle = ResourceAdministrator.getLocalizedString("printService");
        
        theContentPanel = new JPanel(new BorderLayout(7, 7));
        theContentPanel.setBorder(BorderFactory.createTitledBorder(thePanelTitle));
        theSelectionPanel = (AbstractPrinterIconSelectionPanel) thePrinterSelectionPanel;
        theContentPanel.add(theSelectionPanel.createContainingScrollPane(), BorderLayout.CENTER);
        
        // The south strip is built separately so its layout differs from the three-controller
        // form: info in WEST instead of CENTER.
        theInfoPanel = createPrinterInfoPropertiesToFilePanel(thePrinterSelectionPanel, thePrintToFilePanel, theFileTypePanel, thePrinterInfoPanel);
        theContentPanel.add(theInfoPanel, BorderLayout.SOUTH);
        
        return theContentPanel;
    }
	
	/**
	 * Returns a panel with the printer selection component on top and the printer info component below it.
	 * 
	 * @param thePrinterSelectionPanel
	 * @param thePrinterInfoPanel
	 * @param theLocale
	 * @return
	 */
	protected JPanel createPrinterPanel(PrintOptionsController thePrinterSelectionPanel, 
	                                    PrintOptionsController thePrinterInfoPanel,
	                                    Locale theLocale)
	{
	    JPanel theContentPanel = new JPanel(new BorderLayout(7, 7));
	    String thePanelTitle = null;
	    
	    // Both panels get the larger of their two label widths, so their label columns line up;
	    // for example widths of 80 and 95 both become 95.
	    setControllerLabelWidths(thePrinterSelectionPanel, thePrinterInfoPanel);
	    
	    if (theLocale == null)
	        thePanelTitle = "Print Service";
	    else
	        thePanelTitle = ResourceAdministrator.getLocalizedString("printService");
	    
	    theContentPanel.setBorder(BorderFactory.createTitledBorder(thePanelTitle));
	    // NORTH keeps the selection component at its preferred height, and the info component in
	    // CENTER takes the remaining space.
	    theContentPanel.add(thePrinterSelectionPanel.getDisplayComponent(), BorderLayout.NORTH);
	    theContentPanel.add(thePrinterInfoPanel.getDisplayComponent(), BorderLayout.CENTER);
	    
	    return theContentPanel;
	}
	
	/**
	 * Same as the two-controller version, with the print-to-file component placed east of the info
	 * component.
	 */
	protected JPanel createPrinterPanel(PrintOptionsController thePrinterSelectionPanel, 
                                        PrintOptionsController thePrintToFilePanel,
                                        PrintOptionsController thePrinterInfoPanel,
                                        Locale theLocale)
    {
        JPanel theContentPanel = new JPanel(new BorderLayout(7, 7));
        String thePanelTitle = null;
        
        setControllerLabelWidths(thePrinterSelectionPanel, thePrinterInfoPanel);
        
        if (theLocale == null)
            thePanelTitle = "Print Service";
        else
            thePanelTitle = ResourceAdministrator.getLocalizedString("printService");
        
        theContentPanel.setBorder(BorderFactory.createTitledBorder(thePanelTitle));
        theContentPanel.add(thePrinterSelectionPanel.getDisplayComponent(), BorderLayout.NORTH);
        // No properties button is used here; the selection controller is not cast to the icon
        // type, so any AbstractPrintOptionsPanel works.
        theContentPanel.add(createPrinterInfoToFilePanel(thePrintToFilePanel, thePrinterInfoPanel), BorderLayout.CENTER);
        
        return theContentPanel;
    }
/**
 * Variant that also shows the file-type controller, stacked under the print-to-file component in a
 * column east of the info component.
 */
protected JPanel createPrinterPanel(PrintOptionsController thePrinterSelectionPanel, 
                                    PrintOptionsController thePrintToFilePanel,
                                    PrintOptionsController theFileTypePanel,
                                    PrintOptionsController thePrinterInfoPanel,
                                    Locale theLocale)
{
    JPanel theContentPanel = new JPanel(new BorderLayout(7, 7));
    JPanel theInfoPanel = null;
    String thePanelTitle = null;
    
    // Only the selection and info panels are width-matched; the to-file and file-type panels keep
    // their own label widths.
    setControllerLabelWidths(thePrinterSelectionPanel, thePrinterInfoPanel);
    
    if (theLocale == null)
        thePanelTitle = "Print Service";
    else
        thePanelTitle = ResourceAdministrator.getLocalizedString("printService");
    
    theContentPanel.setBorder(BorderFactory.createTitledBorder(thePanelTitle));
    theContentPanel.add(thePrinterSelectionPanel.getDisplayComponent(), BorderLayout.NORTH);
    
    theInfoPanel = createPrinterInfoToFilePanel(thePrintToFilePanel, theFileTypePanel, thePrinterInfoPanel);
    theContentPanel.add(theInfoPanel, BorderLayout.CENTER);
    
    return theContentPanel;
}

	/**
	 * Returns the page range option panel side by side the number of copies option panel.  
	 * 
	 * @param theRangePanel
	 * @param theCopyPanel
	 * @param isWithPageMultiRange    Whether a multi-range panel will be passed in or not.
	 * @return
	 */
	protected JPanel createRangeCopyOptionsPanel(PrintOptionsController theRangePanel, PrintOptionsController theCopyPanel,
	                                             boolean isWithPageMultiRange)
	{
		JPanel theOptionsPanel = null;
		
		// With a multi-range panel, the range sits in CENTER and absorbs extra width while copies
		// stays at preferred width in EAST; otherwise GridLayout(1, 2) splits the width equally
		// between the two.
		if (isWithPageMultiRange)
		{
			theOptionsPanel = new JPanel(new BorderLayout(7, 7));
			theOptionsPanel.add(theRangePanel.getDisplayComponent(), BorderLayout.CENTER);
			theOptionsPanel.add(theCopyPanel.getDisplayComponent(), BorderLayout.EAST);
		}
		else
		{
			theOptionsPanel = new JPanel(new GridLayout(1, 2, 7, 0));
			theOptionsPanel.add(theRangePanel.getDisplayComponent());
			theOptionsPanel.add(theCopyPanel.getDisplayComponent());
		}
		
		return theOptionsPanel;
	}
	
	/**
	 * Returns the range panel, then the odd/even choice panel below it, and a copies panel alongside.  
	 * 
	 * @param theRangePanel
	 * @param theCopyPanel
	 * @param theOddEvenPanel
	 * @param isWithPageMultiRange    Whether a multi-range panel will be passed in or not.
	 * @return
	 */
	protected JPanel createRangeCopyOptionsPanel(PrintOptionsController theRangePanel, PrintOptionsController theCopyPanel, 
																			        PrintOptionsController theOddEvenPanel,
																			       boolean isWithPageMultiRange)
	{
		// Left-aligned flow wrapper, 7 pixels horizontal and 2 vertical gap, so the odd/even
		// control does not stretch to the range panel's width.
		JPanel theOddEvenDisplayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 7, 2));
		JPanel theOptionsPanel = null;
		
		theOddEvenDisplayPanel.add(theOddEvenPanel.getDisplayComponent());
		
		// The flag picks the cast: true needs a PrintPageMultiRangePanel and false a
		// PrintPageRangePanel, and a controller of the other type throws a ClassCastException.
		if (isWithPageMultiRange)
		{
			theOptionsPanel = new JPanel(new BorderLayout(7, 7));
			((PrintPageMultiRangePanel) theRangePanel).addComponentBelow(theOddEvenDisplayPanel);
			// The odd/even wrapper is handed to the range panel before its display component is
			// fetched and added, so it appears inside the range area rather than beside it.
			theOptionsPanel.add(theRangePanel.getDisplayComponent(), BorderLayout.CENTER);
			theOptionsPanel.add(theCopyPanel.getDisplayComponent(), BorderLayout.EAST);
		}
		else
		{
			theOptionsPanel = new JPanel(new GridLayout(1, 2, 7, 0));
			((PrintPageRangePanel) theRangePanel).addComponentBelow(theOddEvenDisplayPanel);
			theOptionsPanel.add(theRangePanel.getDisplayComponent());
			theOptionsPanel.add(theCopyPanel.getDisplayComponent());
		}
		
		return theOptionsPanel;
	}
	
	/**
	 * Returns a panel with the printer info panel in the center and, to the East, the selection panel's 
	 * properties button, if it has one.
	 * 
	 * @param thePrinterSelectionPanel
	 * @param thePrinterInfoPanel
	 * @return
	 */
	private JPanel createPrinterInfoPropertiesPanel(PrintOptionsController thePrinterSelectionPanel, 
	                                                PrintOptionsController thePrinterInfoPanel)
	{
	    AbstractPrinterIconSelectionPanel theSelectionPanel = (AbstractPrinterIconSelectionPanel) thePrinterSelectionPanel;
	    JButton thePropertiesButton = null;
	    // Horizontal gap 7 and vertical gap 0: the strip only ever uses the CENTER and EAST
	    // regions side by side.
	    JPanel theInfoPanel = new JPanel(new BorderLayout(7, 0));
	    JPanel theInnerPanel = null;
	    
	    theInfoPanel.add(thePrinterInfoPanel.getDisplayComponent(), BorderLayout.CENTER);
	    thePropertiesButton = theSelectionPanel.getPropertiesButton();
	    // When the selection panel has no properties button, EAST stays empty and the info
	    // component fills the whole strip.
	    if (thePropertiesButton != null)
	    {
	    		// The button goes into its own ColLayout panel instead of directly into EAST, the
	    		// same wrapping the other helpers use for that column.
	    		theInnerPanel = new JPanel(new ColLayout(1, 7));
	        theInnerPanel.add(thePropertiesButton);
	        theInfoPanel.add(theInnerPanel, BorderLayout.EAST);
	    }
	    
	    return theInfoPanel;
	}
	
	private JPanel createPrinterInfoPropertiesToFilePanel(PrintOptionsController thePrinterSelectionPanel, 
	                                                      PrintOptionsController thePrintToFilePanel,
	                                                      PrintOptionsController thePrinterInfoPanel)
	{
	    AbstractPrinterIconSelectionPanel theSelectionPanel = (AbstractPrinterIconSelectionPanel) thePrinterSelectionPanel;
	    JButton thePropertiesButton = null;
	    JPanel theInfoPanel = new JPanel(new BorderLayout(7, 0));
	    JPanel theInnerPanel = null;
	    
	    // Unlike the two-controller helper, the column is always created and placed in EAST,
	    // because the print-to-file component must appear whether or not a properties button
	    // exists.
	    theInnerPanel = new JPanel(new ColLayout(1, 7));
	    thePropertiesButton = theSelectionPanel.getPropertiesButton();
	    if (thePropertiesButton != null)
	        theInnerPanel.add(thePropertiesButton);
	    // Added after the optional button, so the column reads button then print-to-file, or
	    // print-to-file alone.
	    theInnerPanel.add(thePrintToFilePanel.getDisplayComponent());
	    
	    theInfoPanel.add(thePrinterInfoPanel.getDisplayComponent(), BorderLayout.CENTER);
	    theInfoPanel.add(theInnerPanel, BorderLayout.EAST);
	    
	    return theInfoPanel;
	}
	
private JPanel createPrinterInfoPropertiesToFilePanel(PrintOptionsController thePrinterSelectionPanel, 
                                                      PrintOptionsController thePrintToFilePanel,
                                                      PrintOptionsController theFileTypePanel,
                                                      PrintOptionsController thePrinterInfoPanel)
{
    AbstractPrinterIconSelectionPanel theSelectionPanel = null;
    JButton thePropertiesButton = null;
    JPanel theContentPanel = null;
    JPanel theInnerPanel = null;
    
    theContentPanel = new JPanel(new BorderLayout(7, 0));
    // The info component takes WEST at its preferred width, leaving CENTER free for the
    // right-aligned to-file column.
    theContentPanel.add(thePrinterInfoPanel.getDisplayComponent(), BorderLayout.WEST);
    
    // FlowLayout RIGHT with zero gaps pushes the to-file column against the east edge of CENTER,
    // next to the properties button when one is present.
    theInnerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    theInnerPanel.add(createToFilePanel(thePrintToFilePanel, theFileTypePanel));
    theContentPanel.add(theInnerPanel, BorderLayout.CENTER);
    
    theSelectionPanel = (AbstractPrinterIconSelectionPanel) thePrinterSelectionPanel;
    thePropertiesButton = theSelectionPanel.getPropertiesButton();
    if (thePropertiesButton != null)
    {
        // Reusing theInnerPanel for the button column leaves the flow panel already added to
        // CENTER in place; only the reference changes.
        theInnerPanel = new JPanel(new ColLayout(1, 7));
        theInnerPanel.add(thePropertiesButton);
        theContentPanel.add(theInnerPanel, BorderLayout.EAST);
    }
    
    return theContentPanel;
}
	
private JPanel createPrinterInfoToFilePanel(PrintOptionsController thePrintToFilePanel, PrintOptionsController thePrinterInfoPanel)
    {
	    // Info in CENTER grows with the strip; the print-to-file component in EAST keeps its
	    // preferred width.
	    JPanel theContentPanel = new JPanel(new BorderLayout(7, 0));
        
        theContentPanel.add(thePrinterInfoPanel.getDisplayComponent(), BorderLayout.CENTER);
        theContentPanel.add(thePrintToFilePanel.getDisplayComponent(), BorderLayout.EAST);
        
        return theContentPanel;
    }
	
private JPanel createPrinterInfoToFilePanel(PrintOptionsController thePrintToFilePanel,
                                            PrintOptionsController theFileTypePanel,
                                            PrintOptionsController thePrinterInfoPanel)
{
    JPanel theContentPanel = new JPanel(new BorderLayout(7, 0));
    
    theContentPanel.add(thePrinterInfoPanel.getDisplayComponent(), BorderLayout.CENTER);
    // The to-file column from createToFilePanel replaces the single print-to-file component used
    // by the two-argument version.
    theContentPanel.add(createToFilePanel(thePrintToFilePanel, theFileTypePanel), BorderLayout.EAST);
    
    return theContentPanel;
}

private JPanel createToFilePanel(PrintOptionsController thePrintToFilePanel, PrintOptionsController theFileTypePanel)
{
    // ColLayout is created with its no-argument constructor here, so spacing differs from the
    // ColLayout(1, 7) button columns; print-to-file is stacked first and file-type second.
    JPanel theToFilePanel = new JPanel(new ColLayout());
    
    theToFilePanel.add(thePrintToFilePanel.getDisplayComponent());
    theToFilePanel.add(theFileTypePanel.getDisplayComponent());
    
    return theToFilePanel;
}
	
	/** Sets the label preferred width of the given panel to its current label preferred width. */
	private void setControllerLabelWidths(PrintOptionsController thePrinterInfoPanel)
	{
	    // Reads the width and writes the same value back; any change comes from
	    // setLabelPreferredWidth itself, which also throws if the controller is not an
	    // AbstractPrintOptionsPanel.
	    int thePreferredWidth = 0;
	    
	    thePreferredWidth = ((AbstractPrintOptionsPanel) thePrinterInfoPanel).getLabelPreferredWidth();
	    ((AbstractPrintOptionsPanel) thePrinterInfoPanel).setLabelPreferredWidth(thePreferredWidth);
	}

	/** Sets the label preferred width of both given panels to the larger of their two label preferred widths.  This makes the labels of the two components match up in alignment, but with only the minimum overall size needed. */
	private static void setControllerLabelWidths(PrintOptionsController thePrinterSelectionPanel, 
	                                             PrintOptionsController thePrinterInfoPanel)
	{
	    // theWidth starts at 0 and only grows, so the result is the maximum of the two widths with
	    // a floor of 0; for example -5 and 60 give 60 to both panels.
	    int thePreferredWidth = 0;
	    int theWidth = 0;
	    
	    thePreferredWidth = ((AbstractPrintOptionsPanel) thePrinterSelectionPanel).getLabelPreferredWidth();
	    if (thePreferredWidth > theWidth)
	    	theWidth = thePreferredWidth;
	    
	    thePreferredWidth = ((AbstractPrintOptionsPanel) thePrinterInfoPanel).getLabelPreferredWidth();
	    if (thePreferredWidth > theWidth)
	    	theWidth = thePreferredWidth;
	    
	    ((AbstractPrintOptionsPanel) thePrinterSelectionPanel).setLabelPreferredWidth(theWidth);
	    ((AbstractPrintOptionsPanel) thePrinterInfoPanel).setLabelPreferredWidth(theWidth);
	}
}
