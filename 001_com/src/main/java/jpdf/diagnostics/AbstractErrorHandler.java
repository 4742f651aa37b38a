package jpdf.diagnostics;

import priritec.gui.manage.BasicUserNotificationManager;
import priritec.system.manage.ErrorHandler;

/**
 * Base for error handlers that share recognition of known print exceptions; subclasses decide how
 * anything left unhandled is reported or logged.
 */
public abstract class AbstractErrorHandler implements ErrorHandler
{
  /**
   *
   * @param theEx the exception to be examined
   * @param isShownToUser true if the exception is being shown to the user
   * @return true if the exception was one handled by this method
   */
  protected boolean handleKnownErrors(Throwable theEx, boolean isShownToUser)
  {
    JpdfInvalidMinimumMarginsException theMarginsEx;
    String theMsg=null;
    boolean isHandled=false;

      // Only these two exception types are recognised; any other Throwable returns false so the
      // caller reports it itself. The isShownToUser flag is not consulted here.
      if(theEx instanceof JpdfNotEnoughPageSpaceException)
      {
        theMsg=((JpdfNotEnoughPageSpaceException)theEx).getDetailedExplanation();
        BasicUserNotificationManager.displayWarningMessage(theMsg, false);
        isHandled=true;
      }
      else if(theEx instanceof JpdfInvalidMinimumMarginsException)
      {
        theMarginsEx=((JpdfInvalidMinimumMarginsException)theEx);

        // Reads the service name from the exception, so PRINT_SERVICE must be non-null or this
        // throws out of the error handler.
        MinimumMarginFixer.fixPrinterMinimumMargins(theMarginsEx.PRINT_SERVICE.getName(), theMarginsEx.FIXED_MINIMUM_MARGIN);

        isHandled=true;
      }

    return(isHandled);
  }
}
