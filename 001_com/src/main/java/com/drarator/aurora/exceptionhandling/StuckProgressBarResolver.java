package com.drarator.aurora.exceptionhandling;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link CentralExceptionHandler.I_ExceptionHandlingDelegate} for resolving a problem where an exception
 * is thrown before the progress bar has been shut down. On any handled exception it destroys the
 * progress bar and sends a message to force it closed.
 *
 */
public class StuckProgressBarResolver implements CentralExceptionHandler.I_ExceptionHandlingDelegate {

  private final Dispatcher _dispatcher;

  public StuckProgressBarResolver(Dispatcher dispatcher) {
    _dispatcher = dispatcher;
  }

  @Override
  public void handleException(Throwable thr, String optionalDesc) {
    ProgressBarKeeper.barKeeper().destroyProgressBar();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("forceClose", Boolean.TRUE);
    AuroraMessage message = new AuroraMessage("GuiProgressBar", params);
    _dispatcher.acceptMsg(message);
  }
}
