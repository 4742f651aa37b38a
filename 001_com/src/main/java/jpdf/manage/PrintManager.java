/*
 * Central static entry point for printing. It holds a default print service and default request
 * attributes, a list of Printable enclosers and a cover-page factory, and turns a Printable or
 * Pageable, plus optional attributes, service and flavor, into a job handed to
 * PrintJobAdministrator. printPrintable fills missing arguments from the stored defaults, then
 * adds wrappers in a fixed order (image rendering, enclosers, n-up or odd/even page selection,
 * cover page); a cover page sends the job through printPageable instead. initializeEnvironment
 * sets up logging, error handling and diagnostics, and a second call only shows a warning. The
 * default service and attributes live in one shared holder that is filled when the class loads,
 * and an optional observer hears of each accepted default service.
 */
package jpdf.manage;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.NumberUp;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jpdf.ability.JumpBackwardAble;
import jpdf.ability.PrintImageUsable;
import jpdf.ability.Titled;
import jpdf.ability.Unscalable;
import jpdf.attribute.CoverPage;
import jpdf.attribute.PrintPageOddEven;
import jpdf.diagnostics.BasicErrorHandler;
import jpdf.diagnostics.BasicLoggingErrorHandler;
import jpdf.diagnostics.DiagnosticsManager;
import jpdf.diagnostics.JpdfDiagnosticsException;
import jpdf.diagnostics.JpdfException;
import jpdf.diagnostics.JpdfNoPrintServiceException;
import jpdf.diagnostics.JpdfUnexpectedInitializationException;
import jpdf.diagnostics.JpdfUnsupportedJreVersionException;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.controller.AbstractColorPanel;
import jpdf.printable.AttributeSetPrintable;
import jpdf.printable.PrintableImagePrintable;
import jpdf.printable.ResetablePrintable;
import jpdf.printable.ValidatingPrintable;
import jpdf.printer.AbstractPrinter;
import jpdf.utility.AttributeSetFactory;
import jpdf.utility.PrintUtility;
import jpdf.wrap.OddEvenPagePrintableWrapper;
import jpdf.wrap.PageUpPrintableWrapper;

import priritec.gui.component.text.StyledEditorToolBarPanel;
import priritec.help.HelpButton;
import priritec.system.log.BasicLogManager;
import priritec.system.manage.BasicApplicationManager;
import priritec.system.manage.ErrorHandler;

public abstract class PrintManager {

    /**
     * The class is abstract and its only constructor is private, so it can be neither instantiated
     * nor subclassed elsewhere; every member is static.
     */
    private PrintManager() {
    }

    /**
     * Built during class initialization, so the platform's default print service is looked up as
     * soon as PrintManager is first used, before initializeEnvironment runs.
     */
    private static final PrintInfoStateHolder STATE_HOLDER = new PrintInfoStateHolder();

    //! The List of PrintableEncloser instances to apply to each print job.
    private static final Vector PRINTABLE_ENCLOSER_LIST = new Vector(4);

    //! The PrintableFactory instance used to generate a CoverPage Printable for print jobs.
    private static CoverPagePrintableFactory coverPagePrintableFactory = new DefaultCoverPagePrintable.Factory();

    //! The Observer of the PrintInfoStateHolder updates.
    private static PrintInfoStateObserver infoStateObserver = null;

    /**
     * Starts true, but initializeEnvironment overwrites it with
     * EnvironmentOptions.statusDisplayedByDefault, which is false unless the caller sets it.
     */
    private static boolean statusDisplayedByDefault = true;

    /**
     * Shared between the preload thread and any caller of waitForMediaPreload, so it is read and
     * written only through the synchronized accessors at the end of the class.
     */
    private static boolean preloadingMedia = false;

    /**
     * Plain option bag for initializeEnvironment. That method may fill in errorHandler and
     * logFileName on the passed instance, so the caller sees the chosen values afterwards.
     */
    public static class EnvironmentOptions {
	public ErrorHandler errorHandler = null;
	public boolean statusDisplayedByDefault = false;
	public boolean toHandleUncaughtExceptions = false;
	public boolean toLogUncaughtExceptions = false;
	public boolean toShowUncaughtExceptionsToUser = false;
	public String logFileName = null;
	public String logFilePath = null;
	public String herald = null;
	public boolean toRunDiagnostics = false;
    }

    /**
     * Keeps the default service and default attribute set together. Both stay null if no default
     * service was found when the holder was built or last reset.
     */
    private static class PrintInfoStateHolder {
	private PrintService defaultPrintService = null;
	private PrintRequestAttributeSet defaultPrintAttributes = null;

