package jpdf.manage;

import java.awt.print.PrinterAbortException;
import java.net.URI;
import java.util.Locale;
import java.util.Vector;

import javax.print.CancelablePrintJob;
import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.RepaintManager;

import jpdf.attribute.FileDestinationType;

import priritec.system.utility.SystemUtility;

/**
 * The <code>PrintJobAdministrator</code> class handles all aspects of
 * administering JPDF print jobs including submitting, executing and 
 * tracking them.
 *
 */
public abstract class PrintJobAdministrator
{
        /**
         * This class implements a <code>PrintJobListener</code> that tracks a 
         * JPDF print job from the start of its execution to its completion.<p>
         * 
         */
        private static class PrintJobStatusListener
                implements PrintJobListener
        {
            private final AbstractPrintJobThread PRINT_JOB_THREAD;
            private boolean printJobFinished= false;


        //******************************\\
        // CONSTRUCTOR

            // constructor
            private PrintJobStatusListener(AbstractPrintJobThread thePrintJobThread)
            {
                PRINT_JOB_THREAD= thePrintJobThread;
            }


        //******************************\\
        // PrintJobListener METHODS

            /**
             * 
             * @see PrintJobEvent#DATA_TRANSFER_COMPLETE
             */
            @Override
            public void printDataTransferCompleted(PrintJobEvent theEvent)
            {
                updatePrintJobStatus(getDataTransferCompletedJobMsg());
            }

            /**
             *
             * 
             * @see PrintJobEvent#JOB_COMPLETE
             */
            @Override
            public void printJobCompleted(PrintJobEvent theEvent)
            {
                handleJobFinishingEvent(getCompletedJobMsg(), true);
            }

            /**
             *
             * 
             * @see PrintJobEvent#JOB_CANCELED
             */
            @Override
            public void printJobCanceled(PrintJobEvent theEvent)
            {
                handleJobFinishingEvent(getCanceledJobMsg(), false);
            }

            /**
             *
             * 
             * @see PrintJobEvent#JOB_FAILED
             */
            @Override
            public void printJobFailed(PrintJobEvent theEvent)
            {
                handleJobFinishingEvent(getFailedJobMsg(), false);
            }

            /**
             *
             * 
             * @see PrintJobEvent#NO_MORE_EVENTS
             */
            @Override
            public void printJobNoMoreEvents(PrintJobEvent theEvent)
            {
                handleJobFinishingEvent(getCompletedJobMsg(), true);
            }

            /**
             *
             * 
             * @see PrintJobEvent#REQUIRES_ATTENTION
             */
            @Override
            public void printJobRequiresAttention(PrintJobEvent theEvent)
            {
                updatePrintJobStatus(getRequiresAttentionJobMsg());
            }


        //******************

            /**
             * Handles a print job event that indicates that the job has 
             * finished.<p>
             * 
             */
            private void handleJobFinishingEvent(String theMsg, boolean isSuccessful)
            {
                // Several finishing events can arrive for one job, for example JOB_COMPLETE
                // followed by NO_MORE_EVENTS, so only the first of them reaches the status display
                // and the observers. Later ones return here without doing anything.
                if (isPrintJobFinished())
                {
                    return;
                }

                // update the status
                updatePrintJobStatus(theMsg);
                
                // Observers are told before the job is marked finished. If an observer throws, the
                // flag stays false, and a later finishing event will try the notification again.
                PRINT_JOB_THREAD.informObserverFinishedJob(isSuccessful, theMsg);
                
                // the job is marked as finished only after the observers 
                // have been informed
                setPrintJobFinished();
            }

            /**
             * Returns whether the print job has finished.<p>
             * 
             * @return    <code>true</code> if it has finished
             *            <code>false</code> if it hasn't
             */
            private boolean isPrintJobFinished()
            {
                return printJobFinished;
            }

            /**
             * Indicates that the print job has finished.<p>
             * 
             */
            private void setPrintJobFinished()
            {
                printJobFinished= true;
            }
        }


