package jpdf.diagnostics;

import priritec.gui.manage.BasicUserNotificationManager;

/**
 * Error handler with JPDF specific handling of known errors
 *
 * @see jpdf.manage.PrintManager
 *
 */
public class BasicErrorHandler extends AbstractErrorHandler
{
  /**
   * Fixed at construction; it governs only uncaught exceptions, not those passed to handleError.
   */
  private final boolean SHOW_UNCAUGHT_EXCEPTIONS_TO_USER;


  /**
   * Creates a new instance
   *
   * @param isUncaughtExceptionShownToUser <B>true</B> to display uncaught
   * exceptions to the user
   */
  public BasicErrorHandler(boolean isUncaughtExceptionShownToUser)
  {
    SHOW_UNCAUGHT_EXCEPTIONS_TO_USER=isUncaughtExceptionShownToUser;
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
   * Handles an error and if <B>isShownToUser</B> is true, displays the
   * information to the user
   *
   * @param theEx The exception or error
   * @param isShownToUser true if the information is to be shown to the user.
   */
  @Override
  public void handleError(Throwable theEx, boolean isShownToUser)
  {
    // A known error has already been dealt with, so the generic exception display is suppressed to
    // avoid showing the user a second message.
    if(handleKnownErrors(theEx, isShownToUser))
    {
      isShownToUser=false;
    }

    if(isShownToUser)
    {
      BasicUserNotificationManager.displayException_System(theEx);
    }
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
    // When the flag is false, uncaught exceptions are dropped silently with no logging at all.
    if(SHOW_UNCAUGHT_EXCEPTIONS_TO_USER)
    {
      BasicUserNotificationManager.displayException_Uncaught(theEx);
    }
  }
}