	private PrintInfoStateHolder() {
	    resetState();
	}

        /**
         * Builds a fresh portrait set named "JPDF" for the default media size, with a half-inch
         * margin on every side. For a hypothetical 8.5 by 11 inch size the printable area starts
         * at (0.5, 0.5) and is 7.5 by 10 inches.
         */
        private PrintRequestAttributeSet createDefaultPrintAttributes(PrintService thePrintService) {
            PrintRequestAttributeSet thePrintAttributes = new HashPrintRequestAttributeSet();
	    MediaPrintableArea thePrintableArea = null;
	    float[] theSize = null;

            thePrintAttributes.add(PrintUtility.DEFAULT_MEDIA_SIZE_NAME);
	    theSize = PrintUtility.DEFAULT_MEDIA_SIZE.getSize(MediaPrintableArea.INCH);
	    // Width and height lose 1 inch each because the half-inch margin applies on both opposite
	    // edges.
	    thePrintableArea =
		new MediaPrintableArea(0.5f, 0.5f, theSize[0] - 1f, theSize[1] - 1f, MediaPrintableArea.INCH);
            thePrintAttributes.add(thePrintableArea);
            thePrintAttributes.add(OrientationRequested.PORTRAIT);
            thePrintAttributes.add(new JobName("JPDF", null));

	    return thePrintAttributes;
        }

	private PrintRequestAttributeSet getDefaultPrintAttributes() {
	    return defaultPrintAttributes;
	}

        private PrintService getDefaultPrintService() {
            return defaultPrintService;
        }

	private void resetAttributeSet() {
	    setDefaultPrintAttributes(createDefaultPrintAttributes(getDefaultPrintService()));
	}

	/**
	 * When no default service is found, both fields keep their previous values rather than being
	 * cleared.
	 */
	private void resetState() {
	    PrintService theDefaultPrintService = PrintServiceRegistry.lookupDefaultPrintService();
	    if (theDefaultPrintService != null) {
		setDefaultPrintService(theDefaultPrintService);
		setDefaultPrintAttributes(createDefaultPrintAttributes(theDefaultPrintService));
	    }
	}

	private void setDefaultPrintAttributes(PrintRequestAttributeSet thePrintAttributes) {
            defaultPrintAttributes = thePrintAttributes;
        }

	/**
	 * Assumes a default attribute set already exists; it exists only after resetState found a
	 * service or setDefaultPrintAttributes supplied one. With isToEmptyFirst false, attributes of
	 * the same category in the new set replace the old ones and the rest remain.
	 */
	private void loadDefaultPrintAttributes(PrintRequestAttributeSet thePrintAttributes, boolean isToEmptyFirst) {
	    if (isToEmptyFirst) {
		defaultPrintAttributes.clear();
	    }
	    defaultPrintAttributes.addAll(thePrintAttributes);
	}

	/**
	 * Services the registry reports as unregistered are ignored silently, with no observer call.
	 * Any other service is stored and the observer is told, even when it equals the current
	 * default.
	 */
	private void setDefaultPrintService(PrintService thePrintService) {
	    if (PrintServiceRegistry.isUnregistered(thePrintService)) {
		return;
	    }

            defaultPrintService = thePrintService;
	    PrintManager.informObserverDefaultPrintServiceSet(thePrintService);
        }
    }
	
    /**
     * Hook applied to every printPrintable job after image wrapping and before n-up, odd/even and
     * cover-page wrapping.
     */
    public interface PrintableEncloser {
        public Printable wrapPrintable(Printable thePrintable);
    }

    public static void addPrintableEncloser(PrintableEncloser thePrintableEncloser) {
        PRINTABLE_ENCLOSER_LIST.add(thePrintableEncloser);
    }

    public static void cancelPrintJob() {
	PrintJobAdministrator.cancelPrintJob();
    }

    public static void closeStatusDialog() {
	PrintJobAdministrator.closeStatusDialog();
    }

    /**
     * Picks the most specific title source: a Titled target's title, then a window title, then a
     * component name, then the class name. The target must be non-null, because the fallback calls
     * getClass on it.
     */
    public static String computePrintJobTitle(Object thePrintTarget) {
	String theTitle = null;

	if (thePrintTarget instanceof Titled) {
	    theTitle = ((Titled)thePrintTarget).getTitle();
	} else if (thePrintTarget instanceof Frame) {
	    theTitle = ((Frame)thePrintTarget).getTitle();
	} else if (thePrintTarget instanceof Dialog) {
	    theTitle = ((Dialog)thePrintTarget).getTitle();
	} else if (thePrintTarget instanceof Component) {
	    theTitle = ((Component)thePrintTarget).getName();
	    if (theTitle == null) {
		theTitle = thePrintTarget.getClass().getName();
	    }
	} else {
	    theTitle = thePrintTarget.getClass().getName();
	}

	return theTitle;
    }