    /**
     * The <code>AbstractPrintJobThread</code> is the base class for all different
     * kinds of threads that can be run by the <code>PrintJobAdministrator</code>.<p>
     *
     */
    protected static abstract class AbstractPrintJobThread
            extends Thread
    {
        protected final String PRINT_JOB_TITLE;
        protected final Object TARGET_OBJECT;
        protected final PrintService PRINT_SERVICE;
        protected final PrintRequestAttributeSet PRINT_ATTRIBUTE_SET;
        protected final Doc PRINT_DOC;
        protected final DocPrintJob PRINT_JOB;
        protected final PrintJobStatusDialog PRINT_JOB_STATUS_DIALOG;

        private boolean printJobCancelled= false;


    //******************************\\
    // CONSTRUCTOR

        // constructor
        protected AbstractPrintJobThread(String thePrintJobTitle,
                                         Object theTargetObject,
                                         PrintService thePrintService,
                                         PrintRequestAttributeSet thePrintAttributeSet,
                                         Doc theDoc,
                                         boolean isStatusDialogDisplayed,
                                         boolean isStatusDialogModal)
        {
            // Every print job thread shares this name, so the title from toString, not the thread
            // name, is what tells jobs apart.
            super("JPDF Print Job");
            
            PRINT_JOB_TITLE= thePrintJobTitle;
            TARGET_OBJECT = theTargetObject;
            PRINT_SERVICE= thePrintService;
            PRINT_ATTRIBUTE_SET= thePrintAttributeSet;
            PRINT_DOC= theDoc;
            // The DocPrintJob is created at construction time, on the submitting thread. A null
            // print service fails here, before any thread is started.
            PRINT_JOB= PRINT_SERVICE.createPrintJob();
            // The dialog is null when no status display was asked for. Every user checks for null
            // before touching it.
            PRINT_JOB_STATUS_DIALOG= (isStatusDialogDisplayed) ? createStatusDialog(isStatusDialogModal) : null;
        }


    //******************************\\
    // EXPOSED METHODS

        /**
         * Returns the class name followed by the print job title.<p>
         */
        public String toString()
        {
            return getClass().getName()+" ["+PRINT_JOB_TITLE+"]";
        }


    //******************

        /**
         * Cancels this print job unless it has already been cancelled.<p>
         */
        protected synchronized void cancelPrintJob()
        {
            // once a print job has been cancelled it cannot be cancelled again
            if (!printJobCancelled)
            {
                // indicate that the print job has been cancelled
                printJobCancelled= true;
                
                // remove the status dialog
                closeStatusDialog();
                
                // cancel the print job if supported
                if ((PRINT_JOB instanceof CancelablePrintJob) && isPrintJobCancellationSupported())
                {
                    try
                    {
                        ((CancelablePrintJob) PRINT_JOB).cancel();
                    }
                    catch (PrintException theEx)
                    {
                        // A failure to cancel is passed on with both flags false. Cancellation
                        // still counts as done locally, so the flag is not reset.
                        PrintManager.handleException(theEx, false, false);
                    }
                }
            }
        }

        /**
         * Closes the dialog displaying the progress of a print job.<p>
         *
         */
        protected void closeStatusDialog()
        {
            if (PRINT_JOB_STATUS_DIALOG != null)
            {
                PRINT_JOB_STATUS_DIALOG.remove();
            }
        }

        /**
         * Returns the status dialog of this print job, or <code>null</code>.<p>
         */
        protected PrintJobStatusDialog getStatusDialog()
        {
            return PRINT_JOB_STATUS_DIALOG;
        }

        /**
         * Indicates that a print job has caused an exception.<p>
         *
         */
        protected void handlePrintJobException(PrintException theException)
        {
            Throwable theCause= theException.getCause();
            boolean isDueToCancel= false;
            
            // an abort caused by the user cancelling the job is not reported
            if (theCause instanceof PrinterAbortException)
            {
                // determine if the job was cancelled
                isDueToCancel= isPrintJobCancelled();
            }

            if (!isDueToCancel)
            {
                // display the exception to the user
                PrintManager.handleException(theException);
            }
        }
        
        /**
         * Notifies the observers about the completion of the 
         * print job.<p>
         * 
         * @param    isSuccessful    whether the job was successful
         */
        protected void informObserverFinishedJob(boolean isSuccessful, String theCompletionMsg)
        {
            PrintJobAdministrator.informObserverJobFinished(this, isSuccessful, theCompletionMsg);
        }

        /**
         * Returns whether this print job has been cancelled.<p>
         */
        protected boolean isPrintJobCancelled()
        {
            return this.printJobCancelled;
        }


    //******************

        /**
         * Creates the dialog displaying the progress of this print job.<p>
         */
        private PrintJobStatusDialog createStatusDialog(boolean isModal)
        {
            return new PrintJobStatusDialog(this, isModal, false, true);
        }
    }

