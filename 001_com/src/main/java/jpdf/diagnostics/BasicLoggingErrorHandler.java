package jpdf.diagnostics;

import priritec.gui.manage.BasicUserNotificationManager;
import priritec.system.log.BasicLogManager;

/**
 * Error handler with JPDF specific handling of known errors that logs
 * the exceptions
 *
 * @see jpdf.manage.PrintManager
 *
 */
public class BasicLoggingErrorHandler extends AbstractErrorHandler
{
  /**
   * Creates a new instance
   *
   * @param isUncaughtExceptionShownToUser <B>true</B> to display uncaught
   * exceptions to the user
   */
  public BasicLoggingErrorHandler(boolean isUncaughtExceptionShownToUser)
  {
    // The setting is stored in the shared static log manager rather than in this instance, so the
    // last handler constructed decides the behaviour for all of them.
    BasicLogManager.setToShowUncaughtExceptionToUser(isUncaughtExceptionShownToUser);
  }

  /**
   * Displays an error messsage to the user
   *
   * @param theTitle the title for the message dialog
   * @param theMsg the message to display
   */
  @Override
  public void displayErrorMessage(String theTitle, String theMsg)
  {
    BasicUserNotificationManager.displayErrorMessage(theTitle, theMsg);
  }

  /**
   * Handles an error by logging it, and if <B>isShownToUser</B> is true,
   * displays the information to the user
   *
   * @param theEx The exception or error
   * @param isShownToUser true if the information is to be shown to the user.
   */
  @Override
  public void handleError(Throwable theEx, boolean isShownToUser)
  {
    // Even a handled known error is still logged; only the user display is turned off for it.
    if(handleKnownErrors(theEx, isShownToUser))
    {
      isShownToUser=false;
    }

    BasicLogManager.logException(theEx, isShownToUser);
  }

  /**
   * Processes an uncaught exception
   *
   * @param theEx the exception that was thrown
   * @see java.lang.Thread#setDefaultUncaughtExceptionHandler
   */
  @Override
  public void handleUncaughtError(Throwable theEx)
  {
    // Whether the user sees this is decided by the flag passed to BasicLogManager in the
    // constructor.
    BasicLogManager.logUncaughtException(theEx);
  }
}