    public static CoverPagePrintableFactory getCoverPagePrintableFactory() {
        return coverPagePrintableFactory;
    }

    public static PrintRequestAttributeSet getDefaultPrintAttributes() {
	return STATE_HOLDER.getDefaultPrintAttributes();
    }

    public static PrintService getDefaultPrintService() {
	return STATE_HOLDER.getDefaultPrintService();
    }

    public static PrintInfoStateObserver getPrintInfoStateObserver() {
	return infoStateObserver;
    }

    /**
     * Cancels the active job and shows the error to the user.
     */
    public static void handleException(Throwable theEx) {
	PrintManager.handleException(theEx, true, true);
    }

    public static void handleException(Throwable theEx, boolean isShownToUser) {
	PrintManager.handleException(theEx, isShownToUser, true);
    }

    /**
     * Cancellation comes first, so any running job is stopped before the error is reported through
     * the application manager.
     */
    public static void handleException(Throwable theEx, boolean isShownToUser, boolean isToCancelPrintJob) {
	if (isToCancelPrintJob) {
	    PrintJobAdministrator.cancelPrintJob();
	}

	BasicApplicationManager.handleError(theEx, isShownToUser);
    }

    public static void initializeEnvironment() throws JpdfException {
	PrintManager.initializeEnvironment(new EnvironmentOptions());
    }

    /**
     * The order matters. The JRE version and the default print service are checked before any
     * subsystem is touched, so those failures leave nothing half-initialized. Any failure during
     * setup is wrapped in JpdfUnexpectedInitializationException.
     */
    public static void initializeEnvironment(EnvironmentOptions theOptions) throws JpdfException {
	JpdfDiagnosticsException theDiagnosticsException = null;
	String theMsg = null;

	// A repeated call is not an error: it beeps, shows a warning dialog and returns without
	// throwing.
	if (BasicApplicationManager.isInitialized()) {
	    theMsg = "The JPDF Environment is already initialized.\n" +
		"The PrintManager.initializeEnvironment() method must be called only once.\n";
	    Toolkit.getDefaultToolkit().beep();
	    JOptionPane.showMessageDialog(null, theMsg, "JPDF Environment Initialization",
					  JOptionPane.WARNING_MESSAGE);
	    return;
	}

	// Print the version.
	System.out.println("JPDF version \"1.6.0\"\n");

	if (! JpdfUnsupportedJreVersionException.isJreVersionSupported()) {
	    throw new JpdfUnsupportedJreVersionException();
	}

	if (PrintManager.getDefaultPrintService() == null) {
	    throw new JpdfNoPrintServiceException();
	}

	try {
	    if (theOptions.logFilePath != null) {
		BasicLogManager.setLogFilePath(theOptions.logFilePath);
	    }

	    // Without a handler, a logging handler is chosen only when a log file name was given. A
	    // caller-supplied logging handler with no file name gets "BasicLoggingErrorHandler" as its
	    // file name.
	    if (theOptions.errorHandler == null) {
		if (theOptions.logFileName == null) {
		    theOptions.errorHandler = new BasicErrorHandler(theOptions.toShowUncaughtExceptionsToUser);
		} else {
		    theOptions.errorHandler = new BasicLoggingErrorHandler(theOptions.toShowUncaughtExceptionsToUser);
		}
	    } else {
		if (theOptions.errorHandler instanceof BasicLoggingErrorHandler) {
		    if (theOptions.logFileName == null) {
			theOptions.logFileName = "BasicLoggingErrorHandler";
		    }
		}
	    }

	    BasicApplicationManager.initialize(theOptions.herald,
					       theOptions.logFileName,
					       theOptions.errorHandler,
					       theOptions.toHandleUncaughtExceptions,
					       theOptions.toLogUncaughtExceptions,
					       false);
	    BasicLogManager.setToShowUncaughtExceptionToUser(theOptions.toShowUncaughtExceptionsToUser);

	    // Initialization of the JPDF Diagnostics subsystem.
	    DiagnosticsManager.initialize();

	    setStatusDisplayedByDefault(theOptions.statusDisplayedByDefault);

	    // Initialization of the jpdf-common Package.
	    HelpButton.setHelpFileUrlPrefix(ResourceAdministrator.RESOURCE_URL_PREFIX);
	    StyledEditorToolBarPanel.setDefaultForegroundColorList(AbstractColorPanel.DEFAULT_FOREGROUND_COLOR_LIST);

	    // Marked initialized only after every step above succeeded; an exception before this line
	    // leaves a later call free to try again.
	    BasicApplicationManager.setInitialized(true);
	} catch(Throwable theEx) {
	    throw new JpdfUnexpectedInitializationException(theEx);
	}

	// Diagnostics run outside the try block, so their failures are returned as an exception object
	// rather than wrapped.
	if (theOptions.toRunDiagnostics) {
	    theDiagnosticsException = runDiagnostics();
	}

	// Bad services are unregistered even when diagnostics were skipped or failed; any diagnostics
	// exception is thrown only after this cleanup.
	DiagnosticsManager.unregisterBadPrintServices();

	if (theDiagnosticsException != null) {
	    throw theDiagnosticsException;
	}
    }

