package com.drarator.aurora.util.eventlog;

import com.drarator.aurora.engine.AuroraEngineLink;

import java.io.File;

public class EventLogger {

  /** Whether events are written to the Windows event log through the native library */
  public static boolean USE_WINDOWS_EVENT_LOG = false;

  /**
   * Severity values are single bits: error 1, warning 2, information 4.
   */
  public static interface EventSeverity {
    public static final int EVENTLOG_ERROR_TYPE = 0x0001; // error event
    public static final int EVENTLOG_WARNING_TYPE = 0x0002; // warning event
    public static final int EVENTLOG_INFORMATION_TYPE = 0x0004; // information event
  }

  public static boolean LOAD_AS_LIB = false;

  private boolean _libraryLoaded = false;

  protected static EventLogger _instance = null;
  public static final String LOG_LIB_DIR = "libs";

  /**
   * LOAD_AS_LIB is read once when this constant is initialised, so changing it later leaves the
   * name with or without the ".dll" suffix chosen at class load.
   */
  public static final String LOG_LIB_NAME = "JNIEventLog" + (LOAD_AS_LIB ? "" : ".dll");

  /**
   * Constructs an event logger object and binds it to file JNIEventLog.dll at the default
   * location under LOG_LIB_DIR.
   */
  public EventLogger() {
    this(getLogLibDirectory(), LOG_LIB_NAME);
  }

  /**
   * Constructs an event logger object and binds it to the specified file.
   * @param dir - directory for file
   * @param libName - name of native library file
   */
  public EventLogger(String dir, String libName) {
    loadDll(dir, libName);
  }

  /**
   * Returns the instance of the event logger
   * @return EventLogger instance
   */
  public static EventLogger getEventLogger() {
    // Lazy creation is unsynchronised; two threads calling this at once can each construct an
    // instance and load the library.
    if (null == _instance) {
      _instance = new EventLogger();
    }
    return (_instance);
  }

  /**
   * When the Windows event log is off, nothing is loaded and logEvent falls back to standard
   * output.
   */
  protected void loadDll() {
    if (!USE_WINDOWS_EVENT_LOG) {
      _libraryLoaded = false;
      return;
    }
    try {
      if (!LOAD_AS_LIB) {
        loadDll(getLogLibDirectory(), LOG_LIB_NAME);
      }
      else {
        System.loadLibrary(LOG_LIB_NAME);
      }
      _libraryLoaded = true;
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(e.getMessage());
    }
  }

  protected static String getLogLibDirectory() {
    // The library directory is chosen by architecture, e.g. "libs" + separator + "64_bit" when the
    // prefix is "x64", otherwise the 32_bit directory.
    boolean is64Bit = "x64".equals(AuroraEngineLink.getArchPrefix());
    if (is64Bit) {
      return new StringBuilder(LOG_LIB_DIR).append(File.separator).append("64_bit").toString();
    }
    return new StringBuilder(LOG_LIB_DIR).append(File.separator).append("32_bit").toString();
  }

  protected void loadDll(String dir, String libName) {
    if (!USE_WINDOWS_EVENT_LOG) {
      _libraryLoaded = false;
      return;
    }
    try {
      // In library mode the dir and libName arguments are ignored and LOG_LIB_NAME is resolved
      // through java.library.path.
      if (LOAD_AS_LIB) {
        System.loadLibrary(LOG_LIB_NAME);
      }
      else {
        String dllPath = new File(dir, libName).getAbsolutePath();
        System.load(dllPath);
      }
      _libraryLoaded = true;
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(e.getMessage());
    }
  }

  /**
   * Writes an entry to the event log <p>
   *
   * @param  message        the log message
   * @param  eventType      the type of event logged
   * @param  eventSeverity  the severity of the logged event. Legal values:
   *    <li> error - 0x0001
   *    <li> warning - 0x0002
   *    <li> information - 0x0004 
   * @param  eventCategory  the identifier of the subsystem or component that logged the event
   */
  public void logEvent(int eventSeverity, int eventCategory, int eventType, String message) {
    // The native call is made only after a successful load, since calling it unbound would throw
    // UnsatisfiedLinkError.
    if (_libraryLoaded) {
      logMessage(message, eventType, eventSeverity, eventCategory);
    }
    else {
      /*
       * TODO: add logging to a file and do not use standard out
       */
      System.out.println("severity=" + eventSeverity + ", category=" + eventCategory + ", type=" + eventType +
          ", message=" + message);
    }
  }

  public void batchLogEvent(int eventSeverity, int eventCategory, int eventType, String message) {
    // Batch logging is not implemented
  }

  public void batchLogEvent(int eventSeverity, int eventCategory, int eventType, String message, int logCount) {
    // Batch logging is not implemented
  }

  public void clearBatchLog(int eventSeverity, int eventCategory, int eventType, String message) {
    // Batch logging is not implemented
  }

  private native void logMessage(String message, int eventType, int eventSeverity, int eventCategory);
}