    /**
     * The <code>PrintJobThread</code> handles the actual printing of data 
     * to a printer or file.<p>
     *
     */
    static class PrintJobThread
            extends AbstractPrintJobThread
    {
        //******************************\\
        // CONSTRUCTOR

            /**
             * Submits the print job for execution.<p>
             *
             */
            public PrintJobThread(String thePrintJobTitle,
                                  Object theTargetObject,
                                  PrintService thePrintService,
                                  PrintRequestAttributeSet thePrintAttributeSet,
                                  Doc theDoc,
                                  boolean isStatusDialogDisplayed,
                                  boolean isStatusDialogModal)
            {
                super(thePrintJobTitle,
                      theTargetObject,
                      thePrintService,
                      thePrintAttributeSet,
                      theDoc,
                      isStatusDialogDisplayed,
                      isStatusDialogModal);
                
                // start the job
                start();
            }

        //******************************\\
        // Runnable METHOD

            /**
             * Runs a print job.<p>
             *
             */
            public void run()
            {
                // Double buffering is turned off for the whole print run and restored in the
                // finally block. Swing components are then painted straight to the printer
                // graphics rather than into an offscreen screen buffer.
                RepaintManager theRepaintManager= RepaintManager.currentManager(null);
				
                // determine if the repaint manager is originally double buffering
                boolean isOriginallyDoubleBuffering= theRepaintManager.isDoubleBufferingEnabled();
                
                System.currentTimeMillis();
				
                // indicate that the job is starting
                if (PRINT_JOB_STATUS_DIALOG != null)
                {
                    PRINT_JOB_STATUS_DIALOG.showOnThreadIfModal();
                }
                // updatePrintJobStatus reaches the dialog and the status observers only from a
                // print job thread. That is why it is called from run() and not from the
                // constructor, which runs on the submitting thread.
                updatePrintJobStatus(getStartingJobMsg());

                try
                {
                    // The listener is registered before print() is called, so no job event raised
                    // during printing is missed. It calls the static status methods, which act
                    // only on the current thread. Events delivered on any other thread therefore
                    // update neither the dialog nor the status observers.
                    PRINT_JOB.addPrintJobListener(new PrintJobStatusListener(this));
                    
                    // double buffering is disabled while printing
                    if (isOriginallyDoubleBuffering)
                    {
                        theRepaintManager.setDoubleBufferingEnabled(false);
                    }

					// perform the actual print job
					PRINT_JOB.print(PRINT_DOC, PRINT_ATTRIBUTE_SET);
                }
                catch (PrintException theEx)
                {
                    // display an appropriate exception
                    handlePrintJobException(theEx);
                }
                finally
                {
                    // Double buffering is only turned back on if it was on when the job started. A
                    // manager that had it disabled beforehand is left that way.
                    if (isOriginallyDoubleBuffering)
                    {
                        // restore the original double buffering
                        theRepaintManager.setDoubleBufferingEnabled(true);
                    }
                }

                // delete the progress dialog
                closeStatusDialog();
            }
        }

    /**
     * The <code>TestPrintJobThread</code> runs a test print job.<p>
     * 
     */
    private static class TestPrintJobThread
            extends AbstractPrintJobThread
    {
        //******************************\\
        // CONSTRUCTOR

            /**
             * Submits the print job for execution.<p>
             *
             */
            public TestPrintJobThread(String thePrintJobTitle,
                                      Object theTargetObject,
                                      PrintService thePrintService,
                                      PrintRequestAttributeSet thePrintAttributeSet,
                                      Doc theDoc,
                                      boolean isStatusDialogDisplayed,
                                      boolean isStatusDialogModal)
            {
                super(thePrintJobTitle,
                      theTargetObject, 
                      thePrintService,
                      thePrintAttributeSet,
                      theDoc,
                      isStatusDialogDisplayed,
                      isStatusDialogModal);
                
                // start the job
                start();
            }


        //******************************\\
        // Runnable METHOD

            /**
             * Runs a print job.<p>
             * 
             */
            public void run()
            {
                String theStatusMsg= getPrintingPageMsg();
                boolean isCancelled= false;
                int thePageCount= 3;
                int theDelaySeconds= 3;
                
                // indicate that the job is starting
                if (PRINT_JOB_STATUS_DIALOG != null)
                {
                    PRINT_JOB_STATUS_DIALOG.showOnThreadIfModal();
                }
                updatePrintJobStatus(getStartingJobMsg());

                // pause before printing the test pages
                SystemUtility.pauseThread(theDelaySeconds);

                // iterate through the number of test pages
                for (int i= 0; i < thePageCount; i++)
                {
                    // stop printing if the user has cancelled the job
                    if (isPrintJobCancelled())
                    {
                        isCancelled= true;
                        break;
                    }
                    
                    // The page number shown is 1-based and is added directly after the localized
                    // text, for example "<printingPage>2" for the second page.
                    updatePrintJobStatus(theStatusMsg+(i+1));
                    SystemUtility.pauseThread(theDelaySeconds);
                }

                // delete the progress dialog
                closeStatusDialog();

                // notify the observer
                theStatusMsg= (isCancelled) ? getCanceledJobMsg() : getCompletedJobMsg();
                // A test job reports its own end, because it has no DocPrintJob events to drive
                // PrintJobStatusListener.
                PrintJobAdministrator.informObserverJobFinished(this, !isCancelled, theStatusMsg);
            }
        }


//**************************************************************************************************