    public static boolean isPrintJobCancelled() {
	return PrintJobAdministrator.isPrintJobCancelled();
    }

    public static boolean isStatusDisplayedByDefault() {
	return statusDisplayedByDefault;
    }

    public static void loadDefaultPrintAttributes(PrintRequestAttributeSet thePrintAttributes, boolean isToEmptyFirst) {
	STATE_HOLDER.loadDefaultPrintAttributes(thePrintAttributes, isToEmptyFirst);
    }

    public static void preloadPrintServiceMediaOnThread() {
	preloadPrintServiceMediaOnThread(PrintManager.getDefaultPrintService());
    }

    /**
     * Fetching the supported Media values can be slow, so the query runs on a minimum-priority
     * thread while the flag is raised. The service argument must be non-null.
     */
    public static void preloadPrintServiceMediaOnThread(PrintService thePrintService) {
	final PrintService PRINT_SERVICE = thePrintService;
	Runnable thePreloadRunnable = null;
	Thread theRunThread = null;

	thePreloadRunnable = new Runnable() {
		@Override
		public void run() {
		    // The flag is raised inside the new thread, not before start, so it reads true only
		    // while this thread is running the query.
		    PrintManager.setPreloadingMedia(true);
		    PRINT_SERVICE.getSupportedAttributeValues(Media.class, null, null);
		    PrintManager.setPreloadingMedia(false);
		}
	    };

	theRunThread = new Thread(thePreloadRunnable);
	theRunThread.setPriority(Thread.MIN_PRIORITY);
	theRunThread.start();
    }

    public static void printPageable(Pageable thePageable, PrintInfoHolder theInfoHolder, boolean isPrinterSavedAsDefault) {
	PrintManager.printPageable(thePageable,
				   theInfoHolder.getAttributeSet(),
				   theInfoHolder.getSelectedPrintService(),
				   theInfoHolder.getDocFlavor(),
				   isPrinterSavedAsDefault,
				   PrintManager.isStatusDisplayedByDefault(),
				   false);
    }

    /**
     * Null attributes, service and flavor fall back to the stored defaults and the PAGEABLE
     * flavor.
     */
    public static void printPageable(Pageable thePageable, PrintRequestAttributeSet theAttributeSet,
                                     PrintService thePrintService, DocFlavor theFlavor, boolean isPrinterSavedAsDefault,
				     boolean isStatusDialogDisplayed, boolean isStatusDialogModal) {
	CoverPagePrintableFactory theCPPrintableFactory = null;
        Printable theCPPrintable = null;
        String thePrintJobTitle = computePrintJobTitle(thePageable);

	if (theAttributeSet == null) {
	    theAttributeSet = STATE_HOLDER.getDefaultPrintAttributes();
	}

        if (thePrintService == null) {
            thePrintService = STATE_HOLDER.getDefaultPrintService();
        }

        if (theFlavor == null) {
            theFlavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
        }

	// A CoverPagePrintableWrapper already carries its cover page, having come from printPrintable,
	// so the check stops a second cover page being added.
	if (! (thePageable instanceof CoverPagePrintableWrapper)) {
	    theCPPrintableFactory = getCoverPagePrintableFactory();

	    if ((theCPPrintableFactory != null) && CoverPage.isToPrintCoverPage(theAttributeSet)) {
		theCPPrintable = theCPPrintableFactory.buildCoverPagePrintable(thePrintJobTitle, thePageable,
									       theAttributeSet, thePrintService);

                thePageable = new CoverPagePageableWrapper(theCPPrintable, thePageable, theAttributeSet);
                // From here the job uses the wrapper's own attribute set, not the caller's.
                theAttributeSet = ((CoverPagePageableWrapper)thePageable).getPrintAttributeSet();
	    }
	}

        PrintJobAdministrator.submitPrintJob(thePrintJobTitle, thePageable, thePrintService,
                                             theAttributeSet, new SimpleDoc(thePageable, theFlavor, null),
					     isStatusDialogDisplayed, isStatusDialogModal);

        // The service is stored only after submission; an unregistered service is still ignored by
        // the holder.
        if (isPrinterSavedAsDefault) {
            STATE_HOLDER.setDefaultPrintService(thePrintService);
        }
    }

