/*
 * Listens on the given dispatcher for change log requests and answers each one on the same
 * dispatcher with a RESPOND_WITH_CHANGE_LOG_MSG. The reply carries the log file name, a reference
 * path built from the requested destination directory, the tracker's configurations and the
 * requester's response target. Before replying, it closes the global change tracker's ongoing log
 * writer, so buffered lines are flushed into the file whose name is handed out.
 */
package com.drarator.aurora.util.tracking.io;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subscribes to the change log retrieve command and shares the log data with
 * destination
 */
public class ChangeLogRetriever implements Subscriber {
  public static final String REQUEST_CHANGE_LOG_MSG = "RequestChangeLog";
  public static final String RESPOND_WITH_CHANGE_LOG_MSG = "RespondChangeLog";
  public static final String DESTINATION_PARAM = "destination directory";

  private final static Logger LOGGER = LoggerFactory.getLogger(ChangeLogRetriever.class);

  protected Dispatcher _dispatcher;
  protected ChangeTracker _changeTracker;

  /**
   * Constructor
   * @param dispatcher
   */
  public ChangeLogRetriever(Dispatcher dispatcher) {
    LOGGER.info("Creating change log retriever");

    _dispatcher = dispatcher;
    subscribe();
  }

  /**
   * Subscribe to change log request
   */
  protected void subscribe() {
    _dispatcher.subscribe(this, REQUEST_CHANGE_LOG_MSG);
  }

  /**
   * Process msg
   * @param msg
   * @return
   */
  @Override
  public boolean receiveMsg(AuroraMessage msg) {
    // No message name is checked here: every delivered message is treated as a request, and
    // subscribe registers only REQUEST_CHANGE_LOG_MSG.
    String destination = (String) msg.getField(DESTINATION_PARAM);

    sendChangeLog(destination, (String) msg.getField("response target"));

    return true;
  }

  /**
   * Provide the change log
   * @param destination
   */
  protected void sendChangeLog(String destination, String target) {
    System.out.println("Will send change log to " + destination);

    HashMap<String, Object> params = new HashMap<String, Object>();
    ChangeTracker.getChangeTracker().getChangeLogWriter().closeLogFile();

    params.put("filename", ChangeTracker.getChangeTracker().getChangeLogWriter().getLogFileName());
    // Joins the destination and the log file name with a double slash; for destination "out" and
    // log file "changes.txt" the reference is "out//changes.txt".
    params.put(FileManager.REFERENCE_NAME,
        destination + "//" + ChangeTracker.getChangeTracker().getChangeLogWriter().getLogFileName());
    params.put("configurations", ChangeTracker.getChangeTracker().getConfigurations());
    // Holds whatever the request carried under "response target", which may be null when that
    // field is absent.
    params.put("target", target);

    _dispatcher.acceptMsg(new AuroraMessage(RESPOND_WITH_CHANGE_LOG_MSG, params));
  }
}