    /**
     * The list of observers to be notified of print jobs' completion.
     * 
     */
    private static final Vector JOB_OBSERVER_LIST= new Vector(3);
    
    /**
     * The list of observers to be notified of the status of print jobs.
     * 
     */
    private static final Vector JOB_STATUS_OBSERVER_LIST= new Vector(3);
    
    /**
     * The <code>Locale</code> associated with the application's object 
     * localization.<p>
     * 
     */
    private static Locale localizationLocale= Locale.getDefault();
    
    /**
     * The localized message used when displaying a job that has been 
     * canceled.<p>
     * 
     */
    private static String canceledJobMsg= null;
    
    /**
     * The localized message used when displaying a completed job.<p>
     * 
     */
    private static String completedJobMsg= null;
    
    /**
     * The localized message used when displaying the completion of a 
     * data transfer to a printer.<p>
     * 
     */
    private static String dataTransferCompletedMsg= null;
    
    /**
     * The localized message used when displaying the destination of a 
     * print job.<p>
     * 
     */
    private static String destinationMsg= null;
    
    /**
     * The localized message used when displaying a failed job.<p>
     * 
     */
    private static String failedJobMsg= null;

    /**
     * The localized message used when displaying the printer to which the 
     * print job is associated.<p>
     * 
     */
    private static String printerMsg= null;
    
    /**
     * The localized message used when displaying a printing job.<p>
     * 
     */
    private static String printingMsg= null;

    /**
     * The localized message displaying the page being printed.<p>
     * 
     */
    private static String printingPageMsg= null;
    
    /**
     * The localized message used when displaying a 
     * <code>REQUIRES_ATTENTION</code> job status.<p>
     *
     */
    private static String requiresAttentionMsg= null;
    
    /**
     * The localized message used when displaying a starting job.<p>
     *
     */
    private static String startingJobMsg= null;

    /**
     * Indicates whether the application should submit a job that is a sample 
     * test job.<p>
     * 
     */
    private static boolean toSubmitTestJob= false;
    
    /**
     * Indicates whether the application should allow print jobs to be 
     * cancelled.<p>
     * 
     */
    private static boolean printJobCancellationSupported= true;

        
//**************************************************************************************************

    // constructor
    private PrintJobAdministrator() {}


//**************************************************************************************************

    /**
     * Closes the status dialog of the current print job thread.<p>
     * 
     */
    public static void closeStatusDialog()
    {
    	// This, like the other static members that use the current thread, is meaningful only when
    	// called from a print job thread, for example from code running during print(). Anywhere
    	// else it returns null or false, or does nothing.
    	Thread theCurrentThread= Thread.currentThread();
    	
    	// ensure that the current thread is a print job thread
    	if (theCurrentThread instanceof AbstractPrintJobThread)
    	{
    		((AbstractPrintJobThread) theCurrentThread).closeStatusDialog();
    	}
    }

    /**
     * Returns the localized message used when displaying a job that has 
     * been canceled.<p>
     *
     */
    public static String getCanceledJobMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (canceledJobMsg == null)
        {
            canceledJobMsg= ResourceAdministrator.getLocalizedString("printJob.canceled");
        }
        