    public static void printPrintable(Printable thePrintable) {
        PrintRequestAttributeSet theAttributeSet = null;

        if (thePrintable instanceof AttributeSetPrintable) {
            theAttributeSet = ((AttributeSetPrintable)thePrintable).getAttributeSet();
        }

        // Passing null attributes here makes the full method take the Printable's own set again,
        // or the stored default.
        PrintManager.printPrintable(thePrintable, theAttributeSet, null, null, false,
				    PrintManager.isStatusDisplayedByDefault(), false);
    }

    public static void printPrintable(Printable thePrintable, PrintService thePrintService) {
        PrintRequestAttributeSet theAttributeSet = null;

        if (thePrintable instanceof AttributeSetPrintable) {
            theAttributeSet = ((AttributeSetPrintable)thePrintable).getAttributeSet();
        }

        PrintManager.printPrintable(thePrintable, theAttributeSet, thePrintService, null, false,
				    PrintManager.isStatusDisplayedByDefault(), false);
    }

    public static void printPrintable(Printable thePrintable, PrintRequestAttributeSet theAttributeSet) {
        PrintManager.printPrintable(thePrintable, theAttributeSet, null, null, false,
				    PrintManager.isStatusDisplayedByDefault(), false);
    }

    public static void printPrintable(Printable thePrintable, PrintRequestAttributeSet theAttributeSet,
				      boolean isSavedAsDefault) {
        PrintManager.printPrintable(thePrintable, theAttributeSet, null, null, false,
				    PrintManager.isStatusDisplayedByDefault(), false);
    }

    /**
     * This variant passes true for saving, so the chosen service becomes the new default after
     * submission.
     */
    public static void printPrintable(Printable thePrintable, PrintRequestAttributeSet theAttributeSet,
                                      PrintService thePrintService, DocFlavor theFlavor) {
        PrintManager.printPrintable(thePrintable, theAttributeSet, thePrintService, theFlavor, true,
				    PrintManager.isStatusDisplayedByDefault(), false);
    }

    /**
     * An AttributeSetPrintable's own set wins over the holder's set, since the full method rejects
     * any other set for such a Printable.
     */
    public static void printPrintable(Printable thePrintable, PrintInfoHolder theInfoHolder, boolean isPrinterSavedAsDefault) {
	PrintRequestAttributeSet theAttributeSet = null;

	if (thePrintable instanceof AttributeSetPrintable) {
	    theAttributeSet = ((AttributeSetPrintable)thePrintable).getAttributeSet();
	} else {
	    theAttributeSet = theInfoHolder.getAttributeSet();
	}

	PrintManager.printPrintable(thePrintable, theAttributeSet,
				    theInfoHolder.getSelectedPrintService(),
				    theInfoHolder.getDocFlavor(),
				    isPrinterSavedAsDefault,
				    PrintManager.isStatusDisplayedByDefault(),
				    false);
    }

    public static void printPrintable(Printable thePrintable, boolean isLandscape, float theMarginInches) {
        PrintManager.printPrintable(thePrintable, isLandscape, theMarginInches,
				    PrintManager.isStatusDisplayedByDefault(), false);
    }

    /**
     * Builds a new set from the default attributes with the given orientation and margin instead
     * of using the stored set itself.
     */
    public static void printPrintable(Printable thePrintable, boolean isLandscape, float theMarginInches,
				      boolean isStatusDialogDisplayed, boolean isStatusDialogModal) {
        PrintRequestAttributeSet theAttributeSet = null;

	theAttributeSet = AttributeSetFactory.buildFromDefaultAttributeSet(isLandscape, theMarginInches);
        PrintManager.printPrintable(thePrintable, theAttributeSet, null, null, false,
				    isStatusDialogDisplayed, isStatusDialogModal);
    }

