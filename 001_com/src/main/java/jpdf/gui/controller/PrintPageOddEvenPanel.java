package jpdf.gui.controller;

import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComboBox;

import jpdf.attribute.PrintPageOddEven;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.component.PrintComponentFactory;
import jpdf.manage.ResourceAdministrator;

//***************************************************************************
// class PrintPageOddEvenPanel
//***************************************************************************
/**
 * A graphical control screen component that permits the user to select
 * to exclude all even or odd pages from the printed page range.
 */
public class PrintPageOddEvenPanel extends AbstractPrintOptionsControllerPanel
{
	/**
	 * Selection item
	 */
	private final String ALL;
	
	/**
	 * Selection item
	 */
	private final String ODD_ONLY;
	
	/**
	 * Selection item
	 */
	private final String EVEN_ONLY;
	
	/**
	 * The user-configurable control for setting this option.
	 */
	private JComboBox printPagesComboBox = null;

	//************************************************************************
	// Constructors
	//************************************************************************
	
	/**
	 * Main constructor for english and for User Interface testing. 
	 */
	public PrintPageOddEvenPanel()
	{
		// Passing a null locale selects the built-in English item texts below.
		this(null, "Include");
	}
	
    /**
     * Optional constructor to internationalize user-visible label.
     * @param theLocale user's locale for display purposes
     */
    public PrintPageOddEvenPanel(Locale theLocale)
    {
        this(theLocale, ResourceAdministrator.getLocalizedString("include"));
    }
    
	// Internationalized constructor for user customized names (in any language)
	public PrintPageOddEvenPanel(Locale theLocale, String theName)
	{
		super(theName);
		// The items are final strings fixed here, before the combo box is built from them, so the
		// box always holds exactly these three instances.
		if (theLocale == null)
		{
			ALL = "All pages in range";
			ODD_ONLY = "Odd pages only";
			EVEN_ONLY = "Even pages only";
		}
		else
		{
			ALL = ResourceAdministrator.getLocalizedString("rangeAll");
			ODD_ONLY = ResourceAdministrator.getLocalizedString("rangeOdd");
			EVEN_ONLY = ResourceAdministrator.getLocalizedString("rangeEven");
		}
		// Lay out the label and the combo box
		PrintComponentFactory.arrangeLabeledComponentContents(this, theName,
			-1, createPrintPagesComboBox(null),
			4);
	}
    
	//************************************************************************
	// Process methods
	//************************************************************************
	
	/**
	 * Initializes print settings in the user interface component and caches
	 * certain settings for use in updating the user interface as necessary
	 * as the print job progresses.
	 */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder)
    {
    	PrintRequestAttributeSet theAttributeSet;
    	PrintPageOddEven thePrintOddEvenAttribute = null;

    	theAttributeSet = theInfoHolder.getAttributeSet();
    	// Note that by default, the combo box is always created at
    	//  "All pages in range", so we only need to set selection
    	//  state for the infrequent options
    	thePrintOddEvenAttribute = (PrintPageOddEven)
    	 theAttributeSet.get(PrintPageOddEven.class);
    	if (thePrintOddEvenAttribute != null)
    	{
    		// PrintPageOddEven values are compared by identity, so any non-null value other than
    		// ODD_ONLY selects the even option.
    		if (thePrintOddEvenAttribute == PrintPageOddEven.ODD_ONLY)
    			getPrintPagesComboBox().setSelectedItem(ODD_ONLY);
    		else
    			getPrintPagesComboBox().setSelectedItem(EVEN_ONLY);
    	}
    }
    
    /**
     * Stores selected print options.
     * The odd or even selection is added as a PrintPageOddEven attribute;
     * selecting all pages removes the attribute.
     */
	@Override
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder)
	{
		PrintRequestAttributeSet theAttributeSet;
		String theSelectedItem = null;

		theAttributeSet = theInfoHolder.getAttributeSet();
		theSelectedItem = (String)getPrintPagesComboBox().getSelectedItem();
		// Identity comparison works only because the combo box holds these same string instances;
		// setting items from equal but distinct strings would fall through to removing the
		// attribute.
		if (theSelectedItem == ODD_ONLY)
			theAttributeSet.add(PrintPageOddEven.ODD_ONLY);
		else if (theSelectedItem == EVEN_ONLY)
			theAttributeSet.add(PrintPageOddEven.EVEN_ONLY);
		else
			theAttributeSet.remove(PrintPageOddEven.class);
		return(true);
	}
	
	//************************************************************************
	// Sub component creation methods
	//************************************************************************
	
	/**
	 * Creates single combo box display
	 */
	private JComboBox createPrintPagesComboBox(
		Locale theLocale)
	{
		// The locale argument is unused; item order here fixes ALL as the initial selection that
		// initializePrintOptions depends on.
		printPagesComboBox = new JComboBox(new String[]{ALL, ODD_ONLY, EVEN_ONLY});
		return(printPagesComboBox);
	}

	//************************************************************************
	// Control panel instance variables
	//************************************************************************
	
	private JComboBox getPrintPagesComboBox()
	{
		return(printPagesComboBox);
	}
}