        return canceledJobMsg;
    }

    /**
     * Returns the localized message used when displaying a completed job.<p>
     *
     */
    public static String getCompletedJobMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (completedJobMsg == null)
        {
            completedJobMsg= ResourceAdministrator.getLocalizedString("printJob.completed");
        }
        
        return completedJobMsg;
    }

    /**
     * Returns the localized message used when displaying the completion 
     * of a data transfer to a printer.<p>
     *
     */
    public static String getDataTransferCompletedJobMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (dataTransferCompletedMsg == null)
        {
            dataTransferCompletedMsg= ResourceAdministrator.getLocalizedString("printJob.dataTransferCompleted");
        }
        
        return dataTransferCompletedMsg;
    }

    /**
     * Returns the localized message used when display the destination 
     * of a print job.<p>
     *
     */
    public static String getDestinationMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (destinationMsg == null)
        {
            // The label is cached with ": " already attached, so callers add only the value.
            destinationMsg= ResourceAdministrator.getLocalizedString("destination")+": ";
        }
        
        return destinationMsg;
    }

    /**
     * Returns the localized message used when displaying a failed job.<p>
     *
     */
    public static String getFailedJobMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (failedJobMsg == null)
        {
            failedJobMsg= ResourceAdministrator.getLocalizedString("printJob.failed");
        }
        
        return failedJobMsg;
    }

    /**
     * Retrieves the first registered observer that is associated with 
     * monitoring any print job.<p>
     *
     * @return    the registered observer
     * <br>      <code>null</code> if there is no registered observer
     */
    public static PrintJobObserver getJobObserver()
    {
        PrintJobObserver theObserver= null;

        // set the observer to the first element of the observer list
        if (!JOB_OBSERVER_LIST.isEmpty())
        {
            // The first observer added is returned; later ones are reached only through
            // notification.
            theObserver= (PrintJobObserver) JOB_OBSERVER_LIST.elementAt(0);
        }
        
        return theObserver;
    }

    /**
     * Retrieves the first registered observer that is associated with 
     * monitoring the status of any print job.<p>
     *
     * @return    the registered observer
     * <br>      <code>null</code> if there is no registered observer
     */
    public static PrintJobStatusObserver getJobStatusObserver()
    {
        PrintJobStatusObserver theObserver= null;

        // set the observer to the first element of the observer list
        if (!JOB_STATUS_OBSERVER_LIST.isEmpty())
        {
            theObserver= (PrintJobStatusObserver) JOB_STATUS_OBSERVER_LIST.elementAt(0);
        }
        
        return theObserver;
    }

    /**
     * Returns the localized message used when displaying the printer 
     * to which the print job is associated.<p>
     *
     */
    public static String getPrinterMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (printerMsg == null)
        {
            printerMsg= ResourceAdministrator.getLocalizedString("printJob.printer");
        }
        
        return printerMsg;
    }

    /**
     * Returns the localized message used when displaying a printing job.<p>
     *
     */
    public static String getPrintingMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (printingMsg == null)
        {
            printingMsg= ResourceAdministrator.getLocalizedString("printJob.printing");
        }
        
        return printingMsg;
    }

    /**
     * Returns the localized message used when displaying the page 
     * being printed.<p>
     *
     */
    public static String getPrintingPageMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (printingPageMsg == null)
        {
            printingPageMsg= ResourceAdministrator.getLocalizedString("printJob.printingPage");
        }
        
        return printingPageMsg;
    }

    /**
     * Returns the title associated with the current print job.<p>
     * 
     * @return    the title of the current print job
     */
    public static String getPrintJobTitle()
    {
    	Thread theCurrentThread= Thread.currentThread();
    	String theTitle= null;
    	
    	// ensure that the current thread is a print job thread
    	if (theCurrentThread instanceof AbstractPrintJobThread)
    	{
    		theTitle= ((AbstractPrintJobThread) theCurrentThread).PRINT_JOB_TITLE;
    	}
    	
    	return theTitle;
    }

    /**
     * Returns the localized message used when displaying a 
     * <code>REQUIRES_ATTENTION</code> job status.<p>
     *
     */
    public static String getRequiresAttentionJobMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (requiresAttentionMsg == null)
        {
            requiresAttentionMsg= ResourceAdministrator.getLocalizedString("printJob.requiresAttention");
        }
        
        return requiresAttentionMsg;
    }

    /**
     * Returns the localized message used when displaying a starting job.<p>
     *
     */
    public static String getStartingJobMsg()
    {
        // ensure that the message is localized
        validatePrintJobMessages();
        
        // initialize the message if needed
        if (startingJobMsg == null)
        {
            startingJobMsg= ResourceAdministrator.getLocalizedString("printJob.starting");
        }
        
        return startingJobMsg;
    }

    /**
     * Returns whether the application is currently allowing print jobs to be 
     * canceled.<p>
     * 
     * @return    <code>true</code> if print jobs can be canceled
     *            <code>false</code> if print jobs cannot be canceled
     */
    public static boolean isPrintJobCancellationSupported()
    {
        return PrintJobAdministrator.printJobCancellationSupported;
    }

    /**
     * Returns whether the current print job has been cancelled.<p>
     * 
     * @return    <code>true</code> if the job has been cancelled
     *            <code>false</code> if the job has been not cancelled or if 
     *            the print job is not run on a print job thread
     */
    public static boolean isPrintJobCancelled()
    {
		Thread theCurrentThread= Thread.currentThread();
		boolean isCancelled= false;
	    
	    // ensure that the current thread is a print job thread that handles print jobs
	    if (theCurrentThread instanceof AbstractPrintJobThread)
	    {
	        isCancelled= ((AbstractPrintJobThread) theCurrentThread).isPrintJobCancelled();
	    }
	    
	    return isCancelled;
    }

    /**
     * Returns whether a test print job should be submitted.<p>
     * 
     * @return    <code>true</code> if it should submit a test print job
     *            <code>false</code> if it should not submit a test print job
     */
    public static boolean isToSubmitTestJob()
    {
        return PrintJobAdministrator.toSubmitTestJob;
    }

    /**
     * Adds the designated observer for all subsequently 
     * submitted print jobs.<p>
     *
     * @param      theObserver    the observer to be set
     */
    public static void setJobObserver(PrintJobObserver theObserver)
    {
        // Despite the "set" name, this adds to the list and does not replace what is there.
        // getJobObserver still returns only the earliest observer added.
        addJobObserver(theObserver);
    }

    /**
     * Adds the designated job status observer for 
     * all subsequently submitted print jobs.<p>
     *
     * @param      theObserver    the observer to be set
     */
    public static void setJobStatusObserver(PrintJobStatusObserver theObserver)
    {
        addJobStatusObserver(theObserver);
    }

    /**
     * Sets whether the application should allow print jobs to be canceled.<p>
     * 
     * @param    isSupported    whether the application should allow jobs 
     *                          to be canceled
     */
    public static void setPrintJobCancellationSupported(boolean isSupported)
    {
        PrintJobAdministrator.printJobCancellationSupported= isSupported;
    }

    /**
     * Indicates that the submission of print jobs should instead submit 
     * test print jobs.<p>
     * 
     * @param    isTest    whether it should submit test print jobs
     */
    public static void setToSubmitTestJob(boolean isTest)
    {
        PrintJobAdministrator.toSubmitTestJob= isTest;
    }

    /**
     * Notifies any observers of a status of the current print job 
     * on the printer.<p>
     *
     * @param    theStatusMsg    the message describing the status 
     *                           of the print job
     */
    public static void updatePrintJobStatus(String theStatusMsg)
    {
        PrintJobStatusDialog theStatusDialog= null;
        PrintJobStatusObserver theStatusObserver= null;
        Thread theCurrentThread= Thread.currentThread();
        String thePrintJobTitle= null;
        int theObserverCount= 0;

        // should only be used by JPDF threads
        if (theCurrentThread instanceof AbstractPrintJobThread)
        {
            theStatusDialog= ((AbstractPrintJobThread) theCurrentThread).getStatusDialog();
            
            // update the status dialog if one is to be displayed
            if (theStatusDialog != null)
            {
                theStatusDialog.displayProgressMessage(theStatusMsg);
            }
                
            // update the job status observers
            theObserverCount= JOB_STATUS_OBSERVER_LIST.size();
            for (int i= 0; i < theObserverCount; i++)
            {
                theStatusObserver= (PrintJobStatusObserver) JOB_STATUS_OBSERVER_LIST.elementAt(i);

                // update the observer
                thePrintJobTitle= ((AbstractPrintJobThread) theCurrentThread).PRINT_JOB_TITLE;
                theStatusObserver.statussedPrintJob(thePrintJobTitle, theStatusMsg);
            }
        }
    }