    /**
     * Two Printables are tracked. theRequestPrintable is the caller's object and is used for type
     * checks (reset, NumberUp ability, attribute ownership). thePrintPrintable collects the
     * wrappers in this order: image, enclosers, page-up or odd/even. thePrintAttributeSet starts
     * as the request set and is replaced by the physical set when page-up wrapping is used.
     */
    public static void printPrintable(Printable theRequestPrintable,
                                      PrintRequestAttributeSet theRequestAttributeSet,
                                      PrintService thePrintService, DocFlavor theFlavor, boolean isPrinterSavedAsDefault,
				      boolean isStatusDialogDisplayed, boolean isStatusDialogModal) {
        CoverPagePrintableFactory theCPPrintableFactory = null;
        CoverPagePrintableWrapper theCPPageable = null;
        PrintRequestAttributeSet thePrintAttributeSet = null;
	PrintPageOddEven thePrintPages = null;
        SimpleDoc theDoc = null;
        Printable thePrintPrintable = theRequestPrintable;
        Printable theCPPrintable = null;
	PageRanges thePageRanges = null;
	PageFormat thePageFormat = null;
	NumberUp theNumberUpAttribute = null;
        String thePrintJobTitle = null;
	boolean isToUseImage = false;
        boolean isNumberUpSupportedByPrinter = false;
	boolean isPageUpWrapperDeployed = false;
	int theNumberUpCount = 0;

	// Reset runs before any wrapping, so a Printable printed again starts from its initial state.
	if (theRequestPrintable instanceof ResetablePrintable) {
	    ((ResetablePrintable)theRequestPrintable).reset();
	}

	// An AbstractPrinter decides for itself whether to render through an image; any other
	// Printable does so only if it implements PrintImageUsable.
	if (thePrintPrintable instanceof AbstractPrinter) {
	    isToUseImage = ((AbstractPrinter)thePrintPrintable).isToPrintWithImage();
	} else {
	    isToUseImage = (thePrintPrintable instanceof PrintImageUsable);
	}
	if (isToUseImage) {
	    thePrintPrintable = new PrintableImagePrintable(thePrintPrintable);
	}

        if (theRequestAttributeSet == null) {
            if (theRequestPrintable instanceof AttributeSetPrintable) {
                theRequestAttributeSet = ((AttributeSetPrintable)theRequestPrintable).getAttributeSet();
            } else {
		theRequestAttributeSet = STATE_HOLDER.getDefaultPrintAttributes();
	    }
        }
	thePrintAttributeSet = theRequestAttributeSet;

	// The check is by reference: an equal but separate set still throws.
	if (theRequestPrintable instanceof AttributeSetPrintable) {
	    if (theRequestAttributeSet != ((AttributeSetPrintable)theRequestPrintable).getAttributeSet()) {
		String theMsg =
		    "The Attribute Set used to print an Attribute Set Printable " +
		    "must be the Attribute Set referenced by that Printable.";
		throw new IllegalArgumentException(theMsg);
	    }
	}

	// Validation uses a page format built from the request attributes, not from any page-up
	// physical set. On failure the error goes to handleException, which also cancels any active
	// job, and nothing is printed.
	if (thePrintPrintable instanceof ValidatingPrintable) {
	    try {
		thePageFormat = PrintUtility.createPageFormat(theRequestAttributeSet);
		((ValidatingPrintable)thePrintPrintable).validate(thePageFormat);
	    } catch(Exception theEx) {
		PrintManager.handleException(theEx);
		return;
	    }
	}

        if (thePrintService == null) {
            thePrintService = STATE_HOLDER.getDefaultPrintService();
        }

        if (theFlavor == null) {
            theFlavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        }

        // Enclosers wrap the image wrapper when one was added, so they see the final rendering
        // Printable.
        if (PRINTABLE_ENCLOSER_LIST.size() > 0) {
            thePrintPrintable = enclosePrintable(thePrintPrintable);
        }

	// NumberUp support.
	theNumberUpAttribute = (NumberUp)thePrintAttributeSet.get(NumberUp.class);
	if (theNumberUpAttribute != null) {
	    isNumberUpSupportedByPrinter = thePrintService.isAttributeCategorySupported(NumberUp.class);
	    // Support is judged on the caller's Printable, not on its wrappers. A count of 1 leaves
	    // the job as it is; with a count of 4, for example, four logical pages are placed on each
	    // sheet and the job is sent with the wrapper's physical attributes.
	    if (PrintManager.isNumberUpSupported(theRequestPrintable)) {
		theNumberUpCount = theNumberUpAttribute.getValue();
		if (theNumberUpCount >= 2) {
		    thePrintPrintable = new PageUpPrintableWrapper(thePrintPrintable,
								   theRequestAttributeSet,
								   theNumberUpCount);
		    thePrintAttributeSet = ((PageUpPrintableWrapper)thePrintPrintable).getPhysicalAttributeSet();
		    isPageUpWrapperDeployed = true;
		}
	    }
	}

	// Print Pages Odd/Even support.
	// Print pages Odd/Even support is not necessary if the PageUp Printable Wrapper is already in place.
	if (! isPageUpWrapperDeployed) {
	    // Any value other than EVEN_ONLY selects odd pages. The page ranges may be absent, in
	    // which case null is passed to the wrapper.
	    thePrintPages = (PrintPageOddEven)theRequestAttributeSet.get(PrintPageOddEven.class);

	    if (thePrintPages != null) {
		thePageRanges = (PageRanges)theRequestAttributeSet.get(PageRanges.class);
		thePrintPrintable =
		    new OddEvenPagePrintableWrapper(thePrintPrintable, thePageRanges,
						    (thePrintPages == PrintPageOddEven.EVEN_ONLY));
	    }
	}

        // The title comes from the fully wrapped Printable, not from the caller's object.
        thePrintJobTitle = computePrintJobTitle(thePrintPrintable);
	theCPPrintableFactory = getCoverPagePrintableFactory();

	// Evaluate Cover-Page support.
        if ((theCPPrintableFactory != null) && CoverPage.isToPrintCoverPage(theRequestAttributeSet)) {
            theCPPrintable = theCPPrintableFactory.buildCoverPagePrintable(thePrintJobTitle, thePrintPrintable,
									   theRequestAttributeSet, thePrintService);

            // The list of Printable enclosers has already been applied to the
            // source Printable, which is enclosed by the CoverPage wrapper.
            theCPPageable = new CoverPagePrintableWrapper(theCPPrintable, thePrintPrintable, thePrintAttributeSet);
            // Sent through printPageable with a null flavor, so PAGEABLE is used; that method sees
            // the wrapper type and adds no second cover page. Saving the default is left to the
            // end of this method.
            PrintManager.printPageable(theCPPageable, theCPPageable.getPrintAttributeSet(),
				       thePrintService, null, false,
				       isStatusDialogDisplayed, isStatusDialogModal);
        } else {
            theDoc = new SimpleDoc(thePrintPrintable, theFlavor, null);
            PrintJobAdministrator.submitPrintJob(thePrintJobTitle, thePrintPrintable,
						 thePrintService, thePrintAttributeSet, theDoc,
						 isStatusDialogDisplayed, isStatusDialogModal);
        }

        if (isPrinterSavedAsDefault) {
            STATE_HOLDER.setDefaultPrintService(thePrintService);
        }
    }

