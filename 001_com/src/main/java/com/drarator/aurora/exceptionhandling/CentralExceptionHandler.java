package com.drarator.aurora.exceptionhandling;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for handling unexpected exceptions in the Aurora system.
 * Can act as the handler for any uncaught exceptions that otherwise proceed
 * to rise to the top level of the system. <br>
 *
 * One instance exists per {@link AppSystem}, so that errors affecting server and client
 * can be handled separately.
 *
 */
public class CentralExceptionHandler implements Thread.UncaughtExceptionHandler {

  private final static Logger LOGGER = LoggerFactory.getLogger(CentralExceptionHandler.class);

  /**
   * Enum describing possible systems from which exceptions may be generated.
   */
  public enum AppSystem {
    CLIENT,
    SERVER,
    META_SERVER,
    LEVEL_LOADING_HELPER,
    META_SERVER_GUI,
    MISCELLANEOUS,
  }

  /**
   * Lazily filled by getInstance, which synchronizes on the class; read or write it only through
   * that method.
   */
  private static Map<AppSystem, CentralExceptionHandler> _instanceMap = new HashMap<AppSystem, CentralExceptionHandler>();
  private final List<I_ExceptionHandlingDelegate> _persistentDelegates;
  private final List<I_ExceptionHandlingDelegate> _temporalDelegates;
  private Dispatcher _dispatcher;
  private final AppSystem _system;

  public static final int NUM_RECENT_EXCEPTIONS = 10;
  public static final int RECENT_DEF_MILLI = 5000;
  /**
   * Newest first and capped at NUM_RECENT_EXCEPTIONS entries, so an entry older than
   * RECENT_DEF_MILLI means every later entry is older too.
   */
  private LinkedList<Pair<Long, String>> _recentExceptions;

  private CentralExceptionHandler(AppSystem system) {
    _recentExceptions = new LinkedList<>();
    _system = system;
    _persistentDelegates = Lists.newArrayList();
    _temporalDelegates = Lists.newArrayList();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable thr) {
    handleException(thr);
  }

  /**
   *
   * @return the client {@link CentralExceptionHandler}.
   */
  public static CentralExceptionHandler forClient() {
    return getInstance(AppSystem.CLIENT);
  }

  /**
   *
   * @return the server {@link CentralExceptionHandler}.
   */
  public static CentralExceptionHandler forServer() {
    return getInstance(AppSystem.SERVER);
  }

  /**
   *
   * @param system
   * @return the {@link CentralExceptionHandler} instance for the indicated
   * AppSystem.  Will be created if it doesn't already exist.
   */
  public static synchronized CentralExceptionHandler getInstance(AppSystem system) {
    if (!_instanceMap.containsKey(system)) {
      _instanceMap.put(system, new CentralExceptionHandler(system));
    }
    return _instanceMap.get(system);
  }

  public void setDispatcher(Dispatcher dispatcher) {
    _dispatcher = dispatcher;
  }

  public void registerPersistentDelegate(I_ExceptionHandlingDelegate ehDelegate) {
    _persistentDelegates.add(ehDelegate);
  }
  
  public void registerTemporalDelegate(I_ExceptionHandlingDelegate ehDelegate) {
    _temporalDelegates.add(ehDelegate);
  }
  
  public void removeTemporalDelegate(I_ExceptionHandlingDelegate ehDelegate) {
    _temporalDelegates.remove(ehDelegate);
  }

  public void handleException(Throwable thr) {
    handleException("Uncaught exception", thr);
  }