//**************************************************************************************************

    /**
     * Cancels the currently executing JPDF print job.<p>
     * 
     */
    protected static void cancelPrintJob()
    {
	    Thread theCurrentThread= Thread.currentThread();
	    
	    // ensure that the current thread is a print job thread that handles print jobs
	    if (theCurrentThread instanceof AbstractPrintJobThread)
	    {
	        ((AbstractPrintJobThread) theCurrentThread).cancelPrintJob();
	    }
    }

    /**
     * Submits a job for execution.<p>
     *
     */
    protected static void submitPrintJob(String thePrintJobTitle,
                                         Object theTargetObject,
                                         PrintService thePrintService,
                                         PrintRequestAttributeSet theAttributeSet,
                                         Doc theDoc,
                                         boolean isStatusDialogDisplayed,
                                         boolean isStatusDialogModal)
    {
		FileDestinationType theDestinationType= null;
    	Destination theDestination= null;
    	boolean isPrintToImage= false;
    	
        // Test mode bypasses the destination checks completely, and the attribute set is never
        // looked at.
        if (isToSubmitTestJob())
        {
            submitTestPrintJob(thePrintJobTitle, theTargetObject, thePrintService, theAttributeSet, theDoc, isStatusDialogDisplayed, isStatusDialogModal);
        }
        else
        {
	        // determine if the print job is being directed to an output file
	    	theDestination= (Destination) theAttributeSet.get(Destination.class);
	    	if (theDestination != null)
	    	{
	    		theDestinationType= (FileDestinationType) theAttributeSet.get(FileDestinationType.class);
	    		
	    		if (theDestinationType != null)
	    		{
		            isPrintToImage= theDestinationType.isPrintToImage();
	    		}
	    	}
    		
    		// Image output takes precedence over the PDF check. A destination type with
    		// isPrintToImage true goes to the image thread even if it is PDF_FILE.
    		if (isPrintToImage)
    		{
    			new ImageFilePrintJobThread(thePrintJobTitle, theTargetObject, thePrintService, theAttributeSet, theDoc, isStatusDialogDisplayed, isStatusDialogModal);
    		}
    		else if (theDestinationType == FileDestinationType.PDF_FILE)
    		{
    			new PdfFilePrintJobThread(thePrintJobTitle, theTargetObject, thePrintService, theAttributeSet, theDoc, isStatusDialogDisplayed, isStatusDialogModal);
    		}
    		else
    		{
    			new PrintJobThread(thePrintJobTitle, theTargetObject, thePrintService, theAttributeSet, theDoc, isStatusDialogDisplayed, isStatusDialogModal);
    		}
    		
            // notify any listening observers that a print job has been submitted
            informObserverJobSubmitted(thePrintService, theAttributeSet, thePrintJobTitle, false);
        }
    }

    /**
     * Submits a test job to the printer.<p>
     * 
     */
    protected static void submitTestPrintJob(String thePrintJobTitle,
                                             Object theTargetObject,
                                             PrintService thePrintService,
                                             PrintRequestAttributeSet theAttributeSet,
                                             Doc theDoc,
                                             boolean isStatusDialogDisplayed,
                                             boolean isStatusDialogModal)
    {
        new TestPrintJobThread(thePrintJobTitle, theTargetObject, thePrintService, theAttributeSet, theDoc, isStatusDialogDisplayed, isStatusDialogModal);
        
        // notify any listening observers that a print job has been submitted
        informObserverJobSubmitted(thePrintService, theAttributeSet, thePrintJobTitle, true);
    }


    //******************

        /**
         * Associates a job observer with all print jobs submitted through 
         * this manager.<p>
         *
         * @param      theObserver    the observer to be notified
         * 
         * @see        #removeJobObserver(PrintJobObserver)
         */
        static void addJobObserver(PrintJobObserver theObserver)
        {
            // The Vector allows the same observer to be added twice, and it will then be notified
            // twice. Each remove call takes away only one entry.
            JOB_OBSERVER_LIST.add(theObserver);
        }
    
        /**
         * Associates an observer with monitoring the status of print jobs 
         * submitted through this manager.<p>
         *
         * @param      theObserver    the observer to be notified
         * 
         * @see        #removeJobStatusObserver(PrintJobStatusObserver)
         */
        static void addJobStatusObserver(PrintJobStatusObserver theObserver)
        {
            JOB_STATUS_OBSERVER_LIST.add(theObserver);
        }
        
        /**
         * Disassociates a job observer from all print jobs submitted through 
         * this manager.<p>
         *
         * @param      theObserver    the observer to be removed
         * 
         * @return     <code>true</code> if the observer was removed
         *             <code>false</code> if the observer was not removed
         * 
         * @see        #addJobObserver(PrintJobObserver)
         */
        static boolean removeJobObserver(PrintJobObserver theObserver)
        {
            return JOB_OBSERVER_LIST.remove(theObserver);
        }
    
        /**
         * Disassociates an observer with monitoring the status of print jobs 
         * submitted through this manager.<p>
         *
         * @param      theObserver    the observer to be removed
         * 
         * @return     <code>true</code> if the observer was removed
         *             <code>false</code> if the observer was not removed
         * 
         * @see        #addJobStatusObserver(PrintJobStatusObserver)
         */
        static boolean removeJobStatusObserver(PrintJobStatusObserver theObserver)
        {
            return JOB_STATUS_OBSERVER_LIST.remove(theObserver);
        }