    public static boolean removePrintableEncloser(PrintableEncloser thePrintableEncloser) {
        return PRINTABLE_ENCLOSER_LIST.removeElement(thePrintableEncloser);
    }

    /**
     * Matches the exact class only, not subclasses, and removes just the first match.
     */
    public static boolean removePrintableEncloser(Class thePrintableEncloserClass) {
	Object theListItem = null;
        int theListLength = PRINTABLE_ENCLOSER_LIST.size();

        for (int ii = 0; ii < theListLength; ii++) {
            theListItem = PRINTABLE_ENCLOSER_LIST.elementAt(ii);
            if (theListItem.getClass() == thePrintableEncloserClass) {
                PRINTABLE_ENCLOSER_LIST.removeElementAt(ii);
		return true;
            }
	}

	return false;
    }

    public static void resetDefaultAttributeSet() {
	STATE_HOLDER.resetAttributeSet();
    }

    /**
     * Looks up the platform default again and, if one exists, replaces both the service and the
     * attribute set with fresh defaults.
     */
    public static void resetDefaults() {
	STATE_HOLDER.resetState();
    }

    public static JpdfDiagnosticsException runDiagnostics() {
	return DiagnosticsManager.runDiagnostics();
    }

    public static void setCoverPagePrintableFactory(CoverPagePrintableFactory theFactory) {
        coverPagePrintableFactory = theFactory;
    }