  public void handleException(String desc, Throwable thr) {
    // A duplicate within the recent window is dropped before it is recorded again, so its
    // timestamp is not refreshed: a burst of identical errors is reported again once 5000 ms have
    // passed since the first report.
    if (isRecentException(desc, thr) || suppressError(desc, thr)) {
      System.out.println(new StringBuilder("Suppressing error ").append(desc).append(" ").append(thr.toString())
          .toString());
      return;
    }
    // Record before running delegates, so the same error raised again from inside a delegate is
    // treated as recent and suppressed.
    recordRecentException(desc, thr, System.currentTimeMillis());

    LOGGER.error(desc, thr);
    for (I_ExceptionHandlingDelegate ehDelegate : _persistentDelegates) {
      ehDelegate.handleException(thr, desc);
    }
    // Temporal delegates are one-shot: each is removed right after it runs, so it sees at most one
    // reported exception.
    ListIterator<I_ExceptionHandlingDelegate> i = _temporalDelegates.listIterator();
    while (i.hasNext()) {
      i.next().handleException(thr, desc);
      i.remove();
    }
    
    // Any failure ends the tracked operation, so a later error is not described as happening
    // during an operation that has already died.
    if (_dispatcher != null) {
      Map<String, Object> params = new HashMap<String, Object>();
      AuroraMessage message = new AuroraMessage(CurrentOperationTracker.CLEAR_CURRENT_OPERATION, params);
      _dispatcher.acceptMsg(message);
    }
  }

  /**
   * @param desc
   * @param thr
   * @return true if this error has occurred and been handled in the past 5 seconds.
   */
  protected synchronized boolean isRecentException(String desc, Throwable thr) {
    if (_recentExceptions.isEmpty()) {
      return false;
    }

    final String excComparison = getExceptionText(desc, thr);
    final long currTime = System.currentTimeMillis();
    for (final Pair<Long, String> recentException : _recentExceptions) {
      if (currTime - recentException.first > RECENT_DEF_MILLI) {
        return false;
      }
      if (excComparison.equals(recentException.second)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches substrings of the combined description, exception and stack text, so a fragment found
   * anywhere in the trace suppresses the error.
   */
  protected boolean suppressError(String desc, Throwable thr) {
    final String excComparison = getExceptionText(desc, thr);
    if (excComparison.contains("component must be showing")) {
      // Suppress errors seemingly originating from Java itself
      return true;
    }
    if (excComparison.contains("JTextComponent")) {
      // Suppress errors seemingly originating from Java itself
      return true;
    }
    if (excComparison.contains("sun.font.FontDesignMetrics$MetricsKey.init")) {
      // Suppress errors seemingly originating from Java itself
      return true;
    }
    if (excComparison.contains("PlotEventHandler$EventListener.plotEvent")
        && excComparison.contains("java.lang.reflect.InvocationTargetException")) {
      return true;
    }
    return false;
  }

  /**
   * Drops the oldest entry once the list exceeds NUM_RECENT_EXCEPTIONS; an 11th entry removes the
   * first one recorded.
   */
  protected synchronized void recordRecentException(String desc, Throwable thr, long currTime) {
    _recentExceptions.addFirst(new Pair<Long, String>(currTime, getExceptionText(desc, thr)));
    if (_recentExceptions.size() > NUM_RECENT_EXCEPTIONS) {
      _recentExceptions.removeLast();
    }
  }

  /**
   * The whole stack trace is part of the key, so the same message thrown from different call sites
   * counts as a different error.
   */
  protected String getExceptionText(String desc, Throwable thr) {
    final StringBuilder excStr = new StringBuilder(desc);
    excStr.append(" ");
    excStr.append(thr.toString());
    final StackTraceElement[] trace = thr.getStackTrace();
    if (trace != null) {
      for (final StackTraceElement traceEl : trace) {
        excStr.append(traceEl);
        excStr.append(" ");
      }
    }
    return excStr.toString();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(CentralExceptionHandler.class).add("system", _system).toString();
  }

  /**
   * Delegate interface for applications ExceptionHandlers.
   *
   */
  public static interface I_ExceptionHandlingDelegate {

    /**
     * Delegate responsible for making the appropriate response
     * (e.g., gui pop up)
     *
     * @param thr
     * @param optionalDesc
     */
    public void handleException(Throwable thr, String optionalDesc);
  }

  static boolean isOutOfMemoryError(Throwable thr) {
    if (extractOutOfMemoryError(thr) != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first OutOfMemoryError in the cause chain, or null if there is none or thr is
   * null.
   */
  static OutOfMemoryError extractOutOfMemoryError(Throwable thr) {
    // Walk the cause chain, since the OOM error may be wrapped in another exception
    while (thr != null) {
      if (thr instanceof OutOfMemoryError) {
        return (OutOfMemoryError) thr;
      }
      thr = thr.getCause();
    }
    return null;
  }
}
