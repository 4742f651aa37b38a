package jpdf.gui.container;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.ArrayList;

import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.InputDataException;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.PrintServiceSetter;
import jpdf.gui.PrintableViewer;
import jpdf.gui.preview.AbstractViewControlPanel;

/**
 * This class is the parent (or super) class of all PrintOptionsController implementations that serve as containers for,
 * and manage, smaller, specialized PrintOptionsController objects.  It and its subclasses collectively exemplify the 
 * Composite design pattern.
 *
 * @see jpdf.gui.AbstractPrintOptionsPanel
 * @see jpdf.gui.PrintOptionsController
*/
public abstract class AbstractPrintOptionsContainerPanel extends AbstractPrintOptionsPanel
{
    /**
     * This array is held by reference, not copied, so later changes the caller makes to the array
     * are seen by every lookup and loop here. Every loop below assumes it is non-null.
     */
    private PrintOptionsController[] printOptionsControllerList = null;
    
    /**
     * Minimum constructor.  Calls the superclass method of the same signature.
     * 
     * @param theName
     * @param thePrintOptionsControllerList
     */
    public AbstractPrintOptionsContainerPanel(String theName, PrintOptionsController[] thePrintOptionsControllerList)
    {
        super(theName);
        
        printOptionsControllerList = thePrintOptionsControllerList;
    }

    public PrintableViewer getPrintableViewer()
	{
		return (PrintableViewer) getPrintOptionsController(PrintableViewer.class);
	}
    
    public PrintOptionsController getPrintOptionsController(Class theClass)
    {
        PrintOptionsController[] theControllerList = getPrintOptionsControllerList();
        PrintOptionsController theInstance = null;
        
        // This is a depth-first search in array order, and the first match wins. A container that
        // matches theClass itself is returned as is and is not searched.
        for (int ii = 0; ii < theControllerList.length; ii++)
    	{
            if (theClass.isInstance(theControllerList[ii]))
    		{
                theInstance = theControllerList[ii];
                break;
    		}
    		else if (theControllerList[ii] instanceof AbstractPrintOptionsContainerPanel)
    		{
                // A null result from a nested container must not end the search, so the loop goes
                // on to later siblings; returning straight away only on success avoids overwriting
                // a find.
                theInstance = ((AbstractPrintOptionsContainerPanel) theControllerList[ii]).getPrintOptionsController(theClass);
                if (theInstance != null)
                    return theInstance;
    		}
    	}
        
        return theInstance;
    }
    
    public PrintOptionsController[] getPrintOptionsControllerList()
    {
        return printOptionsControllerList;
    }
    
    public Object[] getPrintOptionsControllerList(Class theClass)
    {
        PrintOptionsController[] theControllerList = getPrintOptionsControllerList();
        Object[] theReturnList = null;
        ArrayList theArrayList = new ArrayList(4);
        int theArraySize = 0;
        
        // Unlike getPrintOptionsController, this loop has no null check for array entries, though
        // a null entry only fails both tests and is skipped.
        for (int ii = 0; ii < theControllerList.length; ii++)
        {
            if (theClass.isInstance(theControllerList[ii]))
            {
                theArrayList.add(theControllerList[ii]);
            }
            else if (theControllerList[ii] instanceof AbstractPrintOptionsContainerPanel)
            {
                // Nested containers add every match at any depth, including the containers
                // themselves and their children, while at this top level a matching container's
                // children are skipped.
                findControllerListRecursive((AbstractPrintOptionsContainerPanel) theControllerList[ii], theClass, theArrayList);
            }
        }
        
        theArraySize = theArrayList.size();
        if (theArraySize > 0)
        {
            // The array is created with the runtime component type theClass, so callers can cast
            // the result to, for example, PrintableViewer[]. The result is null, never an empty
            // array, when nothing matches.
            theReturnList = (Object[]) Array.newInstance(theClass, theArraySize);
            theReturnList = theArrayList.toArray(theReturnList);
        }
        else
            theReturnList = null;
        
        return theReturnList;
    }
    
