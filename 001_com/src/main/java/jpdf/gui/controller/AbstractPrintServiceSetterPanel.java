package jpdf.gui.controller;

import java.util.Vector;

import javax.print.PrintService;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.gui.PrintServiceSetter;
import jpdf.manage.PrintManager;

import priritec.gui.ability.WaitCursorable;

/**
 * This class represents the simple base class for gui subypanels that have to take notice
 * when the current selected printer changes or has to initiate this when necessary.
 */
public abstract class AbstractPrintServiceSetterPanel extends AbstractPrintOptionsControllerPanel
	implements PrintServiceSetter {

	/** Reference to a print info holder. */
	private PrintInfoHolder printInfoHolder = null;
	/** A list of registered observers. */
	private Vector observerList = new Vector(5);
	
	/** Reference to the currently selected PrintService. */
	private PrintService selectedPrintService = null;

	
	
	/** 
	 * Constructor. This method sets up the controller and initializes all components of this 
	 * gui component.
	 * @param theName A mandantory internal name of this controller.
	 */
	public AbstractPrintServiceSetterPanel(String theName) {
		super(theName);
	}

	
	/**
	 * Add a selection observer to be informed about selection events.
	 * @param theObserver The observer to be added.
	 */
	public void addSelectionObserver(PrintServiceSelectionObserver theObserver) {
		// Duplicates are not filtered, so an observer added twice is notified twice per selection.
		getObserverList().add(theObserver);
	}

	/**
	 * Return the currently selected printer service.
	 * @return The currently selected printer service.
	 */
	public PrintService getSelectedPrintService() {
		return selectedPrintService;
	}

	/**
	 * Inform all currently registered selection observers about the user's selection event.
	 */
	public void informSelectionObservers() {
		PrintServiceSelectionObserver theObserver = null;
		PrintInfoHolder theInfoHolder = getPrintInfoHolder();
		WaitCursorable theWaitCursorable = null;
		Vector theObserverList = getObserverList();
		// The size is read once, so observers added during notification are not called in this
		// round.
		int theListSize = theObserverList.size();
		
		// The wait cursor is shown before the observers run and reset afterwards only when one was
		// obtained; an exception thrown by an observer skips the reset.
		theWaitCursorable = displayWaitCursor();
		
		for (int ii = 0; ii < theListSize; ii++) {
			theObserver = (PrintServiceSelectionObserver)theObserverList.elementAt(ii);
			// Every observer receives the shared print info holder rather than the service itself;
			// it is null until initializePrintOptions has run.
			theObserver.selectedPrintService(theInfoHolder);
		}
		
		if (theWaitCursorable != null) {
			theWaitCursorable.setDefaultCursor();
		}
	}

	/**
	 * Initialize print options.
	 * @param theInfoHolder A print info holder containing necessary file and printer information.
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
		setPrintInfoHolder(theInfoHolder);
	}

	/**
	 * Set the selection of the implementing printer selector.
	 * @param thePrintService The print service to be selected.
	 */
	public PrintService setSelectedPrintService(PrintService thePrintService) {
		// A null argument falls back to the default print service from PrintManager, so the stored
		// selection and the return value are replaced rather than cleared.
		if (thePrintService == null) {
			thePrintService = PrintManager.getDefaultPrintService();
		}
		selectedPrintService = thePrintService;
		// Observers are told after the field is updated, so a call back to getSelectedPrintService
		// during notification already sees the new service.
		informSelectionObservers();
		// The returned service is the one actually stored, which differs from the argument when
		// null was passed.
		return thePrintService;
	}

	/**
	 * Update all print options.
	 * @param theInfoHolder A print info holder containing necessary file and printer information.
	 * @return <CODE>true</CODE>, if print options are currently valid, otherwise <CODE>false</CODE>.
	 */
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
		// Always reports the options as valid; subclasses that validate input must override this.
		return true;
	}


	//######################################
	//# Accessor methods
	//######################################

	/**
	 * Return the currently registered selection observers.
	 * @return The currently registered selection observers.
	 */
	protected Vector getObserverList() {
		return observerList;
	}

	/**
	 * Return the current print info holder.
	 * @return The current print info holder.
	 */
	protected PrintInfoHolder getPrintInfoHolder() {
		return printInfoHolder;
	}
	/**
	 * Set teh print info holder to the passed on instance.
	 * @param theInfoHolder The print info holder to be set.
	 */
	protected void setPrintInfoHolder(PrintInfoHolder theInfoHolder) {
		printInfoHolder = theInfoHolder;
	}

}