    public static void setDefaultPrintAttributes(PrintRequestAttributeSet thePrintAttributes) {
	STATE_HOLDER.setDefaultPrintAttributes(thePrintAttributes);
    }

    public static void setDefaultPrintService(PrintService thePrintService) {
	STATE_HOLDER.setDefaultPrintService(thePrintService);
    }

    public static void setPrintInfoStateObserver(PrintInfoStateObserver theObserver) {
        infoStateObserver = theObserver;
    }

    public static void setJobObserver(PrintJobObserver theObserver) {
        PrintCustomizationFacade.setJobObserver(theObserver);
    }

    public static void setJobStatusObserver(PrintJobStatusObserver theObserver) {
        PrintCustomizationFacade.setJobStatusObserver(theObserver);
    }

    public static void setPrintToImageZoomFactor(float theZoomFactor) {
        PrintCustomizationFacade.setPrintToImageZoomFactor(theZoomFactor);
    }

    public static void setStatusDialogParentFrame(JFrame theParentFrame) {
	PrintCustomizationFacade.setStatusDialogParentFrame(theParentFrame);
    }

    public static void setStatusDisplayedByDefault(boolean isDisplayed) {
	statusDisplayedByDefault = isDisplayed;
    }

    public static void setToSubmitTestJob(boolean isTest) {
        PrintCustomizationFacade.setToSubmitTestJob(isTest);
    }

    /**
     * Falls back to standard output when logging was never initialized, then terminates the log
     * manager in either case.
     */
    public static void shutdownEnvironment() {
	if (BasicLogManager.isInitialized()) {
	    BasicLogManager.logMessage("\nExit...");
	} else {
	    System.out.println("\nExit.");
	}

	BasicLogManager.terminate();
    }

    public static void submitTestPrintJob() {
	PrintManager.submitTestPrintJob(isStatusDisplayedByDefault(), false);
    }

    /**
     * Submits to the current default service with no attributes or document, leaving their
     * construction to PrintJobAdministrator.
     */
    public static void submitTestPrintJob(boolean isStatusDialogDisplayed, boolean isStatusDialogModal) {
	PrintJobAdministrator.submitTestPrintJob("Test", null, PrintManager.getDefaultPrintService(), null, null,
						 isStatusDialogDisplayed, isStatusDialogModal);
    }

    /**
     * Polls every 100 ms for at most 50 rounds, about 5 seconds. If the preload is still flagged
     * after that, the flag is cleared so later waits return at once.
     */
    public static void waitForMediaPreload() {
	if (! PrintManager.isPreloadingMedia()) {
	    return;
	}

        for (int ii = 0; ii < 50; ii++) {
            try {
                Thread.sleep(100);
            } catch(Exception e) {
            }

	    if (! PrintManager.isPreloadingMedia()) {
		return;
	    }
        }

        PrintManager.setPreloadingMedia(false);
    }

    /**
     * The first encloser added is innermost: with [A, B] the result is
     * B.wrapPrintable(A.wrapPrintable(p)).
     */
    private static Printable enclosePrintable(Printable thePrintable) {
        PrintableEncloser theEncloser = null;
        Printable theEnclosedPrintable = thePrintable;
        int theListLength = PRINTABLE_ENCLOSER_LIST.size();

        for (int ii = 0; ii < theListLength; ii++) {
            theEncloser = (PrintableEncloser)PRINTABLE_ENCLOSER_LIST.elementAt(ii);
            theEnclosedPrintable = theEncloser.wrapPrintable(theEnclosedPrintable);
	}

        return theEnclosedPrintable;
    }

    private static void informObserverDefaultPrintServiceSet(PrintService thePrintService) {
	PrintInfoStateObserver theObserver = PrintManager.getPrintInfoStateObserver();

	if (theObserver != null) {
	    theObserver.defaultedPrintService(thePrintService);
	}
    }

    /**
     * True only for a Printable that is not Unscalable and is JumpBackwardAble; every other target
     * returns false.
     */
    private static boolean isNumberUpSupported(Object thePrintTarget) {
        // NumberUp is supported only for scalable Printables that can jump backward.
        if (thePrintTarget instanceof Printable) {
	    if (! (thePrintTarget instanceof Unscalable)) {
		if (thePrintTarget instanceof JumpBackwardAble) {
		    return true;
		}
	    }
        }

	return false;
    }

    private static synchronized boolean isPreloadingMedia() {
        return preloadingMedia;
    }

    private static synchronized void setPreloadingMedia(boolean isPreloading) {
        preloadingMedia = isPreloading;
    }
}