    public PrintServiceSetter getPrintServiceSetter()
	{
		return (PrintServiceSetter) getPrintOptionsController(PrintServiceSetter.class);
	}
    
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder)
    {
        PrintOptionsController[] thePrintOptionsControllerList = getPrintOptionsControllerList();
        
        for (int ii = 0; ii < thePrintOptionsControllerList.length; ii++)
        {
        	// Null entries are allowed in the list and are skipped here, in
        	// setAllControllersEnabled, in updatePrintOptions and when display components are
        	// added.
        	if (thePrintOptionsControllerList[ii] != null)
        	    thePrintOptionsControllerList[ii].initializePrintOptions(theInfoHolder);
        }
    }
    
    public void setAllControllersEnabled(boolean isEnabled, boolean isToIncludePreviewControllers)
    {
        PrintOptionsController[] theControllerList = getPrintOptionsControllerList();
        
        for (int ii = 0; ii < theControllerList.length; ii++)
    	{
        	if (theControllerList[ii] != null)
        	{
        	    // Containers are recursed into instead of disabled as a whole, so the preview
        	    // exclusion also applies to their children.
        	    if (theControllerList[ii] instanceof AbstractPrintOptionsContainerPanel)
        	    {
            		((AbstractPrintOptionsContainerPanel) theControllerList[ii]).setAllControllersEnabled(isEnabled, isToIncludePreviewControllers);
        	    }
            	else if (isToIncludePreviewControllers || (! (theControllerList[ii] instanceof AbstractViewControlPanel)))
            		((Component) theControllerList[ii]).setEnabled(isEnabled);
        	}
    	}
    }
    
    @Override
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) throws InputDataException
    {
        PrintOptionsController[] thePrintOptionsControllerList = getPrintOptionsControllerList();
        boolean isToProceed = true;
        
        for (int ii = 0; ii < thePrintOptionsControllerList.length; ii++)
        {
        	if (thePrintOptionsControllerList[ii] != null)
        	{
        	    // The first controller that returns false stops the loop, so later controllers are
        	    // not updated. An InputDataException from any of them propagates out at once.
        	    isToProceed = thePrintOptionsControllerList[ii].updatePrintOptions(theInfoHolder);
        		if (! isToProceed)
        			break;
        	}
        		
        }
        
        return isToProceed;
    }
    
    /** Invokes {@link #addPrintOptionDisplayComponents(JPanel, int, int) addPrintOptionDisplayComponents} using "this" instance of AbstractPrintOptionContainerPanel (a JPanel), and with all possible subcomponents. */
    protected void addPrintOptionDisplayComponents()
    {
        // 9999 is an "all" sentinel; the method clamps it to the last index.
        addPrintOptionDisplayComponents(this, 0, 9999);
    }
    
    /** Invokes {@link #addPrintOptionDisplayComponents(JPanel, int, int) addPrintOptionDisplayComponents}, using all subcomponents.
     * 
     * @param thePanel    The panel to which the subcomponents should be added.
     */
    protected void addPrintOptionDisplayComponents(JPanel thePanel)
    {
        addPrintOptionDisplayComponents(thePanel, 0, 9999);
    }
    
    /** Adds the graphical components of the print option panels subcomponents to the given JPanel, in the order they appear in the {@link #printOptionsControllerList printOptionsControllerList}, 
     * adding only those at the given start index, or subsequent index, and up to the given end index.  If a value for the end index is given that is beyond the last index, all components will be added.
     *
     * @param thePanel    The panel to which the subcomponents should be added.
     * @param theStartIndex    The index of the first subcomponent to add, typically 0 for the first one.
     * @param theEndIndex    The index of the last subcomponent to add, can be 9999 (or whatever beyond the last array index is given) to add them all.
     */
    protected void addPrintOptionDisplayComponents(JPanel thePanel, int theStartIndex, int theEndIndex)
    {
        PrintOptionsController[] thePrintOptionsControllerList = getPrintOptionsControllerList();
        int theLastIndex = thePrintOptionsControllerList.length - 1;
        
        // Only the end index is clamped. A negative start index makes the array access throw, and
        // a start index above the end index adds nothing.
        if (theEndIndex > theLastIndex)
            theEndIndex = theLastIndex;
        
        for (int ii = theStartIndex; ii <= theEndIndex; ii++)
        {
        	if (thePrintOptionsControllerList[ii] != null)
        		thePanel.add(thePrintOptionsControllerList[ii].getDisplayComponent());
        }
    }
    
    /** This method is called by the version of {@link #getPrintOptionsControllerList(Class) getPrintOptionsControllerList} whose argument is a Class object.  It recursively goes through all subcomponent PrintOptionsController implementations, and adds all such whose "isInstance" method of the given class is true, to the passed in ArrayList. */
    private static void findControllerListRecursive(AbstractPrintOptionsContainerPanel theContainer, Class theClass, ArrayList theArrayList)
    {
        PrintOptionsController[] theControllerList = theContainer.getPrintOptionsControllerList();
        
        for (int ii = 0; ii < theControllerList.length; ii++)
        {
            if (theClass.isInstance(theControllerList[ii]))
            {
                theArrayList.add(theControllerList[ii]);
            }
            if (theControllerList[ii] instanceof AbstractPrintOptionsContainerPanel)
            {
                findControllerListRecursive((AbstractPrintOptionsContainerPanel) theControllerList[ii], theClass, theArrayList);
            }
        }
    }
}