//**************************************************************************************************

    /**
     * Returns the <code>Locale</code> used for localizing the application's 
     * text.<p>
     * 
     * @return    the locale associated with label localization
     * 
     * @see    #setLocalizationLocale(Locale)
     */
    private static Locale getLocalizationLocale()
    {
        // This holds the Locale that the cached messages were last reset for, not one the caller
        // chooses. setLocalizationLocale is called only when validatePrintJobMessages resets the
        // messages.
        return PrintJobAdministrator.localizationLocale;
    }


    //******************

        /**
         * Notifies any registered observers of the completion of a print job 
         * on the printer.<p>
         *
         * @param    thePrintJobThread  the print job thread
         * 
         * @param    isSuccessful       whether the job was completed successfully
         * 
         * @param    theCompletionMsg   the message describing the completion of the job
         */
        private static void informObserverJobFinished(AbstractPrintJobThread thePrintJobThread, boolean isSuccessful, String theCompletionMsg)
        {
            PrintJobObserver theJobObserver= null;
            Destination theDestination= null;
            URI theDestinationUri= null;
            // The observers are copied once before the loop. An observer removed during
            // notification is still notified this time, and one added during it is
            // skipped.
            Object[] theObservers= JOB_OBSERVER_LIST.toArray();
            int theObserverCount= theObservers.length;
        
            // notify all observers that the job has completed
            for (int i= 0; i < theObserverCount; i++)
            {
                theJobObserver= (PrintJobObserver) theObservers[i];
                
                // The URI keeps its value from one observer to the next and stays null when there
                // is no Destination. Every observer gets the same value, because the attribute set
                // is the same on each pass.
                theDestination= (Destination) thePrintJobThread.PRINT_ATTRIBUTE_SET.get(Destination.class);
                if (theDestination != null)
                {
                    theDestinationUri= theDestination.getURI();
                }

                // notify this observer that the print job has complete
                theJobObserver.finishedPrintJob(thePrintJobThread.PRINT_SERVICE, theDestinationUri, thePrintJobThread.PRINT_JOB_TITLE, isSuccessful, theCompletionMsg);
            }
        }

        /**
         * Notifies any registered observers of the submission of a print job 
         * on the printer.<p>
         *
         * @param    thePrintService     the printer to which the job is being printed
         * 
         * @param    theAttributeSet     the attributes for the print job
         * 
         * @param    thePrintJobTitle    the name of the data to be printed
         * 
         * @param    isTestPrintJob      whether the print job is a sample test print job
         */
        private static void informObserverJobSubmitted(PrintService thePrintService, PrintRequestAttributeSet theAttributeSet, String thePrintJobTitle, boolean isTestPrintJob)
        {
            PrintJobObserver theJobObserver= null;
            Destination theDestination= null;
            URI theDestinationUri= null;
            int theObserverCount= JOB_OBSERVER_LIST.size();
        
            // notify all observers that the job has been submitted
            for (int i= 0; i < theObserverCount; i++)
            {
                theJobObserver= (PrintJobObserver) JOB_OBSERVER_LIST.elementAt(i);
                
                theDestination= (Destination) theAttributeSet.get(Destination.class);
                if (theDestination != null)
                {
                    theDestinationUri= theDestination.getURI();
                }

                // notify this observer that the print job has been submitted
                theJobObserver.submittedPrintJob(thePrintService, theDestinationUri, thePrintJobTitle, isTestPrintJob);
            }
        }

        /**
         * Sets the <code>Locale</code> used for localizing the application's 
         * text.<p>
         * 
         * @param    theLocale    the locale to be used for label localization
         * 
         * @see    #getLocalizationLocale()
         */
        private static void setLocalizationLocale(Locale theLocale)
        {
            PrintJobAdministrator.localizationLocale= theLocale;
        }

        /**
         * Ensures that the print job messages match the current <code>Locale</code>.<p>
         *
         */
        private static void validatePrintJobMessages()
        {
            // maintain the default Locale's labels as appropriate
            Locale theDefaultLocale= Locale.getDefault();
            
            // The cached messages are compared by reference to the default Locale. Any change of
            // the default, even to an equal Locale object, discards every cached message, so each
            // getter fetches the text again in the new language.
            if (getLocalizationLocale() != theDefaultLocale)
            {
                // The messages are cleared and the new Locale is recorded under one lock, so two
                // threads doing the reset at once leave a consistent state. The getters themselves
                // fill the fields without this lock, so two threads may both fetch the same
                // string, which is harmless.
                synchronized (PrintJobAdministrator.class)
               {
                   canceledJobMsg= null;
                   completedJobMsg= null;
                   dataTransferCompletedMsg= null;
                   destinationMsg= null;
                   failedJobMsg= null;
                   printerMsg= null;
                   printingMsg= null;
                   printingPageMsg= null;
                   requiresAttentionMsg= null;
                   startingJobMsg= null;
                   
                   // The new Locale is recorded only after the messages are cleared. A message
                   // cached before the change therefore cannot survive under the new Locale.
                   setLocalizationLocale(theDefaultLocale);
               }
            }
        }
}
